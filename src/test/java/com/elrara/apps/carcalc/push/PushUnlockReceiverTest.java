/*
 * Checks PushUnlockReceiver: unlock() broadcasts ACTION_USER_PRESENT through the application and
 * drains the main looper, and the posted notifications are read from the shadow
 * NotificationManager.
 */
package com.elrara.apps.carcalc.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.elrara.apps.carcalc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushUnlockReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void unlock() {
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unlockPostsTheReminder() {
        unlock();
        List<Notification> posted = notifications().getAllNotifications();
        // One unlock posts exactly one notification, titled with the app name and with push_unlock
        // as its text.
        assertEquals(1, posted.size());
        assertEquals(app.getString(R.string.app_name), posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.push_unlock), posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void onlyTheUnlockActionWithPushOn() {
        PushUnlockReceiver receiver = new PushUnlockReceiver();
        // Only the exact ACTION_USER_PRESENT string counts: the bare "USER_PRESENT" and an empty
        // action post nothing, even when onReceive is called directly.
        receiver.onReceive(app, new Intent("USER_PRESENT"));
        receiver.onReceive(app, new Intent(""));
        assertEquals(0, notifications().size());

        // With notifications turned off, a real unlock posts nothing either.
        notifications().setNotificationsEnabled(false);
        unlock();
        assertEquals(0, notifications().size());
    }
}
