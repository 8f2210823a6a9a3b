/*
 * Boots the app as the launcher would and checks that the splash screen hands over to
 * CalculateActivity. start builds SplashScreenActivity from a launcher intent and saves a
 * screenshot of it. It then moves the main looper's virtual clock forward so the splash's delayed
 * jump fires. Finally it reads the intent the splash started and builds that activity in turn.
 * shot renders an activity's decor view into a PNG. The order matters: the splash is photographed
 * before the clock moves, and the next activity can only be built after the splash has recorded
 * its started intent.
 */
package com.elrara.apps.carcalc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.elrara.apps.carcalc.splashscreen.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Android (Robolectric) brings up the manifest's application, then the launcher; the splash's timed
 * jump opens the main screen. A PNG of each screen reached is written under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.elrara.apps.carcalc", SplashScreenActivity.class.getName());
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
        shot(splash, "1-splash");

        // 2700 ms of virtual time has to cover the splash's delay, otherwise
        // getNextStartedActivity returns null and the assertion fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2700));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash jumps on", next);
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shot(main, "2-" + main.getClass().getSimpleName());
        assertEquals("com.elrara.apps.carcalc.calculate.CalculateActivity", main.getClass().getName());
    }

    static void shot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Math.max keeps both sides at least 1 px, since createBitmap rejects a zero width or
        // height from a view that has no size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
