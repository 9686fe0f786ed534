/*
 * Reveals a captured snapshot image frame by frame using one of 15 effects picked at random. start
 * chooses the effect and sets step to 16, and setSnapshot supplies the image. Each paint draws the
 * snapshot through clip rectangles or offsets computed from 16 - step and then advances the step,
 * so one run takes 17 paints. The paint made at step 0 drops the snapshot, which getStatus then
 * reports as finished; paint needs a snapshot, so it must not run again until setSnapshot is
 * called.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenTransition 
{
    /**
     * Frames left, from 16 after start down to 0; most effects show (16 - step)/16 of their full
     * extent.
     */
    private int step;
    /**
     * Cells still open to the random-blocks effect; when null, each frame draws from all 256.
     */
    private Vector cells;
    private Image snapshot;
    private int effect;  
    private Random random = new Random();

	// 1: snapshot set, 0: running, 2: finished
	public final int getStatus() 
	{
		// Status 0 means start has run but no snapshot is set yet; before any start, step is 0, so
		// the status is already 2.
		if (snapshot == null) 
		{
			if (step != 0) 
			{
				return 0;
			} else 
			{
				return 2;
			}
		}
		return 1;
	}
    
    public final void paint(Graphics g) 
    {        
        // Every case sets the clip and leaves its last rectangle in place when paint returns.
        int witdh = snapshot.getWidth();
        int height = snapshot.getHeight();

        switch (effect) 
        {
            case 0:
            {
                // split horizontal, draw left part
                int quarterWidth = (witdh * (16 - step)) >> 5;
                // Each side strip spans up to half the width: at width 240 and step 8, 240 * 8 >>
                // 5 = 60 pixels per side.
                g.setClip(0, 0, quarterWidth, height);
                g.drawImage(snapshot, 0, 0, Graphics.TOP | Graphics.LEFT);

                // draw right part
                g.setClip(witdh - quarterWidth, 0, quarterWidth, height);
                g.drawImage(snapshot, 0, 0, Graphics.TOP | Graphics.LEFT);

                advanceStep();
                break;
            }

            case 1:
            {
                // center width
                int quarterWidth = (witdh * (16 - step)) >> 4;
                // The centred band grows to the full width; at width 240 and step 8 it is 120
                // wide, from 60 to 180.
                g.setClip((witdh >> 1) - (quarterWidth >> 1), 0,
                        quarterWidth, height);
                g.drawImage(snapshot, 0, 0, Graphics.TOP | Graphics.LEFT);

                advanceStep();
                break;
            }

            case 2:
            {
                // split vertical, draw upper part
                int quarterHeight = (height * (16 - step)) >> 5;
                g.setClip(0, 0, witdh, quarterHeight);
                g.drawImage(snapshot, 0, 0, Graphics.TOP | Graphics.LEFT);

                // draw lower part
                g.setClip(0, height - quarterHeight, witdh, quarterHeight);
                g.drawImage(snapshot, 0, 0, Graphics.TOP | Graphics.LEFT);

                advanceStep();
                break;
            }

            case 3:
            {
                // center height
                int quarterHeight = (height * (16 - step)) >> 4;
                g.setClip(0, (height >> 1) - (quarterHeight >> 1),
                        witdh, quarterHeight);
                g.drawImage(snapshot, 0, 0, Graphics.TOP | Graphics.LEFT);

                advanceStep();
                break;
            }

            case 4:
            {
                // cross center, draw vertical band
                int quarterWidth = (witdh * (16 - step)) >> 4;
                g.setClip((witdh >> 1) - (quarterWidth >> 1), 0,
                        quarterWidth, height);
                g.drawImage(snapshot, 0, 0, Graphics.TOP | Graphics.LEFT);

                // draw horizontal band
                g.setClip(0, (height >> 1) - (quarterWidth >> 1), witdh,
                        quarterWidth);
                // The horizontal band's height uses the width-derived size, not one computed from
                // the height.
                g.drawImage(snapshot, 0, 0, Graphics.TOP | Graphics.LEFT);

                advanceStep();
                break;
            }
            case 5:
            {
                // 4 quads
                int quarterWidth = (witdh * (16 - step)) >> 5;
                // Each corner grows to half of each dimension, so the four meet at step 0.
                int quarterHeight = (height * (16 - step)) >> 5;

                // draw upper left quad
                g.setClip(0, 0, quarterWidth, quarterHeight);
                g.drawImage(snapshot, 0, 0, Graphics.TOP | Graphics.LEFT);

                // draw down left quad
                g.setClip(0, height - quarterHeight, quarterWidth,
                        quarterHeight);
                g.drawImage(snapshot, 0, 0, Graphics.TOP | Graphics.LEFT);

                // draw right top quad
                g.setClip(witdh - quarterWidth, 0, quarterWidth,
                        quarterHeight);
                g.drawImage(snapshot, 0, 0, Graphics.TOP | Graphics.LEFT);

                // draw right down quad
                g.setClip(witdh - quarterWidth,
                        height - quarterHeight, quarterWidth, quarterHeight);
                g.drawImage(snapshot, 0, 0, Graphics.TOP | Graphics.LEFT);

                advanceStep();
                break;
            }
            case 13:
            {
                // horizontal bars
                int quarterHeight = (height * (16 - step)) >> 7;
                // Bars grow upward from the lines at i/8 of the height; at height 320 each reaches
                // 320 * 16 >> 7 = 40, one eighth, at step 0.
                for (int i = 1; i < 9; i++) 
                {
                    g.setClip(0, (height * i >> 3) - quarterHeight,
                            witdh, quarterHeight);
                    g.drawImage(snapshot, 0, 0, Graphics.TOP | Graphics.LEFT);
                }

                advanceStep();
                break;
            }

            case 14:
            {
                // vertical bars
                int quarterWidth = (witdh * (16 - step)) >> 7;
                for (int i = 1; i < 9; i++) 
                {
                    g.setClip((witdh * i >> 3) - quarterWidth, 0,
                            quarterWidth, height);
                    g.drawImage(snapshot, 0, 0, Graphics.TOP | Graphics.LEFT);
                }

                advanceStep();
                break;
            }

            case 6:
            {
                // grid
                int quarterWidth = (witdh * (16 - step)) >> 5;
                int quarterHeight = (height * (16 - step)) >> 5;
                // The vertical pieces use step itself, so they shrink while the horizontal bars
                // grow: at height 320 they start 160 tall and end at 0.
                int halfHeight = height * step >> 5;

                // horizontal
                for (int i = 1; i < 5; i++) 
                {
                    g.setClip(0, (height * i >> 2) - quarterHeight,
                            witdh, quarterHeight);
                    g.drawImage(snapshot, 0, 0, Graphics.TOP | Graphics.LEFT);
                }

                // vertical
                for (int i = 0; i < 16; i++) 
                {
                    // i >> 2 picks the column line, 1 to 4 quarters of the width, and i & 3 picks
                    // the quarter-height row where the piece starts.
                    g.setClip((witdh * ((i >> 2) + 1) >> 2)
                            - quarterWidth, (i & 3) * (height >> 2),
                            quarterWidth, halfHeight);
                    g.drawImage(snapshot, 0, 0, Graphics.TOP | Graphics.LEFT);
                }

                advanceStep();

                break;
            }
            case 7:
            {
                // blocks
                int eightWidth = (witdh * (16 - step)) >> 6;
                // Each of the 16 cells of a 4x4 grid fills from its top-left corner, reaching a
                // quarter of each dimension at step 0.
                int eightHeight = (height * (16 - step)) >> 6;

                for (int i = 0; i < 16; i++) 
                {
                    g.setClip(witdh * (i >> 2) >> 2,
                            height * (i & 3) >> 2, eightWidth, eightHeight);
                    g.drawImage(snapshot, 0, 0, Graphics.TOP | Graphics.LEFT);
                }

                advanceStep();
                break;
            }

            case 9:
            {
                // frame - up
                g.setClip(0, 0, witdh, (height >> 5) * (16 - step));
                // The four edge strips thicken by height >> 5 or width >> 5 per frame; at height
                // 320 that is 10 pixels, and 160 at step 0.
                g.drawImage(snapshot, 0, 0, Graphics.TOP | Graphics.LEFT);

                // frame - down
                g.setClip(0, height - (height >> 5) * (16 - step), witdh,
                        (height >> 5) * (16 - step));
                g.drawImage(snapshot, 0, 0, Graphics.TOP | Graphics.LEFT);

                // frame - left
                g.setClip(0, 0, (witdh >> 5) * (16 - step), height);
                g.drawImage(snapshot, 0, 0, Graphics.TOP | Graphics.LEFT);

                // frame - right
                g.setClip(witdh - (witdh >> 5) * (16 - step), 0,
                        (witdh >> 5) * (16 - step), height);
                g.drawImage(snapshot, 0, 0, Graphics.TOP | Graphics.LEFT);

                advanceStep();
                break;
            }

            case 8:
            {
                // diagonal
                int xy = (step - 8) * (height >> 3);

                // The band's top at column 0 moves up one eighth of the height per frame, from
                // height at step 16 to minus height at step 0; at height 320, step 15 gives 280.
                if (step >= 8) 
                {
                    int j = 0;
                    // Each column j gets a 1-pixel clip at xy + j, so the band slants down to the
                    // right; the loop stops where the band leaves the image.
                    for (; j <= witdh && (xy + j) < height; j++) 
                    {
                        g.setClip(j, xy + j, 1, height >> 3);
                        g.drawImage(snapshot, 0, 0, Graphics.TOP | Graphics.LEFT);
                    }
                } 
                else 
                {
                    int j = witdh;
                    for (; j >= 0 && (xy + j) > -(height >> 3); j--) 
                    {
                        g.setClip(j, xy + j, 1, height >> 3);
                        g.drawImage(snapshot, 0, 0, Graphics.TOP | Graphics.LEFT);
                    }
                }

                advanceStep();
                break;
            }

            case 10:
            {
                // 2 parts slide
                g.setClip(0, 0, witdh, height >> 1);
                // The top half slides in from the right, and the bottom half, anchored by its
                // right edge, from the left; at width 240 and step 8, both meet at x 120.
                g.drawImage(snapshot, witdh
                        - ((16 - step) * (witdh) >> 4), 0, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, height >> 1, witdh, height >> 1);
                g.drawImage(snapshot, (16 - step) * witdh >> 4, 0, Graphics.TOP | Graphics.RIGHT);

                advanceStep();
                break;
            }

            case 11:
            {
                // 3 parts slide
                g.setClip(0, 0, witdh, height / 3);
                g.drawImage(snapshot, witdh
                        - ((16 - step) * witdh >> 4), 0, Graphics.TOP | Graphics.LEFT);
                // The middle strip takes height - 2 * (height / 3), so rounding leftovers go to
                // it: at height 320 the strips are 106, 108 and 106.
                g.setClip(0, height / 3, witdh, height - (height / 3 << 1));
                g.drawImage(snapshot, (16 - step) * witdh >> 4, 0, Graphics.TOP | Graphics.RIGHT);
                g.setClip(0, height - height / 3, witdh, height / 3);
                g.drawImage(snapshot, witdh
                        - ((16 - step) * witdh >> 4), 0, Graphics.TOP | Graphics.LEFT);

                advanceStep();
                break;
            }

            case 12:
            {
                // random blocks
                int eightWidth = witdh >> 4;
                // On a 16x16 grid, each frame draws 16 distinct random cells, with cell 37 being
                // column 37 >> 4 = 2 and row 37 & 0xF = 5.
                int eightHeight = height >> 4;
                int[] array = new int[16];

                if (cells == null) 
                {
                    GameUtils.shuffleIndices(array, 256);
                } 
                else 
                {						
                    GameUtils.shuffle(array, cells);
                }

                for (int i = 0; i < array.length; i++) 
                {
                    g.setClip((array[i] >> 4) * eightWidth, (array[i] & 0xF)
                            * eightHeight, eightWidth, eightHeight);
                    g.drawImage(snapshot, 0, 0, Graphics.TOP | Graphics.LEFT);
                }

                advanceStep();
                break;
            }                
        }

    }

    public final void start() 
    {
        // Masking the sign bit keeps the value nonnegative, so effect lies in 0 to 14, each with a
        // case in paint.
        effect = (random.nextInt() & 0x7FFFFFFF) % 15;
        step = 16;
    }

    public final void setSnapshot(Image image) 
    {
        snapshot = image;
    }

    private void advanceStep() 
    {
        // The call at step 0 comes after the last frame and drops the snapshot and cells, so
        // getStatus turns to 2.
        if (step > 0) 
        {
            step--;
        } 
        else 
        {
            cells = null;
            snapshot = null;
        }
    }
}
