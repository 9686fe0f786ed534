/**
 * A court player holding a position, an animation state with its frame counter, ball possession,
 * and links to a partner and an opponent. Callers ask for states through requestAction, which
 * won't replace states 6 to 12 except with 4 or 5, and applyAction maps each paired request to the
 * variant matching hasBall. advanceFrame steps the animation; at fixed frames it launches the
 * planned shot or creates a pass as a Shot, and it returns to state 2 when states 6 to 12 run out.
 * Position changes through moveByKey, stepTowardTarget toward a set target, or a target offset
 * around the opponent.
 */
public final class Sprite2 {

	protected int state;
	protected int previousState;
	protected boolean hasBall;
	protected int x;
	protected int y;
	/**
	 * Destination set by setTarget or updateTargeting. While it is null, stepTowardTarget does
	 * nothing.
	 */
	protected int[] target;
	protected int frame;
	protected int side;
	protected boolean facingLeft;
	protected boolean moving;
	protected Sprite2 opponent;
	protected Sprite2 partner;
	/**
	 * While passFlight or shotFlight is non-null, getDrawX and getDrawY report that Shot's
	 * position instead of the sprite's own.
	 */
	protected Shot passFlight;
	protected Shot shotFlight;
	/**
	 * Built by shoot and used up by advanceFrame at the release frame, which launches it and sets
	 * it back to null.
	 */
	protected Shot plannedShot;
	protected boolean human;
	/**
	 * Frames per state, indexed by state number. advanceFrame wraps frame with these counts, so
	 * every state 0 to 12 needs an entry.
	 */
	public static final int[] frameCounts = {
		8, 8, 16, 6, 2, 2, 8, 11, 4, 6, 5, 5, 8
	};
	public static final int[] frameShifts = {
		0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};

	/**
	 * Eight compass offsets around the opponent. computeOffsetTarget picks the one whose point
	 * lies nearest this side's anchor point.
	 */
	public int[][] offsets =
			{
				// WEST
			{
				-160, 0
			},
			// NORTHWEST
			{
				-100, -80
			},
			// NORTH
			{
				0, -140
			},
			// NORTHEAST
			{
				100, -80
			},
			// EAST
			{
				160, 0
			},
			// SOUTHEAST
			{
				100, 80
			},
			// SOUTH
			{
				0, 140
			},
			// SOUTHWEST
			{
				-100, 80
			}};


	public Sprite2(boolean human) {
		this.human = human;
		// state starts at 0, so the request goes through, and with hasBall false the 3 becomes
		// state 2.
		requestAction(3);
	}

	public final void setPartner(Sprite2 partner) {
		this.partner = partner;
	}

	public final synchronized void requestAction(int state) {
		// A running state 6 to 12 can only be replaced by 4 or 5. From any other state every
		// request is applied.
		if ((this.state != 6) &&
			(this.state != 7) &&
			(this.state != 8) &&
			(this.state != 9) &&
			(this.state != 10) &&
			(this.state != 11) &&
			(this.state != 12) ||
			((state == 5) ||
			(state == 4))) {
			applyAction(state);
		}
	}

	private void applyAction(int nextState) {
		// Entering 4 or 5 from another state saves that state, so advanceFrame can return to it
		// when the turn ends. Moving between 4 and 5 keeps the earlier saved one.
		if (nextState == 5 || nextState == 4) {
			if (!(state == 5 || state == 4)) {
				previousState = state;
			}
		}
		// frame restarts only on a real change, so asking for the current state again doesn't
		// restart its animation.
		if (nextState != state) {
			frame = 0;
		}
		// Pairs 2/3, 0/1 and 4/5 are chosen by hasBall, taking the odd member when holding the
		// ball. For example, a request for 2 while holding becomes 3.
		if (nextState == 2 || nextState == 3) {
			if (hasBall) {
				state = 3;
				return;
			}
			state = 2;
			return;
		}
		if (nextState == 0 || nextState == 1) {
			if (hasBall) {
				state = 1;
				return;
			}
			state = 0;
			return;
		}
		if (nextState == 4 || nextState == 5) {
			if (hasBall) {
				state = 5;
				return;
			}
			state = 4;
			return;
		}
		this.state = nextState;
	}

	public final void reset() {
		hasBall = false;
		// This calls applyAction directly, so the reset also takes effect while a state 6 to 12 is
		// running.
		applyAction(2);
		passFlight = null;
		shotFlight = null;
	}

	public final void shoot(Sprite2[] targetSprites, int bias) {
		int bestDistance = 0;
		Sprite2 opposingSprite = null;
		int origin = 0;
		int facing = 0;
		int distance;
		// This is the squared distance to this side's anchor point; under 70000 gives state 6.
		// Otherwise a mostly horizontal offset gives 7, and for the rest the sign of y minus the
		// anchor y picks 10 or 9.
		if ((distance = (x - GameLoop.ANCHOR_POINTS[side][0]) * (x - GameLoop.ANCHOR_POINTS[side][0]) +
			(y - GameLoop.ANCHOR_POINTS[side][1]) * (y - GameLoop.ANCHOR_POINTS[side][1])) < 70000) {
			requestAction(6);
			facing = 6;
		} else if (Math.abs(x - GameLoop.ANCHOR_POINTS[side][0]) > Math.abs(y - GameLoop.ANCHOR_POINTS[side][1])) {
			requestAction(7);
			facing = 7;
		} else if (y - GameLoop.ANCHOR_POINTS[side][1] > 0) {
			requestAction(10);
			facing = 10;
		} else {
			requestAction(9);
			facing = 9;
		}
		// If this changes facing, turn state 4 or 5 replaces the state just set. That state is
		// saved as previousState and resumed when the turn ends.
		setFacing(!human);
		// The bucket grows with distance from y 720 and from the anchor point. For example, y 100
		// gives |100 - 720| = 620, which is at least 570, so the bucket is 3.
		int weightBucket = 2;
		if (Math.abs(y - 720) >= 570) {
			weightBucket = 3;
		} else if (Math.abs(y - 720) >= 420) {
			if (distance > 420000) {
				weightBucket = 3;
			}
		} else if (Math.abs(y - 720) >= 420) {
			if (distance > 430000) {
				weightBucket = 3;
			}
		} else {
			if (distance > 440000 && distance < 600000) {
				weightBucket = 3;
			} else if (distance > 600000) {
				weightBucket = 4;
			}
		}
		// Bias strictly between 28 and 38 always builds the Shot with true and no target, and
		// between 18 and 48 it does so on half the random draws. Otherwise the target sprite
		// nearest the anchor point is passed with false. This check depends on plannedShot having
		// been cleared after the last launch.
		if (weightBucket == 2) {
			if (bias > 28 && bias < 38) {
				plannedShot = new Shot(x, y, facing, true, null, weightBucket);
			} else if (bias > 18 && bias < 48 && ((GameUtils.random.nextInt() & 0x7FFFFFFF) % 2) == 0) {
				plannedShot = new Shot(x, y, facing, true, null, weightBucket);
			}
			if (plannedShot == null) {
				for (int i = 0; i < targetSprites.length; i++) {
					if (i == 0) {
						bestDistance = (targetSprites[i].x - GameLoop.ANCHOR_POINTS[side][0]) * (targetSprites[i].x - GameLoop.ANCHOR_POINTS[side][0]) + (targetSprites[i].y - GameLoop.ANCHOR_POINTS[side][1]) * (targetSprites[i].y - GameLoop.ANCHOR_POINTS[side][1]);
						opposingSprite = targetSprites[i];
					} else {
						int candidateDistance;
						if ((candidateDistance = (targetSprites[i].x - GameLoop.ANCHOR_POINTS[side][0]) * (targetSprites[i].x - GameLoop.ANCHOR_POINTS[side][0]) + (targetSprites[i].y - GameLoop.ANCHOR_POINTS[side][1]) * (targetSprites[i].y - GameLoop.ANCHOR_POINTS[side][1])) < bestDistance) {
							opposingSprite = targetSprites[i];
							bestDistance = candidateDistance;
						}
					}
				}
				plannedShot = new Shot(x, y, facing, false, opposingSprite, weightBucket);
				return;
			}
		} else if (weightBucket == 3) {
			// Bias 32 or 34 always takes the true form. Other values from 29 to 37 take it on two
			// of three random remainders, and 21 to 45 on one in three.
			if (bias == 32 || bias == 34) {
				plannedShot = new Shot(x, y, facing, true, null, weightBucket);
			} else if (bias > 28 && bias < 38) {
				if (((GameUtils.random.nextInt() & 0x7FFFFFFF) % 3) != 2) {
					plannedShot = new Shot(x, y, facing, true, null, weightBucket);
				}
			} else if (bias > 20 && bias < 46) {
				if (((GameUtils.random.nextInt() & 0x7FFFFFFF) % 3) == 0) {
					plannedShot = new Shot(x, y, facing, true, null, weightBucket);
				}
			}
			if (plannedShot == null) {
				for (int i = 0; i < targetSprites.length; i++) {
					if (i == 0) {
						bestDistance = (targetSprites[i].x - GameLoop.ANCHOR_POINTS[side][0]) * (targetSprites[i].x - GameLoop.ANCHOR_POINTS[side][0]) + (targetSprites[i].y - GameLoop.ANCHOR_POINTS[side][1]) * (targetSprites[i].y - GameLoop.ANCHOR_POINTS[side][1]);
						opposingSprite = targetSprites[i];
					} else {
						int candidateDistance;
						if ((candidateDistance = (targetSprites[i].x - GameLoop.ANCHOR_POINTS[side][0]) * (targetSprites[i].x - GameLoop.ANCHOR_POINTS[side][0]) + (targetSprites[i].y - GameLoop.ANCHOR_POINTS[side][1]) * (targetSprites[i].y - GameLoop.ANCHOR_POINTS[side][1])) < bestDistance) {
							opposingSprite = targetSprites[i];
							bestDistance = candidateDistance;
						}
					}
				}
				plannedShot = new Shot(x, y, facing, false, opposingSprite, weightBucket);
				return;
			}
		} else {
			// Bucket 4 never takes the true form and always aims at the target sprite nearest the
			// anchor. With an empty array, opposingSprite stays null.
			for (int i = 0; i < targetSprites.length; i++) {
				if (i == 0) {
					bestDistance = (targetSprites[i].x - GameLoop.ANCHOR_POINTS[side][0]) * (targetSprites[i].x - GameLoop.ANCHOR_POINTS[side][0]) + (targetSprites[i].y - GameLoop.ANCHOR_POINTS[side][1]) * (targetSprites[i].y - GameLoop.ANCHOR_POINTS[side][1]);
					opposingSprite = targetSprites[i];
				} else {
					int candidateDistance;
					if ((candidateDistance = (targetSprites[i].x - GameLoop.ANCHOR_POINTS[side][0]) * (targetSprites[i].x - GameLoop.ANCHOR_POINTS[side][0]) + (targetSprites[i].y - GameLoop.ANCHOR_POINTS[side][1]) * (targetSprites[i].y - GameLoop.ANCHOR_POINTS[side][1])) < bestDistance) {
						opposingSprite = targetSprites[i];
						bestDistance = candidateDistance;
					}
				}
			}
			plannedShot = new Shot(x, y, facing, false, opposingSprite, weightBucket);
			return;
		}

	}

	/**
	 * Only states 0 and 1 react to keys. Keys 1 and 2 step x by 30, and 4 and 8 step y by 60, with
	 * each bound checked before the step.
	 */
	public final void moveByKey(int key) {
		if (state == 1 || state == 0) {
			switch (key) {
				case 1:
					if (x > 120) {
						x = x - 30;
					}
					break;
				case 2:
					if (x < 2580) {
						x = x + 30;
					}
					break;
				case 4:
					if (y > 120) {
						y = y - 60;
					}
					break;
				case 8:
					if (y < 1320) {
						y = y + 60;
					}
					break;
			}
		}
	}

	public final void advanceFrame() {
		frame++;
		// For 9 and 10 the launch comes at the last frame index; for example, state 9 has 6 frames
		// and launches at frame 5. States 6 and 7 launch three frames before the end with a
		// 50-unit x offset signed by side. States 8 and 11 create the pass when frame equals the
		// count, before the wrap below.
		if (((state == 10 || state == 9) && frame == frameCounts[state] - 1)) {
			hasBall = false;
			shotFlight = plannedShot.launch(0, side);
			plannedShot = null;
		} else if ((state == 6 || state == 7) && frame == frameCounts[state] - 3) {
			hasBall = false;
			shotFlight = plannedShot.launch(side == 0 ? 50 : -50, side);
			if (state == 6 && shotFlight != null) {
				GameLoop.shaking = true;
			}
			plannedShot = null;
		} else if ((state == 11 || state == 8) && frame == frameCounts[state]) {
			hasBall = false;
			previousState = 8;
			passFlight = new Shot(x, y, partner);
		}
		// A finished turn flips facingLeft and restores the saved state. States 6 to 12 fall back
		// to 2 once frame reaches their count, and applyAction sets frame to 0 before the modulo
		// with the new state's count.
		if ((state == 5 || state == 4) && frame == (frameCounts[state])) {
			facingLeft = !facingLeft;
			applyAction(previousState);
		} else if (state == 11 ||
			state == 6 ||
			state == 7 ||
			state == 8 ||
			state == 9 ||
			state == 10 ||
			state == 12) {
			if (frame == frameCounts[state]) {
				applyAction(2);
			}
		}
		frame %= frameCounts[state];
	}

	/**
	 * A turn is requested only when the direction changes. facingLeft itself flips when the turn
	 * finishes in advanceFrame.
	 */
	public final void setFacing(boolean left) {
		if (facingLeft != left) {
			requestAction(4);
		}
	}

	/**
	 * In state 6 the sprite glides to 90 units beside its side's anchor x, toward the left for
	 * side 0, and onto the anchor y. Each early frame covers the remaining distance divided by the
	 * frames left: 6 at frame 0 and 1 at frame 5, so the divisor never reaches zero. Frame 6 snaps
	 * to the spot.
	 */
	public final void glideToPlannedSpot() {
		if (state != 6) {
			return;
		}
		if (frame < 6)
		{
			int stepX = (GameLoop.ANCHOR_POINTS[side][0] + (side == 0 ? -90 : 90) - x) / (frameCounts[state] - frame - 2);
			int stepY = (GameLoop.ANCHOR_POINTS[side][1] - y) / (frameCounts[state] - frame - 2);
			x += stepX;
			y += stepY;
		} else if (frame == 6)
		{
			x = GameLoop.ANCHOR_POINTS[side][0] + (side == 0 ? -90 : 90);
			y = GameLoop.ANCHOR_POINTS[side][1];
		}
	}

	public final void setOpponent(Sprite2 opponent) {
		this.opponent = opponent;
	}

	public final void stepTowardTarget(boolean faceLeft) {
		int fixedCount = 0;
		// One step per call, only while moving and in state 0 or 1. x steps 30 and y steps 60, and
		// the 15 and 30 tolerances are half a step, so an axis that close snaps to the target.
		if (!moving || !(state == 1 || state == 0)) {
			return;
		}
		if (target == null) {
			return;
		}
		if (target[0] - x > 15) {
			// A non-human side-1 sprite about to step into its nearby opponent switches to state 2
			// or 3. It still moves this call, but later calls stop at the state check.
			if (side == 1 && !human && Math.abs(opponent.x - x) < 120 && y > opponent.y && y - 60 <= opponent.y) {
				requestAction(2);
			}
			x = x + 30;
		} else if (target[0] - x < -15) {
			if (side == 1 && !human && Math.abs(opponent.x - x) < 120 && y < opponent.y && y + 60 >= opponent.y) {
				requestAction(2);
			}
			x = x - 30;
		} else {
			fixedCount++;
			x = target[0];
		}
		if (target[1] - y > 30) {
			if (side == 1 && !human && Math.abs(opponent.y - y) < 120 && x > opponent.x && x - 120 <= opponent.x) {
				requestAction(2);
			}
			y = y + 60;
		} else if (target[1] - y < -30) {
			if (side == 1 && !human && Math.abs(opponent.y - y) < 120 && x < opponent.x && x + 120 >= opponent.x) {
				requestAction(2);
			}
			y = y - 60;
		} else {
			fixedCount++;
			y = target[1];
		}
		// With both axes on target, movement ends, state 2 is asked for and the given facing is
		// applied.
		if (fixedCount == 2) {
			moving = false;
			requestAction(2);
			setFacing(faceLeft);
		}
	}

	public final void updateTargeting() {
		int[] heuristicTarget;
		// Retargets only a non-human sprite whose opponent is past x 1350, or a human one whose
		// opponent is short of it.
		if (!(opponent.x > 1350 && !human) && !(opponent.x < 1350 && human)) {
			return;
		}
		if ((heuristicTarget = computeOffsetTarget()) != null) {
			target = heuristicTarget;
		}
		moving = true;
		requestAction(0);
		if (x > target[0]) {
			setFacing(true);
		} else {
			setFacing(false);
		}
	}

	public final void setTarget(int x, int y) {
		target = new int[2];
		target[0] = x;
		target[1] = y;
		moving = true;
		requestAction(0);
		if (this.x > target[0]) {
			setFacing(true);
		} else {
			setFacing(false);
		}
	}

	/**
	 * Ties keep the earlier index. If no distance is below 10000000, index 0 is used.
	 */
	private int[] computeOffsetTarget() {
		int[] computedTarget;
		int bestDistance = 10000000;
		int candidateDistance = 0;
		int targetIndex = 0;
		for (int i = 0; i < offsets.length; i++) {
			if ((candidateDistance =
				(GameLoop.ANCHOR_POINTS[side][0] - opponent.x - offsets[i][0]) *
				(GameLoop.ANCHOR_POINTS[side][0] - opponent.x - offsets[i][0]) +
				(GameLoop.ANCHOR_POINTS[side][1] - opponent.y - offsets[i][1]) *
				(GameLoop.ANCHOR_POINTS[side][1] - opponent.y - offsets[i][1])) < bestDistance) {
				bestDistance = candidateDistance;
				targetIndex = i;
			}
		}

		computedTarget = new int[]{opponent.x + offsets[targetIndex][0], opponent.y + offsets[targetIndex][1]};
		return computedTarget;
	}

	public final int getDrawX() {
		if (passFlight != null) {
			return passFlight.x;
		} else if (shotFlight != null) {
			return shotFlight.x;
		} else {
			return x;
		}
	}

	public final int getDrawY() {
		if (passFlight != null) {
			return passFlight.y;
		} else if (shotFlight != null) {
			return shotFlight.y;
		} else {
			return y;
		}
	}

	public final void setSide(int side) {
		this.side = side;
	}

	public final int chooseNextAction() {
		// Bit 3 of a random int picks the first branch about half the time, returning 7 when x <
		// 1350 and within squared distance 600000 of side 1's anchor. Otherwise another random bit
		// returns 8 half the time. Both require state 1 or 3, and every other case returns 2.
		if ((GameUtils.random.nextInt() & 8) == 0) {
			if (x < 1350 && (GameLoop.ANCHOR_POINTS[1][0] - x) * (GameLoop.ANCHOR_POINTS[1][0] - x) + (GameLoop.ANCHOR_POINTS[1][1] - y) * (GameLoop.ANCHOR_POINTS[1][1] - y) < 600000) {
				if (state == 1 || state == 3) {
					return 7;
				}
			}
		} else if ((GameUtils.random.nextInt() & 1) == 0) {
			if (state == 1 || state == 3) {
				return 8;
			}
		}
		return 2;
	}

	public final void clearShot() {
		shotFlight = null;
	}

}
