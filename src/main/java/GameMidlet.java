import javax.microedition.midlet.MIDletStateChangeException;

// The game itself, hosted by the MIDlet's Menu.
public final class GameMidlet extends BaseScreen {
	// the delimiters that ScoreSubmitForm writes between the saved fields
	static final String SCORE_DELIMITERS = "@/*~^()!#%&$+";

	public static String playerName;
	public static String playerEmail;
	public static String playerCountry;
	public static int[] highScores = new int[5];
	public static String[] highScoreNames = new String[5];

	public GameCanvas canvas;

	protected void onShow() {
		ScoreSubmitForm.loadScores();
		// One field per delimiter, 13 in all: five name and score pairs, then the player's name,
		// email and country.
		String[] fields = new String[SCORE_DELIMITERS.length()];
		int from = 0;
		for (int i = 0; i < fields.length; i++) {
			// A field ends at the first of its own delimiter at or after from, so fields must come
			// in delimiter order. With none left, indexOf gives -1 and substring throws.
			int to = ScoreSubmitForm.scoreData.indexOf(SCORE_DELIMITERS.charAt(i), from);
			fields[i] = ScoreSubmitForm.scoreData.substring(from, to);
			from = to + 1;
		}
		for (int i = 0; i < 5; i++) {
			highScoreNames[i] = fields[i * 2];
			highScores[i] = Integer.parseInt(fields[i * 2 + 1]);
		}
		playerName = fields[10];
		playerEmail = fields[11];
		playerCountry = fields[12];

		canvas = new GameCanvas(this);
		displayable = canvas;
		DisplayProvider.getDisplay(this).setCurrent(canvas);
	}

	protected void onHide() {}

	protected void onVisibilityChanged(boolean isVisible) {}

	// Ends the game: the match and the music stop, and the Menu takes over.
	public final void exitMidlet(boolean unconditional) throws MIDletStateChangeException {
		((GameScreen) GameCanvas.scenes[2]).logic.stop();
		// Nulled after closing, so a second exit skips the close.
		if (GameCanvas.music != null) {
			GameCanvas.music.close();
			GameCanvas.music = null;
		}
		exitApp();
	}
}
