/*
 * Overlay that either shows a loading row with animated dots or a tappable error row; showLoading,
 * showError and hide switch between these states. Text and images come from fields the setters
 * change, and the changes appear only on the next showLoading or showError call. A tap on the
 * error row calls the registered Callback, which H5Activity uses to retry the load.
 */
package com.elrara.libs.h5;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.TypeEvaluator;

public class H5LoadingView extends RelativeLayout {

    private RelativeLayout loadingLayout;
    private ImageView loadingImageView;
    private TextView loadingDescTxt;
    private TextView loadingAnimTxt;

    private String loadingStr = "正在加载中...";
    private int loadingDrawableId = R.drawable.animation_loading;


    private ObjectAnimator animator;
    private View view;
    private RelativeLayout tipsLayout;
    private TextView tipsTxt;
    private ImageView tipsImageView;

    private Callback errorCallback;
    private String errorStr = "网络不给力，请重新加载";
    private int errorDrawableId = R.drawable.animation_loading;

    public H5LoadingView(Context context) {
        super(context);
        init();
    }

    public H5LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private View.OnClickListener errorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (errorCallback != null) {
                errorCallback.onAction();
            }
        }
    };

    private void init() {
        // Inflated with this view as its parent, so view is the overlay's root, and hiding it
        // hides everything.
        view = LayoutInflater.from(getContext()).inflate(R.layout.h5_loading, this, true);
        tipsLayout = (RelativeLayout)view.findViewById(R.id.loading_tips_layout);
        tipsTxt = (TextView)view.findViewById(R.id.tips_txt);
        tipsImageView = (ImageView)view.findViewById(R.id.tips_img);
        loadingLayout = (RelativeLayout)view.findViewById(R.id.loading_layout);
        loadingImageView = (ImageView)view.findViewById(R.id.loading_img);
        loadingDescTxt = (TextView)view.findViewById(R.id.loading_txt_desc);
        loadingAnimTxt = (TextView)view.findViewById(R.id.loading_txt_anim);
        // The empty listener makes the overlay clickable, so it consumes taps and they never reach
        // the views underneath.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // "text" maps to TextViewWrapper.setText(String). Three values make two intervals, and the
        // evaluator switches halfway through each one. The text therefore runs ".  ", ".. ", "..
        // ", "..." over the four quarters of the interpolated 1500 ms cycle and repeats until
        // cancel().
        animator = ObjectAnimator.ofObject(new TextViewWrapper(loadingAnimTxt),
                "text", new TypeEvaluator<String>() {

                    @Override
                    public String evaluate(float fraction, String startValue, String endValue) {
                        return fraction < 0.5 ? startValue : endValue;
                    }

                }, ".  ", ".. ", "...");

        animator.setDuration(1500);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
    }

    public void setLoadingStr(String loadingStr) {
        this.loadingStr = loadingStr;
    }

    public void setErrorStr(String errorStr) {
        this.errorStr = errorStr;
    }

    public void setErrorDrawable(int id) {
        this.errorDrawableId = id;
    }

    public void setLoadingDrawable(int id) {
        this.loadingDrawableId = id;
    }

    void setErrorCallback(Callback callback) {
        this.errorCallback = callback;
    }

    public void hide() {
        view.setVisibility(View.GONE);
        // Cancelling is needed because the animator repeats forever and would keep setting text on
        // the hidden view.
        animator.cancel();
    }

    public void showError() {
        view.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        tipsLayout.setVisibility(View.VISIBLE);
        tipsTxt.setText(errorStr);
        tipsImageView.setImageResource(errorDrawableId);
        // The retry listener is attached only here, so the row reacts to taps only after an error
        // has been shown.
        tipsLayout.setOnClickListener(errorListener);
        animator.cancel();
    }

    public void showLoading() {
        view.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        tipsLayout.setVisibility(View.GONE);
        loadingDescTxt.setText(loadingStr);
        // Both images get the loading drawable; showError later sets tipsImageView again.
        tipsImageView.setImageResource(loadingDrawableId);
        loadingImageView.setImageResource(loadingDrawableId);
        animator.start();
    }

    public interface Callback {

        void onAction();
    }
    
    // 供动画通过 "text" 属性设置文字
    private class TextViewWrapper {
        private final TextView textView;

        public TextViewWrapper(TextView textView) {
            this.textView = textView;
        }

        public void setText(String text) {
            textView.setText(text);
        }
    }
}
