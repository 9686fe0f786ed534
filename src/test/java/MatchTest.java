/*
 * Plays one match through the emulator, each test going on from where the one before stopped. The
 * steps run from the team choice, through the user's and the computer's attacks, the quarter
 * change, pause and leaving, game over and the kept score, to ranking and a second match. menu and
 * logic are read once in startMidlet and shared, so no test can run alone or out of order.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// A match, from the team choice to the kept score.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchTest {
	static Object menu;
	static Object logic;

	@BeforeClass
	public static void startMidlet() throws Exception {
		Emulator.start();
		menu = Emulator.toMenu();
		// This is the logic object of scene 2, the match screen. Every later test reads this same
		// object.
		logic = Emulator.get(Emulator.scene(2), "logic");
	}

	static Object[] team(String side) throws Exception {
		return (Object[]) Emulator.get(logic, side);
	}

	static Object userPlayer() throws Exception {
		return Emulator.get(logic, "userPlayer");
	}

	static int number(Object owner, String name) throws Exception {
		// Reading through Number lets one helper serve int fields and long ones such as
		// phaseTimer.
		return ((Number) Emulator.get(owner, name)).intValue();
	}

	// waits until the quarter's count-in is over and the user's team holds the ball
	static void awaitOwnBall() throws Exception {
		// All three must hold at once: the count-in is over, the phase is the user's attack (0),
		// and the player the user controls has the ball.
		Emulator.await("the user's team to hold the ball", () -> !(Boolean) Emulator.get("GameLoop", "starting")
			&& number(logic, "phase") == 0 && (Boolean) Emulator.get(userPlayer(), "hasBall"));
	}

	@Test
	public void a_aFlagATeamColourAndTheMatchUpStartTheMatch() throws Exception {
		Emulator.press(Emulator.fire());
		// FIRE on the first menu entry leads to screen 3, the flag choice.
		assertEquals(3, Emulator.get(menu, "currentScreen"));
		// RIGHT then DOWN moves the flag cursor from its start to 7, and FIRE goes on to the
		// match-up screen 4. The computer's team must differ from the chosen flag.
		Emulator.press(Emulator.action(Canvas.RIGHT), Emulator.action(Canvas.DOWN), Emulator.fire());
		assertEquals(7, Emulator.get(menu, "flagCursor"));
		assertEquals(4, Emulator.get(menu, "currentScreen"));
		assertNotEquals(7, Emulator.get(menu, "opponentIndex"));
		Emulator.press(Emulator.action(Canvas.DOWN), Emulator.fire());
		assertEquals(1, Emulator.get(menu, "teamIndex"));
		assertEquals(5, Emulator.get(menu, "currentScreen"));
		Emulator.press(Emulator.fire());
		// The final FIRE switches the canvas to scene 2, the match, in mode 1.
		assertEquals(2, Emulator.get("GameCanvas", "currentScene"));
		assertEquals(1, Emulator.get(Emulator.scene(2), "mode"));
	}

	@Test
	public void b_theInboundPassMovingPassingAndShootingPlayTheMatch() throws Exception {
		Object[] players = team("userTeam");
		awaitOwnBall();
		// The inbound pass leaves the user in control of players[1].
		assertSame(players[1], userPlayer());
		long clock = (Long) Emulator.get(logic, "phaseTimer");

		int x = number(userPlayer(), "x");
		// Holding RIGHT for 400 ms must both move the player right and run down the phase clock.
		Emulator.hold(Emulator.action(Canvas.RIGHT), 400);
		assertTrue(number(userPlayer(), "x") > x);
		assertTrue((Long) Emulator.get(logic, "phaseTimer") < clock);

		// FIRE passes, and the wait ends once control and the ball have both moved to players[2].
		Emulator.press(Emulator.fire());
		Emulator.await("the pass", () -> userPlayer() == players[2] && (Boolean) Emulator.get(players[2], "hasBall"));

		Emulator.hold(Emulator.ZERO, 300);
		// 0 held again as the ball comes down: the shot's end drops that meter, and the clock goes on
		Emulator.await("the ball coming down", () -> {
			for (String side : new String[] {"userTeam", "computerTeam"}) {
				for (Object player : team(side)) {
					Object flight = Emulator.get(player, "shotFlight");
					// A flight counts down from frame 16 and reaches the basket at frame 8, so
					// frame 4 or lower means the ball is at least halfway through its way down
					// from the basket. A scored flight stops moving at frame 8.
					if (flight != null && number(flight, "frame") <= 4) {
						return true;
					}
				}
			}
			return false;
		});
		// Pressed without a release until the phase leaves 0, so the key is still down when the
		// shot ends.
		Emulator.display().keyPressed(Emulator.ZERO);
		Emulator.await("the shot", () -> number(logic, "phase") != 0);
		Emulator.display().keyReleased(Emulator.ZERO);
		long shotClock = (Long) Emulator.get(logic, "phaseTimer");
		// The clock must still be counting after the shot, so holding 0 through the shot's end did
		// not freeze the match.
		Emulator.await("the clock", () -> (Long) Emulator.get(logic, "phaseTimer") < shotClock);
		// Shot.evaluate adds a user basket to both counters, so they stay equal whether or not the
		// shot scored.
		assertEquals(number("GameLoop", "userPoints"), number("GameScreen", "score"));
	}

	@Test
	public void c_theComputersTeamAttacksAndShoots() throws Exception {
		Emulator.await("the computer's attack", () -> number(logic, "phase") == 1);
		Object[] computer = team("computerTeam");
		Emulator.await("the computer's shot", () -> {
			for (Object player : computer) {
				int state = number(player, "state");
				// 6 and 7 are the states a shoot call sets in ShotTest. 9 and 10 are accepted here
				// as well.
				if (state == 6 || state == 7 || state == 9 || state == 10) {
					return true;
				}
			}
			return false;
		});
		Emulator.await("the end of the computer's attack", () -> number(logic, "phase") != 1);
	}

	@Test
	public void d_theClockEndsTheQuarter() throws Exception {
		Emulator.await("the user's attack", () -> number(logic, "phase") == 0);
		// Cutting the clock to 500 runs out the first quarter within moments instead of waiting
		// for the full time.
		Emulator.set(logic, "phaseTimer", 500L);
		Emulator.await("the second quarter", () -> number(logic, "quarter") == 1 && (Boolean) Emulator.get("GameLoop", "starting"));
		// 0 pressed during the quarter's message and released after it: the meter ends with the message
		Emulator.display().keyPressed(Emulator.ZERO);
		Emulator.await("the count-in", () -> !(Boolean) Emulator.get("GameLoop", "starting"));
		Emulator.display().keyReleased(Emulator.ZERO);
		// The second quarter opens with the computer's first player holding the ball, and the
		// clock is reset to more than 80000 and running.
		assertSame(team("computerTeam")[0], Emulator.get(logic, "ballHolder"));
		long clock = (Long) Emulator.get(logic, "phaseTimer");
		assertTrue(clock > 80000);
		Emulator.await("the clock", () -> (Long) Emulator.get(logic, "phaseTimer") < clock);
	}

	@Test
	public void e_poundPausesAndStarOpensTheMenuThatContinuesOrLeavesTheMatch() throws Exception {
		// Each POUND toggles the static paused flag.
		Emulator.press(Emulator.POUND);
		assertEquals(Boolean.TRUE, Emulator.get("GameLoop", "paused"));
		Emulator.press(Emulator.POUND);
		assertEquals(Boolean.FALSE, Emulator.get("GameLoop", "paused"));

		// STAR opens the pause menu, screen 1 of scene 1, and FIRE on its first entry goes back to
		// the match.
		Emulator.press(Emulator.STAR);
		assertEquals(1, Emulator.get("GameCanvas", "currentScene"));
		assertEquals(1, Emulator.get(menu, "currentScreen"));
		Emulator.press(Emulator.fire());
		assertEquals(2, Emulator.get("GameCanvas", "currentScene"));
		Emulator.press(Emulator.POUND);
		assertEquals(Boolean.FALSE, Emulator.get("GameLoop", "paused"));

		// STAR, two DOWNs and FIRE choose the pause menu's third entry. This leaves the match for
		// the home screen 0 and marks it finished.
		Emulator.press(Emulator.STAR, Emulator.action(Canvas.DOWN), Emulator.action(Canvas.DOWN), Emulator.fire());
		assertEquals(0, Emulator.get(menu, "currentScreen"));
		assertEquals(Boolean.TRUE, Emulator.get("GameLoop", "finished"));
	}

	@Test
	public void f_afterTheFourthQuarterTheScoreCardKeepsTheScoreForTopScore() throws Exception {
		// playToGameOver forces the last quarter to run out and then sets the score to 9.
		Emulator.playToGameOver(9);
		Emulator.press(Emulator.fire());
		// FIRE leads to screen 2, a second FIRE to 21, and POUND back to home, which stores 9 as
		// the top score.
		assertEquals(2, Emulator.get(menu, "currentScreen"));
		Emulator.press(Emulator.fire());
		assertEquals(21, Emulator.get(menu, "currentScreen"));
		Emulator.press(Emulator.POUND);
		assertEquals(0, Emulator.get(menu, "currentScreen"));
		assertEquals(9, ((int[]) Emulator.get("GameMidlet", "highScores"))[0]);

		// Exit, and start again from the Menu's home: the score is read back
		Emulator.set("GameMidlet", "highScores", new int[5]);
		// From home, UP wraps to the last entry, exit, which shows the Menu. The next FIRE there
		// starts the game again.
		Emulator.press(Emulator.action(Canvas.UP), Emulator.fire());
		Emulator.press(Emulator.fire());
		Emulator.await("the game", () -> Emulator.isGame());
		assertEquals(9, ((int[]) Emulator.get("GameMidlet", "highScores"))[0]);
	}

	@Test
	public void g_aNewScoreTakesItsRankAndPushesTheLowerOnesDown() throws Exception {
		Emulator.set("GameMidlet", "highScores", new int[] {50, 40, 30, 20, 10});
		Emulator.set("GameMidlet", "highScoreNames", new String[] {"A", "B", "C", "D", "E"});
		Emulator.set("GameMidlet", "playerName", "P");
		Object form = Emulator.get("GameCanvas", "form");
		Emulator.set(form, "score", 35);
		// A score of 35 ranks third, so 30 and 20 move down a place and 10 drops off the list. The
		// name P takes third place along with it.
		Emulator.call(form, "saveScore");
		assertArrayEquals(new int[] {50, 40, 35, 30, 20}, (int[]) Emulator.get("GameMidlet", "highScores"));
		assertArrayEquals(new String[] {"A", "B", "P", "C", "D"}, (String[]) Emulator.get("GameMidlet", "highScoreNames"));
		Emulator.set("ScoreSubmitForm", "scoreData", null);
		Emulator.call("ScoreSubmitForm", "loadScores");
		// The stored text holds five name and score pairs and then the player name, each field
		// ending at the next delimiter in order, which is the layout GameMidlet.onShow reads back.
		assertTrue(((String) Emulator.get("ScoreSubmitForm", "scoreData")).startsWith("A@50/B*40~P^35(C)30!D#20%P&"));

		// a name with one of the list's delimiters in it, in fifth place: the game still starts
		Emulator.set("GameMidlet", "playerName", "#1 Fan");
		Emulator.set(form, "score", 25);
		Emulator.call(form, "saveScore");
		Emulator.set("GameMidlet", "highScores", new int[5]);
		// Calls start on the MIDlet's screen by reflection, which runs the same reload that
		// starting the game from the Menu does.
		Emulator.call(Emulator.get("LMBasketBall_N240_320", "screen"), "start");
		// The 25 must be kept in fifth place, and the name read back whole.
		assertArrayEquals(new int[] {50, 40, 35, 30, 25}, (int[]) Emulator.get("GameMidlet", "highScores"));
		assertEquals("#1 Fan", Emulator.get("GameMidlet", "playerName"));
	}

	@Test
	public void h_withTheSoundOffContinueAndASecondMatchUpStartTheMatch() throws Exception {
		// The restart in g shows a new splash, so the test waits through it again and fetches the
		// menu anew.
		menu = Emulator.toMenu();
		// Entry 2 is the sound toggle, and FIRE there leaves the sound off.
		Emulator.press(Emulator.action(Canvas.DOWN), Emulator.action(Canvas.DOWN), Emulator.fire());
		assertEquals(Boolean.FALSE, Emulator.get("GameScreen", "soundOn"));
		Emulator.press(Emulator.action(Canvas.UP), Emulator.action(Canvas.UP));
		// Four FIREs start a match. STAR opens the pause menu, FIRE continues, and POUND must
		// leave the match running in scene 2.
		Emulator.press(Emulator.fire(), Emulator.fire(), Emulator.fire(), Emulator.fire(), Emulator.STAR, Emulator.fire(), Emulator.POUND);
		assertEquals(2, Emulator.get("GameCanvas", "currentScene"));
		assertEquals(Boolean.FALSE, Emulator.get("GameLoop", "paused"));

		Emulator.press(Emulator.STAR, Emulator.action(Canvas.DOWN), Emulator.action(Canvas.DOWN), Emulator.fire());
		assertEquals(0, Emulator.get(menu, "currentScreen"));
		// After leaving, four FIREs from home are enough to start a second match.
		Emulator.press(Emulator.fire(), Emulator.fire(), Emulator.fire(), Emulator.fire());
		assertEquals(2, Emulator.get("GameCanvas", "currentScene"));
	}
}
