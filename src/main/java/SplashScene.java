/*
 * Opening scene. For 21 frames it draws a loading screen with a growing progress bar, and it
 * starts the looping intro music near the end. After that it shows the intro image until fire is
 * pressed, which switches to scene 1.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SplashScene implements Vehicle {
	private int introFrames;

	private boolean loaded;
	private Image loadingImage;
	private Image introImage;

	public final void load() {
		introFrames = 21;

		try {
			loadingImage = Image.createImage("/graphics/loading.png");
			introImage = Image.createImage("/graphics/intro.png");
		} catch (IOException e) {
			e.printStackTrace();
		}

		GameCanvas.music = GameUtils.loadPlayer("/sound/intro.mid");

		loaded = true;
	}

	public final Image getImage() {
		// A new full-screen image is made on every call, so each frame is drawn from scratch.
		Image im = Image.createImage(240, 320);
		Graphics g = im.getGraphics();
		if (introFrames > 0) {
			introFrames--;
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, 240, 320);
			g.drawImage(loadingImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
			g.setColor(0, 0, 0);
			g.drawRect(69, 309, 101, 9);
			g.setColor(255, 0, 0);
			// After the decrement introFrames runs from 20 down to 0, so the bar grows 0, 5, ...
			// up to 100 pixels, inside the outline drawn above.
			g.fillRect(70, 310, (20 - introFrames) * 5, 8);
			if (introFrames == 1) {
				// Music starts only if loadPlayer left a prefetched player, and a loop count of -1
				// repeats it until stopped.
				if (GameCanvas.music != null && GameCanvas.music.getState() == Player.PREFETCHED) {
					GameCanvas.music.setLoopCount(-1);
					try {
						GameCanvas.music.start();
					} catch (MediaException me) {
						me.printStackTrace();
					}
				}
			}
		} else {
			g.drawImage(introImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		return im;
	}

	public void setState(int state) {}

	public int keyReleased(int input) {
		return GameCanvas.currentScene;
	}

	public int keyPressed(int input) {
		// Fire is accepted only once the countdown is over, and returning 0 keeps this scene
		// current.
		if (input == GameCanvas.FIRE && introFrames == 0) {
			return 1;
		} else {
			return 0;
		}
	}

	public final void release() {
		loadingImage = null;
		introImage = null;
		loaded = false;
	}

	public final boolean isLoaded() {
		return loaded;
	}

}
