/*
 * It carries no result; implementers learn only that the check ended.
 */
package com.obrabex.libs.carins.module.carInsurance.info;

/**
 * Told once a check has finished, whatever its outcome.
 */
public interface CheckCallback {
    void onChecked();
}
