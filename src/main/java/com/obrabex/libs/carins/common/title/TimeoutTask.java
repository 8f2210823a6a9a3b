/*
 * When run, opens the customer-service popup for the fragment's activity, unless the fragment's
 * cancelled flag is set or the activity is null or finishing. The fragment is cancelled before the
 * popup is created.
 */
package com.obrabex.libs.carins.common.title;

import android.app.Activity;

import com.obrabex.libs.carins.common.popup.CustomServicePopupWindow;

/**
 * Two minutes on one screen: the user may be stuck, so the customer-service sheet is offered,
 * once per screen.
 */
class TimeoutTask implements Runnable {

    private final ClaimsTimerFragment fragment;

    TimeoutTask(ClaimsTimerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Activity activity = fragment.getActivity();
        if (fragment.cancelled || activity == null || activity.isFinishing()) {
            return;
        }
        fragment.cancel();
        CustomServicePopupWindow.create(activity);
    }
}
