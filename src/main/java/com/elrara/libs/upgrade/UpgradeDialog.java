/*
 * Shows one upgrade prompt at a time, keeping all of its state in static fields shared by every
 * caller. create closes any earlier prompt, then builds a view from the UpgradeParam. A forced
 * upgrade gets a single button, an optional one gets confirm and ignore buttons, and an extra
 * checkbox row appears only when an attached package URL is given. Confirming downloads the main
 * package through FileLoader, plus the attached package if the row is shown and checked.
 */
package com.elrara.libs.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrara.apps.carcalc.BaseActivity;
import com.elrara.apps.carcalc.R;
import com.elrara.libs.download.FileLoader;
import com.obrabex.libs.common.ui.DialogFactory;
import com.obrabex.libs.common.util.SwitchLogger;

/**
 * 升级弹框
 *
 */
public class UpgradeDialog {

    private static final String LOG_TAG = UpgradeDialog.class.getSimpleName();

    /**
     * Set in init and reset by clear. The click handler and download read them after the dialog is
     * dismissed, so dismissing alone must not clear them.
     */
    private static Activity _activity;
    private static Dialog _dialog;
    private static UpgradeParam _param;

    private static CheckBox _attachCb;
    private static LinearLayout _upgradeAttachLayout;
    /**
     * True from the moment a dialog is shown until the next cancel; dismissing through a button
     * leaves it true.
     */
    private static boolean _isStart = false;

    /**
     * Shared by every clickable view. Each download branch dismisses first so the non-cancelable
     * dialog closes before the download starts.
     */
    private static View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.upgrade_btn_ok:
                    SwitchLogger.d(LOG_TAG, "optional to upgrade, choose to upgrade");
                    _dialog.dismiss();
                    download();
                    break;
                case R.id.upgrade_btn_cancel:
                    SwitchLogger.d(LOG_TAG, "optional to upgrade, choose to ignore");
                    _dialog.dismiss();
                    break;
                case R.id.upgrade_btn_force:
                    SwitchLogger.d(LOG_TAG, "force to upgrade");
                    _dialog.dismiss();
                    download();
                    break;
                // Tapping anywhere on the row toggles its checkbox.
                case R.id.upgrade_attach_layout:
                    _attachCb.setChecked(!_attachCb.isChecked());//反选
                    break;
            }
        }
    };

    /**
     * Synchronized so two callers cannot interleave the cancel-and-rebuild in init.
     */
    public synchronized static void create(Activity activity, UpgradeParam param) {
        init(activity, param);
    }

    private static void init(Activity activity, UpgradeParam param) {
        // Closes and clears any previous prompt before the static fields are reused.
        cancel();

        _activity = activity;
        _param = param;
        // _activity and _param must already be set here, because getView reads them.
        _dialog = DialogFactory.createCenterDialog(activity, getView(), R.style.upgrade,
                WindowManager.LayoutParams.WRAP_CONTENT, 0.5f, true);

        // The back key and outside taps cannot close the dialog; only its buttons can.
        _dialog.setCancelable(false);
        _dialog.show();
        _isStart = true;
    }

    /**
     * Also stores the checkbox and its row in static fields so download can read them later.
     */
    private static View getView() {
        View view = LayoutInflater.from(_activity).inflate(R.layout.upgrade_dialog, null);

        TextView titleTxt = (TextView) view.findViewById(R.id.upgrade_title_tv);
        TextView descTxt = (TextView) view.findViewById(R.id.upgrade_desc_tv);
        TextView attchTipTxt = (TextView) view.findViewById(R.id.upgrade_attach_tip);

        TextView forceTxt = (TextView) view.findViewById(R.id.upgrade_btn_force);
        TextView okTxt = (TextView) view.findViewById(R.id.upgrade_btn_ok);
        TextView cancelTxt = (TextView) view.findViewById(R.id.upgrade_btn_cancel);
        _attachCb = (CheckBox) view.findViewById(R.id.upgrade_attach_cb);
        LinearLayout upgradeChooseLayout = (LinearLayout) view.findViewById(R.id.upgrade_layout);
        _upgradeAttachLayout = (LinearLayout) view.findViewById(R.id.upgrade_attach_layout);

        titleTxt.setText(_param.getUpgradeTitle());
        descTxt.setText(_param.getUpgradeDesc());
        if (TextUtils.isEmpty(_param.getAttachApkUrl())) {
            // Hiding the row is what later tells download to skip the attached package.
            _upgradeAttachLayout.setVisibility(View.GONE);
        } else {
            attchTipTxt.setText(_param.getAttachTip());
            _upgradeAttachLayout.setOnClickListener(clickListener);
        }

        // 0: forced upgrade
        if (_param.getUpgradeType() == UpgradeParam.TYPE_FORCE) {
            forceTxt.setOnClickListener(clickListener);
            upgradeChooseLayout.setVisibility(View.GONE);
        } else {
            okTxt.setOnClickListener(clickListener);
            cancelTxt.setOnClickListener(clickListener);
            forceTxt.setVisibility(View.GONE);
        }
        return view;
    }

    public static void cancel() {
        if (_isStart) {
            _isStart = false;

            // The dialog is cancelled only while its activity is still alive, which includes
            // BaseActivity's own finished flag.
            if (_activity != null && !_activity.isFinishing()) {
                if (!(_activity instanceof BaseActivity) || !((BaseActivity) _activity).isFinished()) {
                    if (_dialog != null && _dialog.isShowing()) {
                        _dialog.cancel();
                    }
                }
            }
        }
        // Runs even when nothing was shown, so the static fields never outlive a cancel.
        clear();
    }

    private static void clear() {
        _dialog = null;
        _attachCb = null;
        _upgradeAttachLayout = null;
        _param = null;
        _activity = null;
    }

    private static void download() {
        FileLoader.load(_activity, _param.getUpgradeApkUrl(), "\u8d2d\u8f66\u8d39\u7528\u8ba1\u7b97\u5668\u5347\u7ea7", "");
        // Visibility is checked first because the checkbox state matters only when the row is
        // shown.
        if (_upgradeAttachLayout.getVisibility() == View.VISIBLE) {
            if (_attachCb.isChecked()) {
                FileLoader.load(_activity, _param.getAttachApkUrl(), _param.getAttachTip(), "");
            }
        }
    }

}
