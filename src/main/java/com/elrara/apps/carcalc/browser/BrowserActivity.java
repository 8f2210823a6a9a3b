/*
 * Styles the generic H5 browser screen for this app, supplying the head-bar button images, title
 * bar colour, and loading and error visuals through the hooks its base activity calls.
 */
package com.elrara.apps.carcalc.browser;

import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.elrara.apps.carcalc.R;
import com.elrara.libs.h5.H5Activity;
import com.elrara.libs.h5.H5LoadingView;

public class BrowserActivity extends H5Activity {
	@Override
	protected void setupLeftImageButton(ImageButton leftImageButton) {
		leftImageButton.setImageResource(R.drawable.selector_back);
		leftImageButton.setBackgroundResource(R.drawable.img_btn_selector_head);
	}

	@Override
	protected void setupRightImageButton(ImageButton rightImageButton) {
		rightImageButton.setImageResource(R.drawable.selector_refresh);
		rightImageButton.setBackgroundResource(R.drawable.img_btn_selector_head);
	}

	@Override
	protected void setupTitleLayout(RelativeLayout titleLayout) {
		titleLayout.setBackgroundColor(getResources().getColor(R.color.head_bkg));
	}

	@Override
	protected void setupLoadingView(H5LoadingView loadingView) {
		// The loading view gets separate drawables and captions for its in-progress state and its
		// failed state.
		loadingView.setLoadingDrawable(R.drawable.cmn_small_selector_loading_btn);
		loadingView.setErrorDrawable(R.drawable.cmn_selector_error_btn);
		loadingView.setLoadingStr("\u6b63\u5728\u52a0\u8f7d\u4e2d");
		loadingView.setErrorStr("\u52a0\u8f7d\u5931\u8d25\uff0c\u70b9\u51fb\u5c4f\u5e55\u91cd\u8bd5");
	}
}
