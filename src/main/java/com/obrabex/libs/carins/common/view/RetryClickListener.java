/*
 * Forwards clicks to the view's retryListener. The field is read at click time, so a callback set
 * after this listener was made is still used.
 */
package com.obrabex.libs.carins.common.view;

import android.view.View;

class RetryClickListener implements View.OnClickListener {

    private final PageTipsView view;

    RetryClickListener(PageTipsView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // When no callback is set, the tap does nothing.
        if (view.retryListener != null) {
            view.retryListener.onRetry();
        }
    }
}
