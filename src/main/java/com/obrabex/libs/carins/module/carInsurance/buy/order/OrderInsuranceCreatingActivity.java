/*
 * Waits on a placeholder screen while an order is being created, polling its status. onCreate
 * reads the order and the strategy, creates an OrderPoller for the order and sends the first
 * query. OrderStatusCallback either schedules another query through the poller or, once the order
 * differs, hands it to the strategy and closes the page. onDestroy stops the poller.
 */
package com.obrabex.libs.carins.module.carInsurance.buy.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.obrabex.libs.carins.R;
import com.obrabex.libs.carins.common.BaseActivity;
import com.obrabex.libs.carins.module.carInsurance.buy.order.stateStragegy.IStateStragegy;

public class OrderInsuranceCreatingActivity extends BaseActivity {

    CarInsuranceOrderInfo orderInfo;
    IStateStragegy stateStrategy;

    /**
     * Set only once the arguments are valid, so onDestroy checks it for null before stopping it.
     */
    private OrderPoller orderPoller;

    public static void start(Activity ctx, CarInsuranceOrderInfo orderInfo, IStateStragegy stateStragegy) {
        Intent intent = new Intent(ctx, OrderInsuranceCreatingActivity.class);
        intent.putExtra("order_info", orderInfo);
        intent.putExtra("state_stragegy", stateStragegy);
        ctx.startActivity(intent);
    }

    /**
     * The poller must exist before the first query, because every answer consults it.
     */
    private void startCreating() {
        orderPoller = new OrderPoller(orderInfo);
        queryOrderStatus();
    }

    final void queryOrderStatus() {
        OrderApi.queryOrder(orderInfo.getOrderId(), new OrderStatusCallback(this));
    }

    private boolean readArguments() {
        this.orderInfo = (CarInsuranceOrderInfo) getIntent().getSerializableExtra("order_info");
        this.stateStrategy = (IStateStragegy) getIntent().getSerializableExtra("state_stragegy");
        return orderInfo != null && stateStrategy != null;
    }

    private void goBack() {
        OrderNavigator.backToOrderList(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean result = readArguments();
        if (!result) {
            finish();
            return;
        }
        this.setContentView(R.layout.activity_car_insurance_order_insurance_creating);
        startCreating();
    }

    @Override
    protected void onDestroy() {
        if (orderPoller != null) {
            orderPoller.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed and goes to the order list; polling stops only when the page is
            // destroyed.
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * An order still being created is asked again after the poller's interval (also when the
     * answer did not come); a new status goes through the strategy and ends this page.
     */
    static class OrderStatusCallback implements OrderApi.OrderCallback, Runnable {
        private final OrderInsuranceCreatingActivity activity;

        OrderStatusCallback(OrderInsuranceCreatingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onOrder(CarInsuranceOrderInfo order) {
            // An answer that arrives after the page began finishing is dropped, so no further poll
            // is scheduled.
            if (activity.isFinishing()) {
                return;
            }
            // The poller decides what counts as unchanged; it was created with the order this page
            // opened with.
            if (activity.orderPoller.isUnchanged(order)) {
                activity.orderPoller.next(this);
                return;
            }
            activity.stateStrategy.transform(activity, order);
            activity.finish();
        }

        @Override
        public void onFail(int code, String msg) {
            // Failures are retried on the same schedule as unchanged answers, with no retry limit
            // in this class.
            activity.orderPoller.next(this);
        }

        @Override
        public void run() {
            activity.queryOrderStatus();
        }
    }
}
