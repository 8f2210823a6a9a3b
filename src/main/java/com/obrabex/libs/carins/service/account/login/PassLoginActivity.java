/*
 * Signs in with a phone number and a password; it is opened from the code login screen. It reuses
 * the shared account input layout, hides the SMS code button and row, and attaches the phone and
 * password text watchers. Pressing login checks both fields with AccountValidator. If they pass,
 * it shows the loading indicator and calls LoginApi.passwordLogin. PassLoginCallback handles the
 * result and ends the way the code login does, by starting the account entrance with flag 4 and
 * finishing.
 */
package com.obrabex.libs.carins.service.account.login;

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
import com.obrabex.libs.carins.service.account.support.AccountValidator;
import com.obrabex.libs.carins.service.account.support.PasswordTextWatcher;
import com.obrabex.libs.carins.service.account.support.PhoneTextWatcher;

public class PassLoginActivity extends BaseActivity {

    EditText          phoneInput;
    private EditText  passwordInput;

    /**
     * Built when the field is initialised, before onCreate; it keeps only the activity reference,
     * and the views are wired in initViews.
     */
    private PassLoginClickListener clickListener = new PassLoginClickListener(this);

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, PassLoginActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_pass_login);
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
        ((TextView) findViewById(R.id.title_bar_txt_title)).setText(R.string.account_text_pass_login);
    }

    private void initInputs() {
        phoneInput = (EditText) findViewById(R.id.user_info_input_edit_phone_number);
        passwordInput = (EditText) findViewById(R.id.user_info_input_edit_password);

        // The shared input layout has SMS code controls; this screen hides both the button and the
        // code row and keeps phone and password.
        findViewById(R.id.user_info_input_btn_fetch_code).setVisibility(View.GONE);
        findViewById(R.id.user_info_input_code_layout).setVisibility(View.GONE);

        phoneInput.addTextChangedListener(new PhoneTextWatcher(phoneInput));
        passwordInput.addTextChangedListener(new PasswordTextWatcher(passwordInput));
        // Only the back button and this login button use the listener; no other view here gets it.
        findViewById(R.id.pass_login_btn_login).setOnClickListener(clickListener);
    }

    final void submitLogin() {
        String phoneNumber = phoneInput.getText().toString();
        String password = passwordInput.getText().toString();
        // The validator returns 0 when both phone and password pass; any other value stops here,
        // before the loading indicator or any request.
        if (0 != AccountValidator.checkPhoneAndPassword(this, phoneNumber, password)) {
            return;
        }
        LoadingHelper.showLoading(this);
        // The callback carries this screen, so on success this password screen is the one that
        // finishes after the entrance starts.
        LoginApi.passwordLogin(phoneNumber, password, new PassLoginCallback(this));
    }

    /** Back, and the login button. */
    static class PassLoginClickListener implements View.OnClickListener {
        private final PassLoginActivity activity;

        PassLoginClickListener(PassLoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The view id decides the action; clicks from any other view do nothing.
            if (v.getId() == R.id.title_bar_txt_back) {
                activity.finish();
            } else if (v.getId() == R.id.pass_login_btn_login) {
                activity.submitLogin();
            }
        }
    }

    /** A password sign-in ends as a code sign-in does. */
    static class PassLoginCallback extends LoginActivity.LoginCallback {
        /**
         * Adds nothing to LoginCallback: it shows the login-success tip and runs the same next
         * step.
         */
        PassLoginCallback(PassLoginActivity activity) {
            super(activity);
        }
    }
}
