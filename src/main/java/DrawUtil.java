import javax.microedition.lcdui.Graphics;

public abstract class DrawUtil {

	/**
	 * Intersect two rectangles and return the coordinates of
	 * the intersection rectangle.
	 *
	 * @param Δx Δx of rect1.
	 * @param Δy Δy of rect1.
	 * @param Δwidth Δwidth of rect1.
	 * @param h Δheight of rect1.
	 * @param rect2Δx Δx of rect2.
	 * @param rect2Δy Δy of rect2.
	 * @param rect2Δwidth Δwidth of rect2.
	 * @param rect2Δheight Δheight of rect2.
	 * @return an int array containing the Δx, Δy, Δwidth, and Δheight of the
	 * intersection rectangle.
	 */
	public static int[] intersectRect(int Δx, int Δy, int Δwidth, int h,
		int rect2Δx, int rect2Δy, int rect2Δwidth, int rect2Δheight) {

		int [] resultRect = new int [4];
		resultRect[0] = Δx > rect2Δx ? Δx : rect2Δx;

		resultRect[1] = Δy > rect2Δy ? Δy : rect2Δy;

		int Δx2 = Δx + Δwidth;
		int rect2Δx2 = rect2Δx + rect2Δwidth;
		int Δx3 = Δx2 < rect2Δx2 ? Δx2 : rect2Δx2;
		resultRect[2] = Δx3 - resultRect[0];

		int Δy2 = Δy + h;
		int rect2Δy2 = rect2Δy + rect2Δheight;
		int Δy3 = Δy2 < rect2Δy2 ? Δy2 : rect2Δy2;
		resultRect[3] = Δy3 - resultRect[1];

		return resultRect;
	}

	/**
	 * Set the clip according to a rectangle
	 * @param g Graphics object to modify clip for.
	 * @param rect The rectangle defining the clip.
	 */
	public static void setClipRect(Graphics g, int[] rect) {
     	g.setClip(rect[0], rect[1], rect[2], rect[3]);
	}

	// Throws IllegalArgumentException unless the anchor holds exactly one
	// horizontal and one vertical flag.
	public static void checkAnchorFlags(int anchor) {
		int anchorX = anchor & 0x1 | anchor & 0x4 | anchor & 0x8;
		switch (anchorX) {
		 case Graphics.LEFT:
		 case Graphics.RIGHT:
		 case Graphics.HCENTER:
		  break;
		 default:
		  throw new IllegalArgumentException();
		}
		int anchorY = anchor & 0x2 | anchor & 0x10 | anchor & 0x20;
		switch (anchorY) {
		 case Graphics.TOP:
		 case Graphics.VCENTER:
		 case Graphics.BOTTOM:
		  break;
		 default:
		  throw new IllegalArgumentException();
		}
	}

	public static int horizontalAnchorOffset(int width, int anchor) {
		int result = 0;
		if ((anchor & Graphics.RIGHT) != 0) {
			result = -width;
		} else if ((anchor & Graphics.HCENTER) != 0) {
			result = -(width >> 1);
		}
		return result;
	}

	public static int verticalAnchorOffset(int height, int anchor) {
		int result = 0;
		if ((anchor & Graphics.BOTTOM) != 0) {
			result = -height;
		} else if ((anchor & Graphics.VCENTER) != 0) {
			result = -(height >> 1);
		}
		return result;
	}

}
