/*
 * Runs the insurance commit screen and the order-status screens against one StandInServer, started
 * once per JVM and shared by all tests; the tests reach it through AppConfig.BASE_URL. order()
 * creates orders straight through the server's create call and moves them on with query calls, and
 * the last digit of the plate picks the outcome. The orders are then handed to screens, directly
 * or through PayStateStragegy.transform. Much of the screens' work finishes off the main thread,
 * so started() and await() pump the main looper and its clock until the expected screen, toast or
 * view state appears, failing after 30 s.
 */
package com.obrabex.libs.carins.module.carInsurance.buy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrara.apps.carcalc.browser.BrowserActivity;
import com.obrabex.libs.carins.R;
import com.obrabex.libs.carins.cfg.AppConfig;
import com.obrabex.libs.carins.common.utils.DateUtils;
import com.obrabex.libs.carins.module.carInsurance.CarInfoEntity.CarType;
import com.obrabex.libs.carins.module.carInsurance.CarInsuranceEntranceActivity;
import com.obrabex.libs.carins.module.carInsurance.PaySuccActivity;
import com.obrabex.libs.carins.module.carInsurance.buy.order.CarInsuranceOrderInfo;
import com.obrabex.libs.carins.module.carInsurance.buy.order.OrderDataAddedActivity;
import com.obrabex.libs.carins.module.carInsurance.buy.order.OrderDataErrorActivity;
import com.obrabex.libs.carins.module.carInsurance.buy.order.OrderInsuranceCreatingActivity;
import com.obrabex.libs.carins.module.carInsurance.buy.order.OrderInsurancePayingActivity;
import com.obrabex.libs.carins.module.carInsurance.buy.order.OrderInvalidActivity;
import com.obrabex.libs.carins.module.carInsurance.buy.order.OrderPayComfirmActivity;
import com.obrabex.libs.carins.module.carInsurance.buy.order.PhotoItemView;
import com.obrabex.libs.carins.module.carInsurance.buy.order.stateStragegy.PayStateStragegy;
import com.obrabex.libs.carins.module.carInsurance.company.CarCompanySelectEntity;
import com.obrabex.libs.carins.service.account.entrance.AccountEntranceActivity;
import com.obrabex.libs.carins.service.manager.ServiceManager;
import com.obrabex.libs.carins.service.manager.api.SessionService;
import com.obrabex.libs.common.util.NetUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The commit and order jobs through their screens, against the stand-in server's orders. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    /** An order's insurance as the commit screen posts it; %1$s is the plate (its last digit picks the outcome). */
    static final String INSURANCE = "{\"vehicleInfo\":{\"cityCode\":\"110100\",\"cityName\":\"北京\",\"plateNo\":\"%1$s\","
            + "\"vin\":\"LSVAU2180N2183294\",\"engineNo\":\"EA1234\",\"modelName\":\"大众FV7160\",\"registerDate\":\"2015-03-01\","
            + "\"owner\":{\"name\":\"张三\",\"idcard\":\"110101199003071233\",\"mobile\":\"13800138000\"},"
            + "\"modelDetail\":{\"title\":\"大众FV7160\",\"modelId\":\"M1\",\"newCarPrice\":150000}},"
            + "\"company\":{\"providerId\":\"picc\",\"name\":\"人保\",\"fullName\":\"中国人民财产保险\",\"phone\":\"95518\","
            + "\"logo\":{\"big\":\"%2$s/files/icon.png\",\"small\":\"%2$s/files/icon.png\"},\"desc\":\"d\",\"freeService\":[]},"
            + "\"totalPremium\":2150.5,\"force\":{\"premium\":950,\"tax\":300,\"startDate\":\"2026-01-01\"},"
            + "\"biz\":{\"startDate\":\"2026-01-01\",\"totalPremium\":900.5,\"list\":[{\"typeName\":\"车损险\",\"premium\":900.5,"
            + "\"hasDeductible\":1,\"amount\":\"15万\"}]},\"insurant\":{\"name\":\"张三\"}}";

    /**
     * Static, so the first setUp starts the server on a free port and later tests reuse it and its
     * orders.
     */
    private static StandInServer server;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            // The first directory supplies the server's data files; the second is a new temporary
            // directory passed alongside it.
            server = new StandInServer(new File("stubs/standin/data"), Files.createTempDirectory("keep").toFile());
            System.setProperty("carcalc.server", "http://127.0.0.1:" + server.start(0));
        }
        // A new host for each test, so its queue of started intents is empty.
        host = Robolectric.setupActivity(Activity.class);
    }

    @Test
    public void commitCreatesTheOrderAndOpensItsPayStep() throws Exception {
        // The car, price and company mirror the values in INSURANCE, so the screen's display can
        // be compared with the order the server creates.
        CarType type = new CarType("大众FV7160", "M1", 150000);
        InsuranceCarInfoEntity car = new InsuranceCarInfoEntity("北京", "110100", "京A10001", true, "13800138000",
                "110101199003071233", "张三", type, "大众FV7160", "LSVAU2180N2183294", "EA1234", DateUtils.parse("2015-03-01"), false, null);
        InsurancePriceEntity price = new InsurancePriceEntity(2150.5, 950, 300, DateUtils.parse("2026-01-01"), 900.5,
                DateUtils.parse("2026-01-01"), Arrays.asList(new InsurancePriceEntity.BusinessItemPriceEntity("车损险", 900.5, true, "15万")));
        CarCompanySelectEntity company = new CarCompanySelectEntity("picc", "人保", AppConfig.BASE_URL + "/files/icon.png", "d",
                "中国人民财产保险", "95518", new ArrayList<String>(), null);
        // The session service is registered only while this screen is created and removed before
        // the click, so the commit finds none and starts AccountEntranceActivity instead of
        // posting the order.
        ServiceManager.register(SessionService.class, () -> true);
        CarInsuranceCommitActivity.start(host, car, company, "s1", price, "app");
        CarInsuranceCommitActivity signIn = Robolectric.buildActivity(CarInsuranceCommitActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ServiceManager.register(SessionService.class, null);
        signIn.findViewById(R.id.car_insure_cbt_commit).performClick();
        assertEquals("relogin on: signed out commits sign in first", AccountEntranceActivity.class.getName(),
                shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());

        CarInsuranceCommitActivity.start(host, car, company, "s1", price, "app");
        CarInsuranceCommitActivity commit = Robolectric.buildActivity(CarInsuranceCommitActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("京A10001", text(commit, R.id.car_info_plate_no_txt));
        assertEquals("950元", text(commit, R.id.insurance_force_price_txt));
        // The receiver line defaults to the owner's name and phone.
        assertEquals("owner by default", "张三 13800138000", text(commit, R.id.car_insure_txt_receive));
        commit.findViewById(R.id.car_insure_cbt_commit).performClick();
        // Commit is refused until an insured person is filled in.
        assertEquals("请填写被保险人信息", ShadowToast.getTextOfLatestToast());

        commit.findViewById(R.id.car_insure_layout_check).performClick();
        IntentForResult edit = shadowOf(commit).getNextStartedActivityForResult();
        // The insured-person form is opened for result with request code 102.
        assertEquals(102, edit.requestCode);
        PersonEditActivity person = Robolectric.buildActivity(PersonEditActivity.class, edit.intent).setup().get();
        ((CheckBox) person.findViewById(R.id.car_person_chb_refer)).setChecked(true);
        ((EditText) person.findViewById(R.id.car_person_edt_id)).setText("110101199003071234");
        person.findViewById(R.id.car_person_cbt_save).performClick();
        // The ID differs from the owner's only in its last character, so the check character fails
        // and save keeps the form open.
        assertFalse("a wrong ID check digit keeps the form", person.isFinishing());
        ((EditText) person.findViewById(R.id.car_person_edt_id)).setText("110101199003071233");
        person.findViewById(R.id.car_person_cbt_save).performClick();
        assertTrue(person.isFinishing());
        // Hands the form's result intent back to the commit screen, which then shows the insured
        // person's name and phone.
        shadowOf(commit).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(person).getResultIntent());
        assertEquals("张三 13800138000", text(commit, R.id.car_insure_txt_check));

        commit.findViewById(R.id.car_insure_cbt_commit).performClick();
        // The commit posts the order, and started() pumps the looper until the exit intent to the
        // entrance appears.
        Intent exit = started(commit, CarInsuranceEntranceActivity.class);
        assertEquals("exit_and_go_pay", exit.getStringExtra("key_action"));
        CarInsuranceEntranceActivity entrance = Robolectric.buildActivity(CarInsuranceEntranceActivity.class, exit).setup().get();
        assertTrue(entrance.isFinishing());
        CarInsuranceOrderInfo order = (CarInsuranceOrderInfo)
                started(entrance, OrderInsuranceCreatingActivity.class).getSerializableExtra("order_info");
        assertEquals(exit.getStringExtra("order_id"), order.getOrderId());
        assertEquals(CarInsuranceOrderInfo.STATUS_CREATING, order.getStatus());
        // 2150.5 yuan multiplied by 100 gives 215050 fen, compared with no tolerance.
        assertEquals("the total in fen", 215050, order.getOrderPrice(), 0);
        assertEquals("京A10001", order.getCarPlantNo());
    }

    @Test
    public void creatingPagePollsUntilTheStatusMoves() throws Exception {
        // Created with no queries, so the order is still creating when the creating screen starts
        // polling.
        CarInsuranceOrderInfo order = order("京A10002", 0);
        OrderInsuranceCreatingActivity.start(host, order, new PayStateStragegy());
        OrderInsuranceCreatingActivity creating = Robolectric.buildActivity(OrderInsuranceCreatingActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The screen's own polling moves the status on; it then opens the paying screen with the
        // paying order and finishes.
        Intent paying = started(creating, OrderInsurancePayingActivity.class);
        assertEquals(CarInsuranceOrderInfo.STATUS_PAYING, ((CarInsuranceOrderInfo) paying.getSerializableExtra("order_info")).getStatus());
        assertTrue(creating.isFinishing());
    }

    @Test
    public void payingLeavesAnUnpaidOrderUnpaid() throws Exception {
        // Two queries take the order through underwriting to paying, so transform opens the paying
        // screen.
        CarInsuranceOrderInfo order = order("京A10003", 2);
        new PayStateStragegy().transform(host, order);
        OrderInsurancePayingActivity paying = Robolectric.buildActivity(OrderInsurancePayingActivity.class,
                started(host, OrderInsurancePayingActivity.class)).setup().get();
        IntentForResult page = shadowOf(paying).getNextStartedActivityForResult();
        // The pay page opens in BrowserActivity for result with request code 1000, and its URL is
        // the order's payUrl; the page itself still shows the order as unpaid.
        assertEquals(1000, page.requestCode);
        assertEquals(BrowserActivity.class.getName(), page.intent.getComponent().getClassName());
        assertEquals(order.getPayUrl(), page.intent.getStringExtra("url"));
        assertTrue(get(order.getPayUrl()).contains("未支付"));

        // Any RESULT_OK return from the page opens the confirm screen and finishes the paying
        // screen.
        shadowOf(paying).receiveResult(page.intent, Activity.RESULT_OK, null);
        OrderPayComfirmActivity confirm = Robolectric.buildActivity(OrderPayComfirmActivity.class,
                started(paying, OrderPayComfirmActivity.class)).setup().get();
        assertTrue(paying.isFinishing());
        confirm.findViewById(R.id.order_pay_comfirm_btn_comfirm).performClick();
        // The confirm click asks the server; for an order not yet paid it only shows a toast and
        // opens nothing.
        await("the unpaid answer", () -> "请确定是否支付成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(confirm).getNextStartedActivity());
    }

    @Test
    public void paidOnlyAfterBillingMarksIt() throws Exception {
        CarInsuranceOrderInfo order = order("京A10009", 2);
        assertEquals(CarInsuranceOrderInfo.STATUS_PAYING, order.getStatus());
        OrderPayComfirmActivity.start(host, order, new PayStateStragegy());
        OrderPayComfirmActivity confirm = Robolectric.buildActivity(OrderPayComfirmActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // Only the server's markPaid turns the order paid, and after it the pay page shows it as
        // paid.
        assertTrue(server.markPaid(order.getOrderId()));
        assertTrue(get(order.getPayUrl()).contains("已支付"));
        confirm.findViewById(R.id.order_pay_comfirm_btn_comfirm).performClick();
        Intent paid = started(confirm, PaySuccActivity.class);
        assertEquals(order.getOrderId(), paid.getStringExtra("order_id"));

        PaySuccActivity succ = Robolectric.buildActivity(PaySuccActivity.class, paid).setup().get();
        ListView list = (ListView) succ.findViewById(R.id.pay_succ_list_insurance);
        // The list fills off the main thread; for this order it ends with 5 rows: the
        // force-insurance line at index 1, the business line with its 15万 amount at index 3, and a
        // row with a button at index 4.
        await("the order's lines", () -> list.getAdapter().getCount() == 5);
        View line = list.getAdapter().getView(1, null, list);
        assertEquals("交强险", text(line, R.id.order_insurance_item_txt_name));
        assertEquals("950元", text(line, R.id.order_insurance_item_txt_price));
        assertEquals("15万", text(list.getAdapter().getView(3, null, list), R.id.order_insurance_item_txt_desc));
        list.getAdapter().getView(4, null, list).findViewById(R.id.order_list_submit).performClick();
        DownloadManager downloads = (DownloadManager) succ.getSystemService(DownloadManager.class);
        // The button queues a DownloadManager request and keeps a key in apk_download; the text
        // after the key's first 12 characters is the download id that the shadow looks up.
        String queued = succ.getSharedPreferences("apk_download", 0).getAll().keySet().iterator().next();
        assertEquals("https://d.app-download.example/download.php?channel=1004023",
                shadowOf(shadowOf(downloads).getRequest(Long.parseLong(queued.substring(12)))).getUri().toString());
    }

    @Test
    public void dataAddedUploadsEveryPhotoThenCommits() throws Exception {
        // Plate ending 5 leads transform to the screen that asks for more photos.
        new PayStateStragegy().transform(host, order("京A10005", 2));
        OrderDataAddedActivity added = Robolectric.buildActivity(OrderDataAddedActivity.class,
                started(host, OrderDataAddedActivity.class)).setup().get();
        ViewGroup row = (ViewGroup) ((ViewGroup) added.findViewById(R.id.order_data_added_layout_photo)).getChildAt(0);
        assertEquals(3, row.getChildCount());
        added.findViewById(R.id.order_data_added_btn_commit).performClick();
        // Commit is refused while any of the three photo slots is empty.
        assertEquals("请添加完成所有图片", ShadowToast.getTextOfLatestToast());

        // Registers 1000 total, free and available blocks for the external and data directories,
        // so StatFs queries on them see free space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
        // A PNG from the stub data, given by absolute file Uri, answers every picker request.
        Uri photo = Uri.fromFile(new File("stubs/standin/data/files/icon.png").getAbsoluteFile());
        for (int i = 0; i < 3; i++) {
            row.getChildAt(i).performClick();
            IntentForResult wall = shadowOf(added).getNextStartedActivityForResult();
            shadowOf(added).receiveResult(wall.intent, Activity.RESULT_OK, new Intent().setData(photo));
            PhotoItemView picked = (PhotoItemView) row.getChildAt(i);
            // The picked photo is handled asynchronously, so the test waits until the slot has its
            // local path before picking the next.
            await("photo " + i + " picked", () -> picked.getLocalPath() != null);
        }
        // Back while uploads run opens an AlertDialog; its positive button keeps the screen and
        // lets the uploads go on.
        added.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse("continue uploading stays", added.isFinishing());
        await("all uploaded", () -> ((PhotoItemView) row.getChildAt(0)).isPhotoAdded()
                && ((PhotoItemView) row.getChildAt(1)).isPhotoAdded() && ((PhotoItemView) row.getChildAt(2)).isPhotoAdded());

        // With every photo uploaded, commit opens the creating screen with a creating order and
        // finishes.
        added.findViewById(R.id.order_data_added_btn_commit).performClick();
        Intent creating = started(added, OrderInsuranceCreatingActivity.class);
        assertEquals(CarInsuranceOrderInfo.STATUS_CREATING,
                ((CarInsuranceOrderInfo) creating.getSerializableExtra("order_info")).getStatus());
        assertTrue(added.isFinishing());
    }

    @Test
    public void invalidAndDataErrorPages() throws Exception {
        // Plate ending 7 gives an expired order, which transform shows on the invalid page with no
        // amount row.
        CarInsuranceOrderInfo expired = order("京A10007", 2);
        new PayStateStragegy().transform(host, expired);
        OrderInvalidActivity invalid = Robolectric.buildActivity(OrderInvalidActivity.class,
                started(host, OrderInvalidActivity.class)).setup().get();
        assertEquals("订单已过期", text(invalid, R.id.title_bar_txt_title));
        assertEquals(expired.getOrderId(), text(invalid, R.id.order_txt_order_id));
        assertEquals("nothing paid", View.GONE, invalid.findViewById(R.id.order_row_amount).getVisibility());
        invalid.findViewById(R.id.order_invalid_btn_del).performClick();
        await("deleted", invalid::isFinishing);
        assertEquals("订单已删除", ShadowToast.getTextOfLatestToast());
        // Once deleted, the order's query returns no data object, so call() gives null.
        assertNull(call("/mobile/v1/insurance/order/query.sgi", "orderId", expired.getOrderId()));

        // Plate ending 14 gives a data-error order; its two tips are numbered rows, number first
        // and text second.
        new PayStateStragegy().transform(host, order("京A10014", 2));
        OrderDataErrorActivity error = Robolectric.buildActivity(OrderDataErrorActivity.class,
                started(host, OrderDataErrorActivity.class)).setup().get();
        ViewGroup tips = (ViewGroup) error.findViewById(R.id.order_data_error_layout_tips);
        assertEquals(2, tips.getChildCount());
        assertEquals("1", ((TextView) ((ViewGroup) tips.getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals("车主身份证号与行驶证登记信息不一致", ((TextView) ((ViewGroup) tips.getChildAt(0)).getChildAt(1)).getText().toString());
        error.findViewById(R.id.order_data_error_btn_feedback).performClick();
        assertTrue(started(error, BrowserActivity.class).getStringExtra("url").endsWith("/help/feedback.html"));
        error.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(error.isFinishing());

        // Started directly with a paying order, the data-error screen checks the status again,
        // shows a toast and finishes.
        OrderDataErrorActivity.start(host, order("京A10008", 2));
        OrderDataErrorActivity wrong = Robolectric.buildActivity(OrderDataErrorActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertTrue("a paying order is no data error", wrong.isFinishing());
        assertEquals("订单状态已变更", ShadowToast.getTextOfLatestToast());
    }

    /** A new order for the plate, its status asked `queries` times (two take it through underwriting). */
    static CarInsuranceOrderInfo order(String plate, int queries) throws Exception {
        // INSURANCE is filled with the plate and the base URL for the logo links; the create
        // answer's data is the new order.
        JSONObject order = call("/mobile/v1/insurance/order/create.sgi", "sessionId", "s1", "companyId", "picc",
                "receiverName", "张三", "receiverPhone", "13800138000", "receiverIdcard", "110101199003071233",
                "insurantName", "张三", "insurantPhone", "13800138000", "insurantIdcard", "110101199003071233",
                "insurance", String.format(INSURANCE, plate, AppConfig.BASE_URL), "totalPremium", "2150.5");
        // Each query may move the status on, so `queries` decides how far the order has gone
        // before it is parsed.
        for (int i = 0; i < queries; i++) {
            order = call("/mobile/v1/insurance/order/query.sgi", "orderId", order.getString("orderId"));
        }
        return CarInsuranceOrderInfo.parse(order);
    }

    /** The data of the stand-in's answer, null for a refusal. */
    static JSONObject call(String path, String... keyValues) throws Exception {
        // keyValues alternate key and value, so an odd count throws
        // ArrayIndexOutOfBoundsException.
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        // optJSONObject gives null when the answer has no data object, and the tests read that
        // null as a refusal.
        return new JSONObject(NetUtil.httpPost(AppConfig.BASE_URL + path, params, null, 1)).optJSONObject("data");
    }

    private static String get(String url) throws Exception {
        // Reads the whole page as UTF-8 so the tests can search it for the unpaid and paid texts.
        return new String(java.net.URI.create(url).toURL().openStream().readAllBytes(), "UTF-8");
    }

    /** Runs the main looper (its clock too) until the activity has started the screen; its intent. */
    private static Intent started(Activity activity, Class<?> screen) throws Exception {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] found = new Intent[1];
        await(screen.getSimpleName(), () -> {
            // Takes started intents one at a time until one targets the wanted class; intents
            // before it, and those with no component, are consumed and dropped.
            for (Intent next; found[0] == null && (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                found[0] = next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName()) ? next : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void await(String what, Callable<Boolean> done) throws Exception {
        // Checks every 20 ms for up to 30 s; each round moves the main looper's clock 200 ms, so
        // delayed posts and polling timers fire, and a timeout message ends with the latest
        // toast's text.
        for (long end = System.currentTimeMillis() + 30000; !done.call(); Thread.sleep(20)) {
            assertTrue("timed out waiting for " + what + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    /**
     * Reads the text of a TextView in an activity's layout.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The same for a view outside an activity, such as a list row built by an adapter.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
