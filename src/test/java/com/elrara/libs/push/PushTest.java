/*
 * Checks the push path end to end: send() broadcasts intents with the receive action and the
 * MiPush extras to this app and idles the main looper, so the receiver has finished before any
 * assertion runs. The tests cover registration results, notifications posted from pass-through
 * messages, the click route through GmqService and CalculateActivity to BrowserActivity, and the
 * PushMsgFilter and PushMsgHandler rules. DevicePlatformInfo, PushMsgHandler and
 * SharedPerferencesUtils keep static instances, so they are nulled by reflection before and after
 * every test. miui() must be called before the code that should see the MIUI answer.
 */
package com.elrara.libs.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import com.elrara.apps.carcalc.R;
import com.elrara.apps.carcalc.browser.BrowserActivity;
import com.elrara.apps.carcalc.calculate.CalculateActivity;
import com.elrara.libs.util.DevicePlatformInfo;
import com.elrara.libs.util.SharedPerferencesUtils;
import com.obrabex.libs.common.util.IdUtil;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push: the Xiaomi push service's broadcasts (the stand-in's action and extras) reach MiPushReceiver as Android
 * delivers them; then the rules of PushMsgFilter and PushMsgHandler.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The test's application; the registration test reads the preferences that its start already
     * wrote.
     */
    private Application app;
    private NotificationManager manager;
    /**
     * Robolectric's record of posted notifications; shows() and single() count it after
     * cancelAll() has emptied it.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
        // Clearing here as well as in @After also drops instances made before this test, such as
        // during the application's start, so each one is rebuilt lazily from this test's
        // application.
        clearSingletons();
    }

    /** The singletons keep the MIUI answer and the application of the test that made them. */
    @After
    public void clearSingletons() throws Exception {
        // Each field name must exist on its class; otherwise getDeclaredField throws
        // NoSuchFieldException and every test fails in setUp.
        clear(DevicePlatformInfo.class, "_instance");
        clear(PushMsgHandler.class, "_instance");
        clear(SharedPerferencesUtils.class, "sharedUtils");
    }

    /**
     * Nulls a private static field: setAccessible opens it, and the null target passed to set() is
     * accepted only because the field is static.
     */
    private static void clear(Class<?> c, String name) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    private static void miui() throws Exception {
        // The override must come before the cache is cleared; otherwise a DevicePlatformInfo built
        // in between would keep the non-MIUI answer.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V8");
        clear(DevicePlatformInfo.class, "_instance");
    }

    @Test
    public void registration() throws Exception {
        // The same id is expected both as the xg_push_stub account and as the MiPush alias after a
        // successful register.
        String id = IdUtil.getDeviceUniqueId(app);
        // the start (CarCalcApplication) registered with both services: this device is not MIUI
        assertEquals("YOUR_MI_APP_ID", prefs("mipush_client_stub").getString("app_id", null));
        assertEquals(id, prefs("xg_push_stub").getString("account", null));

        // An alias and a topic are set first so the test can see what each register result keeps
        // or replaces.
        MiPushClient.setAlias(app, "old", null);
        MiPushClient.subscribe(app, "VERSION_0.9", null);
        // Result code 1 is a failed register, and the alias stays [old]; with code 0 the alias
        // becomes [id] and the old topic VERSION_0.9 is gone, which leaves no topics off MIUI.
        deliverCommand("register", 1);
        assertEquals(Arrays.asList("old"), MiPushClient.getAllAlias(app));
        deliverCommand("register", 0);
        assertEquals(Arrays.asList(id), MiPushClient.getAllAlias(app));
        assertTrue(MiPushClient.getAllTopic(app).isEmpty());

        // on MIUI only the Xiaomi service is used, with this version's, this channel's and the all-MIUI topics
        miui();
        // Emptied first, so the null account below proves that start skipped that service on MIUI
        // and is not a value left from the application's start.
        prefs("xg_push_stub").edit().clear().commit();
        PushClient.start(app, id);
        assertNull(prefs("xg_push_stub").getString("account", null));
        deliverCommand("register", 0);
        // The version and channel topics agree with filterRules, where a message for 1.0.0 or
        // official passes and one for only 0.9 or another channel is refused.
        assertEquals(new HashSet<String>(Arrays.asList("VERSION_1.0.0", "CHANNEL_official", "TAG_MIUI_ALL")),
                new HashSet<String>(MiPushClient.getAllTopic(app)));
    }

    @Test
    public void passThroughMessage() {
        // An empty `more` gives the smallest message that the filter accepts.
        deliver(PushMessageReceiver.KIND_PASS_THROUGH, msg("Title", 1000, ""));
        Notification n = single();
        assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Ticker", n.tickerText.toString());
        assertArrayEquals(new long[]{50, 400}, n.vibrate);
        // The sound is the raw resource dida addressed through the app's package, and vibration is
        // the pattern 50 ms off, 400 ms on.
        assertEquals(Uri.parse("android.resource://com.elrara.apps.carcalc/" + R.raw.dida), n.sound);
        // a target below 26 lets a notification without a channel show
        assertTrue(app.getApplicationInfo().targetSdkVersion < 26);

        // the next one within 5 s shows without sound and vibration
        deliver(PushMessageReceiver.KIND_PASS_THROUGH, msg("Two", 1001, ""));
        // single() also cancels everything, so this count sees only the second message.
        n = single();
        assertEquals("Two", n.extras.getString(Notification.EXTRA_TITLE));
        assertNull(n.vibrate);
        assertNull(n.sound);
    }

    @Test
    public void click() throws Exception {
        String json = msg("Title", 1000, ",\"link\":\"cc://webview?title=T&url="
                + URLEncoder.encode("http://127.0.0.1/p.html", "UTF-8") + "\"");
        deliver(PushMessageReceiver.KIND_PASS_THROUGH, json);
        // Under Robolectric, sending the PendingIntent records the service start instead of
        // running the service.
        single().contentIntent.send();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GmqService.class.getName(), service.getComponent().getClassName());
        // a click on the service's own notification starts the same
        deliver(PushMessageReceiver.KIND_CLICKED, json);
        Intent clicked = shadowOf(app).getNextStartedService();
        assertEquals(service.getComponent(), clicked.getComponent());
        assertEquals(service.getStringExtra("push_msg_link"), clicked.getStringExtra("push_msg_link"));

        // Runs GmqService's onStartCommand with flags 0 and start id 1; it opens
        // CalculateActivity, and that activity, once set up, opens BrowserActivity with the
        // decoded URL.
        Robolectric.buildService(GmqService.class, service).create().startCommand(0, 1);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(CalculateActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(CalculateActivity.class, open).setup();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://127.0.0.1/p.html", browser.getStringExtra("url"));
    }

    @Test
    public void filterRules() {
        assertNotNull(PushMsgFilter.filterMsg(app, msg("T", 1, "")));
        assertNull(PushMsgFilter.filterMsg(app, "not json"));
        // No text or ticker field: a message with only type, title and time is refused.
        assertNull(PushMsgFilter.filterMsg(app, "{\"type\":1,\"title\":\"T\",\"time\":1}"));
        // Only type 1 is accepted.
        assertNull(PushMsgFilter.filterMsg(app, msg("T", 1, "").replace("\"type\":1", "\"type\":2")));
        // The version field is a comma-separated list, and it passes when any entry matches this
        // build (1.0.0).
        assertNotNull(PushMsgFilter.filterMsg(app, msg("T", 1, ",\"version\":\"0.9,1.0.0\"")));
        assertNull(PushMsgFilter.filterMsg(app, msg("T", 1, ",\"version\":\"0.9\"")));
        assertNotNull(PushMsgFilter.filterMsg(app, msg("T", 1, ",\"channel\":\"official\"")));
        assertNull(PushMsgFilter.filterMsg(app, msg("T", 1, ",\"channel\":\"other\"")));
    }

    @Test
    public void handlerRules() throws Exception {
        // A fresh instance, because clearSingletons() ran in setUp.
        PushMsgHandler handler = PushMsgHandler.getInstance(app);
        assertTrue(shows(handler, 0));
        assertFalse(shows(handler, 0)); // the same message again
        // After this loop the handler holds 500 distinct entries, for M0 to M499.
        for (int i = 1; i < 500; i++) {
            shows(handler, i);
        }
        // a repeat refreshes its entry; the 501st message drops the 100 least recently used
        assertFalse(shows(handler, 0));
        // M0 was refreshed just above, so the 100 least recently used entries are M1 to M100: M1
        // shows again, while M0 and M101 are still kept.
        assertTrue(shows(handler, 500));
        assertTrue(shows(handler, 1));
        assertFalse(shows(handler, 0));
        assertFalse(shows(handler, 101));

        // on MIUI the service shows the notification itself
        miui();
        // The handler was made before miui(), so the MIUI check is made for each message rather
        // than fixed when the handler is built.
        assertFalse(shows(handler, 600));
    }

    private boolean shows(PushMsgHandler handler, int i) throws InterruptedException {
        // Starts each check from zero, so a size of exactly 1 means this message was posted.
        manager.cancelAll();
        Thread.sleep(1); // the entries' touch times (the LRU order) differ
        handler.handleMessage(msg("M" + i, i, ""));
        return notifications.size() == 1;
    }

    private Notification single() {
        // Asserts that exactly one notification exists, then cancels all so the next delivery is
        // counted alone.
        assertEquals(1, notifications.size());
        Notification n = notifications.getAllNotifications().get(0);
        manager.cancelAll();
        return n;
    }

    /**
     * The title is inserted unescaped, so it must not contain quotes; `more` must be empty or
     * begin with a comma, because it goes in just before the closing brace.
     */
    private static String msg(String title, long time, String more) {
        return "{\"type\":1,\"title\":\"" + title + "\",\"text\":\"Text\",\"ticker\":\"Ticker\",\"time\":" + time
                + more + "}";
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * The result code is put as a long extra, with 0 as success and 1 as failure in the
     * registration test.
     */
    private void deliverCommand(String command, long resultCode) {
        send(new Intent().putExtra(PushMessageReceiver.EXTRA_KIND, PushMessageReceiver.KIND_COMMAND)
                .putExtra(PushMessageReceiver.EXTRA_COMMAND, command)
                .putExtra(PushMessageReceiver.EXTRA_RESULT_CODE, resultCode));
    }

    private void deliver(String kind, String content) {
        send(new Intent().putExtra(PushMessageReceiver.EXTRA_KIND, kind)
                .putExtra(PushMessageReceiver.EXTRA_CONTENT, content));
    }

    /** As the push service does: a broadcast of its action to this app, delivered on the main looper. */
    private void send(Intent intent) {
        // setPackage keeps the broadcast within this app, and idling the main looper runs the
        // receiver before send() returns.
        app.sendBroadcast(intent.setAction(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
