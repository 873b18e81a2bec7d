// Stand-in for the AI recognition SDK (not served by any registry): turns an NV21 camera frame
// into an ARGB bitmap with the BT.601 video-range YUV to RGB formula.
package com.dravivia.ai.sdk.common;

import android.content.Context;
import android.graphics.Bitmap;

public class NV21ToBitmap {

    public NV21ToBitmap(Context context) {
    }

    /**
     * NV21 is a full Y plane followed by interleaved V,U pairs, one pair per 2x2 block of pixels.
     * Returns null when the data is missing or shorter than such a frame.
     */
    public Bitmap nv21ToBitmap(byte[] nv21, int width, int height) {
        if (nv21 == null || width <= 0 || height <= 0) {
            return null;
        }
        int frameSize = width * height;
        int chromaRowLength = (width + 1) / 2 * 2;
        if (nv21.length < frameSize + chromaRowLength * ((height + 1) / 2)) {
            return null;
        }
        int[] pixels = new int[frameSize];
        for (int y = 0; y < height; y++) {
            int chromaRow = frameSize + (y / 2) * chromaRowLength;
            for (int x = 0; x < width; x++) {
                int c = (nv21[y * width + x] & 0xFF) - 16;
                int chroma = chromaRow + (x & ~1);
                int e = (nv21[chroma] & 0xFF) - 128;
                int d = (nv21[chroma + 1] & 0xFF) - 128;
                if (c < 0) {
                    c = 0;
                }
                int r = clamp((298 * c + 409 * e + 128) >> 8);
                int g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
                int b = clamp((298 * c + 516 * d + 128) >> 8);
                pixels[y * width + x] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
