/*
 * Draws a storage-usage ring whose percentage comes only from startAnimation: each animation frame
 * stores the value in progress and invalidates, and onDraw then paints the full grey track, the
 * blue used arc and the centred percent text from that one field. Stroke widths and text size are
 * fixed in dp and converted to pixels once, in the constructor.
 */
package com.ls2021.androidinforecover.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring showing how much storage is used: a grey track, the used part as an arc from the top,
 * clockwise, and the percentage in the middle.
 */
public class MemoryCircleView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    // 当前百分比
    private int progress;

    public MemoryCircleView(Context context) {
        this(context, null);
    }

    public MemoryCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MemoryCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Multiplying by density turns dp into pixels, so at a density of 3 the 12 dp stroke is 36
        // px wide.
        float density = context.getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(12 * density);
        trackPaint.setColor(Color.parseColor("#E0E0E0"));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(12 * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#2F80ED"));
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(28 * density);
    }

    /**
     * Animates the used part from `from` to `to` percent over durationMs milliseconds.
     */
    public void startAnimation(int from, int to, int durationMs) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (int) animation.getAnimatedValue();
                // invalidate schedules onDraw, which reads the value just stored.
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by half the stroke so the stroke stays inside the view; for a 300x200
        // view with a 24 px stroke, size is 200 and the oval runs from (62, 12) to (238, 188).
        float half = trackPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        oval.set(left, top, left + size - 2 * half, top + size - 2 * half);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // An angle of -90 degrees starts the arc at the top; a progress of 25 sweeps 90 degrees
        // clockwise.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, arcPaint);
        // ascent is negative and descent positive, so subtracting their mean from the vertical
        // centre centres the glyphs themselves rather than their baseline.
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(progress + "%", getWidth() / 2f, baseline, textPaint);
    }
}
