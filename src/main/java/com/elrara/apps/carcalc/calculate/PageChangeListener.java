/*
 * Passes the page the ViewPager settles on to MainActivity.selectTab, and ignores scroll progress
 * and scroll state.
 */
package com.elrara.apps.carcalc.calculate;

import android.support.v4.view.ViewPager;

/**
 * A swipe to a page selects its tab, the same way a tap on the tab does.
 */
class PageChangeListener implements ViewPager.OnPageChangeListener {

    private final MainActivity activity;

    PageChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The page index is used as the tab index, as in TabClickListener: 0 is calc and 1 is
        // info.
        activity.selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
