// Stand-in for the maker's gaussblur library's GaussBlur: blurs a bitmap in plain Java, with
// three box-blur passes over its pixels (close to a gaussian blur).
package com.talviren.gaussblur;

import android.graphics.Bitmap;

/**
 * Gaussian-like blur of a bitmap.
 */
public class GaussBlur {

    /**
     * Returns a new bitmap: source blurred so each pixel mixes its neighbours up to about radius
     * pixels away. source is left as it was. A radius below 1 gives an unblurred copy.
     */
    public Bitmap blur(Bitmap source, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        if (radius >= 1) {
            int boxRadius = Math.max(1, radius / 3);
            int[] transposed = new int[width * height];
            for (int pass = 0; pass < 3; pass++) {
                // Each call blurs along rows and writes the result transposed, so two calls blur
                // both ways and restore the orientation.
                blurRowsTransposed(pixels, transposed, width, height, boxRadius);
                blurRowsTransposed(transposed, pixels, height, width, boxRadius);
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each pixel of in (width x height) with the r pixels on either side in its row,
     * edges repeated, and stores it at the transposed place in out (height x width).
     */
    private static void blurRowsTransposed(int[] in, int[] out, int width, int height, int r) {
        int span = 2 * r + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int a = 0;
            int red = 0;
            int green = 0;
            int blue = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[row + clamp(i, width)];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                green += (p >> 8) & 0xff;
                blue += p & 0xff;
            }
            for (int x = 0; x < width; x++) {
                out[x * height + y] = ((a / span) << 24) | ((red / span) << 16)
                        | ((green / span) << 8) | (blue / span);
                int leaving = in[row + clamp(x - r, width)];
                int entering = in[row + clamp(x + r + 1, width)];
                a += (entering >>> 24) - (leaving >>> 24);
                red += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                green += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                blue += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int i, int size) {
        return i < 0 ? 0 : (i >= size ? size - 1 : i);
    }
}
