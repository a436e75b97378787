/*
 * Caches device and user bitmaps in memory, filling them from the device API, the image service or
 * demo data. updateAll takes the device list from DeviceService when it has entries and from the
 * API otherwise, then fetches each device image whose cache slot is empty or for which a forced
 * update is pending. An image that fails to load or decode falls back to a drawable chosen from
 * the child profile's gender. Results reach the single listener set through setonImageUpdated.
 * User photos live in a separate map keyed by user id and are filled by updateUserPhoto, and in
 * demo mode devices and pictures come from DemoManager instead.
 */
package com.ralsato;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.content.res.AppCompatResources;
import android.util.Pair;

import com.ralsato.api.FilipErrorList;
import com.ralsato.api.v2.DeviceApi;
import com.ralsato.model.Device;
import com.ralsato.service.DeviceService;
import com.ralsato.ui.ImageUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.ResponseCallback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class ImageManager
{
    private static final String TAG = "ImageManager";

    /**
     * Set after construction through setDeviceService; while it is null, GetDevices always asks
     * the API for the device list.
     */
    private DeviceService deviceService;
    private final DeviceApi deviceApi;
    private final Context   mContext;
    /**
     * Also set after construction; updateUserPhoto dereferences it, so setImageService must have
     * run before that call.
     */
    private ImageService imageService;

    public void setDeviceService(DeviceService deviceService)
    {
        this.deviceService = deviceService;
    }

    public void setImageService(ImageService imageService)
    {
        this.imageService = imageService;
    }

    public interface Callbacks
    {
        void onImageUpdated(Device device, Bitmap image);
    }

    private Callbacks mCallbacks;

    /**
     * Device photos keyed by the Device object itself, so lookups depend on Device's equals and
     * hashCode; mdevices holds the last device list and is what the lookups by int id search.
     */
    private Map<Device, Bitmap> mdevicesPhoto = new HashMap<>();
    private Collection<Device>  mdevices      = new ArrayList<>();

    private Map<Integer, Bitmap> mUsersPhoto = new HashMap<>();

    /**
     * Pending forced refresh: while true, devices that already hold a photo are fetched again; it
     * is cleared once the fetch loop has run.
     */
    private boolean mbForceUpdate = false;

    public ImageManager(DeviceApi deviceApi, Context context)
    {
        this.deviceApi = deviceApi;
        this.mContext = context;
    }

    private void GetDevices()
    {
        // Without a device API nothing is loaded, demo data included.
        if (deviceApi != null)
        {
            if (DemoManager.INSTANCE.isDemoModeRunning() == false)
            {
                Collection<Device> devices = null;
                if(deviceService != null)
                {
                    devices = deviceService.getListDevices();
                }
                // A missing or empty local list triggers an API request; otherwise the local list
                // is used as it stands and no list request is made.
                if(devices == null || devices.size() == 0)
                {
                    deviceApi.getDevices(new Callback<List<Device>>()
                    {
                        @Override
                        public void success(List<Device> devices, Response response)
                        {
                            // The network list replaces mdevices, which getImage(int) and
                            // getDefaultPhoto(int) search.
                            mdevices = devices;

                            for (Device device : mdevices)
                            {
                                // A device is fetched only when its slot is empty or a forced
                                // update is pending.
                                if(mdevicesPhoto.get(device) == null || mbForceUpdate)
                                {
                                    fetchImage(device);
                                }
                            }
                            mbForceUpdate = false;
                        }

                        @Override
                        public void failure(RetrofitError error)
                        {
                            FilipErrorList.newInstance(error);
                        }
                    });
                }
                else
                {
                    mdevices = devices;
                    for (Device device : mdevices)
                    {
                        if(mdevicesPhoto.get(device) == null || mbForceUpdate)
                        {
                            fetchImage(device);
                        }
                    }
                    mbForceUpdate = false;
                }
            }
            else
            {
                // Demo mode fills the map straight from DemoManager and never calls the listener.
                mdevices = DemoManager.INSTANCE.getDeviceCollection();
                for (Device device : mdevices)
                {
                    final Bitmap bm = DemoManager.INSTANCE.getDeviceImage(device.getId());
                    mdevicesPhoto.put(device, bm);
                }
            }
        }
    }

    private void fetchImage(final Device device)
    {
        deviceApi.getChildImage(device.getId(), new ResponseCallback()
        {
            @Override
            public void success(Response response)
            {
                synchronized (mdevicesPhoto)
                {
                    Bitmap imgpage = null;
                    try
                    {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The bounds-only pass reads dimensions and returns no bitmap, so imgpage
                        // stays null until the second decode; a sample size of 4 from ImageUtil
                        // for the 100 by 100 target would decode a 400 by 400 image at 100 by 100.
                        options.inJustDecodeBounds = true;
                        imgpage = BitmapFactory.decodeStream(response.getBody().in(), null, options);

                        options.inSampleSize = ImageUtil.calculateInSampleSize(options, 100, 100);
                        options.inJustDecodeBounds = false;
                        // The body stream is read a second time for the real decode; a null result
                        // is still put into the map before the fallback below runs.
                        imgpage = BitmapFactory.decodeStream(response.getBody().in(), null, options);

                        mdevicesPhoto.put(device, imgpage);
                    }
                    catch (Exception e)
                    {
                        Timber.e("Unable to load image.", e.getMessage());
                    }
                    // A null bitmap here means the decode produced nothing or threw, so the
                    // gender-based fallback is requested instead of notifying.
                    if (imgpage != null)
                    {
                        Timber.i("Image device \"" + device.getFirstName() + "\" (Id: " +
                                 device.getId() + ") Loaded");
                        if ((mCallbacks != null) && (imgpage != null))
                        {
                            mCallbacks.onImageUpdated(device, imgpage);
                        }
                    }
                    else
                    {
                        Timber.e("Image dev Id: " + device.getId() + " Not Found");
                        retrieveDefaultPhoto(device);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error)
            {
                // A transport or HTTP error also ends in the gender-based fallback.
                Timber.e("Unable to load image.", (error.getCause() != null)? error.getCause().toString(): "");
                retrieveDefaultPhoto(device);
            }
        });
    }

    public void setonImageUpdated(Callbacks callback)
    {
        // Only one listener is kept: a second call replaces the first, and null stops
        // notifications.
        mCallbacks = callback;
    }

    public Bitmap getImage(Device device)
    {
        // On a miss, getDefaultPhoto searches by id, so it can still find a photo stored under
        // another Device object with the same id.
        Bitmap b = mdevicesPhoto.get(device);
        if(b == null)
            b = getDefaultPhoto(device);

        return b;
    }

    public Bitmap getImage(int id)
    {
        Device devitem = null;
        for(Device device : mdevices)
        {
            if(device.getId().compareTo(id) == 0)
            {
                devitem = device;
                break;
            }
        }

        // Unlike getImage(Device), this returns null when no device in mdevices has the id, with
        // no default drawable.
        Bitmap b = null;

        if(devitem != null)
            b = getImage(devitem);

        return b;
    }

    public int getCount()
    {
        // Counts cached photos, which can differ from the number of devices, for example zero
        // right after ClearImages.
        return mdevicesPhoto.size();
    }

    public void updateImage(Device device, Bitmap image)
    {
        // The listener hears only about a non-null image, though a null image still overwrites the
        // stored one.
        mdevicesPhoto.put(device, image);
        if (mCallbacks != null && mdevicesPhoto.get(device) != null)
        {
            mCallbacks.onImageUpdated(device, image);
        }
    }

    public void ClearImages()
    {
        Timber.i("ClearImages()");

        mdevicesPhoto.clear();
    }

    public void updateAll(boolean forceUpdate)
    {
        Timber.i("updateAll( " + forceUpdate + " ");

        // Both values end up fetching every device image: false clears the cache first so every
        // slot is empty, while true keeps the old bitmaps visible until their replacements arrive.
        mbForceUpdate = forceUpdate;

        if (mbForceUpdate == false)
        {
            ClearImages();
        }
        GetDevices();
    }

    private Bitmap parseImageResponse(Response response)
    {
        try
        {
            // Only status 200 is decoded; any other status or a read failure yields null.
            if(response.getStatus() == 200) {
                return BitmapFactory.decodeStream(response.getBody().in());
            }
        }
        catch (IOException e)
        {
            Timber.e("Error parsing Image Response : " + e.getMessage());
        }
        return null;
    }

    private void retrieveDefaultPhoto(final Device device)
    {
        // Zips the child profile with a second image request whose errors become null, so only a
        // profile failure reaches the error branch; the work runs on a new thread and the result
        // is handled on the main thread.
        Observable
                .zip(
                        deviceApi.getChildProfile(device.getId()),
                        deviceApi.getChildImage(device.getId())
                                .map(response -> parseImageResponse(response))
                                .onErrorReturn(error -> null),
                        (childProfile, bitmap) -> Pair.create(childProfile, bitmap))
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> {
                            Bitmap bitmap = getBitmapFromVectorDrawable(mContext, R.drawable.ic_child_other);
                            // Gender 1 selects ic_child_boy, 2 selects ic_child_girl and any other
                            // value keeps ic_child_other; the chosen drawable is stored as the
                            // device's photo.
                            if (result.first.getGender() == 1)
                                bitmap = getBitmapFromVectorDrawable(mContext, R.drawable.ic_child_boy);
                            else if (result.first.getGender() == 2)
                                bitmap = getBitmapFromVectorDrawable(mContext, R.drawable.ic_child_girl);
                            mdevicesPhoto.put(device, bitmap);
                            if ((mCallbacks != null) && (bitmap != null))
                            {
                                mCallbacks.onImageUpdated(device, bitmap);
                            }
                        }, error -> {
                            // On a profile failure the default goes to the listener but is not
                            // stored, so the map keeps whatever it held before.
                            Bitmap defaultPhoto = getDefaultPhoto(device);
                            if ((mCallbacks != null) && (defaultPhoto != null))
                            {
                                mCallbacks.onImageUpdated(device, defaultPhoto);
                            }
                        });
    }

    public Bitmap getDefaultPhoto(Device device)
    {
        return getDefaultPhoto(device.getId());
    }

    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        Drawable drawable = AppCompatResources.getDrawable(context, drawableId);

        // Below API 21 the drawable is wrapped and mutated through DrawableCompat so changes stay
        // on this copy.
        if (Build.VERSION.SDK_INT < 21) {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }

        // Rendered at the drawable's intrinsic size, so both dimensions must be positive or
        // createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    public Bitmap getDefaultPhoto(int deviceid)
    {
        Bitmap b = null;

        for(Device dev : mdevices)
        {
            if(dev.getId().compareTo(deviceid) == 0)
            {
                // A photo already cached for a device with this id wins; only when none exists is
                // the boy drawable rendered, as a new bitmap on each call.
                b = mdevicesPhoto.get(dev);
                break;
            }
        }

        if (b == null)
        {
            b = getBitmapFromVectorDrawable(mContext, R.drawable.ic_child_boy);
            Timber.i("Using default photo for device " + deviceid);
        }

        return b;
    }

    public void clearUsersPhoto()
    {
        mUsersPhoto.clear();
    }

    public void addUserPhoto(int userId, Bitmap bitmap)
    {
        mUsersPhoto.put(userId, bitmap);
    }

    public void updateUserPhoto(final int userId)
    {
        // Fetched on the io scheduler and stored on the main thread; errors are ignored, leaving
        // any earlier photo for this user in place.
        imageService.getUserPicture(userId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<Bitmap>()
                           {
                               private Disposable disposable;

                               @Override
                               public void onSubscribe(Disposable disposable)
                               {
                                   this.disposable = disposable;
                               }

                               @Override
                               public void onNext(Bitmap bitmap)
                               {
                                   addUserPhoto(userId, bitmap);
                               }

                               @Override
                               public void onComplete()
                               {
                                   disposable.dispose();
                               }

                               @Override
                               public void onError(Throwable throwable)
                               {

                               }
                           }
                );
    }

    public boolean isUserPhoto(int userId)
    {
        Bitmap bitmap;

        // In demo mode the answer comes from DemoManager and the local user map is not consulted.
        if(DemoManager.INSTANCE.isDemoModeRunning() == false)
        {
            bitmap = mUsersPhoto.get(userId);
        }
        else
        {
            bitmap = DemoManager.INSTANCE.getUserOrDefaultPicture(userId);
        }

        return bitmap != null;
    }

    public Bitmap getUserPhoto(int userId)
    {
        Bitmap bitmap;

        if(DemoManager.INSTANCE.isDemoModeRunning() == false)
        {
            bitmap = mUsersPhoto.get(userId);
        }
        else
        {
            bitmap = DemoManager.INSTANCE.getUserOrDefaultPicture(userId);
        }

        // A missing photo falls back to a freshly rendered default avatar, so callers get a bitmap
        // either way.
        return bitmap != null ? bitmap : getBitmapFromVectorDrawable(mContext, R.drawable.ic_default_user_avatar);
    }
}
