/*
 * take reads and clears the callback under the same lock as setCallback. So each callback gets at
 * most one outcome, and any later answer finds nothing. Setting null drops a waiting callback.
 */
package com.obrabex.libs.carins.module.carInsurance.info;

/**
 * Where the owner query answers: it passes the answer on to the callback set on it, if one is
 * still set (a timed-out query drops its callback, so a late answer goes nowhere).
 */
public class VerifyResultHolder extends ObrabexCallbackAdapter<String> {
    private ObrabexCallbackAdapter<String> callback;

    public synchronized void setCallback(ObrabexCallbackAdapter<String> callback) {
        this.callback = callback;
    }

    private synchronized ObrabexCallbackAdapter<String> take() {
        // Reading and clearing in one synchronized step keeps a success and a failure from both
        // reaching the same callback.
        ObrabexCallbackAdapter<String> taken = callback;
        callback = null;
        return taken;
    }

    @Override
    public void onSuccess(int httpStatus, String result) {
        ObrabexCallbackAdapter<String> target = take();
        if (target != null) {
            target.onSuccess(httpStatus, result);
        }
    }

    @Override
    public void onFail(int httpStatus, String errorCode, String errorMsg) {
        ObrabexCallbackAdapter<String> target = take();
        if (target != null) {
            target.onFail(httpStatus, errorCode, errorMsg);
        }
    }
}
