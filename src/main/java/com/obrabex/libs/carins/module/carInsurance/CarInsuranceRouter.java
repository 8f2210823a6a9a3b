package com.obrabex.libs.carins.module.carInsurance;

import android.app.Activity;
import android.content.Intent;

import com.obrabex.libs.carins.service.logging.CarInsuranceLogger;

/**
 * The module's first screens. Screens not yet in the build are named by class name.
 */
public class CarInsuranceRouter {

    static final String CAR_INPUT = "com.obrabex.libs.carins.module.carInsurance.info.CarInputActivity";
    static final String PAY_SUCC = "com.obrabex.libs.carins.module.carInsurance.PaySuccActivity";

    /**
     * The flow's first screen: the car's base info.
     */
    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent().setClassName(activity, CAR_INPUT), requestCode);
    }

    /**
     * The pay step of a created order: the order's page by its status (issue 12 routes it).
     */
    public static void startPay(Activity activity, String orderId) {
        CarInsuranceLogger.log("CarInsuranceLog", "pay order " + orderId);
    }

    public static void startPaySuccess(Activity activity, String orderId) {
        activity.startActivity(new Intent().setClassName(activity, PAY_SUCC).putExtra("order_id", orderId));
    }
}
