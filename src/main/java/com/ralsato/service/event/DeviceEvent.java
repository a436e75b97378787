/*
 * Collects the events posted on the bus for device operations. Events that extend Base carry a
 * BaseResponse and log its message at error level when it is not the SUCCESS instance. The failure
 * events pass a server error list to ServiceFailureEvent. The rest are plain holders for the
 * device, settings, profile, location or language data involved.
 */
package com.ralsato.service.event;

import android.graphics.Bitmap;

import com.ralsato.api.FilipErrorList;
import com.ralsato.model.ChildProfile;
import com.ralsato.model.Device;
import com.ralsato.model.DeviceSettings;
import com.ralsato.model.Language;
import com.ralsato.model.LocationHistory;
import com.ralsato.model.OtherDeviceSettings;
import com.ralsato.model.SafeZone;
import com.ralsato.model.common.BaseResponse;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class DeviceEvent
{
    /**
     * Prevents instances of the container class; only the nested static classes are created.
     */
    private DeviceEvent()
    {

    }

    public static class Base
    {
        /**
         * Requires a non-null response, because any value other than the SUCCESS instance has its
         * message read and logged.
         */
        public Base(BaseResponse theResponse)
        {
            this.response = theResponse;

            if (this.response != BaseResponse.SUCCESS)
            {
                Timber.e(this.response.message);
            }
        }

        public final BaseResponse response;
    }

    //************************************************************************************
    // Get Device success
    //************************************************************************************
    public static final class Get
    {
        /**
         * Has no response field; receiving this type is itself the outcome.
         */
        public Get(Device theDevice)
        {
            this.theDevice = theDevice;
        }
        /**
         * Public and mutable, so every subscriber of one posted event shares the same field.
         */
        public Device theDevice;
    }

    //************************************************************************************
    // Get Device failure
    //************************************************************************************
    public static final class GetFailed extends ServiceFailureEvent
    {
        /**
         * Constructor
         *
         * @param errorList Error from the server
         */
        public GetFailed(FilipErrorList errorList)
        {
            // The error list is handed straight to ServiceFailureEvent; only the subclass type
            // separates a device fetch failure from the other failures.
            super(errorList);
        }
    }

    //************************************************************************************
    // Get All Devices success
    //************************************************************************************
    public static final class All
    {
        /**
         * Convenience form for one device: it wraps the device in an immutable singleton
         * collection and marks the event as not a timer refresh.
         */
        public All(Device theDevice)
        {
            // Because that collection is immutable, a subscriber that adds to it or removes from
            // it gets UnsupportedOperationException.
            this(Collections.singleton(theDevice), false);
        }
        /**
         * The collection reference is stored directly, so later changes by the caller are visible
         * to subscribers.
         */
        public All(Collection<Device> theDevices, boolean bTimerRefresh)
        {
            this.theDevices = theDevices;
            this.bTimerRefresh = bTimerRefresh;
        }
        public Collection<Device> theDevices;
        /**
         * The false initializer is always overwritten, since both constructors end up setting this
         * field.
         */
        public boolean bTimerRefresh = false;
        /**
         * Neither constructor sets the safe zones, so they stay the immutable empty set unless a
         * caller assigns the public field after construction.
         */
        public Collection<SafeZone> theSafeZones = Collections.emptySet();
    }

    //************************************************************************************
    // Update Devices success
    //************************************************************************************
    public static final class Update
    {
        /**
         * Holds the updated device with no response; failures arrive separately as UpdateFailed.
         */
        public Update(Device theDevice)
        {
            this.theDevice = theDevice;
        }
        public Device theDevice;
    }

    //************************************************************************************
    // Update Device failure
    //************************************************************************************
    public static final class UpdateFailed extends ServiceFailureEvent
    {
        /**
         * Constructor
         *
         * @param errorList Error from the server
         */
        public UpdateFailed(FilipErrorList errorList)
        {
            super(errorList);
        }
    }

    //************************************************************************************
    // Get Device image success
    //************************************************************************************
    public static final class GetImage
    {
        /**
         * Identifies the device by id only, with no response; a null bitmap is stored as is.
         */
        public GetImage(int theDeviceId, Bitmap theImage)
        {
            this.theDeviceId = theDeviceId;
            this.theImage = theImage;
        }

        public int theDeviceId;
        public Bitmap theImage;
    }

    //************************************************************************************
    // Update Device profile success
    //************************************************************************************
    public static class UpdateProfile extends ContactEvent.Base
    {
        /**
         * Extends ContactEvent.Base rather than this class's Base. Logging works the same way, but
         * a subscriber to DeviceEvent.Base does not receive it, and the class is not final.
         */
        public UpdateProfile(BaseResponse theResponse)
        {
            super(theResponse);
        }

    }

    //************************************************************************************
    // Update Device profile success - Version 2
    //************************************************************************************
    public static final class UpdateProfileV2 extends Base
    {
        /**
         * This form extends DeviceEvent.Base, so of the two profile-update events it is the one
         * DeviceEvent.Base subscribers receive.
         */
        public UpdateProfileV2(BaseResponse theResponse)
        {
            super(theResponse);
        }
    }

    //************************************************************************************
    // Get Child Profile success
    //************************************************************************************
    public static final class GetChildProfile
    {
        /**
         * Pairs the device with its profile so a subscriber knows which device the profile belongs
         * to.
         */
        public GetChildProfile(Device theDevice, ChildProfile theChildProfile)
        {
            this.theDevice = theDevice;
            this.theChildProfile = theChildProfile;
        }

        public Device theDevice;
        public ChildProfile theChildProfile;
    }

    //************************************************************************************
    // Get Child Profile - Version 2
    //************************************************************************************
    public static final class GetChildProfileV2 extends Base
    {
        /**
         * Stores only the response and a device id, unlike GetChildProfile, which holds the Device
         * and ChildProfile objects.
         */
        public GetChildProfileV2(BaseResponse theResponse, int deviceId)
        {
            super(theResponse);
            this.theDeviceId = deviceId;
        }
        /**
         * Not final, unlike response, so it can be reassigned after posting.
         */
        public int theDeviceId;
    }

    //************************************************************************************
    // Update Child Profile success
    //************************************************************************************
    public static final class UpdateChildProfile
    {
        /**
         * Same shape as GetChildProfile but posted for an update; subscribers tell the two apart
         * by type only.
         */
        public UpdateChildProfile(Device theDevice, ChildProfile theChildProfile)
        {
            this.theDevice = theDevice;
            this.theChildProfile = theChildProfile;
        }

        public Device theDevice;
        public ChildProfile theChildProfile;
    }

    //************************************************************************************
    // Get Device Settings success
    //************************************************************************************
    public static final class GetSettings
    {
        /**
         * Pairs the settings with their device; like the other plain holders, it keeps no
         * response.
         */
        public GetSettings(Device theDevice, DeviceSettings theSettings)
        {
            this.theDevice = theDevice;
            this.theSettings = theSettings;
        }

        public Device theDevice;
        public DeviceSettings theSettings;
    }

    //************************************************************************************
    // Update Device Settings success
    //************************************************************************************
    public static final class SettingsUpdated
    {
        /**
         * Shares its shape with GetSettings; only the type tells a fetch from an update.
         */
        public SettingsUpdated(Device theDevice, DeviceSettings theSettings)
        {
            this.theDevice = theDevice;
            this.theSettings = theSettings;
        }

        public Device theDevice;
        public DeviceSettings theSettings;
    }

    //************************************************************************************
    // Get Device Other Settings success
    //************************************************************************************
    public static final class GetOtherSettings
    {
        /**
         * Holds the device together with its other settings, in the same way as GetSettings.
         */
        public GetOtherSettings(Device theDevice, OtherDeviceSettings theOtherSettings)
        {
            this.theDevice = theDevice;
            this.theOtherSettings = theOtherSettings;
        }

        public Device theDevice;
        public OtherDeviceSettings theOtherSettings;
    }

    //************************************************************************************
    // Update Device Other Settings success
    //************************************************************************************
    public static final class OtherSettingsUpdated
    {
        /**
         * Mirrors GetOtherSettings; the type alone marks this as an update.
         */
        public OtherSettingsUpdated(Device theDevice, OtherDeviceSettings theOtherSettings)
        {
            this.theDevice = theDevice;
            this.theOtherSettings = theOtherSettings;
        }

        public Device theDevice;
        public OtherDeviceSettings theOtherSettings;
    }

    //************************************************************************************
    // Note that Device Powered off
    //************************************************************************************
    public static final class PoweredOff
    {
        /**
         * Carries only the device that powered off, with no response.
         */
        public PoweredOff(Device theDevice)
        {
            this.theDevice = theDevice;
        }

        public Device theDevice;
    }

    //************************************************************************************
    // Get Device Status Card failure
    //************************************************************************************
    public static final class GetStatusCardFailed extends ServiceFailureEvent
    {
        /**
         * Constructor
         *
         * @param errorList Error from the server
         */
        public GetStatusCardFailed(FilipErrorList errorList)
        {
            super(errorList);
        }
    }

    //************************************************************************************
    // Get Device Location History success
    //************************************************************************************
    public static final class GetLocationHistory
    {
        /**
         * The list is stored as passed, with no check for null or empty.
         */
        public GetLocationHistory(List<LocationHistory> theLocationHistoryCollection)
        {
            this.theLocationHistoryCollection = theLocationHistoryCollection;
        }

        public List<LocationHistory> theLocationHistoryCollection;
    }

    //************************************************************************************
    // Get Device Languages
    //************************************************************************************
    public static final class GetLanguages
    {
        /**
         * The language list is stored as given; LanguageChanged below carries the single chosen
         * entry.
         */
        public GetLanguages(List<Language> theLanguages)
        {
            this.theLanguages = theLanguages;
        }

        public List<Language> theLanguages;
    }

    //************************************************************************************
    // Device Language chosen
    //************************************************************************************
    public static final class LanguageChanged
    {
        /**
         * Carries only the chosen language.
         */
        public LanguageChanged(Language theLanguage)
        {
            this.theLanguage = theLanguage;
        }

        public Language theLanguage;
    }

    //************************************************************************************
    // Reset Device success
    //************************************************************************************
    public static final class Reset
    {
        public Reset(Device theDevice)
        {
            this.theDevice = theDevice;
        }

        public Device theDevice;
    }

    //************************************************************************************
    // Find Watch success
    //************************************************************************************
    public static final class FindWatch extends Base
    {
        /**
         * This event and the three that follow carry only the response, so subscribers compare it
         * with BaseResponse.SUCCESS to learn the outcome.
         */
        public FindWatch( BaseResponse theResponse)
        {
            super(theResponse);
        }
    }

    //************************************************************************************
    // Register Watch success
    //************************************************************************************
    public static final class Register extends Base
    {
        /**
         * The registered device is not named in the event; only the response is kept.
         */
        public Register( BaseResponse theResponse)
        {
            super(theResponse);
        }
    }


    //************************************************************************************
    // UnRegister Watch success
    //************************************************************************************
    public static final class UnRegister extends Base
    {
        public UnRegister( BaseResponse theResponse)
        {
            super(theResponse);
        }
    }

    //************************************************************************************
    // Activate device code success
    //************************************************************************************
    public static final class ActivationCode extends Base
    {
        public ActivationCode( BaseResponse theResponse) {
            super(theResponse);
        }
    }
}
