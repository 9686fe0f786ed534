/*
 * Loads a bitmap font from a resource and draws strings with it one clipped glyph at a time. The
 * resource holds a line-height byte, then four-byte glyph records (code, x in the sheet, width,
 * row), then a PNG sheet. Each frameIndices entry is a palette written into the PNG to make one
 * recoloured copy of the sheet, and setFrame picks the copy draw uses. draw measures the string,
 * shifts the start by the anchor flags using inherited helpers, and drawGlyphs paints each
 * character.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteFont
extends DrawUtil {
    private Image[] images;
    private int[][] frameData;
    private final int lineHeight;
    private final int[][] glyphs;
    private int frame;

    private SpriteFont(String resource, int[][] frameIndices) {
        InputStream fontStream;
        if ((fontStream = this.getClass().getResourceAsStream(resource)) == null) {
            throw SpriteFont.<RuntimeException>sneakyThrow(new IOException());
        }
        int size = 0;
        try {
            // The buffer is sized by available(), so the whole resource has to be reported there;
            // a failed read is only printed and leaves zeros in data.
            size = fontStream.available();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        byte[] data = new byte[size];
        try {
            new DataInputStream(fontStream).readFully(data);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        if (fontStream != null) {
            try {
                fontStream.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        // data[0] is a signed byte, so a line height above 127 comes out negative.
        this.lineHeight = data[0];
        this.glyphs = new int[256][];
        int ptr = 1;
        // glyph records of four bytes run up to the embedded PNG signature
        while ((data[ptr] & 255) != 137 || (data[ptr + 1] & 255) != 80 || (data[ptr + 2] & 255) != 78 || (data[ptr + 3] & 255) != 71) {
            // A later record for the same code replaces the earlier one, and codes with no record
            // keep a null entry.
            this.glyphs[data[ptr] & 255] = new int[3];
            this.glyphs[data[ptr] & 255][0] = data[ptr + 1] & 255;
            this.glyphs[data[ptr] & 255][1] = data[ptr + 2] & 255;
            this.glyphs[data[ptr] & 255][2] = data[ptr + 3] & 255;
            ptr += 4;
        }
        // Everything from the signature on is the PNG, copied into its own array so it can be
        // patched.
        byte[] png = new byte[size - ptr];
        System.arraycopy(data, ptr, png, 0, size - ptr);
        if (frameIndices != null) {
            this.images = new Image[frameIndices.length];
            this.frameData = frameIndices;
            // Every frame patches the same png array in turn. Image.createImage decodes it at
            // once, so each image keeps the palette written just before it.
            for (int j = 0; j < this.images.length; ++j) {
                this.images[j] = SpriteFont.createFrame(png, frameIndices[j]);
            }
        } else {
            // Without frameIndices only image 0 exists and frameData stays null, so setFrame then
            // throws NullPointerException.
            this.images = new Image[1];
            this.images[0] = Image.createImage(png, 0, png.length);
        }
    }

    public static SpriteFont create(String resource, int[][] frameIndices) {
        return new SpriteFont(resource, frameIndices);
    }

    private static Image createFrame(byte[] png, int[] indices) {
        try {
            PaletteCodec.patchPalette(png, indices);
        }
        catch (IndexOutOfBoundsException indexOutOfBoundsException) {
            // palette size does not match: the image keeps its own colours
        }
        return Image.createImage(png, 0, png.length);
    }

    public final void setFrame(int index) {
        if (index >= this.frameData.length || index < 0) {
            throw new IndexOutOfBoundsException();
        }
        this.frame = index;
    }

    public final void draw(Graphics g, String message, int baseX, int baseY, int index) {
        // Letters are spaced one unit apart; index carries the anchor flags.
        this.drawText(g, message, baseX, baseY, index, 1);
    }

    private void drawText(Graphics g, String message, int baseX, int baseY, int index, int spacing) {
        checkAnchorFlags(index);
        // The start point is moved horizontally by the measured width and vertically by
        // lineHeight, as the anchor flags ask.
        this.drawGlyphs(g, message, baseX + horizontalAnchorOffset(this.measureWidth(message, spacing), index), baseY + verticalAnchorOffset(this.lineHeight, index), spacing);
    }

    private void drawGlyphs(Graphics g, String message, int x, int y, int spacing) {
        int offset = 0;
        // The caller's clip is saved here and restored after the loop, since each glyph narrows
        // it.
        int[] clipRect = new int[]{g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()};
        for (int i = 0; i < message.length(); ++i) {
            try {
                // Clips to the glyph's cell, its width by lineHeight, inside the caller's clip,
                // then draws the whole sheet offset so the glyph lands in that cell; 20 is
                // TOP|LEFT. Example: glyph x 30 and row 2 with lineHeight 10, drawn at 100,50, put
                // the sheet at 70,30.
                setClipRect(g, intersectRect(clipRect[0], clipRect[1], clipRect[2], clipRect[3], x + offset, y, this.glyphs[message.charAt(i) & Integer.MAX_VALUE][1], this.lineHeight));
                g.drawImage(this.images[this.frame], x + offset - this.glyphs[message.charAt(i) & Integer.MAX_VALUE][0], y - this.glyphs[message.charAt(i) & Integer.MAX_VALUE][2] * this.lineHeight, 20);
                offset += this.glyphs[message.charAt(i) & Integer.MAX_VALUE][1] + spacing;
                continue;
            }
            catch (RuntimeException ex) {
                // A character with no record hits a null or out-of-range entry; it is reported and
                // skipped without advancing.
                System.out.println("'" + message.charAt(i) + "'" + "(" + i + ")" + " cannot be found in the font.");
            }
        }
        g.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
    }

    /**
     * Adds width plus spacing for each known glyph and drops the last spacing. Widths 5 and 6 with
     * spacing 1 give 12, and an empty string gives -1.
     */
    private int measureWidth(String text, int spacing) {
        int totalWidth = 0;
        for (int i = 0; i < text.length(); ++i) {
            try {
                totalWidth += this.glyphs[text.charAt(i) & Integer.MAX_VALUE][1] + spacing;
                continue;
            }
            catch (RuntimeException ex) {
                System.out.println("'" + text.charAt(i) + "'" + " cannot be found in the font.");
            }
        }
        return totalWidth - spacing;
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes this cast unchecked, so the exception leaves as it is; the
        // RuntimeException return type lets callers write throw.
        throw (T) thrown;
    }
}
