package com.ralsato.ui;

import android.graphics.BitmapFactory;

public class ImageUtil {

    private ImageUtil() {
    }

    /**
     * The largest power of two to sample the image down by while both sides stay at least the
     * requested size. options must hold the size read with inJustDecodeBounds. For example a
     * 1000x800 image asked at 100x100 gives 4 (250x200); one already smaller gives 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
}
