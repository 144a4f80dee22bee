/*
 * Draws a day's recording plan as four horizontal bands, one per recording type, filling each
 * period of that type as a bar in the type's color. Colors start from defaults that XML attributes
 * can override. The plan object is held by reference and replaced through setRecordingPlan, and
 * onDraw scales period times against the size stored in onSizeChanged.
 */
package de.quadato.dahua.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import de.quadato.dahua.R;
import de.quadato.dahua.types.Period;
import de.quadato.dahua.types.RecordingPlan;

public class RecordPlanView extends View {
    public static final String TAG = RecordPlanView.class.getSimpleName();

    public RecordingPlan recordingPlan;

    public int index;

    public int viewHeight;
    public int viewWidth;

    /**
     * Reused for every bar so onDraw does not allocate per period.
     */
    public RectF periodRect = new RectF();

    /**
     * Fill colors indexed by recording type, set to defaults before the attributes are read.
     */
    public int[] colors;

    public Paint paint;

    public RecordPlanView(Context context) {
        this(context, null);
    }

    public RecordPlanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordPlanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The view always asks its parent for full width and height.
        super.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Defaults are filled in before loadAttributes because each attribute lookup falls back to
        // the value already in the array.
        colors = new int[5];
        colors[0] = 0xFF00C800;
        colors[1] = 0xFFC8C800;
        colors[2] = 0xFFC80000;
        colors[3] = 0xFF0000C8;
        colors[4] = 0x00000000;

        loadAttributes(context, attrs, defStyleAttr);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setAlpha(0xFF);
        paint.setStrokeWidth(1.0f);

        recordingPlan = new RecordingPlan();
    }

    /**
     * Reads the five colors and the background from XML; without a background attribute the view
     * is made transparent. An error while reading is printed and the defaults stay, and the typed
     * array is recycled in every case.
     */
    public final void loadAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RecordPlanView);

        try {
            colors[0] = attributes.getColor(R.styleable.RecordPlanView_color1, colors[0]);
            colors[1] = attributes.getColor(R.styleable.RecordPlanView_color2, colors[1]);
            colors[2] = attributes.getColor(R.styleable.RecordPlanView_color3, colors[2]);
            colors[3] = attributes.getColor(R.styleable.RecordPlanView_color4, colors[3]);
            colors[4] = attributes.getColor(R.styleable.RecordPlanView_color5, colors[4]);

            Drawable background = attributes.getDrawable(R.styleable.RecordPlanView_android_background);
            if (background == null)
                setBackgroundColor(0x00000000);
            else
                setBackground(background);
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        } finally {
            attributes.recycle();
        }
    }

    /**
     * Empties the periods of types 0 to 3 in the plan; the view is not redrawn here.
     */
    public void clear() {
        for (int type = 0; type < 4; type++)
            this.recordingPlan.clear(type);
    }

    public void clear(int recordingType) {
        this.recordingPlan.clear(recordingType);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // One row per recording type, the x axis spans the 1440 minutes of a day
        float itemHeight = this.viewHeight / 4.0f;
        // E.g. a 720 px wide view gives 0.5 px per minute, so a period from minute 480 to 1020
        // spans x = 240 to 510.
        float stepX = this.viewWidth / 1440.0f;

        float startPixel;
        float endPixel;

        for (int type = 0; type < 4; type++) {
            startPixel = type * itemHeight;
            endPixel = startPixel + itemHeight;

            paint.setColor(colors[type]);
            for (Period period : this.recordingPlan.getPeriods(type)) {
                // Each bar is inset 3 px from the top of its band and 1 px from the bottom,
                // leaving a gap between neighbouring types.
                periodRect.set(
                        period.getStartTime() * stepX,
                        startPixel + 3.0f,
                        period.getEndTime() * stepX,
                        endPixel - 1.0f);
                canvas.drawRect(periodRect, paint);
            }

        }
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(viewWidth, viewHeight, oldWidth, oldHeight);

        // The stored sizes are read on the next onDraw.
        this.viewWidth = width;
        this.viewHeight = height;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public RecordingPlan getRecordingPlan() {
        return recordingPlan;
    }

    /**
     * Keeps the given object itself, so later edits through getRecordingPlan affect what is drawn
     * after the next invalidate.
     */
    public void setRecordingPlan(RecordingPlan recordingPlan) {
        this.recordingPlan = recordingPlan;
        postInvalidate();
    }
}
