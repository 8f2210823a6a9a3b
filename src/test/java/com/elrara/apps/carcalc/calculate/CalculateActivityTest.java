/*
 * Drives CalculateActivity through Robolectric as a user would and checks the numbers and tips it
 * shows. Each test builds a new activity with start(), which idles the main looper and returns the
 * ViewPager page holding a given view. fillFullPayment() then types the price and seats and
 * chooses displacement and location through pick(), which drags the wheel popup and confirms it.
 * Results are read back as TextView texts and toast texts, and the share tests inspect the lists
 * exposed by Tencent.sharedToQq and WXAPIFactory.sentRequests. Popups, pickers and posted work
 * take effect only after idle(), so the helpers idle after each step.
 */
package com.elrara.apps.carcalc.calculate;

import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elrara.apps.carcalc.R;
import com.elrara.libs.wheel.WheelView;
import com.obrabex.libs.common.ui.Tip;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The calculator screen as the launcher's jump opens it: tabs, both pages, insurance rows, share, back. */
@RunWith(RobolectricTestRunner.class)
public class CalculateActivityTest {

    /**
     * Set by start(); each test works on its own activity.
     */
    private CalculateActivity activity;

    @Before
    public void forgetLastTip() {
        // Tip drops a repeat of its last text within 3 s of real time; tests here repeat texts.
        Tip.show(RuntimeEnvironment.getApplication(), "");
    }

    /** Job 2. */
    @Test
    public void tabsFollowTapAndSwipe() {
        start(R.id.car_price_input);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.activity_calculate_layout_viewpager);
        View cursor = activity.findViewById(R.id.activity_calculate_layout_sliding_cursor);
        RadioButton loanTab = (RadioButton) activity.findViewById(R.id.activity_calculate_layout_tab2_radiobtn);
        // Tapping the second tab moves the pager to page 1 and slides the cursor by its own width,
        // so its end X equals cursor.getWidth() within a pixel.
        loanTab.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(loanTab.isChecked());
        assertEquals(cursor.getWidth(), cursorEndX(cursor), 1f);

        // A rightward drag of two thirds of the pager width goes back to page 0, and the cursor
        // returns to X 0.
        swipe(pager, pager.getWidth() * 2 / 3);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(((RadioButton) activity.findViewById(R.id.activity_calculate_layout_tab1_radiobtn)).isChecked());
        assertEquals(0f, cursorEndX(cursor), 1f);
    }

    /** Job 3: 12 万, 5 seats, 1.6-2.0L (one above the picker's start), 北京. */
    @Test
    public void fullPayment() {
        // Expected sums: necessary 10256+500+480+950 = 12,186; commercial
        // 710+430+142+1440+1200+300+150+400 = 4,772; total 120,000+12,186+4,772 = 136,958.
        View page = fillFullPayment(start(R.id.car_price_input));
        assertEquals("1.6-2.0L(含)", text(page, R.id.output_volumn));
        assertEquals("北京", text(page, R.id.choose_location_txt));
        assertEquals("10256", text(page, R.id.purchase_tax_txt));
        assertEquals("500", text(page, R.id.license_cost_txt));
        assertEquals("480", text(page, R.id.vehicle_tax_txt));
        assertEquals("950", text(page, R.id.force_insurance_txt));
        assertEquals("710", text(page, R.id.third_party_liability_insurance_tip_txt));
        assertEquals("430", text(page, R.id.excluding_insurance_tip_txt));
        assertEquals("142", text(page, R.id.no_liability_insurance_tip_txt));
        assertEquals("1440", text(page, R.id.car_loss_insurance_tip_txt));
        assertEquals("1200", text(page, R.id.car_rob_insurance_tip_txt));
        assertEquals("300", text(page, R.id.burn_loss_insurance_tip_txt));
        assertEquals("150", text(page, R.id.person_liability_insurance_tip_txt));
        assertEquals("400", text(page, R.id.scratch_insurance_tip_txt));
        assertTrue(text(page, R.id.necessary_cost_txt).endsWith("(12,186元)"));
        assertTrue(text(page, R.id.commercial_insurance_txt).endsWith("(4,772元)"));
        assertEquals("136,958", text(page, R.id.total_cost_txt));

        // A fifth digit is refused: the field keeps 1234 and shows the four-digit tip.
        type(page, R.id.car_price_input, "12345");
        assertEquals("1234", text(page, R.id.car_price_input));
        assertEquals("最大输入四位数", ShadowToast.getTextOfLatestToast());
        // A price of 0.5 is rejected with a tip, and the total falls back to 0.00.
        type(page, R.id.car_price_input, "0.5");
        assertEquals("请正确输入汽车价格", ShadowToast.getTextOfLatestToast());
        assertEquals("0.00", text(page, R.id.total_cost_txt));
        type(page, R.id.car_price_input, "12");
        // One seat is rejected with a tip, and the derived taxes are cleared, here the purchase
        // tax shown as 0.
        type(page, R.id.seat_count_input, "1");
        assertEquals("请正确输入车座量", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(page, R.id.purchase_tax_txt));
    }

    /** Job 4: the full-payment car at 30% down over 3 years (4.75%). */
    @Test
    public void loan() {
        start(R.id.car_price_input);
        activity.findViewById(R.id.activity_calculate_layout_tab2_radiobtn).performClick();
        // page() finds the loan page by a view it holds.
        View page = page(R.id.car_price_list);
        type(page, R.id.car_price_list, "12");
        type(page, R.id.first_payment_rate, "20");
        type(page, R.id.seat_count, "5");
        // Two rows down, the term picker lands on 3年, as checked once the rate is valid.
        pick(page.findViewById(R.id.payment_deadline), 2);
        pick(page.findViewById(R.id.output_volumn), -1);
        pick(page.findViewById(R.id.location_txt), 0);
        // A rate of 20 is rejected, so nothing is computed and the total stays 0.00.
        assertEquals("请正确输入首付比例", ShadowToast.getTextOfLatestToast());
        assertEquals("0.00", text(page, R.id.total_cost));

        type(page, R.id.first_payment_rate, "30");
        assertEquals("3年", text(page, R.id.payment_deadline));
        // The first payment is 30% of 120,000 = 36,000 plus the 16,958 of costs, giving 52,958.
        // The 84,000 loan over 36 months costs 6,293 more, so the total is 136,958 + 6,293 =
        // 143,251.
        assertEquals("52,958", text(page, R.id.first_payment));
        assertEquals("2,508", text(page, R.id.monthly_payment));
        assertEquals("比全款购车多花费：6,293", text(page, R.id.gross_interest));
        assertEquals("143,251", text(page, R.id.total_cost));
    }

    /** Job 5: tier pickers change the premiums and totals; a box toggles its premium out. */
    @Test
    public void insuranceRows() {
        View page = fillFullPayment(start(R.id.car_price_input));
        // Two tiers up raise third-party to 1140, and the two add-ons priced from it follow, to
        // 516 and 228.
        pick(page.findViewById(R.id.third_party_liability_insurance_tip_txt), 2);
        assertEquals("1140", text(page, R.id.third_party_liability_insurance_tip_txt));
        assertEquals("516", text(page, R.id.excluding_insurance_tip_txt));
        assertEquals("228", text(page, R.id.no_liability_insurance_tip_txt));
        pick(page.findViewById(R.id.person_liability_insurance_tip_txt), 1);
        assertEquals("300", text(page, R.id.person_liability_insurance_tip_txt));
        pick(page.findViewById(R.id.scratch_insurance_tip_txt), 3);
        assertEquals("1140", text(page, R.id.scratch_insurance_tip_txt));
        // New commercial sum: 1140+516+228+1440+1200+300+300+1140 = 6,264; total
        // 120,000+12,186+6,264 = 138,450.
        assertTrue(text(page, R.id.commercial_insurance_txt).endsWith("(6,264元)"));
        assertEquals("138,450", text(page, R.id.total_cost_txt));

        // Tapping the row label toggles its box; dropping the 1200 premium gives 5,064 and
        // 137,250.
        page.findViewById(R.id.car_rob_insurance_txt).performClick();
        assertFalse(checked(page, R.id.car_rob_insurance_checkbox));
        assertTrue(text(page, R.id.commercial_insurance_txt).endsWith("(5,064元)"));
        assertEquals("137,250", text(page, R.id.total_cost_txt));
    }

    /** Add-ons need their main cover: third-party for excluding and no-liability, car-loss for burn and scratch. */
    @Test
    public void mainAndAddOnRules() {
        View page = start(R.id.car_price_input);
        // Before the basic fields are filled, a row tap only shows the basic-info tip.
        page.findViewById(R.id.third_party_liability_insurance_txt).performClick();
        assertEquals("请先输入车辆基本信息", ShadowToast.getTextOfLatestToast());
        fillFullPayment(page);

        // Turning third-party off also turns off its two add-ons: 4,772 − 710 − 430 − 142 = 3,490.
        page.findViewById(R.id.third_party_liability_insurance_txt).performClick();
        assertFalse(checked(page, R.id.third_party_liability_insurance_checkbox));
        assertFalse(checked(page, R.id.excluding_insurance_checkbox));
        assertFalse(checked(page, R.id.no_liability_insurance_checkbox));
        assertTrue(text(page, R.id.commercial_insurance_txt).endsWith("(3,490元)"));
        page.findViewById(R.id.excluding_insurance_txt).performClick();
        assertEquals("请先选择主险第三方责任险", ShadowToast.getTextOfLatestToast());
        assertFalse(checked(page, R.id.excluding_insurance_checkbox));

        // Turning it back on adds only its own 710; the add-ons stay off until tapped.
        page.findViewById(R.id.third_party_liability_insurance_txt).performClick();
        assertTrue(checked(page, R.id.third_party_liability_insurance_checkbox));
        assertFalse("add-ons stay off", checked(page, R.id.excluding_insurance_checkbox));
        assertEquals("430", text(page, R.id.excluding_insurance_tip_txt));
        assertTrue(text(page, R.id.commercial_insurance_txt).endsWith("(4,200元)"));
        page.findViewById(R.id.excluding_insurance_txt).performClick();
        assertTrue(checked(page, R.id.excluding_insurance_checkbox));
        assertTrue(text(page, R.id.commercial_insurance_txt).endsWith("(4,630元)"));

        // Car-loss off drops itself, burn and scratch (1440+300+400 = 2,140) and reprices
        // excluding from 430 to 142: 4,630 − 2,140 − 288 = 2,202.
        page.findViewById(R.id.car_loss_insurance_txt).performClick();
        assertFalse(checked(page, R.id.burn_loss_insurance_checkbox));
        assertFalse(checked(page, R.id.scratch_insurance_checkbox));
        assertEquals("excluding follows car-loss", "142", text(page, R.id.excluding_insurance_tip_txt));
        assertTrue(text(page, R.id.commercial_insurance_txt).endsWith("(2,202元)"));
        // An add-on tap without its main cover shows a tip and leaves the box off.
        page.findViewById(R.id.scratch_insurance_txt).performClick();
        assertEquals("请先选择主险车辆损失险", ShadowToast.getTextOfLatestToast());
        assertFalse(checked(page, R.id.scratch_insurance_checkbox));
    }

    /** Job 7, a result: QQ gets what shareResult builds; WeChat friends fail on the thumbnail without a server. */
    @Test
    public void shareResult() throws Exception {
        View page = fillFullPayment(start(R.id.car_price_input));
        page.findViewById(R.id.share_txt).performClick();
        PopupWindow board = latestPopup();
        assertTrue(board.isShowing());
        // Picking a platform closes the board before sharing.
        platform(board, "QQ好友").performClick();
        assertFalse(board.isShowing());
        Bundle qq = Tencent.sharedToQq.get(Tencent.sharedToQq.size() - 1);
        // The title's extra cost is the sum of the two groups: 12,186 + 4,772 = 16958.
        assertEquals("花12万元买的裸车需要多支付16958元才能拿到，这是真的吗？", qq.getString(QQShare.SHARE_TO_QQ_TITLE));
        assertEquals(activity.getString(R.string.share_content), qq.getString(QQShare.SHARE_TO_QQ_SUMMARY));
        // Only the start is compared because more parameters may follow; non-ASCII values are
        // percent-encoded UTF-8 while the commas stay as shown.
        assertTrue(qq.getString(QQShare.SHARE_TO_QQ_TARGET_URL).startsWith(
                "http://main.service.example/full-payment.html?price=12&total=136,958&seatCount=5&output=1.6-2.0L%28%E5%90%AB%29"
                        + "&location=%E5%8C%97%E4%BA%AC&necessary=12,186&purchase=10,256"));
        assertTrue(qq.getString(QQShare.SHARE_TO_QQ_IMAGE_URL).startsWith("http://cdn.example/"));

        page.findViewById(R.id.share_txt).performClick();
        // Comparing the count before and after shows that the failed thumbnail sends nothing.
        int sent = WXAPIFactory.sentRequests.size();
        platform(latestPopup(), "微信好友").performClick();
        awaitTip("分享失败，请重试！");
        assertEquals(sent, WXAPIFactory.sentRequests.size());
    }

    /** Job 7, the app: the overflow menu's share opens the board; Moments fails on the thumbnail without a server. */
    @Test
    public void shareApp() throws Exception {
        start(R.id.car_price_input);
        activity.findViewById(R.id.activity_calculate_layout_right_imgbtn).performClick();
        ListView menu = (ListView) latestPopup().getContentView().findViewById(R.id.listview);
        assertEquals("分享给基友", ((TextView) menu.getChildAt(1).findViewById(R.id.item_txt)).getText().toString());
        // The share entry is the menu's second row, at position 1.
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        PopupWindow board = latestPopup();
        assertTrue(board.isShowing());
        int sent = WXAPIFactory.sentRequests.size();
        platform(board, "朋友圈").performClick();
        awaitTip("分享失败，请重试！");
        assertEquals(sent, WXAPIFactory.sentRequests.size());
    }

    /** Job 8. */
    @Test
    public void backTwiceLeaves() {
        start(R.id.car_price_input);
        // The first back only shows the exit tip; the second one finishes the activity.
        back();
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    private void back() {
        // Both DOWN and UP are sent, as with a real key press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Leaves the full-payment page at 12 (万), 5 seats, one displacement row above the picker's
     * start and the first location.
     */
    private static View fillFullPayment(View page) {
        type(page, R.id.car_price_input, "12");
        type(page, R.id.seat_count_input, "5");
        pick(page.findViewById(R.id.output_volumn), -1);
        pick(page.findViewById(R.id.choose_location_txt), 0);
        return page;
    }

    private View start(int idInPage) {
        // setup() runs the lifecycle through resume; idling lets the work it posted run before the
        // page is looked up.
        activity = Robolectric.buildActivity(CalculateActivity.class).setup().get();
        idle();
        return page(idInPage);
    }

    private View page(int idInPage) {
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.activity_calculate_layout_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page is found by what it holds, not by its index among the pager's children.
            if (pager.getChildAt(i).findViewById(idInPage) != null) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page holds " + idInPage);
    }

    private static View platform(PopupWindow board, String name) {
        GridView grid = (GridView) board.getContentView().findViewById(R.id.share_board_grid_view);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Board cells are TextViews labelled with the platform name.
            if (name.equals(((TextView) grid.getChildAt(i)).getText().toString())) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no " + name + " on the share board");
    }

    /** The image loader fails on its own thread and reports on the main one. */
    private static void awaitTip(String tip) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 s, idling the main looper each time so the
        // posted tip can show.
        for (int i = 0; i < 100 && !tip.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
    }

    private static float cursorEndX(View cursor) {
        Animation move = cursor.getAnimation();
        // Zero sizes and a start time of 0 let the animation be sampled at its own duration,
        // giving the end matrix whenever it ran.
        move.initialize(0, 0, 0, 0);
        move.setStartTime(0);
        Transformation end = new Transformation();
        move.getTransformation(move.getDuration(), end);
        float[] values = new float[9];
        end.getMatrix().getValues(values);
        // MTRANS_X is the horizontal translation, the cursor's final offset.
        return values[Matrix.MTRANS_X];
    }

    private static void swipe(View view, int dx) {
        long t = SystemClock.uptimeMillis();
        // A press at x 10, then five moves of dx/5 each, 10 ms apart, then a release at x 10+dx;
        // e.g. dx 320 passes 74, 138, 202, 266 and 330.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10 + dx * i / 5, 100, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10 + dx, 100, 0));
        // A second of looper time lets the pager's settle scroll finish before the page is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Opens the field's wheel picker, drags it by rows (positive: later items) and confirms. */
    private static void pick(View field, int rows) {
        field.performClick();
        View content = latestPopup().getContentView();
        WheelView wheel = (WheelView) content.findViewById(R.id.popwindow_wheelview_wheel);
        // Each row is taken as 40 dp, and dragging up (negative dy) brings later items; e.g. 2
        // rows at density 1.5 gives dy −120.
        int dy = -rows * Math.round(40 * wheel.getResources().getDisplayMetrics().density);
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 10, 300 + dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 300 + dy, 0));
        // Idling lets the wheel finish scrolling to its row before the choice is confirmed.
        idle();
        content.findViewById(R.id.popwindow_wheelview_confirm).performClick();
        idle();
    }

    private static PopupWindow latestPopup() {
        // Popups shown through posted work appear only after the looper idles.
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(View page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static boolean checked(View page, int id) {
        return ((CheckBox) page.findViewById(id)).isChecked();
    }
}
