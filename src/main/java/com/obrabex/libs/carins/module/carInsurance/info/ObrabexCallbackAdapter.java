/*
 * The empty bodies let subclasses override only the outcome they care about. An outcome that is
 * not overridden passes silently.
 */
package com.obrabex.libs.carins.module.carInsurance.info;

/**
 * The answer of one request of the insurance service: the HTTP status with the parsed data, or
 * the HTTP status with the service's error code and message. Both do nothing unless overridden.
 */
public abstract class ObrabexCallbackAdapter<T> {

    public void onSuccess(int httpStatus, T result) {
    }

    public void onFail(int httpStatus, String errorCode, String errorMsg) {
    }
}
