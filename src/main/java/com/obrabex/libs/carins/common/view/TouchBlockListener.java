/*
 * Consumes every touch event, so views beneath the one this listener is set on receive nothing.
 */
package com.obrabex.libs.carins.common.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * The overlay keeps touches from the page under it.
 */
class TouchBlockListener implements View.OnTouchListener {

    private final PageTipsView view;

    TouchBlockListener(PageTipsView view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true for every action, the down event included, makes the view own the whole
        // gesture.
        return true;
    }
}
