/*
 * Maps each order state to the activity that shows it, so the state strategies and the pages move
 * between screens through one place. Every method starts a screen from the given activity, except
 * two. backToOrderList finishes the activity, and handleInvalidOrder only shows a toast and leaves
 * navigation to the caller.
 */
package com.obrabex.libs.carins.module.carInsurance.buy.order;

import android.app.Activity;

import com.obrabex.libs.carins.common.utils.ToastUtils;
import com.obrabex.libs.carins.module.carInsurance.buy.order.stateStragegy.IStateStragegy;
import com.obrabex.libs.carins.service.web.WebShowStragegy;

/**
 * The order pages, by the status PayStateStragegy reads. The module has no order list: going back
 * to it leaves the order page for the screen below.
 */
public class OrderNavigator {

    public static void startCreatingPage(Activity activity, CarInsuranceOrderInfo orderInfo, IStateStragegy stragegy) {
        OrderInsuranceCreatingActivity.start(activity, orderInfo, stragegy);
    }

    public static void startDataErrorPage(Activity activity, CarInsuranceOrderInfo orderInfo) {
        OrderDataErrorActivity.start(activity, orderInfo);
    }

    /** The pay step: the order's pay page at once (OrderInsurancePayingActivity). */
    public static void startPayingPage(Activity activity, CarInsuranceOrderInfo orderInfo, IStateStragegy stragegy) {
        OrderInsurancePayingActivity.start(activity, orderInfo, stragegy);
    }

    public static void startCancelledPage(Activity activity, CarInsuranceOrderInfo orderInfo) {
        OrderInvalidActivity.start(activity, orderInfo);
    }

    public static void startDataAddedPage(Activity activity, CarInsuranceOrderInfo orderInfo, IStateStragegy stragegy) {
        OrderDataAddedActivity.start(activity, orderInfo, stragegy);
    }

    /** An order still waiting for payment: the awaiting-payment page, with pay and "I have paid". */
    public static void showOrderDetail(Activity activity, CarInsuranceOrderInfo orderInfo, IStateStragegy stragegy) {
        OrderPayComfirmActivity.start(activity, orderInfo, stragegy);
    }

    /** The pay page in the host's H5 screen, for a result under requestCode. */
    public static void openPayPage(Activity activity, String url, int requestCode) {
        // The page's result comes back to activity's onActivityResult under requestCode, and the
        // screen title is the payment label.
        WebShowStragegy.showForResult(activity, url, "支付", requestCode);
    }

    public static void backToOrderList(Activity activity) {
        // Finishing is the whole step. Nothing is started, so the caller's back stack decides what
        // shows next.
        activity.finish();
    }

    /** An order that does not fit the page it was sent to (its status changed meanwhile). */
    public static void handleInvalidOrder(Activity activity) {
        // Only a toast; the caller decides whether to close or reload.
        ToastUtils.show(activity, "订单状态已变更");
    }
}
