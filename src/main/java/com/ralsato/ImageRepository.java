/*
 * Holds user, device and contact bitmaps in memory, keyed by integer id, as one shared instance.
 * Each kind has a store method, a stored-image getter and a lazily created default; the device and
 * contact getters return their default in place of a missing image, while the user getter returns
 * null.
 */
package com.ralsato;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import com.ralsato.util.BitmapUtil;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ImageRepository
{
    /**
     * SparseArray maps int ids to bitmaps without boxing; storing under an existing id replaces
     * the bitmap.
     */
    private final SparseArray<Bitmap> userImages = new SparseArray<>();
    private final SparseArray<Bitmap> deviceImages = new SparseArray<>();
    private final SparseArray<Bitmap> contactImages = new SparseArray<>();
    /**
     * Each default is created on the first call of its getDefault method and then reused for every
     * id.
     */
    private Bitmap defaultDeviceBitmap;
    private Bitmap defaultContactBitmap;
    private Bitmap defaultUserBitmap;
    private final Context context;

    @Inject
    public ImageRepository(final Context context)
    {
        this.context = context;
    }

    public Bitmap getStoredUserImage(final int userId)
    {
        return userImages.get(userId);
    }

    /**
     * Renders the avatar through BitmapUtil on the first call; later calls, for any userId, return
     * that same bitmap.
     */
    public Bitmap getDefaultUserImage(final int userId)
    {
        if (defaultUserBitmap == null) {
            defaultUserBitmap = BitmapUtil.getBitmap(context, R.drawable.ic_default_user_avatar);
        }

        return defaultUserBitmap;
    }

    public void storeUserImage(final int userId,
                                 final Bitmap bitmap)
    {
        userImages.put(userId, bitmap);
    }

    /**
     * The fallback is defaultDeviceBitmap, which stays null until getDefaultDeviceImage has run
     * once, so a miss before that returns null.
     */
    public Bitmap getStoredDeviceImage(int deviceId)
    {
        final Bitmap bitmap = deviceImages.get(deviceId);
        return bitmap == null ? defaultDeviceBitmap : bitmap;
    }

    public Bitmap getDefaultDeviceImage(final int deviceId)
    {
        if (defaultDeviceBitmap == null)
        {
            defaultDeviceBitmap = BitmapFactory.decodeResource(context.getResources(),
                                                               R.drawable.ic_photo_camera_default);
        }

        return defaultDeviceBitmap;
    }

    public void storeDeviceImage(int deviceId, Bitmap bitmap)
    {
        deviceImages.put(deviceId, bitmap);
    }

    /**
     * Same rule as devices: a miss returns defaultContactBitmap, null until
     * getDefaultContactBitmap has run.
     */
    public Bitmap getStoredContactImage(final int contactId)
    {
        final Bitmap bitmap = contactImages.get(contactId);
        return bitmap == null ? defaultContactBitmap : bitmap;
    }

    /**
     * Decodes the same camera drawable as the device default but keeps a separate bitmap.
     */
    public Bitmap getDefaultContactBitmap(final int contactId)
    {
        if (defaultContactBitmap == null)
        {
            defaultContactBitmap = BitmapFactory.decodeResource(context.getResources(),
                                                                R.drawable.ic_photo_camera_default);
        }

        return defaultContactBitmap;
    }

    public void storeContactImage(final int contactId,
                                  final Bitmap bitmap)
    {
        contactImages.put(contactId, bitmap);
    }
}
