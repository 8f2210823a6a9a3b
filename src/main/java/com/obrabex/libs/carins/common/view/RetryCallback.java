/*
 * Lets the owner of the tips view run its own reload when retry is tapped.
 */
package com.obrabex.libs.carins.common.view;

/**
 * PageTipsView's retry button was tapped.
 */
public interface RetryCallback {
    void onRetry();
}
