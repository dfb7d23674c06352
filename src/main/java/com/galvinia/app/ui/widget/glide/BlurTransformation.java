/*
 * A Glide bitmap transformation that blurs by downscaling, running a separable box blur on the
 * small pixel array, and scaling back up to the target size. transform does the row pass and then
 * the column pass, in place on one shared int array. equals treats any two instances as equal, and
 * hashCode and the disk cache key derive from ID, so Glide can reuse cached blurred results across
 * instances.
 */
package com.galvinia.app.ui.widget.glide;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Blurs the image: it is shrunk by SAMPLING, box-blurred along rows and then columns with RADIUS,
 * and scaled back to the requested size.
 */
public class BlurTransformation extends BitmapTransformation {

    private static final String ID = "com.galvinia.app.ui.widget.glide.BlurTransformation";
    private static final int SAMPLING = 4;
    private static final int RADIUS = 4;

    public BlurTransformation(Context context) {
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // max(1, …) keeps a tiny source from giving a zero-sized bitmap: a 3-pixel-wide image
        // would give 3 / 4 = 0 and gets 1 instead, while a 400x300 image becomes 100x75.
        int width = Math.max(1, toTransform.getWidth() / SAMPLING);
        int height = Math.max(1, toTransform.getHeight() / SAMPLING);
        Bitmap small = Bitmap.createScaledBitmap(toTransform, width, height, true);

        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        // Row pass: each line is a row of width pixels, stepping 1 entry and starting width
        // entries apart. The column pass then treats each column as a line of height pixels,
        // stepping width entries and starting 1 entry apart.
        boxBlur(pixels, width, height, 1, width);
        boxBlur(pixels, height, width, width, 1);

        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return Bitmap.createScaledBitmap(blurred, outWidth, outHeight, true);
    }

    /**
     * Averages each pixel with its RADIUS neighbours on either side along one direction. A line
     * has length pixels, each step strides step entries, and consecutive lines start lineStride
     * entries apart.
     */
    private static void boxBlur(int[] pixels, int length, int lines, int step, int lineStride) {
        // Each line is copied out first because the averages are written back into pixels, and
        // later pixels on the line must still read unblurred values.
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            int start = l * lineStride;
            for (int i = 0; i < length; i++) {
                line[i] = pixels[start + i * step];
            }
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // Near the ends the window is clipped rather than padded, so count shrinks: with
                // RADIUS 4, pixel 0 averages pixels 0 to 4 (count 5), while an inner pixel
                // averages 9.
                for (int j = Math.max(0, i - RADIUS); j <= Math.min(length - 1, i + RADIUS); j++) {
                    int c = line[j];
                    // The unsigned shift keeps alpha in 0..255 for colours whose top bit is set,
                    // such as fully opaque ones.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    count++;
                }
                pixels[start + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // SAMPLING and RADIUS are part of the key, so changing either one gives cached entries a
        // different disk key.
        messageDigest.update((ID + SAMPLING + RADIUS).getBytes(CHARSET));
    }
}
