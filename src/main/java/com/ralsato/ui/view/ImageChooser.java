/*
 * A compound view that shows a round photo with an edit button over it. Until an image is set, it
 * shows a camera placeholder centered at its own size. setImageBitmap keeps the bitmap and shows
 * it through a circular drawable fitted to the view. setImageDrawable first draws the drawable
 * into a bitmap of its intrinsic size and then passes that bitmap on. A tap on the edit button is
 * forwarded to the Callback registered with setCallback.
 */
package com.ralsato.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralsato.R;

public class ImageChooser extends RelativeLayout {

    private ImageView mImageView;
    /**
     * The last bitmap passed to setImageBitmap. restoreDefault doesn't clear it, so getImageBitmap
     * still returns it after the placeholder is back.
     */
    private Bitmap mBitmap;
    private View mEditButton;
    private Callback mCallback;

    public ImageChooser(Context context) {
        super(context);
        initialize();
    }

    public ImageChooser(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ImageChooser(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        // The circular drawable is built from the stored bitmap itself, so the bitmap returned by
        // getImageBitmap is the one being displayed.
        RoundedBitmapDrawable draw = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
        draw.setCircular(true);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mImageView.setImageDrawable(draw);
    }

    public void setImageDrawable(Drawable drawable) {
        // Uses the intrinsic size, so a drawable whose intrinsic width or height is not positive
        // makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must cover the whole canvas before drawing, or the drawable renders at its
        // old bounds.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        setImageBitmap(Bitmap.createScaledBitmap(bitmap, canvas.getWidth(), canvas.getHeight(), true));
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    public Bitmap getImageBitmap() {
        return mBitmap;
    }

    /**
     * If no inflater is returned, no child views are added and mImageView stays null. Of the
     * methods here, only restoreDefault checks for that.
     */
    private void initialize() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // With a null root, the layout's root attributes aren't applied by the inflater, and
            // addView gives the child default layout params.
            View view = inflater.inflate(R.layout.view_image_chooser, null);
            addView(view);

            mImageView = (ImageView) view.findViewById(R.id.profile_image);
            mImageView.setScaleType(ImageView.ScaleType.CENTER);
            mImageView.setImageResource(R.drawable.ic_photo_camera_default);
            mEditButton = view.findViewById(R.id.action_edit);
            // The callback is read when the click happens, so setCallback may be called after
            // construction. Clicks before then do nothing.
            mEditButton.setOnClickListener(v -> {
                if (mCallback != null) {
                    mCallback.choose();
                }
            });
        }
    }

    public void restoreDefault() {
        if (mImageView != null) {
            mImageView.setScaleType(ImageView.ScaleType.CENTER);
            mImageView.setImageResource(R.drawable.ic_photo_camera_default);
        }
    }

    /**
     * Implemented by the owner to start picking an image when the edit button is tapped.
     */
    public interface Callback {
        void choose();
    }

}
