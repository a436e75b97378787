/*
 * Shows one device's schedule header: a circular photo, a title and an empty-schedule message,
 * both texts built from the device's first name. The device is passed in through the fragment's
 * argument bundle by newInstance and read back in onCreate. onCreateView inflates and binds the
 * layout and installs the toolbar as the host's action bar; each onResume registers for events and
 * repopulates the views, and onPause unregisters.
 */
package com.ralsato.ui.schedule;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.makeramen.RoundedImageView;
import com.ralsato.ImageManager;
import com.ralsato.R;
import com.ralsato.api.v2.ImageStore;
import com.ralsato.model.Device;
import com.ralsato.ui.BaseFragment;

import javax.inject.Inject;

import timber.log.Timber;

public class ScheduleDeviceListFragment extends BaseFragment {
    @Inject
    ImageStore imageStore;
    @Inject
    ImageManager imageManager;

    /**
     * Bundle key shared by newInstance and onCreate; both must use it for the device to be found.
     */
    private static final String ARG_SCHEDULE_DEVICE = "schedule_device";

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.device_photo)
    RoundedImageView devicePhoto;

    @BindView(R.id.device_name)
    TextView deviceName;

    @BindView(R.id.no_alarms_text)
    TextView no_alarms_text;

    private Device theDevice;

    public ScheduleDeviceListFragment() {
        // Required empty public constructor
    }

    /**
     * Arguments are kept by the framework when the fragment is recreated, so the device survives
     * configuration changes, which a constructor parameter would not.
     */
    public static Fragment newInstance(Device dev) {

        Bundle args = new Bundle();
        args.putSerializable(ARG_SCHEDULE_DEVICE, dev);
        Fragment fragment = new ScheduleDeviceListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.i("ScheduleDeviceListFragment onCreate()");

        if (getArguments() != null) {
            theDevice = (Device) getArguments().getSerializable(ARG_SCHEDULE_DEVICE);
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_schedule_device_list, container, false);
        // Views must be bound before the toolbar is used below; otherwise the annotated fields are
        // still null.
        ButterKnife.bind(this, v);

        // The host must be an AppCompatActivity or this cast throws.
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);

        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
            activity.getSupportActionBar().setTitle(R.string.schedule);
            // The navigation icon behaves like the back button, closing this screen.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        registerForEvents();
        // Repopulating on every resume picks up a photo cached since the last visit.
        populate();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterForEvents();
    }

    private void populate() {

        // With no device the views keep whatever the layout gave them.
        if (theDevice != null) {
            // A bitmap from the image manager is used directly when present; otherwise the image
            // store loads it asynchronously and the callback sets the photo, falling back to the
            // device's default photo on failure.
            Bitmap image = imageManager.getImage(theDevice);
            if (image != null) {
                RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(getResources(), image);
                roundDrawable.setCircular(true);
                devicePhoto.setImageDrawable(roundDrawable);
            } else {
                imageStore.getDeviceImage(theDevice, new ImageStore.ImageCallback() {
                    @Override
                    public void success(Bitmap image) {
                        // Uses the view's resources rather than the fragment's, since this
                        // callback may run after the fragment is detached.
                        RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(devicePhoto.getResources(), image);
                        roundDrawable.setCircular(true);
                        devicePhoto.setImageDrawable(roundDrawable);
                    }

                    @Override
                    public void failure() {
                        RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(devicePhoto.getResources(), imageManager.getDefaultPhoto(theDevice));
                        roundDrawable.setCircular(true);
                        devicePhoto.setImageDrawable(roundDrawable);

                    }
                });
            }

            // Both format strings take the device's first name as their only argument.
            deviceName.setText(String.format(getString(R.string.schedule_child_day), theDevice.getFirstName()));
            no_alarms_text.setText(String.format(getString(R.string.schedule_no_alarms_and_reminders), theDevice.getFirstName()));
        }
    }
}
