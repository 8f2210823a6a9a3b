/*
 * Maps a tapped view to its action by view id. The two tabs call MainActivity.selectTab with their
 * page index, the same method a swipe reaches through PageChangeListener. The top bar's right
 * button opens the share menu, and other ids do nothing.
 */
package com.elrara.apps.carcalc.calculate;

import android.view.View;

import com.elrara.apps.carcalc.R;

/**
 * MainActivity's taps: each tab selects its page, the more button opens the menu.
 */
class TabClickListener implements View.OnClickListener {

    private final MainActivity activity;

    TabClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tab_calc:
            activity.selectTab(0);
            break;
        case R.id.tab_info:
            activity.selectTab(1);
            break;
        case R.id.top_inner_bar_right_button:
            activity.showShareMenu();
            break;
        default:
            break;
        }
    }
}
