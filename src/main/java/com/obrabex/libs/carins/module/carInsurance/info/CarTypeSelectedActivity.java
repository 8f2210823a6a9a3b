/*
 * Shows candidate car models for one car entity and returns it once the user commits a choice.
 * start keeps the list in the static carTypes field and passes the entity and a flag as extras;
 * onCreate finishes at once when either is missing. The adapter tracks the tapped row, and
 * CommitClickListener reads it, reports it through selectCarType and ends through returnResult. A
 * header row offers to dial support, and a footer, added only when the page was opened from the
 * car database, just closes it. onDestroy clears the static list once the page is finishing.
 */
package com.obrabex.libs.carins.module.carInsurance.info;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obrabex.libs.carins.R;
import com.obrabex.libs.carins.common.BaseActivity;
import com.obrabex.libs.carins.common.title.ClaimsTitleFragment;
import com.obrabex.libs.carins.common.utils.DensityUtil;
import com.obrabex.libs.carins.common.utils.DisplayUtils;
import com.obrabex.libs.carins.common.utils.ToastUtils;
import com.obrabex.libs.carins.module.carInsurance.CarInfoEntity;
import com.obrabex.libs.carins.module.carInsurance.CarInfoEntity.CarType;
import com.obrabex.libs.carins.module.carInsurance.CarInsuranceActions;
import com.obrabex.libs.carins.service.logging.CarInsuranceLogger;

import java.util.ArrayList;
import java.util.List;

public class CarTypeSelectedActivity extends BaseActivity {
	
	/**
	 * Static, so the list passes from start to the new activity without going into the intent.
	 */
	private static List<CarType> carTypes;
	
	private boolean fromCarDb;
	private CarInfoEntity carInfo;
	
	/**
	 * A null or empty list opens nothing; otherwise the page opens under request code 100.
	 */
	public final static void start(Activity activity, CarInfoEntity carInfo, List<CarType> list, boolean isFromCarDb) {
		if (list == null || list.size() == 0) {
			return;
		}
		AnalyticsUtil.onEvent(activity, "pv_vehicle_model_select");
		CarInsuranceLogger.log("CarInsuranceLog", "car insurance info carType");
		carTypes = list;
		Intent intent = new Intent(activity, CarTypeSelectedActivity.class);
		intent.putExtra("car_info", carInfo);
		intent.putExtra("key_is_from_car_db", isFromCarDb);
		activity.startActivityForResult(intent, 100);
	}
	
	CarTypeAdapter carTypeAdapter;
	
	/**
	 * Sends a copy carrying the chosen type to analytics, then reports the type with the entity's
	 * plate and phone.
	 */
	final void selectCarType(CarType carType) {
		AnalyticsUtil.onCarTypeSelected(this, carInfo.copyAndSet(carType));

		CarInsuranceActions.reportCarType(CarTypeSelectedActivity.this, carInfo.getCarDriverNum(), carInfo.getDriverPhone(), carType);
	}
	
	private boolean readExtras() {
		carInfo = (CarInfoEntity) getIntent().getSerializableExtra("car_info");
		fromCarDb = getIntent().getBooleanExtra("key_is_from_car_db", false);
		
		// Without an entity, or without the list (a process started anew), onCreate finishes
		// immediately.
		if (carInfo == null || carTypes == null) {
			return false;
		} else {
			return true;
		}
	}
	
	private void initViews() {
		initTitle();
		initList();
		CommitClickListener commitClickListener = new CommitClickListener(this);
		findViewById(R.id.car_type_selected_btn_commit).setOnClickListener(commitClickListener);
	}
	
	private void initTitle() {
		ClaimsTitleFragment titleFragment = (ClaimsTitleFragment) getFragmentManager().findFragmentById(R.id.car_type_selected_layout_title);
		titleFragment.setTitle(getString(R.string.car_type_selected));
	}
	
	/**
	 * The adapter gets its own copy of the list, separate from the static field that onDestroy
	 * clears.
	 */
	private void initList() {
		List<CarType> list = new ArrayList<CarType>();
		list.addAll(CarTypeSelectedActivity.carTypes);
		ListView listView = (ListView) findViewById(R.id.car_type_selected_list);
		// The header is added on every path and the footer only for the car-database flow; adapter
		// positions are unaffected, since rows carry their own tag.
		listView.addHeaderView(createHeaderView());
		if (fromCarDb) {
			listView.addFooterView(createFooterView());
		}
		carTypeAdapter = new CarTypeAdapter(this, list);
		listView.setAdapter(carTypeAdapter);
	}
	
	private View createHeaderView() {
		TextView view = new TextView(this);
		view.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT));
		view.setGravity(Gravity.CENTER);
		int padding = DensityUtil.dip2px(this, 10);
		view.setPadding(padding, padding, padding, padding);
		view.setBackgroundColor(Color.parseColor("#ffe7d2"));
		view.setTextColor(getResources().getColor(R.color.text_33));
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		view.setText("请从列表中选择和您的车最接近的车型，没有请联系客服>>");
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MsgDialog.showConfirm(CarTypeSelectedActivity.this, "车型未找到", Const.CONTANCT_PHONE, "取消", null, "呼叫", new MsgDialog.ActionCallback() {
					@Override
					public void onClick() {
						AnalyticsUtil.onEvent(CarTypeSelectedActivity.this, "click_vehicle_model_select_call");
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+Const.CONTANCT_PHONE));
						startActivity(intent);
					}
				});
			}
		});
		return view;
	}
	
	private View createFooterView() {
		LinearLayout layout = new LinearLayout(this);
		layout.setGravity(Gravity.RIGHT);
		TextView view = new TextView(this);
		view.setGravity(Gravity.RIGHT);
		view.setText("这不是我要投保的车>");
		// The cast applies to the density before the multiplication: a density of 2.75 gives 2 × 5
		// = 10.
		int padding = (int) DisplayUtils.getDensity(this) * 5;
		view.setTextColor(getResources().getColor(R.color.primary_normal));
		view.setPadding(padding, padding, padding, padding);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = padding;
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsUtil.onEvent(CarTypeSelectedActivity.this, "click_vehicle_model_select_chang_other");
				finish();
			}
		});
		layout.addView(view, params);
		return layout;
	}
	
	/**
	 * Clears the entity's smart fields before it is set as the result, then closes the page.
	 */
	final void returnResult() {
		carInfo.clearSmartEntity();
		AnalyticsUtil.setResultEntity(this, carInfo);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_type_selected);
		
		if(!readExtras()) {
			finish();
			return;
		}
		initViews();
		CarInsuranceActions.reportPhone(CarTypeSelectedActivity.this, "pv_car_model_select",
                carInfo.getDriverPhone());
	}
	
	@Override
	protected void onDestroy() {
		// This drops the static list once the page closes; a page recreated (e.g. on rotation)
		// copies it again.
		if (isFinishing()) {
			carTypes = null;
		}
		super.onDestroy();
	}

	/**
	 * One row per candidate: name, new-car price and a mark on the one picked (none at first).
	 */
	static class CarTypeAdapter extends BaseAdapter implements OnClickListener {
		private final CarTypeSelectedActivity activity;
		private final List<CarType> carTypes;
		/**
		 * -1 means nothing is picked, so getSelected returns null until a row is tapped.
		 */
		private int selectedIndex = -1;

		CarTypeAdapter(CarTypeSelectedActivity activity, List<CarType> carTypes) {
			this.activity = activity;
			this.carTypes = carTypes;
		}

		CarType getSelected() {
			return selectedIndex < 0 ? null : carTypes.get(selectedIndex);
		}

		@Override
		public int getCount() {
			return carTypes.size();
		}

		@Override
		public CarType getItem(int position) {
			return carTypes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.item_car_type_selected, parent, false);
				// The listener is attached only when a row is inflated; recycled rows keep it, and
				// the tag below is refreshed on each bind.
				convertView.setOnClickListener(this);
			}
			CarType carType = carTypes.get(position);
			((TextView) convertView.findViewById(R.id.car_type_item_txt_name)).setText(carType.getName());
			((TextView) convertView.findViewById(R.id.car_type_item_txt_price))
					.setText(String.format("新车购置价 %d元", carType.getPrice()));
			((RadioButton) convertView.findViewById(R.id.car_type_item_rb_selected)).setChecked(position == selectedIndex);
			// The position is stored here for onClick to read.
			convertView.setTag(position);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// Redraws the rows so only the newly picked radio button is checked.
			selectedIndex = (Integer) v.getTag();
			notifyDataSetChanged();
		}
	}

	/**
	 * Goes on with the model picked and closes the list; without one it asks for one.
	 */
	static class CommitClickListener implements OnClickListener {
		private final CarTypeSelectedActivity activity;

		CommitClickListener(CarTypeSelectedActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			CarType carType = activity.carTypeAdapter.getSelected();
			if (carType == null) {
				ToastUtils.showText(activity, "请选择车型");
				return;
			}
			activity.selectCarType(carType);
			activity.returnResult();
		}
	}
}
