/*
 * Holds a label drawn with a SpriteFont; when highlighted, the label moves sideways by a pixel
 * count.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuItem {
	private String label;
	private int shift;

	public MenuItem(String label) {
		this.label = label;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final void setHighlighted(boolean on, int pixels) {
		// A negative count moves the label left; turning the highlight off returns it to x.
		shift = on ? pixels : 0;
	}

	public final void draw(Graphics g, SpriteFont font, int x, int y, int anchor) {
		font.draw(g, label, x + shift, y, anchor);
	}
}
