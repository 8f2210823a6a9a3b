/*
 * Runs each of the app's network-backed features end to end in Robolectric against the server at
 * StandIn.base, with downloads going through the StandIn.Downloads shadow. Tests drive real
 * activities: CalculateActivity, SplashScreenActivity and BrowserActivity. They read results
 * through shadows and through reflection on private fields. waitUntil covers work that finishes on
 * background threads. StandIn.edit swaps one text for another in a server data file for the span
 * of a try-with-resources block, so a test can change a reply and have it restored. The private
 * helpers at the end find pages, menus, share boards and views, and call JavaScript bridge methods
 * the way a WebView would.
 */
package com.elrara.apps.carcalc;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrara.apps.carcalc.browser.BrowserActivity;
import com.elrara.apps.carcalc.calculate.CalculateActivity;
import com.elrara.apps.carcalc.configcenter.CC_Manager;
import com.elrara.apps.carcalc.splashscreen.SplashScreenActivity;
import com.elrara.libs.h5.H5LoadingView;
import com.elrara.libs.h5.LinkFactory;
import com.elrara.libs.statistic.StatisticPreferenceManager;
import com.elrara.libs.util.SharedPerferencesUtils;
import com.nineoldandroids.animation.ValueAnimator;
import com.obrabex.libs.common.util.IdUtil;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

import static com.elrara.apps.carcalc.StandIn.base;
import static com.elrara.apps.carcalc.StandIn.get;
import static com.elrara.apps.carcalc.StandIn.load;
import static com.elrara.apps.carcalc.StandIn.reports;
import static com.elrara.apps.carcalc.StandIn.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's network jobs end to end against the stand-in server, one test per job. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StandIn.Downloads.class, instrumentedPackages = "standin")
public class NetworkJobsTest {

    /**
     * Shared application, used for system services, preferences and the shadow that records
     * started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Server root URL, read anew in every setUp. Expected URLs in all tests are built from it.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        base = base();
        // freshProcess runs before each test, and again inside configCentre when a second app
        // start is needed. External storage is then reported as mounted.
        StandIn.freshProcess();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void configCentre() throws Exception {
        // The first start only knows the built-in config: the menu has two entries and the loan
        // page hides the recommend line.
        CalculateActivity first = start(new Intent());
        View loan = page(first, R.id.first_payment_rate);
        assertEquals("built-in appwall names this version", 2, menu(first).getCount());
        assertEquals(View.GONE, loan.findViewById(R.id.recommend_txt).getVisibility());

        // The fetched config arrives on a background thread. The loan inputs below are only typed
        // after rate.one reads 400, so the result uses the server's rate.
        waitUntil("the server's config", () -> CC_Manager.sharedInstance().cc.product.rate.one == 400);
        type(loan, R.id.car_price_list, "10");
        type(loan, R.id.first_payment_rate, "30");
        type(loan, R.id.seat_count, "5");
        type(loan, R.id.output_volumn, "1.6-2.0L(含)");
        type(loan, R.id.location_txt, "北京");
        type(loan, R.id.payment_deadline, "1年");
        assertEquals("比全款购车多花费：1,526", text(loan, R.id.gross_interest)); // the server's 4.00%, not the built-in 4.35%

        // After freshProcess a second start shows the server's config at once. Menu item 1 reads
        // 其它功能 and opens the app wall, and the recommend line is visible.
        StandIn.freshProcess();
        CalculateActivity next = start(new Intent());
        ListView menu = menu(next);
        assertEquals("其它功能", ((TextView) menu.getChildAt(1).findViewById(R.id.item_txt)).getText().toString());
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        Intent appWall = shadowOf(next).getNextStartedActivity();
        // The menu passes a relative URL. BrowserActivity prefixes the server base, as the loaded
        // URL two lines down shows.
        assertEquals("/appwall.html?appId=1000&deviceType=1", appWall.getStringExtra("url"));
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, appWall).setup().get();
        assertTrue(load(browser));
        assertEquals(base + "/appwall.html?appId=1000&deviceType=1", shadowOf(web(browser)).getLastLoadedUrl());
        // Also confirms that the server renders the appId and deviceType query values into the
        // page.
        assertTrue(get(base + "/appwall.html?appId=1000&deviceType=1").contains("应用 1000 · 设备类型 1"));

        View recommend = page(next, R.id.first_payment_rate).findViewById(R.id.recommend_txt);
        assertEquals(View.VISIBLE, recommend.getVisibility());
        recommend.performClick();
        assertEquals(base + "/offer.html", shadowOf(next).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi") // 360 x 640 px asks for the "high" splash
    public void serverSplash() throws Exception {
        // Built without an intent. The caption turning visible is the sign that the server's image
        // arrived, and the default layout is hidden by then.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ImageView image = (ImageView) splash.findViewById(R.id.splash_screen_iv);
        waitUntil("the splash image", () -> caption(splash).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, splash.findViewById(R.id.splash_screen_default_rl).getVisibility());
        assertEquals("新车贷款利率低至年化", caption(splash).getText().toString());
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The top-left pixel is compared with a fixed ARGB value to tell which image file was
        // decoded.
        assertEquals(0xFFC62828, shown.getPixel(0, 0)); // splash-high.png
        // The image view takes the full screen size, which is 360 by 640 px for the qualifiers
        // above.
        assertEquals(360, image.getLayoutParams().width);
        assertEquals(640, image.getLayoutParams().height);

        // Tapping the image starts CalculateActivity marked from=push. That activity then opens
        // the entry's offer page in BrowserActivity under the entry's title.
        image.performClick();
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals("push", main.getStringExtra("from"));
        CalculateActivity calc = start(main);
        Intent offer = shadowOf(calc).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals(base + "/offer.html", offer.getStringExtra("url"));
        assertEquals("贷款优惠", offer.getStringExtra("title"));

        // The next start shows the kept entry at once, though the server now says otherwise, and keeps
        // the new one (ended already) for the start after, which then shows none.
        try (AutoCloseable ended = StandIn.edit("splash.properties", "high.end=2099-12-31 23:59", "high.end=2001-01-01 00:00");
             AutoCloseable text = StandIn.edit("splash.properties", "high.btnDesc=新车", "high.btnDesc=春季购车节")) {
            // This start still shows the caption kept from the previous run, although the server
            // now sends an already ended entry with another caption.
            SplashScreenActivity second = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            waitUntil("the kept splash", () -> caption(second).getVisibility() == View.VISIBLE);
            assertEquals("新车贷款利率低至年化", caption(second).getText().toString());
            // The edit replaces only the start of the line, so 新车贷款利率低至年化 becomes 春季购车节贷款利率低至年化.
            // startsWith checks just the new prefix.
            waitUntil("the new entry kept", () -> app.getSharedPreferences("dt_splash_screen", 0)
                    .getString("last_splash_screen_btn_desc", "").startsWith("春季购车节"));

            // Inside the outer edits, 春季 in the already edited line becomes 夏季. The kept entry's
            // end time has passed, so this start shows no caption but the default layout, while it
            // stores the server's newer entry.
            try (AutoCloseable third = StandIn.edit("splash.properties", "high.btnDesc=春季", "high.btnDesc=夏季")) {
                SplashScreenActivity last = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
                waitUntil("the server's answer kept", () -> app.getSharedPreferences("dt_splash_screen", 0)
                        .getString("last_splash_screen_btn_desc", "").startsWith("夏季"));
                assertEquals(View.GONE, caption(last).getVisibility());
                assertEquals(View.VISIBLE, last.findViewById(R.id.splash_screen_default_rl).getVisibility());
            }
        }
    }

    @Test
    public void upgrade() throws Exception {
        CalculateActivity calc = start(new Intent());
        // The server offers version 1.1.0 as optional, so the dialog hides the force button and
        // offers to attach the loan helper.
        Dialog optional = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 1.1.0", text(optional, R.id.upgrade_title_tv));
        assertEquals(View.GONE, optional.findViewById(R.id.upgrade_btn_force).getVisibility());
        assertEquals("同时安装贷款助手", text(optional, R.id.upgrade_attach_tip));
        // Tapping the attach row ticks the checkbox, so confirming queues two downloads: the
        // update and the attached app.
        optional.findViewById(R.id.upgrade_attach_layout).performClick();
        assertTrue(((CheckBox) optional.findViewById(R.id.upgrade_attach_cb)).isChecked());
        optional.findViewById(R.id.upgrade_btn_ok).performClick();
        assertFalse(optional.isShowing());

        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // As the assertions show, index 0 holds the app's own APK and index 1 the attached one.
        List<Long> ids = StandIn.downloadIds(app);
        assertEquals(2, ids.size());
        assertEquals(base + "/files/loan-helper-2.0.apk", shadowOf(downloads.getRequest(ids.get(1))).getUri().toString());
        // The system's download: the file goes where the request says, then DOWNLOAD_COMPLETE.
        DownloadManager.Request apk = downloads.getRequest(ids.get(0));
        assertEquals(base + "/files/carcalc-1.1.0.apk", shadowOf(apk).getUri().toString());
        // Nothing is really fetched. The server's bytes for the request URI are written to the
        // request's destination by hand, then DOWNLOAD_COMPLETE is broadcast with the same id.
        File file = new File(shadowOf(apk).getDestination().getPath());
        Files.write(file.toPath(), StandIn.bytes(shadowOf(apk).getUri().toString()));
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, ids.get(0)));
        shadowOf(Looper.getMainLooper()).idle();
        // The completion receiver starts an install intent for that file, and its content must
        // equal the server's copy byte for byte.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(file.getPath(), install.getData().getPath());
        assertArrayEquals(Files.readAllBytes(new File(StandIn.data, "files/carcalc-1.1.0.apk").toPath()),
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));

        // With isForce=1 a rerun of the check shows a dialog that only has the force button, hides
        // the normal buttons and cannot be cancelled.
        try (AutoCloseable forced = StandIn.edit("latest.properties", "isForce=0", "isForce=1")) {
            LinkFactory.execute(calc, "cc://upgrade");
            // The wait ends when a dialog other than the optional one appears.
            waitUntil("the forced upgrade", () -> ShadowDialog.getLatestDialog() != optional);
            Dialog force = ShadowDialog.getLatestDialog();
            assertEquals(View.VISIBLE, force.findViewById(R.id.upgrade_btn_force).getVisibility());
            assertEquals(View.GONE, force.findViewById(R.id.upgrade_layout).getVisibility());
            assertFalse(shadowOf(force).isCancelable());
        }
        Dialog before = ShadowDialog.getLatestDialog();
        // With the server's latest version set to 1.0.0, the check ends without a new dialog. The
        // check is known to have ended when requesting() turns false.
        try (AutoCloseable same = StandIn.edit("latest.properties", "lastestVersion=1.1.0", "lastestVersion=1.0.0")) {
            LinkFactory.execute(calc, "cc://upgrade");
            waitUntil("the version check", () -> !requesting());
            assertSame(before, ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void statisticsAndDeviceReport() throws Exception {
        ActivityController<CalculateActivity> calc = launch(new Intent());
        // Server logs are filtered by this device id, so only this device's reports count.
        String id = IdUtil.getDeviceUniqueId(app);
        // Both the device info upload and the open-app report must arrive. A stored post time
        // above 0 shows the app recorded the open.
        waitUntil("the reports", () -> reports("info_upload.log", id).size() == 1
                && StatisticPreferenceManager.getPostTimeOpenApp(app) > 0);
        assertTrue(reports("active.log", id).get(0).contains("isFirst=1"));
        assertTrue(reports("active.log", id).get(0).contains("isOpenApp=1"));

        // A resume on the same day sends no active report. The sleep and idle give a stray report
        // time to arrive before the count is checked.
        calc.pause().resume(); // the same day: no report
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, reports("active.log", id).size());

        // Moving the stored post time back 24 hours (86,400,000 ms) makes the next resume count as
        // a new day. It sends a second active report with isFirst=0, while the info upload stays
        // at one.
        StatisticPreferenceManager.setPostTimeOpenApp(app, System.currentTimeMillis() - 24 * 3600 * 1000L);
        calc.pause().resume();
        waitUntil("the next day's report", () -> reports("active.log", id).size() == 2);
        assertTrue(reports("active.log", id).get(1).contains("isFirst=0"));
        assertEquals(1, reports("info_upload.log", id).size());
    }

    @Test
    public void webPages() throws Exception {
        CalculateActivity calc = start(new Intent());
        // The help icon on the full-payment page opens BrowserActivity on the server's help page.
        page(calc, R.id.car_price_input).findViewById(R.id.car_calc_help_icon).performClick();
        Intent help = shadowOf(calc).getNextStartedActivity();
        assertEquals(base + "/help.html", help.getStringExtra("url"));
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class, help).setup();
        BrowserActivity browser = controller.get();
        // Right after setup the loading layout shows. After load the title comes from the page,
        // the H5 loading view hides and the WebView shows.
        assertEquals(View.VISIBLE, browser.findViewById(R.id.loading_layout).getVisibility());
        assertEquals(base + "/help.html", shadowOf(web(browser)).getLastLoadedUrl());
        assertTrue(load(browser));
        assertEquals("使用帮助", text(browser, R.id.title_txt));
        assertEquals(View.GONE, browser.findViewById(R.id.loadingView_h5).getVisibility());
        assertEquals(View.VISIBLE, web(browser).getVisibility());
        // The animator field is private, so reflection reads it to check that the animation
        // stopped rather than merely being hidden.
        java.lang.reflect.Field dots = H5LoadingView.class.getDeclaredField("animator");
        dots.setAccessible(true);
        assertFalse("the loading dots stop with the page shown",
                ((ValueAnimator) dots.get(browser.findViewById(R.id.loadingView_h5))).isStarted());

        // Refresh shows the loading view again and reloads the WebView exactly once.
        browser.findViewById(R.id.refresh_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, browser.findViewById(R.id.loadingView_h5).getVisibility());
        assertEquals(1, shadowOf(web(browser)).getReloadInvocations());
        assertTrue(load(browser));
        // No page has asked for ControleBack here, so the back button finishes the activity.
        browser.findViewById(R.id.back_btn).performClick();
        assertTrue(browser.isFinishing());
        // An https URL is loaded unchanged, unlike the relative app wall URL in configCentre that
        // got the base prepended.
        Intent secure = new Intent(app, BrowserActivity.class).putExtra("title", "").putExtra("url", "https://127.0.0.1/help.html");
        assertEquals("an https address loads as it is", "https://127.0.0.1/help.html",
                lastUrl(Robolectric.buildActivity(BrowserActivity.class, secure).setup().get()));

        // With the server down a refresh shows the error view; a tap on it retries.
        StandInServer other = new StandInServer(StandIn.data, StandIn.keep);
        int port = other.start(0);
        Intent page = new Intent(app, BrowserActivity.class).putExtra("title", "购车费用计算器")
                .putExtra("url", "http://127.0.0.1:" + port + "/download.html");
        BrowserActivity download = Robolectric.buildActivity(BrowserActivity.class, page).setup().get();
        assertTrue(load(download));
        other.stop();
        // With that server stopped, refresh fails. load returns false, the tips layout shows, the
        // WebView hides and the activity stays open.
        download.findViewById(R.id.refresh_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(load(download));
        assertEquals(View.VISIBLE, download.findViewById(R.id.loading_tips_layout).getVisibility());
        assertEquals(View.GONE, web(download).getVisibility());
        assertFalse(download.isFinishing());
        // Restarting on the same port and tapping the tips layout reloads the page. The reload
        // count becomes 2 because it includes the failed refresh.
        other.start(port);
        download.findViewById(R.id.loading_tips_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, download.findViewById(R.id.loading_layout).getVisibility());
        assertEquals(2, shadowOf(web(download)).getReloadInvocations());
        assertTrue(load(download));
        assertEquals(View.VISIBLE, web(download).getVisibility());
        other.stop();
    }

    @Test
    public void jsBridge() throws Exception {
        // Each bridge call the pages make, as they make it: Life.Name(JSON.stringify({...}), callbackId).
        Pattern call = Pattern.compile("Life\\.(\\w+)\\(JSON\\.stringify\\((\\{.*?\\})\\), (\\d+)\\)");
        // TreeMap keeps the names sorted, which the expected list relies on. A name found on
        // several pages keeps its last match. For example,
        // Life.MakeToast(JSON.stringify({"msg":"hi"}), 3) is stored as MakeToast with the
        // arguments {"msg":"hi"} and 3.
        Map<String, Object[]> calls = new TreeMap<String, Object[]>();
        for (String page : Arrays.asList("help", "full-payment", "loan", "download", "appwall", "offer")) {
            for (Matcher m = call.matcher(get(base + "/" + page + ".html")); m.find(); ) {
                calls.put(m.group(1), new Object[] {new JSONObject(m.group(2)).toString(), Integer.valueOf(m.group(3))});
            }
        }
        // Ten names, all of which must exist as bridge methods on the Life object.
        assertEquals("[ControleBack, Download, GoBack, HideRefresh, HintDialog, MakeToast, MtaReport, ShowActionSheet, "
                + "ShowDatePickerDialog, ToggleLoading]", calls.keySet().toString());
        Intent intent = new Intent(app, BrowserActivity.class).putExtra("title", "").putExtra("url", base + "/loan.html");
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        assertTrue(load(browser));
        // The object the page sees as Life. call() invokes its methods by reflection with the
        // recorded arguments.
        Object life = shadowOf(web(browser)).getJavascriptInterface("Life");

        call(life, calls, "MakeToast");
        assertEquals(new JSONObject((String) calls.get("MakeToast")[0]).getString("msg"), ShadowToast.getTextOfLatestToast());

        call(life, calls, "HintDialog");
        AlertDialog hint = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming answers the page by loading a javascript: URL. For callback id 5 the result
        // would be javascript:NativeBridge.returnFromNative(5,{"affirm":"true"}).
        hint.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(answer(calls, "HintDialog", "{\"affirm\":\"true\"}"), lastUrl(browser));

        call(life, calls, "ShowActionSheet");
        AlertDialog sheet = (AlertDialog) ShadowDialog.getLatestDialog();
        // The sheet lists two items. Picking the item at position 1 returns index as the string
        // "1".
        assertEquals(2, sheet.getListView().getCount());
        shadowOf(sheet).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(answer(calls, "ShowActionSheet", "{\"index\":\"1\"}"), lastUrl(browser));

        call(life, calls, "ShowDatePickerDialog");
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The expected answer is today at local midnight in seconds, the picker's default date.
        // set leaves the millisecond field untouched, but dividing by 1000 drops it.
        Calendar today = Calendar.getInstance();
        today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        assertEquals(answer(calls, "ShowDatePickerDialog", "{\"time\":\"" + today.getTimeInMillis() / 1000 + "\"}"),
                lastUrl(browser));

        // The first ToggleLoading call shows a ProgressDialog, and the second dismisses that same
        // dialog.
        call(life, calls, "ToggleLoading");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        call(life, calls, "ToggleLoading");
        assertFalse(loading.isShowing());

        call(life, calls, "HideRefresh");
        assertEquals(View.GONE, browser.findViewById(R.id.refresh_btn).getVisibility());

        // After ControleBack the back button no longer finishes the activity. It hands the back
        // press to the page by loading javascript:App.TriggerBack().
        call(life, calls, "ControleBack");
        browser.findViewById(R.id.back_btn).performClick();
        assertEquals("javascript:App.TriggerBack()", lastUrl(browser));
        assertFalse(browser.isFinishing());

        // Download queues a DownloadManager request for the url given in the call's JSON.
        call(life, calls, "Download");
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(new JSONObject((String) calls.get("Download")[0]).getString("url"),
                shadowOf(downloads.getRequest(StandIn.downloadIds(app).get(0))).getUri().toString());

        // MtaReport stores today's day of month as last_report_day in the package's _jsMTAReport
        // preferences.
        call(life, calls, "MtaReport");
        assertEquals(today.get(Calendar.DAY_OF_MONTH), app.getSharedPreferences(app.getPackageName() + "_jsMTAReport", 0)
                .getInt("last_report_day", 0));

        // GoBack finishes the browser, which is why it runs last.
        call(life, calls, "GoBack");
        assertTrue(browser.isFinishing());
    }

    @Test
    public void shareToWeChat() throws Exception {
        CalculateActivity calc = start(new Intent());
        // The share thumbnail is made from the icon URL that the upgrade reply stored, so sharing
        // waits until that URL is saved.
        waitUntil("the app icon from the upgrade reply", () -> (base + "/files/icon.png")
                .equals(SharedPerferencesUtils.initPerferencesUtils(app).getAppIcon()));

        ListView menu = menu(calc);
        menu.performItemClick(menu.getChildAt(1), 1, 1); // 分享给基友
        SendMessageToWX.Req friends = share(1); // WeChat friends
        assertEquals(SendMessageToWX.Req.WXSceneSession, friends.scene);
        // The menu share sends the app's share title and text, with the download page as the link.
        assertEquals(app.getString(R.string.share_title), friends.message.title);
        assertEquals(app.getString(R.string.share_content), friends.message.description);
        assertEquals(base + "/download.html", ((WXWebpageObject) friends.message.mediaObject).webpageUrl);
        // The thumbnail bytes decode to 120 by 120 px, half of each side of the icon.
        Bitmap thumb = BitmapFactory.decodeByteArray(friends.message.thumbData, 0, friends.message.thumbData.length);
        assertEquals(120, thumb.getWidth()); // icon.png is 240 x 240
        assertEquals(120, thumb.getHeight());

        View full = page(calc, R.id.car_price_input);
        // Fills the full-payment page: price 12, 5 seats, the 1.6-2.0L volume and 北京 as the
        // location. Its share button then opens the board again.
        type(full, R.id.car_price_input, "12");
        type(full, R.id.seat_count_input, "5");
        type(full, R.id.output_volumn, "1.6-2.0L(含)");
        type(full, R.id.choose_location_txt, "北京");
        full.findViewById(R.id.share_txt).performClick();
        SendMessageToWX.Req moments = share(0); // Moments
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
        String result = ((WXWebpageObject) moments.message.mediaObject).webpageUrl;
        // The shared link carries the inputs as query parameters, starting with price=12 and then
        // total=.
        assertTrue(result, result.startsWith(base + "/full-payment.html?price=12&total="));
        assertEquals(120, BitmapFactory.decodeByteArray(moments.message.thumbData, 0, moments.message.thumbData.length)
                .getWidth());

        // The shared page opens in the browser, showing the figures it was given.
        LinkFactory.execute(calc, "cc://webview?title=" + URLEncoder.encode("全款购车", "UTF-8") + "&url="
                + URLEncoder.encode(result, "UTF-8"));
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
                shadowOf(calc).getNextStartedActivity()).setup().get();
        assertTrue(load(browser));
        assertEquals("全款购车", text(browser, R.id.title_txt));
        // The page at that link shows the location passed in its query.
        assertTrue(get(result).contains("<td>所在地</td><td>北京</td>"));
    }

    @Test
    public void links() throws Exception {
        ActivityController<CalculateActivity> controller = launch(push("cc://webview?title="
                + URLEncoder.encode("帮助", "UTF-8") + "&url=" + URLEncoder.encode(base + "/help.html", "UTF-8")));
        CalculateActivity calc = controller.get();
        Intent web = shadowOf(calc).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(base + "/help.html", web.getStringExtra("url"));
        assertEquals("帮助", web.getStringExtra("title"));

        controller.pause().newIntent(push("cc://download?url=" + URLEncoder.encode(base + "/files/loan-helper-2.0.apk", "UTF-8")
                + "&title=贷款助手&desc=比较车贷")).resume();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        DownloadManager.Request helper = downloads.getRequest(StandIn.downloadIds(app).get(0));
        assertEquals(base + "/files/loan-helper-2.0.apk", shadowOf(helper).getUri().toString());
        assertEquals("贷款助手", shadowOf(helper).getTitle().toString());

        // A plain http link goes to the system as an ACTION_VIEW intent instead of to the in-app
        // browser.
        controller.pause().newIntent(push(base + "/download.html")).resume();
        Intent browser = shadowOf(calc).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(base + "/download.html", browser.getDataString());

        Dialog first = ShadowDialog.getLatestDialog();
        controller.pause().newIntent(push("cc://upgrade")).resume();
        waitUntil("the link's upgrade dialog", () -> ShadowDialog.getLatestDialog() != first);
        assertNotSame(first, ShadowDialog.getLatestDialog());
    }

    private CalculateActivity start(Intent intent) throws Exception {
        // For tests that do not need the controller afterwards.
        return launch(intent).get();
    }

    /** Starts CalculateActivity and lets its upgrade check finish, so no reply outlives the test. */
    private ActivityController<CalculateActivity> launch(Intent intent) throws Exception {
        // setClass keeps the caller's extras but makes CalculateActivity the target.
        ActivityController<CalculateActivity> calc = Robolectric.buildActivity(CalculateActivity.class,
                intent.setClass(app, CalculateActivity.class)).setup();
        waitUntil("the upgrade check", () -> !requesting());
        return calc;
    }

    private Intent push(String link) {
        // The form in which CalculateActivity gets links in these tests: from=push plus the link
        // string.
        return new Intent(app, CalculateActivity.class).putExtra("from", "push").putExtra("link", link);
    }

    /** Opens the title bar's overflow menu. */
    private static ListView menu(CalculateActivity calc) {
        // The title bar's right button opens a PopupWindow. Idling lets it show before its
        // ListView is read.
        calc.findViewById(R.id.activity_calculate_layout_right_imgbtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.listview);
    }

    /** Taps a platform on the open share board and waits for what the WeChat stand-in receives. */
    private static SendMessageToWX.Req share(int platform) throws Exception {
        // Idles so the share board popup is showing. The request count is read before the tap, so
        // the new request is the one at that index.
        shadowOf(Looper.getMainLooper()).idle();
        int sent = WXAPIFactory.sentRequests.size();
        GridView board = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.share_board_grid_view);
        board.getChildAt(platform).performClick();
        waitUntil("the WeChat request", () -> WXAPIFactory.sentRequests.size() > sent);
        return (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(sent);
    }

    private static View page(CalculateActivity calc, int idInPage) {
        // The ViewPager's pages can only be told apart by the views they hold, so the first child
        // that contains the id is returned.
        ViewGroup pager = (ViewGroup) calc.findViewById(R.id.activity_calculate_layout_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(idInPage) != null) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page holds " + idInPage);
    }

    private static void call(Object life, Map<String, Object[]> calls, String name) throws Exception {
        // The method must take (String, int) and carry @JavascriptInterface, which WebView
        // requires before it exposes a method.
        Method method = life.getClass().getMethod(name, String.class, int.class);
        assertTrue(name, method.isAnnotationPresent(JavascriptInterface.class));
        // as the WebView calls it: on a thread of its own, with no Looper
        AtomicReference<Throwable> failed = new AtomicReference<Throwable>();
        // A plain thread without a Looper makes any bridge code that needs one fail here. The
        // throwable is passed back and rethrown on the test thread.
        Thread bridge = new Thread(() -> {
            try {
                method.invoke(life, calls.get(name));
            } catch (Throwable e) {
                failed.set(e);
            }
        });
        bridge.start();
        bridge.join();
        if (failed.get() != null) {
            throw new AssertionError(name, failed.get());
        }
        // Idles the main looper so work the bridge posted runs before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String answer(Map<String, Object[]> calls, String name, String result) {
        // For callback id 5 and {"index":"1"} this gives
        // javascript:NativeBridge.returnFromNative(5,{"index":"1"}).
        return "javascript:NativeBridge.returnFromNative(" + calls.get(name)[1] + "," + result + ")";
    }

    private static boolean requesting() throws Exception {
        // Reads UpgradeModel's private static isRequesting flag. waitUntil on its negation tells
        // when an upgrade check has ended.
        java.lang.reflect.Field field = com.elrara.libs.upgrade.UpgradeModel.class.getDeclaredField("isRequesting");
        field.setAccessible(true);
        return field.getBoolean(null);
    }

    private static TextView caption(SplashScreenActivity splash) {
        return (TextView) splash.findViewById(R.id.splash_screen_link_txt);
    }

    private static WebView web(BrowserActivity browser) {
        return (WebView) browser.findViewById(R.id.web_view);
    }

    private static String lastUrl(BrowserActivity browser) {
        return shadowOf(web(browser)).getLastLoadedUrl();
    }

    /**
     * Sets the text directly without key events, so the page reacts only through its text watchers
     * or whatever it reads later.
     */
    private static void type(View page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
