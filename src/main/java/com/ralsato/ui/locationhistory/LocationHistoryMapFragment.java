/*
 * Shows one day of a device's location history as pins on a Google map and lets the user step
 * through them with previous and next buttons. A history event is sorted by date, turned into
 * markers whose order matches theMarkers, the camera is framed around them, and the info window of
 * the selected marker is opened. The index selected is shared by the event handler, next() and
 * previous(). Stepping past either end of the day asks the host activity for another day, and
 * mSetIndexToBegin decides whether that day's load starts at its first or last marker. The host
 * must implement Callbacks, and MapView lifecycle calls are forwarded from the fragment's own
 * lifecycle.
 */
package com.ralsato.ui.locationhistory;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.makeramen.RoundedImageView;
import com.ralsato.DateTimeService;
import com.ralsato.DemoManager;
import com.ralsato.R;
import com.ralsato.model.LocationHistory;
import com.ralsato.model.SafeZone;
import com.ralsato.service.event.DeviceEvent;
import com.ralsato.service.event.ServiceFailureEvent;
import com.ralsato.ui.BaseFragment;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.inject.Inject;

import org.apache.commons.collections4.CollectionUtils;

import timber.log.Timber;

/**
 * A Fragment to display a map of location history
 */
public class LocationHistoryMapFragment extends BaseFragment implements OnMapReadyCallback
        , GoogleMap.OnMarkerClickListener
{
    private static final String TAG = "LocHistoryMapFragment";

    /**
     * Set in onMapReady and null before it.
     */
    private GoogleMap theMap;
    private MapView theMapView;

    /**
     * The host activity, cast in onCreate after checking that it implements Callbacks.
     */
    private Callbacks mCallbacks;
    /**
     * The radius circle of the marker whose info window is open, kept so that getInfoWindow can
     * remove it before drawing the next one and only one is ever on the map.
     */
    private Circle mOldRadiusCircle = null;

    @Nullable
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Enabled and dimmed through enableButton and disableButton, and turned off when the selection
     * is the last marker of today.
     */
    @BindView(R.id.button_next)
    ImageButton           btnNext;
    @BindView(R.id.button_prev)
    ImageButton           btnPrev;
    /**
     * Markers in date order, so an index here is a position in the sorted day.
     */
    private List<Marker>  theMarkers;

    /**
     * -1 means nothing is selected. next() and previous() can move it out of range before the host
     * loads another day.
     */
    private int     selected;

    /**
     * Kept so the zones can be redrawn after each history load clears the map.
     */
    private Collection<SafeZone> mSafeZones = new ArrayList<>();

    /**
     * Set by next() when it steps past the last marker. The following load then selects the first
     * marker instead of the last, and the flag is cleared.
     */
    private boolean mSetIndexToBegin = false;

    @Inject
    DateTimeService dateTimeService;

    public static LocationHistoryMapFragment newInstance()
    {
        LocationHistoryMapFragment f = new LocationHistoryMapFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Fails at creation rather than on the first callback if the host cannot receive day
        // changes.
        if (!(getActivity() instanceof Callbacks))
        {
            throw new IllegalArgumentException("Activity must implement LocationHistoryMapFragment.Callbacks");
        }
        mCallbacks = (Callbacks) getActivity();
        selected = -1;
        theMarkers = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_location_history_map, container, false);
        // Binding must happen before the disableButton calls below, which use btnPrev and btnNext.
        ButterKnife.bind(this, view);

        ImageButton backButton = (ImageButton)view.findViewById(R.id.back_button);
        if (backButton != null)
        {
            backButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    getActivity().onBackPressed();
                }
            });
        }

        theMapView = (MapView) view.findViewById(R.id.location_history_mapview);
        // MapView needs its lifecycle forwarded: onCreate here, then onResume, onPause, onDestroy
        // and onLowMemory below.
        theMapView.onCreate(savedInstanceState);

        // Both buttons stay disabled until a history event arrives.
        selected = -1;
        disableButton(btnPrev);
        disableButton(btnNext);

        //Receive the map asynchronously in onMapReady
        theMapView.getMapAsync(this);

        return view;
    }

    /**
     * Rebuilds the map for one day: clears it, sorts entries by date, adds markers, selects one,
     * sets the button states and redraws the safe zones.
     */
    @Subscribe
    public void onGetLocationHistory(DeviceEvent.GetLocationHistory event)
    {
        if (theMap != null)
        {
            // clear() also removes the safe-zone circles and any radius circle, which is why
            // displaySafeZones is called again at the end.
            theMap.clear();
        }
        theMarkers.clear();
        selected = -1;
        enableButton(btnPrev);
        enableButton(btnNext);

        // Sorts a copy, so the event's own collection is left in its order.
        List<LocationHistory> locationHistory = new ArrayList<>(event.theLocationHistoryCollection);
        //Sort list by ISO8601 string formatted dates
        Collections.sort(locationHistory, new Comparator<LocationHistory>()
        {
            @Override
            public int compare(LocationHistory s1, LocationHistory s2)
            {
                // An entry whose date cannot be parsed sorts before every dated entry.
                // Collections.sort is stable, so such entries keep their incoming order
                // relative to each other.
                Date d1 = parseGpsDate(s1.getGPSDate());
                Date d2 = parseGpsDate(s2.getGPSDate());
                if (d1 == null || d2 == null)
                {
                    // Example: d1 null and d2 dated gives -1, so s1 comes first. Both null gives
                    // 0.
                    return d1 == null ? (d2 == null ? 0 : -1) : 1;
                }
                return d1.compareTo(d2);
            }
        });

        DisplayDate(mCallbacks.getCurrentDate());

        if (CollectionUtils.isNotEmpty(locationHistory))
        {
            //display current history point for current date of month
            displayHistory(locationHistory);

            if (theMarkers != null && theMarkers.size() > 0)
            {
                if (!mSetIndexToBegin)
                {
                    // Example: with 5 markers a normal load selects index 4, the latest point.
                    // After next() rolled into this day, it selects index 0.
                    selected = theMarkers.size();
                    selected--;
                }
                else
                {
                    selected = 0;
                }
                mSetIndexToBegin = false;
                enableButton(btnNext);
                enableButton(btnPrev);
                if (theMarkers.size() >= 0)
                {
                    // Opening the window runs mInfoWindowAdapter.getInfoWindow, which sets the
                    // selected pin and draws the radius circle.
                    theMarkers.get(selected).showInfoWindow();

                    if (isLastOneOfDay(selected))
                        disableButton(btnNext);
                }
            }
        }
        else if (isLastOneOfDay(selected))
        {
            disableButton(btnNext);
        }
        else
        {
            enableButton(btnNext);
        }

        displaySafeZones(mSafeZones);
    }

    @Subscribe
    public void onFailure(ServiceFailureEvent event)
    {
        // Any service failure posted on the bus shows the same message.
        Toast.makeText(getActivity(), getString(R.string.toast_error_when_getting_location_history), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onMapReady(GoogleMap map)
    {
        theMap = map;

        theMap.getUiSettings().setMapToolbarEnabled(false);
        // A fixed starting view until displayHistory animates to the history bounds.
        theMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(39.8097343, -98.5556199)));
        theMap.setOnMarkerClickListener(this);
        theMap.setInfoWindowAdapter(mInfoWindowAdapter);
        // Restores the normal pin when a window closes. This pairs with onMarkerClick and
        // getInfoWindow, which set the selected pin.
        theMap.setOnInfoWindowCloseListener(new GoogleMap.OnInfoWindowCloseListener()
        {
            @Override
            public void onInfoWindowClose(Marker marker)
            {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_pin_history));
            }
        });

        // The host is told only after theMap is assigned and every listener is set.
        mCallbacks.ready();
    }

    @Override
    public boolean onMarkerClick(Marker marker)
    {
        // Returning false keeps the map's default handling, which opens the info window and
        // centres the marker. A tap does not change selected.
        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_pin_history_selected));

        return false;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        theMapView.onResume();
        // The bus subscription exists only while resumed, so events posted while paused are not
        // received.
        registerForEvents();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        theMapView.onPause();
        unregisterForEvents();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        theMapView.onDestroy();
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();

        theMapView.onLowMemory();
    }

    /**
     * Advances the selection. Example with 3 markers and selected at 2: it becomes 3, which is too
     * large, so it is set back to 2 and the host loads the next day starting at its first marker.
     * With no markers, selected becomes -1 and next is disabled.
     */
    public void next()
    {
        selected++;

        if (theMarkers != null)
        {
            if (selected >= theMarkers.size())
            {
                selected = theMarkers.size() - 1;
                mSetIndexToBegin = true;
                if (mCallbacks != null)
                {
                    mCallbacks.nextDay();
                }

                if (selected >= 0)
                {
                    enableButton(btnNext);
                }
                else
                {
                    disableButton(btnNext);
                }
            }
            else
            {
                // selected can be below -1 after repeated previous() calls, e.g. 0 → -2 → -1 after
                // next(), clamped here to the first marker.
                if (selected < 0)
                {
                    selected = 0;
                }

                if (theMarkers.size() > 0)
                {
                    // A failure to open the window is logged rather than allowed to end the step.
                    try
                    {
                        theMarkers.get(selected).showInfoWindow();
                    }
                    catch (Exception e)
                    {
                        Timber.e("Error in history next(): " + selected);
                    }
                }

                if (isLastOneOfDay(selected))
                    disableButton(btnNext);
            }
        }
    }

    /**
     * Moves back one marker. Next is always re-enabled because a later item then exists. At -1 the
     * host loads the previous day, and that load selects its last marker because mSetIndexToBegin
     * is false.
     */
    public void previous()
    {
        selected--;
        enableButton(btnNext);

        if (selected >= 0)
        {
            if (theMarkers != null && theMarkers.size() > 0)
            {
                theMarkers.get(selected).showInfoWindow();
            }
        }
        else
        {
            if (mCallbacks != null)
            {
                mCallbacks.previousDay();
            }
        }
    }

    /**
     * True only when index is the last marker and the host's current date is today. Dates are
     * compared as MM/dd/yyyy strings, so the time of day is ignored: 3 PM today and now both give
     * the same string.
     */
    private boolean isLastOneOfDay(int index)
    {
        Date currentDate = mCallbacks.getCurrentDate();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        String date = sdf.format(currentDate);

        Date today = new Date();
        String strToday = sdf.format(today);

        if ((index == theMarkers.size() - 1) &&
                (strToday.compareToIgnoreCase(date) == 0))
        {
            return true;
        }

        return false;
    }

    /**
     * Adds one marker per entry that has a date that parses, tags it with the entry and gathers
     * bounds. Entries that are skipped or fail to parse get no marker, so theMarkers indexes count
     * only markers that were added.
     */
    private void displayHistory(List<LocationHistory> locationHistory)
    {
        // All three descriptors load the same drawable, so the source-type branch below gives
        // every source the same pin.
        BitmapDescriptor gpsIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_pin_history);
        BitmapDescriptor wifiIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_pin_history);
        BitmapDescriptor cellularIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_pin_history);

        LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
        for (LocationHistory aLocationHistory : locationHistory)
        {
            if (TextUtils.isEmpty(aLocationHistory.getGPSDate()))
            {
                continue;
            }

            LatLng location = new LatLng(aLocationHistory.getLatitude(), aLocationHistory.getLongitude());

            String date = aLocationHistory.getGPSDate();

            // The quoted 'Z' is matched as literal text, so the parser is set to UTC. The time is
            // shown in the device's default zone: "T17:05:00.000Z" is "6:05 PM" at UTC+1.
            SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // These use the device's default locale and time zone, which sets the displayed date
            // and time.
            SimpleDateFormat dateFormat = new SimpleDateFormat("M/dd/yy");
            SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");

            try
            {
                String newDate = dateFormat.format(utcFormat.parse(date));
                String newTime = timeFormat.format(utcFormat.parse(date));

                MarkerOptions moLoc = new MarkerOptions()
                        .position(location)
                        .title(newDate)
                        .snippet(newTime);

                Marker m = theMap.addMarker(moLoc);

                if (aLocationHistory.getSourceType() == 1)
                {
                    m.setIcon(gpsIcon);
                }
                else if (aLocationHistory.getSourceType() == 2)
                {
                    m.setIcon(wifiIcon);
                }
                else
                {
                    m.setIcon(cellularIcon);
                }

                // Read back by getInfoWindow to fill the window and size the radius circle.
                m.setTag(aLocationHistory);

                if (theMarkers != null)
                {
                    theMarkers.add(m);
                }

                // Only added markers widen the bounds, so skipped entries do not move the camera.
                boundsBuilder.include(location);
            }
            catch (ParseException e)
            {
                Timber.e(e.getMessage());
            }
        }

        if (theMarkers != null && theMarkers.size() > 0)
        {
            CameraUpdate center;
            // Bounds around one point have no extent, so a single marker is centred at fixed zoom
            // 15 instead.
            if (theMarkers.size() == 1)
            {
                center = CameraUpdateFactory.newLatLngZoom(boundsBuilder.build().getCenter(),
                        15.0F);
            }
            else
            {
                int padding = 50;  //offset of map bound in pixels
                // Demo mode uses a wider pixel margin around the bounds.
                if (DemoManager.INSTANCE.isDemoModeRunning())
                    padding = 400;
                center = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), padding);
            }

            if (theMap != null)
            {
                theMap.animateCamera(center);
            }
        }

    }

    private void enableButton(ImageButton button)
    {
        if (button != null)
        {
            button.setEnabled(true);
            button.setAlpha(1f);
        }
    }

    private void disableButton(ImageButton button)
    {
        if (button != null)
        {
            button.setEnabled(false);
            // Disabled buttons are dimmed to 45% opacity as well as made unclickable.
            button.setAlpha(.45f);
        }
    }

    /**
     * Writes the host's current date to the activity's date view, if it has one, e.g. "Tuesday,
     * March 5" in the default locale. The quoted comma is literal text.
     */
    private void DisplayDate(Date date)
    {
        String pattern = "EEEE',' MMMM d";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        String strDate = sdf.format(date);

        TextView textViewDate = (TextView) getActivity().findViewById(R.id.TextViewDate);
        if (textViewDate != null)
        {
            textViewDate.setText(strDate);
        }
    }

    /**
     * getInfoWindow always returns a view, so the map uses it for the whole window and
     * getInfoContents is not consulted.
     */
    protected GoogleMap.InfoWindowAdapter mInfoWindowAdapter = new GoogleMap.InfoWindowAdapter()
    {
        @Override
        public View getInfoWindow(Marker marker)
        {
            if (mOldRadiusCircle != null)
            {
                mOldRadiusCircle.remove();
                mOldRadiusCircle = null;
            }

            // Set in displayHistory. Every marker added there carries its LocationHistory.
            LocationHistory mLocationHistory = (LocationHistory) marker.getTag();

            View view = getActivity().getLayoutInflater().inflate(R.layout.marker_window_infos, null);
            TextView locationSource = (TextView) view.findViewById(R.id.location_source);
            TextView locationDate = (TextView) view.findViewById(R.id.location_date);
            TextView locationTime = (TextView) view.findViewById(R.id.location_time);

            // Same code mapping as the icon branch in displayHistory: 1 is GPS, 2 is Wifi and
            // anything else is Cellular.
            locationSource.setText(mLocationHistory.getSourceType() == 1 ? "GPS" : (mLocationHistory.getSourceType() == 2 ? "Wifi" : "Cellular"));

            String date = mLocationHistory.getGPSDate();

            SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            SimpleDateFormat dateFormat = new SimpleDateFormat("M/dd/yy");
            SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");

            // If parsing fails, the date and time views keep whatever text the layout gives them.
            try
            {
                String newDate = dateFormat.format(utcFormat.parse(date));
                String newTime = timeFormat.format(utcFormat.parse(date));

                locationDate.setText(newDate);
                locationTime.setText(newTime);
            }
            catch (ParseException e)
            {
                Timber.e(e.getMessage());
            }

            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_pin_history_selected));

            LatLng latlng = new LatLng(mLocationHistory.getLatitude(), mLocationHistory.getLongitude());

            // The circle's radius is the entry's radius in metres. It is filled and has no
            // outline, and it is kept in mOldRadiusCircle for removal when the next window opens.
            mOldRadiusCircle = theMap.addCircle(new CircleOptions()
                    .center(latlng)
                    .radius(mLocationHistory.getRadius())
                    .fillColor(getActivity().getResources().getColor(R.color.history_map_marker_color, null))
                    .strokeWidth(0));
            return view;
        }

        @Override
        public View getInfoContents(Marker marker)
        {
            return null;
        }
    };

    /**
     * Ignores a null photo. Otherwise the activity's photo view, if present, shows the bitmap
     * cropped to a circle.
     */
    public void updateDevicePhoto(final Bitmap photo)
    {
        if (photo == null)
        {
            return;
        }

        RoundedImageView devicePhoto = (RoundedImageView) getActivity().findViewById(R.id.device_photo);
        if (devicePhoto != null)
        {
            RoundedBitmapDrawable roundedPhoto =
                    RoundedBitmapDrawableFactory.create(getResources(), photo);
            roundedPhoto.setCircular(true);
            devicePhoto.setImageDrawable(roundedPhoto);
        }
    }

    /**
     * safeZones must be non-null, since addAll is called on it. The copy is kept for redraws after
     * each history load, and the zones are also drawn at once.
     */
    public void updateSafeZones(final Collection<SafeZone> safeZones)
    {
        mSafeZones = new ArrayList<>();
        mSafeZones.addAll(safeZones);
        displaySafeZones(mSafeZones);
    }

    /**
     * Draws each zone as an unfilled circle with a dashed outline at its centre and radius. The
     * later strokeWidth(4) call sets the width, and dashes and gaps are 4 px each.
     */
    private void displaySafeZones(final Collection<SafeZone> safeZones)
    {
        if (safeZones != null)
        {
            for (SafeZone safeZone : safeZones)
            {
                LatLng safeZoneLoc = new LatLng(safeZone.getLatitude(), safeZone.getLongitude());


                CircleOptions circleOptions = new CircleOptions()
                        .center(safeZoneLoc)
                        .strokeWidth(2.1311654E09F)
                        .radius(safeZone.getRadius());
                circleOptions.strokeColor(getActivity().getResources().getColor(R.color.red_timex, null));
                circleOptions.strokeWidth(4);
                circleOptions.strokePattern(Arrays.<PatternItem>asList(new Dash(4), new Gap(4)));
                theMap.addCircle(circleOptions);
            }
        }
    }

    /**
     * What the host provides: loading the next or previous day when stepping past an end, the date
     * being shown, and a signal once the map is set up.
     */
    public interface Callbacks
    {
        void nextDay();

        void previousDay();

        Date getCurrentDate();

        void ready();
    }

    /**
     * Returns null when the text does not parse, which the comparator sorts ahead of every dated
     * entry.
     */
    private static Date parseGpsDate(String date)
    {
        try
        {
            return ISO8601_FORMATTER.parse(date);
        }
        catch (ParseException e)
        {
            return null;
        }
    }

    /**
     * Used only to order entries in the comparator, and shared by all instances because it is
     * static.
     */
    private static final SimpleDateFormat ISO8601_FORMATTER = new  SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
}
