/*
 * Shows one onboarding page whose layout resource id is passed to newInstance, stored in the
 * fragment's arguments bundle, and read back when the view is created.
 */
package com.ralsato.ui.onboarding;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class OnboardingFragment extends Fragment
{
	private static final String LAYOUT_ID = "layoutId";

	public static final OnboardingFragment newInstance(int layoutId)
	{
		OnboardingFragment fragment = new OnboardingFragment();
		// The argument bundle is sized for its single int entry under LAYOUT_ID.
		Bundle arguments = new Bundle(1);
		arguments.putInt(LAYOUT_ID, layoutId);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflates with a null root, so the view is not attached to the container here; the caller
		// adds it.
		return inflater.inflate(getArguments().getInt(LAYOUT_ID), null);
	}
}
