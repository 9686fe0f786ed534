// The ball in the air: a pass to a partner, or a shot at the basket.
public final class Shot {
	// world units the ball covers a frame on a pass
	private static final int PASS_STEP_X = 120;
	private static final int PASS_STEP_Y = 180;

	protected int x;
	protected int y;
	protected boolean scored;
	private Sprite2 partner;
	private boolean hit;
	private Sprite2 rebound;
	private int points;
	private int side;
	private int startX;
	private int startY;
	private int frame;

	// a pass from x,y to the partner
	public Shot(int x, int y, Sprite2 partner) {
		this.x = x;
		this.y = y;
		this.partner = partner;
	}

	// a shot from x,y: it goes in when hit, else the rebound player takes it
	public Shot(int x, int y, int action, boolean hit, Sprite2 rebound, int points) {
		this.x = x;
		this.y = y;
		this.hit = hit;
		this.rebound = rebound;
		this.points = points;
	}

	/**
	 * Each call moves the pass one frame and then reports arrival, so polling it also moves it.
	 * From 0,800 to 400,720: x goes 120, 240, 360, 400, and y reaches 720 on the first call.
	 */
	public final boolean isFinished() {
		x += step(partner.x - x, PASS_STEP_X);
		y += step(partner.y - y, PASS_STEP_Y);
		return x == partner.x && y == partner.y;
	}

	private static int step(int distance, int most) {
		// Clamps distance to the range -most..most, so the last step lands exactly on the partner.
		return distance > most ? most : distance < -most ? -most : distance;
	}

	public final Sprite2 getTarget() {
		return partner;
	}

	// Throws the ball at the basket of the given side; returns the flight when
	// it goes in, else hands it to the rebound player and returns null.
	public final Shot launch(int offsetX, int side) {
		this.side = side;
		// The offset is added before startX is kept, so the flight starts from the shifted point:
		// 1800 + 50 gives 1850.
		x = startX = x + offsetX;
		startY = y;
		// 16 frames: 8 to the basket, then 8 more on to the rebounder on a miss.
		frame = 16;
		if (hit) {
			return this;
		}
		rebound.shotFlight = this;
		return null;
	}

	public final int getFrame() {
		return frame;
	}

	// one frame of the flight: to the basket by frame 8, then a miss goes on to its rebounder
	public final void advance() {
		frame--;
		int[] basket = GameLoop.ANCHOR_POINTS[side];
		if (frame >= 8) {
			// Multiplying before dividing keeps the fraction from truncating to 0. At frame 12:
			// startX + (basket - startX) * 4 / 8, halfway.
			x = startX + (basket[0] - startX) * (16 - frame) / 8;
			y = startY + (basket[1] - startY) * (16 - frame) / 8;
		} else if (!hit) {
			x = basket[0] + (rebound.x - basket[0]) * (8 - frame) / 8;
			y = basket[1] + (rebound.y - basket[1]) * (8 - frame) / 8;
			if (frame == 0) {
				rebound.hasBall = true;
				rebound.requestAction(3);
			}
		}
	}

	/**
	 * On a hit, each call adds the points again. Side 0 is the user's and also counts toward
	 * GameScreen.score.
	 */
	public final void evaluate() {
		if (!hit) {
			return;
		}
		scored = true;
		if (side == 0) {
			GameLoop.userPoints += points;
			GameScreen.score += points;
		} else {
			GameLoop.computerPoints += points;
		}
	}
}
