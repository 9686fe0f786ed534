/*
 * Checks Shot and Sprite2 without the emulator. The static scoreboard is cleared before each test,
 * flights are stepped frame by frame, and a test sees where the ball is and whom the points go to.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

// The ball in the air: shots that go in or miss, and passes.
public class ShotTest {
	@Before
	public void clearTheScoreboard() {
		GameLoop.userPoints = 0;
		GameLoop.computerPoints = 0;
		// A dunk sets the static shaking flag, so it is cleared along with the points.
		GameLoop.shaking = false;
		GameScreen.score = 0;
	}

	static void advance(Shot flight, int frames) {
		for (int i = 0; i < frames; i++) {
			flight.advance();
		}
	}

	static Sprite2 at(boolean human, int x, int y) {
		Sprite2 sprite = new Sprite2(human);
		sprite.x = x;
		sprite.y = y;
		return sprite;
	}

	@Test
	public void aShotThatGoesInReachesTheBasketAtFrameEightAndScoresForItsSide() {
		// launch(50, 0) moves x to 1800 + 50 = 1850 and sets frame 16. After eight advances the
		// frame is 8, where (16 - 8) / 8 = 1 puts the ball exactly on side 0's anchor point.
		Shot flight = new Shot(1800, 400, 7, true, null, 3).launch(50, 0);
		assertEquals(16, flight.getFrame());
		assertEquals(1850, flight.x);
		advance(flight, 8);
		assertEquals(GameLoop.ANCHOR_POINTS[0][0], flight.x);
		assertEquals(GameLoop.ANCHOR_POINTS[0][1], flight.y);
		flight.evaluate();
		assertTrue(flight.scored);
		assertEquals(3, GameLoop.userPoints);
		assertEquals(3, GameScreen.score);

		// A basket for side 1 adds only to computerPoints, so the user's points and
		// GameScreen.score stay at 3.
		new Shot(600, 720, 7, true, null, 2).launch(-50, 1).evaluate();
		assertEquals(2, GameLoop.computerPoints);
		assertEquals(3, GameLoop.userPoints);
		assertEquals(3, GameScreen.score);
	}

	@Test
	public void aMissGoesOnFromTheBasketToTheReboundPlayerWhoThenHoldsTheBall() {
		Sprite2 rebounder = at(false, 2300, 360);
		Shot shot = new Shot(1800, 720, 7, false, rebounder, 2);
		// A miss returns null and hands its flight to the rebound player.
		assertNull(shot.launch(50, 0));
		assertSame(shot, rebounder.shotFlight);
		advance(shot, 8);
		shot.evaluate();
		assertFalse(shot.scored);
		assertEquals(0, GameLoop.userPoints);
		// Frames 7 down to 0 move the ball from the basket to the rebounder. At frame 0, (8 - 0) /
		// 8 = 1 lands it on (2300, 360), gives him the ball and requests action 3.
		advance(shot, 8);
		assertEquals(0, shot.getFrame());
		assertEquals(2300, shot.x);
		assertEquals(360, shot.y);
		assertTrue(rebounder.hasBall);
		assertEquals(3, rebounder.state);
	}

	@Test
	public void aPassMovesAStepAFrameUntilItReachesThePartner() {
		Sprite2 partner = at(true, 400, 720);
		Shot pass = new Shot(0, 800, partner);
		// Steps are capped at 120 in x and 180 in y, so x goes 120, 240, 360, 400. y covers its 80
		// in the first step, and the fourth call finishes the pass.
		assertFalse(pass.isFinished());
		assertTrue(pass.x > 0 && pass.x < 400);
		while (!pass.isFinished()) {
			assertTrue(pass.x < 400);
		}
		assertEquals(400, pass.x);
		assertEquals(720, pass.y);
		assertSame(partner, pass.getTarget());
	}

	@Test
	public void aPerfectReleaseCloseInIsADunkThatGoesInAndShakesTheScreen() {
		Sprite2 shooter = at(true, 2300, 720);
		Sprite2[] defenders = {at(false, 2200, 200), at(false, 2200, 720), at(false, 2200, 1240)};
		// Shoots with 32 against three defenders, the value this test counts as a perfect release.
		// Close in, this gives state 6.
		shooter.shoot(defenders, 32);
		assertEquals(6, shooter.state);
		// The flight appears only once the shot animation releases the ball.
		while (shooter.shotFlight == null) {
			shooter.advanceFrame();
		}
		assertTrue(GameLoop.shaking);
	}

	@Test
	public void fromTooFarTheShotMissesToTheDefenderNearestTheBasket() {
		Sprite2 shooter = at(true, 900, 720);
		Sprite2[] defenders = {at(false, 2200, 200), at(false, 2400, 720), at(false, 2200, 1240)};
		shooter.shoot(defenders, 32);
		assertEquals(7, shooter.state);
		// After eight frames of a state 7 shot, the flight belongs to defenders[1], the one at
		// 2400, and nothing shakes.
		for (int i = 0; i < 8; i++) {
			shooter.advanceFrame();
		}
		assertNull(shooter.shotFlight);
		assertNotNull(defenders[1].shotFlight);
		assertFalse(GameLoop.shaking);
	}
}
