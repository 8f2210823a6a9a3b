/*
 * Main screen holding two calculator pages, full-payment and loan purchase, in a ViewPager under a
 * two-tab radio group and a sliding cursor image. Tab clicks and page swipes both lead into
 * setCurrentPage, which animates the cursor from the old tab to the new one, stores _currentTab,
 * and syncs the pager and radio buttons. The overflow button opens a dropdown whose entries depend
 * on a config-center flag. An intent that came from a push is dispatched as a link on resume, and
 * Back must be pressed twice within two seconds to exit.
 */
package com.elrara.apps.carcalc.calculate;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elrara.apps.carcalc.BaseActivity;
import com.elrara.apps.carcalc.R;
import com.elrara.apps.carcalc.calculate.collect.CollectActivity;
import com.elrara.apps.carcalc.config.ServerConfig;
import com.elrara.apps.carcalc.configcenter.CC_Manager;
import com.elrara.apps.carcalc.dialog.AbsDropDownDialog;
import com.elrara.apps.carcalc.dialog.OverFlowDialog;
import com.elrara.apps.carcalc.push.PushDeviceInfoReporter;
import com.elrara.apps.carcalc.view.SlidingCursorImageView;
import com.elrara.libs.h5.LinkFactory;
import com.elrara.libs.statistic.StatisticLogic;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class CalculateActivity extends BaseActivity {

    /**
     * 当前游标图片宽度
     */
    private int _cursorWidth = 0;

    /**
     * 游标当前页标识
     */
    private int _currentTab = 0;

    /**
     * 当前页面的布局集合
     */
    private ViewPager _viewPager;

    /**
     * 返回上次点击的时间，用于双击退出
     */
    private long _beforeTime = 0;

    /**
     * 游标所在的父容器
     */
    private RadioGroup _tabGroup;

    /**
     * pager布局切换游标图
     */
    private SlidingCursorImageView _slidingCursorImgView;

    /**
     * Handles upgrade checks, sharing and the app wall, and is told when the activity pauses or
     * resumes.
     */
    private CalculateLogic _logic;

    private ImageView _moreBtn;

    /**
     * True when the config center's Android app-wall version list does not contain the running
     * version name; it adds an extra overflow entry and shifts the positions of the entries after
     * it.
     */
    private boolean _showAppWall = false;

    /**
     * 启动页面的Intent，用于处理推送跳转
     */
    private Intent _intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept in a field so onResume can dispatch it and onNewIntent can replace it.
        this._intent = getIntent();

        setContentView(R.layout.cmn_activity_content_layout);
        initData();
        initView();
        PushDeviceInfoReporter.report(this);
        // The config center must be set up before sharedInstance is read on the next line.
        CC_Manager.setup(ServerConfig.HOST + "/CCServer.php", 10000, this);
        this._showAppWall = !CC_Manager.sharedInstance().cc.product.appwall.android
                .contains(ActivityUtil.getCurrentVersionName(this));
        this._logic.checkUpgrade();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is only stored here; intentDispatch handles it in the onResume that
        // follows.
        this._intent = intent;
    }

    @Override
    protected void onResume() {
        // Dispatches any pending push link on every resume, covering both a fresh launch and a
        // relaunch through onNewIntent.
        intentDispatch();
        super.onResume();
        new StatisticLogic().postDeviceIdOpenApp(getApplicationContext());
        _logic.setActivityPause(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        _logic.setActivityPause(true);
    }

    /**
     * 初始化业务逻辑
     */
    private void initData() {
        _logic = new CalculateLogic(this);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        initTitleAndTab();
        initCursor();
        initViewPager();
    }

    /**
     * 顶部bar和tab逻辑
     */
    private void initTitleAndTab() {
        ((TextView) findViewById(R.id.activity_calculate_layout_title_textview)).setText(getResources().getString(
                R.string.car_calc));
        findViewById(R.id.activity_calculate_layout_left_imgbtn).setVisibility(View.GONE);
        _moreBtn = (ImageView) findViewById(R.id.activity_calculate_layout_right_imgbtn);
        _moreBtn.setVisibility(View.VISIBLE);
        _moreBtn.setOnClickListener(clickListener);

        _tabGroup = (RadioGroup) findViewById(R.id.activity_calculate_layout_tabgroup);
        _tabGroup.findViewById(R.id.activity_calculate_layout_tab1_radiobtn).setOnClickListener(clickListener);
        _tabGroup.findViewById(R.id.activity_calculate_layout_tab2_radiobtn).setOnClickListener(clickListener);
    }

    /**
     * 初始化游标布局
     */
    private void initCursor() {
        _slidingCursorImgView = (SlidingCursorImageView) findViewById(R.id.activity_calculate_layout_sliding_cursor);
        _slidingCursorImgView.initSize();

        // The cursor spans one tab's share of the screen; for example, a 1080 px wide screen with
        // 2 tabs gives 540 px, and tab 1 starts at x = 540.
        _cursorWidth = DeviceInfo.getScreenWidth(this) / _slidingCursorImgView.getCount();
        Matrix matrix = new Matrix();
        matrix.postTranslate(_cursorWidth * _currentTab, 0);
        _slidingCursorImgView.setImageMatrix(matrix);
    }

    /**
     * 初始化viewPager布局
     */
    private void initViewPager() {
        _viewPager = (ViewPager) findViewById(R.id.activity_calculate_layout_viewpager);
        List<Fragment> fragmentList = new ArrayList<Fragment>();
        Fragment fullBuyCarFragment = new FullBuyCarFragment();
        Fragment loadBuyCarFragment = new LoanBuyCarFragment();
        fragmentList.add(0, fullBuyCarFragment);
        fragmentList.add(1, loadBuyCarFragment);
        _viewPager.setAdapter(new CarCalcFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        // With a limit of 2, both fragments stay alive, so input on the page the user is not
        // viewing is kept while switching.
        _viewPager.setOffscreenPageLimit(2);
        _viewPager.setCurrentItem(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            _viewPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
        }
        _viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A swipe ends up here, while a tab click reaches the same method through
                // setCurrentItem, which fires this listener again. _currentTab is already updated
                // by then, so the second call does nothing.
                setCurrentPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 按钮点击监听
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.activity_calculate_layout_tab1_radiobtn:
                setCurrentPage(0);
                break;
            case R.id.activity_calculate_layout_tab2_radiobtn:
                setCurrentPage(1);
                break;
            case R.id.activity_calculate_layout_right_imgbtn:
                showMoreDialog();
                break;
            default:
                break;
            }
        }

    };

    /**
     * 设置当前页面
     * 
     * @param pageId页面
     */
    private void setCurrentPage(int pageId) {
        // Skipping an unchanged tab avoids a no-op animation and ends the loop between the pager
        // listener and setViewPagerItem.
        if (_currentTab != pageId) {
            // This must run before _currentTab is updated, because the animation starts from the
            // old tab's offset.
            cursorMoving(pageId);
            _currentTab = pageId;
            setViewPagerItem(pageId);
        }
    }

    /**
     * 游标滑动
     * 
     * @param index
     *            页面对应位置
     */
    private void cursorMoving(int index) {
        float from = _cursorWidth * _currentTab;
        float to = _cursorWidth * index;
        Animation animation = new TranslateAnimation(from, to, 0, 0);
        // Without fillAfter the cursor would snap back to its starting offset once the 200 ms
        // slide ends.
        animation.setFillAfter(true);
        animation.setDuration(200);
        _slidingCursorImgView.startAnimation(animation);
    }

    /**
     * 设置viewPager
     * 
     * @param pageId
     *            页面标识
     */
    private void setViewPagerItem(int pageId) {
        // The switch is not animated, since the cursor animation already shows the move.
        _viewPager.setCurrentItem(pageId, false);
        int buttonIndex = pageId * 2;// 因为radio布局期间间隔两个按钮
        ((RadioButton) _tabGroup.getChildAt(buttonIndex)).setChecked(true);
    }

    /**
     * 显示更多
     */
    private void showMoreDialog() {
        List<OverFlowDialog.OverFlowItem> itemList = new ArrayList<OverFlowDialog.OverFlowItem>();
        itemList.add(new OverFlowDialog.OverFlowItem(R.drawable.selector_item_collect, "收藏中心"));
        // Entry positions depend on this flag: with the app wall shown they are collect 0, more 1,
        // share 2; without it, share moves to 1.
        if (_showAppWall) {
            itemList.add(new OverFlowDialog.OverFlowItem(R.drawable.selector_item_more, "其它功能"));
        }
        itemList.add(new OverFlowDialog.OverFlowItem(R.drawable.selector_item_share, "分享给基友"));
        new OverFlowDialog(this, _moreBtn, itemList, new AbsDropDownDialog.Callback() {
            @Override
            public void onClick(int position) {
                switch (position) {
                case 0:
                    CollectActivity.start(CalculateActivity.this);
                    break;
                case 1:
                    // Position 1 is the app wall or share, matching the list that was built above.
                    if (_showAppWall) {
                        _logic.gotoAppWall();
                    } else {
                        _logic.shareApp();
                    }
                    break;
                case 2:
                    _logic.shareApp();
                    break;

                default:
                    break;
                }
            }
        }).show();
    }

    /**
     * 接收推送拉起后的处理
     */
    private void intentDispatch() {
        if (this._intent != null) {
            String from = _intent.getStringExtra("from");

            // Only intents marked as coming from push are handled; others are left in place and
            // checked again on each resume.
            if (TextUtils.isEmpty(from) || !from.equals("push")) {
                return;
            }

            String link = this._intent.getStringExtra("link");
            LinkFactory.execute(this, link);
            // Clearing the intent here stops the same link from opening on later resumes.
            this._intent = null; // 重置避免重复调用
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long nowTime = System.currentTimeMillis();
            // A first press, or any press more than 2000 ms after the last one, only shows a tip
            // and consumes the event. A second press within that window finishes the activity and
            // then passes the event on to the superclass.
            if (nowTime - _beforeTime > 2000) {
                _beforeTime = nowTime;
                Tip.show(this, "再按一次退出应用");
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
