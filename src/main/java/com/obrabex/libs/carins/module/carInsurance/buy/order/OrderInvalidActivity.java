/*
 * Shows a cancelled or expired order and lets the user delete it. The order comes from the intent
 * and is bound to CarInsuranceOrderView, and the title follows its status. Delete shows a loading
 * indicator and calls OrderApi.deleteOrder. DeleteCallback then leaves through goBack on success,
 * or stays with a message on failure. Back, by key or from the title, returns to the order list
 * and finishes the page.
 */
package com.obrabex.libs.carins.module.carInsurance.buy.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.obrabex.libs.carins.R;
import com.obrabex.libs.carins.common.BaseActivity;
import com.obrabex.libs.carins.common.LoadingHelper;
import com.obrabex.libs.carins.common.title.ClaimsTitleFragment;
import com.obrabex.libs.carins.common.title.TitleActionListener;
import com.obrabex.libs.carins.common.utils.ToastUtils;
import com.obrabex.libs.carins.module.carInsurance.CarInsuranceActions;
import com.obrabex.libs.carins.service.http.request.ApiRequest;
import com.obrabex.libs.carins.service.logging.CarInsuranceLogger;

import org.json.JSONObject;

/**
 * 已取消，已过期的详情界面
 *
 */
public class OrderInvalidActivity extends BaseActivity {

    private CarInsuranceOrderInfo orderInfo;

    public static void start(Activity activity, CarInsuranceOrderInfo orderInfo) {
        CarInsuranceLogger.log("CarInsuranceLog", "car insurance order invalid");
        Intent intent = new Intent(activity, OrderInvalidActivity.class);
        intent.putExtra("order_info", orderInfo);
        activity.startActivity(intent);
    }

    /**
     * Only presence is checked; any status is accepted, and initViews picks the title from it.
     */
    private boolean loadOrderInfo() {
        orderInfo = (CarInsuranceOrderInfo) getIntent().getSerializableExtra("order_info");
        return orderInfo != null;
    }

    /**
     * Navigates to the order list and also finishes this page, so it does not stay on the back
     * stack.
     */
    final void goBack() {
        OrderNavigator.backToOrderList(this);
        finish();
    }

    private void initViews() {
        ClaimsTitleFragment titleFrag = (ClaimsTitleFragment) getFragmentManager().findFragmentById(R.id.order_invalid_layout_title);
        // Any status other than cancelled or expired gets the general title.
        if (orderInfo.getStatus() == CarInsuranceOrderInfo.STATUS_CANCEL) {
            titleFrag.setTitle("订单已取消");
        } else if (orderInfo.getStatus() == CarInsuranceOrderInfo.STATUS_EXPIRED) {
            titleFrag.setTitle("订单已过期");
        } else {
            titleFrag.setTitle("我的订单");
        }
        titleFrag.setListener(new InvalidTitleBackListener(this));
        CarInsuranceOrderView orderView = (CarInsuranceOrderView) findViewById(R.id.order_invalid_order);
        orderView.bindOrderInfo(orderInfo);
        findViewById(R.id.order_invalid_btn_del).setOnClickListener(new DeleteClickListener(this));
    }

    /**
     * There is no confirmation step, so one tap sends the delete. DeleteCallback dismisses the
     * loading on both outcomes.
     */
    final void deleteOrder() {
        LoadingHelper.show(this);
        OrderApi.deleteOrder(orderInfo.getOrderId(), new DeleteCallback(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reported before the order is checked, so a page that closes at once still counts.
        CarInsuranceActions.reportEvent(this, "pv_car_insurance_order_invalid");
        boolean result = loadOrderInfo();
        if (!result) {
            finish();
            return;
        }
        setContentView(R.layout.activity_car_insurance_order_invalid);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and goes through goBack, like the title's button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    static class InvalidTitleBackListener implements TitleActionListener {
        private final OrderInvalidActivity activity;

        InvalidTitleBackListener(OrderInvalidActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onBackClick() {
            activity.goBack();
        }
    }

    static class DeleteClickListener implements View.OnClickListener {
        private final OrderInvalidActivity activity;

        DeleteClickListener(OrderInvalidActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.deleteOrder();
        }
    }

    /** A deleted order leaves its page; a refusal is told and the page stays. */
    static class DeleteCallback implements ApiRequest.Callback {
        private final OrderInvalidActivity activity;

        DeleteCallback(OrderInvalidActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(JSONObject data) {
            LoadingHelper.dismiss(activity);
            ToastUtils.show(activity, "订单已删除");
            // goBack finishes the page after navigating, so the deleted order's page is closed.
            activity.goBack();
        }

        @Override
        public void onFail(int code, String msg) {
            LoadingHelper.dismiss(activity);
            ToastUtils.show(activity, msg);
        }
    }
}
