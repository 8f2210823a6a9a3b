/*
 * Closes the given CustomServicePopupWindow on any click of the view it is set on.
 */
package com.obrabex.libs.carins.common.popup;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

    private final CustomServicePopupWindow window;

    DismissClickListener(CustomServicePopupWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        window.dismiss();
    }
}
