// A small stand-in for MPAndroidChart 1.x's PieChart, written for this project from its callers
// (FirstFragment, HuaWeiFirstFragment; declared in their layouts): a plain View that keeps what it
// is given and draws the slices, optional hole, centre text and a legend row from the data.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.Legend;

import java.util.List;
import java.util.Locale;

/**
 * onDraw redraws everything from the stored fields. Each entry's sweep is its share of the values'
 * sum times phaseX, and the radius is scaled by phaseY; animateXY raises both to 1. A band of
 * legendHeight is kept free under the pie for the legend row and the description.
 */
public class PieChart extends View {

    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private PieData data;
    private String centerText = "";
    private String description = "";
    private boolean drawCenterText = true;
    private boolean drawHole = true;
    private float holeRadius = 50f;             // percent of the pie radius
    private float transparentCircleRadius = 55f; // percent of the pie radius
    private float rotationAngle = 270f;         // degrees where the first slice starts
    private boolean rotationEnabled = true;
    private boolean usePercentValues;
    private float phaseX = 1f;
    private float phaseY = 1f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    public void setCenterText(String text) {
        this.centerText = text != null ? text : "";
        invalidate();
    }

    public String getCenterText() {
        return centerText;
    }

    public void setDrawCenterText(boolean enabled) {
        this.drawCenterText = enabled;
    }

    public void setDescription(String description) {
        this.description = description != null ? description : "";
    }

    public void setDrawHoleEnabled(boolean enabled) {
        this.drawHole = enabled;
    }

    public void setHoleRadius(float percent) {
        this.holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        this.transparentCircleRadius = percent;
    }

    public void setRotationAngle(float degrees) {
        this.rotationAngle = degrees;
    }

    /**
     * Only stored: nothing in this View handles touch. The library's pie chart, when rotation is
     * enabled, turns under a drag and highlights a tapped slice.
     */
    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
    }

    /** Slice labels show each value's share in percent instead of the value itself. */
    public void setUsePercentValues(boolean enabled) {
        this.usePercentValues = enabled;
    }

    public Legend getLegend() {
        return legend;
    }

    /** Grows the slices' angles over durationX ms and their radius over durationY ms. */
    public void animateXY(final int durationX, final int durationY) {
        final int duration = Math.max(durationX, durationY);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, duration);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            float elapsed = (float) animation.getAnimatedValue();
            phaseX = durationX > 0 ? Math.min(1f, elapsed / durationX) : 1f;
            phaseY = durationY > 0 ? Math.min(1f, elapsed / durationY) : 1f;
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PieDataSet set = data != null ? data.getDataSet() : null;
        if (set == null) {
            return;
        }
        List<Entry> entries = set.getYVals();
        float sum = 0;
        for (Entry e : entries) {
            sum += e.getVal();
        }
        float density = getResources().getDisplayMetrics().density;
        float textSize = 12 * density;
        float legendHeight = textSize + legend.getYEntrySpace() * density + 4 * density;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom() - legendHeight;
        float radius = Math.max(0f, Math.min(width, height) / 2 - 4 * density);
        float centerX = getPaddingLeft() + width / 2;
        float centerY = getPaddingTop() + height / 2;

        // Slices, starting at rotationAngle and going clockwise.
        float r = radius * phaseY;
        oval.set(centerX - r, centerY - r, centerX + r, centerY + r);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        float angle = rotationAngle;
        for (int i = 0; sum > 0 && i < entries.size(); i++) {
            float sweep = 360f * entries.get(i).getVal() / sum * phaseX;
            float drawn = sweep - set.getSliceSpace();
            if (drawn > 0) {
                paint.setColor(set.getColor(i));
                canvas.drawArc(oval, angle + set.getSliceSpace() / 2, drawn, true, paint);
            }
            angle += sweep;
        }
        if (drawHole && holeRadius > 0) {
            paint.setColor(Color.argb(100, 255, 255, 255));
            canvas.drawCircle(centerX, centerY, r * transparentCircleRadius / 100f, paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(centerX, centerY, r * holeRadius / 100f, paint);
        }

        // Value labels in the middle of each slice's ring.
        float inner = drawHole ? r * holeRadius / 100f : 0f;
        float labelRadius = inner + (r - inner) * (drawHole && holeRadius > 0 ? 0.5f : 0.65f);
        angle = rotationAngle;
        paint.setColor(Color.WHITE);
        for (int i = 0; sum > 0 && i < entries.size(); i++) {
            float val = entries.get(i).getVal();
            float sweep = 360f * val / sum * phaseX;
            if (sweep >= 10f) {
                double middle = Math.toRadians(angle + sweep / 2);
                String text = usePercentValues
                        ? String.format(Locale.US, "%.1f %%", val / sum * 100) : String.valueOf(val);
                canvas.drawText(text, centerX + (float) (labelRadius * Math.cos(middle)),
                        centerY + (float) (labelRadius * Math.sin(middle)) + textSize / 3, paint);
            }
            angle += sweep;
        }
        if (drawCenterText && !centerText.isEmpty()) {
            paint.setColor(Color.BLACK);
            canvas.drawText(centerText, centerX, centerY + textSize / 3, paint);
        }

        // Legend row under the pie: a colour square and the entry's label, xEntrySpace dp apart.
        paint.setTextAlign(Paint.Align.LEFT);
        float x = getPaddingLeft() + 4 * density;
        float baseline = getHeight() - getPaddingBottom() - 4 * density;
        List<String> labels = data.getXVals();
        for (int i = 0; i < entries.size(); i++) {
            int index = entries.get(i).getXIndex();
            String label = index >= 0 && index < labels.size() ? labels.get(index) : "";
            paint.setColor(set.getColor(i));
            canvas.drawRect(x, baseline - textSize * 0.8f, x + textSize * 0.8f, baseline, paint);
            x += textSize;
            paint.setColor(Color.DKGRAY);
            canvas.drawText(label, x, baseline, paint);
            x += paint.measureText(label) + legend.getXEntrySpace() * density;
        }
        if (!description.isEmpty()) {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - getPaddingRight() - 4 * density, baseline, paint);
        }
    }
}
