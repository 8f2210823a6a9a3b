/*
 * Runs the favourites flow end to end. CalculateActivity fills the full-payment page and collects
 * results, and its overflow menu starts CollectActivity, whose list opens CollectDetailActivity
 * and deletes rows through a long-press dialog. Each next activity is built by hand from the
 * intent its predecessor started, and idle() drains the main looper after steps that post work.
 * relativeTimes checks DateUtil's relative time labels on its own.
 */
package com.elrara.apps.carcalc.calculate.collect;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elrara.apps.carcalc.R;
import com.elrara.apps.carcalc.calculate.CalculateActivity;
import com.elrara.apps.carcalc.calculate.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CollectActivityTest {

    /** Job 6: collect two results, list them from the overflow menu, open one, delete both. */
    @Test
    public void favourites() {
        CalculateActivity main = Robolectric.buildActivity(CalculateActivity.class).setup().get();
        // Found by its content rather than by a page index.
        View page = fullPaymentPage(main);
        type(page, R.id.car_price_input, "12");
        type(page, R.id.seat_count_input, "5");
        type(page, R.id.output_volumn, "1.6-2.0L(含)");
        type(page, R.id.choose_location_txt, "北京");
        TextView collect = (TextView) page.findViewById(R.id.collect_txt);
        collect.performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已收藏", collect.getText().toString());
        // A second click with the same inputs adds no second entry, as the count of 2 below shows;
        // changing the price to 15 makes a new result, which the third click collects.
        collect.performClick();
        type(page, R.id.car_price_input, "15");
        collect.performClick();

        main.findViewById(R.id.activity_calculate_layout_right_imgbtn).performClick();
        idle();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listview);
        // Row 0 of this menu starts CollectActivity.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        CollectActivity collectActivity = Robolectric.buildActivity(CollectActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        ListView list = (ListView) collectActivity.findViewById(R.id.listview_collect);
        assertEquals("collected once per result", 2, list.getAdapter().getCount());
        // Newest first: the 15 result heads the list and was saved just now.
        assertEquals("全款购车15万元", text(list.getChildAt(0), R.id.collect_item_name_text_view));
        assertEquals("刚刚", text(list.getChildAt(0), R.id.collect_item_time_text_view));
        // Totals are shown with thousands separators.
        assertEquals("170,330", text(list.getChildAt(0), R.id.collect_total_cost_text_view));
        assertEquals("全款购车12万元", text(list.getChildAt(1), R.id.collect_item_name_text_view));
        assertEquals("136,958", text(list.getChildAt(1), R.id.collect_total_cost_text_view));

        // Position 1 is the 12 result; its detail page is built from the intent this click
        // started.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent toDetail = shadowOf(collectActivity).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(CollectDetailActivity.class, toDetail).setup().get();
        assertEquals("全款购车12万元", text(detail.getWindow().getDecorView(), R.id.title_bar_title_text_view));
        assertEquals("预计花费总额：136,958", text(detail.getWindow().getDecorView(), R.id.total_cost_text_view));
        // 480 matches getVehicleTax for the same band and 北京 in CalculatorTest.
        assertEquals("480", text(detail.getWindow().getDecorView(), R.id.vehicle_tax_text_view));

        // Long-pressing row 0 deletes the 15 result and leaves the 12 one at the top.
        longPress(list, list.getChildAt(0));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_delete_confirm).performClick();
        idle();
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("全款购车12万元", text(list.getChildAt(0), R.id.collect_item_name_text_view));
        longPress(list, list.getChildAt(0));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_delete_confirm).performClick();
        // Once the last row is gone, the empty layout, found by button_collect_to_count, takes the
        // list's place.
        assertNotNull("the empty layout", collectActivity.findViewById(R.id.button_collect_to_count));
        assertEquals("收藏中心", text(collectActivity.getWindow().getDecorView(), R.id.textview_title_bar_title));
    }

    @Test
    public void relativeTimes() {
        long now = System.currentTimeMillis();
        // Under a minute gives the just-now label; 150 s gives 2 minutes, rounded down; 3 h 1 s
        // gives 3 hours; a time in the future gives an empty string.
        assertEquals("刚刚", DateUtil.getStandardizedTime(now - 59 * 1000));
        assertEquals("2分钟前", DateUtil.getStandardizedTime(now - 150 * 1000));
        assertEquals("3小时前", DateUtil.getStandardizedTime(now - 3 * 3600 * 1000 - 1000));
        assertEquals("", DateUtil.getStandardizedTime(now + 60 * 1000));
    }

    private static void longPress(ListView list, View row) {
        long t = SystemClock.uptimeMillis();
        // The point is the row's centre in list coordinates, since getTop() is the row's offset
        // within the list.
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for a second of main-looper time goes past the long-press timeout, so the list
        // fires its long click before the up event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The up event keeps down time t, so it ends the same gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static View fullPaymentPage(Activity activity) {
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.activity_calculate_layout_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.car_price_input) != null) {
                return pager.getChildAt(i);
            }
        }
        // Fails the test outright instead of passing null into the lookups that follow.
        throw new AssertionError("no full-payment page");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(View page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
