/*
 * Routes a click on one of the popup's rows to the window by view id: consult calls sendFeedback,
 * dial calls callService and cancel dismisses. Any other id is ignored.
 */
package com.obrabex.libs.carins.common.popup;

import android.view.View;

import com.obrabex.libs.carins.R;

/**
 * The sheet's rows: online consult, dial, cancel. The service hours row is only shown.
 */
class OptionClickListener implements View.OnClickListener {

    private final CustomServicePopupWindow window;

    OptionClickListener(CustomServicePopupWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.popup_custom_service_txt_online_consult) {
            window.sendFeedback();
        } else if (id == R.id.popup_custom_service_txt_dial_phone) {
            window.callService();
        } else if (id == R.id.popup_custom_service_txt_cancel) {
            window.dismiss();
        }
    }
}
