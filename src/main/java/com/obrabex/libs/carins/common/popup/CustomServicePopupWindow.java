/*
 * Shows a dialog anchored to the bottom of the screen, built from the layout_popup_custom_service
 * layout with four option rows, and dims the screen behind it. The constructor builds everything
 * in order: it inflates the view, attaches the click listeners, wraps the view in a Dialog and
 * then adjusts dimming; create does the same and shows the dialog at once. Options are handled
 * through callService and sendFeedback, which both close the dialog before dialing the service
 * number or starting feedback through FeedbackManager. The showing flag mirrors the last call to
 * show or dismiss.
 */
package com.obrabex.libs.carins.common.popup;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.obrabex.libs.carins.R;
import com.obrabex.libs.carins.common.utils.CallUtils;
import com.obrabex.libs.carins.common.utils.ToastUtils;
import com.obrabex.libs.carins.service.feedback.FeedbackCommand;
import com.obrabex.libs.carins.service.feedback.FeedbackManager;

/**
 * 客服中心弹窗辅助类
 *
 */
public class CustomServicePopupWindow {

    private Activity activity;
    private View contentView;
    private Dialog dialog;
    /**
     * Set by show and cleared by dismiss, whether or not the dialog's visible state actually
     * changes.
     */
    private boolean showing;

    /**
     * Builds the dialog but does not show it, so call show afterwards.
     */
    public CustomServicePopupWindow(Activity act) {
        this.activity = act;
        setupWindow();
    }

    /**
     * show does not use its anchor, so null is fine here.
     */
    public static final CustomServicePopupWindow create(Activity activity) {
        CustomServicePopupWindow window = new CustomServicePopupWindow(activity);
        window.show(null);
        return window;
    }

    /**
     * setupViews must run first, since bindClickListeners and setupDialog both read contentView.
     */
    private void setupWindow() {
        setupViews();
        bindClickListeners();
        setupDialog();
        // Extra dimming is applied only while the activity is not finishing, and only if the
        // content view carries window LayoutParams; otherwise the dialog's own dim settings
        // remain.
        if (!activity.isFinishing() && (activity instanceof Activity)) {
            WindowManager windowManager = activity.getWindowManager();
            if (contentView.getLayoutParams() instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
                lp.dimAmount = 0.5f;
                lp.flags |= LayoutParams.FLAG_DIM_BEHIND;
                windowManager.updateViewLayout(contentView, lp);
            }
        }
    }

    private void setupDialog() {
        dialog = new Dialog(activity, R.style.share_dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.flags |= LayoutParams.FLAG_DIM_BEHIND;// 背景变暗
        // 以下这两句是为了保证按钮可以水平满屏
        wl.x = 0;
        wl.y = 0;
        wl.dimAmount = 0.5f;// 0~1之间，0为不变暗，1为全暗
        window.setAttributes(wl);
        window.setWindowAnimations(R.style.popupwindow_share);
    }

    private void setupViews() {
        contentView = LayoutInflater.from(activity).inflate(R.layout.layout_popup_custom_service, null);
        // The root view gets its own listener, separate from the one listener shared by the four
        // option rows.
        contentView.setOnClickListener(new DismissClickListener(this));
    }

    private void bindClickListeners() {
        OptionClickListener listener = new OptionClickListener(this);
        contentView.findViewById(R.id.popup_custom_service_txt_service_time)
                .setOnClickListener(listener);
        contentView.findViewById(R.id.popup_custom_service_txt_online_consult)
                .setOnClickListener(listener);
        contentView.findViewById(R.id.popup_custom_service_txt_dial_phone)
                .setOnClickListener(listener);
        contentView.findViewById(R.id.popup_custom_service_txt_cancel)
                .setOnClickListener(listener);
    }

    final void callService() {
        dismiss();
        // Dismisses first so the dialog is gone before the dialer opens; the number comes from the
        // custom_service_phone string resource.
        CallUtils.dial(activity, activity.getString(R.string.custom_service_phone));
    }

    final void sendFeedback() {
        dismiss();
        FeedbackManager.startFeedback(activity, new CustomServiceFeedbackCommand());
    }

    public void dismiss() {
        showing = false;
        // The null and isShowing guards make repeated dismiss or show calls do nothing to the
        // dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void show(View anchor) {
        showing = true;
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Feedback command used by sendFeedback. On start it shows a fixed toast when given a non-null
     * activity, and on stop it does nothing.
     */
    public static class CustomServiceFeedbackCommand extends FeedbackCommand {
        @Override
        public void onFeedbackStart(Activity activity) {
            if (activity != null) {
                ToastUtils.show(activity, "网络加载失败");
            }
        }

        @Override
        public void onFeedbackStop(Activity activity) {
        }

    }
}
