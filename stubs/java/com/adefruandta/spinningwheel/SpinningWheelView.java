// Stands in for the spinning-wheel library's SpinningWheelView: items drawn as slices, turned by a
// main-looper timer until it stops and reports the item under the pointer at the top.
package com.adefruandta.spinningwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SpinningWheelView extends View {
    private static final int[] DEFAULT_COLORS = {0xFFE53935, 0xFF1E88E5, 0xFF43A047, 0xFFFDD835, 0xFF8E24AA, 0xFFFB8C00};
    private static final float POINTER_ANGLE = 270;

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private List<?> items = new ArrayList<>();
    private int[] colors = DEFAULT_COLORS;
    // where the first slice starts, in degrees clockwise from three o'clock
    private float angle;
    private OnRotationListener listener;

    public SpinningWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setItems(List<?> items) {
        this.items = items;
        setContentDescription(TextUtils.join(", ", items));
        invalidate();
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    public void setOnRotationListener(OnRotationListener listener) {
        this.listener = listener;
    }

    // Each tick turns the wheel by a step that starts near maxAngle and shrinks to nothing at the end.
    public void rotate(float maxAngle, final long duration, final long interval) {
        final long start = SystemClock.uptimeMillis();
        final float firstStep = maxAngle * (0.5f + random.nextFloat() / 2);
        if (listener != null) {
            listener.onRotation();
        }
        handler.post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                long left = duration - (SystemClock.uptimeMillis() - start);
                if (left > 0) {
                    angle = (angle + firstStep * left / duration) % 360;
                    invalidate();
                    handler.postDelayed(this, interval);
                } else if (listener != null) {
                    listener.onStopRotation(items.get(indexUnderPointer()));
                }
            }
        });
    }

    private int indexUnderPointer() {
        float sweep = 360f / items.size();
        float fromFirst = ((POINTER_ANGLE - angle) % 360 + 360) % 360;
        return Math.min((int) (fromFirst / sweep), items.size() - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float sweep = 360f / items.size();
        for (int i = 0; i < items.size(); i++) {
            float start = angle + i * sweep;
            slicePaint.setColor(colors[i % colors.length]);
            canvas.drawArc(oval, start, sweep, true, slicePaint);
            canvas.save();
            canvas.rotate(start + sweep / 2, cx, cy);
            canvas.drawText(String.valueOf(items.get(i)), cx + radius * 0.3f, cy, textPaint);
            canvas.restore();
        }
    }

    public interface OnRotationListener<T> {
        void onRotation();

        void onStopRotation(T item);
    }
}
