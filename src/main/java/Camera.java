/*
 * Works out how far to shift drawing so that a tracked image stays in view on a larger scrolled
 * area, then applies that shift with Graphics.translate. The view size comes from the constructor,
 * the area size from setTarget and the image box from setImage. All three must be set before
 * render, and anything drawn afterwards at area coordinates lands shifted.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Camera {
    private int imageX;
    private int imageY;
    private int viewWidth;
    private int viewHeight;
    private int targetX;
    private int targetY;
    private int imageWidth;
    private int imageHeight;

    public Camera(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    public final void setImage(Image img, int x, int y) {
        this.imageX = x;
        this.imageY = y;
        this.imageWidth = img.getWidth();
        this.imageHeight = img.getHeight();
    }

    public final void setTarget(int x, int y) {
        this.targetY = y;
        this.targetX = x;
    }

    /**
     * Each axis is chosen separately. If the area is smaller than the view, the X shift centres it
     * but the Y shift aligns its bottom edge. If it is larger, the image centre c is held at
     * mid-view, clamped so no area edge comes inside the view. Example: view 240 and area 2700
     * give 120 - 1020 = -900 for c = 1020, give 0 for c = 100, and give 240 - 2700 = -2460 for c =
     * 2650.
     */
    private int[] computeOffset() {
        int[] offset = new int[2];
        if (this.viewWidth == this.targetX) {
            offset[0] = 0;
        } else if (this.viewWidth > this.targetX) {
            offset[0] = this.viewWidth - this.targetX >> 1;
        } else if (this.viewWidth < this.targetX) {
            if (this.imageX + (this.imageWidth >> 1) > this.viewWidth >> 1 && this.targetX - (this.imageX + (this.imageWidth >> 1)) > this.viewWidth >> 1) {
                offset[0] = (this.viewWidth >> 1) - (this.imageX + (this.imageWidth >> 1));
            } else if (this.imageX + (this.imageWidth >> 1) <= this.viewWidth >> 1) {
                offset[0] = 0;
            } else if (this.targetX - (this.imageX + (this.imageWidth >> 1)) <= this.viewWidth >> 1) {
                offset[0] = this.viewWidth - this.targetX;
            }
        }
        if (this.viewHeight == this.targetY) {
            offset[1] = 0;
        } else if (this.viewHeight > this.targetY) {
            offset[1] = this.viewHeight - this.targetY;
        } else if (this.viewHeight < this.targetY) {
            if (this.imageY + (this.imageHeight >> 1) > this.viewHeight >> 1 && this.targetY - (this.imageY + (this.imageHeight >> 1)) > this.viewHeight >> 1) {
                offset[1] = (this.viewHeight >> 1) - (this.imageY + (this.imageHeight >> 1));
            } else if (this.imageY + (this.imageHeight >> 1) <= this.viewHeight >> 1) {
                offset[1] = 0;
            } else if (this.targetY - (this.imageY + (this.imageHeight >> 1)) <= this.viewHeight >> 1) {
                offset[1] = this.viewHeight - this.targetY;
            }
        }
        return offset;
    }

    /**
     * Graphics.translate adds to any translation already on g, so calling render twice on one
     * Graphics doubles the shift.
     */
    public final void render(Graphics g) {
        int[] offset = this.computeOffset();
        this.translateView(g, offset[0], offset[1]);
    }

    private void translateView(Graphics g, int x, int y) {
        g.translate(x, y);
    }
}
