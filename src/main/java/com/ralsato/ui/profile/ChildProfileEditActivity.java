/*
 * Opens the profile edit fragment for the device passed in the intent under ARG_DEVICE, the key
 * ChildProfileActivity.edit uses. It closes itself when editing either completes or is canceled.
 */
package com.ralsato.ui.profile;

import android.app.Fragment;
import android.graphics.Bitmap;

import com.ralsato.ImageManager;
import com.ralsato.model.Device;
import com.ralsato.service.DeviceService;
import com.ralsato.ui.SingleFragmentActivity;

import javax.inject.Inject;

public class ChildProfileEditActivity extends SingleFragmentActivity implements ChildProfileEditFragment.Callback
{
	public static final String ARG_DEVICE = "Device";

	@Inject DeviceService deviceService;
	@Inject ImageManager imageManager;

	@Override
	protected Fragment createFragment()
	{
		Device device = (Device)getIntent().getSerializableExtra(ARG_DEVICE);
		return ChildProfileEditFragment.newInstance(device);
	}

	@Override
	public void onEditComplete(Device device, Bitmap image)
	{
		// The edited device and image are not used here; completing and canceling both just finish
		// the activity.
		finish();
	}

	@Override
	public void onEditCanceled()
	{
		finish();
	}
}
