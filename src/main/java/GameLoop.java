/**
 * Runs a match of three players a side on its own thread, moving every player, handing possession
 * between the user team and the computer team and timing four 90-second quarters. The phase field
 * drives everything. Phases 3 and 2 walk the user or computer team to kick-off spots, and 5 and 4
 * do the same at the halfway line after a turnover. Once that side's players 0 and 1 arrive,
 * setPhase enters 0, where the user holds the ball, or 1, where the computer does. Key events only
 * set bits in pendingInput, which handleInput turns into movement on each loop pass, while update
 * does the timed game logic; reset must run before run, since the loop reads the team arrays.
 */
public final class GameLoop
implements Runnable {
    /**
     * Ends the loop in run; stop and the end of the last quarter set it, and reset clears it.
     */
    public static boolean finished;
    /**
     * While set, neither input nor update runs and the loop just keeps sleeping.
     */
    public static boolean paused;
    // held keys: 1 left, 2 right, 4 up, 8 down, 16 the '0' key
    public int pendingInput;
    /**
     * run refreshes this after each update pass, and update charges the gap since it to both
     * timers.
     */
    public long lastTime;
    public static final int[][] ANCHOR_POINTS;
    /**
     * Index 0 holds spots for the user team attacking toward high x, and index 1 holds spots for
     * the computer team attacking toward low x. Both must keep the same length, since one slot is
     * drawn modulo ATTACK_SPOTS[1].length for either side.
     */
    public static final int[][][] ATTACK_SPOTS;
    public static int userPoints;
    public static int computerPoints;
    /**
     * Three players each, paired by index as opponents in reset; setPhase and pass assume exactly
     * three.
     */
    public Sprite2[] userTeam;
    public Sprite2[] computerTeam;
    /**
     * Player treated as holding the ball: it glides to its planned spot in phases 0 and 1, and its
     * x decides when possession flips.
     */
    public Sprite2 ballHolder;
    /**
     * Target of the last pass or kick-off; the user-team step in update skips it in phases 0, 1
     * and 4.
     */
    public Sprite2 receiver;
    /**
     * Player moved by the keys and the one that shoots; outside phase 0, setFocus makes it the
     * opponent of the new holder.
     */
    public Sprite2 userPlayer;
    public int phase;
    /**
     * Milliseconds left in the current quarter, starting at 90000.
     */
    public long phaseTimer;
    /**
     * Milliseconds before the possession check may act. Only setPhase sets it to 10000, so once it
     * reaches zero the check runs on every pass.
     */
    public long stageTimer;
    /**
     * aiming freezes update while a shot is charged; while starting or shaking is set, neither
     * input nor update runs.
     */
    public static boolean aiming;
    public static boolean starting;
    public static boolean shaking;
    /**
     * Builds by 4 per loop pass while the '0' key is held; shoot spends it and zeroes it.
     */
    public int shotPower;
    /**
     * Quarter in play, 0 to 3.
     */
    public int quarter;

    public final void run() {
        try {
            this.lastTime = System.currentTimeMillis();
            while (!finished) {
                try {
                    // Held keys are polled every pass even when update is skipped, so shot power
                    // keeps building while aiming freezes play.
                    if (!paused && !starting && !shaking) {
                        this.handleInput();
                    }
                    Thread.sleep(40L);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The 20 ms guard skips update only when little time has passed, such as after an
                // interrupted sleep.
                if (System.currentTimeMillis() - this.lastTime <= 20L) continue;
                if (!paused && !aiming && !starting && !shaking) {
                    this.update();
                }
                // lastTime moves on even when a flag skipped update, so time spent paused or
                // aiming is not taken off the quarter clock.
                this.lastTime = System.currentTimeMillis();
            }
        }
        catch (NullPointerException e) {
            // A NullPointerException anywhere in the loop is printed and ends the thread, for
            // example when run starts before reset has built the teams.
            e.printStackTrace();
        }
    }

    private void update() {
        this.phaseTimer -= System.currentTimeMillis() - this.lastTime;
        // With quarter starting at 0, three expiries advance it to 3 and the fourth sets finished,
        // which gives four 90-second quarters.
        if (this.phaseTimer <= 0L) {
            if (this.quarter < 3) {
                ++this.quarter;
                this.phaseTimer = 90000L;
                starting = true;
                GameScreen.messageTimer = 40;
            } else {
                finished = true;
            }
        }
        // In walk-in phases 3 and 5 every user player steps toward its target. Play starts only
        // when players 0 and 1 stand exactly on the spots startPhase or switchPhase gave them;
        // player 2 is not checked.
        if (this.phase == 3 || this.phase == 5) {
            for (int i = 0; i < this.userTeam.length; ++i) {
                this.userTeam[i].stepTowardTarget(false);
            }
            if (this.phase == 3) {
                if (this.userTeam[0].x == 0 && this.userTeam[0].y == 800 && this.userTeam[1].x == 400 && this.userTeam[1].y == 720) {
                    // On arrival, player 0 takes action 11 facing false, and player 1 becomes its
                    // partner and the receiver. setPhase(0) then gives the user the ball and
                    // restarts the 10-second stage timer.
                    this.userTeam[0].requestAction(11);
                    this.userTeam[0].setFacing(false);
                    this.ballHolder.setPartner(this.userTeam[1]);
                    this.receiver = this.userTeam[1];
                    this.setPhase(0);
                }
            } else if (this.phase == 5 && this.userTeam[0].x == 1350 && this.userTeam[0].y == 0 && this.userTeam[1].x == 1550 && this.userTeam[1].y == 720) {
                this.userTeam[0].requestAction(11);
                this.userTeam[0].setFacing(false);
                this.ballHolder.setPartner(this.userTeam[1]);
                this.receiver = this.userTeam[1];
                this.setPhase(0);
            }
        } else if (this.phase == 2) {
            for (int i = 0; i < this.userTeam.length; ++i) {
                this.userTeam[i].stepTowardTarget(false);
            }
        } else {
            // In phases 0, 1 and 4 the controlled player and the receiver are left to keys and
            // passes. The whole user team holds still while player 0's state and previous state
            // are both 11.
            for (int i = 0; i < this.userTeam.length; ++i) {
                if (this.userTeam[i] == this.userPlayer || this.userTeam[i] == this.receiver || this.userTeam[0].state == 11 && this.userTeam[0].previousState == 11) continue;
                this.userTeam[i].stepTowardTarget(false);
            }
        }
        // Computer players step on every pass, in every phase.
        for (int i = 0; i < this.computerTeam.length; ++i) {
            this.computerTeam[i].stepTowardTarget(true);
        }
        if (this.phase == 1 || this.phase == 0) {
            this.stageTimer -= System.currentTimeMillis() - this.lastTime;
            // After the stage timer runs out, the computer loses the ball while its holder is
            // still at x above 1350, and the user loses it while its holder is below 1350.
            // Example: in phase 1 with the holder at x 1500 after 10 s, switchPhase(true) hands
            // the ball to the user.
            if (this.stageTimer <= 0L) {
                if (this.phase == 1) {
                    if (this.ballHolder.x > 1350) {
                        this.switchPhase(true);
                    }
                } else if (this.ballHolder.x < 1350) {
                    this.switchPhase(false);
                }
            }
            this.ballHolder.glideToPlannedSpot();
            if (this.phase == 0) {
                int i;
                for (i = 0; i < this.userTeam.length; ++i) {
                    // Each supporting user player without a pass in flight is re-targeted with a
                    // chance of 1 in 32 per pass. 0x2F has five bits set, so the masked value is
                    // zero only when those five random bits are all zero.
                    if (this.userTeam[i] == this.userPlayer || this.userTeam[i].passFlight != null || (GameUtils.random.nextInt() & 0x2F) != 0) continue;
                    // Clearing the sign bit keeps the remainder in 0 to 6 for the seven spots.
                    int slot = (GameUtils.random.nextInt() & Integer.MAX_VALUE) % ATTACK_SPOTS[1].length;
                    this.userTeam[i].setTarget(ATTACK_SPOTS[0][slot][0], ATTACK_SPOTS[0][slot][1]);
                }
                for (i = 0; i < this.computerTeam.length; ++i) {
                    if ((GameUtils.random.nextInt() & 0x2F) != 0) continue;
                    this.computerTeam[i].updateTargeting();
                }
            } else if (this.phase == 1) {
                int i;
                for (i = 0; i < this.userTeam.length; ++i) {
                    if (this.userTeam[i] == this.userPlayer || (GameUtils.random.nextInt() & 0x2F) != 0) continue;
                    this.userTeam[i].updateTargeting();
                }
                for (i = 0; i < this.computerTeam.length; ++i) {
                    // Only the computer holder picks an action by chance, and not while its
                    // previous state is 11. Result 7 shoots at the user team with power 21, 8
                    // passes, and any other result does nothing.
                    if ((GameUtils.random.nextInt() & 0x2F) == 0 && this.computerTeam[i] == this.ballHolder && this.computerTeam[i].previousState != 11) {
                        switch (this.ballHolder.chooseNextAction()) {
                            case 7: {
                                this.ballHolder.shoot(this.userTeam, 21);
                                break;
                            }
                            case 8: {
                                this.pass(this.computerTeam);
                            }
                        }
                    }
                    // Independently, any computer player whose state and previous state are both
                    // other than 11 may move to a random low-x attack spot.
                    if ((GameUtils.random.nextInt() & 0x2F) != 0 || this.computerTeam[i].state == 11 || this.computerTeam[i].previousState == 11) continue;
                    int slot = (GameUtils.random.nextInt() & Integer.MAX_VALUE) % ATTACK_SPOTS[1].length;
                    this.computerTeam[i].setTarget(ATTACK_SPOTS[1][slot][0], ATTACK_SPOTS[1][slot][1]);
                }
            }
        }
        // Computer walk-ins mirror the user ones: when players 0 and 1 reach the phase 2 or phase
        // 4 spots, phase 1 starts with player 0 facing true.
        if (this.phase == 2) {
            if (this.computerTeam[0].x == 2700 && this.computerTeam[0].y == 800 && this.computerTeam[1].x == 2300 && this.computerTeam[1].y == 720) {
                this.computerTeam[0].requestAction(11);
                this.computerTeam[0].setFacing(true);
                this.ballHolder.setPartner(this.computerTeam[1]);
                this.receiver = this.computerTeam[1];
                this.setPhase(1);
            }
        } else if (this.phase == 4 && this.computerTeam[0].x == 1350 && this.computerTeam[0].y == 0 && this.computerTeam[1].x == 1150 && this.computerTeam[1].y == 720) {
            this.computerTeam[0].requestAction(11);
            this.computerTeam[0].setFacing(true);
            this.ballHolder.setPartner(this.computerTeam[1]);
            this.receiver = this.computerTeam[1];
            this.setPhase(1);
        }
    }

    public final void setPhase(int value) {
        this.phase = value;
        // Indexes three players a side; a shorter team array throws ArrayIndexOutOfBoundsException
        // here.
        for (int i = 0; i < 3; ++i) {
            this.userTeam[i].setSide(value);
            this.computerTeam[i].setSide(value);
        }
        this.stageTimer = 10000L;
    }

    /**
     * Sends one team to its defensive column: x 500 for the user or x 2200 for the computer, at y
     * 200, 720 and 1240.
     */
    public final void positionDefence(boolean computerDefends) {
        if (!computerDefends) {
            for (int i = 0; i < this.userTeam.length; ++i) {
                this.userTeam[i].setTarget(500, 200 + i * 520);
            }
        } else {
            for (int i = 0; i < this.computerTeam.length; ++i) {
                this.computerTeam[i].setTarget(2200, 200 + i * 520);
            }
        }
    }

    /**
     * The user case hands control and the ball to user player 0 and sends players 0 and 1 to 0,800
     * and 400,720. The computer case uses 2700,800 and 2300,720 and leaves userPlayer unchanged.
     * The third attacker gets no new target, and the defending side forms its column.
     */
    public final void startPhase(boolean playerStarts) {
        GameScreen.fadeTimer = 20;
        if (!playerStarts) {
            this.phase = 2;
            this.computerTeam[0].setTarget(2700, 800);
            this.ballHolder = this.computerTeam[0];
            this.computerTeam[1].setTarget(2300, 720);
            for (int i = 0; i < this.userTeam.length; ++i) {
                this.userTeam[i].setTarget(500, 200 + i * 520);
            }
        } else {
            this.phase = 3;
            this.userTeam[0].setTarget(0, 800);
            this.ballHolder = this.userPlayer = this.userTeam[0];
            this.userTeam[1].setTarget(400, 720);
            for (int i = 0; i < this.computerTeam.length; ++i) {
                this.computerTeam[i].setTarget(2200, 200 + i * 520);
            }
        }
    }

    /**
     * On a turnover at the halfway line, the team gaining the ball sends its three players to x
     * 1350, 1150 or 1550, and 1050 or 1650. The losing team is reset and sent to its column, and
     * update waits in phase 4 or 5 for players 0 and 1 to arrive.
     */
    private void switchPhase(boolean toUser) {
        if (!toUser) {
            this.phase = 4;
            this.computerTeam[0].setTarget(1350, 0);
            this.ballHolder = this.computerTeam[0];
            this.computerTeam[1].setTarget(1150, 720);
            this.computerTeam[2].setTarget(1050, 1020);
            for (int i = 0; i < this.userTeam.length; ++i) {
                this.userTeam[i].reset();
                this.userTeam[i].setTarget(500, 200 + i * 520);
            }
        } else {
            this.phase = 5;
            this.userTeam[0].setTarget(1350, 0);
            this.ballHolder = this.userPlayer = this.userTeam[0];
            this.userTeam[1].setTarget(1550, 720);
            this.userTeam[2].setTarget(1650, 1020);
            for (int i = 0; i < this.computerTeam.length; ++i) {
                this.computerTeam[i].reset();
                this.computerTeam[i].setTarget(2200, 200 + i * 520);
            }
        }
    }

    /**
     * notify needs the monitor of this object, hence the synchronized block; it wakes one thread
     * waiting on this.
     */
    private void wake() {
        synchronized (this) {
            this.notify();
        }
    }

    public final void onKeyReleased(int keyBit) {
        // Releasing a direction clears its bit, since -9, -5, -2 and -3 are the complements of 8,
        // 4, 1 and 2. Once no key is held, the controlled player gets action 2.
        if (this.phase == 1 || this.phase == 0) {
            if (keyBit == 6) {
                this.pendingInput &= -9;
                if (this.pendingInput == 0) {
                    this.userPlayer.requestAction(2);
                }
            }
            if (keyBit == 1) {
                this.pendingInput &= -5;
                if (this.pendingInput == 0) {
                    this.userPlayer.requestAction(2);
                }
            }
            if (keyBit == 2) {
                this.pendingInput &= -2;
                if (this.pendingInput == 0) {
                    this.userPlayer.requestAction(2);
                }
            }
            if (keyBit == 5) {
                this.pendingInput &= -3;
                if (this.pendingInput == 0) {
                    this.userPlayer.requestAction(2);
                }
            }
        }
        // Releasing '0' fires the charged shot only if no other key is still held; otherwise
        // aiming stays set.
        if (keyBit == 48 && this.phase == 0) {
            this.pendingInput &= -17;
            if (this.pendingInput == 0) {
                this.shoot();
            }
        }
    }

    /**
     * finished makes run exit after its current pass; paused is cleared and any thread waiting on
     * this object is woken.
     */
    public final void stop() {
        finished = true;
        paused = false;
        this.wake();
    }

    /**
     * Ending aiming lets update run again.
     */
    public final void shoot() {
        this.userPlayer.shoot(this.computerTeam, this.shotPower);
        this.shotPower = 0;
        aiming = false;
    }

    /**
     * In phase 0 the user controls the new holder; otherwise the user takes that holder's paired
     * opponent, which gets action 2.
     */
    public final void setFocus(Sprite2 player) {
        this.ballHolder = player;
        if (this.phase == 0) {
            this.userPlayer = player;
        } else {
            this.userPlayer = player.opponent;
            this.userPlayer.requestAction(2);
        }
    }

    public final void onKeyPressed(int keyBit) {
        // Keys act only in phases 0 and 1. Each direction gives action 0 and sets its bit, with
        // left setting facing true and right facing false. In phase 0, '0' starts aiming and key 8
        // passes.
        if (this.phase == 0 || this.phase == 1) {
            if (keyBit == 6) {
                this.userPlayer.requestAction(0);
                this.pendingInput |= 8;
            }
            if (keyBit == 1) {
                this.userPlayer.requestAction(0);
                this.pendingInput |= 4;
            }
            if (keyBit == 2) {
                this.userPlayer.requestAction(0);
                this.userPlayer.setFacing(true);
                this.pendingInput |= 1;
            }
            if (keyBit == 5) {
                this.userPlayer.requestAction(0);
                this.userPlayer.setFacing(false);
                this.pendingInput |= 2;
            }
            if (keyBit == 48 && this.phase == 0) {
                aiming = true;
                this.pendingInput |= 16;
            }
            if (keyBit == 8 && this.phase == 0) {
                this.pass(this.userTeam);
            }
        }
    }

    /**
     * Clears scores and flags and builds both teams at their kick-off positions, pairing user[i]
     * with computer[i] as opponents. It then begins the user kick-off. Players 0 and 1 already
     * stand on the phase 3 spots, so the first update after starting clears enters phase 0.
     */
    public final void reset() {
        GameScreen.messageTimer = 40;
        starting = true;
        userPoints = 0;
        computerPoints = 0;
        this.quarter = 0;
        this.lastTime = System.currentTimeMillis();
        this.phaseTimer = 90000L;
        finished = false;
        paused = false;
        aiming = false;
        shaking = false;
        GameScreen.score = 0;
        this.userTeam = new Sprite2[3];
        for (int i = 0; i < this.userTeam.length; ++i) {
            this.userTeam[i] = new Sprite2(true);
        }
        this.userTeam[0].x = 0;
        this.userTeam[0].y = 800;
        this.userTeam[1].x = 400;
        this.userTeam[1].y = 720;
        this.userTeam[2].x = 800;
        this.userTeam[2].y = 200;
        this.computerTeam = new Sprite2[3];
        for (int i = 0; i < this.computerTeam.length; ++i) {
            this.computerTeam[i] = new Sprite2(false);
        }
        this.computerTeam[0].x = 2200;
        this.computerTeam[0].y = 200;
        this.computerTeam[1].x = 2200;
        this.computerTeam[1].y = 720;
        this.computerTeam[2].x = 2200;
        this.computerTeam[2].y = 1240;
        for (int i = 0; i < this.computerTeam.length; ++i) {
            this.computerTeam[i].setOpponent(this.userTeam[i]);
            this.userTeam[i].setOpponent(this.computerTeam[i]);
        }
        this.startPhase(true);
        this.ballHolder = this.userTeam[0];
        this.userPlayer = this.userTeam[0];
    }

    /**
     * Snaps both teams to the layout of a user (true) or computer kick-off, resets every player
     * and starts that walk-in; the kicking side's players 0 and 1 already sit on their spots.
     */
    public final void resetLayout(boolean playerLayout) {
        if (playerLayout) {
            this.userTeam[0].x = 0;
            this.userTeam[0].y = 800;
            this.userTeam[1].x = 400;
            this.userTeam[1].y = 720;
            this.userTeam[2].x = 800;
            this.userTeam[2].y = 200;
            this.computerTeam[0].x = 2200;
            this.computerTeam[0].y = 200;
            this.computerTeam[1].x = 2200;
            this.computerTeam[1].y = 720;
            this.computerTeam[2].x = 2200;
            this.computerTeam[2].y = 1240;
        } else {
            this.computerTeam[0].x = 2700;
            this.computerTeam[0].y = 800;
            this.computerTeam[1].x = 2300;
            this.computerTeam[1].y = 720;
            this.computerTeam[2].x = 1900;
            this.computerTeam[2].y = 200;
            this.userTeam[0].x = 500;
            this.userTeam[0].y = 200;
            this.userTeam[1].x = 500;
            this.userTeam[1].y = 720;
            this.userTeam[2].x = 500;
            this.userTeam[2].y = 1240;
        }
        for (int i = 0; i < 3; ++i) {
            this.userTeam[i].reset();
            this.computerTeam[i].reset();
        }
        this.startPhase(playerLayout);
    }

    /**
     * Each held direction bit moves the controlled player through moveByKey, and several bits can
     * act in one pass. In phase 0 the player first gets action 3 for each computer player close
     * ahead: within 120 on the other axis and up to 120 ahead in x or 60 in y. Example: moving
     * left from 1000,700 with an opponent at 920,750, the y gap of 50 is under 120 and 920 lies in
     * 880 to 999, so action 3 follows.
     */
    private void handleInput() {
        int i;
        if (this.phase == 0 || this.phase == 1) {
            if ((this.pendingInput & 1) != 0) {
                if (this.phase == 0) {
                    for (i = 0; i < this.computerTeam.length; ++i) {
                        if (Math.abs(this.computerTeam[i].y - this.userPlayer.y) >= 120 || this.userPlayer.x <= this.computerTeam[i].x || this.userPlayer.x - 120 > this.computerTeam[i].x) continue;
                        this.userPlayer.requestAction(3);
                    }
                }
                this.userPlayer.moveByKey(1);
            }
            if ((this.pendingInput & 2) != 0) {
                if (this.phase == 0) {
                    for (i = 0; i < this.computerTeam.length; ++i) {
                        if (Math.abs(this.computerTeam[i].y - this.userPlayer.y) >= 120 || this.userPlayer.x >= this.computerTeam[i].x || this.userPlayer.x + 120 < this.computerTeam[i].x) continue;
                        this.userPlayer.requestAction(3);
                    }
                }
                this.userPlayer.moveByKey(2);
            }
            if ((this.pendingInput & 4) != 0) {
                if (this.phase == 0) {
                    for (i = 0; i < this.computerTeam.length; ++i) {
                        if (Math.abs(this.computerTeam[i].x - this.userPlayer.x) >= 120 || this.userPlayer.y <= this.computerTeam[i].y || this.userPlayer.y - 60 > this.computerTeam[i].y) continue;
                        this.userPlayer.requestAction(3);
                    }
                }
                this.userPlayer.moveByKey(4);
            }
            if ((this.pendingInput & 8) != 0) {
                if (this.phase == 0) {
                    for (i = 0; i < this.computerTeam.length; ++i) {
                        if (Math.abs(this.computerTeam[i].x - this.userPlayer.x) >= 120 || this.userPlayer.y >= this.computerTeam[i].y || this.userPlayer.y + 60 < this.computerTeam[i].y) continue;
                        this.userPlayer.requestAction(3);
                    }
                }
                this.userPlayer.moveByKey(8);
            }
            // One second of holding gives at most 25 passes, so at most 100 power.
            if ((this.pendingInput & 0x10) != 0 && this.phase == 0) {
                this.shotPower += 4;
            }
        }
    }

    /**
     * The holder gets action 8, and the next player in team order becomes partner and receiver,
     * wrapping from 2 to 0. Both then turn toward each other, with facing true, the value the left
     * key sets, going to the one at larger x. If the holder is not in team, only action 8 happens.
     */
    private void pass(Sprite2[] team) {
        this.ballHolder.requestAction(8);
        for (int i = 0; i < team.length; ++i) {
            if (this.ballHolder != team[i]) continue;
            this.ballHolder.setPartner(team[(i + 1) % 3]);
            this.receiver = team[(i + 1) % 3];
            if (this.ballHolder.x > this.receiver.x) {
                this.ballHolder.setFacing(true);
                this.receiver.setFacing(false);
                break;
            }
            this.ballHolder.setFacing(false);
            this.receiver.setFacing(true);
            break;
        }
    }

    static {
        ANCHOR_POINTS = new int[][]{{2490, 720}, {210, 720}};
        // User spots lie at x 1800 to 2580 and computer spots at x 120 to 900, all within y 120 to
        // 1320.
        ATTACK_SPOTS = new int[][][]{{{2300, 720}, {1800, 720}, {2350, 120}, {2490, 1320}, {2130, 390}, {2325, 960}, {2580, 330}}, {{400, 720}, {900, 720}, {350, 120}, {210, 1320}, {570, 390}, {375, 960}, {120, 330}}};
    }
}
