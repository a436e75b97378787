/*
 * Builds a map pin bitmap once, in the constructor. The pin drawable is recolored to the given
 * color, and the avatar, if given, is drawn as a circle inside it; getBitmap returns the result.
 */
package com.ralsato.ui.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;

import com.ralsato.R;

public class DeviceMarker {

    private static final String TAG = "DeviceMarker";

    private Context context;

    public Bitmap getBitmap() {
        return deviceMarker;
    }

    private Bitmap deviceMarker;

    public DeviceMarker(Context context, Bitmap avatar, int color) {
        this.context = context;
        deviceMarker = generateMarker(avatar, color);
    }

    private Bitmap generateMarker(Bitmap avatar, int color) {
        // decodeResource returns an immutable bitmap, so a mutable ARGB_8888 copy is made.
        // tintBitmap then draws that copy into a fresh bitmap, and the avatar is painted onto the
        // fresh one.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_pin).copy(Bitmap.Config.ARGB_8888, true);
        Bitmap tintedBitmap = tintBitmap(bitmap, color);
        generateBitmap(tintedBitmap, avatar);
        return tintedBitmap;
    }

    private void generateBitmap(Bitmap bitmap, Bitmap icon) {
        Canvas canvas = new Canvas(bitmap);
        int width = bitmap.getWidth();
        // The avatar sits in a width-sized square at the top, inset by 7% of the width on each
        // side. For a 100-pixel-wide pin the bounds run from 7 to 93 on both axes.
        int iconBorderWidth = (int) (width * 0.07);
        int iconWidth = width - iconBorderWidth;
        // Without an avatar, the plain tinted pin is returned.
        if (icon != null) {
            RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), icon);
            roundedDrawable.setCircular(true);
            roundedDrawable.setBounds(iconBorderWidth, iconBorderWidth, iconWidth, iconWidth);
            roundedDrawable.draw(canvas);
        }
    }

    private static Bitmap tintBitmap(Bitmap bitmap, int color) {
        Paint paint = new Paint();
        // SRC_IN keeps the pin's alpha shape and replaces its colors with the given color.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        Bitmap bitmapResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasResult = new Canvas(bitmapResult);
        canvasResult.drawBitmap(bitmap, 0, 0, paint);
        return bitmapResult;
    }

}
