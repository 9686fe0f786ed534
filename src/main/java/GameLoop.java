public final class GameLoop
implements Runnable {
    public static boolean finished;
    public static boolean paused;
    // held keys: 1 left, 2 right, 4 up, 8 down, 16 the '0' key
    public int pendingInput;
    public long lastTime;
    public static final int[][] ANCHOR_POINTS;
    public static final int[][][] LANE_POSITIONS;
    public static int tickA;
    public static int tickB;
    public Sprite2[] playerCars;
    public Sprite2[] enemyCars;
    public Sprite2 focusCar;
    public Sprite2 otherCar;
    public Sprite2 mainCar;
    public int phase;
    public long phaseTimer;
    public long stageTimer;
    public static boolean waiting;
    public static boolean starting;
    public static boolean ended;
    public int pendingBonus;
    public int restartCount;

    public final void run() {
        try {
            this.lastTime = System.currentTimeMillis();
            while (!finished) {
                try {
                    if (!paused && !starting && !ended) {
                        this.handleInput();
                    }
                    Thread.sleep(40L);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (System.currentTimeMillis() - this.lastTime <= 20L) continue;
                if (!paused && !waiting && !starting && !ended) {
                    this.update();
                }
                this.lastTime = System.currentTimeMillis();
            }
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void update() {
        this.phaseTimer -= System.currentTimeMillis() - this.lastTime;
        if (this.phaseTimer <= 0L) {
            if (this.restartCount < 3) {
                ++this.restartCount;
                this.phaseTimer = 90000L;
                starting = true;
                GameScreen.messageTimer = 40;
            } else {
                finished = true;
            }
        }
        if (this.phase == 3 || this.phase == 5) {
            for (int i = 0; i < this.playerCars.length; ++i) {
                this.playerCars[i].stepTowardTarget(false);
            }
            if (this.phase == 3) {
                if (this.playerCars[0].x == 0 && this.playerCars[0].y == 800 && this.playerCars[1].x == 400 && this.playerCars[1].y == 720) {
                    this.playerCars[0].requestAction(11);
                    this.playerCars[0].setFacing(false);
                    this.focusCar.setPartner(this.playerCars[1]);
                    this.otherCar = this.playerCars[1];
                    this.setPhase(0);
                }
            } else if (this.phase == 5 && this.playerCars[0].x == 1350 && this.playerCars[0].y == 0 && this.playerCars[1].x == 1550 && this.playerCars[1].y == 720) {
                this.playerCars[0].requestAction(11);
                this.playerCars[0].setFacing(false);
                this.focusCar.setPartner(this.playerCars[1]);
                this.otherCar = this.playerCars[1];
                this.setPhase(0);
            }
        } else if (this.phase == 2) {
            for (int i = 0; i < this.playerCars.length; ++i) {
                this.playerCars[i].stepTowardTarget(false);
            }
        } else {
            for (int i = 0; i < this.playerCars.length; ++i) {
                if (this.playerCars[i] == this.mainCar || this.playerCars[i] == this.otherCar || this.playerCars[0].state == 11 && this.playerCars[0].previousState == 11) continue;
                this.playerCars[i].stepTowardTarget(false);
            }
        }
        for (int i = 0; i < this.enemyCars.length; ++i) {
            this.enemyCars[i].stepTowardTarget(true);
        }
        if (this.phase == 1 || this.phase == 0) {
            this.stageTimer -= System.currentTimeMillis() - this.lastTime;
            if (this.stageTimer <= 0L) {
                if (this.phase == 1) {
                    if (this.focusCar.x > 1350) {
                        this.switchPhase(true);
                    }
                } else if (this.focusCar.x < 1350) {
                    this.switchPhase(false);
                }
            }
            this.focusCar.glideToPlannedSpot();
            if (this.phase == 0) {
                int i;
                for (i = 0; i < this.playerCars.length; ++i) {
                    if (this.playerCars[i] == this.mainCar || this.playerCars[i].activeShot != null || (GameUtils.random.nextInt() & 0x2F) != 0) continue;
                    int slot = (GameUtils.random.nextInt() & Integer.MAX_VALUE) % LANE_POSITIONS[1].length;
                    this.playerCars[i].setTarget(LANE_POSITIONS[0][slot][0], LANE_POSITIONS[0][slot][1]);
                }
                for (i = 0; i < this.enemyCars.length; ++i) {
                    if ((GameUtils.random.nextInt() & 0x2F) != 0) continue;
                    this.enemyCars[i].updateTargeting();
                }
            } else if (this.phase == 1) {
                int i;
                for (i = 0; i < this.playerCars.length; ++i) {
                    if (this.playerCars[i] == this.mainCar || (GameUtils.random.nextInt() & 0x2F) != 0) continue;
                    this.playerCars[i].updateTargeting();
                }
                for (i = 0; i < this.enemyCars.length; ++i) {
                    if ((GameUtils.random.nextInt() & 0x2F) == 0 && this.enemyCars[i] == this.focusCar && this.enemyCars[i].previousState != 11) {
                        switch (this.focusCar.chooseNextAction()) {
                            case 7: {
                                this.focusCar.chooseTarget(this.playerCars, 21);
                                break;
                            }
                            case 8: {
                                this.swapLane(this.enemyCars);
                            }
                        }
                    }
                    if ((GameUtils.random.nextInt() & 0x2F) != 0 || this.enemyCars[i].state == 11 || this.enemyCars[i].previousState == 11) continue;
                    int slot = (GameUtils.random.nextInt() & Integer.MAX_VALUE) % LANE_POSITIONS[1].length;
                    this.enemyCars[i].setTarget(LANE_POSITIONS[1][slot][0], LANE_POSITIONS[1][slot][1]);
                }
            }
        }
        if (this.phase == 2) {
            if (this.enemyCars[0].x == 2700 && this.enemyCars[0].y == 800 && this.enemyCars[1].x == 2300 && this.enemyCars[1].y == 720) {
                this.enemyCars[0].requestAction(11);
                this.enemyCars[0].setFacing(true);
                this.focusCar.setPartner(this.enemyCars[1]);
                this.otherCar = this.enemyCars[1];
                this.setPhase(1);
            }
        } else if (this.phase == 4 && this.enemyCars[0].x == 1350 && this.enemyCars[0].y == 0 && this.enemyCars[1].x == 1150 && this.enemyCars[1].y == 720) {
            this.enemyCars[0].requestAction(11);
            this.enemyCars[0].setFacing(true);
            this.focusCar.setPartner(this.enemyCars[1]);
            this.otherCar = this.enemyCars[1];
            this.setPhase(1);
        }
    }

    public final void setPhase(int value) {
        this.phase = value;
        for (int i = 0; i < 3; ++i) {
            this.playerCars[i].setSide(value);
            this.enemyCars[i].setSide(value);
        }
        this.stageTimer = 10000L;
    }

    public final void positionCars(boolean invert) {
        if (!invert) {
            for (int i = 0; i < this.playerCars.length; ++i) {
                this.playerCars[i].setTarget(500, 200 + i * 520);
            }
        } else {
            for (int i = 0; i < this.enemyCars.length; ++i) {
                this.enemyCars[i].setTarget(2200, 200 + i * 520);
            }
        }
    }

    public final void startPhase(boolean playerStarts) {
        GameScreen.fadeTimer = 20;
        if (!playerStarts) {
            this.phase = 2;
            this.enemyCars[0].setTarget(2700, 800);
            this.focusCar = this.enemyCars[0];
            this.enemyCars[1].setTarget(2300, 720);
            for (int i = 0; i < this.playerCars.length; ++i) {
                this.playerCars[i].setTarget(500, 200 + i * 520);
            }
        } else {
            this.phase = 3;
            this.playerCars[0].setTarget(0, 800);
            this.focusCar = this.mainCar = this.playerCars[0];
            this.playerCars[1].setTarget(400, 720);
            for (int i = 0; i < this.enemyCars.length; ++i) {
                this.enemyCars[i].setTarget(2200, 200 + i * 520);
            }
        }
    }

    private void switchPhase(boolean nextToEnemy) {
        if (!nextToEnemy) {
            this.phase = 4;
            this.enemyCars[0].setTarget(1350, 0);
            this.focusCar = this.enemyCars[0];
            this.enemyCars[1].setTarget(1150, 720);
            this.enemyCars[2].setTarget(1050, 1020);
            for (int i = 0; i < this.playerCars.length; ++i) {
                this.playerCars[i].reset();
                this.playerCars[i].setTarget(500, 200 + i * 520);
            }
        } else {
            this.phase = 5;
            this.playerCars[0].setTarget(1350, 0);
            this.focusCar = this.mainCar = this.playerCars[0];
            this.playerCars[1].setTarget(1550, 720);
            this.playerCars[2].setTarget(1650, 1020);
            for (int i = 0; i < this.enemyCars.length; ++i) {
                this.enemyCars[i].reset();
                this.enemyCars[i].setTarget(2200, 200 + i * 520);
            }
        }
    }

    private void wake() {
        Object object = this;
        synchronized (object) {
            this.notify();
        }
    }

    public final void onKeyReleased(int keyBit) {
        if (this.phase == 1 || this.phase == 0) {
            if (keyBit == 6) {
                this.pendingInput &= -9;
                if (this.pendingInput == 0) {
                    this.mainCar.requestAction(2);
                }
            }
            if (keyBit == 1) {
                this.pendingInput &= -5;
                if (this.pendingInput == 0) {
                    this.mainCar.requestAction(2);
                }
            }
            if (keyBit == 2) {
                this.pendingInput &= -2;
                if (this.pendingInput == 0) {
                    this.mainCar.requestAction(2);
                }
            }
            if (keyBit == 5) {
                this.pendingInput &= -3;
                if (this.pendingInput == 0) {
                    this.mainCar.requestAction(2);
                }
            }
        }
        if (keyBit == 48 && this.phase == 0) {
            this.pendingInput &= -17;
            if (this.pendingInput == 0) {
                this.applyBonus();
            }
        }
    }

    public final void stop() {
        finished = true;
        paused = false;
        this.wake();
    }

    public final void applyBonus() {
        this.mainCar.chooseTarget(this.enemyCars, this.pendingBonus);
        this.pendingBonus &= 0;
        waiting = false;
    }

    public final void setFocus(Sprite2 car) {
        this.focusCar = car;
        if (this.phase == 0) {
            this.mainCar = car;
        } else {
            this.mainCar = car.opponent;
            this.mainCar.requestAction(2);
        }
    }

    public final void onKeyPressed(int keyBit) {
        if (this.phase == 0 || this.phase == 1) {
            if (keyBit == 6) {
                this.mainCar.requestAction(0);
                this.pendingInput |= 8;
            }
            if (keyBit == 1) {
                this.mainCar.requestAction(0);
                this.pendingInput |= 4;
            }
            if (keyBit == 2) {
                this.mainCar.requestAction(0);
                this.mainCar.setFacing(true);
                this.pendingInput |= 1;
            }
            if (keyBit == 5) {
                this.mainCar.requestAction(0);
                this.mainCar.setFacing(false);
                this.pendingInput |= 2;
            }
            if (keyBit == 48 && this.phase == 0) {
                waiting = true;
                this.pendingInput |= 16;
            }
            if (keyBit == 8 && this.phase == 0) {
                this.swapLane(this.playerCars);
            }
        }
    }

    public final void reset() {
        GameScreen.messageTimer = 40;
        starting = true;
        tickA &= 0;
        tickB &= 0;
        this.restartCount &= 0;
        this.lastTime = System.currentTimeMillis();
        this.phaseTimer = 90000L;
        finished = false;
        paused = false;
        waiting = false;
        ended = false;
        GameScreen.score &= 0;
        this.playerCars = new Sprite2[3];
        for (int i = 0; i < this.playerCars.length; ++i) {
            this.playerCars[i] = new Sprite2(true);
        }
        this.playerCars[0].x = 0;
        this.playerCars[0].y = 800;
        this.playerCars[1].x = 400;
        this.playerCars[1].y = 720;
        this.playerCars[2].x = 800;
        this.playerCars[2].y = 200;
        this.enemyCars = new Sprite2[3];
        for (int i = 0; i < this.enemyCars.length; ++i) {
            this.enemyCars[i] = new Sprite2(false);
        }
        this.enemyCars[0].x = 2200;
        this.enemyCars[0].y = 200;
        this.enemyCars[1].x = 2200;
        this.enemyCars[1].y = 720;
        this.enemyCars[2].x = 2200;
        this.enemyCars[2].y = 1240;
        for (int i = 0; i < this.enemyCars.length; ++i) {
            this.enemyCars[i].setOpponent(this.playerCars[i]);
            this.playerCars[i].setOpponent(this.enemyCars[i]);
        }
        this.startPhase(true);
        this.focusCar = this.playerCars[0];
        this.mainCar = this.playerCars[0];
    }

    public final void resetLayout(boolean playerLayout) {
        if (playerLayout) {
            this.playerCars[0].x = 0;
            this.playerCars[0].y = 800;
            this.playerCars[1].x = 400;
            this.playerCars[1].y = 720;
            this.playerCars[2].x = 800;
            this.playerCars[2].y = 200;
            this.enemyCars[0].x = 2200;
            this.enemyCars[0].y = 200;
            this.enemyCars[1].x = 2200;
            this.enemyCars[1].y = 720;
            this.enemyCars[2].x = 2200;
            this.enemyCars[2].y = 1240;
        } else {
            this.enemyCars[0].x = 2700;
            this.enemyCars[0].y = 800;
            this.enemyCars[1].x = 2300;
            this.enemyCars[1].y = 720;
            this.enemyCars[2].x = 1900;
            this.enemyCars[2].y = 200;
            this.playerCars[0].x = 500;
            this.playerCars[0].y = 200;
            this.playerCars[1].x = 500;
            this.playerCars[1].y = 720;
            this.playerCars[2].x = 500;
            this.playerCars[2].y = 1240;
        }
        for (int i = 0; i < 3; ++i) {
            this.playerCars[i].reset();
            this.enemyCars[i].reset();
        }
        this.startPhase(playerLayout);
    }

    private void handleInput() {
        int i;
        if (this.phase == 0 || this.phase == 1) {
            if ((this.pendingInput & 1) != 0) {
                if (this.phase == 0) {
                    for (i = 0; i < this.enemyCars.length; ++i) {
                        if (Math.abs(this.enemyCars[i].y - this.mainCar.y) >= 120 || this.mainCar.x <= this.enemyCars[i].x || this.mainCar.x - 120 > this.enemyCars[i].x) continue;
                        this.mainCar.requestAction(3);
                    }
                }
                this.mainCar.moveByKey(1);
            }
            if ((this.pendingInput & 2) != 0) {
                if (this.phase == 0) {
                    for (i = 0; i < this.enemyCars.length; ++i) {
                        if (Math.abs(this.enemyCars[i].y - this.mainCar.y) >= 120 || this.mainCar.x >= this.enemyCars[i].x || this.mainCar.x + 120 < this.enemyCars[i].x) continue;
                        this.mainCar.requestAction(3);
                    }
                }
                this.mainCar.moveByKey(2);
            }
            if ((this.pendingInput & 4) != 0) {
                if (this.phase == 0) {
                    for (i = 0; i < this.enemyCars.length; ++i) {
                        if (Math.abs(this.enemyCars[i].x - this.mainCar.x) >= 120 || this.mainCar.y <= this.enemyCars[i].y || this.mainCar.y - 60 > this.enemyCars[i].y) continue;
                        this.mainCar.requestAction(3);
                    }
                }
                this.mainCar.moveByKey(4);
            }
            if ((this.pendingInput & 8) != 0) {
                if (this.phase == 0) {
                    for (i = 0; i < this.enemyCars.length; ++i) {
                        if (Math.abs(this.enemyCars[i].x - this.mainCar.x) >= 120 || this.mainCar.y >= this.enemyCars[i].y || this.mainCar.y + 60 < this.enemyCars[i].y) continue;
                        this.mainCar.requestAction(3);
                    }
                }
                this.mainCar.moveByKey(8);
            }
            if ((this.pendingInput & 0x10) != 0 && this.phase == 0) {
                this.pendingBonus += 4;
            }
        }
    }

    private void swapLane(Sprite2[] lane) {
        this.focusCar.requestAction(8);
        for (int i = 0; i < lane.length; ++i) {
            if (this.focusCar != lane[i]) continue;
            this.focusCar.setPartner(lane[(i + 1) % 3]);
            this.otherCar = lane[(i + 1) % 3];
            if (this.focusCar.x > this.otherCar.x) {
                this.focusCar.setFacing(true);
                this.otherCar.setFacing(false);
                break;
            }
            this.focusCar.setFacing(false);
            this.otherCar.setFacing(true);
            break;
        }
    }

    static {
        ANCHOR_POINTS = new int[][]{{2490, 720}, {210, 720}};
        LANE_POSITIONS = new int[][][]{{{2300, 720}, {1800, 720}, {2350, 120}, {2490, 1320}, {2130, 390}, {2325, 960}, {2580, 330}}, {{400, 720}, {900, 720}, {350, 120}, {210, 1320}, {570, 390}, {375, 960}, {120, 330}}};
    }
}
