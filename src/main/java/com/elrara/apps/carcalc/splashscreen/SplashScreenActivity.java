/*
 * Launch screen that shows a default layout, optionally replaced by a server-provided image, then
 * moves on to the calculator screen. onCreate binds the views, shows or hides the test-environment
 * label, asks SplashScreenLogic for an entry and schedules the timed jump: 100 ms later a handler
 * is created that fires after another 2500 ms, so the main screen opens about 2.6 s after
 * creation. When an entry arrives, its image is loaded; on completion the default layout is
 * hidden, the caption and tap link are set up and the image is sized to cover the area below the
 * status bar. The shared canJump flag keeps a tap and the timer from both opening the main screen.
 */
package com.elrara.apps.carcalc.splashscreen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrara.apps.carcalc.BaseActivity;
import com.elrara.apps.carcalc.R;
import com.elrara.apps.carcalc.calculate.CalculateActivity;
import com.elrara.apps.carcalc.config.ReleaseConfig;
import com.elrara.libs.bitmaploader.BitmapLoader;
import com.elrara.libs.bitmaploader.BitmapLoadingListener;
import com.elrara.libs.splashscreen.SplashScreenEntity;
import com.elrara.libs.splashscreen.SplashScreenLogic;
import com.obrabex.libs.common.util.DeviceInfo;

/**
 * 
 * @ClassName: SplashScreenActivity
 * 
 * @Description: 启动界面
 * 
 */
public class SplashScreenActivity extends BaseActivity {

	private RelativeLayout defaultLayout;
	private ImageView splashScreenImageView;
	private TextView linkTxt, environmentTxt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		findView();
		setupView();
		triggerOnCreate();
	}

	private void findView() {
		defaultLayout = (RelativeLayout) findViewById(R.id.splash_screen_default_rl);
		splashScreenImageView = (ImageView) findViewById(R.id.splash_screen_iv);
		linkTxt = (TextView) findViewById(R.id.splash_screen_link_txt);
		environmentTxt = (TextView) findViewById(R.id.splash_screen_environment_txt);
	}

	private void setupView() {
		setupEnvironment();
		setupSplashScreen();
	}

	private void triggerOnCreate() {
		Handler handler=new Handler();
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				jumpDelay();
			}
		}, 100);
	}

	/**
	 * Set to false only when the splash image is tapped; the timed message checks it, so after a
	 * tap the pending 2.5 s jump does nothing.
	 */
	private boolean canJump = true;

	private void jumpDelay() {
		Handler hander = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if(canJump){
						Intent intent = new Intent(SplashScreenActivity.this,
								CalculateActivity.class);
						// CLEAR_TOP with SINGLE_TOP reuses an existing CalculateActivity in the
						// task and clears anything above it, instead of stacking a new instance.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						finish();
					}
					break;
				}
			}
		};
		hander.sendEmptyMessageDelayed(0, 2500);
	}

	private SplashScreenLogic.OnShowListener showListener = new SplashScreenLogic.OnShowListener() {
		@Override
		public void onShow(SplashScreenEntity splashScreenEntity) {
			// The entry can arrive after the activity has started finishing; in that case no image
			// is loaded.
			if (isFinishing() || isFinished()) {
				return;
			}
			String imgUrl = splashScreenEntity.getImgUrl();
			BitmapLoader
					.execute(imgUrl, splashScreenImageView,
							"type_no_default_image",
							new SplashScreenLoadingCompleteListener(splashScreenEntity));

		}
	};
	
	private void setupEnvironment() {
		// Only a value of 0 hides the label; any other value shows the test-environment text.
		if (ReleaseConfig.CURR_ENV == 0) {
			environmentTxt.setVisibility(View.GONE);
		} else {
			environmentTxt.setVisibility(View.VISIBLE);
			environmentTxt.setText(R.string.environment_test);
		}
	}
	


	private void setupSplashScreen() {
		SplashScreenLogic splashScreenLogic = new SplashScreenLogic(this);
		splashScreenLogic.showSplashScreen(showListener);
	}

	private class SplashScreenLoadingCompleteListener extends
			BitmapLoadingListener {

		private SplashScreenEntity entity;

		private SplashScreenLoadingCompleteListener(
				SplashScreenEntity splashScreenEntity) {
			this.entity = splashScreenEntity;
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// The image load can complete after the activity has left, so views are not touched
			// then.
			if (isFinishing() || isFinished()) {
				return;
			}
			// The default layout is hidden only once a bitmap has arrived, so the default screen
			// stays up until an image replaces it.
			defaultLayout.setVisibility(View.GONE);

			String btnDesc = entity.getBtnDesc();
			if (TextUtils.isEmpty(btnDesc)) {
				linkTxt.setVisibility(View.GONE);
			} else {
				linkTxt.setVisibility(View.VISIBLE);
				setupLinkTxt(entity.getBtnDesc());
			}
			String btnLink = entity.getBtnLink();
			// Tapping the image is enabled only when a link is present; otherwise taps do nothing
			// and the timer decides.
			if (!TextUtils.isEmpty(btnLink)) {
				setupSplashScreenClickListener(entity.getBtnLink());
			}
			setupSplashScreenImage(loadedImage);
		}
	}
	
	private void setupLinkTxt(String btnDesc) {
		String tip = btnDesc;
		// Long captions are cut to their first 10 characters, e.g. a 14-character text shows
		// characters 0 to 9.
		if (btnDesc.length() > 10) {
			tip = btnDesc.substring(0, 10);
		}
		linkTxt.setText(tip);
	}
	
	private void setupSplashScreenClickListener(final String link) {
		splashScreenImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				canJump = false;
				Intent intent = new Intent(SplashScreenActivity.this,
						CalculateActivity.class);
				// The link and a "from" marker of "push" go to CalculateActivity as extras; unlike
				// the timed jump, no task flags are set and the transition animation is
				// suppressed.
				intent.putExtra("link", link);
				intent.putExtra("from", "push");
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});
	}

	private void setupSplashScreenImage(Bitmap bitmap) {
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		int width = DeviceInfo.getScreenWidth(this);
		int height = DeviceInfo.getScreenHeight(this) - getStatusBarHeight();
		// Compares aspect ratios by cross-multiplying integers, then enlarges one side so the
		// image covers the area. Example: area 1080x1800, bitmap 720x1280: 720*1800 = 1,296,000 is
		// not greater than 1080*1280 = 1,382,400, so width stays 1080 and height = 1080*1280/720 =
		// 1920, overflowing vertically. Integer division truncates any remainder.
		if (bitmapWidth * height > width * bitmapHeight) {
			width = height * bitmapWidth / bitmapHeight;
		} else {
			height = width * bitmapHeight / bitmapWidth;
		}
		splashScreenImageView.getLayoutParams().width = width;
		splashScreenImageView.getLayoutParams().height = height;
		splashScreenImageView.setImageBitmap(bitmap);
	}
	
	private int getStatusBarHeight() {
		Rect frame = new Rect();
		// The top of the visible frame equals the status bar height once the window is laid out;
		// if it is still 0, the system status_bar_height dimension is used, and if that resource
		// is not found the result stays 0.
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		if (statusBarHeight == 0) {
			int resourceId = getResources().getIdentifier("status_bar_height",
					"dimen", "android");
			if (resourceId > 0) {
				statusBarHeight = getResources().getDimensionPixelSize(
						resourceId);
			}
		}
		return statusBarHeight;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Skipping super.onKeyDown means the default back handling never runs, so back cannot
		// close the splash screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 屏蔽返回键
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
