/*
 * An ImageView whose width is one equal share of the screen width, so a row of count such views
 * spans the screen. The share is fixed in the constructor and written into the layout params on
 * every measure pass. FIT_XY stretches the image to fill that width.
 */
package com.elrara.apps.carcalc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elrara.apps.carcalc.R;
import com.obrabex.libs.common.util.DeviceInfo;

public class SlidingCursorImageView extends ImageView {

	private int imgWidth = 0;
	/**
	 * Stays 1 when the count attribute is absent, giving full screen width.
	 */
	private int count = 1;
	
	public SlidingCursorImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.slidingCursor);
        if (ta.hasValue(R.styleable.slidingCursor_count)) {
            count = ta.getInteger(R.styleable.slidingCursor_count, 3);
        }
		ta.recycle();
		// For example, a 1080 px screen with count 3 gives 360 px.
		imgWidth = (int) (1.0f*DeviceInfo.getScreenWidth(getContext())/count);
		setScaleType(ScaleType.FIT_XY);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		initSize();
	}

    public void initSize() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Needs layout params to be set already, as they are once a parent measures the view.
        lp.width = imgWidth;
        setLayoutParams(lp);
    }
	
	public int getCount(){
		return count;
	}
	

	
}
