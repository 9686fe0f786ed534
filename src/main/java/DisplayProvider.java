import javax.microedition.lcdui.Display;

public final class DisplayProvider {
	// the MIDlet that hosts the game
	public static LMBasketBall_N240_320 midlet;

	// the hosting MIDlet's Display, for the game object that asks
	public static Display getDisplay(Object screen) {
		return Display.getDisplay(midlet);
	}
}
