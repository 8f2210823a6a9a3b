/*
 * Shows PageTipsView switching between its loading, error-with-retry, tips and hidden states,
 * using the same child views each time and calling the RetryCallback when retry is clicked. It
 * also checks that ColorButton takes its text and background colours from its enabled and pressed
 * state. Views are looked up once and checked after each switch, so a switch changes their
 * visibility and text rather than replacing them.
 */
package com.obrabex.libs.carins;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obrabex.libs.carins.common.view.ColorButton;
import com.obrabex.libs.carins.common.view.PageTipsView;
import com.obrabex.libs.carins.common.view.RetryCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The page overlay's loading, error with retry and empty states, and ColorButton's colours per state. */
@RunWith(RobolectricTestRunner.class)
public class PageTipsTest {

    @Test
    public void loadingErrorRetryAndTips() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PageTipsView tips = new PageTipsView(activity);
        // A one-element counter the anonymous callback can increment.
        final int[] retries = {0};
        tips.setOnRetryClickListener(new RetryCallback() {
            @Override
            public void onRetry() {
                retries[0]++;
            }
        });
        View loading = tips.findViewById(R.id.page_tips_layout_loading);
        View retry = tips.findViewById(R.id.page_tips_btn_retry);
        View npc = tips.findViewById(R.id.page_tips_img_npc);

        tips.showLoading();
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals("正在加载...", text(tips, R.id.page_tips_txt_tips1));
        // A true return from the down event means the overlay consumed it, so views underneath get
        // no touch while it is loading.
        assertTrue("the page under it gets no touches",
                tips.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));

        tips.showError();
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.VISIBLE, npc.getVisibility());
        assertEquals("网络出错啦~点击按钮重新加载", text(tips, R.id.page_tips_txt_tips1));
        retry.performClick();
        // One click gives exactly one onRetry call.
        assertEquals(1, retries[0]);

        // setTips only stores the icon and two texts; showTips puts them on screen and keeps retry
        // hidden.
        tips.setTips(R.drawable.ic_page_tips_npc_error, "还没有车辆历史记录哦~", "去添加一辆");
        tips.showTips();
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals("还没有车辆历史记录哦~", text(tips, R.id.page_tips_txt_tips1));
        assertEquals("去添加一辆", text(tips, R.id.page_tips_txt_tips2));

        tips.hide();
        assertEquals(View.GONE, tips.getVisibility());
    }

    @Test
    public void colorButtonFollowsItsState() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The retry button from the overlay's layout is the ColorButton under test.
        ColorButton button = (ColorButton) new PageTipsView(activity).findViewById(R.id.page_tips_btn_retry);
        ColorStateList colors = button.getTextColors();
        int normal = colors.getColorForState(new int[] {android.R.attr.state_enabled}, 0);
        // The negative attribute selects the state in which enabled is not set.
        int disabled = colors.getColorForState(new int[] {-android.R.attr.state_enabled}, 0);
        assertEquals(0xFFFFFFFF, normal);
        assertEquals(activity.getResources().getColor(R.color.carins_text_99), disabled);

        // The background is read after each state change, because getCurrent() gives the drawable
        // for the present state; pressed while enabled gives carins_accent_pressed.
        button.setEnabled(false);
        int disabledBackground = background(button);
        button.setEnabled(true);
        int normalBackground = background(button);
        button.setPressed(true);
        assertEquals(activity.getResources().getColor(R.color.carins_line), disabledBackground);
        assertEquals(activity.getResources().getColor(R.color.carins_accent), normalBackground);
        assertEquals(activity.getResources().getColor(R.color.carins_accent_pressed), background(button));
    }

    private static int background(View view) {
        // The current state's drawable is a GradientDrawable; its fill is read as the default
        // colour of its ColorStateList.
        android.graphics.drawable.GradientDrawable shape =
                (android.graphics.drawable.GradientDrawable) view.getBackground().getCurrent();
        return shape.getColor().getDefaultColor();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
