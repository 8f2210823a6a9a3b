/*
 * Runs the payment step without a layout of its own. onCreate opens the order's pay URL with
 * request code 1000. On return from that page, a loading indicator shows and, 3000 ms later, the
 * order is queried. PayCheckRunnable passes the answer to onOrderUpdated and finishes the
 * activity. Back is swallowed the whole time.
 */
package com.obrabex.libs.carins.module.carInsurance.buy.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.obrabex.libs.carins.common.BaseActivity;
import com.obrabex.libs.carins.common.LoadingHelper;
import com.obrabex.libs.carins.common.utils.ToastUtils;
import com.obrabex.libs.carins.module.carInsurance.buy.order.stateStragegy.IStateStragegy;
import com.obrabex.libs.carins.service.logging.CarInsuranceLogger;

/**
 * 待支付
 *
 */
public class OrderInsurancePayingActivity extends BaseActivity {

	CarInsuranceOrderInfo orderInfo;
	private IStateStragegy stateStrategy;
	
	public static void start(Activity ctx, CarInsuranceOrderInfo orderInfo, IStateStragegy stateStragegy) {
		CarInsuranceLogger.log("CarInsuranceLog", "car insurance order insurancePaying");
		Intent intent = new Intent(ctx, OrderInsurancePayingActivity.class);
		intent.putExtra("order_info", orderInfo);
		intent.putExtra("state_stragegy", stateStragegy);
		ctx.startActivity(intent);
	}
	
	/**
	 * An unchanged status after paying opens the detail page; a changed status goes through the
	 * strategy to its own screen.
	 */
	final void onOrderUpdated(CarInsuranceOrderInfo orderInfo) {
		if (orderInfo.getStatus() == this.orderInfo.getStatus()) {
			OrderNavigator.showOrderDetail(OrderInsurancePayingActivity.this, orderInfo, this.stateStrategy);
			return;
		}
		stateStrategy.transform(OrderInsurancePayingActivity.this, orderInfo);
	}

	private boolean readArguments() {
		this.orderInfo = (CarInsuranceOrderInfo) getIntent().getSerializableExtra("order_info");
		this.stateStrategy = (IStateStragegy) getIntent().getSerializableExtra("state_stragegy");
		return orderInfo != null && stateStrategy != null;
	}

	private void openPayUrl() {
		OrderNavigator.openPayPage(this, orderInfo.getPayUrl(), 1000);
	}

	private void scheduleRefresh() {
		LoadingHelper.show(this);
		Handler handler = new Handler();
		// The Handler is created on the UI thread, so the delayed check also runs there.
		handler.postDelayed(new PayCheckRunnable(this), 3000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result for request code 1000 triggers the check, whatever resultCode says. Other
		// request codes go to the superclass.
		if (requestCode == 1000) {
			scheduleRefresh();
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean valid = readArguments();
		if (!valid) {
			finish();
			return;
		}
		openPayUrl();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is ignored entirely, so the page leaves only through the check after payment.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The check after the pay page: the order as it is now goes to onOrderUpdated, or, when it
	 * cannot be had, the order this screen opened with (its detail page). The trampoline then ends.
	 */
	static class PayCheckRunnable implements Runnable, OrderApi.OrderCallback {
		private final OrderInsurancePayingActivity activity;

		PayCheckRunnable(OrderInsurancePayingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			OrderApi.queryOrder(activity.orderInfo.getOrderId(), this);
		}

		@Override
		public void onOrder(CarInsuranceOrderInfo order) {
			LoadingHelper.dismiss(activity);
			activity.onOrderUpdated(order);
			activity.finish();
		}

		@Override
		public void onFail(int code, String msg) {
			ToastUtils.show(activity, msg);
			// Falling back to the opening order makes its status equal to itself, so in this case
			// onOrderUpdated always opens the detail page.
			onOrder(activity.orderInfo);
		}
	}
}
