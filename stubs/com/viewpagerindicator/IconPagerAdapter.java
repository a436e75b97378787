// Stand-in for the ViewPagerIndicator interface IconPagerAdapter: the library is not served to
// this build; this is the interface onboarding's FragmentAdapter implements.
package com.viewpagerindicator;

public interface IconPagerAdapter {
    /** Drawable resource id of the indicator icon for the page at index. */
    int getIconResId(int index);

    int getCount();
}
