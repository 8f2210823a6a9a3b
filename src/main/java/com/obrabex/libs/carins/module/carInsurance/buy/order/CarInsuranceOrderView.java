/*
 * Vertical card that inflates the order layout and shows an order's id, plate number and, when
 * anything was paid, the paid amount. Every constructor calls initView, so the child views exist
 * before bindOrderInfo looks them up by id.
 */
package com.obrabex.libs.carins.module.carInsurance.buy.order;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrabex.libs.carins.R;
import com.obrabex.libs.carins.common.utils.DisplayUtils;

public class CarInsuranceOrderView extends LinearLayout{

	public CarInsuranceOrderView(Context context) {
		super(context);
		this.initView();
	}

	public CarInsuranceOrderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView();
	}

	public CarInsuranceOrderView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.initView();
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CarInsuranceOrderView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.initView();
	}
	
	private void initView() {
		LayoutInflater.from(this.getContext()).inflate(R.layout.layout_car_insurance_order, this, true);
		this.setOrientation(LinearLayout.VERTICAL);
		// Padding is given in dp and scaled by density, then truncated: at density 2.0 it becomes
		// 24, 28, 24 and 34 pixels.
		float density = DisplayUtils.getDensity(this.getContext());
		this.setBackgroundColor(getResources().getColor(R.color.white));
		this.setPadding((int)(12 * density), 
				(int)(14 * density), 
				(int)(12 * density), 
				(int)(17 * density));
	}
	
	public void bindOrderInfo(CarInsuranceOrderInfo orderInfo) {
		((TextView)findViewById(R.id.order_txt_order_id)).setText(orderInfo.getOrderId());
		((TextView)findViewById(R.id.order_txt_plant_num)).setText(orderInfo.getCarPlantNo());
		// A zero or negative paid amount hides the amount row. Otherwise the value is divided by
		// 100.0, so 12345 shows "¥123.45" and 12300 shows "¥123.0".
		if (orderInfo.getOrderPaidAmount() <= 0.0) {
			findViewById(R.id.order_row_amount).setVisibility(View.GONE);
		} else {
			findViewById(R.id.order_row_amount).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.order_txt_amount)).setText("¥" + orderInfo.getOrderPaidAmount() / 100.0);
		}
		
	}
}
