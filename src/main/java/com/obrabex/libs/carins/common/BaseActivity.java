/*
 * Base activity that applies a title-bar color to the status bar whenever content is set, reports
 * resume and pause to MobclickAgent, and records whether onDestroy has run.
 */
package com.obrabex.libs.carins.common;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.elrara.libs.R;
import com.elrara.libs.utils.StatusBarUtil;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity {

    /**
     * Set once in onDestroy and never cleared.
     */
    private boolean destroyed = false;

    protected void setTitleBarColor() {
        StatusBarUtil.setStatusBarColor(this, this.getResources().getColor(R.color.titlebar_bg));
    }


    public boolean isActivityDestroyed() {
        return destroyed;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // All three overloads apply the color after super.setContentView, so every call to set
        // content re-applies it.
        setTitleBarColor();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        setTitleBarColor();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        setTitleBarColor();
    }
}
