/*
 * Exercises the account screens end to end against a StandInServer: how AccountEntranceActivity
 * routes by its start flag, SMS-code login, registration, password login and reset, login by a
 * third-party code, and the AccountManager calls CarInputActivity depends on. The server starts
 * once, and its record directory is kept in the static keep, from whose sms.log code reads the
 * issued verification codes. Every @Before signs out through LoginService, so each test starts
 * logged out. Answers arrive on the main looper, so each step that waits for the server goes
 * through waitUntil, which idles that looper until a condition holds or 30 seconds pass.
 */
package com.obrabex.libs.carins.service.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elrara.apps.carcalc.browser.BrowserActivity;
import com.obrabex.libs.carins.R;
import com.obrabex.libs.carins.service.account.entrance.AccountEntranceActivity;
import com.obrabex.libs.carins.service.account.login.LoginActivity;
import com.obrabex.libs.carins.service.account.login.PassLoginActivity;
import com.obrabex.libs.carins.service.account.password.PassForgotActivity;
import com.obrabex.libs.carins.service.account.register.PhoneRegisterActivity;
import com.obrabex.libs.carins.service.config.ServerConfigService;
import com.obrabex.libs.carins.service.config.entity.LoginModeConfig;
import com.obrabex.libs.carins.service.config.entity.TipsImageConfig;
import com.obrabex.libs.carins.service.user.AccountServiceInner;
import com.obrabex.libs.carins.service.user.LoginService;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screens' jobs against the stand-in server's sign-in, one test per job. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The server's record directory; null means the server has not started, so it also serves as
     * the start-once guard.
     */
    private static File keep;

    @Before
    public void server() throws Exception {
        if (keep == null) {
            keep = Files.createTempDirectory("carins-keep").toFile();
            int port = new StandInServer(new File("stubs/standin/data"), keep).start(0);
            System.setProperty("carcalc.server", "http://127.0.0.1:" + port);
        }
        // Clears login before every test, so no test relies on another's sign-in.
        LoginService.getInstance().setLogin(null, null);
    }

    @Test
    public void entryRoutesByFlag() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Flag 1 opens the login screen.
        AccountEntranceActivity.startEntrance(host, 1);
        assertEquals(LoginActivity.class.getName(), started(entrance(shadowOf(host).getNextStartedActivity()).get()));

        // Flag 2 with a code passes the code on to the started screen; without a code it falls
        // back to LoginActivity.
        Intent weixin = shadowOf(entrance(flag(2).putExtra("intent_key_weixin_code", "wx-1")).get()).getNextStartedActivity();
        assertEquals("wx-1", weixin.getStringExtra("intent_key_weixin_code"));
        assertEquals("no code: the account entry", LoginActivity.class.getName(), started(entrance(flag(2)).get()));

        // Flag 0 finishes at once; flag 3 starts nothing and stays open until it resumes after a
        // pause.
        assertTrue(entrance(flag(0)).get().isFinishing());
        ActivityController<AccountEntranceActivity> none = entrance(flag(3));
        assertNull(shadowOf(none.get()).getNextStartedActivity());
        assertFalse(none.get().isFinishing());
        none.pause().resume();
        assertTrue("back on it after a pause, it closes", none.get().isFinishing());

        // Flag 4 is sent with FLAG_ACTIVITY_CLEAR_TOP, and the entrance built from that intent
        // finishes.
        AccountEntranceActivity.startEntrance(host, 4);
        Intent close = shadowOf(host).getNextStartedActivity();
        assertTrue((close.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(entrance(close).get().isFinishing());
    }

    @Test
    public void smsLogin() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // In code login the password row is hidden.
        assertEquals(View.GONE, login.findViewById(R.id.user_info_input_password_layout).getVisibility());
        EditText phone = (EditText) login.findViewById(R.id.user_info_input_edit_phone_number);
        TextView fetch = (TextView) login.findViewById(R.id.user_info_input_btn_fetch_code);
        // Ten digits are rejected with a toast before any request is made.
        phone.setText("1380013800");
        fetch.performClick();
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());

        phone.setText("13800138000");
        fetch.performClick();
        // After sending, the fetch button is disabled and shows a countdown.
        waitForToast("验证码已发送");
        assertFalse(fetch.isEnabled());
        assertTrue(fetch.getText().toString().startsWith("重新获取("));
        // Login with no code is refused without a server call.
        login.findViewById(R.id.login_btn_login).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        // Uses the code the server logged for this phone under purpose "login".
        type(login, R.id.user_info_input_edit_code, code("13800138000", "login"));
        login.findViewById(R.id.login_btn_login).performClick();
        waitUntil(() -> login.isFinishing());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(AccountManager.isLoggedIn());
        assertEquals("13800138000", LoginService.getInstance().getPhone());
        Intent close = shadowOf(login).getNextStartedActivity();
        // On success, login starts the entrance with flag 4, which closes the account screens.
        assertEquals("the account screens close", 4, close.getIntExtra("intent_key_start_flag", 0));
    }

    @Test
    public void registerPasswordLoginAndForgotPassword() throws Exception {
        final PhoneRegisterActivity register = Robolectric.buildActivity(PhoneRegisterActivity.class).setup().get();
        TextView agreement = (TextView) register.findViewById(R.id.phone_register_txt_agreement);
        Spanned text = (Spanned) agreement.getText();
        // The agreement text holds a ClickableSpan over the agreement title; clicking it opens
        // BrowserActivity at the server's help page.
        ClickableSpan[] link = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("《用户协议》", text.subSequence(text.getSpanStart(link[0]), text.getSpanEnd(link[0])).toString());
        link[0].onClick(agreement);
        // Idles so anything the span's click posted runs before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(register).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(System.getProperty("carcalc.server") + "/help/user-agreement.html", page.getStringExtra("url"));

        type(register, R.id.user_info_input_edit_phone_number, "13900139000");
        register.findViewById(R.id.user_info_input_btn_fetch_code).performClick();
        waitForToast("验证码已发送");
        // Registration codes are looked up under purpose "register".
        type(register, R.id.user_info_input_edit_code, code("13900139000", "register"));
        type(register, R.id.user_info_input_edit_password, "secret1");
        register.findViewById(R.id.phone_register_btn_register).performClick();
        waitUntil(() -> register.isFinishing());
        // Registration passes the phone on to the next screen.
        assertEquals("13900139000", shadowOf(register).getNextStartedActivity().getStringExtra("intent_key_phone_number"));

        // A wrong password shows the error and keeps the screen open.
        PassLoginActivity passLogin = passLogin("13900139000", "secret2");
        waitForToast("手机号或密码错误");
        assertFalse(passLogin.isFinishing());

        final PassForgotActivity forgot = Robolectric.buildActivity(PassForgotActivity.class).setup().get();
        type(forgot, R.id.user_info_input_edit_phone_number, "13900139000");
        forgot.findViewById(R.id.user_info_input_btn_fetch_code).performClick();
        waitForToast("验证码已发送");
        // Reset uses purpose "reset" and sets the password that just failed; the reset screen then
        // opens password login.
        type(forgot, R.id.user_info_input_edit_code, code("13900139000", "reset"));
        type(forgot, R.id.user_info_input_edit_password, "secret2");
        forgot.findViewById(R.id.pass_forgot_btn_reset_pass).performClick();
        waitUntil(() -> forgot.isFinishing());
        assertEquals(PassLoginActivity.class.getName(), started(forgot));

        // The same credentials now succeed and log the phone in.
        final PassLoginActivity again = passLogin("13900139000", "secret2");
        waitUntil(() -> again.isFinishing());
        assertEquals("13900139000", LoginService.getInstance().getPhone());
    }

    @Test
    public void weixinLoginHandsTheCodeToTheLoginApi() throws Exception {
        // The entrance with flag 2 and a code yields the intent the login screen is built from,
        // and that screen logs in with the code alone.
        Intent weixin = shadowOf(entrance(flag(2).putExtra("intent_key_weixin_code", "wx-code")).get()).getNextStartedActivity();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, weixin).setup().get();
        waitUntil(() -> login.isFinishing());
        assertTrue(AccountManager.isLoggedIn());
        // Reads the app ID from WXAPIFactory's list, where the login's registration is the last
        // entry.
        assertEquals("YOUR_WX_APP_ID", WXAPIFactory.registeredAppIds.get(WXAPIFactory.registeredAppIds.size() - 1));
    }

    /** What CarInputActivity reads and calls: its services, the server config, the SMS code and login. */
    @Test
    public void signedInStateAsCarInputReadsIt() throws Exception {
        // Initialises the services CarInputActivity uses; the server config arrives
        // asynchronously.
        LoginService.init();
        AccountServiceInner.init();
        ServerConfigService.init();
        assertTrue(AccountManager.isThirdPartyEnabled());
        // Waits for the login-mode config before reading it; the tips image URL is built from the
        // server address.
        waitUntil(() -> ServerConfigService.getConfig(LoginModeConfig.class) != null);
        assertEquals(1, ServerConfigService.getConfig(LoginModeConfig.class).getMode());
        assertEquals(System.getProperty("carcalc.server") + "/files/carins-input-tips.png",
                ServerConfigService.getConfig(TipsImageConfig.class).getUrl());

        // One-slot array the callback fills: "ok" on success, or the error code and message on
        // failure.
        final String[] answer = new String[1];
        AccountManager.AsyncCallback callback = new AccountManager.AsyncCallback() {
            @Override
            public void onSuccess(int errorCode, String desc) {
                answer[0] = "ok";
            }

            @Override
            public void onFail(int errorCode, String desc) {
                answer[0] = errorCode + " " + desc;
            }
        };
        AccountManager.sendVerifyCode("13700137000", callback);
        waitUntil(() -> answer[0] != null);
        String code = code("13700137000", "login");
        answer[0] = null;
        // Picks a code that surely differs from the real one (000001 when the real one is 000000,
        // otherwise 000000), so this login must fail with 1004.
        AccountManager.login(null, "13700137000", code.equals("000000") ? "000001" : "000000", callback);
        waitUntil(() -> answer[0] != null);
        assertEquals("1004 验证码错误", answer[0]);
        assertFalse(AccountManager.isLoggedIn());
        answer[0] = null;
        // The logged code then succeeds and marks the user logged in.
        AccountManager.login(null, "13700137000", code, callback);
        waitUntil(() -> answer[0] != null);
        assertEquals("ok", answer[0]);
        assertTrue(AccountManager.isLoggedIn());
        assertEquals("13700137000", LoginService.getInstance().getPhone());
    }

    /**
     * Intent carrying only the entrance's start flag.
     */
    private static Intent flag(int flag) {
        return new Intent().putExtra("intent_key_start_flag", flag);
    }

    private static ActivityController<AccountEntranceActivity> entrance(Intent intent) {
        // setup runs the lifecycle through resume, so the entrance's routing has already happened
        // when this returns.
        return Robolectric.buildActivity(AccountEntranceActivity.class, intent).setup();
    }

    private static String started(Activity activity) {
        // Consumes the next started activity and returns its class name.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static PassLoginActivity passLogin(String phone, String password) {
        // Fills phone and password and presses login without waiting, so callers wait for the
        // outcome they expect.
        PassLoginActivity passLogin = Robolectric.buildActivity(PassLoginActivity.class).setup().get();
        type(passLogin, R.id.user_info_input_edit_phone_number, phone);
        type(passLogin, R.id.user_info_input_edit_password, password);
        passLogin.findViewById(R.id.pass_login_btn_login).performClick();
        return passLogin;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The last code the stand-in issued for the phone and purpose (its sms.log). */
    private static String code(String phone, String type) throws Exception {
        // Rereads the log on each call, so codes issued since the last call are seen.
        List<String> sms = Files.readAllLines(new File(keep, "sms.log").toPath());
        // Scans from the end so the newest code wins; a line "phone\tlogin\t…\tC" gives C, the
        // text after its last tab.
        for (int i = sms.size() - 1; i >= 0; i--) {
            if (sms.get(i).startsWith(phone + "\t" + type + "\t")) {
                return sms.get(i).substring(sms.get(i).lastIndexOf('\t') + 1);
            }
        }
        // No matching line fails the test.
        throw new AssertionError("no code for " + phone);
    }

    private static void waitForToast(final String text) throws Exception {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs the main looper (where the answers arrive) until done. */
    private static void waitUntil(Callable<Boolean> done) throws Exception {
        // A 30-second limit, with the looper idled before each check and 20 ms pauses between
        // checks.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
