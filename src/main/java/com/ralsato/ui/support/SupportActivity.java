/*
 * Activity that hosts the support fragment and a message-center entry in its action bar. onCreate
 * copies the device list from the device service, and that copy is later sent to the message
 * center as an array. While resumed, the activity is registered on the bus, and each successful
 * events response updates the notification counter on the menu. The fragment switches the loading
 * mask through loading() and ready(), and every key event is passed to it before normal dispatch.
 */
package com.ralsato.ui.support;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.ralsato.R;
import com.ralsato.messagecenter.MessageCenterActivity;
import com.ralsato.messagecenter.MessageCenterFragment;
import com.ralsato.model.Device;
import com.ralsato.service.DeviceService;
import com.ralsato.service.event.MessageCenterEvent;
import com.ralsato.ui.SingleFragmentActivity;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class SupportActivity extends SingleFragmentActivity
		implements SupportFragment.Callbacks {
	
	List<Device> devices;
	@Inject DeviceService deviceService;
	@Inject Bus bus;
	private Menu mMenu;

	@Override
	protected Fragment createFragment() {
		return SupportFragment.newInstance();
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_async_fragment;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// The activity keeps its own list and fills it from the service, rather than holding the
    	// service's list object.
    	devices = new ArrayList<>();
		List<Device> listDevices = deviceService.getListDevices();
    	devices.addAll(listDevices);
    }

    @Override
    public void onResume() {
        super.onResume();
        bus.register(this);
        // On the first resume the options menu may not exist yet, so mMenu can be null here;
        // onCreateOptionsMenu repeats the check once the menu is built.
        CheckNotificationsCounter(mMenu);
    }

    @Override
    public void onPause() {
        super.onPause();
        bus.unregister(this);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	mMenu = menu;
    	
        getMenuInflater().inflate(R.menu.map, menu);

        if(menu != null) {
	        final MenuItem menuItem = menu.findItem(R.id.action_message_center);
	        if(menuItem != null) {
	        	// An item with a custom action view does not call onOptionsItemSelected by itself,
	        	// so clicks on the view are routed there by hand.
	        	menuItem.getActionView().setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                    onOptionsItemSelected(menuItem);
	                }
	            });
	        }
        }

        CheckNotificationsCounter(mMenu);

        return super.onCreateOptionsMenu(menu);
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Handle item selection
        if( item.getItemId() == R.id.action_message_center ) {
        	Intent intent = new Intent(this, MessageCenterActivity.class);
        	if( devices != null ) {
        		// Arrays are Serializable, so the Device[] copy can travel as one extra; an empty
        		// device list gives an empty array.
        		intent.putExtra(MessageCenterFragment.EXTRA_DEVICES, (Serializable)devices.toArray(new Device[devices.size()]));
        	}
        	startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Subscribe
	public void onGetEvents(MessageCenterEvent.GetEvents event) {
		if( event.response.isSuccessfull() ) {
			// The count stays 0 when the response carries no data, which resets the counter;
			// failed responses leave the counter as it was.
			int count = 0;
			if( event.eventCount.data != null )
				count = event.eventCount.data.getCount().intValue();
			updateNotificationsCounter(mMenu, count);
		}
	}
    
    @Override
	public void loading() {
		View loading = findViewById(R.id.loading_mask);
		View support = findViewById(R.id.fragment_container);

		loading.setVisibility(View.VISIBLE);
		support.setVisibility(View.GONE);
	}

	@Override
	public void ready() {
		View loading = findViewById(R.id.loading_mask);
		View map = findViewById(R.id.fragment_container);

		loading.setVisibility(View.GONE);
		map.setVisibility(View.VISIBLE);
	}
	
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
        	Fragment fragment = fm.findFragmentById(R.id.fragment_container);
        	// Whatever sits in the container is cast to SupportFragment and only observes the key;
        	// the return value comes from the default dispatch, so forwarding never consumes the
        	// event.
        	if (fragment != null) {
        		((SupportFragment) fragment).myOnKeyPressed(action, keyCode);
        	}
        }
        return super.dispatchKeyEvent(event);
    }
}
