/*
 * Supplies the fixed sequence of five onboarding pages to a view pager, each page built from its
 * own layout resource through OnboardingFragment.newInstance. It also implements the
 * page-indicator adapter interface, returning 0 as the icon resource for every page.
 */
package com.ralsato.ui.onboarding;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ralsato.R;
import com.viewpagerindicator.IconPagerAdapter;

public class FragmentAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter
{
	/**
	 * All five fragments are created once, when the adapter is constructed, and the array order is
	 * the page order; getItem returns these same instances rather than building new ones.
	 */
	private Fragment[] frags = { OnboardingFragment.newInstance(R.layout.activity_onboarding1),
			OnboardingFragment.newInstance(R.layout.activity_onboarding2),
			OnboardingFragment.newInstance(R.layout.activity_onboarding4),
			OnboardingFragment.newInstance(R.layout.activity_onboarding5),
			OnboardingFragment.newInstance(R.layout.activity_onboarding6)
	};

	public FragmentAdapter(FragmentManager fm)
	{
		super(fm);
	}

	@Override
	public Fragment getItem(int position)
	{
		// Positions run from 0 to getCount() minus 1; any other index throws
		// ArrayIndexOutOfBoundsException.
		return frags[position];
	}

	@Override
	public int getCount()
	{
		return frags.length;
	}

	@Override
	public int getIconResId(int position)
	{
		return 0;
	}

}
