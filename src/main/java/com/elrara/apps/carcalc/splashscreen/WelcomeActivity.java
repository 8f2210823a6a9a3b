package com.elrara.apps.carcalc.splashscreen;

import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrara.apps.carcalc.CarCalcApplication;
import com.elrara.apps.carcalc.R;
import com.elrara.apps.carcalc.calculate.MainActivity;
import com.elrara.apps.carcalc.config.ReleaseConfig;
import com.elrara.dsp.dtdsp.DspAdConfigCenter;
import com.elrara.libs.splashscreen.SplashScreenActivity;

/**
 * <code>WelcomeActivity</code>
 * <p>呈现开机图片
 */
public class WelcomeActivity extends SplashScreenActivity {

    @Override
    protected void setupAppIcon(final ImageView imageView) {
        imageView.setImageResource(R.drawable.appicon);
    }

    @Override
    protected void setupBottomIcon(final ImageView imageView) {
    }

    @Override
    protected void setupTitle(final TextView titleText) {
        titleText.setText(R.string.app_name);
        titleText.setTextColor(getResources().getColor(android.R.color.white));
        // getDimension already returns pixels, so the size is applied in PX units to avoid scaling
        // it a second time.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_2));
    }

    @Override
    protected void setupCopyright(final TextView copyRightText) {
        copyRightText.setText(R.string.splashscreen_copyright);
        copyRightText.setTextColor(getResources().getColor(android.R.color.white));
        // Same color and size as the title, so both texts match.
        copyRightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_2));
    }

    @Override
    protected void setupBackground(final RelativeLayout viewContainer) {
        viewContainer.setBackgroundColor(viewContainer.getResources().getColor(R.color.splashscreen_bg));
    }

    @Override
    protected Class<?> getNextActivity() {
        return MainActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Base setup runs first, and the SDK setup follows it.
        super.onCreate(savedInstanceState);
        // 初始化DSP SDK
        DspAdConfigCenter.init(getApplicationContext(), false, ReleaseConfig.LOG_OPEN);
        // 初始化其它SDK
        ((CarCalcApplication) getApplication()).initGloblaInstanceIfInMainProcess();
    }
}
