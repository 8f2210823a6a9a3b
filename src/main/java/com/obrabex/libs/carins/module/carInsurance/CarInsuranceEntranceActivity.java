/*
 * Serves as the car-insurance flow's root screen, launching the rest of the flow and being
 * re-entered to leave it. start records the order source and opens it with action "start", while
 * startExit and startExitAndPay reopen it with CLEAR_TOP, carrying action_exit or exit_and_go_pay.
 * onCreate passes the launching intent to handleIntent, which dispatches on the key_action extra.
 * The screen it launches uses request code 1004, and any result finishes this activity; onDestroy
 * clears the shared action stats, the plan session and the static car type list.
 */
package com.obrabex.libs.carins.module.carInsurance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obrabex.libs.carins.common.BaseActivity;
import com.obrabex.libs.carins.module.carInsurance.info.PlanSessionManager;
import com.obrabex.libs.carins.service.logging.CarInsuranceLogger;

import java.util.List;

/**
 * 车险入口Activity
 */
public class CarInsuranceEntranceActivity extends BaseActivity {

    /**
     * Static, so it outlives any one instance; onDestroy sets it to null.
     */
    private static List<CarInfoEntity.CarType> carTypeList;

    public static void startExit(Activity activity) {

        Intent intent = new Intent(activity, CarInsuranceEntranceActivity.class);
        intent.putExtra("key_action", "action_exit");
        // CLEAR_TOP removes the activities above an existing instance in the task, so the flow's
        // screens close along with this exit.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public static void startExitAndPay(Activity activity, String orderId) {

        Intent intent = new Intent(activity, CarInsuranceEntranceActivity.class);
        intent.putExtra("order_id", orderId);
        intent.putExtra("key_action", "exit_and_go_pay");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * 提供调用车险入口界面
     */
    public static void start(Context context, String from) {

        recordOrderSource(from);

        Intent intent = new Intent(context, CarInsuranceEntranceActivity.class);
        intent.putExtra("key_action", "start");
        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a context that is
        // not an Activity, such as an Application or Service.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        context.startActivity(intent);
    }

    private void handleIntent(Intent intent) {

        String action = intent.getStringExtra("key_action");
        // An intent without an action, for example one not built by the start methods, closes the
        // screen at once.
        if (TextUtils.isEmpty(action)) {
            finishExit();
            return;
        }
        boolean isOpenInsurancePage = true;

        if ("start".equals(action)) {
            isOpenInsurancePage = openForResult(intent);
        } else if ("exit_and_go_pay".equals(action)) {
            handleOrderPay(intent);
        } else if ("action_exit".equals(action)) {
            finishExit();
        }

        if (!isOpenInsurancePage) {
            CarInsuranceRouter.startForResult(this, 1004);
        }
    }

    private static void recordOrderSource(String from) {
        CarInsuranceActions.setSource(from);
    }

    private void finishExit() {

        CarInsuranceLogger.log("CarInsuranceLog", "car insurance exit");
        this.finish();
    }

    private boolean openForResult(Intent intent) {

        // onActivityResult ignores the request and result codes, so whatever the launched screen
        // returns ends the entrance.
        CarInsuranceRouter.startForResult(this, 1004);
        return true;
    }

    private static void clearStats() {
        CarInsuranceActions.clear();
    }

    private boolean handleOrderPay(Intent intent) {

        String payOrderId = intent.getStringExtra("order_id");
        // With an order id, payment is started before this screen closes; without one it just
        // closes.
        if (!TextUtils.isEmpty(payOrderId)) {
            CarInsuranceRouter.startPay(this, payOrderId);
            finishExit();
            return true;
        } else {
            finishExit();
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        clearStats();
        finishExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null state means the system recreated the activity; instead of replaying the
        // intent, it clears the stats and exits.
        if (savedInstanceState != null) {
            clearStats();
            finishExit();
            return;
        }

        handleIntent(this.getIntent());
    }

    @Override
    protected void onDestroy() {

        carTypeList = null;
        clearStats();
        PlanSessionManager.clear();
        super.onDestroy();
    }
}
