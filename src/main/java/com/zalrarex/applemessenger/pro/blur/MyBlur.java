/*
 * Returns a box-blurred ARGB_8888 copy of a bitmap. blurImage runs blurRows twice over int pixel
 * arrays, and each pass averages along rows and writes its output transposed. The second pass,
 * given height and width swapped, therefore blurs the original columns and leaves the pixels in
 * their original layout.
 */
package com.zalrarex.applemessenger.pro.blur;

import android.content.Context;
import android.graphics.Bitmap;

public class MyBlur {

    public static Bitmap blurImage(Context context, Bitmap bitmap, int radius) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return output;
        }
        int width = output.getWidth();
        int height = output.getHeight();
        int[] pixels = new int[width * height];
        int[] temp = new int[width * height];
        output.getPixels(pixels, 0, width, 0, 0, width, height);
        // box blur along the rows, then along the columns (each pass writes transposed)
        blurRows(pixels, temp, width, height, radius);
        blurRows(temp, pixels, height, width, radius);
        output.setPixels(pixels, 0, width, 0, 0, width, height);
        return output;
    }

    private static void blurRows(int[] in, int[] out, int width, int height, int radius) {
        // Each pixel becomes the mean of 2·radius+1 neighbours; radius 2 gives div 5.
        int div = radius * 2 + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int a = 0, r = 0, g = 0, b = 0;
            // Positions past the row ends reuse the edge pixel: with radius 2 the first window is
            // in[0] three times, then in[1] and in[2].
            for (int i = -radius; i <= radius; i++) {
                int p = in[row + Math.min(Math.max(i, 0), width - 1)];
                // >>> keeps alpha in 0 to 255, where >> would give -1 for alpha 255.
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            int index = y;
            for (int x = 0; x < width; x++) {
                out[index] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
                int pIn = in[row + Math.min(x + radius + 1, width - 1)];
                int pOut = in[row + Math.max(x - radius, 0)];
                a += (pIn >>> 24) - (pOut >>> 24);
                r += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
                index += height;
            }
        }
    }
}
