package kr.elrolix.map.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.zip.CRC32;

/**
 * Decodes a raw nine-patch PNG (a *.9.png with its one-pixel marker border, as read from the class
 * path, not compiled by aapt) the way the platform decodes a compiled one: the border is cut off
 * and its black markers become the "npTc" chunk that BitmapFactory hands on through
 * Bitmap.getNinePatchChunk().
 */
public class NinePatchTool {
    private static final int NO_COLOR = 0x00000001;

    public static Bitmap decodeFromStream(InputStream is) {
        Bitmap raw = BitmapFactory.decodeStream(is);
        if (raw == null)
            return null;
        int w = raw.getWidth();
        int h = raw.getHeight();
        // Top and left rows mark the stretch regions, bottom and right rows the content padding.
        ArrayList<Integer> xDivs = markers(raw, true, 0);
        ArrayList<Integer> yDivs = markers(raw, false, 0);
        ArrayList<Integer> xPad = markers(raw, true, h - 1);
        ArrayList<Integer> yPad = markers(raw, false, w - 1);
        Bitmap content = Bitmap.createBitmap(raw, 1, 1, w - 2, h - 2);

        int numColors = segments(xDivs, w - 2) * segments(yDivs, h - 2);
        ByteBuffer chunk = ByteBuffer.allocate(32 + 4 * (xDivs.size() + yDivs.size() + numColors));
        chunk.put((byte) 1).put((byte) xDivs.size()).put((byte) yDivs.size()).put((byte) numColors);
        chunk.putInt(0).putInt(0);
        chunk.putInt(xPad.isEmpty() ? 0 : xPad.get(0));
        chunk.putInt(xPad.isEmpty() ? 0 : w - 2 - xPad.get(xPad.size() - 1));
        chunk.putInt(yPad.isEmpty() ? 0 : yPad.get(0));
        chunk.putInt(yPad.isEmpty() ? 0 : h - 2 - yPad.get(yPad.size() - 1));
        chunk.putInt(0);
        for (int div : xDivs)
            chunk.putInt(div);
        for (int div : yDivs)
            chunk.putInt(div);
        for (int i = 0; i < numColors; i++)
            chunk.putInt(NO_COLOR);

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        content.compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] data = withChunk(png.toByteArray(), chunk.array());
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Start and end (exclusive) of each run of black pixels along one border line, in the
     * coordinates of the image without its border.
     */
    private static ArrayList<Integer> markers(Bitmap bmp, boolean horizontal, int line) {
        ArrayList<Integer> divs = new ArrayList<Integer>();
        int len = (horizontal ? bmp.getWidth() : bmp.getHeight()) - 2;
        boolean inside = false;
        for (int i = 0; i <= len; i++) {
            boolean black = i < len
                    && (horizontal ? bmp.getPixel(i + 1, line) : bmp.getPixel(line, i + 1)) == Color.BLACK;
            if (black != inside) {
                divs.add(i);
                inside = black;
            }
        }
        return divs;
    }

    /** Number of patches along one side: the divs cut it into pieces, none empty at the ends. */
    private static int segments(ArrayList<Integer> divs, int len) {
        int count = divs.size() + 1;
        if (!divs.isEmpty() && divs.get(0) == 0)
            count--;
        if (!divs.isEmpty() && divs.get(divs.size() - 1) == len)
            count--;
        return count;
    }

    /** Inserts the "npTc" chunk right after the PNG's IHDR chunk (8-byte signature, 25-byte IHDR). */
    private static byte[] withChunk(byte[] png, byte[] chunk) {
        ByteBuffer out = ByteBuffer.allocate(png.length + chunk.length + 12);
        out.put(png, 0, 33);
        out.putInt(chunk.length);
        byte[] typeAndData = ByteBuffer.allocate(chunk.length + 4).put("npTc".getBytes()).put(chunk).array();
        out.put(typeAndData);
        CRC32 crc = new CRC32();
        crc.update(typeAndData);
        out.putInt((int) crc.getValue());
        out.put(png, 33, png.length - 33);
        return out.array();
    }
}
