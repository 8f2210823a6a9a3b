package com.obrabex.libs.carins.service.account.register;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrara.libs.h5.LinkFactory;
import com.obrabex.libs.carins.R;
import com.obrabex.libs.carins.cfg.AppConfig;
import com.obrabex.libs.carins.common.BaseActivity;
import com.obrabex.libs.carins.common.LoadingHelper;
import com.obrabex.libs.carins.common.utils.KeyboardUtils;
import com.obrabex.libs.carins.common.view.ColorButton;
import com.obrabex.libs.carins.service.account.login.LoginActivity;
import com.obrabex.libs.carins.service.account.support.AccountCallback;
import com.obrabex.libs.carins.service.account.support.CodeCountdownTimer;
import com.obrabex.libs.carins.service.account.support.PasswordTextWatcher;
import com.obrabex.libs.carins.service.account.support.PhoneTextWatcher;
import com.obrabex.libs.carins.service.account.support.net.SmsApi;
import com.obrabex.libs.carins.service.stats.PageViewTracker;

/**
 * PhoneRegisterActivity - handles phone-based account registration.
 *
 * Takes a phone number, a verification code and a password, and offers
 * a fetch-code button, a login link and a clickable user agreement.
 *
 * Launched via {@link #launch(Activity)} or {@link #launchWithPhone(Activity, String)}.
 */
public class PhoneRegisterActivity extends BaseActivity {

    /** User icon image view. */
    private ImageView userIconView;

    /** Phone number input field. */
    EditText phoneNumberEdit;

    /** Verification code input field. */
    private EditText codeEdit;

    /** Password input field. */
    private EditText passwordEdit;

    /** Text view holding the user agreement link. */
    private TextView agreementText;

    /** Colored button that fetches a verification code. */
    ColorButton fetchCodeButton;

    /** Unified click handler for back, avatar, register, login link, and fetch code. */
    private RegisterClickListener clickHandler = new RegisterClickListener(this);

    /** Phone number pre-filled from the launching intent. */
    private String presetPhoneNumber;

    /** The fetch-code button's countdown, cancelled when the page is destroyed. */
    private CodeCountdownTimer countdown;

    /**
     * Launches PhoneRegisterActivity with no pre-filled phone number.
     *
     * @param context  requesting activity
     */
    public static void launch(Activity context) {
        // onCreate records the page view, once for either launch method.
        Intent intent = new Intent(context, PhoneRegisterActivity.class);
        context.startActivity(intent);
    }

    /**
     * Launches PhoneRegisterActivity with a pre-filled phone number.
     *
     * @param context       requesting activity
     * @param phoneNumber   phone number to pre-populate
     */
    public static void launchWithPhone(Activity context, String phoneNumber) {
        Intent intent = new Intent(context, PhoneRegisterActivity.class);
        // This key must match the one read in readPhoneNumberExtra.
        intent.putExtra("intent_key_phone_number", phoneNumber);
        context.startActivity(intent);
    }

    /** Reads the pre-filled phone number from the activity's intent. */
    private void readPhoneNumberExtra() {
        // This is null when the activity was opened through launch(), and bindViews then skips the
        // pre-fill.
        presetPhoneNumber = getIntent().getStringExtra("intent_key_phone_number");
    }

    // --- View initialization ------------------------------------------------

    /** Initializes the title bar and all form views and listeners. */
    private void initViews() {
        initTitleBar();
        bindViews();
    }

    /** Sets up the standard title bar: back button and register title. */
    private void initTitleBar() {
        findViewById(R.id.title_bar_txt_back).setOnClickListener(clickHandler);
        TextView titleText = (TextView) findViewById(R.id.title_bar_txt_title);
        titleText.setText(getResources().getString(R.string.account_text_register));
    }

    /**
     * Binds all interactive views and sets up:
     * - Click listeners: avatar, fetch code, register, login link
     * - TextWatchers for phone and password input
     * - Pre-fills phone number if provided via intent extra
     * - Clickable agreement link in the agreement text
     */
    private void bindViews() {
        userIconView = (ImageView) findViewById(R.id.phone_register_img_user_icon);
        phoneNumberEdit = (EditText) findViewById(R.id.user_info_input_edit_phone_number);
        codeEdit = (EditText) findViewById(R.id.user_info_input_edit_code);
        passwordEdit = (EditText) findViewById(R.id.user_info_input_edit_password);
        agreementText = (TextView) findViewById(R.id.phone_register_txt_agreement);
        fetchCodeButton = (ColorButton) findViewById(R.id.user_info_input_btn_fetch_code);

        // Click listeners
        findViewById(R.id.phone_register_btn_register).setOnClickListener(clickHandler);
        findViewById(R.id.phone_register_txt_login).setOnClickListener(clickHandler);
        userIconView.setOnClickListener(clickHandler);
        fetchCodeButton.setOnClickListener(clickHandler);

        // Text watchers for the phone and password fields
        phoneNumberEdit.addTextChangedListener(new PhoneTextWatcher(phoneNumberEdit));
        // The watchers are attached before the pre-fill below, so the preset number passes through
        // PhoneTextWatcher like typed input.
        passwordEdit.addTextChangedListener(new PasswordTextWatcher(passwordEdit));

        // Pre-fill phone number if available
        if (!TextUtils.isEmpty(presetPhoneNumber)) {
            phoneNumberEdit.setText(presetPhoneNumber);
            // This puts the cursor after the preset number so typing continues at its end.
            phoneNumberEdit.setSelection(presetPhoneNumber.length());
        }

        // Agreement link
        setupAgreementLink();
    }

    /** Makes the part of the agreement text between 《 and 》 clickable. */
    private void setupAgreementLink() {
        String agreementContent = agreementText.getText().toString();
        // If the text is "Agree to 《Terms》", the span runs from the 《 to one past the 》, so both
        // brackets are included.
        int startIndex = agreementContent.indexOf("\u300A");      // "《"
        // The span end is exclusive, which is why one is added to include the closing bracket
        // itself.
        int endIndex = agreementContent.indexOf("\u300B") + 1;   // "》"
        if (endIndex <= agreementContent.length()) {
            SpannableString spannableContent = new SpannableString(agreementContent);
            // SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge does not join the span.
            spannableContent.setSpan(new AgreementSpan(), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            agreementText.setText(spannableContent);
            // Without LinkMovementMethod the TextView never passes taps to the span, and the link
            // does nothing.
            agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    // --- Verification code countdown ----------------------------------------

    /**
     * Starts a 60-second countdown on the fetch-code button, ticking every second.
     */
    final void startCodeCountdown() {
        String textPrefix = getResources().getString(R.string.account_text_refetch_code);
        // This runs 60,000 ms in total, ticking every 1,000 ms, which gives about 60 ticks;
        // textPrefix goes to the timer for the button text.
        countdown = new FetchCodeCountDownTimer(this, 60 * 1000, 1000, textPrefix);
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

    // --- API calls ----------------------------------------------------------

    /**
     * Validates the phone number, shows loading and requests a verification code.
     */
    final void sendVerificationCode() {
        String phone = phoneNumberEdit.getText().toString();
        int error = com.obrabex.libs.carins.service.account.support.AccountValidator.checkPhone(
                PhoneRegisterActivity.this, phone);
        // A non-zero result means validation failed, so no request is sent and no loading is
        // shown.
        if (error != 0) return;

        // Loading is shown only after validation passes, and the callback receives this activity.
        LoadingHelper.show(this);

        SmsApi.fetchCode(phone, new FetchCodeCallback(this));
    }

    /**
     * Submits the registration after validating the three fields.
     */
    final void submitRegistration() {
        String phone = phoneNumberEdit.getText().toString();
        String code = codeEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        // Validate the fields before making the API call
        int error = com.obrabex.libs.carins.service.account.support.AccountValidator.checkPhoneCodeAndPassword(this, phone, code, password);
        // A non-zero result stops the submit before any loading or network call.
        if (error != 0) return;

        LoadingHelper.show(this);

        RegisterApi.register(phone, code, password, new RegisterCallback(this));
    }

    /**
     * Activity lifecycle entry point. Sets the content view,
     * reads the extra phone number, initializes all views, and
     * reports a PV stat event.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_phone_register);

        // This must run before initViews, because bindViews reads presetPhoneNumber.
        readPhoneNumberExtra();
        initViews();

        PageViewTracker.track(this, "pv_phone_register");
    }

    /** Dismisses the keyboard when the activity pauses. */
    @Override
    protected void onPause() {
        // The keyboard is hidden before super.onPause, while the window still has focus.
        KeyboardUtils.hide(this);
        super.onPause();
    }

    /** Back, fetch code, register, and the login link (the typed phone goes along). */
    static class RegisterClickListener implements View.OnClickListener {
        private final PhoneRegisterActivity activity;

        RegisterClickListener(PhoneRegisterActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.title_bar_txt_back) {
                activity.finish();
            } else if (id == R.id.user_info_input_btn_fetch_code) {
                activity.sendVerificationCode();
            } else if (id == R.id.phone_register_btn_register) {
                activity.submitRegistration();
            } else if (id == R.id.phone_register_txt_login) {
                LoginActivity.startWithPhoneNumber(activity, activity.phoneNumberEdit.getText().toString(), 0);
                activity.finish();
            }
        }
    }

    /** The 《》 part of the agreement text: opens the user agreement in the browser screen. */
    static class AgreementSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            String title = widget.getResources().getString(R.string.account_text_agreement_title);
            LinkFactory.execute((Activity) widget.getContext(), "cc://webview?title=" + Uri.encode(title)
                    + "&url=" + Uri.encode(AppConfig.BASE_URL + "/help/user-agreement.html"));
        }
    }

    /** The code was sent: the button counts down; otherwise the reason shows. */
    static class FetchCodeCallback extends AccountCallback<PhoneRegisterActivity> {
        FetchCodeCallback(PhoneRegisterActivity activity) {
            super(activity, R.string.account_tips_code_sent);
        }

        @Override
        protected void next() {
            activity.startCodeCountdown();
        }
    }

    /** Registered: on to the login with the phone filled in; otherwise the reason shows. */
    static class RegisterCallback extends AccountCallback<PhoneRegisterActivity> {
        RegisterCallback(PhoneRegisterActivity activity) {
            super(activity, R.string.account_tips_register_success);
        }

        @Override
        protected void next() {
            LoginActivity.startWithPhoneNumber(activity, activity.phoneNumberEdit.getText().toString(), 0);
            activity.finish();
        }
    }

    static class FetchCodeCountDownTimer extends CodeCountdownTimer {
        FetchCodeCountDownTimer(PhoneRegisterActivity activity, long millisInFuture, long countDownInterval, String refetchText) {
            super(activity.fetchCodeButton, millisInFuture, countDownInterval, refetchText);
        }
    }
}
