import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// One frame of layered images: offsets[i] places images[i] in a width x height box.
public final class AnimSequence {
	private static final int[] transforms = {
		Sprite.TRANS_NONE, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_ROT180
	};
	private Image[] images;
	private final int[][] offsets;
	private final int width;
	private final int height;

	public AnimSequence(Image[] images, int[][] offsets, int width, int height, int anchor) {
		this.images = new Image[images.length];
		System.arraycopy(images, 0, this.images, 0, images.length);
		this.offsets = offsets;
		this.width = width;
		this.height = height;
	}

	public AnimSequence(Image[] images, AnimSequence other) {
		this(images, other.offsets, other.width, other.height, Graphics.TOP | Graphics.LEFT);
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public final void dispose() {
		images = null;
	}

	// mode 0: x,y the top-left; 1: mirrored left-right, x the right edge;
	// 2: mirrored top-bottom, y the bottom edge; 3: both
	public final void draw(Graphics g, int x, int y, int mode) {
		for (int i = 0; i < images.length; i++) {
			int left = (mode & 1) == 0 ? x + offsets[i][0] : x - offsets[i][0] - images[i].getWidth();
			int top = (mode & 2) == 0 ? y + offsets[i][1] : y - offsets[i][1] - images[i].getHeight();
			g.drawRegion(images[i], 0, 0, images[i].getWidth(), images[i].getHeight(), transforms[mode], left, top, Graphics.TOP | Graphics.LEFT);
		}
	}
}
