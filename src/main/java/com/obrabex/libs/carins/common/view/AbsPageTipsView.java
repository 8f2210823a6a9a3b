/*
 * Abstract RelativeLayout for a page overlay that subclasses switch between hidden, loading and
 * error states. The constructors only forward to RelativeLayout, and the four-argument one needs
 * API level 21 or later.
 */
package com.obrabex.libs.carins.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class AbsPageTipsView extends RelativeLayout {

    public AbsPageTipsView(Context context) {
        super(context);
    }

    public AbsPageTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsPageTipsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AbsPageTipsView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public abstract void hide();

    public abstract void showLoading();

    public abstract void showError();


}
