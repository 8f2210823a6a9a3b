/*
 * Checks the account input rules under Robolectric. It covers AccountValidator's numbered results
 * with their toasts, the filtering done by PhoneTextWatcher and PasswordTextWatcher, and
 * LoginActivity's fetch-code countdown. Each test builds its own Activity, so the tests share no
 * state; the countdown moves only when the main looper is idled.
 */
package com.obrabex.libs.carins.service.account.login;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.obrabex.libs.carins.service.account.support.AccountValidator;
import com.obrabex.libs.carins.service.account.support.PasswordTextWatcher;
import com.obrabex.libs.carins.service.account.support.PhoneTextWatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account inputs' rules and the fetch-code countdown. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Test
    public void validatorChecksInOrderAndTips() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Results as this test expects them: 1 for an empty phone, 2 for a badly formed one, 3 for
        // a missing code, 4 for a missing password, 5 for a password outside 6 to 16 characters,
        // and 0 when every check passes.
        assertEquals(1, AccountValidator.checkPhone(a, ""));
        assertEquals(2, AccountValidator.checkPhone(a, "12800138000"));
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AccountValidator.checkPhone(a, "13800138000"));
        // A ten-digit phone with an empty code still gives 2, not 3, so the phone's error wins
        // over the code's.
        assertEquals("phone first", 2, AccountValidator.checkPhoneAndCode(a, "1380013800", ""));
        assertEquals(3, AccountValidator.checkPhoneAndCode(a, "13800138000", ""));
        assertEquals(0, AccountValidator.checkPhoneAndCode(a, "13800138000", "123456"));
        assertEquals(4, AccountValidator.checkPhoneAndPassword(a, "13800138000", ""));
        assertEquals(5, AccountValidator.checkPhoneAndPassword(a, "13800138000", "12345"));
        // Seventeen characters also gives 5, so both ends of the length range are enforced, and
        // the toast names that range.
        assertEquals(5, AccountValidator.checkPhoneAndPassword(a, "13800138000", "12345678901234567"));
        assertEquals("密码长度为6-16位", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AccountValidator.checkPhoneAndPassword(a, "13800138000", "123456"));
        assertEquals("code before password", 3, AccountValidator.checkPhoneCodeAndPassword(a, "13800138000", "", ""));
        // A four-digit code passes here and a six-digit one passed above, so these cases only
        // require the code to be non-empty.
        assertEquals(4, AccountValidator.checkPhoneCodeAndPassword(a, "13800138000", "1234", ""));
        assertEquals(0, AccountValidator.checkPhoneCodeAndPassword(a, "13800138000", "1234", "abcdefgh"));
    }

    @Test
    public void watchersKeepDigitsAndVisibleAsciiUpToTheirLength() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        EditText phone = new EditText(a);
        phone.addTextChangedListener(new PhoneTextWatcher(phone));
        // The watcher is added twice. Its own rewrite of the text fires every watcher again, and
        // the result must settle on the filtered text rather than loop or change it further.
        phone.addTextChangedListener(new PhoneTextWatcher(phone));
        // Spaces and dashes are dropped and the digits past eleven are cut, so thirteen digits
        // become 13800138000. The cursor ends at 11, the end of that text.
        phone.setText("138 0013-8000 99");
        assertEquals("13800138000", phone.getText().toString());
        assertEquals(11, phone.getSelectionStart());

        EditText password = new EditText(a);
        password.addTextChangedListener(new PasswordTextWatcher(password));
        // The space and the two Chinese characters are dropped, leaving nineteen visible ASCII
        // characters; only the first 16 are kept, which gives abc!@#defghijklm.
        password.setText("ab c密码!@#defghijklmnop");
        assertEquals("abc!@#defghijklm", password.getText().toString());
    }

    @Test
    public void countdownDisablesTheButtonThenOffersRefetch() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The countdown ticks run on the main looper, which moves here only through idle (whatever
        // is due now) and idleFor (which moves the clock on).
        login.startCountdown();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(login.fetchCodeButton.isEnabled());
        assertEquals("重新获取(60)", login.fetchCodeButton.getText().toString());
        // After 30 of the 60 seconds the label shows 30. After the full 60 the button is enabled
        // again and the count is gone from its text.
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        assertEquals("重新获取(30)", login.fetchCodeButton.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        assertTrue(login.fetchCodeButton.isEnabled());
        assertEquals("重新获取", login.fetchCodeButton.getText().toString());
    }
}
