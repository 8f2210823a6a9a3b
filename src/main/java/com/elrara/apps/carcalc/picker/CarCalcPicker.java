/*
 * A single-column wheel picker that pops up from the bottom of the screen over a list of strings,
 * with cancel and confirm text buttons. The constructor inflates the layout, binds the wheel to an
 * adapter over the given list and configures the popup. showPeriodPicker then applies the default
 * index, shows the window and fades the host activity's window to half opacity. Confirm reports
 * the wheel's current index to the listener and then dismisses; cancel only dismisses; the
 * overridden dismiss always fades the activity back to full opacity.
 */
package com.elrara.apps.carcalc.picker;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrara.apps.carcalc.R;
import com.elrara.apps.carcalc.picker.adapter.CarCalcWheelAdapter;
import com.elrara.libs.wheel.WheelView;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener;

import java.util.List;

/***
 * 
 * @ClassName: CarCalcPicker
 * 
 * @Description: 底部弹出的单列滚轮选择器
 * 
 */

public class CarCalcPicker extends PopupWindow {
	private Activity _activity;
	private WheelView _outputVolumnWheel;
	private TextView _cancelTxt, _confirmTxt;
	private View _view;
	private OnSelectedListener _onSelectedListener;
	private List<String> _dataList;
	/**
	 * Index the wheel is moved to each time the picker is shown; stays 0 unless
	 * setDefaultCurrentItem receives a non-negative value.
	 */
	private int _defaultCurrentItem = 0;
	private OnClickListener _onClickListener;

	public CarCalcPicker(Activity activity, List<String> data) {
		super(activity);
		_activity = activity;
		_dataList = data;
		init();
	}

	public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
		_onSelectedListener = onSelectedListener;
	}

	public void setDefaultCurrentItem(int currentItem) {
		// Negative values are ignored and the previous default is kept; no upper bound is checked
		// against the list size.
		if (currentItem >= 0) {
			_defaultCurrentItem = currentItem;
		}
	}

	public void setCyclic(boolean cyclic) {
		// Works at any time after construction, because init has already created the wheel.
		_outputVolumnWheel.setCyclic(cyclic);
	}

	public void showPeriodPicker() {
		// Re-applied on every show so that a default set after construction takes effect;
		// initWheelView could only apply the initial 0.
		_outputVolumnWheel.setCurrentItem(_defaultCurrentItem);
		update();
		super.showAtLocation(_view, Gravity.BOTTOM, 0, 0);
		darken();
	}

	/**
	 * initView must run first: initWheelView finds the wheel inside _view, and initPopupWindow
	 * uses _view as the content.
	 */
	private void init() {
		initView();
		initWheelView();
		initPopupWindow();
	}

	private void initView() {
		this._view = LayoutInflater.from(_activity).inflate(
				R.layout.popwindow_wheelview, null);
		_cancelTxt = (TextView) _view
				.findViewById(R.id.popwindow_wheelview_cancel);
		_confirmTxt = (TextView) _view
				.findViewById(R.id.popwindow_wheelview_confirm);
		_onClickListener = new OnClickListener();
		_cancelTxt.setOnClickListener(_onClickListener);
		_confirmTxt.setOnClickListener(_onClickListener);
	}

	private void initWheelView() {
		_outputVolumnWheel = (WheelView) _view
				.findViewById(R.id.popwindow_wheelview_wheel);
		_outputVolumnWheel.setAdapter(new CarCalcWheelAdapter(_dataList));
		_outputVolumnWheel.setCurrentItem(_defaultCurrentItem);
	}

	private void initPopupWindow() {
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// A non-null background lets PopupWindow receive outside touches, which
		// setOutsideTouchable turns into dismissal; focusable also lets the back key dismiss it.
		this.setBackgroundDrawable(new BitmapDrawable(_activity.getResources()));
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.popwindow_bottom_in_out_animation);
		this.setContentView(_view);
	}

	private void onConfirmClick() {
		if (_onSelectedListener != null) {
			// Reports the position, not the string, so the caller maps it back into its own list.
			_onSelectedListener.onSelected(_outputVolumnWheel.getCurrentItem());
		}
		dismiss();
	}

	@Override
	public void dismiss() {
		// Fading back starts after the popup has closed, whether the close came from cancel,
		// confirm or an outside touch.
		super.dismiss();
		lighten();
	}

	private void darken() {
		// Animates the activity window's alpha from 1.0 to 0.5 over 200 ms; each frame writes the
		// value into the window attributes, so the screen behind the popup is dimmed.
		ValueAnimator backgroundDarker = ValueAnimator.ofFloat(1.0f, 0.5f);
		backgroundDarker.setDuration(200);
		backgroundDarker.setInterpolator(new AccelerateInterpolator());
		backgroundDarker.addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float alpha = (Float) animation.getAnimatedValue();
				Window window = _activity.getWindow();
				LayoutParams params = window.getAttributes();
				params.alpha = alpha;
				window.setAttributes(params);
			}
		});
		backgroundDarker.start();
	}

	private void lighten() {
		// Mirror of darken: alpha goes from 0.5 back to 1.0 over 200 ms on the same window.
		ValueAnimator backgroundLighter = ValueAnimator.ofFloat(0.5f, 1.0f);
		backgroundLighter.setDuration(200);
		backgroundLighter.setInterpolator(new AccelerateInterpolator());
		backgroundLighter.addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float alpha = (Float) animation.getAnimatedValue();
				Window window = _activity.getWindow();
				LayoutParams params = window.getAttributes();
				params.alpha = alpha;
				window.setAttributes(params);
			}
		});
		backgroundLighter.start();
	}

	private class OnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Both buttons share this one listener, so the clicked view's id chooses between
			// confirm and cancel.
			switch (view.getId()) {
			case R.id.popwindow_wheelview_confirm:
				onConfirmClick();
				break;
			case R.id.popwindow_wheelview_cancel:
				CarCalcPicker.this.dismiss();
				break;
			}
		}
	}

	public interface OnSelectedListener {
		void onSelected(int which);
	}
}
