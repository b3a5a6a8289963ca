/*
 * Stand-in for GaussianBlur (no registry reachable here serves it): only what this app calls.
 * Returns a blurred copy of the bitmap (three box-blur passes, close to a Gaussian).
 */
package com.vansuita.gaussianblur;

import android.content.Context;
import android.graphics.Bitmap;

public class GaussianBlur {
    private int radius = 1;

    private GaussianBlur() {
    }

    /**
     * Context unused; the library builds its RenderScript blur from it.
     */
    public static GaussianBlur with(Context context) {
        return new GaussianBlur();
    }

    public GaussianBlur radius(int radius) {
        this.radius = Math.max(1, Math.min(25, radius));
        return this;
    }

    public Bitmap render(Bitmap source) {
        int w = source.getWidth(), h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int r = Math.max(1, radius / 3);
        int[] tmp = new int[pixels.length];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, tmp, w, h, r, true);
            boxBlur(tmp, pixels, w, h, r, false);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /** Averages each channel over 2r+1 neighbours along rows or columns, clamping at the edges. */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w, length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, g = 0, b = 0;
                for (int k = -r; k <= r; k++) {
                    int j = Math.max(0, Math.min(length - 1, i + k));
                    int p = horizontal ? in[line * w + j] : in[j * w + line];
                    a += p >>> 24;
                    red += (p >> 16) & 0xFF;
                    g += (p >> 8) & 0xFF;
                    b += p & 0xFF;
                }
                int n = 2 * r + 1;
                int index = horizontal ? line * w + i : i * w + line;
                out[index] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
