/*
 * Glide bitmap transformation that scales the image down by four and blurs the pixel array with
 * three horizontal-then-vertical box passes. It returns a pooled bitmap at the reduced size.
 * equals, hashCode and updateDiskCacheKey all depend on radius, so Glide's caches keep results for
 * different radii apart.
 */
package com.dalneno.screenlockcommonlib.image;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation that blurs the image: it is scaled down, then blurred with three box-blur
 * passes (close to a gaussian blur).
 */
public class BlurTransformation extends BitmapTransformation {
    private static final String ID = "com.dalneno.screenlockcommonlib.image.BlurTransformation";
    private static final int DEFAULT_RADIUS = 25;
    private static final int SAMPLING = 4;

    private final int radius;

    /**
     * @param radius 模糊半径（像素，按缩小后的图计）；0及以下用默认值
     */
    public BlurTransformation(int radius) {
        // The default is stored in place of the argument, so BlurTransformation(0) equals
        // BlurTransformation(25).
        this.radius = radius > 0 ? radius : DEFAULT_RADIUS;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Each side is divided by SAMPLING but kept at least 1: 1000x800 becomes 250x200, and 3x3
        // becomes 1x1.
        int width = Math.max(1, toTransform.getWidth() / SAMPLING);
        int height = Math.max(1, toTransform.getHeight() / SAMPLING);
        Bitmap scaled = Bitmap.createScaledBitmap(toTransform, width, height, true);
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        // createScaledBitmap can return the input itself when the size is unchanged, and the input
        // belongs to Glide, so only a new copy is recycled.
        if (scaled != toTransform) {
            scaled.recycle();
        }
        // Three passes share the radius: 25 gives r = 8, a 17-pixel window, and any radius below 6
        // still gives r = 1.
        int r = Math.max(1, radius / 3);
        int[] buffer = new int[pixels.length];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, width, height, r, true);
            // The horizontal pass writes into buffer and the vertical pass writes back into
            // pixels, so pixels holds the result after every pass.
            boxBlur(buffer, pixels, width, height, r, false);
        }
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        // Every pixel is overwritten, so leftover content in the pooled bitmap never shows. The
        // output keeps the reduced size, not outWidth by outHeight.
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * One box-blur pass along rows (horizontal) or columns, from src into dst.
     */
    private static void boxBlur(int[] src, int[] dst, int width, int height, int r, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int step = horizontal ? 1 : width;
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * width : line;
            int a = 0, red = 0, green = 0, blue = 0;
            // Seeds the running sums with the window around the first pixel; positions before 0
            // repeat the edge pixel through clamp.
            for (int i = -r; i <= r; i++) {
                int c = src[start + clamp(i, length) * step];
                a += c >>> 24;
                red += (c >> 16) & 0xff;
                green += (c >> 8) & 0xff;
                blue += c & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Writes the average, then slides the window one step by adding the pixel at i+r+1
                // and removing the one at i-r, both clamped, so each output costs constant time
                // for any r. Alpha uses the unsigned shift so an opaque pixel adds 255, not -1.
                dst[start + i * step] = ((a / window) << 24) | ((red / window) << 16)
                        | ((green / window) << 8) | (blue / window);
                int in = src[start + clamp(i + r + 1, length) * step];
                int out = src[start + clamp(i - r, length) * step];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                green += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                blue += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(Charset.forName("UTF-8")));
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation && ((BlurTransformation) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius * 31;
    }
}
