// Stands in for the FitChart library's FitChart: a ring filled in proportion to the value between its
// minimum and maximum; "value / maximum" is also given as its content description.
package com.txusballesteros.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class FitChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float minValue;
    private float maxValue = 100;
    private float value;

    /**
     * Ignores the layout attributes: the stroke is fixed at 8 dp and the colours at light grey and
     * green, where the FitChart library reads stroke size and colours from XML.
     */
    public FitChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
        describe();
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        describe();
    }

    public void setValue(float value) {
        this.value = value;
        describe();
    }

    private void describe() {
        setContentDescription(Math.round(value) + " / " + Math.round(maxValue));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        float part = maxValue > minValue ? (value - minValue) / (maxValue - minValue) : 0;
        paint.setColor(Color.GREEN);
        canvas.drawArc(oval, -90, 360 * Math.max(0, Math.min(1, part)), false, paint);
    }
}
