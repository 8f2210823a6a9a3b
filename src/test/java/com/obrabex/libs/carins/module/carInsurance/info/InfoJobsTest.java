/*
 * Drives the car information screens end to end under Robolectric against a StandInServer started
 * on a free port. Its data directory supplies replies, and its keep directory records what it
 * receives, such as SMS codes and uploaded photos. Each test builds every activity from the intent
 * the previous screen started, types into views and clicks. It uses waitUntil to pump the main
 * looper until a server reply has taken effect. The static helpers at the end are shared by all
 * tests, and keep being static means one server serves every test in the JVM.
 */
package com.obrabex.libs.carins.module.carInsurance.info;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.elrara.libs.wheel.WheelView;
import com.obrabex.libs.carins.R;
import com.obrabex.libs.carins.module.carInsurance.CarInfoEntity;
import com.obrabex.libs.carins.module.carInsurance.CarInfoStore;
import com.obrabex.libs.carins.module.carInsurance.CarInsuranceEntranceActivity;
import com.obrabex.libs.carins.module.carInsurance.buy.PriceListActivity;
import com.obrabex.libs.carins.module.carInsurance.buy.PriceListJobsTest;
import com.obrabex.libs.carins.module.carInsurance.info.cartype.CarTypeBrandActivity;
import com.obrabex.libs.carins.module.carInsurance.info.cartype.CarTypeOutputVolumeActivity;
import com.obrabex.libs.carins.module.carInsurance.info.cartype.CarTypeSeriesActivity;
import com.obrabex.libs.carins.module.carInsurance.info.select.CarInfoSelectActivity;
import com.obrabex.libs.carins.module.carInsurance.info.plan.CarInsurancePlanActivity;
import com.obrabex.libs.carins.module.carInsurance.info.plan.PlanJobsTest;
import com.obrabex.libs.carins.service.manager.ServiceManager;
import com.obrabex.libs.carins.service.manager.api.FeatureSwitch;
import com.obrabex.libs.carins.service.user.LoginService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The car information screens' jobs, one test each, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class InfoJobsTest {

    /**
     * Null until the first setup creates it. Later tests read sms.log and carins-photos from this
     * directory.
     */
    static File keep;

    @Before
    public void server() throws Exception {
        // Only the first setup in the JVM starts the server. Port 0 lets it choose a free port,
        // and the returned port is published as a loopback URL in the carcalc.server system
        // property.
        if (keep == null) {
            keep = Files.createTempDirectory("carins-keep").toFile();
            int port = new StandInServer(new File("stubs/standin/data"), keep).start(0);
            System.setProperty("carcalc.server", "http://127.0.0.1:" + port);
        }
        // Every test starts signed out, with PlanSessionManager cleared and FeatureSwitch
        // registered as always enabled. Logins or sessions from an earlier test therefore do not
        // carry over.
        LoginService.getInstance().setLogin(null, null);
        PlanSessionManager.clear();
        ServiceManager.register(FeatureSwitch.class, new FeatureSwitch() {
            @Override
            public boolean isEnabled() {
                return true;
            }
        });
    }

    @Test
    public void entryOpensInputFilledFromTheCityOrTheCache() throws Exception {
        // Starting from the application context records the entrance intent on the application's
        // shadow. The entrance activity built from it then starts CarInputActivity for result.
        CarInsuranceEntranceActivity.start(RuntimeEnvironment.getApplication(), "test");
        Intent entrance = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity entry = Robolectric.buildActivity(CarInsuranceEntranceActivity.class, entrance).setup().get();
        Intent first = shadowOf(entry).getNextStartedActivityForResult().intent;
        assertEquals(CarInputActivity.class.getName(), first.getComponent().getClassName());

        // The location is simulated before the input screen is built. The plate prefix fills in
        // asynchronously from it, hence the wait before checking the address.
        locateAt(22.55, 114.1);
        final CarInputActivity located = Robolectric.buildActivity(CarInputActivity.class, first).setup().get();
        waitUntil(() -> text(located, R.id.car_input_prefix_txt).equals("粤B"));
        assertEquals("广东省深圳市", text(located, R.id.car_input_txt_address));

        // Once a car is saved under its plate, a fresh input screen shows the saved car's address.
        // It splits the plate into a two-character prefix and the rest.
        CarInfoStore.save(located, "京A88888", new CarInfoEntity("北京市北京市", "110100", "京A88888", true, "13900139000"));
        CarInputActivity cached = Robolectric.buildActivity(CarInputActivity.class, first).setup().get();
        assertEquals("北京市北京市", text(cached, R.id.car_input_txt_address));
        assertEquals("京A", text(cached, R.id.car_input_prefix_txt));
        assertEquals("88888", text(cached, R.id.car_input_edt_num_postfix));
        // A car passed in key_entity with a null plate gets the prefix "新" instead of the city's.
        CarInputActivity noPlate = Robolectric.buildActivity(CarInputActivity.class, new Intent(first).putExtra("key_entity",
                new CarInfoEntity("北京市北京市", "110100", null, false, "13900139000"))).setup().get();
        assertEquals("a host's car without a plate", "新", text(noPlate, R.id.car_input_prefix_txt));
    }

    @Test
    public void inputChecksSignsInSavesAndGoesToTheOwner() throws Exception {
        final CarInputActivity input = Robolectric.buildActivity(CarInputActivity.class).setup().get();
        set(input, R.id.car_input_edt_driver_phone, "1380013800");
        // A ten-digit phone fails with phone_fail_tips before anything is sent.
        click(input, R.id.car_input_btn_save);
        assertEquals(input.getString(R.string.phone_fail_tips), ShadowToast.getTextOfLatestToast());
        set(input, R.id.car_input_edt_driver_phone, "13800138000");
        // A valid phone while signed out shows the login row, and saving without a code asks for
        // one.
        assertEquals(View.VISIBLE, input.findViewById(R.id.car_input_layout_login).getVisibility());
        click(input, R.id.car_input_btn_save);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // Refreshing asks the server for a code, which the server appends to sms.log; smsCode
        // reads it back from there.
        click(input, R.id.car_input_cbt_login_refresh);
        waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        set(input, R.id.car_input_edt_login_verify, smsCode("13800138000"));
        // With the right code the save signs in. No city was located, so it stops at
        // register_city_fail_tips.
        click(input, R.id.car_input_btn_save);
        waitUntil(() -> input.getString(R.string.register_city_fail_tips).equals(ShadowToast.getTextOfLatestToast()));

        locateAt(22.55, 114.1);
        final CarInputActivity located = Robolectric.buildActivity(CarInputActivity.class).setup().get();
        // Now signed in, a new screen hides the code row and prefills the phone that was used.
        assertEquals("signed in: no code row", View.GONE, located.findViewById(R.id.car_input_layout_login).getVisibility());
        assertEquals("13800138000", text(located, R.id.car_input_edt_driver_phone));
        waitUntil(() -> text(located, R.id.car_input_prefix_txt).equals("粤B"));
        set(located, R.id.car_input_edt_num_postfix, "1234");
        // The prefix opens a picker dialog; choosing letter index 0 changes only the prefix letter
        // and keeps the typed suffix.
        click(located, R.id.car_input_prefix_txt);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.car_number_picker_letter)).setCurrentItem(0);
        picker.findViewById(R.id.car_number_picker_confirm).performClick();
        assertEquals("粤A", text(located, R.id.car_input_prefix_txt));
        assertEquals("1234", text(located, R.id.car_input_edt_num_postfix));
        // A four-character suffix fails car_drive_num_fail_tips; the five-character one below
        // passes.
        click(located, R.id.car_input_btn_save);
        assertEquals(located.getString(R.string.car_drive_num_fail_tips), ShadowToast.getTextOfLatestToast());

        set(located, R.id.car_input_edt_num_postfix, "12345");
        click(located, R.id.car_input_btn_save);
        // The save reaches CarDriverActivity with a session id starting with "S". The car is also
        // stored under its full plate, phone included.
        Intent owner = next(located);
        assertEquals(CarDriverActivity.class.getName(), owner.getComponent().getClassName());
        CarInfoEntity sent = (CarInfoEntity) owner.getSerializableExtra("car_info");
        assertEquals("粤A12345", sent.getCarDriverNum());
        assertTrue(sent.getSessionId().startsWith("S"));
        assertEquals("13800138000", CarInfoStore.getByCarNum(located, "粤A12345").getDriverPhone());
    }

    @Test
    public void ownerByHandWithIdPhotoAndTransferGoesToDetails() throws Exception {
        CarInfoEntity car = session(new CarInfoEntity("北京市北京市", "110100", "京B54321", true, "13900139000"));
        final CarDriverActivity owner = Robolectric.buildActivity(CarDriverActivity.class,
                new Intent().putExtra("car_info", car)).setup().get();
        set(owner, R.id.car_driver_edt_id, "110101198505052344");
        set(owner, R.id.car_driver_edt_name, "李");
        // The typed id number is rejected with car_driver_id_fail_tips, so commit stays on this
        // screen.
        click(owner, R.id.car_driver_cbt_commit);
        assertEquals(owner.getString(R.string.car_driver_id_fail_tips), ShadowToast.getTextOfLatestToast());

        ((CheckBox) owner.findViewById(R.id.car_driver_chb_transfer)).setChecked(true);
        // Checking transfer shows the date row, already filled with a yyyy-MM-dd date.
        assertEquals(View.VISIBLE, owner.findViewById(R.id.car_driver_transfer_date_layout).getVisibility());
        assertTrue(text(owner, R.id.car_driver_txt_transfer_date).matches("\\d{4}-\\d{2}-\\d{2}"));

        // The ID photo's recognition overwrites both the typed id and the typed name once the
        // server answers.
        click(owner, R.id.car_driver_img_select_photo);
        choosePhoto(owner);
        waitUntil(() -> text(owner, R.id.car_driver_edt_id).equals("44030119800101123X"));
        assertEquals("张伟", text(owner, R.id.car_driver_edt_name));
        // The server stores the upload under keep/carins-photos.
        assertTrue("the stand-in keeps the photo", new File(keep, "carins-photos").list().length > 0);

        // Commit now passes and carries the recognised name and the transfer flag on to
        // CarDetailActivity.
        click(owner, R.id.car_driver_cbt_commit);
        Intent details = next(owner);
        assertEquals(CarDetailActivity.class.getName(), details.getComponent().getClassName());
        CarInfoEntity sent = (CarInfoEntity) details.getSerializableExtra("car_info");
        assertEquals("张伟", sent.getDriverName());
        assertTrue(sent.isTransfer());
    }

    @Test
    public void detailsWithLicencePhotoGoToTheModelCandidates() throws Exception {
        // copyAndSet adds the owner's details, as the owner screen would, before the details
        // screen opens.
        CarInfoEntity car = session(new CarInfoEntity("北京市北京市", "110100", "京B54321", true, "13900139000"))
                .copyAndSet("张伟", "44030119800101123X", false, null);
        final CarDetailActivity details = Robolectric.buildActivity(CarDetailActivity.class,
                new Intent().putExtra("car_info", car)).setup().get();
        click(details, R.id.car_detail_txt_snapshot_show);
        // The snapshot link shows drivingLicensePopup; it is dismissed before the next clicks.
        assertTrue(details.drivingLicensePopup.isShowing());
        details.drivingLicensePopup.dismiss();

        set(details, R.id.car_detail_edt_type, "大众朗逸 1.6L");
        set(details, R.id.car_detail_edt_car_num, "LFV2A21K8D301234");
        // A 16-character frame number fails car_num_fail_tips.
        click(details, R.id.car_detail_cbt_commit);
        assertEquals(details.getString(R.string.car_num_fail_tips), ShadowToast.getTextOfLatestToast());

        set(details, R.id.car_detail_edt_car_num, "");
        // After the frame number is cleared, the licence photo fills the engine number, frame
        // number and register date. It leaves the typed model text as it was.
        click(details, R.id.car_detail_layout_select_photo);
        choosePhoto(details);
        waitUntil(() -> text(details, R.id.car_detail_edt_engine_num).equals("CKM012345"));
        assertEquals("typed text stays", "大众朗逸 1.6L", text(details, R.id.car_detail_edt_type));
        assertEquals("LFV2A21K8D3012345", text(details, R.id.car_detail_edt_car_num));
        assertEquals("2015-06-18", text(details, R.id.car_detail_txt_register_date));

        // Commit goes to CarTypeSelectedActivity with key_is_from_car_db false and one candidate
        // held in PlanSessionManager.
        click(details, R.id.car_detail_cbt_commit);
        Intent models = next(details);
        assertEquals(CarTypeSelectedActivity.class.getName(), models.getComponent().getClassName());
        assertFalse(models.getBooleanExtra("key_is_from_car_db", true));
        assertEquals(1, PlanSessionManager.getInstance().getCarTypeList().size());
    }

    @Test
    public void modelFromTheRegistryOrByHandGoesToThePlan() throws Exception {
        CarInfoEntity car = session(new CarInfoEntity("广东省深圳市", "440300", "粤B12345", true, "13800138000"));
        // The registry record for the plate must be loaded before the owner screen is built. The
        // screen then shows a correction link naming the registry's owner.
        PlanSessionManager.getInstance().queryCarInfo(null, "粤B12345", null, null);
        waitUntil(() -> PlanSessionManager.getInstance().getSmartEntity() != null);
        CarDriverActivity owner = Robolectric.buildActivity(CarDriverActivity.class,
                new Intent().putExtra("car_info", car)).setup().get();
        assertEquals("车主不是张伟>", text(owner, R.id.car_driver_txt_correct));
        TextView commit = (TextView) owner.findViewById(R.id.car_driver_cbt_commit);
        // The commit text colour must differ from the colour of the GradientDrawable currently
        // drawn as its background.
        assertNotEquals("its word stands out", commit.getCurrentTextColor(),
                ((GradientDrawable) commit.getBackground().getCurrent()).getColor().getDefaultColor());
        // Commit skips the details screen and goes straight to the candidates, flagged as coming
        // from the registry.
        click(owner, R.id.car_driver_cbt_commit);
        Intent candidates = next(owner);
        assertTrue("the registry's models", candidates.getBooleanExtra("key_is_from_car_db", false));
        // turned (recreated), the page shows the same candidates
        CarTypeSelectedActivity models = Robolectric.buildActivity(CarTypeSelectedActivity.class, candidates).setup()
                .recreate().get();
        ListView list = (ListView) models.findViewById(R.id.car_type_selected_list);
        assertEquals("header, two models, \"not my car\"", 4, list.getCount());
        // Tapping the header asks to call. Its positive button, once the looper has idled, starts
        // a tel: intent for Const.CONTANCT_PHONE.
        list.getAdapter().getView(0, null, list).performClick();
        AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
        call.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tel:" + Const.CONTANCT_PHONE, shadowOf(models).getNextStartedActivity().getDataString());
        // Committing with nothing picked toasts. After position 1 is picked through
        // carTypeAdapter, commit starts the plan screen and finishes this one.
        click(models, R.id.car_type_selected_btn_commit);
        assertEquals("请选择车型", ShadowToast.getTextOfLatestToast());
        models.carTypeAdapter.getView(1, null, list).performClick();
        click(models, R.id.car_type_selected_btn_commit);
        Intent plan = shadowOf(models).getNextStartedActivity();
        assertEquals(CarInsurancePlanActivity.class.getName(), plan.getComponent().getClassName());
        assertEquals("DZ-LY-14T-1", ((CarInfoEntity) plan.getSerializableExtra("car_info")).getCarType().getCode());
        assertTrue(models.isFinishing());
        // the registry's record (its CarSmartEntity) goes with the plan: each insurer of the city prices the car
        PriceListActivity prices = PriceListJobsTest.prices(PlanJobsTest.next(
                PlanJobsTest.plan((CarInfoEntity) plan.getSerializableExtra("car_info"))));
        assertEquals("three insurers and the footer", 4, ((ListView) prices.findViewById(R.id.price_list_list)).getCount());
        for (int i = 0; i < 3; i++) {
            assertTrue(PriceListJobsTest.row(prices, i), PriceListJobsTest.row(prices, i).startsWith("¥"));
        }

        // With the candidate types emptied, toNextStep sends the car to the brand list instead of
        // the candidates.
        PlanSessionManager.getInstance().update(new org.json.JSONObject("{\"carTypes\":[],\"brands\":[\"D\",\"大众\"]}"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AnalyticsUtil.toNextStep(host, car.copyAndSet("车", "LFV2A21K8D3012345", "E1", new java.util.Date())
                .copyAndSet("张伟", "44030119800101123X", false, null));
        CarTypeBrandActivity brands = Robolectric.buildActivity(CarTypeBrandActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ListView brandList = (ListView) brands.findViewById(R.id.car_type_brand_listview);
        // Brand position 1, series position 1, and then the last volume row lead to all of that
        // series' models.
        brandList.getAdapter().getView(1, null, brandList).performClick();
        CarTypeSeriesActivity series = Robolectric.buildActivity(CarTypeSeriesActivity.class, next(brands)).setup().get();
        ListView seriesList = (ListView) series.findViewById(R.id.car_type_series_listview);
        seriesList.performItemClick(null, 1, 0);
        CarTypeOutputVolumeActivity volumes = Robolectric.buildActivity(CarTypeOutputVolumeActivity.class, next(series)).setup().get();
        ListView volumeList = (ListView) volumes.findViewById(R.id.car_type_output_volume_listview);
        // The volume list's first row shows the series name rather than a volume.
        assertEquals("朗逸", ((TextView) volumeList.getAdapter().getView(0, null, volumeList)).getText().toString());
        volumeList.performItemClick(null, volumeList.getCount() - 1, 0);
        Intent all = next(volumes);
        CarTypeSelectedActivity byHand = Robolectric.buildActivity(CarTypeSelectedActivity.class, all).setup().get();
        assertEquals("all the series' models: header and two", 3,
                ((ListView) byHand.findViewById(R.id.car_type_selected_list)).getCount());
    }

    @Test
    public void historyListReturnsThePickedCar() throws Exception {
        CarInputActivity input = Robolectric.buildActivity(CarInputActivity.class).setup().get();
        // openMyCar starts CarInfoSelectActivity for result with request code 11.
        input.openMyCar();
        ShadowActivity.IntentForResult open = shadowOf(input).getNextStartedActivityForResult();
        CarInfoSelectActivity empty = Robolectric.buildActivity(CarInfoSelectActivity.class, open.intent).setup().get();
        // With nothing saved, the tips layout is shown.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.car_info_select_layout_tips).getVisibility());

        CarInfoStore.save(input, "粤B12345", new CarInfoEntity("广东省深圳市", "440300", "粤B12345", true, "13800138000"));
        // A car saved under an empty key with an empty plate still counts as a separate entry.
        CarInfoStore.save(input, "", new CarInfoEntity("北京市北京市", "110100", "", false, "13900139000"));
        CarInfoSelectActivity history = Robolectric.buildActivity(CarInfoSelectActivity.class, open.intent).setup().get();
        ListView list = (ListView) history.findViewById(R.id.car_info_select_scroll_list);
        assertEquals(2, list.getCount());
        // Row 0 is the plateless car and shows the no-plate text, so the plated car sits at
        // position 1.
        assertEquals("新车未上牌", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.car_info_select_item_txt_num)).getText().toString());
        // Picking finishes the history screen with a result. The test passes that result back to
        // the input screen itself, which then splits the plate as on entry.
        list.performItemClick(null, 1, 0);
        assertTrue(history.isFinishing());
        shadowOf(input).receiveResult(open.intent, shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());
        assertEquals("粤B", text(input, R.id.car_input_prefix_txt));
        assertEquals("12345", text(input, R.id.car_input_edt_num_postfix));
        assertEquals(11, open.requestCode);
    }

    /** A session of the stand-in for the car, with the car as it comes back. */
    static CarInfoEntity session(CarInfoEntity car) throws Exception {
        // A one-element array lets the callback hand its car out; the wait ends only when a
        // non-null car arrives.
        final CarInfoEntity[] created = new CarInfoEntity[1];
        PlanSessionManager.getInstance().createSession(car, new PlanSessionManager.CreateCallback() {
            @Override
            public void onCreated(boolean isSuccess, CarInfoEntity wrappedEntity) {
                created[0] = wrappedEntity;
            }
        });
        waitUntil(() -> created[0] != null);
        return created[0];
    }

    /** Answers the photo picker the screen opened with a photo file. */
    static void choosePhoto(Activity screen) throws Exception {
        // startActivityForResult is recorded in both shadow queues, so the second read sees the
        // same picker intent and checks its action.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(screen).getNextStartedActivity().getAction());
        // Writes a real 300 by 200 JPEG at quality 90 so the screen has a decodable file to
        // upload.
        File photo = File.createTempFile("photo", ".jpg");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Registers 1000 blocks, all free and available, for external and data storage, so StatFs
        // reads on them return these figures.
        for (File storage : new File[] {Environment.getExternalStorageDirectory(), Environment.getDataDirectory()}) {
            ShadowStatFs.registerStats(storage, 1000, 1000, 1000);
        }
        // Returns the photo as a file Uri, which the screen then sends to the server for
        // recognition.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    static void locateAt(double latitude, double longitude) {
        // The network provider is enabled before the fix is simulated.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        Context context = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
    }

    /** The next screen the activity started, once a reply of the stand-in has led there. */
    static Intent next(Activity activity) throws Exception {
        // The queue is only peeked while waiting, so the started intent is taken off exactly once,
        // after it appears.
        final ShadowActivity shadow = shadowOf(activity);
        waitUntil(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    static void waitUntil(Callable<Boolean> done) throws Exception {
        // Allows 30 seconds. Each round idles the main looper so posted callbacks run, then tests
        // the condition. A timeout fails with the latest toast text, and the 20 ms sleep lets
        // background threads progress.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static String smsCode(String phone) throws Exception {
        // Lines have three tab-separated fields: phone, "login" and code. The last line must
        // belong to this phone, and the code is whatever follows the last tab.
        List<String> sms = Files.readAllLines(new File(keep, "sms.log").toPath());
        String last = sms.get(sms.size() - 1);
        assertTrue(last.startsWith(phone + "\tlogin\t"));
        return last.substring(last.lastIndexOf('\t') + 1);
    }

    static String text(Activity activity, int id) {
        // The view must be a TextView; any other view type throws ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void set(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        // performClick runs the view's click listener at once on the test thread.
        activity.findViewById(id).performClick();
    }
}
