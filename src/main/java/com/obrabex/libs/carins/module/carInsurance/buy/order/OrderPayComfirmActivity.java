/*
 * Shows an order that is waiting for payment and works out where to go once payment may have
 * happened. The order and the IStateStragegy arrive as intent extras, and that first order's
 * status stays the baseline. The Pay button opens the pay page for a result; when it returns, a
 * loading view shows and, after DELAY_TIME, the order is queried again. The "paid" button and the
 * exit dialog's success button query at once. Either query hands a changed status to the strategy,
 * which opens the next page. An unchanged status leaves the page where it is, with a toast only on
 * the immediate query. The Back key and the title's back both open the exit dialog.
 */
package com.obrabex.libs.carins.module.carInsurance.buy.order;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.libs.carins.R;
import com.obrabex.libs.carins.common.BaseActivity;
import com.obrabex.libs.carins.common.LoadingHelper;
import com.obrabex.libs.carins.common.AlertDialogBuilder;
import com.obrabex.libs.carins.common.title.ClaimsTitleFragment;
import com.obrabex.libs.carins.common.title.TitleActionListener;
import com.obrabex.libs.carins.common.utils.ToastUtils;
import com.obrabex.libs.carins.module.carInsurance.CarInsuranceActions;
import com.obrabex.libs.carins.module.carInsurance.buy.order.stateStragegy.IStateStragegy;
import com.obrabex.libs.carins.service.image.ImageLoader;
import com.obrabex.libs.carins.service.image.ImageUrlBuilder;
import com.obrabex.libs.carins.service.logging.CarInsuranceLogger;

/**
 * 待支付界面
 */
public class OrderPayComfirmActivity extends BaseActivity {
	/**
	 * Request code for the pay page's launch, so onActivityResult can tell that return apart; any
	 * other request code goes to the superclass.
	 */
	private static final int REQ_CODE_PAY = 33333;
	/**
	 * Milliseconds, as Handler.postDelayed takes them: after the pay page returns, the order is
	 * queried about 3 seconds later.
	 */
	private static final int DELAY_TIME = 3000;
	/**
	 * Order as loaded from the intent and never replaced here; every query result's status is
	 * compared with its status. It is package-private so the nested listeners can read it.
	 */
	CarInsuranceOrderInfo orderInfo;
	/**
	 * Routes a changed order to its next page; it travels as a serialized intent extra.
	 */
	private IStateStragegy stateStragegy;

	/**
	 * 页面入口
	 */
	public static void start(Activity activity, CarInsuranceOrderInfo orderInfo, IStateStragegy stragegy) {
		CarInsuranceLogger.log("CarInsuranceLog", "car insurance order payComfirm");
		Intent intent = new Intent(activity, OrderPayComfirmActivity.class);
		// Both extras are needed: onCreate finishes the page at once if either comes back null.
		intent.putExtra("order_info", orderInfo);
		intent.putExtra("state_stragegy", stragegy);
		activity.startActivity(intent);
	}

	/**
	 * 检查支付状态
	 */
	final void checkPayStatus(CarInsuranceOrderInfo info) {
		// Only the status is compared. The same status means the payment is not yet reflected, so
		// the user gets a toast and stays. Any other status, whatever it is, goes to the strategy.
		if (info.getStatus() == orderInfo.getStatus()) {
			ToastUtils.show(this, "请确定是否支付成功");
		} else {
			stateStragegy.transform(this, info);
		}
	}

	private boolean loadIntentData() {
		orderInfo = (CarInsuranceOrderInfo) getIntent().getSerializableExtra("order_info");
		stateStragegy = (IStateStragegy) getIntent().getSerializableExtra("state_stragegy");
		// A missing extra makes onCreate finish before any view is built, so the rest of the page
		// can rely on both fields being non-null.
		if (orderInfo == null || stateStragegy == null) {
			return false;
		}
		return true;
	}

	private void initViews() {
		// The title fragment must be declared in the layout set in onCreate before this runs;
		// otherwise the cast result is null.
		ClaimsTitleFragment titleFragment = (ClaimsTitleFragment) getFragmentManager().findFragmentById(
				R.id.order_pay_comfirm_layout_title);
		titleFragment.setTitle("等待支付");
		titleFragment.setListener(new TitleListener(this));
		ImageView companyImg = (ImageView) findViewById(R.id.order_pay_comfirm_img_company);
		ImageLoader.display(ImageUrlBuilder.build(orderInfo.getOrderCompanyIcon()), companyImg, "type_rect");
		((TextView) findViewById(R.id.order_pay_comfirm_txt_car)).setText("你提交的"
			+ orderInfo.getCarPlantNo() + "车险订单已生成");
		((TextView) findViewById(R.id.order_pay_comfirm_txt_order)).setText("订单编号:"
			+ orderInfo.getOrderId());
		((TextView) findViewById(R.id.order_pay_comfirm_txt_order_time)).setText("订单创建时间:"
			+ orderInfo.getCreatedDate());
		findViewById(R.id.order_pay_comfirm_btn_comfirm).setOnClickListener(new ConfirmClickListener(this));
		findViewById(R.id.order_pay_comfirm_btn_pay).setOnClickListener(new PayClickListener(this));
	}

	/**
	 * Both buttons act at once: "支付成功" runs the same query as the confirm button, and "放弃支付" goes
	 * to the order list without any query.
	 */
	final void showExitDialog() {
		AlertDialogBuilder builder = new AlertDialogBuilder(this);
		builder
			.setMessage("您的保单已核保成功，只要完成支付就能给爱车投保了，请确认是否已支付成功？")
			.setPositiveButton("支付成功", new PaySuccessListener(this))
			.setNegativeButton("放弃支付", new AbandonPayListener(this)).create().show();
	}

	private void onPayReturned() {
		/*
		 * 延迟一定时间后再响应
		 */
		LoadingHelper.show(this);
		// The Handler is built in onActivityResult, so the runnable runs on that same thread. The
		// loading view shown above stays until OrderStatusCallback dismisses it.
		new Handler().postDelayed(new DelayedCheckRunnable(this), DELAY_TIME);
	}

	final void queryPayStatus() {
		LoadingHelper.show(this);
		// This differs from queryOrderStatus only in its callback: PayStatusCallback toasts on an
		// unchanged status.
		OrderApi.queryOrderInfo(orderInfo.getOrderId(), new PayStatusCallback(this));
	}

	final void queryOrderStatus() {
		LoadingHelper.show(this);
		// OrderStatusCallback stays silent when the status is unchanged.
		OrderApi.queryOrderInfo(orderInfo.getOrderId(), new OrderStatusCallback(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode and data are ignored, so any return from the pay page, even a cancelled one,
		// starts the delayed check.
		if (REQ_CODE_PAY == requestCode) {
			onPayReturned();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The page view is reported before the intent check, so it is counted even when the page
		// finishes at once.
		CarInsuranceActions.reportPageView(this, "pv_car_insurance_order_comfirm_pay");
		if (!loadIntentData()) {
			finish();
			return;
		}
		setContentView(R.layout.activity_car_insurance_order_pay_comfirm);
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed (true) and replaced by the exit dialog; every other key gets the
		// default handling.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/** The title's back asks the same as the Back key. */
	static class TitleListener implements TitleActionListener {
		private final OrderPayComfirmActivity activity;

		TitleListener(OrderPayComfirmActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onBackClick() {
			activity.showExitDialog();
		}
	}

	/** "I have paid": the order is asked at once. */
	static class ConfirmClickListener implements View.OnClickListener {
		private final OrderPayComfirmActivity activity;

		ConfirmClickListener(OrderPayComfirmActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.queryPayStatus();
		}
	}

	/** Pay: the order's pay page, whose return is matched by REQ_CODE_PAY. */
	static class PayClickListener implements View.OnClickListener {
		private final OrderPayComfirmActivity activity;

		PayClickListener(OrderPayComfirmActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			OrderNavigator.openPayPage(activity, activity.orderInfo.getPayUrl(), REQ_CODE_PAY);
		}
	}

	/**
	 * Dialog's "paid" answer: this queries the order exactly as the confirm button does.
	 */
	static class PaySuccessListener implements DialogInterface.OnClickListener {
		private final OrderPayComfirmActivity activity;

		PaySuccessListener(OrderPayComfirmActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			activity.queryPayStatus();
		}
	}

	/**
	 * Dialog's "give up" answer: this leaves for the order list without querying the order.
	 */
	static class AbandonPayListener implements DialogInterface.OnClickListener {
		private final OrderPayComfirmActivity activity;

		AbandonPayListener(OrderPayComfirmActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			OrderNavigator.backToOrderList(activity);
		}
	}

	/**
	 * Runs the post-pay-page query once DELAY_TIME has passed.
	 */
	static class DelayedCheckRunnable implements Runnable {
		private final OrderPayComfirmActivity activity;

		DelayedCheckRunnable(OrderPayComfirmActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.queryOrderStatus();
		}
	}

	/** The answer to "I have paid" goes to checkPayStatus. */
	static class PayStatusCallback implements OrderApi.OrderCallback {
		/**
		 * Package-private so OrderStatusCallback can use it.
		 */
		final OrderPayComfirmActivity activity;

		PayStatusCallback(OrderPayComfirmActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onOrder(CarInsuranceOrderInfo order) {
			LoadingHelper.dismiss(activity);
			activity.checkPayStatus(order);
		}

		@Override
		public void onFail(int code, String msg) {
			// The loading view is dismissed and the server's message is toasted.
			// OrderStatusCallback inherits this unchanged.
			LoadingHelper.dismiss(activity);
			ToastUtils.show(activity, msg);
		}
	}

	/** After the pay page: a new status goes through the strategy; an unchanged one stays here. */
	static class OrderStatusCallback extends PayStatusCallback {

		OrderStatusCallback(OrderPayComfirmActivity activity) {
			super(activity);
		}

		@Override
		public void onOrder(CarInsuranceOrderInfo order) {
			LoadingHelper.dismiss(activity);
			// With the same status nothing more happens: the loading view is gone and the page
			// stays as it is.
			if (order.getStatus() != activity.orderInfo.getStatus()) {
				activity.stateStragegy.transform(activity, order);
			}
		}
	}
}
