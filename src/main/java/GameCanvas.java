/*
 * Hosts the game's scenes in a full-screen canvas and routes key events and painting to the scene
 * at index currentScene. A timer set up in the constructor drives painting, and each paint loads
 * the current scene if needed, then draws its image. When a scene's key handler returns a
 * different index, the old scene is released and a screen transition starts. Keys are ignored
 * until paint sees the transition finish.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

public final class GameCanvas extends FullCanvas {
	public static ScoreSubmitForm form = null;
	private boolean transitioning;
	private ScreenTransition transition;
	protected GameMidlet midlet;
	public static Player music;
	public static int currentScene;
	public static Vehicle[] scenes;

	public GameCanvas(GameMidlet midlet) {
		transition = new ScreenTransition();
		this.midlet = midlet;
		// The task gets this canvas and runs every 80 ms after an 80 ms delay, so painting does
		// not wait for input.
		new Timer().schedule(new RepaintTask(this), 80, 80);

		form = new ScoreSubmitForm(this.midlet);
		GameScreen.soundOn = true;
		currentScene = 0;
		// The constructor fills slots 0 to 2. The index each scene's key handler returns picks
		// which slot is current next.
		scenes = new Vehicle[4];
		scenes[0] = new SplashScene();
		scenes[1] = new GameMenuScreen(this.midlet);
		scenes[2] = new GameScreen();
	}

	public final void keyPressed(int code) {
		int gameAction;
		if (!transitioning) {
			int previousScene = currentScene;
			// Keys that map to fire or one of the four directions are passed on as the game
			// action, and any other key goes through as its raw code.
			if ((gameAction = getGameAction(code)) == GameCanvas.FIRE || gameAction == GameCanvas.LEFT || gameAction == GameCanvas.RIGHT || gameAction == GameCanvas.UP || gameAction == GameCanvas.DOWN) {
				currentScene = scenes[currentScene].keyPressed(gameAction);
			} else {
				currentScene = scenes[currentScene].keyPressed(code);
			}
			if (previousScene != currentScene) {
				// The scene being left drops its resources here, and paint calls load again if it
				// becomes current later.
				scenes[previousScene].release();
				transitioning = true;
				transition.start();
			}
			System.gc();
		}
	}

	public final void keyReleased(int code) {
		int gameAction;
		if (!transitioning) {
			int previousScene = currentScene;
			// Only scene 2 receives key releases, so for any other scene currentScene stays the
			// same and no transition starts.
			if (currentScene == 2) {
				if ((gameAction = getGameAction(code)) == GameCanvas.FIRE || gameAction == GameCanvas.LEFT || gameAction == GameCanvas.RIGHT || gameAction == GameCanvas.UP || gameAction == GameCanvas.DOWN) {
					currentScene = scenes[currentScene].keyReleased(gameAction);
				} else {
					currentScene = scenes[currentScene].keyReleased(code);
				}
			}

			if (previousScene != currentScene) {
				scenes[previousScene].release();
				transitioning = true;
				transition.start();
			}
			System.gc();

		}
	}

	public final void paint(Graphics g) {
		g.setClip(0, 0, 240, 320);

		if (!scenes[currentScene].isLoaded()) {
			scenes[currentScene].load();
		}

		if (transitioning) {
			// Status 0 snapshots the new scene once and falls through to paint it, status 1 keeps
			// painting, and status 2 ends the transition and draws nothing that frame.
			switch (transition.getStatus()) {
				case 0:
					transition.setSnapshot(scenes[currentScene].getImage());
					// falls through to paint the transition
				case 1:
					transition.paint(g);
					break;
				case 2:
					transitioning = false;
					break;
			}
		} else {
			g.drawImage(scenes[currentScene].getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		System.gc();
	}

}
