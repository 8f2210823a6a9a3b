/*
 * A TextView drawn as a button whose text color, fill, stroke and corner radii come from the
 * ColorButton styled attributes. Every constructor ends in init, which reads the attributes into
 * fields and then builds a ColorStateList for the text and a StateListDrawable for the background.
 * Pressed, focused and selected all share the selected look, disabled has its own look, and every
 * other state uses the normal look.
 */
package com.obrabex.libs.carins.common.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obrabex.libs.carins.R;

public class ColorButton extends TextView {
    /**
     * Background
     */
    // 正常背景色
    private int normalBackgroundColor;
    // 选中背景色
    private int selectedBackgroundColor;
    // 禁用背景色
    private int disableBackgroundColor;


    /**
     * Text
     */
    // 正常文字色
    private int normalTextColor;
    // 选中文字色
    private int selectedTextColor;
    // 禁用文字色
    private int disableTextColor;
    
    /**
     * Stroke
     */
    // 正常描边色
    private int normalStrokeColor;
    // 选中描边色
    private int selectedStrokeColor;
    // 禁用描边色
    private int disableStrokeColor;
    
    /**
     * Stroke widths in pixels, read with getDimensionPixelSize and defaulting to 0.
     */
    private int normalStrokeWidth;
    private int selectedStrokeWidth;
    private int disableStrokeWidth;

    // 背景圆角
    private int backgroundCorner;
    
    // 背景左上角圆角
    private int backgroundTopLeftCorner;
    
    // 背景右上角圆角
    private int backgroundTopRightCorner;
    
    // 背景左下角圆角
    private int backgroundBottomLeftCorner;
    
    // 背景右下角圆角
    private int backgroundBottomRightCorner;

    /**
     * Chains down to the three-argument constructor, the only one that calls init.
     */
    public ColorButton(Context context) {
        this(context, null);
    }

    public ColorButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * A ColorStateList uses the first row whose states all match, so order matters: a button that
     * is disabled and also selected, focused or pressed shows selectedTextColor. The empty last
     * row matches any state and must stay last.
     */
    private void setTextColorStates() {
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_selected },
                new int[] { android.R.attr.state_focused },
                new int[] { android.R.attr.state_pressed },
                new int[] { -android.R.attr.state_enabled },
                new int[] {}
        };

        int[] colors = new int[] {
                selectedTextColor,
                selectedTextColor,
                selectedTextColor,
                disableTextColor,
                normalTextColor
        };
        ColorStateList colorList = new ColorStateList(states, colors);
        this.setTextColor(colorList);
    }

    /**
     * readAttributes must come first, because the other two steps only read the fields it sets.
     */
    private void init(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);
        setTextColorStates();
        applyBackground();
    }

    private void applyBackground() {
        Drawable normalBackground, selectedBackground, disableBackground;

        // The three drawables share one radii array, but each gets its own fill and stroke.
        GradientDrawable normal = new GradientDrawable();
        GradientDrawable selected = new GradientDrawable();
        GradientDrawable disable = new GradientDrawable();
        
        // 设置不同角圆角
        float[] cornerRadii = getCornerRadiiFloats();
        // 点击态背景
        int[] pressedState = new int[] { android.R.attr.state_pressed };
        // 获得焦点状态
        int[] focusedState = new int[] { android.R.attr.state_focused };
        // 选中态背景
        int[] selectedState = new int[] { android.R.attr.state_selected };
        // disable背景
        int[] disableState = new int[] { -android.R.attr.state_enabled };
        // 默认背景
        int[] defaultState = new int[0];

        // Only fill, corners and stroke are set, so the shape stays the GradientDrawable default
        // rectangle.
        normal.setColor(normalBackgroundColor);
        normal.setCornerRadii(cornerRadii);
        normal.setStroke(normalStrokeWidth, normalStrokeColor);
        selected.setColor(selectedBackgroundColor);
        selected.setCornerRadii(cornerRadii);
        selected.setStroke(selectedStrokeWidth, selectedStrokeColor);
        disable.setColor(disableBackgroundColor);
        disable.setCornerRadii(cornerRadii);
        disable.setStroke(disableStrokeWidth, disableStrokeColor);

        normalBackground = normal;
        selectedBackground = selected;
        disableBackground = disable;

        // StateListDrawable also picks the first matching entry, so pressed, focused and selected
        // win over disabled, and the empty default set must be added last.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(pressedState, selectedBackground);
        stateListDrawable.addState(focusedState, selectedBackground);// 获得焦点
        stateListDrawable.addState(selectedState, selectedBackground);
        stateListDrawable.addState(disableState, disableBackground);
        stateListDrawable.addState(defaultState, normalBackground);

        // 设置背景
        setBackgroundDrawable(stateListDrawable);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Both default style arguments are 0, so the defStyle passed to the constructor plays no
        // part in resolving these values.
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.ColorButton, 0, 0);

        // Every color defaults to white when its attribute is missing, so a button with no
        // attributes has white text on a white fill.
        try {
            normalBackgroundColor = array.getColor(R.styleable.ColorButton_normalBackgroundColor,
                    Color.parseColor("#ffffff"));
            selectedBackgroundColor = array.getColor(R.styleable.ColorButton_selectedBackgroundColor,
                    Color.parseColor("#ffffff"));
            disableBackgroundColor = array.getColor(R.styleable.ColorButton_disableBackgroundColor,
                    Color.parseColor("#ffffff"));
            normalTextColor = array.getColor(R.styleable.ColorButton_normalTextColor,
                    Color.parseColor("#ffffff"));
            selectedTextColor = array.getColor(R.styleable.ColorButton_selectedTextColor,
                    Color.parseColor("#ffffff"));
            disableTextColor = array.getColor(R.styleable.ColorButton_disableTextColor,
                    Color.parseColor("#ffffff"));
            
            normalStrokeColor = array.getColor(R.styleable.ColorButton_normalStrokeColor,
                    Color.parseColor("#ffffff"));
            selectedStrokeColor = array.getColor(R.styleable.ColorButton_selectedStrokeColor,
                    Color.parseColor("#ffffff"));
            disableStrokeColor = array.getColor(R.styleable.ColorButton_disableStrokeColor,
                    Color.parseColor("#ffffff"));
            
            normalStrokeWidth = array.getDimensionPixelSize(R.styleable.ColorButton_normalStrokeWidth, 0);
            selectedStrokeWidth = array.getDimensionPixelSize(R.styleable.ColorButton_selectedStrokeWidth, 0);
            disableStrokeWidth = array.getDimensionPixelSize(R.styleable.ColorButton_disableStrokeWidth, 0);
            
            // backgroundCorner is the fallback radius for any corner whose own attribute is 0 or
            // missing.
            backgroundCorner = array.getDimensionPixelSize(R.styleable.ColorButton_backgroundCorner, 0);
            backgroundTopLeftCorner = array.getDimensionPixelSize(R.styleable.ColorButton_backgroundTopLeftCorner, 0);
            backgroundTopRightCorner = array.getDimensionPixelSize(R.styleable.ColorButton_backgroundTopRightCorner, 0);
            backgroundBottomLeftCorner = array.getDimensionPixelSize(R.styleable.ColorButton_backgroundBottomLeftCorner, 0);
            backgroundBottomRightCorner = array.getDimensionPixelSize(R.styleable.ColorButton_backgroundBottomRightCorner, 0);
        } finally {
            // Recycled in finally so the TypedArray is released even if a lookup throws.
            array.recycle();
        }
    }
    
    /**
     * Builds the eight values that GradientDrawable.setCornerRadii expects: an x and a y radius
     * for each corner, in the order top-left, top-right, bottom-right, bottom-left. A corner
     * attribute of 0 falls back to backgroundCorner. Example: backgroundCorner 8 and
     * backgroundTopRightCorner 12, with the others 0, give [8, 8, 12, 12, 8, 8, 8, 8].
     */
    private float[] getCornerRadiiFloats() {
        float cornerRadii[] = new float[8];
        float topLeft = backgroundTopLeftCorner == 0 ? backgroundCorner : backgroundTopLeftCorner;
        cornerRadii[1] = topLeft;
        cornerRadii[0] = topLeft;
        
        float topRight = backgroundTopRightCorner == 0 ? backgroundCorner : backgroundTopRightCorner;
        cornerRadii[3] = topRight;
        cornerRadii[2] = topRight;
        
        float bottomRight = backgroundBottomRightCorner == 0 ? backgroundCorner : backgroundBottomRightCorner;
        cornerRadii[5] = bottomRight;
        cornerRadii[4] = bottomRight;
        
        float bottomLeft = backgroundBottomLeftCorner == 0 ? backgroundCorner : backgroundBottomLeftCorner;
        cornerRadii[7] = bottomLeft;
        cornerRadii[6] = bottomLeft;
        return cornerRadii;
    }
}
