/*
 * Shows a bottom popup that fills the screen, with a grid of platforms and a cancel button, and
 * dims the host activity while it is open. The constructor builds everything up front, so a board
 * can be shown, dismissed and shown again. Picking a platform in the adapter comes back through
 * onClickShare, which forwards the choice to the outside listener and then closes the board.
 * Tapping the cancel button or the backdrop also closes it. Every close that actually hides the
 * popup animates the window back to full brightness.
 */
package com.elrara.libs.share.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.elrara.libs.R;
import com.elrara.libs.share.platform.SharePlatform;
import com.elrara.libs.share.view.ShareBoardAdapter.OnClickShareListener;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.List;
import java.util.Properties;

public class ShareBoard implements OnClickShareListener{
	private PopupWindow _popWindow;
	private View _view;
	private Activity _activity;
	private List<SharePlatform> _sharePlatformList;
	private OnClickShareListener _onClickShareListener;
	private boolean _isShareBoardShow;
	/**
	 * Number of columns given to the GridView.
	 */
	private int _platformColumnNum;
	private String _from;
	
	/**
	 * The activity must not be null, because initPopWindow reads from it straight away.
	 */
	public ShareBoard(Activity activity, List<SharePlatform> sharePlatformList, int platformColumnNum, String from) {
		_activity = activity;
		_sharePlatformList = sharePlatformList;
		_platformColumnNum = platformColumnNum;
		_from = from;
		initPopWindow();
	}

	public void setOnClickShareListener(OnClickShareListener onClickShareListener){
		_onClickShareListener = onClickShareListener;
	}

	/**
	 * The content view has to be inflated before the grid and button can be looked up in it, and
	 * before the PopupWindow wraps it.
	 */
	private void initPopWindow() {
		initContentView();
		initGridView();
		initCancleBtn();
		initPopupWindow();
		
		if (!_activity.isFinishing() && (_activity instanceof Activity)) {
			WindowManager windowManager = _activity.getWindowManager();
			
			// The extra dim flags are applied only when the content view already carries window
			// layout params.
			if(_view.getLayoutParams() instanceof WindowManager.LayoutParams){
				WindowManager.LayoutParams lp = (WindowManager.LayoutParams)_view.getLayoutParams();
				lp.dimAmount = 0.5f;
				lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
				windowManager.updateViewLayout(_view, lp);
			}
		}
	}
	
	private void initPopupWindow() {
		// Not focusable, so touches and keys keep reaching the activity; full width and height let
		// the root view act as the tappable backdrop.
		_popWindow = new PopupWindow(_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		_popWindow.setOutsideTouchable(true);
		_popWindow.setBackgroundDrawable(null);
		_popWindow.setAnimationStyle(R.style.RControlBarAnimation);
	}

	private void initContentView() {
		_view = LayoutInflater.from(_activity).inflate(R.layout.share_board_layout, null);
		// Clicks on the root view, which fills the screen, close the board like tapping outside
		// it.
		_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(_from)){
					Properties dp = new Properties();
					dp.put("position", _from);
				}
				dismissShareBoard();
			}
		});
	}

	private void initCancleBtn() {
		Button cancleBtn = (Button)_view.findViewById(R.id.share_board_cancel_btn);
		cancleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissShareBoard();
			}
		});
	}
	
	private void initGridView() {
		GridView gridView = (GridView)_view.findViewById(R.id.share_board_grid_view);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setNumColumns(_platformColumnNum);
		ShareBoardAdapter shareBoardAdapter = new ShareBoardAdapter(_activity, _sharePlatformList);
		shareBoardAdapter.setOnClickShareListener(this);
		gridView.setAdapter(shareBoardAdapter);
	}
	
	/**
	 * The flag is cleared even when nothing is showing, but lighten runs only if the popup was
	 * really visible, so each darken is matched by at most one lighten.
	 */
	public void dismissShareBoard() {
		_isShareBoardShow = false;
		if (_popWindow != null && _popWindow.isShowing()) {
			_popWindow.dismiss();
			lighten();
		}
	}
	
	/**
	 * A null anchor falls back to the board's own view; the isShowing check keeps a repeated call
	 * from dimming twice.
	 */
	public void showShareBoard(View view) {
		_isShareBoardShow = true;
		if(!TextUtils.isEmpty(_from)){
			Properties dp = new Properties();
			dp.put("position", _from);
		}
		
		if (_popWindow != null && !_popWindow.isShowing()) {
			_popWindow.showAtLocation(view == null ? _view : view, Gravity.BOTTOM, 0, 0);
			darken();
		}
	}
	
	/**
	 * The outside listener runs first and the board closes afterwards; with no listener set, a
	 * pick just closes the board.
	 */
	@Override
	public void onClickShare(SharePlatform sharePlatform) {
		if(_onClickShareListener != null){
			_onClickShareListener.onClickShare(sharePlatform);
		}

		dismissShareBoard();
	}

	/**
	 * Fades the activity window alpha from 1 to 0.5 over 200 ms, writing the new value into the
	 * window attributes on each frame.
	 */
	private void darken() {
		ValueAnimator anim = ValueAnimator.ofFloat(1f, 0.5f);
		anim.setDuration(200);
		anim.setInterpolator(new AccelerateInterpolator());
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				Float f = (Float) animation.getAnimatedValue();
				Window window = _activity.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				lp.alpha = f;
				window.setAttributes(lp);
			}
		});
		anim.start();
	}

	/**
	 * Reverse of darken: takes the window alpha from 0.5 back to 1 over 200 ms.
	 */
	private void lighten() {
		ValueAnimator anim = ValueAnimator.ofFloat(0.5f, 1f);
		anim.setDuration(200);
		anim.setInterpolator(new AccelerateInterpolator());
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				Float f = (Float) animation.getAnimatedValue();
				Window window = _activity.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				lp.alpha = f;
				window.setAttributes(lp);
			}
		});
		anim.start();
	}

}
