/*
 * Drives one GameLoop directly, without the emulator. Each test resets the match and clears the
 * count-in flag, places players by hand, then runs one private update step and checks the phase,
 * ball holder, receiver or user player the loop settles on.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;

// How the match goes from one phase to the next.
public class GameLoopTest {
	GameLoop loop = new GameLoop();

	@Before
	public void newMatch() {
		loop.reset();
		// starting is static and shared by every GameLoop, so each test clears it itself rather
		// than depending on what the test before left there.
		GameLoop.starting = false;
	}

	void update() throws Exception {
		// update can't be reached directly, so it is fetched by reflection and made accessible. An
		// exception thrown inside it reaches the test wrapped in InvocationTargetException.
		Method update = GameLoop.class.getDeclaredMethod("update");
		update.setAccessible(true);
		update.invoke(loop);
	}

	static void place(Sprite2 sprite, int x, int y) {
		sprite.x = x;
		sprite.y = y;
	}

	@Test
	public void onceTheInboundersStandInPlaceTheirTeamAttacks() throws Exception {
		// Right after reset the match is in phase 3, the user's inbound. Once both inbounders
		// stand at these spots, phase 0 and state 11 follow.
		assertEquals(3, loop.phase);
		place(loop.userTeam[0], 0, 800);
		place(loop.userTeam[1], 400, 720);
		update();
		assertEquals(0, loop.phase);
		assertEquals(11, loop.userTeam[0].state);
		assertSame(loop.userTeam[1], loop.receiver);

		loop.startPhase(false);
		assertEquals(2, loop.phase);
		place(loop.computerTeam[0], 2700, 800);
		place(loop.computerTeam[1], 2300, 720);
		update();
		assertEquals(1, loop.phase);
		assertSame(loop.computerTeam[0], loop.ballHolder);
	}

	@Test
	public void anAttackStillInItsOwnHalfWhenTheStageTimeRunsOutLosesTheBall() throws Exception {
		loop.setPhase(0);
		// At x 1500 the out-of-time attack keeps the ball, while at x 1000 it goes to phase 4 with
		// the computer's first player holding it. The half line the test relies on lies between
		// these two values.
		place(loop.ballHolder, 1500, 720);
		loop.stageTimer = 0;
		update();
		assertEquals(0, loop.phase);

		place(loop.ballHolder, 1000, 720);
		update();
		assertEquals(4, loop.phase);
		assertSame(loop.computerTeam[0], loop.ballHolder);
	}

	@Test
	public void aPassInDefenceGivesTheUserTheReceiversMarker() {
		loop.setPhase(1);
		loop.setFocus(loop.computerTeam[2]);
		assertSame(loop.userTeam[2], loop.userPlayer);
	}
}
