/*
 * Paints a bitmap as a filled circle through a BitmapShader on an anti-aliased Paint.
 * onBoundsChange works out the centre, the radius and the shader matrix once per bounds change,
 * and draw only paints the circle with them. Alpha and colour filter go to the same paint.
 */
package com.elrara.libs.bitmaploader.displayer;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws the bitmap inside the largest circle that fits the bounds. The bitmap is scaled to cover
 * the bounds and centred (like centerCrop), so a non-square picture loses its edges, not its shape.
 */
public class CircleDrawable extends Drawable {

    private final Bitmap bitmap;
    private final BitmapShader shader;
    private final Paint paint;
    private final Matrix shaderMatrix = new Matrix();

    /**
     * These are zero until bounds are first set, so a draw before that paints nothing.
     */
    private float centerX;
    private float centerY;
    private float radius;

    public CircleDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        // CLAMP would stretch the edge pixels past the bitmap, but the cover scale means that area
        // never falls inside the circle.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        centerX = bounds.exactCenterX();
        centerY = bounds.exactCenterY();
        // Half the shorter side, so the circle touches the nearer pair of edges; bounds of 100x60
        // give a radius of 30.
        radius = Math.min(bounds.width(), bounds.height()) / 2f;

        // Scale so the bitmap covers the bounds in both directions, then centre it on them.
        float scale = Math.max(bounds.width() / (float) bitmap.getWidth(),
                bounds.height() / (float) bitmap.getHeight());
        // Worked example: bounds of 100x60 at the origin and a 200x100 bitmap give a centre of
        // (50, 30) and a scale of max(0.5, 0.6) = 0.6. The bitmap becomes 120x60 and is shifted by
        // -10 in x and 0 in y, which cuts 10 pixels off each side.
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate(centerX - bitmap.getWidth() * scale / 2f,
                centerY - bitmap.getHeight() * scale / 2f);
        shader.setLocalMatrix(shaderMatrix);
    }

    @Override
    public void draw(Canvas canvas) {
        // Only the circle is drawn, so the area outside it keeps whatever lies beneath.
        canvas.drawCircle(centerX, centerY, radius, paint);
    }

    /**
     * Without bounds from a view, the drawable has the bitmap's own size.
     */
    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getOpacity() {
        // The corners outside the circle stay transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }
}
