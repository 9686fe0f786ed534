/*
 * Drives the game's menu screens as a small state machine keyed by currentScreen. keyPressed sends
 * each key to the handler for the current state, which may change that state, and getImage redraws
 * the full 240x320 frame for whatever state is current. load must run before either, because it
 * builds the menu items and the flag, player and font images they use; release drops the images
 * and stops and closes the shared music player. Team choice runs from the flag grid (3) to team
 * colour (4) to the matchup (5), which hands the team to the GameScreen. The score branch runs
 * from the scorecard (2) through the submit prompt (21) to the country picker (22), and online
 * scores arrive on a background thread.
 */
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDletStateChangeException;

public final class GameMenuScreen implements Vehicle {

    private GameMidlet midlet;
    private boolean active;
    private SpriteFont textFont, numberFont;
    /**
     * Remembered cursor row for each menu state, indexed by currentScreen; only entries 0 and 1
     * are read, and because the array is created in load the cursors start at row 0 again after
     * every reload.
     */
    private int[] selectedIndexes;

    /**
     * Row 0 lists the main menu and row 1 the in-game menu, each as ids into menuItems and
     * menuLabels. For example, state 1 row 2 is id 7, "Main Menu", and row 3 is id 8, "Exit",
     * which is shared with the main menu.
     */
    private int[][] menuItemIds = new int[][]{
        new int[]{0, 1, 2, 3, 4, 5, 8},
        new int[]{6, 2, 7, 8}
    };
    /**
     * Index 2 is rewritten by toggleSound even though the array is static final (only the
     * reference is final), so a later load rebuilds the sound item with the current wording.
     */
    private static final String[] menuLabels = {"Start Game", "Instructions", "Sound OFF", "Top Score", "Global Scorecard", "About Pufferworks", "Continue", "Main Menu", "Exit"};
    private MenuItem[] menuItems;
    /**
     * State number that selects both the draw method in getImage and the key handler in
     * keyPressed; 0 and 1 are the two menus, 2 to 5 and 20 to 22 are flow screens, and 102 to 106
     * are info screens reached from the main menu.
     */
    private int currentScreen;
    private Image menuBackground, selectIcon, scorecardImage;
    private static final int[][] fontColors = new int[][]{{0xff0000, 0xff0000}, {0xffffff, 0xffffff}, {0xffffff, 0xffffff}};
    /**
     * Walks 0 to 5 once per drawn frame on the team select screen, picking the sprite frame for
     * the highlighted team.
     */
    private int animFrame;

    private Image[] playerImages, playerHighlightImages;
    /**
     * 0 selects the blue team and 1 the red team, and this value is passed to startGame when the
     * match begins.
     */
    private int teamIndex;

    /**
     * Index into countryCodes and flagImages for the player's own flag, moved over a six-wide grid
     * by handleTeamPicker.
     */
    private int flagCursor;
    /**
     * Each entry is both the flag file name under /flags/ and, upper-cased, the caption shown on
     * the team and matchup screens, so entries must match the resource names exactly.
     */
    private String[] countryCodes = new String[]{"argentina", "brazil", "bulgaria", "chile", "czech_republic", "china", "england", "france", "germany", "greece", "indonesia", "india", "italy", "malaysia", "mexico", "nigeria", "philipines", "portugal", "russia", "saudi_arabia", "slovenia", "south_africa", "spain", "thailand", "turkey", "usa"};

    private Image[] flagImages;
    /**
     * Randomly drawn index of the opposing flag, always different from flagCursor once chosen.
     */
    private int opponentIndex;

    /**
     * Shared by the instructions screen (held in 0..1) and the online score list (held in 0..5);
     * both reset it on leaving, so neither screen starts scrolled by the other.
     */
    private int scrollOffset;
    /**
     * Stays null while a fetch is running or after it fails, which makes drawOnlineScores show
     * statusMessages instead of the table.
     */
    private String[] onlineScores;
    private String[] statusMessages;

    public GameMenuScreen(GameMidlet midlet) {
        this.midlet = midlet;
    }

    public void load() {
        // Music is only set up when sound is on; a player is reused unless it is missing or
        // already closed, and it is started only if it is in the PREFETCHED state, looping
        // forever.
        if (GameScreen.soundOn) {
            if (GameCanvas.music == null || GameCanvas.music.getState() == Player.CLOSED) {
                GameCanvas.music = GameUtils.loadPlayer("/sound/intro.mid");
            }
            if (GameCanvas.music.getState() == Player.PREFETCHED) {
                GameCanvas.music.setLoopCount(-1);
                try {
                    GameCanvas.music.start();
                } catch (MediaException e) {
                    e.printStackTrace();
                }
            }
        }
        playerImages = new Image[6];
        playerHighlightImages = new Image[6];
        selectedIndexes = new int[4];
        // Menu items are rebuilt from menuLabels on every load, so the sound label toggled earlier
        // survives a release and load cycle.
        menuItems = new MenuItem[menuLabels.length];
        flagImages = new Image[countryCodes.length];

        for (int i = 0; i < menuItems.length; i++) {
            menuItems[i] = new MenuItem(menuLabels[i]);
        }

        // All images and fonts load inside one try, so an IOException on any file leaves every
        // later resource null, yet active still becomes true afterwards.
        try {
            scorecardImage = Image.createImage("/graphics/scorecard.png");
            for (int i = 0; i < flagImages.length; i++) {
                flagImages[i] = Image.createImage("/flags/" + countryCodes[i] + ".png");
            }
            selectIcon = Image.createImage("/flags/select.png");

            textFont = SpriteFont.create("/text/text_N240_320.fnt", fontColors);
            for (int i = 0; i < playerImages.length; i++) {
                playerImages[i] = Image.createImage("/graphics/player/2_" + i + ".png");
                playerHighlightImages[i] = Image.createImage("/graphics/playerx/2_" + i + ".png");
            }
            Image.createImage("/text/arrow.png");
            numberFont = SpriteFont.create("/text/r_num.fnt", null);
            Image.createImage("/graphics/menu_box.png");
            menuBackground = Image.createImage("/graphics/menubg.png");
            Image.createImage("/graphics/menu_box.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        active = true;
    }

    /**
     * Drops the image references and the menu items, then stops a running player before closing it
     * and clears the shared reference so the next load or toggleSound creates a new one.
     */
    public void release() {
        selectedIndexes = null;
        playerImages = null;
        playerHighlightImages = null;
        menuBackground = null;
        selectIcon = null;
        scorecardImage = null;
        menuItems = null;
        numberFont = null;
        flagImages = null;

        try {
            if (GameCanvas.music != null) {
                if (GameCanvas.music.getState() == Player.STARTED) {
                    GameCanvas.music.stop();
                }
                GameCanvas.music.close();
                GameCanvas.music = null;
            }
        } catch (MediaException e) {
            e.printStackTrace();
        }

        active = false;
    }

    /**
     * Builds a new 240x320 image on every call, paints the background and then the screen for the
     * current state; a state with no case, such as 23, shows only the background.
     */
    public Image getImage() {
        Image image = Image.createImage(240, 320);
        Graphics graphics = image.getGraphics();
        graphics.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);

        switch (currentScreen) {
            case 0:
            case 1:
                drawMainMenu(graphics);
                break;
            case 2:
                drawScorecard(graphics);
                break;
            case 3:
                drawTeamPicker(graphics);
                break;
            case 4:
                drawTeamSelect(graphics);
                break;
            case 5:
                drawMatchup(graphics);
                break;
            case 20:
                drawOnlineScores(graphics);
                break;
            case 21:
                drawSubmitPrompt(graphics);
                break;
            case 22:
                drawCountryPicker(graphics);
                break;
            case 102:
                drawInstructions(graphics);
                break;
            case 104:
                drawTop5(graphics);
                break;
            case 105:
                drawGlobalScorecardInfo(graphics);
                break;
            case 106:
                drawAbout(graphics);
                break;
        }

        return image;
    }

    /**
     * Shows the player's flag and name at y 140 and 160, "VS" at 180, and the opponent at 210 and
     * 230, all centred at x 120.
     */
    private void drawMatchup(Graphics g) {
        textFont.setFrame(1);
        g.drawImage(flagImages[flagCursor], 120, 140, Graphics.HCENTER | Graphics.TOP);
        textFont.draw(g, countryCodes[flagCursor].toUpperCase(), 120, 160, Graphics.HCENTER | Graphics.TOP);
        textFont.draw(g, "VS", 120, 180, Graphics.HCENTER | Graphics.TOP);
        g.drawImage(flagImages[opponentIndex], 120, 210, Graphics.HCENTER | Graphics.TOP);
        textFont.draw(g, countryCodes[opponentIndex].toUpperCase(), 120, 230, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * The chosen team's sprite row animates through frames 0 to 5 while the other row holds frame
     * 0. The blue row sits at y 120 and the red row at 140 plus the sprite height. With a 40 pixel
     * high sprite, the labels land at y 135 and 195.
     */
    private void drawTeamSelect(Graphics g) {
        textFont.setFrame(0);
        textFont.draw(g, "Team Select", 120, 100, Graphics.HCENTER | Graphics.TOP);

        if (teamIndex == 0) {
            g.drawImage(playerImages[animFrame], 10, 120, Graphics.TOP | Graphics.LEFT);
            g.drawImage(playerHighlightImages[0], 10, 140 + playerImages[0].getHeight(), Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(playerImages[0], 10, 120, Graphics.TOP | Graphics.LEFT);
            g.drawImage(playerHighlightImages[animFrame], 10, 140 + playerImages[0].getHeight(), Graphics.TOP | Graphics.LEFT);
        }
        animFrame++;
        animFrame %= 6;

        if (teamIndex == 0) {
            textFont.setFrame(0);
        } else {
            textFont.setFrame(1);
        }
        textFont.draw(g, "Blue Team", 120, 95 + playerImages[0].getHeight(), Graphics.HCENTER | Graphics.TOP);
        if (teamIndex == 1) {
            textFont.setFrame(0);
        } else {
            textFont.setFrame(1);
        }
        textFont.draw(g, "Red Team", 120, 115 + (playerImages[0].getHeight() << 1), Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Prints the current GameScreen score over the scorecard image, centred vertically on y 160.
     */
    private void drawScorecard(Graphics g) {
        textFont.setFrame(0);
        g.drawImage(scorecardImage, 120, 100, Graphics.HCENTER | Graphics.TOP);
        numberFont.draw(g, "" + GameScreen.score, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Draws one row every 28 pixels from y 100, moved down 35 pixels for the in-game menu. The row
     * at the stored cursor uses frame 0 and the rest frame 1; for example, main menu row 3 is
     * drawn at y 184.
     */
    private void drawMainMenu(Graphics g) {
        int dy = 0;
        if (currentScreen == 1) {
            dy = 35;
        }

        for (int i = 0; i < menuItemIds[currentScreen].length; i++) {
            if (i != selectedIndexes[currentScreen]) {
                textFont.setFrame(1);
            } else {
                textFont.setFrame(0);
            }
            menuItems[menuItemIds[currentScreen][i]].draw(g, textFont, 120, 100 + dy + (i * 28), Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Returns the value from the menu handlers or startMatch, which can be 2, and 1 for every
     * other state or key; a state without a case ignores the key and returns 1.
     */
    public int keyPressed(int action) {
        switch (currentScreen) {
            case 0:
            case 1:
                return moveMenuSelection(action);
            case 2:
                submitScore(action);
                break;
            case 3:
                handleTeamPicker(action);
                break;
            case 4:
                toggleTeam(action);
                break;
            case 5:
                return startMatch();
            case 20:
                scrollOnlineScores(action);
                break;
            case 21:
                handleSubmitChoice(action);
                break;
            case 22:
                handleCountryPicker(action);
                break;
            case 102:
                scrollInstructions(action);
                break;
            case 104:
                closeTop5(action);
                break;
            case 105:
                fetchOnlineScores(action);
                break;
            case 106:
                returnToMenu(action);
                break;
        }
        return 1;
    }

    /**
     * Starts the match on the scene held at GameCanvas.scenes[2] with the chosen team, then
     * returns 2, the same value that the Continue item returns.
     */
    private int startMatch() {
        ((GameScreen) GameCanvas.scenes[2]).startGame(teamIndex);
        return 2;
    }

    /**
     * FIRE confirms the team and moves to the matchup; UP and DOWN both flip between the only two
     * teams.
     */
    private void toggleTeam(int action) {
        if (action == Canvas.FIRE) {
            currentScreen = 5;
        } else {
            if (action == Canvas.DOWN || action == Canvas.UP) {
                if (teamIndex == 0) {
                    teamIndex = 1;
                } else {
                    teamIndex = 0;
                }
            }
        }
    }

    private void submitScore(int action) {
        if (action == Canvas.FIRE) {
            currentScreen = 21;
        }
    }

    public boolean isLoaded() {
        return active;
    }

    /**
     * The label shows the action the item will take, so turning sound on sets "Sound OFF". A newly
     * made player is set to loop forever, and it starts only when it reports PREFETCHED, the same
     * rule load follows.
     */
    private void toggleSound() {
        GameScreen.soundOn = !GameScreen.soundOn;
        if (GameScreen.soundOn) {
            menuItems[2].setLabel("Sound OFF");
            menuLabels[2] = "Sound OFF";
            if (GameCanvas.music == null) {
                GameCanvas.music = GameUtils.loadPlayer("/sound/intro.mid");
                GameCanvas.music.setLoopCount(-1);
            }
            if (GameCanvas.music.getState() == Player.PREFETCHED) {
                try {
                    GameCanvas.music.start();
                } catch (MediaException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Turning sound off only stops a playing player and keeps it open, so turning sound
            // back on can start it again without reloading.
            menuItems[2].setLabel("Sound ON");
            menuLabels[2] = "Sound ON";
            if (GameCanvas.music != null && GameCanvas.music.getState() == Player.STARTED) {
                try {
                    GameCanvas.music.stop();
                } catch (MediaException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adding the row count before stepping keeps the value non-negative for the modulo. On the
     * seven-row main menu, UP from row 0 gives 0 + 7 - 1 = 6, then 6 % 7 = 6, the last row; DOWN
     * from row 6 gives 14 % 7 = 0.
     */
    private int moveMenuSelection(int action) {
        if (action == Canvas.UP || action == Canvas.DOWN) {
            menuItems[menuItemIds[currentScreen][selectedIndexes[currentScreen]]].setHighlighted(false, 4);
            selectedIndexes[currentScreen] += menuItemIds[currentScreen].length;
            selectedIndexes[currentScreen] += ((action == Canvas.UP) ? -1 : 1);
            selectedIndexes[currentScreen] %= menuItemIds[currentScreen].length;
            menuItems[menuItemIds[currentScreen][selectedIndexes[currentScreen]]].setHighlighted(true, 4);
        } else if (action == Canvas.FIRE) {
            return activateMenuItem(menuItemIds[currentScreen][selectedIndexes[currentScreen]]);
        }
        return 1;
    }

    /**
     * Maps a menu id to its action. Ids 0, 1, 3, 4 and 5 switch to their screens, id 2 toggles
     * sound in place, id 6 returns 2 to continue, id 7 stops the running game logic and goes back
     * to the main menu, and id 8 asks the midlet to exit.
     */
    private int activateMenuItem(int id) {
        switch (id) {
            case 0:
                currentScreen = 3;
                break;
            case 1:
                currentScreen = 102;
                break;
            case 2:
                toggleSound();
                break;
            case 3:
                currentScreen = 104;
                break;
            case 4:
                currentScreen = 105;
                break;
            case 5:
                currentScreen = 106;
                break;
            case 6:
                return 2;
            case 7:
                ((GameScreen) GameCanvas.scenes[2]).logic.stop();
                currentScreen = 0;
                break;
            case 8:
                try {
                    midlet.exitMidlet(true);
                } catch (MIDletStateChangeException e) {
                    e.printStackTrace();
                }
                break;
        }
        return 1;
    }

    private void drawInstructions(Graphics g) {
        textFont.setFrame(0);
        textFont.draw(g, "Instruction", 120, 100, Graphics.HCENTER | Graphics.TOP);
        textFont.setFrame(1);
        textFont.draw(g, "Use your mobile key pad ", 120, 120, Graphics.HCENTER | Graphics.TOP);
        textFont.draw(g, "(2,4,6,8) to move your ", 120, 140, Graphics.HCENTER | Graphics.TOP);
        textFont.draw(g, "player. Press 5 to pass ", 120, 160, Graphics.HCENTER | Graphics.TOP);
        textFont.draw(g, "the ball to your team mate. ", 120, 180, Graphics.HCENTER | Graphics.TOP);
        textFont.draw(g, "Press 0 and release it when ", 120, 200, Graphics.HCENTER | Graphics.TOP);
        textFont.draw(g, "the pointer reaches the red ", 120, 220, Graphics.HCENTER | Graphics.TOP);
        textFont.draw(g, "area in the centre of the ", 120, 240, Graphics.HCENTER | Graphics.TOP);
        textFont.draw(g, "bar, for a perfect shot.", 120, 260, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * FIRE leaves and resets scrollOffset; UP and DOWN keep it within 0..1.
     */
    private void scrollInstructions(int action) {
        if (action == Canvas.FIRE) {
            currentScreen = 0;
            scrollOffset = 0;
        } else if (action == Canvas.UP) {
            if (scrollOffset > 0) {
                scrollOffset--;
            }
        } else if (action == Canvas.DOWN) {
            if (scrollOffset < 1) {
                scrollOffset++;
            }
        }
    }

    private void drawAbout(Graphics g) {
        textFont.setFrame(0);
        textFont.draw(g, "About Pufferworks", 120, 100, Graphics.HCENTER | Graphics.TOP);
        textFont.setFrame(1);
        textFont.draw(g, "Did you know that Puffer", 120, 120, Graphics.HCENTER | Graphics.TOP);
        textFont.draw(g, "is a delicacy? Now ", 120, 133, Graphics.HCENTER | Graphics.TOP);
        textFont.draw(g, "experience the same heart", 120, 146, Graphics.HCENTER | Graphics.TOP);
        textFont.draw(g, "pounding but yet deliciously", 120, 159, Graphics.HCENTER | Graphics.TOP);
        textFont.draw(g, "prepared menu of games", 120, 172, Graphics.HCENTER | Graphics.TOP);
        textFont.draw(g, "@ www.pufferworks.example. ", 120, 185, Graphics.HCENTER | Graphics.TOP);
        textFont.draw(g, "What r u waiting for?", 120, 198, Graphics.HCENTER | Graphics.TOP);
        textFont.draw(g, "Get Hooked!", 120, 211, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Any key other than FIRE leaves the About screen as it is.
     */
    private void returnToMenu(int action) {
        if (action == Canvas.FIRE) {
            currentScreen = 0;
        }
    }

    private void drawGlobalScorecardInfo(Graphics g) {
        textFont.setFrame(0);
        textFont.draw(g, "Global Scorecard", 120, 100, Graphics.HCENTER | Graphics.TOP);
        textFont.setFrame(1);
        textFont.draw(g, "Retrieval of Global", 120, 135, Graphics.HCENTER | Graphics.TOP);
        textFont.draw(g, "Scorecard will depend", 120, 155, Graphics.HCENTER | Graphics.TOP);
        textFont.draw(g, "carrier networks and", 120, 175, Graphics.HCENTER | Graphics.TOP);
        textFont.draw(g, "handset compatibility.", 120, 195, Graphics.HCENTER | Graphics.TOP);
        textFont.draw(g, "Continue(*)", 30, 240, Graphics.TOP | Graphics.LEFT);
        textFont.draw(g, "Back(#)", 210, 240, Graphics.TOP | Graphics.RIGHT);
    }

    /**
     * Accepts either the key code -6 or KEY_STAR to fetch, and -7 or KEY_POUND to go back. The
     * wait message is set and onlineScores cleared before the state changes, so the first frame of
     * state 20 shows the message rather than an earlier list.
     */
    private void fetchOnlineScores(int action) {
        if (action == -6 || action == Canvas.KEY_STAR) {
            statusMessages = new String[]{"Please wait while ", "retrieving online scores..."};
            currentScreen = 20;
            onlineScores = null;
            // the request waits on the network: not on the event thread
            new Thread() {
                public void run() {
                    try {
                        // Name and email are passed through encodeParam before going into the
                        // query; if encoding throws, onlineScores stays null and the failure text
                        // below is shown.
                        onlineScores = GameUtils.fetchRecords("http://www.pufferworks.example/backend/sponsorhighscore.asp?game=F_BasketBall&name_uni=" + ScoreSubmitForm.encodeParam(GameMidlet.playerName) + "&email=" + ScoreSubmitForm.encodeParam(GameMidlet.playerEmail), "~~");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // shown only while onlineScores stays null
                    statusMessages[0] = "Couldn't retrieve";
                    statusMessages[1] = "data from the server.";
                }
            }.start();
        } else if (action == -7 || action == Canvas.KEY_POUND) {
            currentScreen = 0;
        }
    }

    private void drawTop5(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(50, 120, 140, 95);
        g.setColor(0);
        g.fillRect(52, 122, 136, 91);
        g.setColor(0xffffff);
        textFont.setFrame(2);
        for (int i = 0; i < 5; i++) {
            textFont.draw(g, "" + (i + 1), 67, 140 + (i * 15), Graphics.HCENTER | Graphics.TOP);
            textFont.draw(g, "" + GameMidlet.highScores[i], 120, 140 + (i * 15), Graphics.HCENTER | Graphics.TOP);
            g.drawLine(54, 136 + (i * 15), 185, 136 + (i * 15));
        }
        textFont.draw(g, "Score", 120, 127, Graphics.HCENTER | Graphics.TOP);
        textFont.draw(g, "Top 5", 67, 127, Graphics.HCENTER | Graphics.TOP);
        textFont.setFrame(0);
        textFont.draw(g, "Top Score", 120, 100, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Only FIRE closes the top score table.
     */
    private void closeTop5(int action) {
        if (action == Canvas.FIRE) {
            currentScreen = 0;
        }
    }

    /**
     * With a list present, shows five entries starting at scrollOffset and skips rows past the
     * end. For example, with 7 entries and scrollOffset 4, rows 0 to 2 show entries 4 to 6 and
     * rows 3 and 4 are left empty. Without a list, it shows the status lines instead.
     */
    private void drawOnlineScores(Graphics g) {
        textFont.setFrame(1);
        if (onlineScores != null) {
            g.setColor(0xffffff);
            g.fillRect(50, 120, 140, 95);
            g.setColor(0);
            g.fillRect(52, 122, 136, 91);
            g.setColor(0xffffff);
            for (int i = 0; i < 5; i++) {
                if (scrollOffset + i < onlineScores.length) {
                    textFont.draw(g, onlineScores[scrollOffset + i], 120, 140 + (i * 15), Graphics.HCENTER | Graphics.TOP);
                }
                g.drawLine(54, 136 + (i * 15), 185, 136 + (i * 15));
            }
            textFont.draw(g, "Name", 102, 127, Graphics.HCENTER | Graphics.TOP);
            textFont.draw(g, "Score", 155, 127, Graphics.HCENTER | Graphics.TOP);
            textFont.draw(g, "No", 67, 127, Graphics.HCENTER | Graphics.TOP);
            textFont.setFrame(0);
            textFont.draw(g, "Global Scorecard", 120, 100, Graphics.HCENTER | Graphics.TOP);
        } else {
            for (int i = 0; i < statusMessages.length; i++) {
                textFont.draw(g, statusMessages[i], 120, 140 + (i * 15), Graphics.HCENTER | Graphics.TOP);
            }
        }
    }

    /**
     * FIRE returns to the main menu and resets scrollOffset; UP and DOWN keep it within 0..5, so
     * at most entries 5 to 9 can be scrolled into view.
     */
    private void scrollOnlineScores(int action) {
        if (action == Canvas.FIRE) {
            currentScreen = 0;
            scrollOffset = 0;
        } else if (action == Canvas.UP) {
            if (scrollOffset > 0) {
                scrollOffset--;
            }
        } else if (action == Canvas.DOWN) {
            if (scrollOffset < 5) {
                scrollOffset++;
            }
        }
    }

    private void drawSubmitPrompt(Graphics g) {
        textFont.setFrame(0);
        textFont.draw(g, "Submit Score", 120, 100, Graphics.HCENTER | Graphics.TOP);
        textFont.setFrame(1);
        textFont.draw(g, "Submit your score to", 120, 125, Graphics.HCENTER | Graphics.TOP);
        textFont.draw(g, "compete with gamers all", 120, 135, Graphics.HCENTER | Graphics.TOP);
        textFont.draw(g, "round the globe. (This", 120, 145, Graphics.HCENTER | Graphics.TOP);
        textFont.draw(g, "feature will depend on", 120, 155, Graphics.HCENTER | Graphics.TOP);
        textFont.draw(g, "carrier networks and", 120, 165, Graphics.HCENTER | Graphics.TOP);
        textFont.draw(g, "handset compatibility.", 120, 175, Graphics.HCENTER | Graphics.TOP);
        textFont.draw(g, "Yes(*)", 30, 240, Graphics.TOP | Graphics.LEFT);
        textFont.draw(g, "No(#)", 210, 240, Graphics.TOP | Graphics.RIGHT);
    }

    /**
     * Declining records the score as not submitted, saves it and returns to the main menu;
     * accepting records it for submission and goes on to choose the country before the form is
     * shown.
     */
    private void handleSubmitChoice(int action) {
        if (action == Canvas.KEY_POUND || action == -7) {
            GameCanvas.form.setResult(false, GameScreen.score);
            GameCanvas.form.saveScore();
            currentScreen = 0;
        } else if (action == Canvas.KEY_STAR || action == -6) {
            GameCanvas.form.setResult(true, GameScreen.score);
            currentScreen = 22;
        }
    }

    /**
     * One group per letter, in the same order as countryLetters. Each group ends with "other", so
     * even an empty letter such as "w" has one entry and index 0 is always valid.
     */
    private static final String[][] countryNames = {
        new String[]{"Algeria", "Argentina", "Armenia", "Australia", "Austria", "Azerbaijan", "other"},
        new String[]{"Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana", "Brazil", "Brunei", "Bulgaria", "other"},
        new String[]{"Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba", "Cyprus", "Czech Republic", "other"},
        new String[]{"Denmark", "other"},
        new String[]{"Ecuador", "Egypt", "Estonia", "Ethiopia", "other"},
        new String[]{"Finland", "France", "other"},
        new String[]{"Germany", "Ghana", "Greece", "other"},
        new String[]{"Hong Kong", "Hungary", "other"},
        new String[]{"India", "Indonesia", "Iran", "Ireland", "Israel", "Italy", "other"},
        new String[]{"Jamaica", "Japan", "Jordan", "other"},
        new String[]{"Kazakhstan", "Kenya", "Kuwait", "other"},
        new String[]{"Latvia", "Lebanon", "Libya", "Lithuania", "other"},
        new String[]{"Macao", "Macedonia", "Malaysia", "Mauritius", "Mexico", "Morocco", "other"},
        new String[]{"Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria", "Norway", "other"},
        new String[]{"Oman", "other"},
        new String[]{"Pakistan", "Paraguay", "Peru", "Philippines", "Poland", "Portugal", "other"},
        new String[]{"Qatar", "other"},
        new String[]{"Romania", "Russia", "other"},
        new String[]{"Saudi Arabia", "Serbia", "Singapore", "Slovakia", "Slovenia", "South Africa", "Spain", "Sri Lanka", "Sweden", "Switzerland", "Syria", "other"},
        new String[]{"Taiwan", "Tanzania", "Thailand", "Turkey", "other"},
        new String[]{"Uganda", "Ukraine", "United Arab Emirates", "United Kingdom", "United States", "Uruguay", "other"},
        new String[]{"Venezuela", "Vietnam", "other"},
        new String[]{"other"},
        new String[]{"other"},
        new String[]{"Yemen", "other"},
        new String[]{"Zambia", "Zimbabwe", "other"}};
    private static final String[] countryLetters = new String[]{"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
    /**
     * Index into countryLetters and countryNames, kept within 0..25 by handleCountryPicker.
     */
    private int countryGroup = 0;
    /**
     * Row within the current letter group, reset to 0 whenever the group changes because groups
     * differ in length.
     */
    private int countryIndex = 0;

    private void drawCountryPicker(Graphics g) {
        textFont.setFrame(0);
        textFont.draw(g, "Select Your Country", 120, 100, Graphics.HCENTER | Graphics.TOP);
        textFont.setFrame(1);
        textFont.draw(g, "< " + countryLetters[countryGroup] + " >", 120, 140, Graphics.HCENTER | Graphics.TOP);
        textFont.draw(g, countryNames[countryGroup][countryIndex], 120, 170, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * LEFT and RIGHT wrap across the 26 letters, so LEFT from "a" gives 26 + 0 - 1 = 25, "z". UP
     * and DOWN wrap within the group: in the "d" group of 2 entries, UP from 0 goes to 1. FIRE
     * stores the chosen name in GameMidlet.playerCountry and shows the score form.
     */
    private void handleCountryPicker(int action) {
        switch (action) {
            case Canvas.LEFT:
                countryGroup = (countryGroup <= 0) ? 26 + countryGroup - 1 : countryGroup - 1;
                countryIndex = 0;
                break;
            case Canvas.RIGHT:
                countryGroup = (countryGroup >= 25) ? 0 : countryGroup + 1;
                countryIndex = 0;
                break;
            case Canvas.UP:
                countryIndex = (countryIndex <= 0) ? countryIndex + countryNames[countryGroup].length - 1 : countryIndex - 1;
                break;
            case Canvas.DOWN:
                countryIndex = (countryIndex >= countryNames[countryGroup].length - 1) ? 0 : countryIndex + 1;
                break;
            case Canvas.FIRE:
                GameMidlet.playerCountry = countryNames[countryGroup][countryIndex];
                DisplayProvider.getDisplay(midlet).setCurrent(GameCanvas.form);
                break;
        }
    }

    /**
     * Key releases change nothing here; the current scene from GameCanvas is handed back
     * unchanged.
     */
    public int keyReleased(int command) {
        return GameCanvas.currentScene;
    }

    /**
     * Lets callers enter a given state directly, for example a menu or the scorecard, without
     * going through key handling.
     */
    public void setState(int state) {
        currentScreen = state;
    }

    /**
     * Lays flags six per row: flag i sits at x 32 + (i % 6) * 30 and y 130 + (i / 6) * 32. Flag 7,
     * for example, sits at (62, 162). The select icon is drawn 3 pixels left of and 5 pixels above
     * the current flag, with its upper-cased name 13 pixels above it.
     */
    private void drawTeamPicker(Graphics g) {
        textFont.setFrame(0);
        textFont.draw(g, "Choose Your Team", 120, 100, Graphics.HCENTER | Graphics.TOP);
        for (int i = 0; i < flagImages.length; i++) {
            g.drawImage(flagImages[i], 32 + ((i % 6) * 30), 130 + (i / 6) * 32, Graphics.TOP | Graphics.LEFT);
        }
        g.drawImage(selectIcon, 29 + ((flagCursor % 6) * 30), 130 + (flagCursor / 6) * 32 - 5, Graphics.TOP | Graphics.LEFT);
        textFont.setFrame(1);
        textFont.draw(g, countryCodes[flagCursor].toUpperCase(), 46 + ((flagCursor % 6) * 30), 130 + (flagCursor / 6) * 32 - 13, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * DOWN moves one row of 6 when that flag exists. On the row above a short last row it jumps to
     * the last flag: with 26 flags, cursor 20 gives 26, which is not below 26, and row 3 is below
     * row (25 / 6) = 4, so the cursor becomes 25. UP, LEFT and RIGHT stop at the edges.
     */
    private void handleTeamPicker(int action) {
        if (action == Canvas.DOWN) {
            if (flagCursor + 6 < countryCodes.length) {
                flagCursor += 6;
            } else if (flagCursor / 6 < (countryCodes.length - 1) / 6) {
                flagCursor = countryCodes.length - 1;
            }
        } else if (action == Canvas.UP) {
            if (flagCursor - 6 >= 0) {
                flagCursor -= 6;
            }
        } else if (action == Canvas.RIGHT) {
            if (flagCursor + 1 < countryCodes.length) {
                flagCursor++;
            }
        } else if (action == Canvas.LEFT) {
            if (flagCursor - 1 >= 0) {
                flagCursor--;
            }
        } else if (action == Canvas.FIRE) {
            do {
                // Masking with 0x7fffffff clears the sign bit so the modulo gives 0..25. The loop
                // draws again until the opponent differs from the player's flag.
                opponentIndex = (GameUtils.random.nextInt() & 0x7fffffff) % countryCodes.length;
            } while (flagCursor == opponentIndex);
            currentScreen = 4;
        }
    }
}
