/*
 * A base callback for account requests. It closes the loading indicator on either outcome, then
 * either shows a fixed success tip and hands over to the subclass's next step, or shows the
 * service's reason.
 */
package com.obrabex.libs.carins.service.account.support;

import android.app.Activity;

import com.obrabex.libs.carins.common.LoadingHelper;
import com.obrabex.libs.carins.common.utils.ToastUtils;
import com.obrabex.libs.carins.service.account.AccountManager;

/**
 * An account screen's request ends its loading: on success it shows its tip and goes on with
 * next(); on failure the reason shows and the screen stays.
 */
public abstract class AccountCallback<A extends Activity> implements AccountManager.AsyncCallback {

    protected final A activity;
    /**
     * A string resource id, shown by ToastUtils.show when the request succeeds.
     */
    private final int successTip;

    protected AccountCallback(A activity, int successTip) {
        this.activity = activity;
        this.successTip = successTip;
    }

    /**
     * Runs only after a success, once the loading is closed and the tip is shown.
     */
    protected abstract void next();

    @Override
    public void onSuccess(int errorCode, String desc) {
        // The loading is closed first on both paths, so a failure never leaves the screen blocked.
        LoadingHelper.dismiss(activity);
        ToastUtils.show(activity, successTip);
        next();
    }

    @Override
    public void onFail(int errorCode, String desc) {
        LoadingHelper.dismiss(activity);
        // Shows desc as it is, e.g. the server's msg or ApiRequest's network message.
        ToastUtils.showText(activity, desc);
    }
}
