/*
 * Drives PriceListActivity and the screens around it end to end against a local StandInServer. It
 * covers the quote rows, the plan adjust round trip, committing a priced row, resuming a buy by
 * session id, and the failure, retry and red-packet paths. The server starts once, and its address
 * goes into the carcalc.server system property. Sessions are created through
 * PlanCompanyApi.requestPlans, each test using its own session id. Screens are built with
 * Robolectric and polled with StandIn.waitUntil until their requests finish. The helpers prices,
 * row and click are visible to other tests, so they read the list the same way.
 */
package com.obrabex.libs.carins.module.carInsurance.buy;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.elrara.apps.carcalc.StandIn;
import com.obrabex.libs.carins.R;
import com.obrabex.libs.carins.cfg.AppConfig;
import com.obrabex.libs.carins.module.carInsurance.CarInfoEntity;
import com.obrabex.libs.carins.module.carInsurance.CarInsuranceEntranceActivity;
import com.obrabex.libs.carins.module.carInsurance.buy.order.CarInsuranceOrderInfo;
import com.obrabex.libs.carins.module.carInsurance.company.CarCompanySelectEntity;
import com.obrabex.libs.carins.module.carInsurance.info.plan.CarInsurancePlanActivity;
import com.obrabex.libs.carins.module.carInsurance.info.plan.CarInsurancePlanAdjustActivity;
import com.obrabex.libs.carins.module.carInsurance.info.plan.PlanFragment;
import com.obrabex.libs.carins.module.carInsurance.info.plan.PlanInsuranceEntity;
import com.obrabex.libs.carins.module.carInsurance.info.plan.PlanJobsTest;
import com.obrabex.libs.carins.service.delegate.api.QuoteErrorTipsDelegate;
import com.obrabex.libs.carins.service.delegate.api.RedPacketTipsDelegate;
import com.obrabex.libs.carins.service.manager.ServiceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import standin.StandInServer;

import static com.obrabex.libs.carins.module.carInsurance.info.plan.PlanJobsTest.car;
import static com.obrabex.libs.carins.module.carInsurance.info.plan.PlanJobsTest.next;
import static com.obrabex.libs.carins.module.carInsurance.info.plan.PlanJobsTest.plan;
import static com.obrabex.libs.carins.module.carInsurance.info.plan.PlanJobsTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The quote list's jobs against the stand-in: rows, adjust, a priced row, resume, failures. */
@RunWith(RobolectricTestRunner.class)
public class PriceListJobsTest {

    /**
     * Static, so the server starts only once across tests. A test also restores AppConfig.BASE_URL
     * from it after pointing that URL elsewhere.
     */
    static String base;

    @Before
    public void server() throws Exception {
        // The null check makes setup run once per class load. Later tests reuse the same server
        // and whatever it wrote to the kept temp directory.
        if (base == null) {
            File keep = Files.createTempDirectory("carins-keep").toFile();
            // The port returned by start(0) is appended to the loopback address.
            base = "http://127.0.0.1:" + new StandInServer(new File("stubs/standin/data"), keep).start(0);
            System.setProperty("carcalc.server", base);
        }
    }

    public static PriceListActivity prices(Intent intent) throws Exception {
        // setup() runs the activity through create, start and resume. The helper then blocks until
        // the first quotes arrive.
        final PriceListActivity list = Robolectric.buildActivity(PriceListActivity.class, intent).setup().get();
        await(list);
        return list;
    }

    static void await(final PriceListActivity list) throws Exception {
        // Done means at least one row and no request in flight. Both are needed, because rows can
        // exist while a re-quote is still running.
        StandIn.waitUntil("the prices", () -> list.priceList.size() > 0 && !list.requesting);
    }

    /** A row's price (or state), tips and gifts. */
    public static String row(PriceListActivity list, int position) {
        ListView view = (ListView) list.findViewById(R.id.price_list_list);
        // Builds a fresh row from the adapter instead of reading a laid-out child. This way the
        // text reflects the current data, and rows off screen can be read too.
        View row = view.getAdapter().getView(position, null, view);
        return text(row, R.id.price_item_txt_price) + "|" + text(row, R.id.price_item_txt_tips) + "|"
                + text(row, R.id.price_item_txt_gift);
    }

    static void click(PriceListActivity list, int position) {
        ListView view = (ListView) list.findViewById(R.id.price_list_list);
        // The click passes a freshly built row view and uses the position as the item id.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A session of the stand-in with these insurers, the car's plan being third party 50万. */
    static void session(CarInfoEntity car, String... providers) throws Exception {
        // The plan has one item: third party with non-deductible on and a single limit option of
        // 500000, labelled 50万.
        PlanInsuranceEntity third = new PlanInsuranceEntity("third", "第三者责任险", new PlanInsuranceEntity.PlanNonDeductibleEntity(true),
                new PlanInsuranceEntity.PlanParamsEntity("赔偿限额", new PlanInsuranceEntity.InsuranceParamEntity[] {
                        new PlanInsuranceEntity.InsuranceParamEntity("500000", "50万")}, 0), true);
        List<CarCompanySelectEntity> companies = new ArrayList<CarCompanySelectEntity>();
        for (String id : providers) {
            // Every name-like field gets the id, so each insurer is identified only by its id
            // string.
            companies.add(new CarCompanySelectEntity(id, id, "", "", id, "", null, null));
        }
        // A one-slot array lets the anonymous listener hand back the result, since a captured
        // local must be effectively final.
        final InsuranceInfoEntity[] info = new InsuranceInfoEntity[1];
        com.obrabex.libs.carins.module.carInsurance.info.plan.PlanCompanyApi.requestPlans(
                car.copyAndSetPlan(true, Arrays.asList(third)), companies, new InsuranceInfoLoader.Listener() {
                    @Override
                    public void onLoaded(InsuranceInfoEntity loaded) {
                        info[0] = loaded;
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        // Any failure becomes an AssertionError carrying the server's message.
                        throw new AssertionError(msg);
                    }
                });
        StandIn.waitUntil("the session", () -> info[0] != null);
    }

    @Test
    public void rowsAdjustAndPricedRow() throws Exception {
        CarInsurancePlanActivity plan = plan(car("深圳", "440300", "buy-1"));
        PlanFragment popular = tab(plan, 0);
        ((CheckBox) PlanJobsTest.row(popular, 1).findViewById(R.id.car_plan_item_chb)).performClick();
        PriceListActivity list = prices(next(plan));
        // Row 0 is priced with a discount and gifts. Row 1 is the insurer that needs third party
        // cover and shows the adjust link with its reason. Row 2 is priced with no tips or gifts.
        assertTrue(row(list, 0), row(list, 0).matches("¥\\d+\\|已优惠¥\\d+\\|赠：免费道路救援、免费代驾"));
        assertEquals("调整方案 >|诚泰保险要求同时投保第三者责任险|", row(list, 1));
        assertTrue(row(list, 2), row(list, 2).matches("¥\\d+\\|\\|"));
        // inflated from its layout: a 48dp title bar, and the insurers' rows laid out under it
        float density = list.getResources().getDisplayMetrics().density;
        // 48dp is converted to pixels with the display density and rounded, e.g. density 1.5 gives
        // 72.
        assertEquals(Math.round(48 * density), list.findViewById(R.id.price_list_layout_title).getHeight());
        assertEquals(4, ((ListView) list.findViewById(R.id.price_list_list)).getChildCount());
        assertFalse("no page tips over them", list.findViewById(R.id.price_list_layout_tips).isShown());
        // Kept to show later that re-pricing one insurer leaves the already priced row 0 alone.
        String anxinQuote = list.priceList.get(0).getSessionId();

        // adjust: the insurer's tip and plan (third party ticked), driver unticked, submitted
        click(list, 1);
        Intent adjust = shadowOf(list).getNextStartedActivityForResult().intent;
        assertTrue("without its extras it closes",
                Robolectric.buildActivity(CarInsurancePlanAdjustActivity.class).setup().get().isFinishing());
        CarInsurancePlanAdjustActivity adjusting = Robolectric.buildActivity(CarInsurancePlanAdjustActivity.class, adjust).setup().get();
        assertEquals("调整提示：诚泰保险要求同时投保第三者责任险",
                text(adjusting.getWindow().getDecorView(), R.id.car_plan_adjust_txt_tips));
        PlanFragment own = (PlanFragment) adjusting.getFragmentManager().findFragmentById(R.id.car_plan_adjust_layout_fragment);
        // Four items are selected, including the third party the insurer asked for. Row 2 is then
        // unticked.
        assertEquals(4, own.getSelectedList().size());
        ((CheckBox) PlanJobsTest.row(own, 2).findViewById(R.id.car_plan_item_chb)).performClick();
        adjusting.findViewById(R.id.car_plan_adjust_btn_next).performClick();
        // Submitting sends the plan to the server, and the screen finishes only after that request
        // returns.
        StandIn.waitUntil("the adjusted plan", adjusting::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(adjusting).getResultCode());
        // Robolectric does not pass results between separately built activities, so the result is
        // delivered by hand. The row then reads 报价中… until the new quote arrives.
        shadowOf(list).receiveResult(adjust, Activity.RESULT_OK, null);
        assertEquals("报价中…||", row(list, 1));
        await(list);
        assertTrue(row(list, 1), row(list, 1).startsWith("¥"));
        // Only the adjusted insurer is quoted again, so row 0 keeps the same session id.
        assertEquals("a priced insurer is not asked again", anxinQuote, list.priceList.get(0).getSessionId());

        // the priced row: its quote was made for the adjusted plan, loaded again first
        final InsuranceInfoEntity before = list.insuranceInfo;
        click(list, 1);
        assertEquals("投保方案已变更，请重新选择", ShadowToast.getTextOfLatestToast());
        StandIn.waitUntil("the reloaded quote data", () -> list.insuranceInfo != before);
        await(list);
        click(list, 1);
        Intent commit = shadowOf(list).getNextStartedActivity();
        assertEquals("com.obrabex.libs.carins.module.carInsurance.buy.CarInsuranceCommitActivity",
                commit.getComponent().getClassName());
        // The commit intent carries the session id, the platform "channel" and the chosen quote's
        // price info.
        assertEquals("buy-1", commit.getStringExtra("session_id"));
        assertEquals("channel", commit.getStringExtra("platform"));
        InsurancePriceEntity priceInfo = (InsurancePriceEntity) commit.getSerializableExtra("price_info");
        assertEquals("damage, passenger, third and non-deductible", 4, priceInfo.getPriceItemList().size());
        // The row price is the total minus the reward: a total of 1200 with a reward of 100 shows
        // 1100. The cast drops any fraction of the total before the subtraction.
        assertEquals(list.priceList.get(1).getPrice(), (long) priceInfo.getTotalPrice() - priceInfo.getReward());
    }

    @Test
    public void resumeBySession() throws Exception {
        // Session buy-2 is made with two insurers and then reopened by its id alone. The entrance
        // starts the price list for a result.
        session(car("深圳", "440300", "buy-2"), "anxin", "huamin");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BuyEntranceActivity.startWithSession(host, "buy-2");
        BuyEntranceActivity entrance = Robolectric.buildActivity(BuyEntranceActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        Intent resumed = shadowOf(entrance).getNextStartedActivityForResult().intent;
        PriceListActivity list = prices(resumed);
        assertEquals(2, list.priceList.size());
        assertTrue(row(list, 1).startsWith("¥"));
        // Cancelling the price list closes the entrance as well.
        shadowOf(entrance).receiveResult(resumed, Activity.RESULT_CANCELED, null);
        assertTrue(entrance.isFinishing());

        // startWithCompany skips the list. The entrance opens the commit screen directly, with
        // request code 1001 and the chosen company.
        BuyEntranceActivity.startWithCompany(host, "buy-2", list.priceList.get(0).getCompany());
        entrance = Robolectric.buildActivity(BuyEntranceActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        org.robolectric.shadows.ShadowActivity.IntentForResult commit = shadowOf(entrance).getNextStartedActivityForResult();
        assertEquals(1001, commit.requestCode);
        assertEquals("com.obrabex.libs.carins.module.carInsurance.buy.CarInsuranceCommitActivity",
                commit.intent.getComponent().getClassName());
        assertEquals("anxin", ((CarCompanySelectEntity) commit.intent.getSerializableExtra("selected_company")).getCompanyId());

        // no car or price with it: the server orders from the session, and the pay step loads that order
        CarInsuranceCommitActivity committing = Robolectric.buildActivity(CarInsuranceCommitActivity.class, commit.intent).setup().get();
        Intent person = new Intent().putExtra("result_person", new PersonEntity("张伟", "44030119800101123X", "13800000000"));
        // Both person pickers, request codes 101 and 102, are answered with the same person before
        // commit is clicked.
        committing.onActivityResult(101, Activity.RESULT_OK, person);
        committing.onActivityResult(102, Activity.RESULT_OK, person);
        committing.findViewById(R.id.car_insure_cbt_commit).performClick();
        // peek leaves the intent queued. The one whose key_action is exit_and_go_pay is then taken
        // and used to build the screen that loads the order.
        StandIn.waitUntil("the pay step", () -> "exit_and_go_pay".equals(
                shadowOf(committing).peekNextStartedActivity().getStringExtra("key_action")));
        Activity payStep = Robolectric.buildActivity(CarInsuranceEntranceActivity.class,
                shadowOf(committing).getNextStartedActivity()).setup().get();
        StandIn.waitUntil("the order's screen", () -> shadowOf(payStep).peekNextStartedActivity().hasExtra("order_info"));
        CarInsuranceOrderInfo order = (CarInsuranceOrderInfo) shadowOf(payStep).getNextStartedActivity().getSerializableExtra("order_info");
        assertEquals("粤B12345", order.getCarPlantNo());
        // The order price is in fen, so dividing by 100 gives yuan. It must equal the quote's
        // price plus its reward, the reverse of price = total − reward above.
        assertEquals(list.priceList.get(0).getPrice() + list.priceList.get(0).getReward(), order.getOrderPrice() / 100, 0);

        // recreated from saved state (e.g. turned), an entrance starts no second buy screen
        org.robolectric.android.controller.ActivityController<BuyEntranceActivity> turned = Robolectric.buildActivity(
                BuyEntranceActivity.class, new Intent(host, BuyEntranceActivity.class).putExtra("session_id", "buy-2")).setup();
        // Empties the queue, so the check after recreate counts only what the recreated activity
        // starts.
        while (shadowOf(turned.get()).getNextStartedActivityForResult() != null) {
            // the screens started so far, this entrance's buy screen last
        }
        // An entrance recreated from saved state must not start the buy screen a second time.
        assertTrue(shadowOf(turned.recreate().get()).getNextStartedActivityForResult() == null);
    }

    @Test
    public void failuresRetryNetworkAndRedPacket() throws Exception {
        // The registered delegates supply the footer's two error tips and the red-packet dialog's
        // title and lines.
        ServiceManager.register(QuoteErrorTipsDelegate.class, () -> new String[] {"车辆信息有误", "稍后再试"});
        ServiceManager.register(RedPacketTipsDelegate.class, new RedPacketTipsDelegate() {
            public String getTitle() {
                return "红包规则";
            }

            public List<String> getContentLines() {
                return Arrays.asList("每车一次", "30天有效");
            }
        });
        CarInfoEntity car = car("北京", "110100", "buy-3");
        // Model, frame number and engine number are replaced, and the register date is kept. The
        // assertions below show that both insurers then fail.
        session(car.copyAndSet("大众朗逸 1.6L", "LFV2A21K8D301", "CKM012345", car.getRegisterDate()), "anxin", "yongan");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PriceListActivity.startForResult(host, "buy-3", 1);
        PriceListActivity list = prices(shadowOf(host).getNextStartedActivity());
        // The first failure is also toasted. Each failed row shows its reason plus 点击重试, and the
        // footer shows the two delegate tips.
        assertEquals("车架号有误，请核对行驶证后重新报价", ShadowToast.getTextOfLatestToast());
        assertEquals("报价失败|车架号有误，请核对行驶证后重新报价 点击重试|", row(list, 0));
        assertEquals("报价失败|永安车险报价系统维护中，请稍后重试 点击重试|", row(list, 1));
        View foot = list.findViewById(R.id.car_insurance_price_error_layout);
        assertEquals(View.VISIBLE, foot.getVisibility());
        assertEquals(2, ((android.view.ViewGroup) list.findViewById(R.id.car_insurance_price_error_layout_tips)).getChildCount());
        list.findViewById(R.id.car_insurance_price_red_packet_tips_txt).performClick();
        // The dialog message is the delegate's lines joined by a newline.
        assertEquals("每车一次\n30天有效", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        list.findViewById(R.id.car_insurance_price_error_cbt_feedback).performClick();
        // Idling the main looper runs the start that the click posted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shadowOf(list).getNextStartedActivity().getStringExtra("url").endsWith("/help/feedback.html"));

        // a retry without network waits; the network back, it is asked again
        AppConfig.BASE_URL = "http://127.0.0.1:1";
        click(list, 1);
        assertEquals(View.GONE, foot.getVisibility());
        await(list);
        assertEquals(View.VISIBLE, list.findViewById(R.id.price_list_txt_network_fail).getVisibility());
        assertEquals("报价中…||", row(list, 1));
        AppConfig.BASE_URL = base;
        // The connectivity broadcast makes the list ask the waiting row again. With the address
        // restored, the request reaches the server and fails with its earlier reason.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        await(list);
        assertEquals(View.GONE, list.findViewById(R.id.price_list_txt_network_fail).getVisibility());
        assertTrue(row(list, 1).startsWith("报价失败"));

        // no insurer takes a 25 years old car: the red-packet page
        Calendar registered = Calendar.getInstance();
        // A car registered 25 years ago is declined by every insurer. The list then opens the
        // red-packet help page by itself.
        registered.add(Calendar.YEAR, -25);
        session(car("深圳", "440300", "buy-4").copyAndSet("老车", "LFV2A21K8D3012345", "E1", registered.getTime()),
                "anxin", "chengtai", "huamin");
        PriceListActivity.startForResult(host, "buy-4", 1);
        list = prices(shadowOf(host).getNextStartedActivity());
        assertEquals("暂不承保|华民财险暂不承保该车辆|", row(list, 2));
        // BASE_URL was restored above, so the page is served from the same server.
        assertEquals(AppConfig.BASE_URL + "/help/red-packet.html", shadowOf(list).getNextStartedActivity().getStringExtra("url"));
    }
}
