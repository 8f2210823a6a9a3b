/*
 * Full-page overlay with three visible modes and a hidden one. showLoading shows the loading
 * layout with three endless animations; showError shows a fixed message, an error image and the
 * retry button; showTips shows the texts and image stored earlier by setTips. showError, showTips
 * and hide first stop the running animators, and hide also removes the view from layout. The view
 * installs a TouchBlockListener on itself and a RetryClickListener on the retry button.
 */
package com.obrabex.libs.carins.common.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.libs.carins.R;

public class PageTipsView extends AbsPageTipsView {

    /**
     * Set through setOnRetryClickListener and package-private, so classes in this package can read
     * it.
     */
    RetryCallback retryListener;
    private View loadingLayout;

    private TextView primaryTipsText;
    private TextView secondaryTipsText;

    private ColorButton retryButton;

    private ImageView npcImage;
    private ImageView loadingCircleOutside;
    private ImageView loadingCircleInside;
    private ImageView loadingAnimWord;

    /**
     * Stored by setTips and shown only by showTips; empty values leave the text views untouched.
     */
    private CharSequence primaryTips;
    private CharSequence secondaryTips;

    private ObjectAnimator innerRotateAnimator;
    private ObjectAnimator outerRotateAnimator;
    private ObjectAnimator wordFloatAnimator;

    /**
     * Stays 0 until setTips is called.
     */
    private int tipsImageResId;

    public PageTipsView(Context context) {
        super(context);
        initViews(context);
    }

    public PageTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PageTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // With attachToRoot true, the layout becomes a child of this view and inflate returns this
        // view, so the lookups below search this view's own tree.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_page_tips, this, true);
        loadingLayout = view.findViewById(R.id.page_tips_layout_loading);
        loadingCircleOutside = (ImageView) view.findViewById(R.id.page_tips_img_loading_circle_outside);
        loadingCircleInside = (ImageView) view.findViewById(R.id.page_tips_img_loading_circle_inside);
        loadingAnimWord = (ImageView) view.findViewById(R.id.page_tips_img_loading_anim_word);
        npcImage = (ImageView) view.findViewById(R.id.page_tips_img_npc);
        primaryTipsText = (TextView) view.findViewById(R.id.page_tips_txt_tips1);
        secondaryTipsText = (TextView) view.findViewById(R.id.page_tips_txt_tips2);
        retryButton = (ColorButton) view.findViewById(R.id.page_tips_btn_retry);
        retryButton.setOnClickListener(new RetryClickListener(this));
        setOnTouchListener(new TouchBlockListener(this));
    }

    /**
     * Each animator is ended only if it exists and is still running; the references are kept and
     * get replaced by the next showLoading.
     */
    private void cancelAnimators() {
        if (innerRotateAnimator != null && innerRotateAnimator.isRunning()) {
            innerRotateAnimator.end();
        }

        if (outerRotateAnimator != null && outerRotateAnimator.isRunning()) {
            outerRotateAnimator.end();
        }

        if (wordFloatAnimator != null && wordFloatAnimator.isRunning()) {
            wordFloatAnimator.end();
        }
    }

    @Override
    public void hide() {
        cancelAnimators();
        setVisibility(GONE);
    }

    /**
     * Only stores the values; nothing changes on screen until showTips runs.
     */
    public void setTips(int npcImageResId, CharSequence primaryTips,
                        CharSequence secondaryTips) {
        this.tipsImageResId = npcImageResId;
        this.primaryTips = primaryTips;
        this.secondaryTips = secondaryTips;
    }

    @Override
    public void showLoading() {
        // Further down, npcImage is made INVISIBLE rather than GONE, so it keeps its space in the
        // layout while loading.
        setVisibility(VISIBLE);
        loadingLayout.setVisibility(VISIBLE);
        primaryTipsText.setVisibility(VISIBLE);
        // 清除提示
        secondaryTipsText.setVisibility(GONE);
        // 清除npc图
        npcImage.setVisibility(INVISIBLE);
        // 清除button
        retryButton.setVisibility(GONE);

        // 设置提示
        primaryTipsText.setText("正在加载...");

        // 开启硬件加速
        loadingCircleInside.setLayerType(LAYER_TYPE_HARDWARE, null);
        loadingCircleOutside.setLayerType(LAYER_TYPE_HARDWARE, null);
        loadingAnimWord.setLayerType(LAYER_TYPE_HARDWARE, null);

        // 开始旋转动画
        innerRotateAnimator = ObjectAnimator.ofFloat(loadingCircleInside, "rotation", 0f, -360f);
        // Repeats forever, until cancelAnimators(). The inner circle turns
        // counter-clockwise at twice the outer one's speed (500 ms vs 1000 ms per turn).
        innerRotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        innerRotateAnimator.setDuration(500L);
        innerRotateAnimator.setInterpolator(new LinearInterpolator());
        innerRotateAnimator.start();

        outerRotateAnimator = ObjectAnimator.ofFloat(loadingCircleOutside, "rotation", 0f, 360f);
        outerRotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        outerRotateAnimator.setDuration(1000L);
        outerRotateAnimator.setInterpolator(new LinearInterpolator());
        outerRotateAnimator.start();

        // The word moves between -2 and 2 pixels on the Y axis. REVERSE mode makes every other
        // repeat run backwards, so one full up-and-down cycle takes 2000 ms.
        wordFloatAnimator = ObjectAnimator.ofFloat(loadingAnimWord, "translationY", -2f, 2f);
        wordFloatAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        wordFloatAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        wordFloatAnimator.setDuration(1000L);
        wordFloatAnimator.setInterpolator(new LinearInterpolator());
        wordFloatAnimator.start();
    }

    /**
     * Ignores the values from setTips: the text and image are fixed, and the secondary text is
     * hidden.
     */
    @Override
    public void showError() {
        cancelAnimators();
        setVisibility(VISIBLE);
        loadingLayout.setVisibility(GONE);
        primaryTipsText.setVisibility(VISIBLE);
        secondaryTipsText.setVisibility(GONE);
        npcImage.setVisibility(VISIBLE);
        retryButton.setVisibility(VISIBLE);
        primaryTipsText.setText("网络出错啦~点击按钮重新加载");
        npcImage.setImageResource(R.drawable.ic_page_tips_npc_error);
    }

    public void showTips() {
        cancelAnimators();
        setVisibility(VISIBLE);
        loadingLayout.setVisibility(GONE);
        primaryTipsText.setVisibility(VISIBLE);
        secondaryTipsText.setVisibility(VISIBLE);
        npcImage.setVisibility(VISIBLE);
        retryButton.setVisibility(GONE);

        // Empty tips keep whatever text the view already shows. For example, calling showTips
        // after showError with an empty primaryTips leaves the error message in place.
        if (!TextUtils.isEmpty(primaryTips)) {
            primaryTipsText.setText(primaryTips);
        }

        if (!TextUtils.isEmpty(secondaryTips)) {
            secondaryTipsText.setText(secondaryTips);
        }

        // If setTips was never called, the id is 0 and the lookup throws; the catch prints the
        // stack trace and leaves the current image.
        try {
            Drawable drawable = getResources().getDrawable(tipsImageResId);
            if (drawable != null) {
                npcImage.setImageDrawable(drawable);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void setOnRetryClickListener(RetryCallback listener) {
        retryListener = listener;
    }
}
