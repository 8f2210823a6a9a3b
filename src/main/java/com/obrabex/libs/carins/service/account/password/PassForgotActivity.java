/*
 * Resets a forgotten password in two steps on one screen: first it fetches an SMS reset code for
 * the typed phone, then it submits the phone, code and new password. Each step checks its input
 * with AccountValidator first, and only then shows the loading indicator and calls SmsApi or
 * PasswordApi. The answers come through AccountCallback subclasses. A confirmed send starts a
 * 60-second countdown on the fetch button, held in countdown and cancelled in onDestroy. A
 * successful reset leads on to password sign-in.
 */
package com.obrabex.libs.carins.service.account.password;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obrabex.libs.carins.R;
import com.obrabex.libs.carins.common.BaseActivity;
import com.obrabex.libs.carins.common.LoadingHelper;
import com.obrabex.libs.carins.common.utils.KeyboardUtils;
import com.obrabex.libs.carins.common.view.ColorButton;
import com.obrabex.libs.carins.service.account.login.PassLoginActivity;
import com.obrabex.libs.carins.service.account.support.AccountCallback;
import com.obrabex.libs.carins.service.account.support.CodeCountdownTimer;
import com.obrabex.libs.carins.service.account.support.AccountValidator;
import com.obrabex.libs.carins.service.account.support.PasswordTextWatcher;
import com.obrabex.libs.carins.service.account.support.PhoneTextWatcher;
import com.obrabex.libs.carins.service.account.support.net.SmsApi;

public class PassForgotActivity extends BaseActivity {
    /**
     * Package-private, although only this class uses it in what is shown; it is set in initInputs.
     */
    EditText          phoneInput;
    private EditText  codeInput;
    private EditText  passwordInput;
    /**
     * Null until the first reset code is sent; it holds the timer started last so onDestroy can
     * cancel it.
     */
    private CodeCountdownTimer countdown;
    /**
     * Package-private because ResetCountdownTimer reads it to give the button to
     * CodeCountdownTimer.
     */
    ColorButton       fetchCodeButton;

    /**
     * Built when the field is initialised, before onCreate; it keeps only the activity reference,
     * and the views are wired in initInputs.
     */
    private PassForgotClickListener clickListener = new PassForgotClickListener(this);

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, PassForgotActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_pass_forgot);
        initViews();
    }

    @Override
    protected void onPause() {
        // Hides the soft keyboard before the screen loses focus, so it does not stay open over the
        // next screen.
        KeyboardUtils.hideKeyboard(this);
        super.onPause();
    }

    private void initViews() {
        initTitleBar();
        initInputs();
    }

    private void initTitleBar() {
        findViewById(R.id.title_bar_txt_back).setOnClickListener(clickListener);
        ((TextView) findViewById(R.id.title_bar_txt_title)).setText(getResources().getString(R.string.account_text_pass_forgot));
    }

    private void initInputs() {
        phoneInput = (EditText) findViewById(R.id.user_info_input_edit_phone_number);
        codeInput = (EditText) findViewById(R.id.user_info_input_edit_code);
        passwordInput = (EditText) findViewById(R.id.user_info_input_edit_password);

        // The phone and password fields get the same watchers as on the login screens; the code
        // field has none.
        phoneInput.addTextChangedListener(new PhoneTextWatcher(phoneInput));
        passwordInput.addTextChangedListener(new PasswordTextWatcher(passwordInput));

        fetchCodeButton = (ColorButton) findViewById(R.id.user_info_input_btn_fetch_code);
        fetchCodeButton.setOnClickListener(clickListener);

        findViewById(R.id.pass_forgot_btn_reset_pass).setOnClickListener(clickListener);
    }

    final void startCountdown() {
        String refetchText = getResources().getString(R.string.account_text_refetch_code);
        // 60 * 1000L = 60,000 ms in steps of 1,000 ms gives about 60 ticks; what the button shows
        // on each tick and at the end is up to CodeCountdownTimer.
        countdown = new ResetCountdownTimer(this, 60 * 1000L, 1000L, refetchText);
        countdown.start();
    }

    @Override
    protected void onDestroy() {
        // A countdown still running would go on updating the closed page's button.
        if (countdown != null) {
            countdown.cancel();
        }
        super.onDestroy();
    }

    final void submitReset() {
        String phoneNumber = phoneInput.getText().toString();
        String code = codeInput.getText().toString();
        String password = passwordInput.getText().toString();
        // All three fields are checked together; any nonzero result stops here, so no request is
        // sent and no loading indicator shows.
        if (0 != AccountValidator.checkPhoneCodeAndPassword(this, phoneNumber, code, password)) {
            return;
        }
        LoadingHelper.showLoading(this);
        // The phone, code and new password go to the server as typed.
        PasswordApi.resetPassword(phoneNumber, code, password, new ResetPassCallback(this));
    }

    final void fetchCode() {
        String phoneNumber = phoneInput.getText().toString();
        // The validator returns 0 for a valid phone; any other value stops before the SMS request.
        if (0 != AccountValidator.checkPhone(this, phoneNumber)) {
            return;
        }
        LoadingHelper.showLoading(this);
        // Uses the reset-code request, not the login one, and the callback gets this activity so a
        // confirmed send can start the countdown.
        SmsApi.fetchResetCode(phoneNumber, new ResetFetchCodeCallback(this));
    }

    /** Back, fetch the reset code, and reset. */
    static class PassForgotClickListener implements View.OnClickListener {
        private final PassForgotActivity activity;

        PassForgotClickListener(PassForgotActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The view id decides the action; clicks from ids that are not listed do nothing.
            int id = v.getId();
            if (id == R.id.title_bar_txt_back) {
                activity.finish();
            } else if (id == R.id.user_info_input_btn_fetch_code) {
                activity.fetchCode();
            } else if (id == R.id.pass_forgot_btn_reset_pass) {
                activity.submitReset();
            }
        }
    }

    /** The reset code was sent: the button counts down; otherwise the reason shows. */
    static class ResetFetchCodeCallback extends AccountCallback<PassForgotActivity> {
        ResetFetchCodeCallback(PassForgotActivity activity) {
            // The string id is the tip that AccountCallback gets for a successful send.
            super(activity, R.string.account_tips_code_sent);
        }

        @Override
        protected void next() {
            // The countdown starts only after the send is confirmed, so a failed request leaves
            // the button usable.
            activity.startCountdown();
        }
    }

    /** The password was reset: on to the password login; otherwise the reason shows. */
    static class ResetPassCallback extends AccountCallback<PassForgotActivity> {
        ResetPassCallback(PassForgotActivity activity) {
            // The string id is the tip shown for a successful reset.
            super(activity, R.string.account_tips_reset_success);
        }

        @Override
        protected void next() {
            PassLoginActivity.start(activity);
            // This screen finishes after the password login starts, so going back from the
            // password login does not return to the reset form.
            activity.finish();
        }
    }

    static class ResetCountdownTimer extends CodeCountdownTimer {
        ResetCountdownTimer(PassForgotActivity activity, long millisInFuture, long countDownInterval, String refetchText) {
            // Binds the timer to fetchCodeButton, so it can only be built after initInputs has
            // found the button.
            super(activity.fetchCodeButton, millisInFuture, countDownInterval, refetchText);
        }
    }
}
