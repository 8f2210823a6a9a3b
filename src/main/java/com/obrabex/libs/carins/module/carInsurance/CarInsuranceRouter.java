package com.obrabex.libs.carins.module.carInsurance;

import android.app.Activity;
import android.content.Intent;

import com.obrabex.libs.carins.common.utils.ToastUtils;
import com.obrabex.libs.carins.module.carInsurance.buy.order.CarInsuranceOrderInfo;
import com.obrabex.libs.carins.module.carInsurance.buy.order.OrderApi;
import com.obrabex.libs.carins.module.carInsurance.buy.order.stateStragegy.PayStateStragegy;
import com.obrabex.libs.carins.service.logging.CarInsuranceLogger;

/**
 * The module's first screens. Screens not yet in the build are named by class name.
 */
public class CarInsuranceRouter {

    static final String CAR_INPUT = "com.obrabex.libs.carins.module.carInsurance.info.CarInputActivity";
    static final String PAY_SUCC = "com.obrabex.libs.carins.module.carInsurance.PaySuccActivity";
    static final String ACCOUNT_ENTRANCE = "com.obrabex.libs.carins.service.account.entrance.AccountEntranceActivity";

    /**
     * The flow's first screen: the car's base info.
     */
    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent().setClassName(activity, CAR_INPUT), requestCode);
    }

    /**
     * The pay step of a created order: the order is asked for, then PayStateStragegy opens the page
     * of its status (creating, paying, ...). The caller may have finished by the time it answers.
     */
    public static void startPay(Activity activity, String orderId) {
        CarInsuranceLogger.log("CarInsuranceLog", "pay order " + orderId);
        OrderApi.queryOrder(orderId, new PayOrderCallback(activity));
    }

    public static void startPaySuccess(Activity activity, String orderId) {
        activity.startActivity(new Intent().setClassName(activity, PAY_SUCC).putExtra("order_id", orderId));
    }

    /** The account screens' sign-in (AccountEntranceActivity, start flag 1). */
    public static void startSignIn(Activity activity) {
        activity.startActivity(new Intent().setClassName(activity, ACCOUNT_ENTRANCE).putExtra("intent_key_start_flag", 1));
    }

    static class PayOrderCallback implements OrderApi.OrderCallback {
        private final Activity activity;

        PayOrderCallback(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onOrder(CarInsuranceOrderInfo order) {
            new PayStateStragegy().transform(activity, order);
        }

        @Override
        public void onFail(int code, String msg) {
            ToastUtils.show(activity, msg);
        }
    }
}
