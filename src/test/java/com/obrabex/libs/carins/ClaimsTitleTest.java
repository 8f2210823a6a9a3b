/*
 * Hosts ClaimsTitleFragment in a BaseActivity and drives it through the main looper's clock. The
 * customer-service sheet is offered once, after 120 s. setTitle changes the title text, and the
 * claims button opens a sheet to dial or to consult online. The online page opens in
 * BrowserActivity, and on return an unread count from StandInServer selects the claims button.
 * Back calls the listener when one is set and finishes the screen when none is. The carcalc.server
 * property must be set before the screen is built, because the feedback URL is built from it.
 */
package com.obrabex.libs.carins;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.elrara.apps.carcalc.browser.BrowserActivity;
import com.obrabex.libs.carins.common.BaseActivity;
import com.obrabex.libs.carins.common.title.ClaimsTitleFragment;
import com.obrabex.libs.carins.common.title.TitleActionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The title bar of the insurance screens: title, back, the claims sheet and its two-minute offer. */
@RunWith(RobolectricTestRunner.class)
public class ClaimsTitleTest {

    /** A module screen with the title bar, as the screens' layouts hold it. */
    public static class Screen extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // commitNow makes the fragment's views exist when setup() returns; title() finds the
            // fragment again by the container id it was added to.
            getFragmentManager().beginTransaction().add(android.R.id.content, new ClaimsTitleFragment()).commitNow();
        }

        ClaimsTitleFragment title() {
            return (ClaimsTitleFragment) getFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    @Test
    public void titleBackClaimsAndTimer() throws Exception {
        // A temporary data directory whose carins/feedback.properties holds unread=2; that is the
        // count that later selects the claims button.
        File data = Files.createTempDirectory("carins-data").toFile();
        new File(data, "carins").mkdirs();
        Files.write(new File(data, "carins/feedback.properties").toPath(), "unread=2\n".getBytes("UTF-8"));
        // start(0) lets the server choose a free port and returns it, and the property points the
        // app at that address.
        System.setProperty("carcalc.server", "http://127.0.0.1:" + new StandInServer(data, data).start(0));
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();

        // idleFor moves the looper's clock forward; at 119 s no dialog exists, and one more second
        // brings the offer.
        idle(119);
        assertNull(ShadowDialog.getLatestDialog());
        idle(1);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue("after two minutes the customer-service sheet is offered", offer.isShowing());
        offer.findViewById(R.id.popup_custom_service_txt_cancel).performClick();
        assertFalse(offer.isShowing());
        // Four more minutes bring no new dialog, so the latest dialog is still the offer.
        idle(240);
        assertSame("offered once", offer, ShadowDialog.getLatestDialog());

        screen.title().setTitle("车辆信息");
        assertEquals("车辆信息", ((TextView) screen.findViewById(R.id.title_bar_txt_title)).getText().toString());

        screen.findViewById(R.id.title_bar_imb_claims).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Dialling starts ACTION_DIAL with the service number and closes the sheet.
        sheet.findViewById(R.id.popup_custom_service_txt_dial_phone).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
        assertFalse(sheet.isShowing());

        screen.findViewById(R.id.title_bar_imb_claims).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_custom_service_txt_online_consult).performClick();
        // Runs the work posted by the consult click before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(System.getProperty("carcalc.server") + "/help/feedback.html", page.getStringExtra("url"));
        assertEquals("网络加载失败", ShadowToast.getTextOfLatestToast()); // the command's start toast, as written
        // Returning from the page starts the unread query, which finishes off the main thread; the
        // loop idles the looper every 20 ms for up to 30 s until the button is selected.
        shadowOf(screen).receiveResult(page, 0, null);
        long end = System.currentTimeMillis() + 30000;
        while (!screen.findViewById(R.id.title_bar_imb_claims).isSelected() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("unread replies mark the claims button", screen.findViewById(R.id.title_bar_imb_claims).isSelected());

        // A one-element array, so the anonymous listener can record the call.
        final boolean[] back = {false};
        screen.title().setListener(new TitleActionListener() {
            @Override
            public void onBackClick() {
                back[0] = true;
            }
        });
        screen.findViewById(R.id.title_bar_txt_back).performClick();
        assertTrue(back[0]);
        // A set listener takes over back, so the screen stays open.
        assertFalse(screen.isFinishing());
        screen.title().setListener(null);
        screen.findViewById(R.id.title_bar_txt_back).performClick();
        // With no listener, back finishes the screen.
        assertTrue(screen.isFinishing());
    }

    /**
     * Moves the main looper's clock forward and runs every task that falls due in that time.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }
}
