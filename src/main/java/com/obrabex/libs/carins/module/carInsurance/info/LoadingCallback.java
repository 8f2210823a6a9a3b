/*
 * Success does nothing by default, so a subclass overrides onSuccess and must dismiss the loading
 * there itself. Failure dismisses it and toasts the message.
 */
package com.obrabex.libs.carins.module.carInsurance.info;

import android.app.Activity;

import com.obrabex.libs.carins.common.LoadingHelper;
import com.obrabex.libs.carins.common.utils.ToastUtils;

/**
 * A request of an info screen that shows the loading: a failure ends it and shows its message.
 */
public class LoadingCallback<A extends Activity> extends ObrabexCallbackAdapter<String> {

    /**
     * Typed as the concrete screen, so subclasses can call its methods without casts.
     */
    protected final A activity;

    public LoadingCallback(A activity) {
        this.activity = activity;
    }

    @Override
    public void onFail(int httpStatus, String errorCode, String errorMsg) {
        LoadingHelper.dismiss(activity);
        ToastUtils.show(activity, errorMsg);
    }
}
