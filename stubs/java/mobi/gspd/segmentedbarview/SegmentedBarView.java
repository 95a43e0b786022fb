// Stands in for the segmented-bar library's SegmentedBarView: a bar of coloured ranges with a mark at
// the value; the value and ranges are also given as its content description.
package mobi.gspd.segmentedbarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SegmentedBarView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Segment> segments = new ArrayList<>();
    private float value;

    /**
     * Ignores the layout attributes: text is fixed at 12 sp and the value mark is a plain black
     * bar, where the library styles the bar, texts and value sign from XML.
     */
    public SegmentedBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setValue(float value) {
        this.value = value;
        describe();
    }

    public void setSegments(List<Segment> segments) {
        this.segments = segments;
        describe();
    }

    private void describe() {
        StringBuilder text = new StringBuilder().append(Math.round(value));
        for (Segment segment : segments) {
            text.append(", ").append(segment.text).append(' ')
                    .append(Math.round(segment.minValue)).append('-').append(Math.round(segment.maxValue));
        }
        setContentDescription(text);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (segments.isEmpty()) {
            return;
        }
        float min = segments.get(0).minValue;
        float max = segments.get(0).maxValue;
        for (Segment segment : segments) {
            min = Math.min(min, segment.minValue);
            max = Math.max(max, segment.maxValue);
        }
        float scale = max > min ? getWidth() / (max - min) : 0;
        float barBottom = getHeight() / 2f;
        for (Segment segment : segments) {
            float left = (segment.minValue - min) * scale;
            float right = (segment.maxValue - min) * scale;
            paint.setColor(segment.color);
            canvas.drawRect(left, 0, right, barBottom, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText(segment.text, left, getHeight(), paint);
        }
        float x = (Math.max(min, Math.min(max, value)) - min) * scale;
        paint.setColor(Color.BLACK);
        canvas.drawRect(x - 2, 0, x + 2, barBottom, paint);
    }
}
