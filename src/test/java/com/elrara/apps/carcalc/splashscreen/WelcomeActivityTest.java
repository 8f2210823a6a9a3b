package com.elrara.apps.carcalc.splashscreen;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrara.apps.carcalc.R;
import com.elrara.apps.carcalc.calculate.MainActivity;
import com.elrara.apps.carcalc.config.ReleaseConfig;
import com.obrabex.libs.common.util.SwitchLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void showsTheSplashInitsTheAdLibraryThenOpensMainActivity() {
        // Set before the activity is built, because the init message checked below is written
        // during setup.
        ReleaseConfig.LOG_OPEN = true;
        try {
            Intent intent = new Intent().setClassName("com.elrara.apps.carcalc", WelcomeActivity.class.getName());
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();

            assertNotNull(((ImageView) welcome.findViewById(com.elrara.libs.R.id.libs_splash_screen_app_icon)).getDrawable());
            assertEquals(welcome.getString(R.string.app_name),
                    ((TextView) welcome.findViewById(com.elrara.libs.R.id.libs_splash_screen_title)).getText().toString());
            assertEquals(welcome.getString(R.string.splashscreen_copyright),
                    ((TextView) welcome.findViewById(com.elrara.libs.R.id.libs_splash_screen_copyright)).getText().toString());
            assertEquals(welcome.getResources().getColor(R.color.splashscreen_bg),
                    ((ColorDrawable) welcome.findViewById(com.elrara.libs.R.id.libs_splash_screen_container).getBackground()).getColor());
            // no ad app id is set up: init logs so and returns
            assertTrue(ShadowLog.getLogsForTag("DT_DspAdConfigCenter").get(0).msg.contains("setup first"));

            // Nothing is started at 2000 ms; by 2500 ms MainActivity has been started and the
            // splash is finishing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            assertNull(shadowOf(welcome).getNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
            assertTrue(welcome.isFinishing());
        } finally {
            // Both switches are static, so they are reset here to keep them from reaching other
            // tests in the same JVM.
            ReleaseConfig.LOG_OPEN = false;
            SwitchLogger.setPrintLog(false);
        }
    }
}
