/*
 * Draws, on each onDraw, a full translucent-white track and over it an arc in main_color whose
 * sweep is proportional to the value from setValue.
 */
package com.belraria.videodownloader.thirdpackage.customview.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.belraria.videodownloader.R;

/**
 * A download progress ring: a faint circle that fills clockwise from the top as the value goes
 * from 0 to 100.
 */
public class CircleProgressView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private float mValue;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setValue(float value) {
        // Clamped to 0..100, so 150 draws a full ring and -5 an empty one. invalidate schedules
        // the redraw.
        mValue = Math.max(0, Math.min(100, value));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by half the stroke keeps the 3 dp line inside the view instead of clipping at
        // its edges.
        float inset = mPaint.getStrokeWidth() / 2;
        mOval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        mPaint.setColor(0x4DFFFFFF);
        canvas.drawOval(mOval, mPaint);
        mPaint.setColor(getResources().getColor(R.color.main_color));
        // Starts at -90 degrees (the top); the sweep is 360 * value / 100, so 25 sweeps 90
        // degrees.
        canvas.drawArc(mOval, -90, 360 * mValue / 100, false, mPaint);
    }
}
