/*
 * Stand-in for com.ramijemli.percentagechartview.PercentageChartView, which no registry here
 * serves. Written from its callers (the firmware update and waiting screens): a ring that fills
 * clockwise from the top up to the progress, with the percentage as text in its middle, animated
 * when asked. Its colours come from an AdaptiveColorProvider.
 */
package com.ramijemli.percentagechartview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ramijemli.percentagechartview.callback.AdaptiveColorProvider;

public class PercentageChartView extends View {

    /**
     * Colours always come from this default provider. In the library, callers can set their own
     * with setAdaptiveColorProvider; this stub gives them no way to.
     */
    private final AdaptiveColorProvider colorProvider = new AdaptiveColorProvider() { };
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress;
    private ValueAnimator animator;

    public PercentageChartView(Context context) {
        this(context, null);
    }

    public PercentageChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The library reads its chart settings from attrs, such as the mode, colours and start
     * progress. This stub passes attrs only to View and always draws the same ring.
     */
    public PercentageChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Sets the percentage shown, clamped to 0..100.
     * @param animate slide from the current value rather than jump
     */
    public void setProgress(float progress, boolean animate) {
        final float target = Math.max(0f, Math.min(100f, progress));
        if (animator != null) animator.cancel();
        if (!animate || target == this.progress) {
            this.progress = target;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(this.progress, target);
        animator.setDuration(400);
        animator.addUpdateListener(a -> {
            this.progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float w = getWidth() - getPaddingLeft() - getPaddingRight();
        final float h = getHeight() - getPaddingTop() - getPaddingBottom();
        final float size = Math.min(w, h);
        if (size <= 0) return;
        final float stroke = size / 12f;
        final float cx = getPaddingLeft() + w / 2f, cy = getPaddingTop() + h / 2f;
        final float r = (size - stroke) / 2f;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        barPaint.setStrokeWidth(stroke);

        final int barColor = colorProvider.provideBackgroundBarColor(progress);
        barPaint.setColor(Color.argb(Color.alpha(barColor) / 4, Color.red(barColor), Color.green(barColor), Color.blue(barColor)));
        canvas.drawArc(oval, 0, 360, false, barPaint);
        barPaint.setColor(colorProvider.provideProgressColor(progress));
        canvas.drawArc(oval, -90, 360f * progress / 100f, false, barPaint);

        textPaint.setColor(colorProvider.provideTextColor(progress));
        textPaint.setTextSize(size / 4f);
        final float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(Math.round(progress) + "%", cx, baseline, textPaint);
    }
}
