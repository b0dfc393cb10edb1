/*
 * Runs a separable box blur on a 100×100 copy of a bitmap. Each round blurs rows into a scratch
 * buffer and columns back into the pixel array, so the result always sits in pixels when the loop
 * ends.
 */
package com.solvedex.musicplayer.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs album art for the now-playing backdrop: the bitmap is scaled down, box-blurred three
 * times (close to a Gaussian blur) and handed back at the small size, which the view scales up.
 */
public class ImageBlur {

    private static final int SIZE = 100;
    private static final int RADIUS = 6;

    /**
     * @param passes how many rounds of three box blurs to run; at least one is run
     */
    public static Bitmap blur(Bitmap source, Context context, int passes) {
        // The source is scaled to 100×100 whatever its aspect ratio, with filtering.
        Bitmap small = Bitmap.createScaledBitmap(source, SIZE, SIZE, true);
        int[] pixels = new int[SIZE * SIZE];
        small.getPixels(pixels, 0, SIZE, 0, 0, SIZE, SIZE);
        int[] buffer = new int[pixels.length];
        // passes = 1 runs 3 row-and-column rounds; 0 or less still runs 3.
        for (int i = 0; i < Math.max(1, passes) * 3; i++) {
            boxBlur(pixels, buffer, true);
            boxBlur(buffer, pixels, false);
        }
        Bitmap result = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, SIZE, 0, 0, SIZE, SIZE);
        return result;
    }

    // averages each pixel with its RADIUS neighbours on either side, along rows or columns
    private static void boxBlur(int[] in, int[] out, boolean horizontal) {
        for (int line = 0; line < SIZE; line++) {
            for (int pos = 0; pos < SIZE; pos++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window clips at the edges: pos 0 averages 7 pixels (0 to 6), pos 50 averages
                // 13 (44 to 56).
                for (int k = Math.max(0, pos - RADIUS); k <= Math.min(SIZE - 1, pos + RADIUS); k++) {
                    int c = horizontal ? in[line * SIZE + k] : in[k * SIZE + line];
                    // The unsigned shift keeps alpha positive; 13 values of at most 255 sum well
                    // inside an int.
                    a += c >>> 24;
                    r += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                    count++;
                }
                int index = horizontal ? line * SIZE + pos : pos * SIZE + line;
                // Integer division truncates each channel's mean before the channels are packed
                // back.
                out[index] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | b / count;
            }
        }
    }
}
