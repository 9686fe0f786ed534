/**
 * Rewrites the palette of a PNG held in a byte array and repairs that chunk's CRC so the data
 * still decodes. patchPalette finds the first PLTE chunk and checks the requested colour count
 * against the chunk length. Only when some colour differs does it overwrite the entries and call
 * writeCrc. writeCrc runs standard CRC-32 through crcChecksum and crcRaw, whose table
 * buildCrcTable fills on first use.
 */
public final class PaletteCodec {
    // CRC-32 lookup table, built on first use
    public static int[] crcTable;

    // Stores the CRC of the PLTE chunk type and data right after the palette.
    private static byte[] writeCrc(byte[] frameBytes, int paletteIdx, int n) {
        // The CRC covers the four type bytes before paletteIdx plus the n data bytes, and it is
        // stored big-endian right after the data, as PNG lays out chunks.
        int calcCRC = PaletteCodec.crcChecksum(frameBytes, paletteIdx - 4, 4 + n);
        frameBytes[paletteIdx + n] = (byte)(calcCRC >> 24 & 255);
        frameBytes[paletteIdx + n + 1] = (byte)(calcCRC >> 16 & 255);
        frameBytes[paletteIdx + n + 2] = (byte)(calcCRC >> 8 & 255);
        frameBytes[paletteIdx + n + 3] = (byte)(calcCRC & 255);
        return frameBytes;
    }

    private static int crcChecksum(byte[] buf, int off, int len) {
        return PaletteCodec.crcRaw(buf, off, len) ^ -1;
    }

    private static int crcRaw(byte[] buf, int off, int len) {
        // CRC-32 starts from all ones and uses the reflected polynomial 0xEDB88320; crcChecksum
        // applies the final inversion.
        int crc = -1;
        if (crcTable == null) {
            PaletteCodec.buildCrcTable();
        }
        for (int i = off; i < len + off; ++i) {
            crc = (crc >>> 8 ^ crcTable[(crc ^ buf[i]) & 255]) & -1;
        }
        return crc;
    }

    private static void buildCrcTable() {
        crcTable = new int[256];
        for (int i = 0; i < 256; ++i) {
            int j;
            int value = i;
            for (j = 0; j < 8; ++j) {
                if ((value & 1) == 1) {
                    value = 0xEDB88320 ^ value >>> 1;
                    continue;
                }
                value >>>= 1;
            }
            PaletteCodec.crcTable[i] = value;
        }
    }

    // Replaces the PNG palette with the requested colours in place; returns null when nothing changed.
    public static byte[] patchPalette(byte[] frameBytes, int[] requested) {
        // If the scan finds no PLTE, paletteStart stays 0 and the length read at index -8 throws
        // ArrayIndexOutOfBoundsException, a kind of IndexOutOfBoundsException.
        int paletteStart = 0;
        int paletteLength = 0;
        byte[] result = null;
        for (int i = 0; i < frameBytes.length; ++i) {
            if (frameBytes[i] != 80 || frameBytes[i + 1] != 76 || frameBytes[i + 2] != 84 || frameBytes[i + 3] != 69) continue;
            paletteStart = i + 4;
            break;
        }
        // The chunk length is the big-endian int in the four bytes before the type, at
        // paletteStart - 8 to paletteStart - 5; i = 3 reads the top byte.
        for (int i = 3; i >= 0; --i) {
            paletteLength |= (frameBytes[paletteStart - 5 - i] & 255) << (i << 3);
        }
        // Each entry is three bytes, so a 48-byte chunk needs exactly 16 requested colours; any
        // other count throws.
        if (paletteLength / 3 != requested.length) {
            throw new IndexOutOfBoundsException();
        }
        int[] currentPalette = new int[requested.length];
        for (int j = 0; j < requested.length; ++j) {
            // Entries are packed as 0xRRGGBB so they compare directly with the requested values.
            currentPalette[j] = (frameBytes[paletteStart + j * 3] & 255) << 16 | (frameBytes[paletteStart + j * 3 + 1] & 255) << 8 | frameBytes[paletteStart + j * 3 + 2] & 255;
        }
        int same = 1;
        for (int j = 0; j < requested.length; ++j) {
            same &= currentPalette[j] == requested[j] ? 1 : 0;
        }
        // Writing happens in frameBytes itself. The return value is that same array, or null when
        // every colour already matched.
        if (same == 0) {
            for (int j = 0; j < requested.length; ++j) {
                frameBytes[paletteStart + j * 3] = (byte)(requested[j] >> 16 & 255);
                frameBytes[paletteStart + j * 3 + 1] = (byte)(requested[j] >> 8 & 255);
                frameBytes[paletteStart + j * 3 + 2] = (byte)(requested[j] & 255);
            }
            result = PaletteCodec.writeCrc(frameBytes, paletteStart, paletteLength);
        }
        return result;
    }
}
