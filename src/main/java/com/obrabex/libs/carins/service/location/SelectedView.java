/*
 * A vertical letter strip: draws each character of the selection text in a column, one row per
 * letter, and maps touches to rows. A press or a move into a new row reports the row's index and
 * letter to the listener; lifting or cancelling clears the selection. The row height is the
 * spacing plus the font's ascent, worked out at measure time, so drawing and touch mapping both
 * use the value from the last measure. The paint is made lazily from ViewParams and updated when
 * new params are set.
 */
package com.obrabex.libs.carins.service.location;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class SelectedView extends View {

    /**
     * True between a press inside the rows and the matching up event; an up with no press under
     * way clears nothing.
     */
    private boolean isTouching = false;
    private ViewParams viewParams = new ViewParams();
    private TextPaint textPaint;
    private String selectionText;
    private float itemHeight = 0;
    /**
     * -1 means no row is selected.
     */
    private int selectedIndex = -1;
    private OnLetterSelectedListener selectedListener;

    public SelectedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SelectedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectedView(Context context) {
        super(context);
    }

    /**
     * The ascent is negative, so the height is spacing plus the ascent's size, e.g. spacing 18 and
     * ascent -39 give 57 px.
     */
    private float getTextBaseline() {
        float contentHeight;
        TextPaint paint = getPaint();
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();

        float ascent = fontMetrics.ascent;
        contentHeight = viewParams.itemSpacing - ascent;

        return contentHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // itemHeight stays 0 until the first measure.
        itemHeight = getTextBaseline();

        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    private int measureHeight(int measureSpec) {
        // The wanted height is rows times row height plus vertical padding, e.g. 26 rows of 57 px
        // give 1482; AT_MOST takes the limit only when it is below the rows' height without
        // padding, so a limit of 1200 gives 1200.
        int result = (int) (getSelectedSize() * itemHeight + getPaddingTop() + getPaddingBottom());

        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else if (mode == MeasureSpec.AT_MOST) {
            if (size < getSelectedSize() * itemHeight) {
                result = size;
            }
        }

        return result;
    }

    private int measureWidth(int measureSpec) {
        // The width is one row height, making square cells, plus horizontal padding; AT_MOST caps
        // it the same way as the height.
        int result = (int) itemHeight + getPaddingLeft() + getPaddingRight();

        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if(mode == MeasureSpec.EXACTLY){
            result = size;
        }else if(mode == MeasureSpec.AT_MOST){
            if (size < itemHeight) {
                result = size;
            }
        }

        return result;
    }

    private TextPaint getPaint() {
        if (textPaint != null) {
            return textPaint;
        } else {
            // Made on first use with the params current then; setViewParams updates it afterwards.
            textPaint = new TextPaint();
            textPaint.setTextSize(viewParams.textSize);
            textPaint.setColor(viewParams.textColor);
            textPaint.setTextAlign(Paint.Align.CENTER);
            return textPaint;
        }
    }

    /**
     * Converts a size in SP to pixels, using the context's display metrics,
     * or the system's when the context is null.
     */
    public static float spToPx(Context context, int sp) {
        final Resources r;

        if (context == null)
            r = Resources.getSystem();
        else
            r = context.getResources();

        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                r.getDisplayMetrics());
    }

    private int getSelectedSize(){
        if(selectionText == null){
            return 0;
        }else{
            return selectionText.length();
        }
    }

    private char letterAt(int index){
        // A null selectionText, or an index outside it, yields a space.
        if(selectionText == null || index < 0 || index >= selectionText.length()){
            return ' ';
        }else{
            return selectionText.charAt(index);
        }
    }

    private void drawLetters(Canvas canvas){
        int count = getSelectedSize();
        if(count <= 0){
            return ;
        }
        canvas.save();
        TextPaint paint = getPaint();
        // The baseline starts half the spacing plus the ascent below the row's top, leaving about
        // half the spacing above the glyphs and half below the baseline.
        float half = viewParams.itemSpacing / 2;
        float ascentHeight = Math.abs(paint.getFontMetrics().ascent);
        float drawY = half + ascentHeight;
        for(int i = 0; i < getSelectedSize(); ++ i){
            // With CENTER alignment, x is the middle of the rightmost itemHeight-wide column
            // inside the right padding.
            float drawX = getMeasuredWidth() - itemHeight / 2 - getPaddingRight();
            canvas.drawText("" + letterAt(i), drawX, drawY + getPaddingTop(), paint);
            drawY += itemHeight;
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean result = true;

        // A cancel always clears; an up clears only while a touch is under way.
        if((isTouching && event.getAction() == MotionEvent.ACTION_UP) || event.getAction() == MotionEvent.ACTION_CANCEL){
            isTouching = false;
            resetSelection();
        }else{

            // Rows start below the top padding, as drawLetters draws them.
            float positionY = event.getY() - getPaddingTop();

            // Touches above the first row or below the last row are consumed but change nothing.
            if(!(positionY >= 0 && isWithinBounds(positionY))){
                return result;
            }

            // A press always reports its row, even the one already selected.
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                isTouching = true;
                int index = indexAt(positionY);
                selectIndex(index);
            }else if(event.getAction() == MotionEvent.ACTION_MOVE){
                isTouching = true;
                int index = indexAt(positionY);
                updateSelection(index);
            }
        }
        return result;
    }

    private boolean isWithinBounds(float positionY){
        // The bottom edge itself counts as inside, e.g. 26 rows of 57 px accept y = 1482.
        if(positionY <= getSelectedSize() * itemHeight){
            return true;
        }else{
            return false;
        }
    }

    private int indexAt(float positionY){
        // Truncation picks the row; y = 1482 gives 26, which the clamp turns into the last row,
        // 25.
        int index = (int)(positionY / itemHeight);

        if(index >= getSelectedSize()){
            index = getSelectedSize() - 1;
        }
        return index;
    }

    private void selectIndex(int index){
        selectedIndex = index;
        if(selectedListener != null){
            selectedListener.onSelected(selectedIndex, letterAt(selectedIndex));
        }
    }

    private void updateSelection(int index){
        // A move reports only when it enters a different row, so the listener is not called again
        // while the finger stays in one row.
        if(selectedIndex >= 0 && selectedIndex == index){

        }else{
            selectedIndex = index;
            if(selectedListener != null){
                selectedListener.onSelected(selectedIndex, letterAt(selectedIndex));
            }
        }
    }

    /**
     * Clearing notifies the listener even when nothing was selected.
     */
    private void resetSelection(){
        selectedIndex = -1;
        if(selectedListener != null){
            selectedListener.onSelectionCleared();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawLetters(canvas);
    }

    public ViewParams getViewParams() {
        return viewParams;
    }

    /**
     * The new params replace the object the paint was built from, so the paint's colour and size
     * are set again from them.
     */
    public void setViewParams(ViewParams viewParams) {
        this.viewParams = viewParams;
        getPaint().setColor(viewParams.textColor);
        getPaint().setTextSize(viewParams.textSize);
        // The row height follows the text size and spacing: measure again, then redraw.
        requestLayout();
        invalidate();
    }

    public void setOnSelectedListener(OnLetterSelectedListener listener){
        selectedListener = listener;
    }

    public void setSelecteMent(String letters){
        selectionText = letters;
        // The height follows the letter count: measure again, then redraw.
        requestLayout();
        invalidate();
    }

}
