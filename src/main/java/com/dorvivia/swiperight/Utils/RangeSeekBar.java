/*
 * Draws a gray track, the selected span in the thumb color between two round thumbs, and each
 * thumb's value above it. valueToX and xToValue map between values and pixels along the track,
 * which is inset by one thumb radius at each end; onDraw uses the first and onTouchEvent the
 * second. The touch that starts a gesture picks which thumb moves, and the setters clamp every
 * change so absoluteMin ≤ selectedMin ≤ selectedMax ≤ absoluteMax always holds.
 */
package com.dorvivia.swiperight.Utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.appfactory.swipely.R;

/**
 * A bar with two thumbs that select a whole-number range inside the absolute range set by the
 * absoluteMinValue and absoluteMaxValue attributes of its layout.
 */
public class RangeSeekBar extends View {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Ten density-independent pixels converted to pixels, which is also the track's inset at each
     * end.
     */
    private final float thumbRadius;
    private final int absoluteMin;
    private final int absoluteMax;
    private int selectedMin;
    private int selectedMax;
    /**
     * Chosen on ACTION_DOWN and kept for the rest of the gesture.
     */
    private boolean draggingMin;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeSeekBar);
        // Missing attributes default to 0 and 100, and the selection starts as the whole range.
        int min = a.getInt(R.styleable.RangeSeekBar_absoluteMinValue, 0);
        int max = a.getInt(R.styleable.RangeSeekBar_absoluteMaxValue, 100);
        a.recycle();
        absoluteMin = min;
        absoluteMax = max;
        selectedMin = absoluteMin;
        selectedMax = absoluteMax;

        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        linePaint.setStrokeWidth(3 * density);
        linePaint.setColor(Color.LTGRAY);
        thumbPaint.setColor(Color.rgb(255, 88, 100));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
    }

    public void setSelectedMinValue(Number value) {
        // The value is truncated to an int, then clamped between absoluteMin and the current upper
        // value. With 18..55 and upper 40, 45 becomes 40 and 10 becomes 18. To move a range
        // upward, set the maximum first, or the minimum is held at the old maximum.
        selectedMin = Math.max(absoluteMin, Math.min(value.intValue(), selectedMax));
        invalidate();
    }

    public void setSelectedMaxValue(Number value) {
        // Clamped between the current lower value and absoluteMax, the mirror of
        // setSelectedMinValue.
        selectedMax = Math.min(absoluteMax, Math.max(value.intValue(), selectedMin));
        invalidate();
    }

    public Number getSelectedMinValue() {
        return Integer.valueOf(selectedMin);
    }

    public Number getSelectedMaxValue() {
        return Integer.valueOf(selectedMax);
    }

    private float lineLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float lineRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float valueToX(int value) {
        // Kept at least 1 so an absolute range of zero does not divide by zero.
        int range = Math.max(1, absoluteMax - absoluteMin);
        // With 18..55 and a track from x=20 to x=390, value 36 gives 20 + 18 * 370 / 37 = 200.
        return lineLeft() + (value - absoluteMin) * (lineRight() - lineLeft()) / range;
    }

    private int xToValue(float x) {
        float width = Math.max(1f, lineRight() - lineLeft());
        // Clamped to 0..1, so dragging past either end gives that end's value.
        float fraction = Math.max(0f, Math.min(1f, (x - lineLeft()) / width));
        // Rounded to the nearest whole value, so in the example above x=200 maps back to 36.
        return absoluteMin + Math.round(fraction * (absoluteMax - absoluteMin));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The text baseline sits one text size below the top, and the track half a text size plus
        // one thumb radius lower still.
        float lineY = getPaddingTop() + textPaint.getTextSize() * 1.5f + thumbRadius;
        float minX = valueToX(selectedMin);
        float maxX = valueToX(selectedMax);
        // linePaint is recolored for the selected span below, so it is reset to gray on every
        // draw.
        linePaint.setColor(Color.LTGRAY);
        canvas.drawLine(lineLeft(), lineY, lineRight(), lineY, linePaint);
        linePaint.setColor(thumbPaint.getColor());
        canvas.drawLine(minX, lineY, maxX, lineY, linePaint);
        canvas.drawCircle(minX, lineY, thumbRadius, thumbPaint);
        canvas.drawCircle(maxX, lineY, thumbRadius, thumbPaint);
        float textY = getPaddingTop() + textPaint.getTextSize();
        // The paint's CENTER alignment centers each label over its thumb.
        canvas.drawText(String.valueOf(selectedMin), minX, textY, textPaint);
        canvas.drawText(String.valueOf(selectedMax), maxX, textY, textPaint);
    }

    /**
     * A touch grabs the nearer thumb and dragging moves it. When the thumbs overlap, a touch left
     * of them grabs the lower one.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            float minX = valueToX(selectedMin);
            // A touch right of two overlapping thumbs grabs the upper one, since neither distance
            // is strictly smaller.
            draggingMin = Math.abs(x - minX) < Math.abs(x - valueToX(selectedMax)) || x < minX;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            if (draggingMin) {
                setSelectedMinValue(xToValue(x));
            } else {
                setSelectedMaxValue(xToValue(x));
            }
        }
        // Claiming every event, including the down, is what makes the view receive the moves that
        // follow.
        return true;
    }
}
