/*
 * Checks account form inputs in a fixed order: phone, then code, then password. The first failure
 * shows its tip and returns its number, so a screen can stop on any non-zero result. Each combined
 * check builds on checkPhone and the one before it.
 */
package com.obrabex.libs.carins.service.account.support;

import android.app.Activity;
import android.text.TextUtils;

import com.obrabex.libs.carins.R;
import com.obrabex.libs.carins.common.utils.FormValidator;
import com.obrabex.libs.carins.common.utils.ToastUtils;

/**
 * The account screens' input checks. Each returns 0 when the inputs pass; otherwise it shows the
 * tip of the first failing input and returns its number: 1 no phone, 2 not a mobile number, 3 no
 * code, 4 no password, 5 a password outside 6-16 characters.
 */
public class AccountValidator {

    public static int checkPhone(Activity activity, String phone) {
        if (TextUtils.isEmpty(phone)) {
            return tip(activity, 1, R.string.account_tips_phone_empty);
        }
        // Emptiness is checked before FormValidator, so an empty phone gives 1, never 2.
        return FormValidator.isPhone(phone) ? 0 : tip(activity, 2, R.string.account_tips_phone_invalid);
    }

    public static int checkPhoneAndCode(Activity activity, String phone, String code) {
        int result = checkPhone(activity, phone);
        // The code is checked only after the phone passed; otherwise the phone's number comes back
        // and the code's tip is never shown.
        if (result == 0 && TextUtils.isEmpty(code)) {
            return tip(activity, 3, R.string.account_tips_code_empty);
        }
        return result;
    }

    public static int checkPhoneAndPassword(Activity activity, String phone, String password) {
        int result = checkPhone(activity, phone);
        // Only the first failure's tip is shown, e.g. an empty phone with a short password gives 1
        // and one tip.
        return result == 0 ? checkPassword(activity, password) : result;
    }

    public static int checkPhoneCodeAndPassword(Activity activity, String phone, String code, String password) {
        // E.g. a valid phone with an empty code and an empty password gives 3; the password is not
        // checked.
        int result = checkPhoneAndCode(activity, phone, code);
        return result == 0 ? checkPassword(activity, password) : result;
    }

    private static int checkPassword(Activity activity, String password) {
        if (TextUtils.isEmpty(password)) {
            return tip(activity, 4, R.string.account_tips_password_empty);
        }
        // Lengths count chars: 5 gives 5, 6 and 16 give 0, 17 gives 5.
        return password.length() < 6 || password.length() > 16
                ? tip(activity, 5, R.string.account_tips_password_length) : 0;
    }

    /**
     * Shows the tip and returns the number unchanged, so each check can return in one line.
     */
    private static int tip(Activity activity, int result, int tipId) {
        ToastUtils.show(activity, tipId);
        return result;
    }
}
