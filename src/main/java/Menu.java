/*
 * Draws a black screen with a title and key hints, and acts on key presses: pound or the -7 key
 * ends the MIDlet, and FIRE builds a new GameMidlet and shows it. The constructor also stores the
 * MIDlet in DisplayProvider, the static through which other code gets its Display. The state
 * fields are read and written through static helpers by code outside the class.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// The MIDlet's first screen: it starts the game, and is its home when the game exits.
public class Menu extends Canvas {
	public static String appCode;

	Command okCommand = new Command("OK", Command.OK, 1);
	Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);
	Command retryCommand = new Command("Retry", Command.OK, 1);

	private final LMBasketBall_N240_320 midlet;
	private int state;
	private int nextState;
	private String inputText = "";

	public Menu(LMBasketBall_N240_320 midlet) {
		this.midlet = midlet;
		// This must run before any call to DisplayProvider.getDisplay, because that method finds
		// the Display from this static field.
		DisplayProvider.midlet = midlet;
		setFullScreenMode(true);
		setCommandListener(new CommandHandler(this));
	}

	static int getState(Menu menu) {
		return menu.state;
	}

	static int getNextState(Menu menu) {
		return menu.nextState;
	}

	static void setInputText(Menu menu, String text) {
		menu.inputText = text;
	}

	// starts the game and shows it
	public void start() {
		// Each FIRE press builds a new GameMidlet instead of reusing one.
		new GameMidlet().onShow();
	}

	public void setState(int state) {
		this.state = state;
		repaint();
	}

	protected void paint(Graphics g) {
		g.setColor(0);
		// Fills a fixed 240x320 area, and x 120 centers the text across that width.
		g.fillRect(0, 0, 240, 320);
		g.setColor(0xFFFFFF);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		g.drawString("BasketBall", 120, 100, Graphics.TOP | Graphics.HCENTER);
		g.setFont(Font.getDefaultFont());
		g.drawString("FIRE: play again", 120, 150, Graphics.TOP | Graphics.HCENTER);
		g.drawString("#: leave", 120, 170, Graphics.TOP | Graphics.HCENTER);
	}

	protected void keyPressed(int keyCode) {
		// -7 is a raw key code; it ends the MIDlet just as pound does.
		if (keyCode == KEY_POUND || keyCode == -7) {
			midlet.notifyDestroyed();
		} else if (getGameAction(keyCode) == FIRE) {
			start();
		}
	}
}
