/*
 * Runs the screen of a basketball-style match. load() reads the images and fonts and builds the
 * animation sequences, and startGame() restarts the GameLoop thread on the shared logic object.
 * getImage(), called once per frame, paints a fresh 240x320 image: first the scrolling court and
 * players, then a small 40x49 inset window, the HUD and coach messages, and the pause,
 * quarter-start and game-over layers. Painting also moves game state forward: it advances shot
 * flights and player frames, hands the ball over after passes and switches phase after shots, so
 * the static GameLoop flags and the logic fields change on the render path as well as on the loop
 * thread. Key events either pause the game, change scene or go to the loop, and release() drops
 * everything load() made.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen object for one running match; its image and sequence fields stay null until load() runs
 * and again after release(), so getImage() and the draw helpers depend on isLoaded() being true.
 */
public final class GameScreen implements Vehicle {

	// - Font COLORS
	private static final int	fontColors[][] = {{ 0xFFFFFF, 0xFFFFFF }};

	// - Number of NET FRAMES
	private static final int	HP_NUM = 8;

	// - DATAS
	public static final int[] bounceOffsets = { 10, 20, 30, 40, 50, 55, 50, 30 };
	/**
	 * Ball rise for a missed shot on frames 6 to 8, read at index 8 - frame: frame 8 gives 35 and
	 * frame 6 gives 10.
	 */
	public static final int hitOffsets[] = { 35, 20, 10 };
	public static boolean	soundOn	= false;
	/**
	 * Shown in white digits at the top right by drawOverlay.
	 */
	public static int	score	= 0;
	/**
	 * Frames left on the quarter-start banner; getImage counts it down only while
	 * GameLoop.starting is set, and keyPressed ignores the end-of-game key while it is non-zero.
	 */
	public static int	messageTimer = 0;
	/**
	 * Frames left of the inset-window transition; each getImage call draws one step and decrements
	 * it while it is positive.
	 */
	public static int fadeTimer = 0;
	/**
	 * Set by startGame; when it is 0, human players use playerSprites and the others
	 * playerSpritesAlt, and any other value swaps the two sets.
	 */
	private int mode;
	/**
	 * Coach lines picked at random by drawOverlay; each row is drawn line by line, 13 pixels
	 * apart, so a row may hold one or two lines.
	 */
	public static final String	messages[][]	= { { "Well done! That was", "brilliant game play" }, { "Come on, you can do better" }, { "The clock is ticking, come on" } };

	// - CLASS INSTANCE
	public GameLoop	logic = new GameLoop();

	// - Image ITEMS
	private Image	 transitionImageA, transitionImageB, lightImage1, lightImage2, adImage1, adImage2, coachEye, coachLipOpen,
					coachLipClosed, topPanel, adBanner, adBannerShadow, backdropFar, backdropNear, crowdRow2, crowdRow1, crowdRow0,
					gameOverImage, coachImage, scoreDot, hudPanel, pitchMask, flagImage, pitchBackground, lineLeft, lineRight,
					sideBasketShadow, sideBasket, sideBasketBack, calloutImage, calloutTextImage;
	/**
	 * Ragged arrays filled by load(); playerFrames rows hold 8, 8, 6, 2, 9 and 4 images, and these
	 * sizes bound every body index used when the sequences are built.
	 */
	private Image 	netFrames[], bannerFrames[], ballImages[], ledFrames[], playerFrames[][];
	private Image	handFrames[][];
	private SpriteFont	yellowDigits, redDigits, whiteDigits, textFont;

	// - CAMERAS
	private Camera	mainLayer, cropLayer;
	/**
	 * Static, so one loop thread is tracked across screen instances; startGame waits for it to end
	 * before starting another.
	 */
	private static Thread	gameThread;

	// - Sprite-Player ITEMS
	private AnimSequence	playerSprites[][], playerSpritesAlt[][], shotSprites[];

	// - VARIABLES
	private int	messageCountdown;
	/**
	 * Row of messages shown while messageCountdown runs; it is always 0 to 2 because it is a
	 * non-negative value taken modulo 3.
	 */
	private int	messageIndex;
	/**
	 * Shake frames left; 10 is loaded when GameLoop.shaking starts, and the step at 1 clears the
	 * flag.
	 */
	private int	shakeTimer;
	/**
	 * Ball holder's projected position, written by drawField and read by drawOverlay for the shot
	 * meter, so drawField must run first in each frame.
	 */
	private int ballX;
	private int ballY;
	/**
	 * Set at the end of load() and cleared by release(); reported by isLoaded().
	 */
	private boolean	loaded;

	// - TABLE
	private static final int	crowdOffsets[][] = { { 55, 217 }, { 179, 238 }, { 183, 210 }, { 146, 216 }, { 28, 210 }, { -2, 215 } };
	/**
	 * Offsets for the eight scored-shot sequences, one row per net frame, each with one (x, y)
	 * pair for the ball image and one for the net image, in the order load() stores them.
	 */
	private static final int	shotOffsets[][][] = {
		{{ 4, 3 }, { 2, 2 }},
		{{ 5, 6 }, { 1, 2 }},
		{{ 0, 4 }, { -3, 1 }},
		{{ 4, 12 }, { -8, 1 }},
		{{ 4, 21 }, { -3, 1 }},
		{{ 4, 35 }, { -3, 1 }},
		{{ 4, 55 }, { 1, 1 }},
		{{ 4, 85 }, { 1, 1 }},
	};
	/**
	 * Indexed by player state (matching the rows of playerSprites), then by frame, then by layer:
	 * one (x, y) pair for each image of that frame. The pair count must equal the image count
	 * built in load(). For example, state 1 has three pairs for body, ball and hand, and state 6
	 * has two pairs on its first six frames and one on the last two, where no ball is drawn.
	 */
	private static final int	animationTable[][][][] =
	{
		{{ {18, 2}, {35, 16} }, { {4, 2}, {40, 12} }, { {3, 4}, {40, 15} }, { {10, 8}, {35, 21} }, { {17, 3}, {28, 15} }, { {4, 2}, {25, 14} }, { {7, 3}, {27, 16} }, { {10, 7}, {33, 19} }},
		{{ {18, 2}, {47, 29}, {34, 15} }, { {4, 2}, {51, 50}, {40, 13} }, { {3, 4}, {51 , 59}, {34, 16}}, { {10, 8}, {47, 41}, {35, 21} }, { {17, 3}, {43, 36}, {30, 15} }, { {4, 2}, {42, 26}, {27, 14} }, { {7, 3}, {41, 22}, {27, 15}}, { {10, 7}, {44, 21}, {33, 20} }},
		{{ {0, 32}, {20, 25}, {5, 2}, {7, 12} }, { {0, 32}, {20, 24}, {5, 0}, {7, 11} }, { {0, 32}, {20, 25}, {5, 2}, {7, 13}}, { {0, 32}, {20, 25}, {5, 1}, {7, 12} }},
		{{ {0, 0} }, { {0, 0} }, { {0, 0} }, { {0, 0} }, { {0, 0} }, { {0, 0} }},
		{{ {0, 0} }, { {0, 0} }},
		{{ {18, 51}, {0, 0} }, { {27, 18}, {0, 0} }},
		{{ {10, 45}, {27, 36} }, { {12, 34}, {10, 26} }, { {-2, 29}, {9, 24} }, { {-4, 17}, {10, 13} }, { {-3, 0}, {7, -3} }, { {15, 7}, {42, 7} }, { {15, 22} }, { {18, 70} }},
		{{ {0, 55}, {30, 61} }, { {0, 51}, {31, 54} }, { {4, 33}, {21, 25} }, { {11, 15}, {17, 8} }, { {12, 15}, {15, 5} }, { {11, 7}, {17, -1} }, { {12, 0}, {34, -4} }, {	{13, 18} }, { {13, 22} }, { {13, 30} }, { {13, 42} }},
		{{ {9, 0}, {26, 31} }, { {7, 0}, {32, 26} }, { {7, 0}, {40, 6} }, { {8, 0} }},
		{{ {1, 46}, {10, 66} }, { {8, 78}, {13, 77}, {6, 31}, {6, 19}, {10, 12} }, { {7, 62}, {16, 61}, {6, 15}, {2, 7}, {10, -2}}, { {8, 63}, {16, 62}, {6, 16}, {4, 1}, {9, -10} }, {	{	8, 68}, {16, 67}, {6, 22}, {-1, 12} }, { {8, 78}, {16, 77}, {6, 32}, {-1, 22} }},
		{{ {6, 53} }, { {10, 18}, {3, 24}, {8, 78}, {19, 76}, {7, 33} }, { {8, 2}, {4, 6}, {8, 65}, {19, 63}, {7, 20} }, { {5, 9}, {8, 67}, {19, 65}, {7, 22} }, { {3, 27}, {8, 77}, {19, 75}, {7, 32} }},
		{{ {3, 8}, {21, 38} }, { {0, 0}, {21, 26} }, { {0, 0}, {28, 22} }, { {0, 0}, {33, 7} }, { {0, 0}, {42, 18} }},
		{{ {-3, 70} }, { {-2, 67} }, { {-3, 22} }, { {-3, 0}, {2, -2} }, { {-1, 19}, {25, 20} }, { {-1, 36}, {25, 37} }, { {17, 102}, {-2, 72} }, { {17, 102}, {-2, 72} }},
	};

	/**
	 * Both cameras start aimed at the same point; the 40x49 one matches the inset window that
	 * getImage clips to at (100, 2).
	 */
	public GameScreen()
	{
		mainLayer = new Camera(240, 320);
		mainLayer.setTarget(675, 320);
		cropLayer = new Camera(40, 49);
		cropLayer.setTarget(675, 320);

	}

	/**
	 * Stops any running loop thread, resets the shared GameLoop and starts a fresh thread on it.
	 * reset() runs before start() so the new thread begins from reset state. The old thread must
	 * be gone first because both threads would run the same logic object.
	 */
	public final void startGame(int mode)
	{
		this.mode = mode;
		// Shake and coach message counters are cleared so a new game starts without leftover
		// effects.
		shakeTimer = 0;
		messageCountdown = 0;
		
		//NEED STOP OLD-THREAD
		if (gameThread != null)
		{
			// The static finished flag is the only stop signal; the loop below spins until the old
			// thread has returned.
			GameLoop.finished	= true;
			while (gameThread.isAlive());
			gameThread	= null;
		}

		//CREATE NEW-THREAD
		gameThread = new Thread(logic);

		//RESET GAME-LOOP
		logic.reset();

		//START THREAD
		gameThread.start();
	}

	/**
	 * Loads every image and font and builds 13 rows of player sequences plus eight scored-shot
	 * sequences. It then builds a second player set that reuses each primary sequence's layout but
	 * swaps in images from /graphics/playerx/. A failed image read is printed and leaves that slot
	 * null. Some builds also catch a NullPointerException, which leaves that sequence slot null.
	 */
	public final void load()
	{
		bannerFrames = new Image[3];
		handFrames = new Image[2][8];
		netFrames = new Image[HP_NUM];
		playerSprites = new AnimSequence[13][];
		playerSpritesAlt = new AnimSequence[13][];
		playerFrames = new Image[6][];
		playerFrames[0] = new Image[8];
		playerFrames[1] = new Image[8];
		playerFrames[2] = new Image[6];
		playerFrames[3] = new Image[2];
		playerFrames[4] = new Image[9];
		playerFrames[5] = new Image[4];
		ballImages = new Image[2];
		ledFrames = new Image[4];

		// One try covers all the shared images, so the first missing file skips every later read
		// in this block and leaves those fields null.
		try {
			transitionImageA = Image.createImage("/graphics/anim1.png");
			transitionImageB = Image.createImage("/graphics/anim2.png");
			lightImage1 = Image.createImage("/graphics/light1.png");
			lightImage2 = Image.createImage("/graphics/light2.png");
			adImage1 = Image.createImage("/graphics/ad1.png");
			adImage2 = Image.createImage("/graphics/ads1.png");
			coachEye = Image.createImage("/graphics/coach_eye.png");
			coachLipOpen = Image.createImage("/graphics/coach_lip0.png");
			coachLipClosed = Image.createImage("/graphics/coach_lip1.png");
			textFont = SpriteFont.create("/text/text_N240_320.fnt", fontColors);
			topPanel = Image.createImage("/graphics/panel0.png");
			backdropFar = Image.createImage("/graphics/bgx1.png");
			backdropNear = Image.createImage("/graphics/bgx.png");
			coachImage = Image.createImage("/graphics/coach.png");
			gameOverImage = Image.createImage("/graphics/gameover.png");

			calloutImage = Image.createImage("/graphics/cao.png");
			calloutTextImage = Image.createImage("/graphics/c_p.png");


			//-----

			redDigits = SpriteFont.create("/text/r_num.fnt", null);
			whiteDigits = SpriteFont.create("/text/w_num.fnt", null);
			yellowDigits = SpriteFont.create("/text/y_num.fnt", null);

			scoreDot = Image.createImage("/graphics/dot.png");

			hudPanel = Image.createImage("/graphics/panel.png");
			flagImage = Image.createImage("/graphics/flag.png");
			sideBasketBack = Image.createImage("/graphics/basket_b.png");
			pitchMask = Image.createImage("/graphics/mask.png");
			ballImages[0] = Image.createImage("/graphics/ball.png");
			ballImages[1] = Image.createImage("/graphics/b_ball.png");
			crowdRow2 = Image.createImage("/graphics/c2.png");
			crowdRow1 = Image.createImage("/graphics/c1.png");
			crowdRow0 = Image.createImage("/graphics/c0.png");
			pitchBackground = Image.createImage("/graphics/bg1.png");
			lineLeft = Image.createImage("/graphics/bgline0.png");
			lineRight = Image.createImage("/graphics/bgline1.png");
			sideBasket = Image.createImage("/graphics/basket.png");
			sideBasketShadow = Image.createImage("/graphics/s_basket.png");
			adBanner = Image.createImage("/graphics/ad.png");
			adBannerShadow = Image.createImage("/graphics/ads.png");

			//-----

			for (int i = 0; i < ledFrames.length; i++)
				ledFrames[i] = Image.createImage("/graphics/le"+i+".png");
			for (int i = 0; i < netFrames.length; i++)
				netFrames[i] = Image.createImage("/graphics/net/"+i+".png");
			for (int i = 0; i < bannerFrames.length; i++)
				bannerFrames[i] = Image.createImage("/graphics/l"+i+".png");
			// Hand images are named frame first, then variant: handFrames[i][j] reads j-i.png. Row
			// 1 feeds state 0 and row 0 feeds state 1.
			for (int i = 0; i < handFrames.length; i++)
				for (int j = 0; j < handFrames[i].length; j++)
					handFrames[i][j] = Image.createImage("/graphics/player/hand/"+j+"-"+i+".png");
			// playerFrames[i][j] reads i_j.png, so the row sizes set above must match the files
			// that exist.
			for (int i = 0; i < playerFrames.length; i++)
				for (int j = 0; j < playerFrames[i].length; j++)
					playerFrames[i][j] = Image.createImage("/graphics/player/"+i+"_"+j+".png");
		} catch (IOException e) { e.printStackTrace();	}

		// State 0: every frame has two layers, frame i taking body image i from playerFrames row 1
		// and hand image i from handFrames row 1.
		Image	frames0[][] = new Image[8][2];

		//-----
		for (int i = 0; i < frames0.length; i++)
			for (int j = 0; j < frames0[i].length; j++)
			{
				frames0[i][0] = playerFrames[1][i];
				frames0[i][1] = handFrames[1][i];
			}
		//-----
		playerSprites[0] = new AnimSequence[8];
		for (int i = 0; i < playerSprites[0].length; i++)
			playerSprites[0][i] = new AnimSequence(frames0[i], animationTable[0][i], 60, 69, 20);
		//-----
		Image	frames1[][] = new Image[8][3];
		//-----
		for (int i = 0; i < frames0.length; i++)
			for (int j = 0; j < frames0[i].length; j++)
			{
				// State 1 adds the ball between the body and the hand; frame 2 uses the second
				// ball image and every other frame uses the first.
				frames1[i][0] = playerFrames[1][i];
				if (i != 2) frames1[i][1] = ballImages[0];
				else  frames1[i][1] = ballImages[1];
				frames1[i][2] = handFrames[0][i];
			}
		//-----
		playerSprites[1] = new AnimSequence[8];
		// Construction is guarded against NullPointerException; if one is thrown, that frame slot
		// stays null.
		for (int i = 0; i < playerSprites[1].length; i++)
			try { playerSprites[1][i] = new AnimSequence(frames1[i], animationTable[1][i], 60, 69, 20); }
			catch (NullPointerException e) {}
		//-----
		Image	frames2[][] = new Image[4][4];
		//-----
		for (int i = 0; i < frames2[0].length; i++)
			try { frames2[0][i] = Image.createImage("/graphics/player/s_n/"+i+".png"); } catch (IOException e) { e.printStackTrace(); }
		// All four state-2 frames point at one four-image array, so they differ only in the
		// offsets from animationTable[2].
		frames2[1] = frames2[0];
		frames2[2] = frames2[0];
		frames2[3] = frames2[0];
		//-----
		playerSprites[2] = new AnimSequence[4];
		for (int i = 0; i < playerSprites[2].length; i++)
			try { playerSprites[2][i] = new AnimSequence(frames2[i], animationTable[2][i], 30, 65, 20); } catch (NullPointerException e) { System.out.println(i); }
		//-----
		Image	frames3[][] = new Image[6][1];
		//-----
		for (int i = 0; i < frames3.length; i++)
			for (int j = 0; j < frames3[i].length; j++)
				frames3[i][j] = playerFrames[2][i];
		//-----
		playerSprites[3] = new AnimSequence[6];
		for (int i = 0; i < playerSprites[3].length; i++)
			try { playerSprites[3][i] = new AnimSequence(frames3[i], animationTable[3][i], 42, 62, 20); }
			catch (NullPointerException e) { System.out.println(i); }
		//-----
		Image	frames4[][] = new Image[2][1];
		//-----
		for (int i = 0; i < frames4.length; i++)
			frames4[i][0] = playerFrames[3][i];
		//-----
		playerSprites[4] = new AnimSequence[2];
		for (int i = 0; i < playerSprites[4].length; i++)
			playerSprites[4][i] = new AnimSequence(frames4[i], animationTable[4][i], 43, 61, 20);
		//-----
		Image	frames5[][] = new Image[2][2];
		//-----
		for (int i = 0; i < frames5.length; i++)
			for (int j = 0; j < frames5[i].length; j++)
				frames5[i][1] = playerFrames[3][i];
		//-----
		frames5[0][0] = ballImages[1];
		// State 5 frame 0 carries the second ball image and frame 1 the first, under body images
		// from playerFrames row 3.
		frames5[1][0] = ballImages[0];
		//-----
		playerSprites[5] = new AnimSequence[2];
		for (int i = 0; i < playerSprites[5].length; i++)
			playerSprites[5][i] = new AnimSequence(frames5[i], animationTable[5][i], 43, 61, 20);
		//-----
		Image	frames6[][] = new Image[8][];
		// State 6 frames 0 to 5 hold body plus ball and frames 6 and 7 hold the body only,
		// matching the pair counts in animationTable[6].
		for (int i = 0; i < frames6.length; i++)
		{
			//-----
			if (i < 6)
			{
				frames6[i] = new Image[2];
				frames6[i][1] = ballImages[0];
			} else
				frames6[i] = new Image[1];
			//-----
			frames6[i][0] = playerFrames[0][i];
		}
		//-----
		playerSprites[6] = new AnimSequence[8];
		for (int i = 0; i < playerSprites[6].length; i++)
			playerSprites[6][i] = new AnimSequence(frames6[i], animationTable[6][i], 45, 124, 20);
		// State 7 has 11 frames but row 4 has only 9 bodies, so frames 9 and 10 repeat body 8;
		// only frames 0 to 6 carry the ball.
		Image	frames7[][] = new Image[11][];
		//-----
		for (int i = 0; i < frames7.length; i++)
		{
			//-----
			if (i < 7)
			{
				frames7[i] = new Image[2];
				frames7[i][1] = ballImages[0];
			} else
				frames7[i] = new Image[1];
			//-----
			if (i < 9)
				frames7[i][0] = playerFrames[4][i];
			else
				frames7[i][0] = playerFrames[4][8];
		}
		//-----
		playerSprites[7] = new AnimSequence[11];
		for (int i = 0; i < playerSprites[7].length; i++)
			playerSprites[7][i] = new AnimSequence(frames7[i], animationTable[7][i], 42, 111, 20);
		//-----
		Image	frames8[][] = new Image[4][];
		//-----
		for (int i = 0; i < frames8.length; i++)
		{
			// State 8 draws the ball on frames 0 to 2 only.
			if (i < 3)
			{
				frames8[i] = new Image[2];
				frames8[i][1] = ballImages[0];
			} else
				frames8[i] = new Image[1];
			//-----
			frames8[i][0] = playerFrames[5][i];
		}
		//-----
		playerSprites[8] = new AnimSequence[4];
		for (int i = 0; i < playerSprites[8].length; i++)
			playerSprites[8][i] = new AnimSequence(frames8[i], animationTable[8][i], 50, 62, 20);
		//-----
		Image	frames9[][] = new Image[6][];
		//-----
		try {
			//-----
			frames9[0] = new Image[2];
			// State 9 is built from separate layer images. Frames 2 to 4 reuse the first three
			// images of frame 1 and change only the fourth. Frame 4 drops the ball, and frame 5
			// shares frame 4's array.
			frames9[0][0] = Image.createImage("/graphics/player/face/0.png");
			frames9[0][1] = ballImages[0];
			//-----
			frames9[1] = new Image[5];
			frames9[1][0] = Image.createImage("/graphics/player/face/ll.png");
			frames9[1][1] = Image.createImage("/graphics/player/face/rl.png");
			frames9[1][2] = Image.createImage("/graphics/player/face/b.png");
			frames9[1][3] = Image.createImage("/graphics/player/face/h1.png");
			frames9[1][4] = ballImages[0];
			//-----
			frames9[2] = new Image[5];
			frames9[2][0] = frames9[1][0];
			frames9[2][1] = frames9[1][1];
			frames9[2][2] = frames9[1][2];
			frames9[2][3] = Image.createImage("/graphics/player/face/h2.png");
			frames9[2][4] = ballImages[0];
			//-----
			frames9[3] = new Image[5];
			frames9[3][0] = frames9[1][0];
			frames9[3][1] = frames9[1][1];
			frames9[3][2] = frames9[1][2];
			frames9[3][3] = Image.createImage("/graphics/player/face/h3.png");
			frames9[3][4] = ballImages[0];
			//-----
			frames9[4] = new Image[4];
			frames9[4][0] = frames9[1][0];
			frames9[4][1] = frames9[1][1];
			frames9[4][2] = frames9[1][2];
			frames9[4][3] = Image.createImage("/graphics/player/face/h4.png");
			//-----
			frames9[5] = frames9[4];
		//-----
		} catch (IOException e) { e.printStackTrace(); }
		//-----
		playerSprites[9] = new AnimSequence[6];
		for (int i = 0; i < playerSprites[9].length; i++)
			playerSprites[9][i] = new AnimSequence(frames9[i], animationTable[9][i], 31, 112, 20);
		//-----
		Image	frames10[][] = new Image[5][];
		//-----
		try {
			//-----
			frames10[0] = new Image[1];
			// State 10 follows the same scheme from /back/: frames 1 and 2 lead with the ball,
			// frames 3 and 4 drop it, and all of them reuse frame 1's last three images.
			frames10[0][0] = Image.createImage("/graphics/player/back/0.png");
			//-----
			frames10[1] = new Image[5];
			frames10[1][0] = ballImages[0];
			frames10[1][1] = Image.createImage("/graphics/player/back/h1.png");
			frames10[1][2] = Image.createImage("/graphics/player/back/ll.png");
			frames10[1][3] = Image.createImage("/graphics/player/back/rl.png");
			frames10[1][4] = Image.createImage("/graphics/player/back/b.png");
			//-----
			frames10[2] = new Image[5];
			frames10[2][0] = ballImages[0];
			frames10[2][1] = Image.createImage("/graphics/player/back/h2.png");
			frames10[2][2] = frames10[1][2];
			frames10[2][3] = frames10[1][3];
			frames10[2][4] = frames10[1][4];
			//-----
			frames10[3] = new Image[4];
			frames10[3][0] = Image.createImage("/graphics/player/back/h3.png");
			frames10[3][1] = frames10[1][2];
			frames10[3][2] = frames10[1][3];
			frames10[3][3] = frames10[1][4];
			//-----
			frames10[4] = new Image[4];
			frames10[4][0] = Image.createImage("/graphics/player/back/h4.png");
			frames10[4][1] = frames10[1][2];
			frames10[4][2] = frames10[1][3];
			frames10[4][3] = frames10[1][4];
			//-----
		}catch (IOException e) { e.printStackTrace(); }
		//-----
		playerSprites[10] = new AnimSequence[5];
		for (int i = 0; i < playerSprites[10].length; i++)
			playerSprites[10][i] = new AnimSequence(frames10[i], animationTable[10][i], 31, 112, 20);
		//-----
		Image	frames11[][] = new Image[5][2];
		//-----
		frames11[0][0] = playerFrames[0][7];
		// State 11 frames 1 to 4 take the four row-5 bodies and frame 0 reuses row 0's last body;
		// the loop below gives every frame the ball.
		frames11[1][0] = playerFrames[5][0];
		frames11[2][0] = playerFrames[5][1];
		frames11[3][0] = playerFrames[5][2];
		frames11[4][0] = playerFrames[5][3];
		for (int i = 0; i < frames11.length; i++)	//ball
			frames11[i][1] = ballImages[0];
		//-----
		playerSprites[11] = new AnimSequence[5];
		for (int i = 0; i < playerSprites[11].length; i++)
			playerSprites[11][i] = new AnimSequence(frames11[i], animationTable[11][i], 46, 62, 20);
		//-----
		Image	frames12[][] = new Image[8][];
		//-----
		frames12[0] = new Image[1];
		// State 12 mixes bodies from rows 4 and 0, and frames 5 and 7 share the arrays of frames 4
		// and 6.
		frames12[0][0] = playerFrames[4][0];
		//-----
		frames12[1] = new Image[1];
		frames12[1][0] = playerFrames[4][1];
		//-----
		frames12[2] = new Image[1];
		frames12[2][0] = playerFrames[0][6];
		//-----
		frames12[3] = new Image[2];
		frames12[3][0] = frames12[2][0];
		frames12[3][1] = ballImages[0];
		//-----
		frames12[4] = new Image[2];
		frames12[4][0] = playerFrames[0][5];
		frames12[4][1] = ballImages[0];
		//-----
		frames12[5] = frames12[4];
		//-----
		frames12[6] = new Image[2];
		// Frame 6 stores the ball first and the body second, the reverse layer order of frames 3
		// to 5.
		frames12[6][1] = playerFrames[0][7];
		frames12[6][0] = ballImages[0];
		//-----
		frames12[7] = frames12[6];
		//-----
		playerSprites[12] = new AnimSequence[8];
		for (int i = 0; i < playerSprites[12].length; i++)
			playerSprites[12][i] = new AnimSequence(frames12[i], animationTable[12][i], 31, 126, 20);
		//-----
		Image	netShotFrames[][] = new Image[8][2];
		// Scored-shot frame i pairs the ball with net image i, placed by shotOffsets[i].
		for (int i = 0; i < netShotFrames.length; i++)
		{
			netShotFrames[i][0] = ballImages[0];
			netShotFrames[i][1] = netFrames[i];
		}
		//-----
		shotSprites = new AnimSequence[8];
		for (int i = 0; i < shotSprites.length; i++)
			shotSprites[i] = new AnimSequence(netShotFrames[i], shotOffsets[i], 20, 80, 20);
		
		// Alternate player look, reusing the frame sets above
		Image	altFrames[][] = new Image[6][];

		// Alternate bodies, sized like the playerFrames rows so the same indices apply; each read
		// has its own try, so one missing file leaves only that slot null.
		altFrames[0] = new Image[8];
		altFrames[1] = new Image[8];
		altFrames[2] = new Image[6];
		altFrames[3] = new Image[2];
		altFrames[4] = new Image[9];
		altFrames[5] = new Image[4];

		for (int i = 0; i < altFrames.length; i++)
			for (int j = 0; j < altFrames[i].length; j++)
				try { altFrames[i][j] = Image.createImage("/graphics/playerx/"+i+"_"+j+".png"); }
				catch (IOException e) { e.printStackTrace(); }
		
		// Only the body slot of each existing frame array is overwritten, while hands and balls
		// stay. Each alternate sequence takes its layout from the primary sequence of the same
		// state and frame, so the primary set must be built first.
		for (int i = 0; i < frames0.length; i++)
			for (int j = 0; j < frames0[i].length; j++)
				frames0[i][0] = altFrames[1][i];
		
		playerSpritesAlt[0] = new AnimSequence[8];
		for (int i = 0; i < playerSpritesAlt[0].length; i++)
			playerSpritesAlt[0][i] = new AnimSequence(frames0[i], playerSprites[0][i]);

		for (int i = 0; i < frames0.length; i++)
			frames1[i][0] = altFrames[1][i];

		playerSpritesAlt[1] = new AnimSequence[8];
		for (int i = 0; i < playerSpritesAlt[1].length; i++)
			try { playerSpritesAlt[1][i] = new AnimSequence(frames1[i], playerSprites[1][i]); }
			catch (NullPointerException e) {}
		//-----
		try {
			// Only images 0 and 2 of the shared state-2 array are replaced; because all four rows
			// point at that one array, each write reaches every frame.
			frames2[0][0] = Image.createImage("/graphics/playerx/s_n/0.png");
			frames2[0][2] = Image.createImage("/graphics/playerx/s_n/2.png");
		} catch (IOException e) { e.printStackTrace(); }
		
		frames2[1] = frames2[0];
		frames2[2] = frames2[0];
		frames2[3] = frames2[0];

		playerSpritesAlt[2] = new AnimSequence[4];
		for (int i = 0; i < playerSpritesAlt[2].length; i++)
			try { playerSpritesAlt[2][i] = new AnimSequence(frames2[i], playerSprites[2][i]); } catch (NullPointerException e) { System.out.println(i); }
		
		for (int i = 0; i < frames3.length; i++)
			for (int j = 0; j < frames3[i].length; j++)
				frames3[i][j] = altFrames[2][i];

		playerSpritesAlt[3] = new AnimSequence[6];
		for (int i = 0; i < playerSpritesAlt[3].length; i++)
			try { playerSpritesAlt[3][i] = new AnimSequence(frames3[i], playerSprites[3][i]); }
			catch (NullPointerException e) { System.out.println(i); }

		for (int i = 0; i < frames4.length; i++)
			frames4[i][0] = altFrames[3][i];

		playerSpritesAlt[4] = new AnimSequence[2];
		for (int i = 0; i < playerSpritesAlt[4].length; i++)
			playerSpritesAlt[4][i] = new AnimSequence(frames4[i], playerSprites[4][i]);

		for (int i = 0; i < frames5.length; i++)
			frames5[i][1] = altFrames[3][i];

		playerSpritesAlt[5] = new AnimSequence[2];
		for (int i = 0; i < playerSpritesAlt[5].length; i++)
			playerSpritesAlt[5][i] = new AnimSequence(frames5[i], playerSprites[5][i]);

		for (int i = 0; i < frames6.length; i++)
			frames6[i][0] = altFrames[0][i];

		playerSpritesAlt[6] = new AnimSequence[8];
		for (int i = 0; i < playerSpritesAlt[6].length; i++)
			playerSpritesAlt[6][i] = new AnimSequence(frames6[i], playerSprites[6][i]);

		for (int i = 0; i < frames7.length; i++)
			if (i < 9)
				frames7[i][0] = altFrames[4][i];
			else
				frames7[i][0] = altFrames[4][8];

		playerSpritesAlt[7] = new AnimSequence[11];
		for (int i = 0; i < playerSpritesAlt[7].length; i++)
			playerSpritesAlt[7][i] = new AnimSequence(frames7[i], playerSprites[7][i]);

		for (int i = 0; i < frames8.length; i++)
			frames8[i][0] = altFrames[5][i];

		playerSpritesAlt[8] = new AnimSequence[4];
		for (int i = 0; i < playerSpritesAlt[8].length; i++)
			playerSpritesAlt[8][i] = new AnimSequence(frames8[i], playerSprites[8][i]);

		try {
			// Only frame 0 and the shared third image of frames 1 to 4 change; frame 5 follows
			// frame 4 because they share an array.
			frames9[0][0] = Image.createImage("/graphics/playerx/face/0.png");
			frames9[1][2] = Image.createImage("/graphics/playerx/face/b.png");
			frames9[2][2] = frames9[1][2];
			frames9[3][2] = frames9[1][2];
			frames9[4][2] = frames9[1][2];
		} catch (IOException e) { e.printStackTrace(); }

		playerSpritesAlt[9] = new AnimSequence[6];
		for (int i = 0; i < playerSpritesAlt[9].length; i++)
			playerSpritesAlt[9][i] = new AnimSequence(frames9[i], playerSprites[9][i]);

		try {
			// Frame 0 and the shared last image change; frames 1 and 2 hold it at index 4 and
			// frames 3 and 4 at index 3.
			frames10[0][0] = Image.createImage("/graphics/playerx/back/0.png");
			frames10[1][4] = Image.createImage("/graphics/playerx/back/b.png");
			frames10[2][4] = frames10[1][4];
			frames10[3][3] = frames10[1][4];
			frames10[4][3] = frames10[1][4];
		} catch (IOException e) { e.printStackTrace(); }

		playerSpritesAlt[10] = new AnimSequence[5];
		for (int i = 0; i < playerSpritesAlt[10].length; i++)
			playerSpritesAlt[10][i] = new AnimSequence(frames10[i], playerSprites[10][i]);

		frames11[0][0] = altFrames[0][7];
		frames11[1][0] = altFrames[5][0];
		frames11[2][0] = altFrames[5][1];
		frames11[3][0] = altFrames[5][2];
		frames11[4][0] = altFrames[5][3];

		playerSpritesAlt[11] = new AnimSequence[5];
		for (int i = 0; i < playerSpritesAlt[11].length; i++)
			playerSpritesAlt[11][i] = new AnimSequence(frames11[i], playerSprites[11][i]);

		// Frames 5 and 7 are linked again to 4 and 6 after the body writes, so each pair stays
		// identical.
		frames12[0][0] = altFrames[4][0];
		frames12[1][0] = altFrames[4][1];
		frames12[2][0] = altFrames[0][6];
		frames12[3][0] = frames12[2][0];
		frames12[4][0] = altFrames[0][5];
		frames12[5] = frames12[4];
		frames12[6][1] = altFrames[0][7];
		frames12[7] = frames12[6];

		playerSpritesAlt[12] = new AnimSequence[8];
		for (int i = 0; i < playerSprites[12].length; i++)
			playerSpritesAlt[12][i] = new AnimSequence(frames12[i], playerSprites[12][i]);

		//-----
		loaded	= true;
	}


	/**
	 * Disposes every animation sequence, then drops the references to images and fonts and clears
	 * loaded. It dereferences the arrays made by load() without null checks, so it must follow a
	 * load(). In the alternate set, an out-of-range index is caught and printed.
	 */
	public final void release()
	{
		//-----
		for (int i = 0; i < shotSprites.length; i++)
		{
			shotSprites[i].dispose();
			shotSprites[i]	= null;
		}
		//-----
		shotSprites	= null;
		//-----
		for (int i = 0; i < playerSpritesAlt.length; i++)
			for (int j = 0; j < playerSpritesAlt[i].length; j++)
				try {	playerSpritesAlt[i][j].dispose();	playerSpritesAlt[i][j]	= null; }
				catch (ArrayIndexOutOfBoundsException e) { System.out.println(i + "," + j); }
		//-----
		playerSpritesAlt	= null;
		System.out.println("in");
		//-----
		for (int i = 0; i < playerSprites.length; i++)
			for (int j = 0; j < playerSprites[i].length; j++)
			{
				playerSprites[i][j].dispose();
				playerSprites[i][j]	= null;
			}
		//-----
		playerSprites = null;
		System.out.println("in");
		for (int i = 0; i < bannerFrames.length; i++)
			bannerFrames[i]	= null;
		//-----
		bannerFrames	= null;
		//-----
		for (int i = 0; i < handFrames.length; i++)
			for (int j = 0; j < handFrames[i].length; j++)
				handFrames[i][j] = null;
		//-----
		handFrames	= null;
		System.out.println("in");
		//-----
		for (int i = 0; i < netFrames.length; i++)
			netFrames[i]	= null;
		//-----
		netFrames	= null;
		//-----
		for (int i = 0; i < playerFrames.length; i++)
			for (int j = 0; j < playerFrames[i].length; j++)
				playerFrames[i][j] = null;
		//-----
		playerFrames = null;
		//-----
		for (int i = 0; i < ballImages.length; i++)
			ballImages[i]	= null;
		//-----
		ballImages	= null;
		//-----
		for (int i = 0; i < ledFrames.length; i++)
			ledFrames[i]	= null;
		//-----
		coachEye	= null;
		coachLipOpen	= null;
		coachLipClosed	= null;
		//-----
		ledFrames	= null;
		gameOverImage	= null;
		calloutImage	= null;
		calloutTextImage	= null;
		//-----
		redDigits	= null;
		whiteDigits	= null;
		yellowDigits	= null;
		//-----
		coachImage	= null;
		scoreDot	= null;
		hudPanel	= null;
		flagImage	= null;
		sideBasketBack	= null;
		pitchMask	= null;
		backdropNear	= null;
		pitchBackground	= null;
		lineLeft	= null;
		lineRight	= null;
		adImage1	= null;
		adImage2	= null;
		adBanner	= null;
		adBannerShadow	= null;
		lightImage2	= null;
		lightImage1	= null;
		transitionImageA	= null;
		transitionImageB	= null;
		sideBasket	= null;
		sideBasketShadow	= null;
		crowdRow0	= null;
		crowdRow1	= null;
		crowdRow2	= null;
		backdropFar	= null;
		adBannerShadow	= null;
		adBanner	= null;
		//-----
		textFont	= null;
		//-----
		loaded	= false;
	}


	/**
	 * Paints one full frame into a new 240x320 image and returns it: the court, the inset window,
	 * the HUD and stripes, then the pause, quarter-start and game-over layers. It also counts down
	 * fadeTimer and messageTimer, and the end of the quarter-start banner resets the attack
	 * layout, so it must be called exactly once per shown frame.
	 */
	public final Image getImage()
	{
		Image image = Image.createImage(240, 320);

		final Graphics g = image.getGraphics();

		drawField(g);

		// Clips to the 40x49 inset at screen (100, 2); subtracting the current translation turns
		// screen coordinates into the translated space drawField left.
		g.setClip(100 - g.getTranslateX(), 2 - g.getTranslateY(), 40, 49);

		// This translation is captured before the reset below; drawOverlay adds it back to place
		// the shot meter at the world ballX and ballY.
		int translateX = g.getTranslateX(), translateY = g.getTranslateY();
		if(fadeTimer > 0)
		{
			g.setColor(0);
			g.fillRect(100 - g.getTranslateX(), 2 - g.getTranslateY(), 40, 49);
			// Above 15, the first transition image slides: at fadeTimer 20 it sits at (140, -54)
			// and each step moves it 18 left and 20 down, reaching (68, 26) at 16. From 15 down,
			// the second image starts at x 137 and moves 19 left per step.
			if(fadeTimer > 15)
				g.drawImage(transitionImageA, 140 - g.getTranslateX() - (20 - fadeTimer) * 18, -54 - g.getTranslateY() + (20 - fadeTimer) * 20 ,20);
			else
				g.drawImage(transitionImageB, -148 - g.getTranslateX() + fadeTimer * 19, 12 - g.getTranslateY(),20);
			
			fadeTimer--;
		}
		else
		{
			// Back to screen coordinates so the inset camera draws in place.
			g.translate(-g.getTranslateX(), -g.getTranslateY());
			cropLayer.render(g);
			g.drawImage(image, 100, -150, 20);

		}

		// The overlay is drawn untranslated and unclipped across the full screen.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, 240, 320);
		drawOverlay(g, translateX, translateY);

		// Sixteen one-pixel black rows, 3 pixels apart, across the inset's 38-pixel interior, from
		// y 3 to y 48.
		g.setColor(0x000000);
		for(int i = 0; i < 16; i++)
			g.fillRect(101, 3 + i * 3, 38, 1);
		// Pause banner: a 230x20 black bar ending at y 140, with the text centred at x 120.
		if(GameLoop.paused)
		{
			g.setColor(0, 0, 0);
			g.fillRect( 5 - g.getTranslateX(), 160 - g.getTranslateY() - 20, 230, 20);
			g.setColor(255, 255, 255);
			g.drawString("- PAUSE -", 120 - g.getTranslateX(), 160 - g.getTranslateY() -18, Graphics.TOP | Graphics.HCENTER);
		}

		// Quarter-start banner from ledFrames[logic.quarter], so quarter must be 0 to 3. While
		// messageTimer is above 20 it slides in from above, 10 pixels per frame: 30 puts its
		// centre at y 60 and 21 at y 150, and from 20 down it stays centred at 160.
		if(GameLoop.starting)
		{
			if(messageTimer > 20)
			{
				g.drawImage(ledFrames[logic.quarter], 120 - g.getTranslateX(), 160 - g.getTranslateY() - (messageTimer - 20) * 10, Graphics.VCENTER | Graphics.HCENTER);
			}
			else
				g.drawImage(ledFrames[logic.quarter], 120 - g.getTranslateX(), 160 - g.getTranslateY(), Graphics.VCENTER | Graphics.HCENTER);

			messageTimer--;
			// The banner ends only when the count reaches exactly zero, so starting must be set
			// with messageTimer above zero. Even quarters lay out with resetLayout(true) and odd
			// quarters with false.
			if(messageTimer == 0)
			{
				GameLoop.starting	= false;
				// a shot meter begun during the message ends with it, as the new attack is laid out
				GameLoop.aiming = false;
				logic.pendingInput &= ~16;
				logic.shotPower = 0;
				if((logic.quarter & 1) == 0)
					logic.resetLayout(true);
				else
					logic.resetLayout(false);
			}
		}

		// Drawn last, so the game-over image covers the other layers while finished is set.
		if(GameLoop.finished)
		{
			g.drawImage(gameOverImage, 120 - g.getTranslateX(), 160 - g.getTranslateY(), Graphics.VCENTER | Graphics.HCENTER);
		}
		
		return image;
	}

	/**
	 * Draws the shot meter, score panels, clock and the occasional coach message in screen
	 * coordinates. xOffset and yOffset are the translation drawField left behind.
	 */
	private void drawOverlay(Graphics g, int xOffset, int yOffset)
	{
		// The marker starts at the left edge of the callout, which is centred on the ball, and
		// moves right one pixel per shotPower unit; past 62 the shot is released by itself.
		if(GameLoop.aiming)
		{
			g.drawImage(calloutImage, ballX - (calloutImage.getWidth() >> 1) + xOffset, 140 + ballY + yOffset, Graphics.TOP | Graphics.LEFT);
			g.drawImage(calloutTextImage, ballX - (calloutImage.getWidth() >> 1) + logic.shotPower + xOffset, 135 + ballY + yOffset, Graphics.TOP | Graphics.HCENTER);
			if(logic.shotPower > 62)
				logic.shoot();
		}

		g.drawImage(hudPanel, 120 - g.getTranslateX(), 0, Graphics.TOP | Graphics.HCENTER);
		g.drawImage(topPanel, 0 - g.getTranslateX(), 0, Graphics.TOP | Graphics.LEFT);
		GameUtils.drawSprite(g, topPanel, 240 - g.getTranslateX(), 0, Graphics.TOP | Graphics.RIGHT, 2);

		whiteDigits.draw(g, "" + score, 206 - g.getTranslateX(), 2, Graphics.TOP | Graphics.HCENTER);

		yellowDigits.draw(g, "" + GameLoop.userPoints, 85 - g.getTranslateX(), 0, Graphics.TOP | Graphics.HCENTER);
		yellowDigits.draw(g, "" + GameLoop.computerPoints, 155 - g.getTranslateX(), 0, Graphics.TOP | Graphics.HCENTER);


		// phaseTimer is split as milliseconds: minutes with one leading zero, then seconds padded
		// to two digits. For example, 75000 gives 01 and 15, and 65000 gives 01 and 05.
		redDigits.draw(g, "0" + (logic.phaseTimer / 60000), 34 - g.getTranslateX(), 2, Graphics.TOP | Graphics.RIGHT);
		redDigits.draw(g, ((logic.phaseTimer % 60000) / 1000 < 10) ? "0" + (logic.phaseTimer % 60000) / 1000 : "" + (logic.phaseTimer % 60000) / 1000, 41 - g.getTranslateX(), 2, Graphics.TOP | Graphics.LEFT);
		
		g.drawImage(scoreDot, 36 - g.getTranslateX(), 3, Graphics.TOP | Graphics.HCENTER);
		
		// Occasionally start a coach message
		if(((GameUtils.random.nextInt()) & 1023) == 0 && messageCountdown == 0)
		{
			// Masking with 1023 leaves a 1 in 1024 chance per frame; a message then runs for 30
			// frames, and no new one starts until it ends.
			messageCountdown = 30;
			// The sign bit is cleared before the modulo, so the index is never negative.
			messageIndex = (GameUtils.random.nextInt() & 0x7fffffff) % 3;
		}
		
		if(messageCountdown != 0)
		{
			g.setColor(0);
			g.fillRect(0 - g.getTranslateX(), 260 - g.getTranslateY(), 240, 60);
			g.drawImage(coachImage, 0 - g.getTranslateX(), 320 - g.getTranslateY(), Graphics.BOTTOM | Graphics.LEFT);
			// The eye shows on counts with bit 3 clear, which over 30 to 1 means 23 to 16 and 7 to
			// 1.
			if(( messageCountdown & 8 ) == 0)
				g.drawImage(coachEye, 35 - g.getTranslateX(), 320 - coachImage.getHeight() + 17 - g.getTranslateY() , 20);					//COACH EYE
			// The mouth images use different masks: lip-open shows when bits 0 and 2 are clear and
			// lip-closed when bits 1 and 2 are clear. Both appear on multiples of 8, and neither
			// appears on a value such as 7.
			if(( messageCountdown & 5 ) == 0)
				g.drawImage(coachLipOpen, 36 - g.getTranslateX(), 320 - coachImage.getHeight() + 25 - g.getTranslateY() , 20);					//COACH MOUTH
			if(( messageCountdown & 6 ) == 0)
				g.drawImage(coachLipClosed, 36 - g.getTranslateX(), 320 - coachImage.getHeight() + 25 - g.getTranslateY() , 20);					//COACH MOUTH
			for (int i = 0; i < messages[ messageIndex ].length; i++)
			{
				textFont.draw(g, messages[ messageIndex ][ i ], 150 - g.getTranslateX(), 280 - g.getTranslateY() + i * 13, Graphics.TOP | Graphics.HCENTER);
			}
			messageCountdown--;
		}
	}


	public final boolean isLoaded()
	{
		return loaded;
	}


	/**
	 * Draws the scrolling court in world coordinates: background layers, the players' back layer,
	 * banners, lines, baskets, nets, then players with their ball flights. Positions are projected
	 * as screenY = y / 15 and screenX = (x >> 2) * (675 - (88 - screenY)) / 675 + (88 - screenY) /
	 * 2. So x 800, y 600 gives screenY 40 and screenX 185 + 24 = 209.
	 */
	private void drawField(Graphics g)
	{
		ballY = logic.ballHolder.getDrawY() / 15;
		ballX = ((logic.ballHolder.getDrawX() >> 2) * (675 - ((88 - ballY)))) / 675 + ((88 - ballY) >> 1);

		// Items that must stay fixed on screen subtract g.getTranslateX() after this render.
		mainLayer.setImage(playerFrames[1][0], ballX, ballY);
		mainLayer.render(g);

		// The inset camera gets the ball position shifted by the current x translation.
		cropLayer.setImage(ballImages[0], ballX + g.getTranslateX(), ballY);


		// Sorted by y, so players with larger y are drawn later and cover those with smaller y.
		final Sprite2[]	sprites	= sortByDepth(new Sprite2[]
							{
								logic.userTeam[0],		logic.userTeam[1],	logic.userTeam[2],		//PLAYER
								logic.computerTeam[0],			logic.computerTeam[1],		logic.computerTeam[2]			//ENEMY
							});
		//-----
		
		g.setColor(0);
		// Blacks out the visible area. The crowd rows below are stacked from y 30 and tiled (675 /
		// width) + 1 times, so a width of 100 gives 7 tiles spanning 700 pixels.
		g.fillRect(0 - g.getTranslateX(), 0, 240, 320);
		
		//SHOT-BACKGROUND
		for (int i = 0; i < (675 / crowdRow2.getWidth()) + 1; i++)
			g.drawImage(crowdRow2, i * crowdRow2.getWidth(), 30, Graphics.TOP | Graphics.LEFT);
		for (int i = 0; i < (675 / crowdRow1.getWidth()) + 1; i++)
			g.drawImage(crowdRow1, i * crowdRow1.getWidth(), 30 + crowdRow2.getHeight() , Graphics.TOP | Graphics.LEFT);
		for (int i = 0; i < (675 / crowdRow0.getWidth()) + 1; i++)
			g.drawImage(crowdRow0, i * crowdRow0.getWidth(), 30 + crowdRow2.getHeight() + crowdRow1.getHeight(), Graphics.TOP | Graphics.LEFT);
		// The pitch strip covers only the visible 240 pixels, in 240 / width whole tiles.
		for (int i = 0; i < 240 / pitchBackground.getWidth(); i++)
			g.drawImage(pitchBackground, i * pitchBackground.getWidth() - g.getTranslateX(), 169, Graphics.TOP | Graphics.LEFT);
		// Each light has a one-in-two chance per frame (bit 3 of a random int) and lands at x 40
		// to 639, y 59 to 143.
		if(((GameUtils.random.nextInt()) & 8) == 0)
			g.drawImage(lightImage1, 40 + (GameUtils.random.nextInt() & 0x7fffffff) % 600, 59 + (GameUtils.random.nextInt() & 0x7fffffff) % 85, Graphics.TOP | Graphics.LEFT);
		if(((GameUtils.random.nextInt()) & 8) == 0)
			g.drawImage(lightImage2, 40 + (GameUtils.random.nextInt() & 0x7fffffff) % 600, 59 + (GameUtils.random.nextInt() & 0x7fffffff) % 85, Graphics.TOP | Graphics.LEFT);

		GameUtils.drawSprite(g, backdropNear, 25, 234, Graphics.TOP | Graphics.LEFT, 2);
		GameUtils.drawSprite(g, backdropNear, 650, 234, Graphics.TOP | Graphics.RIGHT, 0);
		GameUtils.drawSprite(g, backdropFar, 293, 238, Graphics.TOP | Graphics.LEFT, 0);
		GameUtils.drawSprite(g, backdropFar, 382, 238, Graphics.TOP | Graphics.RIGHT, 2);
		
		//PLAYERS-BACK
		for (int i = 0; i < sprites.length; i++)
			drawPlayerBack(g, sprites[i]);

		for (int i = 0; i < 240 / pitchMask.getWidth() ; i++)
			g.drawImage(pitchMask, i * pitchMask.getWidth() - g.getTranslateX(), 320, Graphics.BOTTOM | Graphics.LEFT);
		// Ad boards alternate: even slots get adBanner with its shadow and odd slots the other
		// pair, spaced by adBanner's width plus 10.
		for (int i = 0; i < (675 / adBanner.getWidth())  + 1; i++)
		{
			if ((i & 1) == 0)
			{
				g.drawImage(adBanner, i * (adBanner.getWidth() + 10), 155, Graphics.TOP | Graphics.LEFT);
				g.drawImage(adBannerShadow, i * (adBanner.getWidth() + 10), 155 + adBanner.getHeight(), Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				g.drawImage(adImage1, i * (adBanner.getWidth() + 10), 155, Graphics.TOP | Graphics.LEFT);
				g.drawImage(adImage2, i * (adBanner.getWidth() + 10), 155 + adBanner.getHeight(), Graphics.TOP | Graphics.LEFT);
			}
		}

		// A shake runs from 10 down to 2, redrawing the backdrop at offsets +5, -4, +4, -3 and so
		// on, and nudging g down one pixel on odd counts; at 1 the flag is cleared. drawBackdrop
		// fills the whole screen, so it covers the layers drawn so far.
		if( GameLoop.shaking && shakeTimer == 0)
			shakeTimer	= 10;
		if (shakeTimer > 1)
		{
			drawBackdrop( g, ((shakeTimer & 1) == 0 ? 1 : -1) * (shakeTimer >> 1) );
			g.translate( 0, shakeTimer & 1);
			shakeTimer--;
		}
		else if (shakeTimer == 1)
		{
			GameLoop.shaking = false;
			shakeTimer = 0;
		}

		//BANNER-WALL
		int shift = g.getTranslateX() / 3;
		for (int i = 0; i < 6; i++)
			if(50 + crowdOffsets[i][0] - shift < 240 - g.getTranslateX() && 50 + crowdOffsets[i][0] - shift + bannerFrames[i < bannerFrames.length ? i : bannerFrames.length - 1].getWidth() > -g.getTranslateX())
				g.drawImage(bannerFrames[(i < bannerFrames.length ? i : bannerFrames.length - 1)], 50 + crowdOffsets[i][0] - shift, crowdOffsets[i][1], Graphics.TOP | Graphics.LEFT);
		for (int i = 0; i < 6; i++)
			if(280 + crowdOffsets[i][0] - shift < 240 - g.getTranslateX() && 280 + crowdOffsets[i][0] - shift + bannerFrames[i < bannerFrames.length ? i : bannerFrames.length - 1].getWidth() > -g.getTranslateX())
				g.drawImage(bannerFrames[ (i < bannerFrames.length ? i : bannerFrames.length - 1) ], 280 + crowdOffsets[i][0] - shift, crowdOffsets[i][1], Graphics.TOP | Graphics.LEFT);

		GameUtils.drawSprite(g, lineLeft, 0, 302, Graphics.BOTTOM | Graphics.LEFT, 0);
		GameUtils.drawSprite(g, lineRight, 292, 302, Graphics.BOTTOM | Graphics.LEFT, 0);
		GameUtils.drawSprite(g, lineLeft, 460, 302, Graphics.BOTTOM | Graphics.LEFT, 2);
    	GameUtils.drawSprite(g, lineRight, 337, 302, Graphics.BOTTOM | Graphics.LEFT, 2);
		
		g.setColor(0xb3b3b3);
		g.drawLine(100, 206, 500, 206);
		g.setColor(0x939393);
		g.drawLine(100, 207, 500, 207);
		g.setColor(0xbfbfbf);
		g.drawLine(80, 299, 500, 299);
		g.setColor(0xffffff);
		g.fillRect(80, 300, 500, 2);
		
		//BASKET-RIGHT
		if(675 - sideBasket.getWidth() < 240 - g.getTranslateX() && 675 > -g.getTranslateX())
		{
			// Drawn only when the span from 675 minus the basket width up to 675 overlaps the
			// visible range; five one-pixel grey lines form a band beside the basket images.
			g.setColor(0x030303); g.drawLine(663, 150, 663, 211);
			g.setColor(0x7c7c7c); g.drawLine(662, 150, 662, 211);
			g.setColor(0xc4c4c4); g.drawLine(661, 150, 661, 211);
			g.setColor(0x878787); g.drawLine(660, 150, 660, 211);
			g.setColor(0x9e9e9e); g.drawLine(659, 150, 659, 211);
	    	GameUtils.drawSprite(g, sideBasketShadow, 675, 242, Graphics.TOP | Graphics.RIGHT, 0);
	    	GameUtils.drawSprite(g, sideBasket, 664, 103, Graphics.TOP | Graphics.RIGHT, 0);
			GameUtils.drawSprite(g, sideBasketBack, 675, 211, Graphics.TOP | Graphics.RIGHT, 0);
		}
		
		//BASKET-LEFT
		if( 0 < 240 - g.getTranslateX() && sideBasket.getWidth() > -g.getTranslateX())
		{
			// Same layout as the right basket, placed at the left end for the span from 0 to the
			// basket width.
			g.setColor(0x030303); g.drawLine(11, 150, 11, 211);
			g.setColor(0x7c7c7c); g.drawLine(12, 150, 12, 211);
			g.setColor(0xc4c4c4); g.drawLine(13, 150, 13, 211);
			g.setColor(0x878787); g.drawLine(14, 150, 14, 211);
			g.setColor(0x9e9e9e); g.drawLine(15, 150, 15, 211);
			GameUtils.drawSprite(g, sideBasketBack, 0, 211, Graphics.TOP | Graphics.LEFT, 2);
			GameUtils.drawSprite(g, sideBasketShadow, 0, 242, Graphics.TOP | Graphics.LEFT, 2);
	    	GameUtils.drawSprite(g, sideBasket, 11, 103, Graphics.TOP | Graphics.LEFT, 2);
		}
		
		//NET (no shot in progress)
		boolean shotFlag = false;
		// Idle nets are drawn here only when no player has a shot in flight; during a shot,
		// drawPlayer draws the nets itself.
		for (int i = 0; i < sprites.length; i++)
			if (sprites[i].shotFlight != null)
			{
				shotFlag	= true;
				break;
			}
		if (!shotFlag)
		{
			g.drawImage(netFrames[0], 603, 136, Graphics.TOP | Graphics.LEFT);
	    	g.drawImage(netFrames[0], 72, 136, Graphics.TOP | Graphics.RIGHT);
		}
		//FOCUS-FLAG
		if(logic.userPlayer.passFlight == null && logic.userPlayer.shotFlight == null)
		{
			// The flag marks the user's player when none of that player's passes or shots is in
			// flight: at the ball position when the player holds the ball, otherwise at the
			// player's own projected position.
			if(logic.userPlayer == logic.ballHolder)
				g.drawImage(flagImage, ballX, 210 + ballY, Graphics.HCENTER | Graphics.BOTTOM );
			else
			{
				int flagY = logic.userPlayer.y / 15;
				int flagX = ((logic.userPlayer.x >> 2) * (675 - ((88 - flagY)))) / 675 + ((88 - flagY) >> 1);
				g.drawImage(flagImage, flagX, 210 + flagY, Graphics.HCENTER | Graphics.BOTTOM );
			}
		}
		//PLAYERS
		for (int i = 0; i < sprites.length; i++)
			drawPlayer(g, sprites[i]);
	}


	/**
	 * Draws one player with the sprite set chosen by mode and human, then handles that player's
	 * pass or shot: ball drawing, hand-over, net animation, scoring and the phase change when a
	 * shot ends. Last, it advances the player's animation unless the game is paused, aiming,
	 * starting a quarter or shaking.
	 */
	private void drawPlayer(Graphics g, final Sprite2 sprite)
	{
		int oriY = sprite.y / 15;
		int oriX = ((sprite.x >> 2) * (675 - ((88 - oriY)))) / 675 + ((88 - oriY) >> 1);

		// The frame index is frame >> frameShifts[state]. x is centred by half the sequence width,
		// which is added instead of subtracted when the player faces left, and the bottom sits at
		// projected y + 206.
		if(mode == 0 ? sprite.human : !sprite.human)

		{
			if (!sprite.facingLeft)
				playerSprites[sprite.state][sprite.frame >> Sprite2.frameShifts[sprite.state]]
								.draw(g, oriX - (playerSprites[sprite.state][sprite.frame >> Sprite2.frameShifts[sprite.state]].getWidth() >> 1),
										oriY + (320) -114 - playerSprites[sprite.state][sprite.frame >> Sprite2.frameShifts[sprite.state]].getHeight(),
										0);
			else
				playerSprites[sprite.state][sprite.frame >> Sprite2.frameShifts[sprite.state]]
								.draw(g, oriX + (playerSprites[sprite.state][sprite.frame >> Sprite2.frameShifts[sprite.state]].getWidth() >> 1),
										oriY + (320) -114 - playerSprites[sprite.state][sprite.frame >> Sprite2.frameShifts[sprite.state]].getHeight(),
										1);
		}
		else
		{
			if (!sprite.facingLeft)
				playerSpritesAlt[sprite.state][sprite.frame >> Sprite2.frameShifts[sprite.state]]
								.draw(g, oriX - (playerSpritesAlt[sprite.state][sprite.frame >> Sprite2.frameShifts[sprite.state]].getWidth() >> 1),
										oriY + (320) 	-114 	-playerSpritesAlt[sprite.state][sprite.frame >> Sprite2.frameShifts[sprite.state]].getHeight(),
										0);
			else
				playerSpritesAlt[sprite.state][sprite.frame >> Sprite2.frameShifts[sprite.state]]
								.draw(g, oriX + (playerSpritesAlt[sprite.state][sprite.frame >> Sprite2.frameShifts[sprite.state]].getWidth() >> 1),
										oriY + (320) 	-114		-playerSpritesAlt[sprite.state][sprite.frame >> Sprite2.frameShifts[sprite.state]].getHeight(),
										1);
		}
		// A flight carries its own position, so the projection is redone from getDrawX and
		// getDrawY.
		if(sprite.passFlight != null || sprite.shotFlight != null)
		{
			oriY = sprite.getDrawY() / 15;
			oriX = ((sprite.getDrawX() >> 2) * (675 - ((88 - oriY)))) / 675 + ((88 - oriY) >> 1);
		}
		if(sprite.passFlight != null)
		{
			g.drawImage(ballImages[0], oriX, 156 + oriY, Graphics.TOP | Graphics.LEFT);

			//PASS-BEING
			if (sprite.passFlight.isFinished())
			{
				// When the pass lands, focus and the ball move to the target, which is asked for
				// action 3; clearing passFlight keeps this from running again.
				logic.setFocus(sprite.passFlight.getTarget());
				sprite.passFlight.getTarget().hasBall = true;
				sprite.passFlight.getTarget().requestAction(3);
				sprite.passFlight = null;
			}
		}
		//SHOT - STARTING
		else if(sprite.shotFlight != null)
		{
			// The shooter stays ball holder for the whole flight, so drawField follows the ball.
			if(logic.ballHolder != sprite)
			{
				logic.ballHolder = sprite;
			}
			// Evaluated once, at frame 8, unless the shot is already scored.
			if( sprite.shotFlight.getFrame() == 8 && !sprite.shotFlight.scored)
			{
				sprite.shotFlight.evaluate();
			}
			
			// Above frame 8 the idle nets and rising ball are drawn at index 16 - frame, so frames
			// 9 to 16 read bounceOffsets 7 down to 0.
			if(sprite.shotFlight.getFrame() > 8)
			{
				if(sprite.human)
				{
					g.drawImage(netFrames[0], 603, 136, Graphics.TOP | Graphics.LEFT);
					g.drawImage(netFrames[0], 72, 136, Graphics.TOP | Graphics.RIGHT);
					g.drawImage(ballImages[0], oriX, 106 + oriY - bounceOffsets[16 - sprite.shotFlight.getFrame()], Graphics.TOP | Graphics.LEFT);
				}
				else
				{
					g.drawImage(netFrames[0], 72, 136, Graphics.TOP | Graphics.RIGHT);
					g.drawImage(netFrames[0], 603, 136, Graphics.TOP | Graphics.LEFT);
					g.drawImage(ballImages[0], oriX, 106 + oriY - bounceOffsets[16 - sprite.shotFlight.getFrame()], Graphics.TOP | Graphics.LEFT);
				}
			}
			else
			{
				if(sprite.human)
				{
					// A scored shot plays net sequence 8 - frame, so frame 8 shows 0 and frame 1
					// shows 7, on the right net for humans and the left for others. A miss shows
					// idle nets, and the ball only on frames 6 to 8, using hitOffsets 8 - frame.
					if(sprite.shotFlight.scored)
						shotSprites[-(sprite.shotFlight.getFrame() - 8)].draw(g, 602, 136, 0);
					else
					{
						g.drawImage(netFrames[0], 603, 136, Graphics.TOP | Graphics.LEFT);
						g.drawImage(netFrames[0], 72, 136, Graphics.TOP | Graphics.RIGHT);
						if(sprite.shotFlight.getFrame() > 5)
							g.drawImage(ballImages[0], oriX, 106 + oriY - hitOffsets[8 - sprite.shotFlight.getFrame()], Graphics.TOP | Graphics.LEFT);
					}
				}
				else
				{
					if(sprite.shotFlight.scored)
						shotSprites[-(sprite.shotFlight.getFrame() - 8)].draw(g, 72, 136, 1);
					else
					{
						g.drawImage(netFrames[0], 603, 136, Graphics.TOP | Graphics.LEFT);
						g.drawImage(netFrames[0], 72, 136, Graphics.TOP | Graphics.RIGHT);
						if(sprite.shotFlight.getFrame() > 5)
							g.drawImage(ballImages[0], oriX, 106 + oriY - hitOffsets[8 - sprite.shotFlight.getFrame()], Graphics.TOP | Graphics.LEFT);
					}
				}
			}
			
			// Advanced after drawing; the indices above stay in range only while the frame is
			// between 1 and 16, and zero marks the end.
			sprite.shotFlight.advance();
			
			//SHOTDONE-scene
			if(sprite.shotFlight.getFrame() == 0)
			{
				// the attack ends with the shot, and so does a shot meter begun while the ball flew
				GameLoop.aiming = false;
				logic.pendingInput &= ~16;
				logic.shotPower = 0;
				// A score starts a new phase, passing true when it was phase 1. A miss gives the
				// ball to the shooter and flips phase 0 to 1 or 1 to 0, and in phase 1 it also
				// makes the shooter the user's player. Any other phase changes nothing here.
				if(sprite.shotFlight.scored)
				{
					switch (logic.phase)
					{
						case 0:
							logic.startPhase(false);
							break;

						case 1:
							logic.startPhase(true);
							break;
					}
				}
				else
				{
					switch (logic.phase)
					{
						case 0:
							logic.ballHolder = sprite;
							logic.setPhase(1);
							logic.positionDefence(false);
							break;

						case 1:
							logic.userPlayer = sprite;
							logic.ballHolder = sprite;
							logic.setPhase(0);
							logic.positionDefence(true);
							break;
					}
				}
				
				// clearShot runs last because the branches above still read shotFlight.
				sprite.clearShot();
			}
		
		}

		if(!GameLoop.paused && !GameLoop.aiming && !GameLoop.starting && !GameLoop.shaking)
			sprite.advanceFrame();
	}
	
	
	// Draws a player with the back-layer draw modes (2, 3)
	private void drawPlayerBack(Graphics g, final Sprite2 sprite)
	{
		// Same sprite choice and centring as drawPlayer, but y is projected y + 200 plus the
		// height rather than minus it, and draw modes 2 and 3 are passed.
		if(mode == 0 ? sprite.human : !sprite.human)
		{
			if(!sprite.facingLeft)
				playerSprites[sprite.state][sprite.frame >> Sprite2.frameShifts[sprite.state]]
							.draw(g, (((sprite.x >> 2) * (675 - ((88 - sprite.y / 15)))) / 675) - (playerSprites[sprite.state][sprite.frame >> Sprite2.frameShifts[sprite.state]].getWidth() >> 1) + ((88 - sprite.y / 15) >> 1),
									sprite.y / 15 + (320) -114 -6 + playerSprites[sprite.state][sprite.frame >> Sprite2.frameShifts[sprite.state]].getHeight(), 2);
			else
				playerSprites[sprite.state][sprite.frame >> Sprite2.frameShifts[sprite.state]]
							.draw(g, (((sprite.x >> 2) * (675 - ((88 - sprite.y / 15)))) / 675) + (playerSprites[sprite.state][sprite.frame >> Sprite2.frameShifts[sprite.state]].getWidth() >> 1) + ((88 - sprite.y / 15) >> 1),
									sprite.y / 15 + (320) -114 - 6 + playerSprites[sprite.state][sprite.frame >> Sprite2.frameShifts[sprite.state]].getHeight(), 3);
		}
		else
		{

				if(!sprite.facingLeft)
					playerSpritesAlt[sprite.state][sprite.frame >> Sprite2.frameShifts[sprite.state]]
								.draw(g, ((sprite.x >> 2) * (675 - ((88 - sprite.y / 15)))) / 675 - (playerSpritesAlt[sprite.state][sprite.frame >> Sprite2.frameShifts[sprite.state]].getWidth() >> 1) + ((88 - sprite.y / 15) >> 1),
										sprite.y / 15 + (320) -114 - 6 + playerSpritesAlt[sprite.state][sprite.frame >> Sprite2.frameShifts[sprite.state]].getHeight(), 2);
				else
					playerSpritesAlt[sprite.state][sprite.frame >> Sprite2.frameShifts[sprite.state]]
								.draw(g, ((sprite.x >> 2) * (675 - ((88 - sprite.y / 15)))) / 675 + (playerSpritesAlt[sprite.state][sprite.frame >> Sprite2.frameShifts[sprite.state]].getWidth() >> 1) + ((88 - sprite.y / 15) >> 1),
										sprite.y / 15 + (320) -114 - 6 + playerSpritesAlt[sprite.state][sprite.frame >> Sprite2.frameShifts[sprite.state]].getHeight(), 3);
		}
	}

	/**
	 * Returns 1 when it hands control to scene 1 and 2 otherwise. The pause keys set paused and
	 * put scene 1 in state 1, and the other pair toggles paused. Key 8 after the game ends moves
	 * scene 1 to state 2 once messageTimer is zero. Every other key, including key 8 before then,
	 * goes to the loop.
	 */
	public final int keyPressed(int key)
	{
		if (key == -6 || key == Canvas.KEY_STAR)
		{
			GameLoop.paused	= true;
			GameCanvas.scenes[1].setState(1);
			
			return 1;
		}
		else
		{
			if (key == -7 || key == Canvas.KEY_POUND)
			{
				GameLoop.paused = !GameLoop.paused;
				return 2;
			}
			else
			{
				if (messageTimer == 0)
					if(GameLoop.finished && key == 8)
					{
						GameCanvas.scenes[1].setState(2);
						return 1;
					}

			}
		}
		
		logic.onKeyPressed(key);
		
		return 2;
	}


	/**
	 * Releases always go to the loop, even while paused.
	 */
	public final int keyReleased(int key)
	{
		logic.onKeyReleased(key);
		
		return 2;
	}


	public final void setState(int state) {}


	/**
	 * An exchange sort in place by ascending y that returns the same array; six items take 15
	 * comparisons.
	 */
	private static Sprite2[]	sortByDepth(final Sprite2[] items)
	{
		for (int i = 0; i < items.length; i++)
			for (int j = i + 1; j < items.length; j++)
				if (items[i].y > items[j].y)
				{
					final Sprite2	tmpSprite = items[i];
					items[i] = items[j];
					items[j] = tmpSprite;
				}

		return items;
	}
	
	/**
	 * Fills the whole visible screen white and lays grey bands at fixed heights, all moved down by
	 * shiftY; subtracting the translation keeps them fixed to the screen whatever offset g holds.
	 */
	private static void drawBackdrop(Graphics g, int shiftY)
	{
		g.setColor(0xffffff);
		g.fillRect(0 - g.getTranslateX(), 0 + shiftY - g.getTranslateY(), 240, 320);

		g.setColor(0xeaeaea);
		g.fillRect(0 - g.getTranslateX(), 22 + shiftY - g.getTranslateY(), 240, 12);
		g.fillRect(0 - g.getTranslateX(), 51 + shiftY - g.getTranslateY(), 240, 12);
		g.fillRect(0 - g.getTranslateX(), 127 + shiftY - g.getTranslateY(), 240, 9);
		g.fillRect(0 - g.getTranslateX(), 174 + shiftY - g.getTranslateY(), 240, 8);
		g.fillRect(0 - g.getTranslateX(), 229 + shiftY - g.getTranslateY(), 240, 14);
		g.fillRect(0 - g.getTranslateX(), 250 + shiftY - g.getTranslateY(), 240, 9);
		g.fillRect(0 - g.getTranslateX(), 264 + shiftY - g.getTranslateY(), 240, 9);
		g.fillRect(0 - g.getTranslateX(), 283 + shiftY - g.getTranslateY(), 240, 20);
		
		g.setColor(0xbfbfbf);
		g.fillRect(0 - g.getTranslateX(), 26 + shiftY - g.getTranslateY(), 240, 5);
		g.fillRect(0 - g.getTranslateX(), 259 + shiftY - g.getTranslateY(), 240, 6);
		
		g.setColor(0xcccccc);
		g.fillRect(0 - g.getTranslateX(), 66 + shiftY - g.getTranslateY(), 240, 10);
		g.fillRect(0 - g.getTranslateX(), 79 + shiftY - g.getTranslateY(), 240, 9);
		g.fillRect(0 - g.getTranslateX(), 116 + shiftY - g.getTranslateY(), 240, 12);
		g.fillRect(0 - g.getTranslateX(), 182 + shiftY - g.getTranslateY(), 240, 21);
		g.fillRect(0 - g.getTranslateX(), 259 + shiftY - g.getTranslateY(), 240, 6);
		
		g.setColor(0xaeaeae);
		g.fillRect(0 - g.getTranslateX(), 76 + shiftY - g.getTranslateY(), 240, 4);
		g.fillRect(0 - g.getTranslateX(), 88 + shiftY - g.getTranslateY(), 240, 29);
		g.fillRect(0 - g.getTranslateX(), 202 + shiftY - g.getTranslateY(), 240, 28);
		
		g.setColor(0xa6a6a6);
		g.fillRect(0 - g.getTranslateX(), 136 + shiftY - g.getTranslateY(), 240, 23);
	}

}
