/*
 * Runs the app's device-related server calls and reports every result by posting a DeviceEvent or
 * ServiceFailureEvent on the Otto bus, not by returning it. Older calls use Retrofit callbacks and
 * newer ones use Rx observables run on the io scheduler and observed on the main thread. The class
 * keeps in-memory caches that other screens read directly: the device list (guarded by the static
 * _locker), the safe zones, device bitmaps by id, and the devices found in the phone's contacts.
 * Many methods first check DemoManager's demo mode and, when it is running, post canned
 * DemoManager data from a Handler on the caller's main looper instead of calling the server. The
 * device-list fetches first run a token check: a valid or renewed token lets the request go ahead,
 * a failed renewal sends the user to login, and any other result sends the user to the welcome
 * screen.
 */
package com.ralsato.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Pair;

import com.ralsato.AppPreferencesManager;
import com.ralsato.DemoManager;
import com.ralsato.ImageManager;
import com.ralsato.SessionManager;
import com.ralsato.TokenManager;
import com.ralsato.api.FilipErrorList;
import com.ralsato.api.call.RegisterV2;
import com.ralsato.api.call.models.BaseListResponse;
import com.ralsato.api.call.models.CallLogItem;
import com.ralsato.api.v2.AccountApi;
import com.ralsato.api.v2.DeviceApi;
import com.ralsato.api.v2.DeviceApiV2;
import com.ralsato.model.ActivationCode;
import com.ralsato.model.ChildProfile;
import com.ralsato.model.Device;
import com.ralsato.model.DeviceSettings;
import com.ralsato.model.Language;
import com.ralsato.model.LocationHistory;
import com.ralsato.model.OtherDeviceSettings;
import com.ralsato.model.SafeZone;
import com.ralsato.model.common.BaseResponse;
import com.ralsato.service.event.DeviceEvent;
import com.ralsato.service.event.ServiceFailureEvent;
import com.ralsato.ui.ImageUtil;
import com.ralsato.util.ContactUtil;
import com.ralsato.util.TimeUtil;
import com.squareup.otto.Bus;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.Nullable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.ResponseBody;

import retrofit.Callback;
import retrofit.ResponseCallback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import retrofit2.Retrofit;

import timber.log.Timber;

@Singleton
public class DeviceService {
    /**
     * Static, so one lock is shared by every instance. It guards replacing and copying listDevices
     * in getListDevices, clearListDevices, updateListDevices and the device-list fetches.
     */
    static final Lock _locker = new ReentrantLock();
    private static final String TAG = DeviceService.class.getName();
    /**
     * The device cache. Depending on the path, it is refilled in place or replaced with a new list
     * by getDevices, getDevicesWithSafeZones and updateListDevices.
     */
    public List<Device> listDevices = new ArrayList<Device>();
    /**
     * Replaced only by getDevicesWithSafeZones, and read by MyAsyncTask when it posts its event.
     */
    public List<com.ralsato.model.SafeZone> listSafeZones = new ArrayList<SafeZone>();
    /**
     * Set by the injection adapter after the constructor runs, so it cannot be used inside the
     * constructor.
     */
    @Inject
    ImageManager imageManager;
    @Inject
    AppPreferencesManager preferencesManager;
    private Bus bus;
    private DeviceApi deviceApi;
    /**
     * Recreated from the supplied Context on each demo-mode call, so delayed demo results run on
     * that context's main looper.
     */
    private Handler handler;
    private TokenManager tokenManager;
    private SessionManager sessionManager;
    private AccountApi accountApi;
    private DeviceApiV2 deviceApiV2;
    /**
     * Built anew for each Rx error and passed to BaseResponse.create together with the error.
     */
    private Retrofit.Builder retrofit;
    /**
     * Maps a device id to the device for devices whose name and GSM number were found in the
     * phone's contacts. MyAsyncTask replaces the whole map on each run.
     */
    private Map<Integer, Device> mapDevicesContacts = new HashMap<>();
    private Map<Integer, Bitmap> deviceImages;

    /**
     * Constructs a new instance of DeviceService class.
     */
    @Inject
    public DeviceService(Bus bus, DeviceApi deviceApi, DeviceApiV2 deviceApiV2, AccountApi accountApi,
                         SessionManager sessionManager, TokenManager tokenManager, Retrofit.Builder retrofitBinding) {
        this.bus = bus;
        this.deviceApi = deviceApi;
        this.deviceApiV2 = deviceApiV2;
        this.accountApi = accountApi;
        this.sessionManager = sessionManager;
        this.tokenManager = tokenManager;
        this.retrofit = retrofitBinding;
        // Maintain device image cache. (Key: device id, Value: device image)
        deviceImages = Collections.synchronizedMap(new HashMap<Integer, Bitmap>());
    }

    /**
     * Returns the live map itself, so the caller sees later updates and whichever map the next
     * contacts scan installs.
     */
    public Map<Integer, Device> getMapDevicesContacts() {
        return this.mapDevicesContacts;
    }

    /**
     * return the locally cached list of devices. This allows activities to get data immediately
     * without waiting for rest service to return data.
     */
    public List<Device> getListDevices() {

        // create new list, but need to locks first.
        _locker.lock();
        List<Device> devices = new ArrayList<Device>();
        try {
            devices.addAll(listDevices);
        } finally {
            _locker.unlock();
        }
        return devices;
    }

    public List<SafeZone> getListSafeZones() {
        return listSafeZones;
    }

    /**
     * Assigns a new empty list rather than clearing the old one, so a list already handed out by
     * reference, such as one posted in an event, keeps its contents.
     */
    public void clearListDevices() {
        _locker.lock();
        this.listDevices = new ArrayList<Device>();
        _locker.unlock();
    }

    /**
     * Refills the existing list in place, so anyone holding the same list reference sees the new
     * contents.
     */
    public void updateListDevices(Collection<Device> listUpdate) {
        _locker.lock();
        Timber.i(" Updating devices cache");
        this.listDevices.clear();
        this.listDevices.addAll(listUpdate);
        Timber.i(" " + listDevices.size() + " device(s) in cache.");

        _locker.unlock();
    }

    /**
     * Fetches every device and posts a Get event for each device whose id matches. No match posts
     * nothing, and duplicate ids post one event each. The cache is not updated; only the last
     * map-request time is recorded.
     */
    public void getDevice(final int deviceId) {
        deviceApi.getDevices(new Callback<List<Device>>() {
            @Override
            public void success(List<Device> devices, Response response) {
                preferencesManager.setLastTimeMapRequest(System.currentTimeMillis());

                for (Device device : devices) {
                    if (deviceId == device.id) {
                        bus.post(new DeviceEvent.Get(device));
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                FilipErrorList errorList = FilipErrorList.newInstance(error);
                bus.post(new DeviceEvent.GetFailed(errorList));
            }
        });
    }

    /**
     * Searches the cache without taking the lock and returns only the first name, or "" when no
     * device has this id.
     */
    public String getDeviceName(int deviceId) {
        String name = "";

        for (Device device : listDevices) {
            if (device.id == deviceId) {
                name = device.getFirstName();
                break;
            }
        }
        return name;
    }

    /**
     * Compares the name against each device's first and last name joined by one space, ignoring
     * case. A space is added only when both parts are present, and a last name of a single space
     * is skipped. Example: first name "Ana" and last name "Lee" give "Ana Lee", which matches "ana
     * lee". With last name " " the compared value is just "Ana". Returns -1 for an empty name or
     * when nothing matches.
     */
    public int getDeviceId(String name) {
        int deviceId = -1;
        String deviceName;

        if (!TextUtils.isEmpty(name)) {
            for (Device device : listDevices) {
                deviceName = "";
                if (!TextUtils.isEmpty(device.getFirstName())) {
                    deviceName = deviceName.concat(device.getFirstName());
                }
                if (!TextUtils.isEmpty(device.getLastName())) {
                    if ((device.getLastName().length() > 0) && (!device.getLastName().equalsIgnoreCase(" "))) {
                        if (deviceName.length() > 0) {
                            deviceName = deviceName.concat(" ");
                        }
                        deviceName = deviceName.concat(device.getLastName());
                    }
                }
                if (deviceName.equalsIgnoreCase(name)) {
                    deviceId = device.getId();
                    break;
                }
            }
        }
        return deviceId;
    }

    public void getDevices() {

        if (!DemoManager.INSTANCE.isDemoModeRunning()) {
            tokenManager.setAccountApi(accountApi, "getDevices");

            tokenManager.checkToken(this.sessionManager, new TokenManager.Callbacks() {
                @Override
                public void onTokenChecked(TokenManager.TokenResult tokenResult) {
                    if (tokenResult == TokenManager.TokenResult.Valid || tokenResult == TokenManager.TokenResult.ReNewTokenSucceeded) {
                        deviceApi.getDevices
                                (new Callback<List<Device>>() {
                                    @Override
                                    public void success(List<Device> listDevices, Response response) {
                                        try {
                                            // A null Response is treated as status 200, so the
                                            // server list replaces the cache.
                                            int responseStatus = 0;

                                            preferencesManager.setLastTimeMapRequest(System.currentTimeMillis());
                                            if (response != null) {
                                                responseStatus = response.getStatus();
                                            } else {
                                                // SUCCESS
                                                responseStatus = 200;
                                            }
                                            Timber.i(" getDevices() status=" + responseStatus);
                                            // acquire lock to update local cache of devices.
                                            _locker.lock();
                                            // The server list, when it has a body, replaces the
                                            // cache when it is a 200, or when the cache is null or empty.
                                            // Otherwise the cache is kept and posted instead.
                                            // Example: a non-200 success with 3 cached devices
                                            // posts those 3.
                                            if (listDevices != null && (responseStatus == 200 || DeviceService.this.listDevices == null
                                                    || DeviceService.this.listDevices.size() <= 0)) {
                                                DeviceService.this.listDevices = listDevices;
                                            } else {
                                                Timber.i(" Using cache for devices list");
                                                listDevices = DeviceService.this.listDevices;
                                            }
                                            // release lock
                                            _locker.unlock();

                                            // Posted after the lock is released. The posted list
                                            // is either the new cache or the existing one, and the
                                            // same list object is shared with subscribers.
                                            bus.post(new DeviceEvent.All(listDevices, false));
                                            String devicenames = "";
                                            for (Device device : listDevices) {
                                                devicenames = devicenames.concat(device.toString());
                                            }
                                            Timber.i(" Devices:[" + devicenames + "]");
                                        } catch (Exception e) {
                                            Timber.e("Unable to get devices.", e.getMessage());
                                        }
                                    }

                                    // Here listDevices is the service's cache field, not the
                                    // success parameter. An empty cache counts as unavailable and
                                    // leads to GetFailed.
                                    @Override
                                    public void failure(RetrofitError error) {

                                        // pass back the cached list of devices, if one is available.
                                        if (listDevices != null && listDevices.size() > 0) {
                                            Timber.e("Error when getting devices. Using devices cache.");
                                            bus.post(new DeviceEvent.All(listDevices, false));
                                        } else {
                                            Timber.e("Error when getting devices.");
                                            FilipErrorList errorList = FilipErrorList.newInstance(error);
                                            bus.post(new DeviceEvent.GetFailed(errorList));
                                        }
                                    }
                                });
                    } else if (tokenResult == TokenManager.TokenResult.ReNewTokenFailed) {
                        // Reached only when the token check reports that renewal failed. Any
                        // result other than valid, renewed or renewal-failed falls through to the
                        // welcome screen.
                        tokenManager.toLoginActivity();
                    } else {
                        tokenManager.toWelcomeActivity();
                    }
                }
            });
        } else {
            // In demo mode the demo devices are posted at once, on the calling thread, and the
            // cache is left untouched.
            preferencesManager.setLastTimeMapRequest(System.currentTimeMillis());
            Collection<Device> listDevices = DemoManager.INSTANCE.getDeviceCollection();
            this.bus.post(new DeviceEvent.All(listDevices, false));
        }
    }

    /**
     * Replaces both caches with copies of the server collections, then posts an All event carrying
     * the original collections and the bRefreshTimer flag. After that, updateDeviceContacts starts
     * a contacts scan, which posts a second All event with the refresh flag set to false.
     */
    public void getDevicesWithSafeZones(Context context, final boolean bRefreshTimer) {

        if (!DemoManager.INSTANCE.isDemoModeRunning()) {
            tokenManager.setAccountApi(accountApi, "getDevicesWithSafeZones");
            tokenManager.checkToken(this.sessionManager, new TokenManager.Callbacks() {

                @Override
                public void onTokenChecked(TokenManager.TokenResult tokenResult) {

                    if (tokenResult == TokenManager.TokenResult.Valid || tokenResult == TokenManager.TokenResult.ReNewTokenSucceeded) {
                        deviceApi.getDevicesWithSafeZones(new Callback<Pair<Collection<Device>, Collection<SafeZone>>>() {
                            @Override
                            public void success(Pair<Collection<Device>, Collection<SafeZone>> devicePair, Response response) {
                                try {
                                    preferencesManager.setLastTimeMapRequest(System.currentTimeMillis());
                                    DeviceEvent.All theEvent = new DeviceEvent.All(devicePair.first, bRefreshTimer);
                                    theEvent.theSafeZones = devicePair.second;
                                    _locker.lock();
                                    // Only the device list is swapped under the lock; the
                                    // safe-zone list is assigned without it.
                                    listDevices = new ArrayList<Device>(devicePair.first);
                                    _locker.unlock();
                                    listSafeZones = new ArrayList<SafeZone>(devicePair.second);
                                    bus.post(theEvent);

                                    updateDeviceContacts();
                                    String devicenames = "";
                                    for (Device device : listDevices) {
                                        devicenames = devicenames.concat(device.toString());
                                    }
                                    String zonenames = "";
                                    for (SafeZone zone : listSafeZones) {
                                        zonenames = zonenames.concat(zone.toString());
                                    }
                                    Timber.i("Devices:[" + devicenames + "], SafeZones=[" + zonenames + "]");
                                } catch (Exception e) {
                                    Timber.e("Unable to get devices or SafeZones.", e.getMessage());
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                FilipErrorList errorList = FilipErrorList.newInstance(error);
                                bus.post(new DeviceEvent.GetFailed(errorList));
                            }
                        });
                    } else if (tokenResult == TokenManager.TokenResult.ReNewTokenFailed) {
                        tokenManager.toLoginActivity();
                    } else {
                        tokenManager.toWelcomeActivity();
                    }
                }
            });
        } else {
            // In demo mode both caches are filled immediately, but the event and the contacts scan
            // wait 500 ms on the main looper of the given context.
            preferencesManager.setLastTimeMapRequest(System.currentTimeMillis());
            Collection<Device> listDevices = DemoManager.INSTANCE.getDeviceCollection();
            Collection<SafeZone> listSafeZones = DemoManager.INSTANCE.getSafeZoneCollection();
            final Pair<Collection<Device>, Collection<SafeZone>> devicePair =
                    new Pair<Collection<Device>, Collection<SafeZone>>(listDevices, listSafeZones);
            final DeviceEvent.All theEvent = new DeviceEvent.All(devicePair.first, bRefreshTimer);
            theEvent.theSafeZones = devicePair.second;
            _locker.lock();
            this.listDevices = new ArrayList<Device>(devicePair.first);
            _locker.unlock();
            this.listSafeZones = new ArrayList<SafeZone>(devicePair.second);
            handler = new Handler(context.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bus.post(theEvent);
                    updateDeviceContacts();
                    String devicenames = "";
                    for (Device device : DeviceService.this.listDevices) {
                        devicenames = devicenames.concat(device.toString());
                    }
                    String zonenames = "";
                    for (SafeZone zone : DeviceService.this.listSafeZones) {
                        zonenames = zonenames.concat(zone.toString());
                    }
                    Timber.i("Devices:[" + devicenames + "], SafeZones=[" + zonenames + "]");
                }
            }, 500);
        }
    }

    /**
     * Like the other Callback-based calls, a failure is reported as a generic ServiceFailureEvent
     * wrapping the RetrofitError, with nothing identifying which call failed.
     */
    public void getChildProfile(final Device device) {
        deviceApi.getChildProfile(device.getId(), new Callback<ChildProfile>() {
            @Override
            public void success(ChildProfile childProfile, Response response) {
                bus.post(new DeviceEvent.GetChildProfile(device, childProfile));
            }

            @Override
            public void failure(RetrofitError error) {
                bus.post(new ServiceFailureEvent(error));
            }
        });
    }

    /**
     * The date in milliseconds is passed straight to the server. In demo mode the matching
     * DemoManager history is posted after DemoManager's random delay.
     */
    public void getLocationHistory(Context context, final Device device, final long dateMilis) {

        if (!DemoManager.INSTANCE.isDemoModeRunning()) {
            deviceApi.getLocationHistory(device.getId(), dateMilis, new Callback<List<LocationHistory>>() {
                @Override
                public void success(List<LocationHistory> locationHistories, Response response) {
                    String locations = "";
                    for (LocationHistory location : locationHistories) {
                        locations = locations.concat(location.toString());
                    }
                    Timber.i("Location History:[" + locations + "]");
                    bus.post(new DeviceEvent.GetLocationHistory(locationHistories));
                }

                @Override
                public void failure(RetrofitError error) {
                    bus.post(new ServiceFailureEvent(error));
                }
            });
        } else {
            handler = new Handler(context.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    List<LocationHistory> locationHistories = DemoManager.INSTANCE.getLocationHistory(device, dateMilis);
                    bus.post(new DeviceEvent.GetLocationHistory(locationHistories));
                }
            }, DemoManager.INSTANCE.getRandomDelay(1, 2));
        }
    }

    /**
     * Sorts each response's data in place by CallLogItem's natural ordering, then emits just the
     * list, delivered on the main thread. In demo mode it returns an Observable of the demo log
     * with no schedulers applied, so it emits on the subscribing thread.
     */
    public Observable<List<CallLogItem>> getCallHistory(final int deviceId) {
        if (!DemoManager.INSTANCE.isDemoModeRunning()) {
            return deviceApiV2.getCallLogs(deviceId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(response -> Collections.sort(response.getData()))
                    .map(BaseListResponse::getData);
        }
        return Observable.just(DemoManager.INSTANCE.getCallLog(deviceId));
    }

    public void updateChildProfile(final Device device, final ChildProfile childProfile) {
        deviceApi.updateChildProfile(device.getId(), childProfile, new ResponseCallback() {
            @Override
            public void success(Response response) {
                bus.post(new DeviceEvent.UpdateChildProfile(device, childProfile));
            }

            @Override
            public void failure(RetrofitError error) {
                bus.post(new ServiceFailureEvent(error));
            }
        });
    }

    /**
     * A cache hit posts the bitmap at once. A miss starts a download, and fetchImage posts the
     * event when the download finishes.
     */
    public void getImage(final int deviceId) {
        Bitmap bitmap = deviceImages.get(deviceId);
        if (bitmap == null) {
            Timber.i("Download image for device " + deviceId);
            fetchImage(deviceId);
        } else {
            bus.post(new DeviceEvent.GetImage(deviceId, bitmap));
        }
    }

    /**
     * Reads only the cache and never starts a download; returns null until getImage or fetchImage
     * has stored a bitmap.
     */
    @Nullable
    public Bitmap getChildImage(int deviceId) {
        return deviceImages.get(deviceId);
    }

    /**
     * A null device does nothing and posts no event.
     */
    public void getSettings(Context context, final Device device) {
        if (device != null) {
            if (!DemoManager.INSTANCE.isDemoModeRunning()) {
                deviceApi.getDeviceSettings(device.getId(), new Callback<DeviceSettings>() {
                    @Override
                    public void success(DeviceSettings settings, Response response) {
                        bus.post(new DeviceEvent.GetSettings(device, settings));
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        bus.post(new ServiceFailureEvent(error));
                    }
                });
            } else {
                handler = new Handler(context.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DeviceSettings deviceSettings = DemoManager.INSTANCE.getDeviceSettings(device);
                        bus.post(new DeviceEvent.GetSettings(device, deviceSettings));
                    }
                }, DemoManager.INSTANCE.getRandomDelay(1, 2));
            }
        }
    }

    public void updateSettings(Context context, final Device device, final DeviceSettings settings) {
        // Stamps the current time-zone offset into the caller's settings object before sending, so
        // that object is changed even if the request fails.
        settings.setOffset(TimeUtil.currentTimeZoneOffset());
        if (!DemoManager.INSTANCE.isDemoModeRunning()) {
            deviceApi.updateDeviceSettings(device.getId(), settings, new ResponseCallback() {
                @Override
                public void success(Response response) {
                    bus.post(new DeviceEvent.SettingsUpdated(device, settings));
                }

                @Override
                public void failure(RetrofitError error) {
                    bus.post(new ServiceFailureEvent(error));
                }
            });
        } else {
            handler = new Handler(context.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // In demo mode the settings are written into DemoManager, and the posted
                    // settings are read back from it rather than taken from the argument.
                    DemoManager.INSTANCE.updateDevice(device, settings);
                    bus.post(new DeviceEvent.SettingsUpdated(device, DemoManager.INSTANCE.getDeviceSettings(device)));
                }
            }, DemoManager.INSTANCE.getRandomDelay(1, 2));
        }
    }

    public void getOtherSettings(final Device device) {
        deviceApi.getOtherDeviceSettings(device.getId(), new Callback<OtherDeviceSettings>() {
            @Override
            public void success(OtherDeviceSettings otherSettings, Response response) {
                bus.post(new DeviceEvent.GetOtherSettings(device, otherSettings));
            }

            @Override
            public void failure(RetrofitError error) {
                bus.post(new ServiceFailureEvent(error));
            }
        });
    }

    public void updateOtherSettings(final Device device, final OtherDeviceSettings otherSettings) {
        deviceApi.updateOtherDeviceSettings(device.getId(), otherSettings, new ResponseCallback() {
            @Override
            public void success(Response response) {
                bus.post(new DeviceEvent.OtherSettingsUpdated(device, otherSettings));
            }

            @Override
            public void failure(RetrofitError error) {
                bus.post(new ServiceFailureEvent(error));
            }
        });
    }

    public void turnOff(final Device device) {
        deviceApi.shutdown(device.getId(), new ResponseCallback() {
            @Override
            public void success(Response response) {
                bus.post(new DeviceEvent.PoweredOff(device));
            }

            @Override
            public void failure(RetrofitError error) {
                bus.post(new ServiceFailureEvent(error));
            }
        });
    }

    public void getLanguagesForDevice() {
        deviceApi.getLanguages(new Callback<List<Language>>() {
            @Override
            public void success(List<Language> languages, Response response) {
                bus.post(new DeviceEvent.GetLanguages(languages));
            }

            @Override
            public void failure(RetrofitError error) {
                bus.post(new ServiceFailureEvent(error));
            }
        });
    }

    public void performReset(final Device device) {
        deviceApi.resetDevice(device.getId(), new ResponseCallback() {
            @Override
            public void success(Response response) {
                bus.post(new DeviceEvent.Reset(device));
            }

            @Override
            public void failure(RetrofitError error) {
                bus.post(new ServiceFailureEvent(error));
            }
        });
    }

    /**
     * Synchronizing on the image map and checking it again means that when two downloads for the
     * same id finish, only the first decodes and caches a bitmap; the second posts the cached one.
     */
    private void fetchImage(final int deviceId) {
        deviceApi.getChildImage(deviceId, new ResponseCallback() {
            @Override
            public void success(Response response) {
                synchronized (deviceImages) {
                    Bitmap bitmap = deviceImages.get(deviceId);
                    if (bitmap == null) {
                        try {
                            // The first decode reads only the image bounds and returns no bitmap.
                            // inSampleSize is then computed for a 100 by 100 target, and the
                            // second decode produces the scaled bitmap.
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            bitmap = BitmapFactory.decodeStream(response.getBody().in(), null, options);

                            options.inSampleSize = ImageUtil.calculateInSampleSize(options, 100, 100);
                            options.inJustDecodeBounds = false;
                            bitmap = BitmapFactory.decodeStream(response.getBody().in(), null, options);

                            if (bitmap != null) {
                                deviceImages.put(deviceId, bitmap);
                            } else {
                                // If unable to load device image, get the cached list of devices, and then use the default
                                // image for this device.
                                if (listDevices != null) {
                                    for (Iterator<Device> iterator = listDevices.iterator(); iterator.hasNext(); ) {
                                        Device theDevice = iterator.next();
                                        if (theDevice.getId().compareTo(deviceId) == 0) {
                                            bitmap = DeviceService.this.imageManager.getDefaultPhoto(theDevice);
                                            break;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Timber.e("Unable to load image.", e.getMessage());
                        }
                    }
                    if (bitmap != null) {
                        bus.post(new DeviceEvent.GetImage(deviceId, bitmap));
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // On a failed request, the image that ImageManager holds for this id is posted
                // instead of a downloaded one, and nothing is cached.
                Timber.e("Unable to load image.", ((error.getCause() != null) ? error.getCause().toString() : ""));
                bus.post(new DeviceEvent.GetImage(deviceId, DeviceService.this.imageManager.getImage(deviceId)));
            }
        });
    }

    /**
     * Cleared entries are downloaded again on the next getImage call.
     */
    public void clearImages() {
        this.deviceImages.clear();
    }

    /**
     * A successful response posts the shared SUCCESS result without reading the body. Errors are
     * converted through BaseResponse.create with a freshly built Retrofit.
     */
    public void findMyWatch(Context context, int deviceId) {
        if (!DemoManager.INSTANCE.isDemoModeRunning()) {
            deviceApiV2.findMyWatch(deviceId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(body -> bus.post(new DeviceEvent.FindWatch(BaseResponse.SUCCESS)),
                            error -> bus.post(new DeviceEvent.FindWatch(BaseResponse.create(error, retrofit.build()))));
        } else {
            handler = new Handler(context.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bus.post(new DeviceEvent.FindWatch(BaseResponse.SUCCESS));
                }
            }, DemoManager.INSTANCE.getRandomDelay(1, 2));
        }
    }

    /**
     * Reflects the map installed by the latest contacts scan. While a scan is running, that map
     * may be empty or only partly filled.
     */
    public boolean isContactExist(final Device device) {
        if (mapDevicesContacts != null) {
            return mapDevicesContacts.containsKey(device.getId());
        }
        return false;
    }

    /**
     * Passes the current cache list by reference, so the scan walks whatever list object
     * listDevices points to when the task starts.
     */
    public void updateDeviceContacts() {

        MyAsyncTask theTask = new MyAsyncTask(this, listDevices);
        theTask.execute();
    }

    /**
     * Every listed permission must be granted. Calling it with no permissions returns true.
     */
    private boolean hasPermissions(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(preferencesManager.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The raw response body string is parsed into a BaseResponse for the Register event, so a
     * server-level error inside a successful HTTP reply reaches subscribers through that parsed
     * result.
     */
    public void registerDeviceV2(String name, String gsmNumber, int type, String activationCode, String photo) {
        RegisterV2.Request request = new RegisterV2.Request(name, gsmNumber, type, activationCode, photo);
        deviceApiV2.registerDeviceV2(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> bus.post(new DeviceEvent.Register(BaseResponse.create(body.string()))),
                        error -> bus.post(new DeviceEvent.Register(BaseResponse.create(error, retrofit.build()))));
    }

    /**
     * Any successful reply posts the shared SUCCESS result; the body is ignored.
     */
    public void unRegisterDeviceV2(int deviceId) {
        deviceApiV2.unRegisterDeviceV2(deviceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                    bus.post(new DeviceEvent.UnRegister(BaseResponse.SUCCESS));
                }, error -> bus.post(new DeviceEvent.UnRegister(BaseResponse.create(error, retrofit.build()))));
    }

    @SuppressLint("CheckResult")
    public void sendActivationCode(int operatorId, String gsmNumber, int type) {
        ActivationCode code = new ActivationCode(operatorId, gsmNumber, type);
        deviceApiV2.sendActivationCode(code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> bus.post(new DeviceEvent.ActivationCode(BaseResponse.create(body.string()))),
                        error -> bus.post(new DeviceEvent.ActivationCode(BaseResponse.create(error, retrofit.build()))));
    }

    /**
     * The device id is carried in the event so subscribers can tell which device a profile belongs
     * to.
     */
    @SuppressLint("CheckResult")
    public void getDeviceProfile(final int deviceId) {
        deviceApiV2.getDeviceProfile(deviceId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        bus.post(new DeviceEvent.GetChildProfileV2(BaseResponse.create(responseBody.string()), deviceId));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        bus.post(new DeviceEvent.GetChildProfileV2(BaseResponse.create(throwable, retrofit.build()), deviceId));
                    }
                });
    }

    @SuppressLint("CheckResult")
    public void setDeviceProfile(int deviceId, ChildProfile childProfile) {
        deviceApiV2.setDeviceProfile(deviceId, childProfile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> bus.post(new DeviceEvent.UpdateProfileV2(BaseResponse.create(body.string()))),
                        error -> bus.post(new DeviceEvent.UpdateProfileV2(BaseResponse.create(error, retrofit.build()))));
    }

    /**
     * Scans the phone's contacts on a background thread for each cached device, then posts the
     * refreshed device and safe-zone caches on the main thread. It holds the service only through
     * a WeakReference.
     */
    private static class MyAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private WeakReference<DeviceService> serviceReference;
        private List<Device> mDevicesList;

        MyAsyncTask(DeviceService service, List<Device> devices) {

            // only retain a weak reference to the service
            serviceReference = new WeakReference<DeviceService>(service);
            mDevicesList = devices;
        }

        protected Boolean doInBackground(Void... params) {

            DeviceService service = serviceReference.get();
            // A new synchronized map is installed before the scan, so readers see an empty map
            // that fills as matches are found. Without both contacts permissions the map stays
            // empty.
            service.mapDevicesContacts = Collections.synchronizedMap(new HashMap<Integer, Device>());
            if ((service).hasPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)) {
                for (Device device : mDevicesList) {
                    if (ContactUtil.isContactExist(service.preferencesManager.getContext(),
                            device.getFirstName(), device.getLastName(), device.getGsmNumber()))
                        service.mapDevicesContacts.put(device.getId(), device);
                }
            }
            return true;
        }

        /**
         * Runs on the main thread once the scan ends and always posts with the refresh flag set to
         * false. It uses the caches as they are at that moment, not the list that was scanned.
         */
        protected void onPostExecute(Boolean result) {

            DeviceService service = serviceReference.get();
            DeviceEvent.All theEvent = new DeviceEvent.All(service.listDevices, false);
            theEvent.theSafeZones = service.listSafeZones;
            Timber.i(service.getMapDevicesContacts().size() + " contact(s) found.");

            service.bus.post(theEvent);
        }
    }
}
