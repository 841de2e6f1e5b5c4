package com.norritia.supervisor.UI.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Turns a raw 8-bit grey frame from the fingerprint scanner (one byte per pixel, row after row)
 * into the bytes of a PNG file, as it is uploaded.
 */
public class MyBitmapFileHelper {

    private final int width;
    private final int height;
    private final byte[] grey8;

    public MyBitmapFileHelper(int width, int height, byte[] grey8) {
        this.width = width;
        this.height = height;
        this.grey8 = grey8;
    }

    public byte[] toBytes() {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int g = grey8[i] & 0xff;
            pixels[i] = 0xff000000 | (g << 16) | (g << 8) | g;
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
