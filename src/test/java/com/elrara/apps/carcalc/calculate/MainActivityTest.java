/*
 * Drives MainActivity under Robolectric against a local HttpServer that records every requested
 * path and gives each the same fixed JSON body. A @Before step points both ServerConfig.HOST
 * fields at that server. start() builds and resumes the activity and drains the main looper, and
 * openMenu() and tap() reach into the latest PopupWindow to click menu rows and share platforms.
 * The share test swaps in a StandInServer for its whole run and reads what Tencent and
 * WXAPIFactory recorded. The update test polls the recorded paths with arrived().
 */
package com.elrara.apps.carcalc.calculate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.elrara.apps.carcalc.R;
import com.elrara.apps.carcalc.browser.BrowserActivity;
import com.elrara.apps.carcalc.calculate.collect.CollectActivity;
import com.sun.net.httpserver.HttpServer;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.Tencent;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's own servers are this machine: one local server answers every request with an error
 * reply and keeps the paths it was asked for. The share test runs against the stand-in server
 * (stubs/standin) in a sandbox of its own, as a fresh install's first run.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static HttpServer server;
    /**
     * Synchronized because the server's handler threads append to it while the test thread reads
     * it in arrived().
     */
    private static final List<String> paths = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void pointTheHostsHere() throws IOException {
        // The null check keeps one server for the whole class, so the port stays the same and no
        // second server is bound for each test.
        if (server == null) {
            // Port 0 lets the system pick a free port; the real one is read back from getAddress()
            // below.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // The "/" context matches every path, so any request the app makes is recorded and
            // gets a 200 reply.
            server.createContext("/", exchange -> {
                paths.add(exchange.getRequestURI().getPath());
                byte[] body = "{\"ret\":1}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
        }
        // Cleared for each test so arrived() only sees requests made since this test began.
        paths.clear();
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        // The app and the library each keep their own HOST, so both must point here or one side
        // would still call its default host.
        com.elrara.apps.carcalc.config.ServerConfig.HOST = host;
        com.elrara.libs.config.ServerConfig.HOST = host;
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /**
     * setup() runs the activity through create, start and resume; idling the main looper then runs
     * what those steps posted, so views and popups exist when this returns.
     */
    private MainActivity start(Bundle extras) {
        Intent intent = new Intent().setClassName("com.elrara.apps.carcalc", MainActivity.class.getName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent.putExtras(extras)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private ListView openMenu(MainActivity main) {
        main.findViewById(R.id.top_inner_bar_right_button).performClick();
        // The menu is found as the most recent PopupWindow, so this has to run right after the
        // click that opens it.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return (ListView) menu.getContentView().findViewById(R.id.listview);
    }

    /**
     * Polls the recorded paths every 10 ms until the path shows up or waitMs runs out; the final
     * contains() check still counts a request that lands in the last interval.
     */
    private boolean arrived(String path, long waitMs) throws InterruptedException {
        long end = System.currentTimeMillis() + waitMs;
        while (!paths.contains(path) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return paths.contains(path);
    }

    @Test
    public void pagesMenuAndDoubleBack() {
        MainActivity main = start(new Bundle());
        ViewPager pager = (ViewPager) main.findViewById(R.id.tab_viewpager);
        // Two pages, and the link runs both ways: clicking tab_info moves the pager to page 1, and
        // moving the pager to page 0 checks tab_calc.
        assertEquals(2, pager.getAdapter().getCount());
        main.findViewById(R.id.tab_info).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertNotNull(main.findViewById(R.id.cursorimageview).getAnimation());
        pager.setCurrentItem(0);
        assertTrue(((RadioButton) main.findViewById(R.id.tab_calc)).isChecked());

        // Row 0 of the overflow menu starts CollectActivity.
        openMenu(main).performItemClick(null, 0, 0);
        assertEquals(CollectActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The first Back is consumed, shows the press-again toast and leaves the activity open;
        // the second one finishes it.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    /** Taps a platform on the latest share board: 0 朋友圈, 1 微信好友, 2 QQ. */
    private static void tap(int platform) {
        // The board is the most recent PopupWindow, so tap() must follow whatever opened it.
        PopupWindow board = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView platforms = (GridView) board.getContentView().findViewById(com.elrara.libs.R.id.share_board_grid_view);
        // The adapter builds a fresh row for the position and the click goes to that row, so the
        // grid need not be laid out.
        platforms.getAdapter().getView(platform, null, platforms).performClick();
    }

    /** Taps a WeChat platform and returns what the WeChat stand-in receives once the thumbnail is loaded. */
    private static SendMessageToWX.Req shareToWeChat(int platform) throws InterruptedException {
        // Requests recorded before the tap are counted so that only new ones are waited for.
        int sent = WXAPIFactory.sentRequests.size();
        tap(platform);
        // The thumbnail is loaded asynchronously, so the main looper is idled in 10 ms steps for
        // up to 5 s until a new request is recorded.
        for (long end = System.currentTimeMillis() + 5000; WXAPIFactory.sentRequests.size() == sent
                && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the WeChat stand-in received nothing", WXAPIFactory.sentRequests.size() > sent);
        // Index sent is the first request made after this tap.
        return (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(sent);
    }

    private static void assertWeChat(SendMessageToWX.Req req, int scene, String text, String link) {
        assertEquals(scene, req.scene);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.share_title), req.message.title);
        assertEquals(text, req.message.description);
        assertEquals(link, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // thumbData holds encoded image bytes; decoding them checks the real thumbnail size, not
        // just that bytes are present.
        Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
        assertEquals(120, thumb.getWidth()); // icon.png, 240 x 240, scaled to fit 120 x 120
        assertEquals(120, thumb.getHeight());
    }

    /**
     * NATIVE graphics mode gives real bitmap decoding and scaling, which the 120 x 120 thumbnail
     * checks need; instrumentedPackages makes Robolectric load the standin package through its
     * sandbox class loader along with the app.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(instrumentedPackages = "standin")
    public void firstRunSharesReachQqAndWeChat() throws Exception {
        // Reads from the data folder and writes into a fresh temporary folder, so every run starts
        // from a first-install state.
        StandInServer standIn = new StandInServer(new File("stubs/standin/data"), Files.createTempDirectory("stand-in").toFile());
        // start(0) returns the port that was picked.
        String base = "http://127.0.0.1:" + standIn.start(0);
        com.elrara.apps.carcalc.config.ServerConfig.HOST = base;
        com.elrara.libs.config.ServerConfig.HOST = base;
        // Cleared in the finally block so the property does not reach later tests in the same JVM.
        System.setProperty("carcalc.server", base);
        try {
            // Opening from a push that carries a link shows the share board at once, with the link
            // text as the text to share.
            Bundle push = new Bundle();
            push.putString("from", "push");
            push.putString("link", "买车先算一算");
            MainActivity main = start(push); // no icon URL stored yet: the upgrade check waits for the second run
            assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
            tap(2);
            // The last bundle Tencent recorded is the one this tap shared.
            Bundle shared = Tencent.sharedToQq.get(Tencent.sharedToQq.size() - 1);
            assertEquals("买车先算一算", shared.getString(QQShare.SHARE_TO_QQ_SUMMARY));
            // The same push text goes to WeChat friends, with the download page on the
            // StandInServer as the link.
            assertWeChat(shareToWeChat(1), SendMessageToWX.Req.WXSceneSession, "买车先算一算", base + "/download.html");

            String content = main.getString(R.string.share_content);
            // Here menu row 1 is share, because this version is in the stored list (see the next
            // test), and it shares the app's share_content text instead of the push text.
            openMenu(main).performItemClick(null, 1, 1); // 分享给基友
            assertWeChat(shareToWeChat(0), SendMessageToWX.Req.WXSceneTimeline, content, base + "/download.html");
            // A second share from the menu picks WeChat friends, checking the session scene with
            // the same text and link.
            openMenu(main).performItemClick(null, 1, 1);
            assertWeChat(shareToWeChat(1), SendMessageToWX.Req.WXSceneSession, content, base + "/download.html");
        } finally {
            // Both are undone even when an assertion fails; HOST needs no reset here because
            // @Before sets it again before every test.
            System.clearProperty("carcalc.server");
            standIn.stop();
        }
    }

    @Test
    public void menuExtraEntryOnlyWhenThisVersionIsNotInTheStoredList() {
        // the stored (default) list holds 1.0.0, the manifest's version: favourites, share
        MainActivity main = start(new Bundle());
        ListView menu = openMenu(main);
        // With 1.0.0 in the stored list the menu has two rows, and row 1, share, opens the share
        // board.
        assertEquals(2, menu.getAdapter().getCount());
        menu.performItemClick(null, 1, 1);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // another version: favourites, other functions (the app wall page), share
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.elrara.apps.carcalc").versionName = "2.0.0";
        // The package info is changed before a new activity is built, so this instance reads 2.0.0
        // when it fills its menu.
        main = start(new Bundle());
        menu = openMenu(main);
        // A third row now sits at index 1 and moves share to index 2.
        assertEquals(3, menu.getAdapter().getCount());
        menu.performItemClick(null, 1, 1);
        Intent wall = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), wall.getComponent().getClassName());
        // The url extra is compared exactly as given: a path with a query and no host.
        assertEquals("/appwall.html?appId=1000&deviceType=1", wall.getStringExtra("url"));
    }

    @Test
    public void updateCheckWaitsForTheFirstRun() throws InterruptedException {
        start(new Bundle());
        // The first run uploads device info within 3 s but sends no update check, even after a
        // further 300 ms.
        assertTrue(arrived("/mobi/v1/device/info_upload.json", 3000));
        assertFalse(arrived("/mobi/v1/config/latest.json", 300));

        // paths is not cleared between the two starts; this second start counts as a second run
        // and makes the update check.
        start(new Bundle());
        assertTrue(arrived("/mobi/v1/config/latest.json", 3000));
    }
}
