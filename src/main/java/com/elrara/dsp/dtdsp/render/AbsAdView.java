/*
 * Provides a RelativeLayout base for ad views that inflates a shared base layout, lets subclasses
 * inflate their own content into its ViewStub, and renders an ad entity either loaded through
 * AdRenderer or passed in directly. A null entity collapses the view with a huge negative top
 * padding and reports failure, while a non-null one restores the saved padding, calls the subclass
 * onRender, reports success and schedules exposure tracking with the configured delay. Window
 * focus pauses and resumes that tracking, and detaching stops it and notifies an optional
 * callback. Visibility is judged by intersecting the view's screen rectangle with a given rect, a
 * scrolling ancestor's area, or the whole screen.
 */
package com.elrara.dsp.dtdsp.render;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.elrara.dsp.dtdsp.R;
import com.elrara.dsp.dtdsp.baseEntity.AbsAdEntity;
import com.elrara.dsp.dtdsp.util.DspLogger;

import java.util.Observable;
import java.util.Observer;

/**
 * Base class of Ad View
 */
public abstract class AbsAdView<T extends AbsAdEntity> extends RelativeLayout implements Observer {
    private static final String TAG = "AbsAdView";
    private int screenHeight;
    private int screenWidth;
    private ViewStub contentStub;
    private Rect visibleAreaRect;//visible area given from outside, used instead of searching for a scroll parent

    private final int[] locationOnScreen = new int[2];
    private int defaultPaddingLeft;// left padding config in xml
    private int defaultPaddingTop;
    private int defaultPaddingRight;
    private int defaultPaddingBottom;
    private DetachedCallback detachedCallback;
    private DspAdViewRenderCallback renderCallback;
    /**
     * Delay handed to ExposureTracker when scheduling and resuming; it stays 0 unless a render
     * overload sets it, and it carries over to later render() calls.
     */
    private int exposureDelay = 0;
    private ExposureTracker exposureTracker = new ExposureTracker();

    /**
     * AdapterView or ScrollView ancestor found by getParentVisibleRect, used to bound the area the
     * ad must overlap.
     */
    private View scrollParent;
    /**
     * Reference rectangle the view must intersect to count as in screen; replaced on each
     * getParentVisibleRect call, and it can be the same Rect object that was passed to
     * setVisibleAreaRect.
     */
    private Rect parentVisibleRect = new Rect();


    public AbsAdView(Context context) {
        super(context);
        // initViews calls the abstract initContentView from the constructor, so subclass field
        // initializers have not run yet when a subclass inflates its content.
        initViews();
    }

    public AbsAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AbsAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * get current ad data type
     */
    protected abstract int getAdDataType();

    /**
     * Inflate content view
     */
    protected abstract void initContentView();

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DspLogger.i(TAG, "ad view onDetachedFromWindow: ");
        // Tracking is stopped before the callback runs, so nothing is pending for this view when
        // listeners react to the detach.
        stopExposureTracking();
        if (detachedCallback != null) {
            detachedCallback.onDetached();
        }
    }

    /**
     * render the AdEntity to view
     */
    protected abstract void onRender(T data);

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Focus changes only pause or resume tracking that render(T) has already scheduled.
        if (hasWindowFocus) {
            DspLogger.i(TAG, "onWindowFocusChanged: has focus and in screen");
            resumeExposureTracking();
        } else {
            pauseExposureTracking();
        }
    }

    /**
     * get load ad data and render the ad automatically
     */
    public void render() {
        try {
            // Any exception is only logged; renderCallback is not invoked on this path, so callers
            // get no failure notice for it.
            AdRenderer.render(this, getAdDataType());
        } catch (Exception e) {
            DspLogger.e(e);
        }
    }

    /**
     * set the exposure delay and render the ad
     */
    public void render(int exposureDelay) {
        // Stored before render() so the delay is already set when render(T) schedules tracking.
        this.exposureDelay = exposureDelay;
        render();
    }

    public void render(int exposureDelay, DspAdViewRenderCallback dspAdViewRenderCallback) {
        this.exposureDelay = exposureDelay;
        this.renderCallback = dspAdViewRenderCallback;
        render();
    }

    /**
     * render the ad, AD view will automatically hide in fail.
     */
    public final void render(T adEntity) {
        if (adEntity == null) {//hide this ad view if ad is null
            // -2147483647 is the marker that setPadding checks, so this collapse does not
            // overwrite the saved default padding and a later successful render can restore it.
            setPadding(0, -2147483647, 0, 0);
            if (renderCallback != null) {
                renderCallback.onRenderFail();
            }
        } else {
            setPadding(defaultPaddingLeft, defaultPaddingTop, defaultPaddingRight, defaultPaddingBottom);
            onRender(adEntity);
            if (renderCallback != null) {
                renderCallback.onRenderSucc(adEntity);
            }
            // Tracking starts only after onRender and the success callback, using whatever delay
            // the last render overload stored.
            startExposureTracking();
        }
    }

    /**
     * get the data and returns whether or not render the data is successful.
     */
    public void render(DspAdViewRenderCallback callback) {
        this.renderCallback = callback;
        render();
    }

    /**
     * @param resId content layout resource id
     * @return inflated content view
     */
    protected View setContentView(int resId) {
        // A ViewStub can be inflated only once because inflate replaces it in the hierarchy, so
        // this is meant for a single call from initContentView.
        contentStub.setLayoutResource(resId);
        return contentStub.inflate();
    }

    /**
     * callback when this view was detached from window
     */
    public void setDetachedFromWindowCallback(DetachedCallback callback) {
        detachedCallback = callback;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        // Any top other than the collapse marker saves all four values as the new default, so
        // padding set later by callers is what a successful render restores.
        if (top != -2147483647) {
            saveDefaultPadding();// update the default padding
        }
    }

    public AbsAdView setVisibleAreaRect(Rect rect) {
        // Returns this for chaining; once set, getParentVisibleRect skips the search for a
        // scrolling ancestor.
        visibleAreaRect = rect;
        return this;
    }

    @Override
    public void update(Observable o, Object arg) {
        // Any Observable notification re-runs the full load-and-render; the argument is ignored.
        render();
    }

    private boolean isInScreen() {
        getLocationOnScreen(locationOnScreen);
        int left = locationOnScreen[0];
        int top = locationOnScreen[1];
        int right = left + getWidth();
        int bottom = top + getHeight();
        Rect widgetRect = new Rect(left, top, right, bottom);
        getParentVisibleRect();
        // intersect both tests for overlap and clips widgetRect to it, which is the rect then
        // logged. Example: a view spanning 1800 to 2100 vertically against a 0 to 1920 screen
        // overlaps, so with isShown true the result is true.
        boolean result = widgetRect.intersect(parentVisibleRect) & isShown();
        DspLogger.i(TAG, String.format("isInScreen: this rect:%s %s", getClass().getSimpleName(), widgetRect));
        DspLogger.i(TAG, String.format("isInScreen: parent rect:%s %s", getClass().getSimpleName(), parentVisibleRect));
        DspLogger.d(TAG, String.format("isInScreen:%s %b", getClass().getSimpleName(), result));
        return result;
    }

    /**
     * get screen size and init views
     */
    private void initViews() {
        //get screen size
        DisplayMetrics dm = getContext().getApplicationContext().getResources().getDisplayMetrics();
        // Screen size is read once here and serves as the fallback reference area and fallback
        // parent size.
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        // The base layout must be inflated before initContentView, since subclasses reach
        // contentStub through setContentView.
        inflate(getContext(), R.layout.layout_dt_ad_base, this);
        contentStub = (ViewStub) findViewById(R.id.dt_ad_base_vsb_content);
        initContentView();
        // Captures the XML padding as the default only after the subclass content is in place.
        saveDefaultPadding();
    }

    private void saveDefaultPadding() {
        defaultPaddingLeft = getPaddingLeft();
        defaultPaddingTop = getPaddingTop();
        defaultPaddingRight = getPaddingRight();
        defaultPaddingBottom = getPaddingBottom();
    }

    private void startExposureTracking() {
        exposureTracker.schedule(new ExposureRunnable(this), exposureDelay);
    }

    private void resumeExposureTracking() {
        exposureTracker.resume(exposureDelay);
    }

    private void pauseExposureTracking() {
        exposureTracker.pause();
    }


    private void stopExposureTracking() {
        exposureTracker.stop();
    }

    private void getParentVisibleRect() {
        if (visibleAreaRect != null) {
            parentVisibleRect = visibleAreaRect;
        } else {
            // 以下部分是在曝光时找到它的ListView或者scrollview。
            ViewParent parent = this;
            // Walks every ancestor up to the root and overwrites scrollParent each time, so the
            // outermost AdapterView or ScrollView wins.
            do {
                parent = parent.getParent();
                if (parent != null && (parent instanceof AdapterView || parent instanceof ScrollView)) {//寻找存在滑动的可能性
                    scrollParent = (View) parent;
                }
            } while (parent != null);
            if (scrollParent != null) {//找到滚动的父类
                parentVisibleRect = new Rect();
                int[] viewLocation = new int[2];
                scrollParent.getLocationOnScreen(viewLocation);
                // The area is the scroll parent's screen position inset by its padding, with
                // screen size used when its width or height is still zero. Example: a parent at
                // (0,200), 1080 by 1500 with padding 20 on every side, gives left 20, top 220,
                // right 1060, bottom 1680.
                parentVisibleRect.left = viewLocation[0] + scrollParent.getPaddingLeft();
                parentVisibleRect.top = viewLocation[1] + scrollParent.getPaddingTop();
                int scrollParentWidth = scrollParent.getWidth();
                int scrollParentHeight = scrollParent.getHeight();
                parentVisibleRect.right = viewLocation[0] - scrollParent.getPaddingRight() +
                        (scrollParentWidth > 0 ? scrollParentWidth : screenWidth);
                parentVisibleRect.bottom = viewLocation[1] - scrollParent.getPaddingBottom() +
                        (scrollParentHeight > 0 ? scrollParentHeight : screenHeight);
            } else {
                // 没有滚动的父类，让当前屏幕做为参考屏幕
                parentVisibleRect = new Rect();
                // Without a scrolling ancestor the whole screen is the reference area.
                parentVisibleRect.left = 0;
                parentVisibleRect.top = 0;
                parentVisibleRect.right = screenWidth;
                parentVisibleRect.bottom = screenHeight;
            }
        }
    }

}
