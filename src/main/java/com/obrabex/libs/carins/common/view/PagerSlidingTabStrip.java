/*
 * setViewPager builds one TextView per adapter page and keeps their style and selected state in
 * step with the pager. The pager's scroll callback stores position and offset and asks for a
 * redraw; onDraw then places the indicator from those two fields alone. Text size and color live
 * in fields and are pushed to every tab by updateTabs, which each setter, each page selection and
 * selectTab call. Until setViewPager runs the strip has no tabs, so onDraw draws nothing and
 * selectTab must not be called.
 */
package com.obrabex.libs.carins.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of equal tabs, one per page of a ViewPager, titled by the adapter's page titles. The
 * indicator drawable sits at the bottom centre of the current tab and slides with the pages;
 * tapping a tab turns to its page.
 */
public class PagerSlidingTabStrip extends LinearLayout {

    /**
     * Null until setViewPager is called; selectTab dereferences it.
     */
    private ViewPager pager;
    private Drawable indicator;
    private float textSize;
    /**
     * Default color for all tabs until setTextColorResource replaces it.
     */
    private int textColor = 0xff333333;
    /**
     * The left-hand page of the current scroll, as reported by onPageScrolled or set by selectTab.
     */
    private int position;
    /**
     * From 0 up to just under 1, how far the scroll has moved toward the page at position + 1;
     * onDraw shifts the indicator by this fraction of a tab width.
     */
    private float offset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // A LinearLayout skips onDraw by default; without this call the indicator would never be
        // drawn.
        setWillNotDraw(false);
        // 16 sp converted to pixels, because updateTabs sets text sizes in px.
        textSize = 16 * context.getResources().getDisplayMetrics().scaledDensity;
    }

    /** In pixels. */
    public void setTextSize(int px) {
        textSize = px;
        updateTabs();
    }

    public void setTextColorResource(int resId) {
        textColor = getResources().getColor(resId);
        updateTabs();
    }

    public void setIndicatorDrawable(Drawable drawable) {
        indicator = drawable;
        // Only a redraw is needed here, because onDraw sets the drawable's bounds.
        invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        // Existing tabs are removed, so calling this again rebuilds the row for the new adapter.
        removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            // Copied into a final local so that each click listener keeps its own page index.
            final int page = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the row.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // setOnPageChangeListener replaces any listener set earlier, so the strip takes the
        // pager's single listener slot.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
                // For example, scrolling 40% of the way from page 1 to page 2 gives pos 1 and
                // offset 0.4.
                position = pos;
                offset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int pos) {
                // Selection only restyles the tabs; the indicator's position follows
                // onPageScrolled.
                updateTabs();
            }
        });
        // Styles the new tabs and marks the pager's current page as selected.
        updateTabs();
    }

    public void selectTab(int index) {
        // position and offset are also set here so the indicator jumps at once; later scroll
        // callbacks from the pager then overwrite them.
        pager.setCurrentItem(index);
        position = index;
        offset = 0;
        updateTabs();
        invalidate();
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setTextColor(textColor);
            // Drives any state-based drawables of the tab; no tab is selected before a pager is
            // set.
            tab.setSelected(pager != null && i == pager.getCurrentItem());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indicator == null || getChildCount() == 0) {
            return;
        }
        View tab = getChildAt(position);
        // The tab's centre plus a fraction of one tab width: tab 1 spanning 100 to 200 px with
        // offset 0.4 gives 150 + 40 = 190.
        float center = (tab.getLeft() + tab.getRight()) / 2f + offset * tab.getWidth();
        // The drawable is drawn at its intrinsic size, so it must report a width and height.
        int w = indicator.getIntrinsicWidth();
        int h = indicator.getIntrinsicHeight();
        int left = (int) (center - w / 2f);
        // The bounds end at the strip's height, so the indicator sits on the bottom edge.
        indicator.setBounds(left, getHeight() - h, left + w, getHeight());
        indicator.draw(canvas);
    }
}
