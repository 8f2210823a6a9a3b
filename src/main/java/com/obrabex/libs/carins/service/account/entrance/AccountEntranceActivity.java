/*
 * A routing screen: the start flag in the launching Intent decides which account screen opens, and
 * the entrance then closes itself when it comes back to the foreground. Flag 1 opens the login
 * screen. Flag 2 opens the WeChat login when the Intent carries a code and the general entry when
 * it does not. Flags 0 and 4 finish at once. Flag 4 is launched with CLEAR_TOP, which removes the
 * screens stacked above an entrance already in the task; the successful sign-in callbacks use
 * this. A restored instance finishes instead of routing a second time.
 */
package com.obrabex.libs.carins.service.account.entrance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obrabex.libs.carins.common.BaseActivity;
import com.obrabex.libs.carins.common.utils.LogUtils;
import com.obrabex.libs.carins.service.account.AccountNavigator;

public class AccountEntranceActivity extends BaseActivity {

    private static final String LOG_TAG = "AccountEntranceActivity";

    private static final String INTENT_KEY_STARTFLAG = "intent_key_start_flag";
    /**
     * startEntrance does not put this extra, so the WeChat branch of flag 2 is taken only when the
     * Intent that starts this activity carries the code.
     */
    private static final String INTENT_KEY_WEIXINCODE = "intent_key_weixin_code";

    private String weixinCode;
    private int startFlag;

    // if the page is resumed after a pause, finish self.
    private boolean paused;

    /**
     * Logs the caller's task id, which shows whether the entrance starts in the same task as the
     * account screens.
     */
    public static void startEntrance(Activity activity, int startFlag) {
        LogUtils.debug(LOG_TAG, "account task id = " + activity.getTaskId());
        LogUtils.debug(LOG_TAG, "start startFlag = " + startFlag);
        Intent intent = new Intent(activity, AccountEntranceActivity.class);
        intent.putExtra(INTENT_KEY_STARTFLAG, startFlag);
        // With CLEAR_TOP, if an entrance is already in the task, every activity above it is
        // closed, and the entrance that receives flag 4 finishes straight away in
        // dispatchStartFlag.
        if (startFlag == 4) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug(LOG_TAG, "onCreate");
        // The flag is written by onSaveInstanceState, so a recreated instance, for example after
        // process death, finishes instead of opening the target screen again.
        if (savedInstanceState != null && savedInstanceState.getBoolean("saved_key_is_need_finish", false)) {
            LogUtils.debug(LOG_TAG, "saveInstanceState not null ");
            finish();
        } else {
            readIntentExtras();
            dispatchStartFlag();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.debug(LOG_TAG, "onPause");
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.debug(LOG_TAG, "onResume");
        // The first onResume comes right after onCreate, while paused is still false, so the
        // entrance stays while it launches its target. Once that screen has covered it and the
        // user returns, it finishes, so leaving the account screens does not land on this routing
        // screen.
        if (paused) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogUtils.debug(LOG_TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // Marks every instance whose state is saved, so onCreate can tell a recreation from a
        // fresh start.
        outState.putBoolean("saved_key_is_need_finish", true);
    }

    private void readIntentExtras() {
        // A missing flag defaults to 0, and that case just finishes.
        startFlag = getIntent().getIntExtra(INTENT_KEY_STARTFLAG, 0);
        weixinCode = getIntent().getStringExtra(INTENT_KEY_WEIXINCODE);
    }

    private void dispatchStartFlag() {
        LogUtils.debug(LOG_TAG, "startFlag = " + startFlag);
        switch (startFlag) {
        case 0:
            finish();
            break;
        case 1:
            AccountNavigator.startAccountLogin(this);
            break;
        case 2:
            // TextUtils.isEmpty treats a null code and an empty code alike, so both lead to the
            // general entry.
            if (TextUtils.isEmpty(weixinCode)) {
                AccountNavigator.startAccountEntry(this);
            } else {
                AccountNavigator.startWeixinLogin(this, weixinCode);
            }
            break;
        case 4:
            finish();
            break;
        default:
            break;
        }
    }

}
