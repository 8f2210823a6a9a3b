/*
 * Launches SplashScreenActivity as the launcher would and steps its timer with the main looper's
 * clock: the default splash layout is shown, Back is swallowed, and only after the delay does it
 * start CalculateActivity and finish.
 */
package com.elrara.apps.carcalc.splashscreen;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.elrara.apps.carcalc.R;
import com.elrara.apps.carcalc.calculate.CalculateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    /** Job 1: the launcher shows the default splash, ignores back, and jumps to CalculateActivity. */
    @Test
    public void splashJumpsToCalculator() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.elrara.apps.carcalc", SplashScreenActivity.class.getName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
        // The default layout is shown and the environment text stays hidden.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_screen_default_rl).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.splash_screen_environment_txt).getVisibility());

        // Down and up both go through dispatchKeyEvent, making a full Back press, yet the activity
        // stays open.
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(splash.isFinishing());

        // Nothing is started at 2500 ms; another 200 ms, 2700 in all, passes the delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertNull("no jump before 2.6 s", shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(CalculateActivity.class.getName(), next.getComponent().getClassName());
        // The flags are compared exactly, so any extra flag fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, next.getFlags());
        assertTrue(splash.isFinishing());
    }
}
