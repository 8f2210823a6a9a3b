/*
 * A screen supplies this to replace the default finish on back.
 */
package com.obrabex.libs.carins.common.title;

/**
 * A screen's own back action for the title bar's back button; without one the screen finishes.
 */
public interface TitleActionListener {
    void onBackClick();
}
