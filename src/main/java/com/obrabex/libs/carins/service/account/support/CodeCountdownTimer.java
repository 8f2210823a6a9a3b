/*
 * Keeps a fetch-code button disabled while the timer runs and shows the seconds left. When the
 * timer ends, it enables the button again with the plain refetch text.
 */
package com.obrabex.libs.carins.service.account.support;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts down on a fetch-code button, disabled, then offers the refetch text.
 */
public class CodeCountdownTimer extends CountDownTimer {

    private final TextView button;
    private final String refetchText;

    public CodeCountdownTimer(TextView button, long millisInFuture, long countDownInterval, String refetchText) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        this.refetchText = refetchText;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Disabled on every tick, so the button stays locked even if something enabled it
        // mid-count.
        button.setEnabled(false);
        // Whole seconds, rounded down, e.g. 59999 ms shows "(59)".
        button.setText(refetchText + "(" + millisUntilFinished / 1000 + ")");
    }

    @Override
    public void onFinish() {
        // Enabled only here, at the end of the count.
        button.setEnabled(true);
        button.setText(refetchText);
    }
}
