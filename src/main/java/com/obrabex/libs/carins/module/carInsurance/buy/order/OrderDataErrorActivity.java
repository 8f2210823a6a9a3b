/*
 * Shows why an order failed underwriting: the company logo, the plate number, the order id and a
 * numbered list of the order's error tips, plus a feedback button. onCreate accepts only an order
 * in STATUS_DATA_ERROR with at least one tip. Anything else goes to
 * OrderNavigator.handleInvalidOrder, and the page closes. Back, by key or from the title, goes to
 * the order list.
 */
package com.obrabex.libs.carins.module.carInsurance.buy.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrabex.libs.carins.R;
import com.obrabex.libs.carins.common.BaseActivity;
import com.obrabex.libs.carins.common.popup.CustomServicePopupWindow;
import com.obrabex.libs.carins.common.title.ClaimsTitleFragment;
import com.obrabex.libs.carins.common.title.TitleActionListener;
import com.obrabex.libs.carins.common.utils.DensityUtil;
import com.obrabex.libs.carins.module.carInsurance.CarInsuranceActions;
import com.obrabex.libs.carins.service.image.ImageLoader;
import com.obrabex.libs.carins.service.image.ImageUrlBuilder;
import com.obrabex.libs.carins.service.feedback.FeedbackManager;
import com.obrabex.libs.carins.service.logging.CarInsuranceLogger;

/**
 * 补充资料失败界面
 *
 */
public class OrderDataErrorActivity extends BaseActivity {

    private CarInsuranceOrderInfo orderInfo;

    public static void start(Activity activity, CarInsuranceOrderInfo orderInfo) {
        CarInsuranceLogger.log("CarInsuranceLog", "car insurance order dataError");
        Intent intent = new Intent(activity, OrderDataErrorActivity.class);
        intent.putExtra("order_info", orderInfo);
        activity.startActivity(intent);
    }

    /**
     * Builds one row per tip: a 15 dp round badge with the 1-based number, then the tip text, with
     * each row 5 dp below the previous one. Badge backgrounds cycle through the three drawables,
     * so tip 4 (index 3, and 3 % 3 = 0) reuses the first.
     */
    private void showErrorTips(LinearLayout tipsLayout) {
        Integer[] resourceIds = {R.drawable.bg_circle_num_blue, R.drawable.bg_circle_num_pink,
                R.drawable.bg_circle_num_brown};
        for (int i = 0; i < orderInfo.getDataErrorTips().length; ++i) {
            LinearLayout line = new LinearLayout(this);
            line.setOrientation(LinearLayout.HORIZONTAL);
            line.setGravity(Gravity.TOP);
            TextView txtOrder = new TextView(this);
            txtOrder.setBackgroundResource(resourceIds[i % resourceIds.length]);
            txtOrder.setTextColor(getResources().getColorStateList(R.color.white));
            txtOrder.setGravity(Gravity.CENTER);
            txtOrder.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
            txtOrder.setText(String.valueOf(i + 1));
            // The badge's 5 dp right margin separates it from the tip text.
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(DensityUtil.dp2px(this, 15), DensityUtil.dp2px(this, 15));
            lParams.setMargins(0, 0, DensityUtil.dp2px(this, 5), 0);
            line.addView(txtOrder, lParams);
            TextView txt = new TextView(this);
            txt.setTextColor(getResources().getColor(R.color.text_8e));
            txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            txt.setText(orderInfo.getDataErrorTips()[i]);
            line.addView(txt);
            lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lParams.setMargins(0, DensityUtil.dp2px(this, 5), 0, 0);
            tipsLayout.addView(line, lParams);
        }
    }

    /**
     * False for a missing order, any other status, or a null or empty tips array. showErrorTips
     * relies on this to read a non-null array.
     */
    private boolean loadOrderInfo() {
        orderInfo = (CarInsuranceOrderInfo) getIntent().getSerializableExtra("order_info");
        return !(orderInfo == null || orderInfo.getStatus() != CarInsuranceOrderInfo.STATUS_DATA_ERROR || orderInfo.getDataErrorTips() == null || orderInfo.getDataErrorTips().length <= 0);
    }

    /**
     * Navigation only; this method does not call finish.
     */
    final void goBack() {
        OrderNavigator.backToOrderList(this);
    }

    private void initViews() {
        ClaimsTitleFragment titleFrag = (ClaimsTitleFragment) getFragmentManager().findFragmentById(R.id.order_data_error_layout_title);
        titleFrag.setTitle("订单待完善");
        titleFrag.setListener(new ErrorTitleBackListener(this));
        ImageView orderImg = (ImageView) this.findViewById(R.id.order_data_error_img_company);
        ImageLoader.display(ImageUrlBuilder.build(orderInfo.getOrderCompanyIcon()), orderImg, "type_rect");
        TextView txtCar = (TextView) findViewById(R.id.order_data_error_txt_car);
        txtCar.setText("你提交的" + orderInfo.getCarPlantNo() + "车险订单核保未通过;");
        TextView txtOrder = (TextView) findViewById(R.id.order_data_error_txt_order);
        txtOrder.setText("订单编号:" + orderInfo.getOrderId());
        LinearLayout tipsLayout = (LinearLayout) findViewById(R.id.order_data_error_layout_tips);
        showErrorTips(tipsLayout);
        findViewById(R.id.order_data_error_btn_feedback).setOnClickListener(new FeedbackClickListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page view is reported before validation, so it also counts for orders that are
        // turned away.
        CarInsuranceActions.reportEvent(this, "pv_car_insurance_order_data_error");
        boolean result = loadOrderInfo();
        if (!result) {
            // An order that does not qualify is handed to handleInvalidOrder before this page
            // finishes, and no layout is set.
            OrderNavigator.handleInvalidOrder(this);
            finish();
            return;
        }
        setContentView(R.layout.activity_car_insurance_order_data_error);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and handled like the title's back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    static class ErrorTitleBackListener implements TitleActionListener {
        private final OrderDataErrorActivity activity;

        ErrorTitleBackListener(OrderDataErrorActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onBackClick() {
            activity.goBack();
        }
    }

    /** Feedback: the module's online consult page (the customer-service sheet's command). */
    static class FeedbackClickListener implements View.OnClickListener {
        private final OrderDataErrorActivity activity;

        FeedbackClickListener(OrderDataErrorActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            FeedbackManager.startFeedback(activity, new CustomServicePopupWindow.CustomServiceFeedbackCommand());
        }
    }
}
