package com.ralsato.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * Street addresses from coordinates and coordinates from addresses, through the Android Geocoder.
 * Both calls go to the network, so they block the calling thread until the geocoder answers.
 */
public class GpsUtil {

    private GpsUtil() {
    }

    /**
     * Address of a location split in the two lines the screens show.
     */
    public static class DeviceAddress {
        private String address;
        private String city;

        /**
         * Street line, e.g. "1600 Amphitheatre Parkway".
         */
        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        /**
         * City and state, e.g. "Mountain View, CA".
         */
        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }
    }

    /**
     * Fills deviceAddress from the first address the geocoder finds at the location. It is left
     * untouched when the geocoder finds none or fails.
     */
    public static void getAddressFromLocation(Context context, DeviceAddress deviceAddress, double latitude, double longitude) {
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses == null || addresses.isEmpty()) {
                Timber.i("getAddressFromLocation: no address at " + latitude + ", " + longitude);
                return;
            }

            Address address = addresses.get(0);

            String street = join(" ", address.getSubThoroughfare(), address.getThoroughfare());
            if (TextUtils.isEmpty(street)) {
                // Places with no street, such as a park, carry their name as the feature name.
                street = address.getFeatureName();
            }
            deviceAddress.setAddress(street);
            deviceAddress.setCity(join(", ", address.getLocality(), address.getAdminArea()));
        } catch (IOException | IllegalArgumentException e) {
            Timber.e("getAddressFromLocation: " + e.getMessage());
        }
    }

    /**
     * Up to maxResults addresses matching the text, best first. Empty when nothing matches or the
     * geocoder fails.
     */
    public static List<Address> geodecode(Context context, String locationName, int maxResults) {
        List<Address> addresses = new ArrayList<>();
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            List<Address> found = geocoder.getFromLocationName(locationName, maxResults);
            if (found != null) {
                addresses.addAll(found);
            }
        } catch (IOException | IllegalArgumentException e) {
            Timber.e("geodecode: " + e.getMessage());
        }
        return addresses;
    }

    /**
     * Joins the non-empty parts with the separator; null when all are empty.
     */
    private static String join(String separator, String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                if (builder.length() > 0) {
                    builder.append(separator);
                }
                builder.append(part);
            }
        }
        return builder.length() > 0 ? builder.toString() : null;
    }
}
