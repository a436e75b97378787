/*
 * Screen that lists the user's devices so one can be picked for schedule editing. The host
 * activity must implement Callbacks, and a tapped row is passed to it. While the fragment is
 * resumed it listens for DeviceEvent.All. If the connection is ready, it asks DeviceService for
 * devices. Each received list rebuilds the ListView adapter, whose rows show a circular device
 * image (cached, loaded later, or a default), the device's first name and a fixed status text.
 */
package com.ralsato.ui.schedule;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.ralsato.ConnectionManager;
import com.ralsato.ImageManager;
import com.ralsato.R;
import com.ralsato.api.v2.ImageStore;
import com.ralsato.model.Device;
import com.ralsato.service.DeviceService;
import com.ralsato.service.event.DeviceEvent;
import com.ralsato.ui.BaseFragment;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

import timber.log.Timber;

public class ScheduleListFragment extends BaseFragment {

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.schedule_list) ListView listView;
    @Inject DeviceService deviceService;
    @Inject ImageStore imageStore;
    @Inject ImageManager imageManager;


    /**
     * Starts empty, so the list built in onCreateView shows the empty view until a DeviceEvent.All
     * arrives. It is replaced wholesale by each event.
     */
    private Collection<Device> devices = new ArrayList<>();
    private Callbacks callbacks;
    /**
     * A new adapter is created on every updateList. editSchelude reads the tapped device from
     * whichever adapter is current.
     */
    private ScheduleListAdapter adapter;

    public interface Callbacks {
        void editDeviceSchedule(Device device);
    }

    public static ScheduleListFragment newInstance() {
        return new ScheduleListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.i("ScheduleListFragment onCreate()");
        // The host is checked here so a wrong host fails at creation rather than at the first row
        // tap.
        if(!(getActivity() instanceof Callbacks)){
            throw new IllegalArgumentException("Activity must implement ScheduleListFragment.Callbacks");
        }
        callbacks = (Callbacks)getActivity();
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_schedule_list, container, false);
        ButterKnife.bind(this, view);

        // The host must be an AppCompatActivity so the fragment's toolbar can become its action
        // bar.
        final AppCompatActivity activity = (AppCompatActivity)getActivity();
        activity.setSupportActionBar(toolbar);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
            activity.getSupportActionBar().setTitle(R.string.schedule);

            // The toolbar's back arrow behaves like the system back button. It is wired only when
            // an action bar was set.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        }

        // Fills the list from the current devices: empty on first creation, or the last received
        // list when the view is recreated.
        updateList();
        listView.setEmptyView(view.findViewById(R.id.empty));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with unregisterForEvents in onPause, so onGetDevices runs only between resume and
        // pause.
        registerForEvents();
        // Without a ready connection no request is made, and the list keeps its previous contents.
        if (ConnectionManager.INSTANCE.isConnectedAndReady()) {
            deviceService.getDevices();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterForEvents();
    }

    @Subscribe
    public void onGetDevices(DeviceEvent.All deviceEvent) {
        // For example, devices [A, B] where B is a guest gives isPrimaryUser false, so the
        // empty-view text is replaced before the list is rebuilt.
        devices = deviceEvent.theDevices;
        if (!isPrimaryUser(devices)) {
            disableAddingSchedule();
        }
        updateList();
    }

    private void updateList() {
        // The collection is copied into a fresh List for a new ArrayAdapter, so the adapter never
        // holds the collection received from the event.
        List<Device> theDeviceList = new ArrayList<>();
        theDeviceList.addAll(devices);
        adapter = new ScheduleListAdapter(theDeviceList);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void disableAddingSchedule() {
        // The empty view is found through the activity's view hierarchy, not the fragment's own
        // view.
        TextView textView = (TextView)getActivity().findViewById(R.id.empty);
        textView.setText(getString(R.string.schedule_you_must_add_device));
    }


    /**
     * Returns false at the first guest device. An empty collection returns true.
     */
    private boolean isPrimaryUser(Collection<Device> theDevices) {
        for (Device aDevice : theDevices) {
            if (aDevice.isGuest()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stored as the row's tag so the three findViewById lookups run only when a row is first
     * inflated.
     */
    private class ViewHolder {
        ImageView theChildImageView;
        TextView theNameView;
        TextView theStateView;

        public ViewHolder(ImageView aThChildImageView, TextView aTheNameView, TextView aTheStateView) {
            theChildImageView = aThChildImageView;
            theNameView = aTheNameView;
            theStateView = aTheStateView;
        }

    }

    public class ScheduleListAdapter extends ArrayAdapter<Device> {

        public ScheduleListAdapter(List<Device> devices) {
            // Resource id 0 is passed because getView inflates row_item_schedule itself rather
            // than letting ArrayAdapter do it.
            super(getActivity(), 0, devices);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parentViewGroup) {
            ViewHolder holder;
            // A recycled row already carries its ViewHolder tag. Only a new row is inflated and
            // tagged.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.row_item_schedule, null);
                ImageView imageView = (ImageView) convertView.findViewById(R.id.child_image);
                TextView nameTextView = (TextView) convertView.findViewById(R.id.child_name);
                TextView stateTextView = (TextView) convertView.findViewById(R.id.schedule_status);
                holder = new ViewHolder(imageView, nameTextView, stateTextView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Device aDevice = getItem(position);
            // Marks whose image this row waits for, so a late callback skips a reused row.
            holder.theChildImageView.setTag(aDevice);

            // A cached bitmap is shown at once. Otherwise the image is cleared, then loaded through
            // imageStore and set when the callback runs.
            Bitmap theImage = imageManager.getImage(aDevice);
            if (theImage != null) {
                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), theImage);
                drawable.setCircular(true);
                holder.theChildImageView.setImageDrawable(drawable);
            } else {
                holder.theChildImageView.setImageDrawable(null);
                // The holder is copied to a final local so the anonymous callback can capture it.
                final ViewHolder finalizedHolder = holder;
                ImageStore.ImageCallback callback = new ImageStore.ImageCallback() {
                    @Override
                    public void success(Bitmap image) {
                        // The identity check compares against the device tagged above. If the row
                        // was rebound to another device, this result is dropped.
                        if (finalizedHolder.theChildImageView.getTag() != aDevice) return;
                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(finalizedHolder.theChildImageView.getResources(), image);
                        drawable.setCircular(true);
                        finalizedHolder.theChildImageView.setImageDrawable(drawable);
                    }

                    @Override
                    public void failure() {
                        if (finalizedHolder.theChildImageView.getTag() != aDevice) return;
                        // When loading fails, the manager's default photo for this device is shown
                        // with the same circular treatment.
                        Bitmap defaultPhoto = imageManager.getDefaultPhoto(aDevice);
                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(finalizedHolder.theChildImageView.getResources(), defaultPhoto);
                        drawable.setCircular(true);
                        finalizedHolder.theChildImageView.setImageDrawable(drawable);
                    }
                };
                imageStore.getDeviceImage(aDevice, callback);
            }
            holder.theNameView.setText(aDevice.getFirstName());
            // The status text is the same for every row, whatever the device.
            holder.theStateView.setText(getString(R.string.schedule_not_setup_yet));
            return convertView;
        }
    }

    @OnItemClick(R.id.schedule_list)
    public void editSchelude(int position) {
        // The position indexes the current adapter, which holds a copy of the devices from the
        // latest update.
        Device theDevice = adapter.getItem(position);
        Timber.i("Edit Schedule device "  + theDevice.getFirstName());
        callbacks.editDeviceSchedule(theDevice);
    }

}
