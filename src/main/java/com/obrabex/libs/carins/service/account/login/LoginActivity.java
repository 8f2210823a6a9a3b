/*
 * Signs in with a phone number and an SMS code, and links to password sign-in, password reset and
 * registration. onCreate reads a phone number and a WeChat code from the Intent: the number
 * prefills the input, and a code starts a WeChat sign-in straight away. Fetching a code validates
 * the phone and calls SmsApi; a confirmed send starts a 60-second countdown on the fetch button,
 * which onDestroy cancels. Each request shows the loading indicator and answers through an
 * AccountCallback subclass. A successful sign-in starts the entrance with flag 4 and closes this
 * screen.
 */
package com.obrabex.libs.carins.service.account.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obrabex.libs.carins.R;
import com.obrabex.libs.carins.common.BaseActivity;
import com.obrabex.libs.carins.common.LoadingHelper;
import com.obrabex.libs.carins.common.utils.LogUtils;
import com.obrabex.libs.carins.common.utils.KeyboardUtils;
import com.obrabex.libs.carins.common.view.ColorButton;
import com.obrabex.libs.carins.service.account.entrance.AccountEntranceActivity;
import com.obrabex.libs.carins.service.account.password.PassForgotActivity;
import com.obrabex.libs.carins.service.account.register.PhoneRegisterActivity;
import com.obrabex.libs.carins.service.account.support.AccountCallback;
import com.obrabex.libs.carins.service.account.support.CodeCountdownTimer;
import com.obrabex.libs.carins.service.account.support.AccountValidator;
import com.obrabex.libs.carins.service.account.support.PhoneTextWatcher;
import com.obrabex.libs.carins.service.account.support.net.SmsApi;
import com.obrabex.libs.carins.service.stats.PageViewTracker;

public class LoginActivity extends BaseActivity {

    private EditText phoneInput;
    private EditText codeInput;

    /**
     * Package-private because LoginCountdownTimer reads it to hand the button to
     * CodeCountdownTimer; it is set in initInputs.
     */
    ColorButton      fetchCodeButton;
    /**
     * Only used to prefill the input; fetchCode and submitLogin read the current text of the field
     * instead.
     */
    private String   phoneNumber;
    private String   weixinCode;
    /**
     * Null until the first code is sent; it holds the timer started last so onDestroy can cancel
     * it.
     */
    private CodeCountdownTimer countdown;

    /**
     * Built when the field is initialised, before onCreate; it keeps only the activity reference,
     * and the views are looked up later in initViews.
     */
    private LoginClickListener clickListener = new LoginClickListener(this);

    /**
     * Nothing is reported here; onCreate tracks pv_login once for every path.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    /**
     * Because the code is read in onCreate, the sign-in request goes out as the screen opens, with
     * no user action.
     */
    public static void startWithWeixinCode(Activity activity, String weixinCode) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("intent_key_weixin_code", weixinCode);
        activity.startActivity(intent);
    }

    /**
     * @param phoneNumber the phone number to be prefilled
     */
    public static void startWithPhoneNumber(Activity activity, String phoneNumber, int flag) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("intent_key_phone_number", phoneNumber);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_login);
        readIntentExtras();
        initViews();
        // Runs after initViews so the layout exists under the loading indicator; the WeChat
        // request needs no typed input.
        if (!TextUtils.isEmpty(weixinCode)) {
            loginWithWeixin();
        }
        // Tracked on each onCreate, which also includes a recreated instance.
        PageViewTracker.track(this, "pv_login");
    }

    @Override
    protected void onPause() {
        // Hides the soft keyboard before the screen loses focus, so it does not stay open over the
        // next screen.
        KeyboardUtils.hideKeyboard(this);
        super.onPause();
    }

    private void readIntentExtras() {
        phoneNumber = getIntent().getStringExtra("intent_key_phone_number");
        weixinCode = getIntent().getStringExtra("intent_key_weixin_code");

    }

    private void loginWithWeixin() {
        LogUtils.debug("LoginActivity", "login with winxin code");
        LoadingHelper.showLoading(this);
        LoginApi.weixinLogin(this, weixinCode, new WeixinLoginCallback(this));
    }

    private void initViews() {
        initTitleBar();
        initInputs();
    }

    private void initTitleBar() {
        findViewById(R.id.title_bar_txt_back).setOnClickListener(clickListener);
        ((TextView) findViewById(R.id.title_bar_txt_title)).setText(getResources().getString(R.string.account_text_login));
    }

    private void initInputs() {
        phoneInput = (EditText) findViewById(R.id.user_info_input_edit_phone_number);
        phoneInput.addTextChangedListener(new PhoneTextWatcher(phoneInput));

        codeInput = (EditText) findViewById(R.id.user_info_input_edit_code);

        fetchCodeButton = (ColorButton) findViewById(R.id.user_info_input_btn_fetch_code);
        fetchCodeButton.setOnClickListener(clickListener);

        // The input layout also has a password row; this screen hides it and keeps only the phone
        // and code fields.
        findViewById(R.id.user_info_input_password_layout).setVisibility(View.GONE);

        findViewById(R.id.login_btn_login).setOnClickListener(clickListener);
        findViewById(R.id.login_txt_pass_forgot).setOnClickListener(clickListener);
        findViewById(R.id.login_txt_pass_login).setOnClickListener(clickListener);
        findViewById(R.id.login_txt_register).setOnClickListener(clickListener);

        findViewById(R.id.login_txt_register).setOnClickListener(clickListener);
        phoneInput.addTextChangedListener(new PhoneTextWatcher(phoneInput));

        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneInput.setText(phoneNumber);
            // Puts the cursor after the prefilled number so the user can keep typing at the end.
            phoneInput.setSelection(phoneNumber.length());
        }
    }

    final void startCountdown() {
        String refetchText = getResources().getString(R.string.account_text_refetch_code);
        // 60 * 1000L = 60,000 ms in steps of 1,000 ms gives about 60 ticks; what the button shows
        // on each tick and at the end is up to CodeCountdownTimer.
        countdown = new LoginCountdownTimer(this, 60 * 1000L, 1000L, refetchText);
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

    final void fetchCode() {
        String phoneNumber = phoneInput.getText().toString();
        // The validator returns 0 for a valid phone; any other value stops here, before the
        // loading indicator or any request.
        if (0 != AccountValidator.checkPhone(this, phoneNumber)) {
            return;
        }
        LoadingHelper.showLoading(this);
        // The callback gets this activity so that a confirmed send can start the countdown.
        SmsApi.fetchLoginCode(phoneNumber, new FetchCodeCallback(this));
    }

    final void submitLogin() {
        String phoneNumber = phoneInput.getText().toString();
        String code = codeInput.getText().toString();
        // Both fields are read when the button is clicked and checked together; any nonzero result
        // means no request is sent.
        if (0 != AccountValidator.checkPhoneAndCode(this, phoneNumber, code)) {
            return;
        }
        LoadingHelper.showLoading(this);
        LoginApi.codeLogin(phoneNumber, code, new LoginCallback(this));
    }

    /**
     * Back, fetch code, login, and the links to the other account screens (the typed phone goes
     * along to registration).
     */
    static class LoginClickListener implements View.OnClickListener {
        private final LoginActivity activity;

        LoginClickListener(LoginActivity activity) {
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
            } else if (id == R.id.login_btn_login) {
                activity.submitLogin();
            } else if (id == R.id.login_txt_pass_forgot) {
                PassForgotActivity.start(activity);
            } else if (id == R.id.login_txt_pass_login) {
                PassLoginActivity.start(activity);
            } else if (id == R.id.login_txt_register) {
                // Passes the phone text as it is at the moment of the click, which may be empty.
                PhoneRegisterActivity.launchWithPhone(activity, activity.phoneInput.getText().toString());
            }
        }
    }

    /** The code was sent: the button counts down; otherwise the reason shows. */
    static class FetchCodeCallback extends AccountCallback<LoginActivity> {
        FetchCodeCallback(LoginActivity activity) {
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

    /**
     * Signed in (LoginApi has stored the login): the account screens close through the
     * entrance's flag 4. On failure the reason shows and the screen stays.
     */
    static class LoginCallback extends AccountCallback<Activity> {
        /**
         * Typed as Activity rather than LoginActivity so PassLoginActivity can reuse it through
         * PassLoginCallback.
         */
        LoginCallback(Activity activity) {
            super(activity, R.string.account_tips_login_success);
        }

        @Override
        protected void next() {
            // The entrance is started before this screen finishes; flag 4 with CLEAR_TOP closes
            // the account screens above an existing entrance.
            AccountEntranceActivity.startEntrance(activity, 4);
            activity.finish();
        }
    }

    /** A WeChat sign-in ends as a code sign-in does. */
    static class WeixinLoginCallback extends LoginCallback {
        WeixinLoginCallback(LoginActivity activity) {
            super(activity);
        }
    }

    static class LoginCountdownTimer extends CodeCountdownTimer {
        LoginCountdownTimer(LoginActivity activity, long millisInFuture, long countDownInterval, String refetchText) {
            // Ties the countdown to fetchCodeButton, which initInputs sets, so a timer can only be
            // built after onCreate has run.
            super(activity.fetchCodeButton, millisInFuture, countDownInterval, refetchText);
        }
    }
}
