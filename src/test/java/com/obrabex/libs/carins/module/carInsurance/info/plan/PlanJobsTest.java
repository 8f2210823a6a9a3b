/*
 * Drives CarInsurancePlanActivity against a StandInServer through preset tabs, dependent
 * coverages, the amount editor, the help page, the region and company check before the quote list,
 * and load failure with retry. server starts the server once per JVM and keeps its address in the
 * static base and the carcalc.server property. The public static helpers give every test the same
 * path: car builds a complete car, plan opens the screen from a host and waits for the package,
 * tab switches presets, row reaches one coverage, and next presses next and waits. Server answers
 * arrive on the main looper, so StandIn.waitUntil idles it wherever a request is in flight.
 */
package com.obrabex.libs.carins.module.carInsurance.info.plan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.elrara.apps.carcalc.StandIn;
import com.elrara.apps.carcalc.browser.BrowserActivity;
import com.obrabex.libs.carins.R;
import com.obrabex.libs.carins.cfg.AppConfig;
import com.obrabex.libs.carins.module.carInsurance.CarInfoEntity;
import com.obrabex.libs.carins.module.carInsurance.buy.InsuranceInfoEntity;
import com.obrabex.libs.carins.module.carInsurance.buy.InsurancePlanInfoEntity;
import com.obrabex.libs.carins.module.carInsurance.buy.PriceListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The plan screen's job against the stand-in: presets, edits, help, the region check and next. */
@RunWith(RobolectricTestRunner.class)
public class PlanJobsTest {

    private static String base;

    @Before
    public void server() throws Exception {
        if (base == null) {
            // Temporary directory handed to the server for the files it keeps while running.
            File keep = Files.createTempDirectory("carins-keep").toFile();
            // start(0) lets the system choose a free port and returns it, and the base URL is
            // built from it.
            base = "http://127.0.0.1:" + new StandInServer(new File("stubs/standin/data"), keep).start(0);
            // Published as a system property for code that reads the server address from there.
            System.setProperty("carcalc.server", base);
        }
    }

    /** A car registered three years ago, in the session given. */
    public static CarInfoEntity car(String city, String cityCode, String sessionId) {
        // Registration date three years before now, so the car's age is the same whenever the test
        // runs.
        Calendar registered = Calendar.getInstance();
        registered.add(Calendar.YEAR, -3);
        // Fills owner, details, model type and finally the given session ID, so the plan screen
        // has nothing left to ask.
        return new CarInfoEntity(city, cityCode, "粤B12345", true, "13800000000", "张伟", "44030119800101123X", false, null)
                .copyAndSet("大众朗逸 1.6L", "LFV2A21K8D3012345", "CKM012345", registered.getTime())
                .copyAndSet(new CarInfoEntity.CarType("大众朗逸 1.6L", "DZ-LY-16-1", 150000)).copyAndSetSessionId(sessionId);
    }

    /** The plan screen as the info screens' next step opens it, with its package loaded. */
    public static CarInsurancePlanActivity plan(CarInfoEntity car) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // start only fires an intent from host; the plan activity is then built from that captured
        // intent, as real navigation would create it.
        CarInsurancePlanActivity.start(host, car);
        final CarInsurancePlanActivity plan = Robolectric
                .buildActivity(CarInsurancePlanActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The package has loaded once the content layout becomes visible.
        StandIn.waitUntil("the package", () -> plan.findViewById(R.id.car_plan_layout_content).getVisibility() == View.VISIBLE);
        return plan;
    }

    public static PlanFragment tab(CarInsurancePlanActivity plan, int index) {
        ((ViewPager) plan.findViewById(R.id.car_plan_viewpager)).setCurrentItem(index);
        // Idling the main looper lets the pager attach the new page's fragment before it is looked
        // up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Tag is "plan:" + pager ID + ":" + index; for example, index 2 looks up the fragment
        // ending in ":2".
        return (PlanFragment) plan.getFragmentManager().findFragmentByTag("plan:" + R.id.car_plan_viewpager + ":" + index);
    }

    /** A coverage's row of a plan (the list's header comes first). */
    public static View row(PlanFragment fragment, int index) {
        ListView list = (ListView) fragment.getView().findViewById(R.id.car_plan_list);
        // Position index + 1 skips the header, so row(fragment, 0) is the first coverage.
        return list.getAdapter().getView(index + 1, null, list);
    }

    /**
     * Reduces coverages to their codes, keeping order, so the selection can be compared as a list.
     */
    public static List<String> codes(List<PlanInsuranceEntity> list) {
        List<String> codes = new ArrayList<String>();
        for (PlanInsuranceEntity entity : list) {
            codes.add(entity.getCode());
        }
        return codes;
    }

    /** Next, until the screen it leads to is started. */
    public static Intent next(CarInsurancePlanActivity plan) throws Exception {
        // Clears earlier starts so anything found afterwards comes from this click.
        shadowOf(plan).clearNextStartedActivities();
        plan.findViewById(R.id.car_plan_btn_next).performClick();
        // Stops on a started screen, or once the latest dialog is no longer a progress dialog (the
        // request ended with a message instead); in that case null is returned.
        StandIn.waitUntil("next", () -> shadowOf(plan).peekNextStartedActivity() != null
                || !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(plan).getNextStartedActivity();
    }

    @Test
    public void presetsEditsHelpAndNext() throws Exception {
        CarInsurancePlanActivity plan = plan(car("深圳", "440300", "plan-1"));
        ViewPager pager = (ViewPager) plan.findViewById(R.id.car_plan_viewpager);
        // Three preset tabs; the third tab's title is checked.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("超省版", pager.getAdapter().getPageTitle(2));
        PlanFragment popular = tab(plan, 0);
        // The first preset selects these four coverages, in this order.
        assertEquals(Arrays.asList("damage", "third", "driver", "passenger"), codes(popular.getSelectedList()));

        // scratch relies on damage: ticked, then gone with damage
        ((CheckBox) row(popular, 6).findViewById(R.id.car_plan_item_chb)).performClick();
        // Row 6 is scratch; ticking it adds it while damage is still selected.
        assertTrue(codes(popular.getSelectedList()).contains("scratch"));
        ((CheckBox) row(popular, 0).findViewById(R.id.car_plan_item_chb)).performClick();
        // Unticking damage (row 0) also drops scratch, which depends on it, and disables scratch's
        // checkbox.
        assertEquals(Arrays.asList("third", "driver", "passenger"), codes(popular.getSelectedList()));
        assertFalse(row(popular, 6).findViewById(R.id.car_plan_item_chb).isEnabled());

        // third's amount and non-deductible in the editor; back keeps them
        row(popular, 1).findViewById(R.id.car_plan_item_txt_edit).performClick();
        // The editor is started for a result; that intent is replayed into a new
        // InsuranceEditActivity.
        Intent edit = shadowOf(plan).getNextStartedActivityForResult().intent;
        InsuranceEditActivity editor = Robolectric.buildActivity(InsuranceEditActivity.class, edit).setup().get();
        ListView params = (ListView) editor.findViewById(R.id.business_edit_list_params);
        // Option 5 is the current third-party amount, and it is shown checked.
        assertEquals("50万", ((TextView) params.getAdapter().getView(5, null, params)).getText().toString());
        assertTrue("the chosen amount is checked", ((Checkable) params.getChildAt(5)).isChecked());
        // Picks option 6 and toggles non-deductible; back then returns both as the result.
        params.getAdapter().getView(6, null, params).performClick();
        ((CheckBox) editor.findViewById(R.id.insurance_edit_chb)).performClick();
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        // Delivers the editor's result to the plan screen, which updates row 1 to the new amount.
        shadowOf(plan).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals("100万", ((TextView) row(popular, 1).findViewById(R.id.car_plan_item_txt_desc)).getText().toString());

        // the help page, served under BASE_URL
        ListView list = (ListView) popular.getView().findViewById(R.id.car_plan_list);
        // The last adapter item, after all coverages, is the help entry.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        Intent help = shadowOf(plan).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), help.getComponent().getClassName());
        // The help URL is AppConfig.BASE_URL plus a fixed path; the page is then fetched to show
        // the server serves it.
        assertEquals(AppConfig.BASE_URL + "/help/vehicle-insurance-explain.html", help.getStringExtra("url"));
        InputStream page = new URL(help.getStringExtra("url")).openStream();
        // The \A delimiter makes Scanner return the whole stream as one token.
        assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("<title>险种说明</title>"));

        // next: the city's insurers take the plan, the quote list opens with the session's data
        Intent prices = next(plan);
        assertEquals(PriceListActivity.class.getName(), prices.getComponent().getClassName());
        assertEquals("plan-1", prices.getStringExtra("session_id"));
        // The quote list gets the session ID and an InsuranceInfoEntity with the city's companies
        // and the plan as sent.
        InsuranceInfoEntity info = (InsuranceInfoEntity) prices.getSerializableExtra("insurance_info");
        assertEquals(3, info.getCompanyList().size());
        InsurancePlanInfoEntity sent = info.getDefaultPlanInfo();
        // Compulsory is ticked, and with damage dropped three business coverages remain; third
        // carries the edited amount, with non-deductible toggled off.
        assertTrue(sent.isForceSelected());
        assertEquals(3, sent.getBusinessNum());
        assertEquals("100万", sent.getBusinessInfo("third").getParamsDes());
        assertFalse(sent.getBusinessInfo("third").isNondeductiable());
        // A company's own plan can differ from the default; this one also holds three.
        assertEquals("the insurer needing third party has it in its own plan", 3,
                info.getPlanInfo("chengtai").getBusinessNum());
    }

    @Test
    public void regionCheck() throws Exception {
        // A city without insurers: next starts nothing and shows a dialog naming the city.
        CarInsurancePlanActivity none = plan(car("乌鲁木齐", "650100", "plan-2"));
        assertNull(next(none));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("乌鲁木齐"));
        // The positive button finishes the plan screen, once the looper has run, so the user
        // returns to pick another city.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue("back to choose another city", none.isFinishing());

        // Clears recorded dialogs so later checks cannot see this one.
        ShadowAlertDialog.reset();
        // copyAndSet with session, company ID and company name marks a company already chosen, and
        // next then sends that company alone.
        CarInsurancePlanActivity chosen = plan(car("深圳", "440300", "plan-3").copyAndSet("plan-3", "huamin", "华民财险"));
        InsuranceInfoEntity info = (InsuranceInfoEntity) next(chosen).getSerializableExtra("insurance_info");
        assertEquals("the company chosen before, alone", "huamin", info.getCompanyList().get(0).getCompanyId());
        assertEquals(1, info.getCompanyList().size());

        // A chosen company that does not serve the city blocks next, and the dialog names the
        // company.
        CarInsurancePlanActivity elsewhere = plan(car("深圳", "440300", "plan-4").copyAndSet("plan-4", "yongan", "永安车险"));
        assertNull(next(elsewhere));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("永安车险"));
    }

    @Test
    public void packageRules() throws Exception {
        // An unreachable base address makes the first package load fail and show the retry tips.
        AppConfig.BASE_URL = "http://127.0.0.1:1";
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CarInsurancePlanActivity.start(host, car("深圳", "440300", "plan-5"));
        final CarInsurancePlanActivity plan = Robolectric
                .buildActivity(CarInsurancePlanActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        final View retry = plan.findViewById(R.id.page_tips_btn_retry);
        StandIn.waitUntil("the error", () -> retry.isShown());
        // Restores the real address before retry, so the second load succeeds.
        AppConfig.BASE_URL = base;
        retry.performClick();
        StandIn.waitUntil("the package", () -> plan.findViewById(R.id.car_plan_layout_content).getVisibility() == View.VISIBLE);

        PlanFragment full = tab(plan, 1);
        List<PlanInsuranceEntity> coverages = full.insuranceList;
        // In the full preset, coverage 6 depends on damage and coverage 5 has no non-deductible
        // option.
        assertEquals("damage", coverages.get(6).getRelyInsurance().getCode());
        assertNull("glass has no non-deductible", coverages.get(5).getNondeductiable());
        // Coverage 1 starts at the preset's amount.
        assertEquals("the preset's amount is the default", "100万",
                coverages.get(1).getParamsEntity().getSelectedParam().getDesc());
        // A coverage outside the first preset starts at its first option.
        assertEquals("a coverage off the preset starts at its first option", "1万",
                tab(plan, 0).insuranceList.get(2).getParamsEntity().getSelectedParam().getDesc());

        // On the saving tab, unticking row 1 and the compulsory box leaves nothing selected, so
        // next only shows a toast.
        PlanFragment saving = tab(plan, 2);
        ((CheckBox) row(saving, 1).findViewById(R.id.car_plan_item_chb)).performClick();
        ((CheckBox) saving.getView().findViewById(R.id.car_plan_force_chb_check)).performClick();
        plan.findViewById(R.id.car_plan_btn_next).performClick();
        assertEquals("请选择投保险种", ShadowToast.getTextOfLatestToast());
        ((CheckBox) saving.getView().findViewById(R.id.car_plan_force_chb_check)).performClick();
        // Re-ticking compulsory alone is enough to go on, with zero business coverages.
        InsuranceInfoEntity info = (InsuranceInfoEntity) next(plan).getSerializableExtra("insurance_info");
        assertEquals("the compulsory insurance alone", 0, info.getDefaultPlanInfo().getBusinessNum());
    }
}
