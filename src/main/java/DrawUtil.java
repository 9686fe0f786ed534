import javax.microedition.lcdui.Graphics;

public abstract class DrawUtil {

	/**
	 * Intersect two rectangles and return the coordinates of
	 * the intersection rectangle.
	 *
	 * @param x x of rect1.
	 * @param y y of rect1.
	 * @param width width of rect1.
	 * @param height height of rect1.
	 * @param rect2X x of rect2.
	 * @param rect2Y y of rect2.
	 * @param rect2Width width of rect2.
	 * @param rect2Height height of rect2.
	 * @return an int array containing the x, y, width, and height of the
	 * intersection rectangle.
	 */
	public static int[] intersectRect(int x, int y, int width, int height,
		int rect2X, int rect2Y, int rect2Width, int rect2Height) {

		// No overlap is not special-cased. Width or height then comes out zero or negative, so
		// callers must check. Example: (0,0,10,10) with (5,5,10,10) gives {5,5,5,5}, and with
		// (20,0,5,5) gives x 20, width -10.
		int [] resultRect = new int [4];
		resultRect[0] = x > rect2X ? x : rect2X;

		resultRect[1] = y > rect2Y ? y : rect2Y;

		int x2 = x + width;
		int rect2X2 = rect2X + rect2Width;
		int x3 = x2 < rect2X2 ? x2 : rect2X2;
		resultRect[2] = x3 - resultRect[0];

		int y2 = y + height;
		int rect2Y2 = rect2Y + rect2Height;
		int y3 = y2 < rect2Y2 ? y2 : rect2Y2;
		resultRect[3] = y3 - resultRect[1];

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
		// & binds tighter than |, so each term keeps one flag. Two horizontal flags, or none, give
		// a value that matches no case and throws.
		int anchorX = anchor & Graphics.HCENTER | anchor & Graphics.LEFT | anchor & Graphics.RIGHT;
		switch (anchorX) {
		 case Graphics.LEFT:
		 case Graphics.RIGHT:
		 case Graphics.HCENTER:
		  break;
		 default:
		  throw new IllegalArgumentException();
		}
		int anchorY = anchor & Graphics.VCENTER | anchor & Graphics.TOP | anchor & Graphics.BOTTOM;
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
			// Halving rounds down for odd widths: width 7 gives -3. RIGHT wins if both RIGHT and
			// HCENTER are set.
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
