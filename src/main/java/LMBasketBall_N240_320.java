/*
 * MIDlet entry point that, on first start only, hands appCode to Menu, shows a new Menu and starts
 * it; showScreen, reached from BaseScreen.exitApp, brings that Menu back in state 0.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class LMBasketBall_N240_320 extends MIDlet {

	static Menu screen = null;
	public static final String appCode = "02G0856:701";

	public void startApp() {
		// a resume: what was shown goes on
		if (Display.getDisplay(this).getCurrent() != null) {
			return;
		}
		Menu.appCode = appCode;
		screen = new Menu(this);
		Display.getDisplay(this).setCurrent(screen);
		screen.start();
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	public void showScreen() {
		Display.getDisplay(this).setCurrent(screen);
		screen.setState(0);
	}

}
