/*
 * Entry points into the flow: the base-info input screen, paying for an existing order, and the
 * pay-success screen. startPay logs first, then fetches the order through OrderApi.
 * PayOrderCallback either hands the order to PayStateStragegy, which picks the screen, or shows
 * the failure message as a toast.
 */
package com.obrabex.libs.carins.module.carInsurance;

import android.app.Activity;
import android.content.Intent;

import com.obrabex.libs.carins.common.utils.ToastUtils;
import com.obrabex.libs.carins.module.carInsurance.buy.order.CarInsuranceOrderInfo;
import com.obrabex.libs.carins.module.carInsurance.buy.order.OrderApi;
import com.obrabex.libs.carins.module.carInsurance.buy.order.stateStragegy.PayStateStragegy;
import com.obrabex.libs.carins.module.carInsurance.info.CarInputActivity;
import com.obrabex.libs.carins.service.logging.CarInsuranceLogger;

/**
 * The module's first screens.
 */
public class CarInsuranceRouter {

    /**
     * The flow's first screen: the car's base info.
     */
    public static void startForResult(Activity activity, int requestCode) {
        CarInputActivity.start(activity, requestCode);
    }

    /**
     * The pay step of a created order: the order is asked for, then PayStateStragegy opens the page
     * of its status (creating, paying, ...). The caller may have finished by the time it answers.
     */
    public static void startPay(Activity activity, String orderId) {
        CarInsuranceLogger.log("CarInsuranceLog", "pay order " + orderId);
        // The callback keeps a reference to the activity until the answer arrives.
        OrderApi.queryOrder(orderId, new PayOrderCallback(activity));
    }

    public static void startPaySuccess(Activity activity, String orderId) {
        activity.startActivity(new Intent(activity, PaySuccActivity.class).putExtra("order_id", orderId));
    }

    static class PayOrderCallback implements OrderApi.OrderCallback {
        private final Activity activity;

        PayOrderCallback(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onOrder(CarInsuranceOrderInfo order) {
            // A new strategy is made for each answer, and it is given the activity to start the
            // next screen from.
            new PayStateStragegy().transform(activity, order);
        }

        @Override
        public void onFail(int code, String msg) {
            // Only msg reaches the user; the code is not used.
            ToastUtils.show(activity, msg);
        }
    }
}
