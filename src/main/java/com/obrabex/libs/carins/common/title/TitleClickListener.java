/*
 * Handles the title bar's back and claims clicks by reading ClaimsTitleFragment's listener and
 * timerFragment fields at click time, so a value set after the listener is attached still counts.
 */
package com.obrabex.libs.carins.common.title;

import android.view.View;

import com.obrabex.libs.carins.R;
import com.obrabex.libs.carins.common.popup.CustomServicePopupWindow;

/**
 * Back runs the screen's listener or finishes it; claims opens the customer-service sheet, and
 * the user who found it needs no timed offer any more.
 */
class TitleClickListener implements View.OnClickListener {

    private final ClaimsTitleFragment fragment;

    TitleClickListener(ClaimsTitleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_txt_back) {
            if (fragment.listener != null) {
                fragment.listener.onBackClick();
            } else {
                fragment.getActivity().finish();
            }
        } else if (v.getId() == R.id.title_bar_imb_claims) {
            // Without a timer fragment, the popup opens without cancelling anything.
            if (fragment.timerFragment != null) {
                fragment.timerFragment.cancel();
            }
            CustomServicePopupWindow.create(fragment.getActivity());
        }
    }
}
