/*
 * Follows DspH5Activity from launch to close. launch() from a plain activity starts it, and the
 * page is then driven through its ShadowWebView by calling the WebChromeClient, WebViewClient,
 * download listener and the "Life" JavaScript interface by hand. The page that onPageStarted last
 * reported decides whether the bridge obeys a call, and ControleBack changes what Back does.
 */
package com.elrara.dsp.dtdsp.util.h5;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrara.dsp.dtdsp.R;
import com.elrara.libs.config.ServerConfig;
import com.elrara.libs.h5.AllJavaScriptInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DspH5ActivityTest {

    /**
     * One event reused for every Back press.
     */
    private final KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    @Test
    public void adLandingPage() {
        // an ad view's click launches it from the screen showing the ad
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        DspH5Activity.launch(screen, "127.0.0.1/ad.html", "广告");
        Intent intent = shadowOf(screen).getNextStartedActivity();
        DspH5Activity h5 = Robolectric.buildActivity(DspH5Activity.class, intent).setup().get();
        WebView web = (WebView) h5.findViewById(R.id.dt_h5_webview);
        ShadowWebView page = shadowOf(web);
        ProgressBar progress = (ProgressBar) h5.findViewById(R.id.dt_h5_progress_bar);

        assertEquals("http://127.0.0.1/ad.html", page.getLastLoadedUrl());
        assertEquals("广告", ((TextView) h5.findViewById(R.id.dt_h5_title_txt)).getText().toString());
        // Progress updates the bar; at 100 the bar is hidden and the web view shown.
        page.getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, progress.getProgress());
        page.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());

        h5.findViewById(R.id.dt_h5_title_btn_refresh).performClick();
        // Idled before counting reloads, so the refresh is checked after the main looper has run
        // its queued tasks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, page.getReloadInvocations());

        // a download and a link to another app are handed on; web links stay in the page
        page.getDownloadListener().onDownloadStart("http://127.0.0.1/app.apk", "", "", "", 1);
        // The download URL is passed on as the data of a started activity.
        assertEquals(Uri.parse("http://127.0.0.1/app.apk"), shadowOf(h5).getNextStartedActivity().getData());
        // true means the WebView does not load the address; the market link goes to a started
        // activity instead, while an http link returns false and stays in the page.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=a.b"));
        assertEquals(Uri.parse("market://details?id=a.b"), shadowOf(h5).getNextStartedActivity().getData());
        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/next.html"));

        // the JS bridge answers the app's own pages only: an ad page elsewhere can't hide the refresh button
        AllJavaScriptInterface life = (AllJavaScriptInterface) page.getJavascriptInterface("Life");
        // onPageStarted records the current page; with an address off the app's host, HideRefresh
        // does nothing and the button stays visible.
        page.getWebViewClient().onPageStarted(web, "http://127.0.0.1/ad.html", null);
        life.HideRefresh("{}", 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, h5.findViewById(R.id.dt_h5_title_btn_refresh).getVisibility());

        // a page of the app's host takes Back over through the JS bridge, then gives it back
        page.getWebViewClient().onPageStarted(web, ServerConfig.HOST + "/landing.html", null);
        // Once a page on ServerConfig.HOST claims Back, Back loads the page's TriggerBack script
        // instead of leaving; isControle false hands Back to the activity again.
        life.ControleBack("{\"isControle\":true}", 1);
        shadowOf(Looper.getMainLooper()).idle();
        h5.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("javascript:App.TriggerBack()", page.getLastLoadedUrl());
        life.ControleBack("{\"isControle\":false}", 1);
        shadowOf(Looper.getMainLooper()).idle();

        // Back walks the web history first, then closes
        page.setCanGoBack(true);
        // With history, Back calls goBack once and keeps the activity; without history, Back
        // finishes it.
        h5.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(h5.isFinishing());
        page.setCanGoBack(false);
        h5.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(h5.isFinishing());
    }
}
