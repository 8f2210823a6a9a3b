/*
 * Hosts the car calculator's two pages in a ViewPager under a radio-button tab bar, with an image
 * cursor that slides to the selected tab. Tab clicks and page changes are passed to listener
 * objects built with this activity, and they can call back into selectTab and showShareMenu.
 * selectTab keeps currentIndex, the cursor position and the visible page in step. onCreate
 * inflates the layout before building the views, starts statistics, config-center and push
 * reporting, and then reads the stored config to decide whether the overflow menu gets an extra
 * entry. The back key must be pressed twice within two seconds to exit.
 */
package com.elrara.apps.carcalc.calculate;

import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elrara.apps.carcalc.R;
import com.elrara.apps.carcalc.ShareUtils;
import com.elrara.apps.carcalc.config.ServerConfig;
import com.elrara.apps.carcalc.configcenter.CC_Manager;
import com.elrara.apps.carcalc.dialog.OverFlowDialog;
import com.elrara.apps.carcalc.push.PushDeviceInfoReporter;
import com.elrara.apps.carcalc.view.SlidingCursorImageView;
import com.elrara.libs.push.PushJumpHandleActivity;
import com.elrara.libs.startup.FirstRunChecker;
import com.elrara.libs.statistic.StatisticLogic;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Push jumps arrive through handlePushJump, which this class turns into a share action.
 */
public class MainActivity extends PushJumpHandleActivity {

    private SlidingCursorImageView cursorImage;
    /**
     * Width in pixels of one tab slot; it stays 0 until initCursor runs, so cursor offsets are
     * wrong if read before that.
     */
    private int cursorWidth = 0;
    /**
     * Index of the page now shown; animateCursorTo reads it as the start position, so it must
     * still hold the old index while the animation is built.
     */
    private int currentIndex = 0;

    private ImageView moreButton;
    private RadioGroup tabGroup;
    private ViewPager viewPager;

    /**
     * Time in milliseconds of the last back press that showed the exit tip; 0 means no press yet.
     */
    private long lastBackPressTime = 0;

    /**
     * Set once in onCreate from the stored config; true adds a third entry to the overflow menu.
     */
    boolean showExtraMenu = false;

    CalculateLogic helper;

    private StatisticLogic statisticLogic;

    private void initHelper() {
        helper = new CalculateLogic(this);
    }

    /**
     * Built during construction, so it holds this activity before any view exists; one instance
     * serves the more button and both tabs.
     */
    private View.OnClickListener tabClickListener = new TabClickListener(this);

    /**
     * Does nothing when the index is already current, which avoids replaying the animation. The
     * order matters: the cursor animates from the old currentIndex before the field is updated.
     */
    final void selectTab(int index) {
        if (MainActivity.this.currentIndex != index) {
            animateCursorTo(index);
            MainActivity.this.currentIndex = index;
            showPage(index);
        }
    }

    private void animateCursorTo(int index) {
        // Offsets are slot widths times the index. With cursorWidth 540, moving from tab 0 to tab
        // 1 slides from 0 to 540 pixels.
        float from = cursorWidth * MainActivity.this.currentIndex;
        float to = (cursorWidth * index);
        Animation animation = new TranslateAnimation(from, to, 0, 0);
        // fillAfter keeps the cursor at the end position once the 200 ms animation finishes,
        // rather than letting it snap back.
        animation.setFillAfter(true);
        animation.setDuration(200);
        cursorImage.startAnimation(animation);
    }

    private void showPage(int index) {
        // Switches without smooth scrolling. Tab i matches the RadioGroup child at 2*i, so page 1
        // checks child 2.
        viewPager.setCurrentItem(index, false);
        ((RadioButton) tabGroup.getChildAt(index * 2)).setChecked(true);
    }

    private void initViews() {
        // All three read views from the layout, so setContentView must already have run.
        initTopBar();
        initCursor();
        initViewPager();
    }

    private void initTopBar() {
        ((TextView) findViewById(R.id.custom_tag_textview)).setText(getResources().getString(R.string.app_name));
        findViewById(R.id.top_bar_back).setVisibility(View.GONE);

        moreButton = (ImageView) findViewById(R.id.top_inner_bar_right_button);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setOnClickListener(tabClickListener);

        // title_bar
        tabGroup = (RadioGroup) findViewById(R.id.titlebar_tab_content);
        tabGroup.findViewById(R.id.tab_calc).setOnClickListener(tabClickListener);
        tabGroup.findViewById(R.id.tab_info).setOnClickListener(tabClickListener);
    }

    private void initCursor() {
        cursorImage = (SlidingCursorImageView) findViewById(R.id.cursorimageview);
        cursorImage.initSize();
        // Splits the screen evenly across the cursor's slots, for example 1080 / 2 = 540. initSize
        // is called first, before getCount is read.
        cursorWidth = DeviceInfo.getScreenWidth(this) / cursorImage.getCount();
        Matrix matrix = new Matrix();
        // Places the cursor at the current slot; it is 0 at startup.
        matrix.postTranslate(cursorWidth * currentIndex, 0);
        cursorImage.setImageMatrix(matrix);
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.tab_viewpager);
        FullBuyCarFragment fullBuyCarFragment = new FullBuyCarFragment();
        LoanBuyCarFragment loanBuyCarFragment = new LoanBuyCarFragment();
        List<Fragment> pageFragments = new ArrayList<Fragment>();
        pageFragments.add(0, fullBuyCarFragment);
        pageFragments.add(1, loanBuyCarFragment);
        viewPager.setAdapter(new CarCalcFragmentPagerAdapter(getSupportFragmentManager(), pageFragments));
        // A limit of 2 covers both pages, so neither fragment is torn down when the user switches
        // pages.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0);

        // setOverScrollMode exists only from API level 9, so the call is guarded on older devices.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        viewPager.setOnPageChangeListener(new PageChangeListener(this));
    }

    final void showShareMenu() {
        // The list holds two items, or three when showExtraMenu is true. In that case the share
        // item moves from position 1 to position 2.
        List<OverFlowDialog.OverFlowItem> items = new ArrayList<OverFlowDialog.OverFlowItem>();
        items.add(new OverFlowDialog.OverFlowItem(R.drawable.image_share_menu_favorite, "收藏中心"));
        if (showExtraMenu) {
            items.add(new OverFlowDialog.OverFlowItem(R.drawable.image_share_menu_more_app, "其它功能"));
        }
        items.add(new OverFlowDialog.OverFlowItem(R.drawable.image_share_menu_share_app, "分享给基友"));

        OverFlowDialog popupMenu = new OverFlowDialog(this, moreButton, items, new ShareItemClickListener(this));
        popupMenu.show();
    }

    @Override
    protected void handlePushJump(String shareMessage) {
        ShareUtils.share(this, shareMessage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initHelper();
        initViews();
        // 应用统计
        com.elrara.libs.tools.StatisticsAgent.start(this);
        // 生命周期
        statisticLogic = new StatisticLogic();
        // 服务端请求
        CC_Manager.setup(ServerConfig.HOST + "/CCServer.php", 10 * 1000, this);
        // 推送
        PushDeviceInfoReporter.report(this);
        // The extra menu entry appears only when this app's version is absent from the stored
        // config's app-wall list.
        showExtraMenu = !CC_Manager.sharedInstance().cc.product.appwall.android
                .contains(ActivityUtil.getCurrentVersionName(this));
        // The upgrade check runs only when FirstRunChecker returns false. It needs helper, which
        // initHelper created earlier in this method.
        if (!FirstRunChecker.check(this, 3)) {
            // 检查新版本信息
            helper.checkUpgrade();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 双击结束App
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentBackPressTime = System.currentTimeMillis();
            // A press more than 2000 ms after the last one only shows the tip and consumes the
            // key. Example: a press at t=10000 with last=0 shows the tip; the next press at
            // t=11500 is 1500 ms later, so the activity finishes.
            if (currentBackPressTime - lastBackPressTime > 2 * 1000) {
                lastBackPressTime = currentBackPressTime;
                Tip.show(MainActivity.this, "再按一次退出应用");
                return true;
            } else {
                // After finish the key still falls through to super.onKeyDown; non-back keys go
                // straight there.
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 应用统计
        com.elrara.libs.tools.StatisticsAgent.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // statisticLogic is created in onCreate, which always runs before onResume.
        statisticLogic.postDeviceIdOpenApp(getApplicationContext());
        // 应用统计
        com.elrara.libs.tools.StatisticsAgent.resume();
    }
}
