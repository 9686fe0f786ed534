/*
 * Static helpers for loading prefetched MIDI or WAV players from bundled resources, filling arrays
 * with distinct random integers drawn out of a Vector, downloading an HTTP resource as
 * delimiter-separated records, and drawing an image through a transformed Sprite with anchor
 * handling. Downloaded records pass through decodeEscapes, which relies on appendDecoded for each
 * piece.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class GameUtils 
{

    public static Random random = new Random();

    public static Player loadPlayer(String fileName)  
    {
        Player p = null;
        Object tmpObj = new Object();
        InputStream is = tmpObj.getClass().getResourceAsStream(fileName);

        try 
        {
            // The last four characters of the name choose the MIME type, so the name needs at
            // least four characters.
            if(fileName.substring(fileName.length()-4, fileName.length()).equals(".mid"))
            {
                p = Manager.createPlayer(is, "audio/midi");
            }
            else if(fileName.substring(fileName.length()-4, fileName.length()).equals(".wav"))
            {
                p = Manager.createPlayer(is, "audio/x-wav");
            }

            // The player is realized and prefetched here; if either step fails, the exception is
            // printed and the player comes back in whatever state it reached.
            p.realize();
            p.prefetch();
        }
        catch (IOException ioe) 
        {
            ioe.printStackTrace();
        } catch (MediaException me) 
        {
            me.printStackTrace();
        }

        return p;
    }   

    /**
     * Fill an array with random indices 0 ... (limit - 1).
     */
    public static void shuffleIndices(int array[], int limit) 
    {
        // Requires array.length <= limit; otherwise the vector empties and the modulo in shuffle
        // divides by zero.
        Vector tmpVector = new Vector();
        for (int i = 0; i < limit; i++) 
        {
            tmpVector.addElement(new Integer(i));
        }

        shuffle(array, tmpVector);

    }

    /**
     * Fill an array with random elements taken out of the vector.
     */
    public static Vector shuffle(int array[], Vector tmpVector)
    {
        for (int i = 0; i < array.length; i++) 
        {
            // Masking the sign bit keeps the index nonnegative: with three elements and a masked
            // value of 7, element 1 is taken and removed, so no value repeats.
            int index = (random.nextInt() & 0x7FFFFFFF) % tmpVector.size();
            array[i] = ((Integer) tmpVector.elementAt(index)).intValue();
            tmpVector.removeElementAt(index);
        }

        return tmpVector;
    }


    public static String[] fetchRecords(String address, String delim)
    {
        HttpConnection hc= null;
        InputStream is = null;
        Vector v = new Vector();
        System.out.println(address);
        StringBuffer sb = new StringBuffer();
        try
        {            
            hc = (HttpConnection)Connector.open(address);      
            is = hc.openInputStream();
            int ch;
            while((ch=is.read())!=-1)
            {
                sb.append((char)ch);
                // Bytes become chars one to one; "a;b;c" split on ";" gives a, b and c, and a
                // trailing delimiter adds no empty record.
                if(sb.toString().endsWith(delim))
                {
                    sb.delete(sb.length()-delim.length(), sb.length());
                    v.addElement(sb);
                    sb = new StringBuffer();
                }
            }
            if(sb.length()!=0)
                v.addElement(sb);
        }
        catch(IOException e)
        {
            e.printStackTrace();
            // A failed read yields null, not a partial array.
            return null;
        }
        finally
        {
            try
            {
                if(is != null)
                    is.close();
                hc.close();
                System.gc();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        String[] ss = new String[v.size()];
        for(int i=0;i<ss.length;i++)
        {
            ss[i] = decodeEscapes(((StringBuffer)v.elementAt(i)).toString());
        }
        return ss;        
    }
    
    public static void drawSprite(Graphics g, Image i, int x, int y, int anchor, int transForm)
    {
    	int xx = 0;
    	int yy = 0;
    	// a quarter turn (the transforms from TRANS_MIRROR_ROT270 on) swaps width and height
    	int w = transForm >= Sprite.TRANS_MIRROR_ROT270 ? i.getHeight() : i.getWidth();
    	int h = transForm >= Sprite.TRANS_MIRROR_ROT270 ? i.getWidth() : i.getHeight();
    	// Sprite places its transformed frame by the top-left corner, so the anchor becomes an
    	// offset: a 20x10 image centred both ways goes to x-10, y-5, or to x-5, y-10 under
    	// TRANS_ROT90.
    	if((anchor & Graphics.RIGHT) != 0) {    		
    		xx = -w;
    	}
    	else if((anchor & Graphics.HCENTER) != 0) {    		
    		xx = -(w>>1);
    	}
    	
    	if((anchor & Graphics.BOTTOM) != 0) {    		
    		yy = -h;
    	}
    	else if((anchor & Graphics.VCENTER) != 0) {    		
    		yy = -(h>>1);
    	}
    	Sprite spr = new Sprite(i);
    	spr.setTransform(transForm);
    	spr.setPosition(x+xx, y+yy);
    	spr.paint(g);
    }
    

	// Replaces "\\uXXXX" escape sequences with the characters they encode
	private static String decodeEscapes(String message)
	{
		StringBuffer strBuff = new StringBuffer();
		int from = -2;
		int pos = message.indexOf("\\u", from);
		// The text is cut into a leading plain piece and pieces that each start at a backslash-u
		// escape, each handed to appendDecoded; with escapes at 2 and 10 in a 16-character text,
		// the pieces are [0,2), [2,10) and [10,16).
		while(from != pos)
		{
			if(pos == -1)
			{
				strBuff.append(message);
				break;
			}
			String subStr = "";
			if(from < 0)
			{
				from = 0;
			}
			// A leading escape has no plain piece before it, so the first cut moves to the next
			// escape, or to 0 if there is none.
			if(pos == 0)
			{
				pos = message.indexOf("\\u", from+2);
			}
			if(pos == -1)
			{
				pos = 0;
			}
			subStr = message.substring(from, pos);
			appendDecoded(subStr, strBuff);
			from = pos;
			pos = message.indexOf("\\u", from+2);
			pos = (pos == -1) ? message.length() : pos;
		}
		return strBuff.toString();
	}

	private static void appendDecoded(String message, StringBuffer strBuff)
	{
		int p = message.indexOf("\\u");
		if(p >= 0)
		{
			// The piece is taken to start with the escape: its four hex digits become one char,
			// and the rest is appended unchanged.
			String num = message.substring(2, 6);
			String newString = message.substring(6, message.length());
			char number = (char)Integer.parseInt(num, 16);
			String decodedString = new Character(number).toString();
			strBuff.append(decodedString);
			strBuff.append(newString);
		}
		else
		{
			strBuff.append(message);
		}
	}

}
