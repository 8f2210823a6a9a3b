/*
 * Checks, under Robolectric, the rules the car-information screens rely on. These are which screen
 * AnalyticsUtil.toNextStep opens for a car at each stage of completeness, the order in which
 * CarDetailActivity and CarDriverActivity report field errors, how CarNumberPickerDialog builds a
 * plate, and how CarInputActivity uses a car saved with CarInfoStore. Every test starts the server
 * through InfoJobsTest's setup and drives screens with that class's click, set, text and next
 * helpers, then reads the result from toasts and started intents. The PlanSessionManager singleton
 * is shared across tests, so each test sets with update, or clears with reset, the session state
 * it reads.
 */
package com.obrabex.libs.carins.module.carInsurance.info;

import android.app.Activity;
import android.content.Intent;

import com.obrabex.libs.carins.R;
import com.obrabex.libs.carins.common.dialog.CarNumberPickerDialog;
import com.obrabex.libs.carins.module.carInsurance.CarInfoEntity;
import com.obrabex.libs.carins.module.carInsurance.CarInfoEntity.CarSmartEntity;
import com.obrabex.libs.carins.module.carInsurance.CarInfoEntity.CarType;
import com.obrabex.libs.carins.module.carInsurance.CarInfoStore;
import com.obrabex.libs.carins.module.carInsurance.info.plan.CarInsurancePlanActivity;
import com.obrabex.libs.carins.service.user.LoginService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import static com.obrabex.libs.carins.module.carInsurance.info.InfoJobsTest.click;
import static com.obrabex.libs.carins.module.carInsurance.info.InfoJobsTest.next;
import static com.obrabex.libs.carins.module.carInsurance.info.InfoJobsTest.set;
import static com.obrabex.libs.carins.module.carInsurance.info.InfoJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the info screens rest on: the next step, the form checks, the plate and the cache. */
@RunWith(RobolectricTestRunner.class)
public class InfoRulesTest {

    /**
     * Base car that tests extend through copyAndSet chains; with only these fields it stops at the
     * owner step.
     */
    private static final CarInfoEntity CAR = new CarInfoEntity("广东省深圳市", "440300", "粤B54321", true, "13800138000");
    /**
     * Registry answer whose VIN and engine values must pass the detail checks unchanged, and
     * which, once applied to CAR, lets the flow skip past the owner screen.
     */
    private static final CarSmartEntity REGISTRY = new CarSmartEntity("X", "LFV2A21K8D301234I", "E", null,
            "44030119800101123X", "张伟");

    @Before
    public void fresh() throws Exception {
        // Reuses InfoJobsTest's @Before method, so both classes use the same server configuration.
        new InfoJobsTest().server();
    }

    @Test
    public void nextStepIsTheFirstOneTheCarLacks() throws Exception {
        // Bare host activity: toNextStep starts the chosen screen from it, and nextOf reads that
        // start back from the host's shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Adds owner name and ID, so the owner step is done but the car details are not.
        CarInfoEntity owned = CAR.copyAndSet("张伟", "44030119800101123X", false, null);
        // Adds model, VIN, engine number and registration date, leaving the model choice as the
        // first gap.
        CarInfoEntity detailed = owned.copyAndSet("大众朗逸", "LFV2A21K8D3012345", "CKM012345", new Date());
        // One model in the session gives type selection something to offer; the last assertion
        // shows what happens without it.
        PlanSessionManager.getInstance().update(new JSONObject(
                "{\"carTypes\":[{\"title\":\"大众朗逸\",\"modelId\":\"DZ-LY-16-1\",\"newCarPrice\":129900}]}"));

        // With only the base fields, the owner screen comes first.
        assertEquals(CarDriverActivity.class.getName(), nextOf(host, CAR));
        // Registry data fills owner and car, so model selection is next.
        assertEquals("the registry's owner and car count", CarTypeSelectedActivity.class.getName(),
                nextOf(host, CAR.copyAndSet(REGISTRY)));
        assertEquals(CarDetailActivity.class.getName(), nextOf(host, owned));
        assertEquals(CarTypeSelectedActivity.class.getName(), nextOf(host, detailed));
        // With a CarType set nothing is missing, and the plan screen follows.
        assertEquals(CarInsurancePlanActivity.class.getName(), nextOf(host, detailed.copyAndSet(new CarType("大众朗逸", "DZ-LY-16-1", 129900))));
        // Clearing the session removes the offered models, so the same detailed car now skips type
        // selection.
        PlanSessionManager.getInstance().reset();
        assertEquals("no model to offer: the plan", CarInsurancePlanActivity.class.getName(), nextOf(host, detailed));
    }

    @Test
    public void detailChecksRunInFieldOrderAndTheRegistrysValuesPass() {
        // Detail screen prefilled from the registry car; the VIN field shows the registry's value
        // as is.
        CarDetailActivity details = Robolectric.buildActivity(CarDetailActivity.class,
                new Intent().putExtra("car_info", CAR.copyAndSet(REGISTRY))).setup().get();
        assertEquals("LFV2A21K8D301234I", text(details, R.id.car_detail_edt_car_num));
        // Only the first failing field is reported, so a date message here proves type, VIN and
        // engine passed.
        click(details, R.id.car_detail_cbt_commit);
        assertEquals("type, VIN and engine as the registry has them pass; the date is missing",
                details.getString(R.string.register_date_fail_tips), ShadowToast.getTextOfLatestToast());
        set(details, R.id.car_detail_edt_engine_num, "E-1");
        // A bad engine number now replaces the date message, so engine is checked before date.
        click(details, R.id.car_detail_cbt_commit);
        assertEquals(details.getString(R.string.engine_num_fail_tips), ShadowToast.getTextOfLatestToast());
        set(details, R.id.car_detail_edt_car_num, "LFV2A21K8D301234Q");
        // Changing the VIN's last character makes it fail, and it is reported ahead of the bad
        // engine number.
        click(details, R.id.car_detail_cbt_commit);
        assertEquals(details.getString(R.string.car_num_fail_tips), ShadowToast.getTextOfLatestToast());
        set(details, R.id.car_detail_edt_type, "");
        // An empty type outranks every other error, so type is checked first.
        click(details, R.id.car_detail_cbt_commit);
        assertEquals(details.getString(R.string.car_type_fail_tips), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownerChecksIdBeforeNameAndTheRegistrysOwnerCanBeReplaced() throws Exception {
        // Owner screen for the bare car, with nothing known from the session.
        CarDriverActivity owner = Robolectric.buildActivity(CarDriverActivity.class,
                new Intent().putExtra("car_info", CAR)).setup().get();
        set(owner, R.id.car_driver_edt_name, "Z");
        set(owner, R.id.car_driver_edt_id, "44030119800101123");
        // A 17-character ID fails and is reported although the one-letter name is also bad, so ID
        // is checked before name.
        click(owner, R.id.car_driver_cbt_commit);
        assertEquals(owner.getString(R.string.car_driver_id_fail_tips), ShadowToast.getTextOfLatestToast());
        set(owner, R.id.car_driver_edt_id, "44030119800101123x");
        // An 18-character ID ending in lowercase x is accepted, which leaves the name as the
        // failure.
        click(owner, R.id.car_driver_cbt_commit);
        assertEquals(owner.getString(R.string.car_driver_name_fail_tips), ShadowToast.getTextOfLatestToast());

        // The session now holds an owner name and ID, which a newly created owner screen shows
        // locked.
        PlanSessionManager.getInstance().update(new JSONObject("{\"vehicle\":{\"ownerName\":\"张伟\",\"ownerIdcard\":\"44030119800101123X\"}}"));
        CarDriverActivity known = Robolectric.buildActivity(CarDriverActivity.class,
                new Intent().putExtra("car_info", CAR)).setup().get();
        // While the session's owner is used, the name is locked and the ID row is hidden.
        assertFalse(known.driverNameEdit.isEnabled());
        assertEquals(android.view.View.GONE, known.findViewById(R.id.car_driver_id_layout).getVisibility());
        // The correct link unlocks and empties the name and shows the ID row again, so another
        // owner can be typed.
        click(known, R.id.car_driver_txt_correct);
        assertTrue(known.driverNameEdit.isEnabled());
        assertEquals("", text(known, R.id.car_driver_edt_name));
        assertEquals(android.view.View.VISIBLE, known.findViewById(R.id.car_driver_id_layout).getVisibility());
    }

    @Test
    public void plateIsPrefixAndNumberAndANoPlateCarHasNone() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // One-slot array so the anonymous listener can hand the confirmed plate back to the test.
        final String[] result = new String[1];
        CarNumberPickerDialog.ConfirmListener keep = new CarNumberPickerDialog.ConfirmListener() {
            @Override
            public void onConfirm(String picked) {
                result[0] = picked;
            }
        };
        // With province and letter given, confirm joins them with the number into one plate.
        new CarNumberPickerDialog(host, "京", "B", true, keep).show("12345", false);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.car_number_picker_confirm).performClick();
        assertEquals("京B12345", result[0]);
        // With null province and letter and true as the second show argument, confirm gives the
        // default province and letter with no number appended.
        new CarNumberPickerDialog(host, null, null, true, keep).show("12345", true);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.car_number_picker_confirm).performClick();
        assertEquals("the first province and letter, no number", "京A", result[0]);

        LoginService.getInstance().setLogin("13900139000", "token");
        // Cached car with an empty plate and false where the base car has true; the input screen
        // built next disables the number field.
        CarInfoStore.save(host, "", new CarInfoEntity("北京市北京市", "110100", "", false, "13900139000"));
        CarInputActivity input = Robolectric.buildActivity(CarInputActivity.class).setup().get();
        assertEquals("新", text(input, R.id.car_input_prefix_txt));
        assertFalse(input.findViewById(R.id.car_input_edt_num_postfix).isEnabled());
        // Save works without a number: the car passed on has no plate number and carries a session
        // ID.
        click(input, R.id.car_input_btn_save);
        CarInfoEntity sent = (CarInfoEntity) next(input).getSerializableExtra("car_info");
        assertFalse(sent.hasCarDriveNum());
        assertTrue(sent.getSessionId().startsWith("S"));
    }

    @Test
    public void aCompleteCachedCarSkipsTheRegistryAndAnIncompleteOneAsksIt() throws Exception {
        LoginService.getInstance().setLogin("13800138000", "token");
        // A car complete through the details step but with no CarType.
        CarInfoEntity complete = CAR.copyAndSet("张伟", "44030119800101123X", false, null)
                .copyAndSet("大众朗逸", "LFV2A21K8D3012345", "CKM012345", new Date());
        CarInputActivity input = Robolectric.buildActivity(CarInputActivity.class).setup().get();
        // Saved under the base car's plate before a new input screen is built, so that screen
        // loads the car from the cache.
        CarInfoStore.save(input, "粤B54321", complete);
        // Session vehicle with a model name, which the complete cached car must discard.
        PlanSessionManager.getInstance().update(new JSONObject("{\"vehicle\":{\"modelName\":\"X\"}}"));
        CarInputActivity cached = Robolectric.buildActivity(CarInputActivity.class).setup().get();
        click(cached, R.id.car_input_btn_save);
        Intent plan = next(cached);
        // A complete cached car clears the session's registry car and goes straight to the plan.
        assertNull("the registry's car is dropped", PlanSessionManager.getInstance().getSmartEntity());
        assertEquals("nothing left to ask", CarInsurancePlanActivity.class.getName(), plan.getComponent().getClassName());

        // Replaces the cache with a base-stage car under another plate; the input screen then
        // queries the registry, whose model lands in the session.
        CarInfoStore.save(input, "粤B12345", CAR.copyAndSet("广东省深圳市", "440300", "粤B12345", true, "13800138000"));
        CarInputActivity incomplete = Robolectric.buildActivity(CarInputActivity.class).setup().get();
        click(incomplete, R.id.car_input_btn_save);
        next(incomplete);
        assertEquals("大众朗逸 1.6L 自动 舒适版", PlanSessionManager.getInstance().getSmartEntity().getCarType());
    }

    /**
     * Runs the next-step decision and returns the class name it started; getNextStartedActivity
     * consumes that start, so successive calls on one host each see only their own.
     */
    private static String nextOf(Activity host, CarInfoEntity car) {
        AnalyticsUtil.toNextStep(host, car);
        return shadowOf(host).getNextStartedActivity().getComponent().getClassName();
    }
}
