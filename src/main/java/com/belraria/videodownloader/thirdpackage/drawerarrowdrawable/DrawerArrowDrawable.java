/*
 * Draws from one clamped parameter and a flip flag: a rotation about the bounds' center, one fixed
 * middle bar and two outer bars whose endpoints are linearly interpolated. Setters only store a
 * value and invalidate.
 */
package com.belraria.videodownloader.thirdpackage.drawerarrowdrawable;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The menu icon of the title bar: three bars at parameter 0, a back arrow pointing left at
 * parameter 1. In between the bars fold into the arrow while the icon turns half a circle,
 * clockwise, or counter-clockwise when flipped.
 */
public class DrawerArrowDrawable extends Drawable {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private float mParameter;
    private boolean mFlip;

    public DrawerArrowDrawable(Resources resources) {
        mDensity = resources.getDisplayMetrics().density;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(2 * mDensity);
        mPaint.setColor(Color.BLACK);
    }

    public void setStrokeColor(int color) {
        mPaint.setColor(color);
        invalidateSelf();
    }

    public void setFlip(boolean flip) {
        mFlip = flip;
        invalidateSelf();
    }

    public void setParameter(float parameter) {
        // Clamped to 0..1, so the interpolation never overshoots the arrow or the bars.
        mParameter = Math.max(0, Math.min(1, parameter));
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        float half = 9 * mDensity;  // half a bar
        float gap = 6 * mDensity;   // between bars
        float head = 6 * mDensity;  // arrow head, before the half turn it points right
        float p = mParameter;
        // Saved so that the rotation applies only to these strokes and is undone by restore.
        canvas.save();
        // At parameter 1 the canvas has turned 180 degrees, so the right-pointing head drawn below
        // ends up pointing left.
        canvas.rotate((mFlip ? -180 : 180) * p, cx, cy);
        // The middle bar never changes and becomes the arrow's shaft.
        canvas.drawLine(cx - half, cy, cx + half, cy, mPaint);
        // side is -1 for the upper bar and +1 for the lower one.
        for (int side = -1; side <= 1; side += 2) {
            // Each outer bar keeps its right end at x = cx + half while that end moves from the
            // bar's own height to the center, and its left end slides toward the tip. At density 1
            // and p = 0.5, the upper bar runs from (cx - 3, cy - 6) to (cx + 9, cy - 3).
            canvas.drawLine(lerp(cx - half, cx + half - head, p), lerp(cy + side * gap, cy + side * head, p),
                    cx + half, lerp(cy + side * gap, cy, p), mPaint);
        }
        canvas.restore();
    }

    private static float lerp(float from, float to, float t) {
        return from + (to - from) * t;
    }

    @Override
    public int getIntrinsicWidth() {
        // Sized 24 dp square, enough to hold the 18 dp bars at any rotation.
        return (int) (24 * mDensity);
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) (24 * mDensity);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Only the strokes are painted, so the rest of the bounds stays transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
