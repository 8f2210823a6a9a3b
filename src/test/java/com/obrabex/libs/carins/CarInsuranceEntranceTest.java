/*
 * Drives CarInsuranceEntranceActivity from a host activity and checks where the flow goes and when
 * it finishes. start(host, "carcalc") launches it, and it opens CarInputActivity for result with
 * request code 1004 and stays open. Any result, an exit intent, exit-and-pay without an order id,
 * or creation from saved state makes it finish. Each entrance is built from the intent its caller
 * recorded, so key_action and the other extras choose the branch.
 */
package com.obrabex.libs.carins;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obrabex.libs.carins.module.carInsurance.CarInsuranceEntranceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The module's entry, as a host calls it (README's example) and as the flow leaves it. */
@RunWith(RobolectricTestRunner.class)
public class CarInsuranceEntranceTest {

    /** README's host activity, word for word. */
    public static class HostActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Calling start from onCreate means buildActivity(...).setup() alone records the entry
            // intent on the host.
            super.onCreate(savedInstanceState);
            CarInsuranceEntranceActivity.start(this, "carcalc");
        }
    }

    @Test
    public void readmeExampleOpensTheFirstScreen() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        Intent entry = shadowOf(host).getNextStartedActivity();
        assertEquals(CarInsuranceEntranceActivity.class.getName(), entry.getComponent().getClassName());

        CarInsuranceEntranceActivity entrance = entrance(entry).get();
        // startActivityForResult is recorded both in this queue and in the plain started queue
        // that the second test reads.
        ShadowActivity.IntentForResult first = shadowOf(entrance).getNextStartedActivityForResult();
        assertEquals("com.obrabex.libs.carins.module.carInsurance.info.CarInputActivity",
                first.intent.getComponent().getClassName());
        assertEquals(1004, first.requestCode);
        // Still open, because it is waiting for CarInputActivity's result.
        assertFalse(entrance.isFinishing());
    }

    @Test
    public void resultsAndExitsEndTheEntrance() {
        Activity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        CarInsuranceEntranceActivity entrance = entrance(shadowOf(host).getNextStartedActivity()).get();
        // The recorded CarInputActivity intent is passed back so the shadow can match the result
        // to its request; a cancelled result is enough to end the entrance.
        shadowOf(entrance).receiveResult(shadowOf(entrance).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue("any result ends it", entrance.isFinishing());

        // startExit launches with FLAG_ACTIVITY_CLEAR_TOP so the existing entrance returns to the
        // top, and an entrance built from that intent finishes.
        CarInsuranceEntranceActivity.startExit(host);
        Intent exit = shadowOf(host).getNextStartedActivity();
        assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(entrance(exit).get().isFinishing());

        CarInsuranceEntranceActivity.startExitAndPay(host, "");
        CarInsuranceEntranceActivity noOrder = entrance(shadowOf(host).getNextStartedActivity()).get();
        assertTrue(noOrder.isFinishing());
        // An empty order id means it finishes without starting a pay screen.
        assertNull("no order id, no pay step", shadowOf(noOrder).getNextStartedActivity());

        ActivityController<CarInsuranceEntranceActivity> restored = Robolectric
                .buildActivity(CarInsuranceEntranceActivity.class, new Intent().putExtra("key_action", "start"))
                .create(new Bundle());
        assertTrue("a restored entrance does not start the flow again", restored.get().isFinishing());
        assertNull(shadowOf(restored.get()).getNextStartedActivity());
    }

    /**
     * setup() runs create, start and resume, so the entrance has acted on its intent before the
     * controller is returned.
     */
    private static ActivityController<CarInsuranceEntranceActivity> entrance(Intent intent) {
        return Robolectric.buildActivity(CarInsuranceEntranceActivity.class, intent).setup();
    }
}
