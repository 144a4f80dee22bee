/*
 * Draws a 24-hour schedule as a ring of 96 quarter-hour steps and lets one finger create, select,
 * resize or delete the active ranges. Step 0 is midnight at the top, and the steps run clockwise.
 * The schedule lives in a ScheduleBitSet: toIntervals turns runs of set bits into Interval
 * objects, onDraw paints those as arcs and thumbs, and a drag edits one tracked Interval that
 * applyTracking writes back into the bitset before the list is rebuilt. onLayout fixes the center,
 * the radii and a rotation matrix, and onDraw records each thumb's view position in its Interval,
 * which ACTION_DOWN hit-tests against. Touches are ignored until setData has built the interval
 * list.
 */
package de.quadato.lupusec.views.scheduleview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import de.quadato.common.types.ScheduleBitSet;
import de.quadato.common.util.DateUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.lupusec.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScheduleView extends View {
    //region Variables
    //region Colors
    @ColorInt
    public int clockColor;
    /**
     * Fill for unselected ranges, and for the whole face in the whole-day case; readAttributes
     * does not read it, so it keeps the setDefaults value unless setIntervalColor is called.
     */
    @ColorInt
    public int intervalColor;
    /**
     * Color of selectedPaint, which draws the selected range or the one being created on top of
     * the others.
     */
    @ColorInt
    public int highlightColor;
    /**
     * Color of the inner disk that turns the pie wedges into a ring, and of the view background
     * itself.
     */
    @ColorInt
    public int backgroundColor;
    /**
     * Replaces the clock and interval colors on the face, ticks, labels and arcs while the view is
     * disabled.
     */
    @ColorInt
    public int disabledColor;
    //endregion

    //region Images
    public Drawable thumbDrawable;
    /**
     * Drawn at both ends of every range: at half its intrinsic size for the highlighted range and
     * at a quarter for the others. Its width also sets the ring thickness in onLayout.
     */
    public Drawable endThumbDrawable;
    /**
     * Fills the clock face disk with clockColor; the labels and ticks share that color.
     */
    public Paint facePaint;
    public Paint labelPaint;
    public Paint intervalPaint;
    public Paint selectedPaint;
    public Paint backgroundPaint;
    public Paint minorTickPaint;
    public Paint majorTickPaint;
    //endregion

    //region Other
    public Rect textBounds;
    /**
     * Square box around the outer radius, reused by every drawArc call.
     */
    public RectF arcBounds;
    /**
     * Ring center in view coordinates, set in onLayout; the drawing and the touch angles both use
     * it.
     */
    public PointF center;
    /**
     * Bounds of the active thumb, which marks the handle that is being dragged.
     */
    public Rect activeThumbBounds;
    /**
     * Scratch bounds reused for each small end thumb.
     */
    public Rect intervalThumbBounds;
    /**
     * Live schedule with one bit per quarter hour. setData stores a clone, so edits never reach
     * the caller's bitset.
     */
    public ScheduleBitSet data;
    /**
     * Built from data by toIntervals. ACTION_DOWN may append a new zero-length Interval here
     * before any bit changes.
     */
    public List<Interval> intervals;
    /**
     * Interval being dragged, from a grabbing ACTION_DOWN until ACTION_UP or ACTION_CANCEL: either
     * the selected interval itself or a newly appended one.
     */
    public Interval trackedInterval = null;
    /**
     * Highlighted interval; it must be one of the objects in intervals for onDraw's identity
     * checks to match.
     */
    public Interval selectedInterval = null;
    /**
     * New ranges can only be created while the list holds fewer than this many; readAttributes
     * defaults it to 5.
     */
    public int maxIntervals;
    /**
     * Inner edge of the ring, at trackRadius minus a sixth of the end thumb width; ticks and
     * labels sit inside it.
     */
    public float innerRadius;
    public float outerRadius;
    /**
     * True when the drag moves the interval's end index, which is the case for a new interval or a
     * grabbed end handle; false when it moves the start.
     */
    public boolean trackingStartHandle = false;
    /**
     * True while the tracked interval is new, so applyTracking has no old bits to clear and a
     * zero-length result is simply dropped.
     */
    public boolean creatingInterval = false;
    /**
     * Radius of the circle the thumb centers sit on, midway through the ring.
     */
    public float trackRadius;
    /**
     * Half the larger dimension of the hour labels, computed in onLayout and used to offset the
     * label positions.
     */
    public float labelRadius;
    /**
     * Half size of the active thumb drawable, used for its bounds while dragging.
     */
    public int startThumbHalfWidth;
    public int startThumbHalfHeight;
    /**
     * Half size of the thumbs on the highlighted range; ACTION_DOWN also uses the half height as
     * the grab radius for its handles.
     */
    public int selectedThumbHalfWidth;
    public int selectedThumbHalfHeight;
    /**
     * Half size of the thumbs on the other ranges, a quarter of the end drawable, so they are
     * drawn at half size.
     */
    public int thumbHalfWidth;
    public int thumbHalfHeight;
    /**
     * Bounds of the dragged interval as they were at ACTION_DOWN, so applyTracking can clear the
     * old bits; they are not set when an interval is created.
     */
    public int trackStart;
    public int trackEnd;
    /**
     * Label text size. When no android:textSize attribute is given, readAttributes treats 12 as dp
     * and converts it to pixels.
     */
    public int textSize = 12;
    /**
     * The same -90 degree rotation about the center that onDraw applies to the canvas, used to map
     * thumb positions into view coordinates.
     */
    public Matrix rotationMatrix;
    /**
     * Two-element x/y buffer for mapPoints, reused so that onDraw does not allocate.
     */
    public float[] pointBuffer;
    //endregion

    //region Listeners
    public OnTrackingListener trackingListener;
    public OnSelectionChangedListener selectionChangedListener;
    public OnDataChangedListener dataChangedListener;
    //endregion

    //region Size
    public int preferredSize;
    /**
     * Padding plus the preferred size plus half the thumb size; onMeasure uses it when the spec
     * leaves room.
     */
    public int desiredWidth;
    public int desiredHeight;
    //endregion

    //region LOOKUP TABLES FOR SIN/COS
    public static final double degreesPerStep;
    /**
     * Per-step lookup tables: index k holds the angle k * 3.75 and its sine and cosine, so drawing
     * indexes by step instead of calling trigonometry each frame.
     */
    public static final double[] stepAngles;
    public static final double[] sinTable;
    public static final double[] cosTable;
    /**
     * Hour captions indexed by hour; index 0 reads "24", so midnight is labelled 24.
     */
    public static final String[] hourLabels;
    //endregion

    //region Flags
    public boolean needsLayout = false;
    //endregion

    //endregion

    //region CONSTRUCTORS
    static {
        // 3.75 is exact in binary floating point, so the accumulated i stays exact and i /
        // degreesPerStep produces each index from 0 to 95 exactly once.
        degreesPerStep = 360f / 96f;
        stepAngles = new double[96];
        sinTable = new double[96];
        cosTable = new double[96];

        for (double i = 0; i < 360; i += degreesPerStep) {
            int current = (int) (i / degreesPerStep);
            stepAngles[current] = i;
            sinTable[current] = Math.sin(Math.toRadians(i));
            cosTable[current] = Math.cos(Math.toRadians(i));
        }
        // The labels loop in onDraw shifts its lookup into this array, because table angle 0
        // points right on an unrotated canvas.
        hourLabels = new String[]{"24", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23"};
    }

    public ScheduleView(Context context) {
        this(context, null);
    }

    public ScheduleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScheduleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setDefaults(context);

        // readAttributes must run before initialize, because initialize uses the colors, textSize
        // and preferredSize it sets. The default colors from setDefaults are the attribute fallbacks.
        this.readAttributes(context, attrs, defStyleAttr);
        this.initialize(context);
    }

    /**
     * Same setup sequence as the three-argument constructor; defStyleRes is passed to super, and
     * readAttributes does not receive it.
     */
    @TargetApi(21)
    public ScheduleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.setDefaults(context);

        this.readAttributes(context, attrs, defStyleAttr);
        this.initialize(context);
    }

    /**
     * The paints and default colors both constructors set before readAttributes and initialize.
     */
    private void setDefaults(Context context) {
        // Not focusable, so the view takes no keyboard focus; all input comes through
        // onTouchEvent.
        setFocusable(false);
        setFocusableInTouchMode(false);

        this.facePaint = new Paint();
        this.labelPaint = new Paint();
        this.intervalPaint = new Paint();
        this.selectedPaint = new Paint();
        this.backgroundPaint = new Paint();
        this.minorTickPaint = new Paint();
        this.majorTickPaint = new Paint();

        //Set default colors
        this.clockColor = this.getContext().getResources().getColor(R.color.activity_background);
        // Colors are read from the app resources; readAttributes overrides clock, highlight and
        // background with the XML values.
        this.intervalColor = this.getContext().getResources().getColor(R.color.colorAccent);
        this.highlightColor = this.getContext().getResources().getColor(R.color.bottom_bar_lupus_orange);
        this.backgroundColor = this.getContext().getResources().getColor(R.color.view_background);
        this.disabledColor = context.getResources().getColor(R.color.blackTransparent);
    }
    //endregion

    //region PRIVATE METHODS

    /**
     * Helper method to calculate the distance between a point and coordinates.
     *
     * @param p The 2D point
     * @param x The X-value
     * @param y The Y-value
     * @return The distance between the point and the coordinates
     */
    public static double distance(Point p, float x, float y) {
        // Straight-line distance from a stored thumb position to a touch; ACTION_DOWN compares it
        // with a thumb half height to decide whether a handle was hit.
        return Math.sqrt((x - p.x) * (x - p.x) + (y - p.y) * (y - p.y));
    }

    /**
     * Set's the scrolling enabled state for the parent SnapScrollView
     *
     * @param state Whether the scrollview should be scrollable or not
     */
    private void setScrollingenabled(boolean state) {
        // onTouchEvent turns scrolling off on a consumed ACTION_DOWN and back on at UP or CANCEL,
        // so a finger moving around the ring does not also scroll an enclosing SnapScrollView.
        if (isAttachedToWindow()) {
            SnapScrollView parent = ViewUtil.GetParentViewOfType(SnapScrollView.class, this);
            if (parent != null)
                parent.setScrollingEnabled(state);
        }
    }

    /**
     * Finds the interval that covers a step index, or null for a gap; ACTION_DOWN reads null as a
     * free spot where a new range may start.
     */
    public final Interval intervalAt(int index) {
        // A whole-day schedule is the single interval 0-0, which the range tests below could not
        // match, so it covers every index.
        if (this.isWholeDay()) return this.intervals.get(0);
        //Get interval at current position from interval list
        for (Interval interval : this.intervals) {
            // For a range that does not wrap, both bounds count: 36-44 matches indices 36 through
            // 44.
            if (interval.start <= interval.end) {
                if (interval.start <= index && interval.end >= index) return interval;
            } else {
                // For a range that wraps past midnight, such as 88-8, index 2 or index 90 matches
                // and index 50 does not.
                if (index <= interval.end || index >= interval.start) return interval;
            }
        }
        // Reached for a gap, and also when the list is empty.
        return null;
    }

    /**
     * Helper method to calculate an interval from the 96-bit bitset
     *
     * @param bitSet The bitset to infer the intervals from
     * @return The list of intervals
     */
    public final List<Interval> toIntervals(ScheduleBitSet bitSet) {
        // Scans the bits once and turns each run of set bits into an Interval whose end is the
        // first clear index after the run: bits 36 to 43 give 36-44.
        List<Interval> mIntervals = new ArrayList<>();
        Interval tempInterval = null;

        // tempInterval is non-null exactly while the scan is inside a run of set bits.
        for (int i = 0; i < bitSet.length(); i++) {
            if (tempInterval == null) {
                if (bitSet.get(i)) {
                    tempInterval = new Interval();
                    tempInterval.start = i;
                }
            } else {
                if (!bitSet.get(i)) {
                    tempInterval.end = i;
                    mIntervals.add(tempInterval);
                    tempInterval = null;
                }
            }
        }

        //Handle interval ending at midnight
        if (tempInterval != null) {
            //Merge with the interval starting at midnight to avoid two intervals
            if (bitSet.get(0) && mIntervals.size() > 0) {
                // A run that touches both ends is joined into one wrapping range. With bits 0-3
                // and 88-95 set, the loop first yields 0-4 and leaves 88 open; bit 0 is set, so
                // 0-4 is removed and the result is 88-4.
                tempInterval.end = mIntervals.remove(0).end;
            } else {
                // The run reaches the last bit, so it ends at 0, which is midnight. With every bit
                // set, the run began at 0 and the list is still empty, so the result is the single
                // interval 0-0 that isWholeDay and onDraw treat as a full day.
                tempInterval.end = 0;
            }
            mIntervals.add(tempInterval);
        }

        return mIntervals;
    }

    @Nullable
    public final de.quadato.common.types.Interval toTimeInterval(Interval interval) {
        // No selection yields null, which getSelected passes on to its caller.
        if (interval == null) return null;

        // Each step is 15 minutes: index 38 gives 38 / 4 = 9 hours and (38 % 4) * 15 = 30 minutes,
        // so 09:30. An end of 0 gives 00:00.
        Date start = DateUtil.GetTimeOfDay(interval.start / 4, (interval.start % 4) * 15, 0, 0);
        Date end = DateUtil.GetTimeOfDay(interval.end / 4, (interval.end % 4) * 15, 0, 0);
        return new de.quadato.common.types.Interval(start, end);
    }

    /**
     * Applies the colors, text size and drawables chosen by readAttributes to the paints and size
     * fields. It must run before measure, layout and draw, because those read the drawables and
     * paints it sets.
     */
    public final void initialize(@NonNull Context context) {

        //Set background color
        this.setBackgroundColor(this.backgroundColor);

        //Initialize the clock face
        this.facePaint.setColor(this.clockColor);
        this.facePaint.setAntiAlias(true);
        this.facePaint.setStyle(Paint.Style.FILL);

        //Initialize the labels
        this.labelPaint.setColor(this.clockColor);
        this.labelPaint.setAntiAlias(true);
        this.labelPaint.setTextSize(this.textSize);
        this.labelPaint.setStyle(Paint.Style.FILL);
        this.labelPaint.setTextAlign(Paint.Align.CENTER);

        //Initialize the intervals
        this.intervalPaint.setColor(this.intervalColor);
        this.intervalPaint.setAntiAlias(true);
        this.intervalPaint.setStyle(Paint.Style.FILL);

        this.selectedPaint.setColor(this.highlightColor);
        this.selectedPaint.setAntiAlias(true);
        this.selectedPaint.setStyle(Paint.Style.FILL);

        //Initialize the background
        this.backgroundPaint.setColor(this.backgroundColor);
        this.backgroundPaint.setAntiAlias(true);
        this.backgroundPaint.setStyle(Paint.Style.FILL);

        //Initialize the ticks
        this.minorTickPaint.setColor(this.clockColor);
        this.minorTickPaint.setAntiAlias(true);
        // Ticks are sized in dp: 0.5dp for quarter hours and 1dp for the hour ticks drawn with
        // majorTickPaint.
        this.minorTickPaint.setStrokeWidth(ViewUtil.DpToPx(context, 0.5f));

        this.majorTickPaint.setColor(this.clockColor);
        this.majorTickPaint.setAntiAlias(true);
        this.majorTickPaint.setStrokeWidth(ViewUtil.DpToPx(context, 1f));

        //Initialize variables
        this.textBounds = new Rect();
        this.activeThumbBounds = new Rect();
        this.intervalThumbBounds = new Rect();
        this.center = new PointF();
        this.arcBounds = new RectF();

        //Initialize drawable values
        this.thumbDrawable = MiscUtil.GetValueOrDefault(this.thumbDrawable, AppCompatResources.getDrawable(context, R.drawable.zeit_einstellung_aktiv));
        this.endThumbDrawable = MiscUtil.GetValueOrDefault(this.endThumbDrawable, AppCompatResources.getDrawable(context, R.drawable.zeit_einstellung_inaktiv));

        //Calculate the half-size of the thumb drawables
        this.startThumbHalfWidth = Math.round(this.thumbDrawable.getIntrinsicWidth() / 2f);
        this.startThumbHalfHeight = Math.round(this.thumbDrawable.getIntrinsicHeight() / 2f);

        this.selectedThumbHalfWidth = Math.round(this.endThumbDrawable.getIntrinsicWidth() / 2f);
        this.selectedThumbHalfHeight = Math.round(this.endThumbDrawable.getIntrinsicHeight() / 2f);

        // A quarter of the end drawable: a 48px drawable gives half size 24 for the highlighted
        // range and 12 here, so the other thumbs are drawn 24px wide.
        this.thumbHalfWidth = Math.round(this.endThumbDrawable.getIntrinsicWidth() / 4f);
        this.thumbHalfHeight = Math.round(this.endThumbDrawable.getIntrinsicHeight() / 4f);

        // Same computation as in onMeasure: at density 2, 200dp is 400px, and with a 60px thumb
        // and no padding the desired width is 400 + 30 = 430.
        int defaultSize = (this.preferredSize == 0 ? ViewUtil.DpToPx(this.getContext(), 200f) : this.preferredSize);
        this.desiredWidth = this.getPaddingLeft() + this.getPaddingRight() + defaultSize + this.thumbDrawable.getIntrinsicWidth() / 2;
        this.desiredHeight = this.getPaddingTop() + this.getPaddingBottom() + defaultSize + this.thumbDrawable.getIntrinsicHeight() / 2;

        // Given its rotation in onLayout, once the center is known.
        this.rotationMatrix = new Matrix();
        this.pointBuffer = new float[2];
    }

    /**
     * Accepts touches a little beyond the ring: with inner radius 260 and outer 280, only
     * distances strictly between 234 and 308 count. Before the first layout both radii are 0, so
     * no touch qualifies.
     */
    public final boolean isInTrackRing(float touchX, float touchY) {
        double d = Math.sqrt((touchX - this.center.x) * (touchX - this.center.x) + (touchY - this.center.y) * (touchY - this.center.y));
        return (d > this.innerRadius * 0.9 && d < this.outerRadius * 1.1);
    }

    /**
     * Writes the finished drag from trackedInterval into data, then rebuilds intervals and settles
     * the selection. Only ACTION_UP calls it, and it relies on trackStart and trackEnd still
     * holding the bounds from ACTION_DOWN.
     */
    public final void applyTracking() {
        String oldInterval = this.data.toString();
        //Clear out the old interval before modifying the bitset
        if (!this.creatingInterval) {
            if (this.trackStart < this.trackEnd) {
                this.data.clear(this.trackStart, this.trackEnd);
            } else {
                this.data.clear(this.trackStart, this.data.length());
                this.data.clear(0, this.trackEnd);
            }
        }

        //Set the interval to the new tracking value
        if (this.trackedInterval.start != this.trackedInterval.end) {
            if (this.trackedInterval.start < this.trackedInterval.end) {
                this.data.set(this.trackedInterval.start, this.trackedInterval.end);
            } else {
                this.data.set(this.trackedInterval.start, this.data.length());
                this.data.set(0, this.trackedInterval.end);
            }
        }

        //Call data changed listener if appropriate
        if (!StringUtil.Equals(this.data.toString(), oldInterval)) {
            if (this.dataChangedListener != null) this.dataChangedListener.onDataChanged(this);
        }

        //Refresh the intervals from the changed bit set
        this.refreshIntervals();

        //Rewire the selected interval with the new tracking if selection was created
        if (this.selectedInterval != null && this.trackedInterval.start != this.trackedInterval.end) {
            for (Interval interval : this.intervals) {
                if (interval.start == this.selectedInterval.start && interval.end == this.selectedInterval.end) {
                    this.selectedInterval = interval;
                    if (this.selectionChangedListener != null) {
                        this.selectionChangedListener.onSelectionChanged(this, this.toTimeInterval(interval));
                    }
                    return;
                }
            }
        }

        this.selectedInterval = null;
        if (this.selectionChangedListener != null) {
            this.selectionChangedListener.onDeselected(this);
        }
    }

    /**
     * Reads the ScheduleView styleable attributes. The color fallbacks are the values setDefaults
     * put in the fields; intervalColor and disabledColor are not read here.
     */
    public final void readAttributes(Context context, AttributeSet attributeSet, int defStyleAttr) {
        int backgroundColorTemp;
        int clockColorTemp;
        int highlightColorTemp;
        int textSizeTemp = -1;
        Drawable mainThumbDrawable = null;
        Drawable endThumbDrawable = null;
        TypedArray attributes = context.obtainStyledAttributes(attributeSet, R.styleable.ScheduleView);
        // The temporaries start at 0, so if reading throws before a color is read, the catch only
        // prints the trace and that color is assigned 0 below.
        backgroundColorTemp = clockColorTemp = highlightColorTemp = 0;

        try {
            // A value of 0 here makes initialize and onMeasure use 200dp.
            this.preferredSize = attributes.getDimensionPixelSize(R.styleable.ScheduleView_desiredSize, 0);
            this.maxIntervals = attributes.getInt(R.styleable.ScheduleView_maxIntervals, 5);
            mainThumbDrawable = attributes.getDrawable(R.styleable.ScheduleView_startThumb);
            endThumbDrawable = attributes.getDrawable(R.styleable.ScheduleView_endThumb);
            clockColorTemp = attributes.getColor(R.styleable.ScheduleView_clockColor, this.clockColor);
            highlightColorTemp = attributes.getColor(R.styleable.ScheduleView_highlightColor, this.highlightColor);
            backgroundColorTemp = attributes.getColor(R.styleable.ScheduleView_backgroundColor, this.backgroundColor);
            textSizeTemp = attributes.getDimensionPixelSize(R.styleable.ScheduleView_android_textSize, -1);
        }
        catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        finally {
            // In finally, so the TypedArray is recycled even when reading throws.
            attributes.recycle();
        }
        // -1 marks the attribute as absent; the field's default of 12 is then treated as dp and
        // converted to pixels.
        this.textSize = textSizeTemp == -1 ? ViewUtil.DpToPx(context, this.textSize) : textSizeTemp;
        this.backgroundColor = backgroundColorTemp;
        this.highlightColor = highlightColorTemp;
        this.clockColor = clockColorTemp;
        // Null drawables from the attributes fall back to the bundled resources.
        this.thumbDrawable = MiscUtil.GetValueOrDefault(mainThumbDrawable, AppCompatResources.getDrawable(context, R.drawable.zeit_einstellung_aktiv));
        this.endThumbDrawable = MiscUtil.GetValueOrDefault(endThumbDrawable, AppCompatResources.getDrawable(context, R.drawable.zeit_einstellung_inaktiv));
    }

    /**
     * Replaces the whole list, which discards any interval appended during a drag. postInvalidate
     * schedules the redraw and, unlike invalidate, may be called off the UI thread.
     */
    public final void refreshIntervals() {
        this.intervals = this.toIntervals(this.data);
        this.postInvalidate();
    }
    //endregion

    //region OVERRIDDEN METHODS

    @Override
    @SuppressLint("CanvasSize")
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rotating by -90 degrees about the canvas center moves table angle 0 from the right to
        // the top, so step 0 is drawn at 12 o'clock and steps advance clockwise. The center from
        // onLayout only lines up with this pivot while the canvas matches the view size.
        canvas.save();

        //Rotate the canvas to start at 12:00
        canvas.rotate(-90f, canvas.getWidth() / 2, canvas.getHeight() / 2);

        // The highlighted range is the selection, or the new range while it is being created. A
        // whole-day schedule, the single interval 0-0, would have zero sweep, so the check below
        // fills the whole face with the interval color instead.
        Interval current = this.selectedInterval;
        //Use the interval that is being created to draw it highlighted
        if (current == null && this.creatingInterval) {
            current = this.trackedInterval;
        }

        //Draw different background if clock is set to whole day, because this can't be controlled by tracking a single thumb
        if (this.intervals != null && this.intervals.size() == 1 && this.intervals.get(0).start == this.intervals.get(0).end && this.intervals.get(0).start == 0) {
            //Draw the clock face
            canvas.drawCircle(this.center.x, this.center.y, this.outerRadius, this.intervalPaint);
        } else {
            //Draw the clock face
            canvas.drawCircle(this.center.x, this.center.y, this.outerRadius, this.facePaint);

            // When disabled, or before any data exists, only the face, ring, ticks and labels are
            // drawn.
            if (this.isEnabled() && this.intervals != null) {
                //Draw the intervals
                for (Interval interval : this.intervals) {
                    // Compared by identity and drawn after the loop with selectedPaint, so the
                    // highlight always lies on top.
                    if (current == interval) continue;
                    this.arcBounds.set(this.center.x - this.outerRadius, this.center.y - this.outerRadius, this.center.x + this.outerRadius, this.center.y + this.outerRadius);

                    //Wrap the indices into the 96 quarter-hour steps
                    int start = interval.start % 96;
                    // The modulo folds a created index of 96 (a touch just left of the top) back
                    // to step 0.
                    int end = interval.end % 96;

                    //Handle draw interval over 0-bound
                    if (start > end) {
                        // A wrapping range is drawn as two arcs. For 88-8, the first starts at 330
                        // degrees and sweeps (96 - 88) * 3.75 = 30 degrees, and the second sweeps
                        // 30 degrees from 0. The wedges include the center; the inner disk drawn
                        // later cuts them down to a ring.
                        canvas.drawArc(this.arcBounds, (float) ScheduleView.stepAngles[start], (float) ((96 - start) * ScheduleView.degreesPerStep), true, this.intervalPaint);
                        canvas.drawArc(this.arcBounds, (float) ScheduleView.stepAngles[0], (float) (ScheduleView.stepAngles[end] - ScheduleView.stepAngles[0]), true, this.intervalPaint);
                    } else {
                        // start equal to end gives a zero sweep, so a range that was just started
                        // draws nothing until it is dragged.
                        canvas.drawArc(this.arcBounds, (float) ScheduleView.stepAngles[start], (float) ((end - start) * ScheduleView.degreesPerStep), true, this.intervalPaint);
                    }
                }

                //Draw the currently selected intervals on top of the default intervals
                if (current != null) {
                    // Same geometry as in the loop, painted with selectedPaint.
                    this.arcBounds.set(this.center.x - this.outerRadius, this.center.y - this.outerRadius, this.center.x + this.outerRadius, this.center.y + this.outerRadius);
                    //Wrap the indices into the 96 quarter-hour steps
                    int start = current.start % 96;
                    int end = current.end % 96;

                    //Handle draw interval over 0-bound
                    if (start > end) {
                        canvas.drawArc(this.arcBounds, (float) ScheduleView.stepAngles[start], (float) ((96 - start) * ScheduleView.degreesPerStep), true, this.selectedPaint);
                        canvas.drawArc(this.arcBounds, (float) ScheduleView.stepAngles[0], (float) (ScheduleView.stepAngles[end] - ScheduleView.stepAngles[0]), true, this.selectedPaint);
                    } else {
                        canvas.drawArc(this.arcBounds, (float) ScheduleView.stepAngles[start], (float) ((end - start) * ScheduleView.degreesPerStep), true, this.selectedPaint);
                    }
                }
            }
        }

        //Draw a smaller circle (track) to simulate thin ring
        canvas.drawCircle(this.center.x, this.center.y, this.innerRadius, this.backgroundPaint);

        //Draw the ticks
        float startX;
        float startY;
        float endX;
        float endY;
        // Ticks fill a band inside the ring that is as deep as the ring: with inner 260 and outer
        // 280 they run from radius 240 to 260.
        float tickRadius = this.innerRadius - (this.outerRadius - this.innerRadius);

        for (int i = 0; i < 96; i++) {
            startX = (float) (this.center.x + tickRadius * ScheduleView.cosTable[i]);
            startY = (float) (this.center.y + tickRadius * ScheduleView.sinTable[i]);
            endX = (float) (this.center.x + this.innerRadius * ScheduleView.cosTable[i]);
            endY = (float) (this.center.y + this.innerRadius * ScheduleView.sinTable[i]);
            // Every fourth step is an hour, drawn with the thicker major paint.
            canvas.drawLine(startX, startY, endX, endY, (i % 4) == 0 ? this.majorTickPaint : this.minorTickPaint);
        }

        // Restored before the labels so the text stays upright. The label positions therefore use
        // the unrotated tables, where index 0 points right.
        canvas.restore();

        // Labels sit inward from the ticks by the label size, so larger text moves toward the
        // center.
        float labelStart = tickRadius - (this.labelRadius / 2);
        //Draw the labels
        for (int i = 0; i < 96; i += 4) {
            //Correct the label-numbering to match the actual time instead of where the clock starts
            int labelIndex = (i / 4) - 18;
            // Unrotated index i points at i * 3.75 degrees from the right. At the top (i = 72, 270
            // degrees) 72 / 4 - 18 = 0 gives "24"; on the right (i = 0) -18 + 24 = 6 gives "06".
            if (labelIndex < 0) labelIndex += 24;

            String label = ScheduleView.hourLabels[labelIndex];
            this.labelPaint.getTextBounds(label, 0, label.length(), this.textBounds);

            float x = (float) (this.center.x + (labelStart - this.labelRadius) * ScheduleView.cosTable[i]);
            float y = (float) (this.center.y + (labelStart - this.labelRadius) * ScheduleView.sinTable[i]);
            // Shifts the centered text by labelRadius and its measured bounds so the label box
            // sits around the computed point rather than on its baseline.
            canvas.drawText(label, Math.round(x - (this.labelRadius - this.textBounds.width() / 2f)), Math.round(y - this.labelPaint.ascent() - this.textBounds.height() - (this.labelRadius - this.textBounds.height()) / 2), this.labelPaint);
        }

        //Draw the thumbs on top of everything
        if (this.isEnabled()) {
            int targetX;
            int targetY;
            int targetRotation;
            int startSelected;
            int endSelected;
            canvas.save();
            // Same rotation as the face, so the thumb positions line up with the arcs.
            canvas.rotate(-90f, canvas.getWidth() / 2, canvas.getHeight() / 2);

            if (this.intervals != null) {
                // These sentinels are never read when current is null, because the null test
                // short-circuits the conditions below.
                startSelected = current == null ? 100 : (current.start % 96);
                endSelected = current == null ? -1 : (current.end % 96);

                //Draw the thumbs of the intervals
                int halfWidth = 0;
                int halfHeight = 0;

                for (Interval interval : this.intervals) {
                    int start = interval.start % 96;
                    int end = interval.end % 96;
                    // Thumbs on the highlighted range are drawn larger, and their grab radius in
                    // ACTION_DOWN matches that size.
                    halfWidth = interval == current ? this.selectedThumbHalfWidth : this.thumbHalfWidth;
                    halfHeight = interval == current ? this.selectedThumbHalfHeight : this.thumbHalfHeight;

                    //Draw start thumb of the interval
                    if (current == null || (startSelected <= endSelected ? (start <= startSelected || start >= endSelected) : start >= endSelected && start <= startSelected)) {
                        // Reached when no range is highlighted, or when this start lies outside
                        // the highlighted span; its own ends lie on the span's edges and pass.
                        // With highlight 36-44, a neighbour starting at 40 is hidden, so it does
                        // not cover the highlight and its handle position is not refreshed.
                        targetX = (int) Math.round(this.center.x + ScheduleView.cosTable[start] * ScheduleView.this.trackRadius);
                        targetY = (int) Math.round(this.center.y + ScheduleView.sinTable[start] * ScheduleView.this.trackRadius);

                        //Rotate all points around the center to match the rotation angle;
                        this.pointBuffer[0] = targetX;
                        this.pointBuffer[1] = targetY;
                        // Applies the canvas rotation to the drawn point, turning it into the view
                        // coordinates that ACTION_DOWN compares touches against.
                        this.rotationMatrix.mapPoints(this.pointBuffer);
                        // Handle positions are only refreshed here, so a thumb that has never been
                        // drawn keeps (0, 0).
                        interval.startHandle.set((int) this.pointBuffer[0], (int) this.pointBuffer[1]);

                        this.intervalThumbBounds.set(targetX - halfWidth, targetY - halfHeight, targetX + halfWidth, targetY + halfHeight);
                        // Start and end thumbs share one drawable; only the bounds differ.
                        this.endThumbDrawable.setBounds(this.intervalThumbBounds);
                        this.endThumbDrawable.draw(canvas);
                    }

                    //Draw end thumb of the interval
                    if (current == null || (startSelected <= endSelected ? (end <= startSelected || end >= endSelected) : end >= endSelected && end <= startSelected)) {
                        // Same visibility rule as for the start thumb, applied to the end index.
                        targetX = (int) Math.round(this.center.x + ScheduleView.cosTable[end] * ScheduleView.this.trackRadius);
                        targetY = (int) Math.round(this.center.y + ScheduleView.sinTable[end] * ScheduleView.this.trackRadius);

                        //Rotate all points around the center to match the rotation angle;
                        this.pointBuffer[0] = targetX;
                        this.pointBuffer[1] = targetY;
                        this.rotationMatrix.mapPoints(this.pointBuffer);

                        // Stored in view coordinates, like startHandle.
                        interval.endHandle.set((int) this.pointBuffer[0], (int) this.pointBuffer[1]);

                        this.intervalThumbBounds.set(targetX - halfWidth, targetY - halfHeight, targetX + halfWidth, targetY + halfHeight);
                        this.endThumbDrawable.setBounds(this.intervalThumbBounds);
                        this.endThumbDrawable.draw(canvas);
                    }
                }
            }

            //Draw thumb of the tracked interval
            if (this.trackedInterval != null) {
                // The active thumb follows the end that ACTION_MOVE rewrites: the end index when
                // trackingStartHandle is true, otherwise the start.
                targetRotation = (this.trackingStartHandle ? this.trackedInterval.end : this.trackedInterval.start) % 96;
                targetX = (int) Math.round(this.center.x + ScheduleView.cosTable[targetRotation] * ScheduleView.this.trackRadius);
                targetY = (int) Math.round(this.center.y + ScheduleView.sinTable[targetRotation] * ScheduleView.this.trackRadius);

                this.activeThumbBounds.set(targetX - this.startThumbHalfWidth, targetY - this.startThumbHalfHeight, targetX + this.startThumbHalfWidth, targetY + this.startThumbHalfHeight);

                this.thumbDrawable.setBounds(this.activeThumbBounds);

                canvas.save();
                // Tilted 45 degrees about its own center; the save and restore keep the tilt from
                // reaching later drawing.
                canvas.rotate(-45f, this.activeThumbBounds.exactCenterX(), this.activeThumbBounds.exactCenterY());
                this.thumbDrawable.draw(canvas);
                canvas.restore();
            }
            // Pairs with the save before the thumbs; the face's save was already restored before
            // the labels.
            canvas.restore();
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Geometry is recomputed only when the bounds change or after setThumb has set
        // needsLayout.
        if (changed || this.needsLayout) {
            this.needsLayout = false;
            int width = right - left;
            int height = bottom - top;
            //Calculate all radii
            this.innerRadius = (this.trackRadius = (float) (Math.min(width, height) - this.thumbDrawable.getIntrinsicWidth()) / 2) - (this.endThumbDrawable.getIntrinsicWidth() / 6);
            this.outerRadius = this.trackRadius + (this.endThumbDrawable.getIntrinsicWidth() / 6);

            //Calculate the center point
            this.center.x = width / 2f;
            // The center is measured from the view's own left and top, which matches the
            // coordinates of touch events.
            this.center.y = height / 2f;

            // Mirrors the -90 degree canvas rotation in onDraw, so mapped thumb points land where
            // they are drawn on screen.
            this.rotationMatrix.setRotate(-90f, this.center.x, this.center.y);

            // Each label whose width or height exceeds the current value replaces it with half its
            // larger dimension.
            this.labelRadius = 0f;
            for (String label : ScheduleView.hourLabels) {
                this.labelPaint.getTextBounds(label, 0, label.length(), this.textBounds);
                if (this.textBounds.width() > this.labelRadius || this.textBounds.height() > this.labelRadius) {
                    this.labelRadius = Math.max(this.textBounds.width(), this.textBounds.height()) / 2f;
                }
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Recomputed on every measure, so padding or drawables changed since initialize are taken
        // into account.
        int defaultSize = (this.preferredSize == 0 ? ViewUtil.DpToPx(this.getContext(), 200f) : this.preferredSize);
        this.desiredWidth = this.getPaddingLeft() + this.getPaddingRight() + defaultSize + this.thumbDrawable.getIntrinsicWidth() / 2;
        this.desiredHeight = this.getPaddingTop() + this.getPaddingBottom() + defaultSize + this.thumbDrawable.getIntrinsicHeight() / 2;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth;
        int measuredHeight;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        //A constrained width also becomes the desired height to keep the view square
        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            measuredWidth = widthSize;
            // The width also becomes the desired height, so an unconstrained or AT_MOST height
            // follows it and the view stays square.
            this.desiredHeight = measuredWidth;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            measuredWidth = Math.min(this.desiredWidth, widthSize);
            this.desiredHeight = measuredWidth;
        } else {
            //Be whatever you want
            measuredWidth = this.desiredWidth;
        }

        // The height spec is applied on its own; EXACTLY can still give a view that is not square.
        if (heightMode == MeasureSpec.EXACTLY) {
            //Must be this size
            measuredHeight = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            measuredHeight = Math.min(this.desiredHeight, heightSize);
        } else {
            //Be whatever you want
            measuredHeight = this.desiredHeight;
        }

        //MUST CALL THIS
        this.setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * Handles only single-pointer events while enabled; anything else goes to View's default
     * handling. getAction is not masked, which for one pointer equals the plain action.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        int actionMask = event.getAction();
        boolean consumed = true;

        if (pointerCount == 1 && this.isEnabled()) {
            float touchX = event.getX();
            float touchY = event.getY();
            int currentIndex;

            switch (actionMask) {
                case MotionEvent.ACTION_DOWN:
                    // A new down is ignored while a drag is still open or before setData has built
                    // the list.
                    if (this.trackedInterval != null || this.intervals == null) {
                        consumed = false;
                        break;
                    }
                    boolean inTrackRing = this.isInTrackRing(touchX, touchY);
                    // atan2(dx, -dy) with y pointing down gives degrees clockwise from the top. A
                    // touch straight right of center gives 90 degrees, and 90 / 3.75 = 24, which
                    // is 06:00.
                    double angleRad = Math.toDegrees(Math.atan2(touchX - this.center.x, this.center.y - touchY));
                    if (angleRad < 0) angleRad += 360;
                    // Rounds to the nearest step; angles from 358.125 degrees upward round to 96,
                    // which this case does not reduce.
                    currentIndex = (int) Math.round(angleRad / ScheduleView.degreesPerStep);
                    Interval hoveredInterval = this.intervalAt(currentIndex);

                    if (this.selectedInterval != null) {
                        // The end handle is tested first, so when both handles are in reach the
                        // end wins. trackingStartHandle set to true here makes ACTION_MOVE rewrite
                        // the end index.
                        if (ScheduleView.distance(this.selectedInterval.endHandle, touchX, touchY) <= this.selectedThumbHalfHeight) {
                            //Create tracking interval to override in case of end handle of selected intervals start
                            this.creatingInterval = false;
                            this.trackStart = this.selectedInterval.start;
                            this.trackEnd = this.selectedInterval.end;

                            // The selected interval is edited in place, while trackStart and
                            // trackEnd keep its original bounds for applyTracking.
                            this.trackedInterval = this.selectedInterval;
                            this.trackingStartHandle = true;

                            if (this.trackingListener != null) {
                                this.trackingListener.onStartTracking(this, this.toTimeInterval(this.trackedInterval), this.trackingStartHandle);
                            }
                        } else if (ScheduleView.distance(this.selectedInterval.startHandle, touchX, touchY) <= this.selectedThumbHalfHeight) {
                            //Create tracking interval to override in case of start handle of selected intervals start and set end-value to the end interval value
                            this.creatingInterval = false;
                            this.trackStart = this.selectedInterval.start;
                            this.trackEnd = this.selectedInterval.end;

                            this.trackedInterval = this.selectedInterval;
                            // False makes ACTION_MOVE rewrite the start index of the selected
                            // range.
                            this.trackingStartHandle = false;

                            if (this.trackingListener != null) {
                                this.trackingListener.onStartTracking(this, this.toTimeInterval(this.trackedInterval), this.trackingStartHandle);
                            }
                        } else {
                            // A tap away from both handles selects the range under the finger
                            // inside the ring, or clears the selection. A tap on a gap only
                            // deselects; creating a range needs a further down with nothing
                            // selected. Outside the ring the event stays unconsumed.
                            this.selectedInterval = inTrackRing ? hoveredInterval : null;
                            if (this.selectionChangedListener != null) {
                                if (this.selectedInterval == null) {
                                    this.selectionChangedListener.onDeselected(this);
                                } else {
                                    this.selectionChangedListener.onSelectionChanged(this, this.toTimeInterval(this.selectedInterval));
                                }
                            }
                            consumed = inTrackRing;
                        }
                    } else if (this.trackedInterval == null && inTrackRing) {
                        //Create tracking interval in case of start being in the start location
                        if (hoveredInterval == null && this.intervals.size() < this.maxIntervals) {
                            // Only on a free step and while below maxIntervals. The zero-length
                            // interval joins the list so onDraw can highlight it during the drag;
                            // it reaches data only at ACTION_UP.
                            this.creatingInterval = true;
                            this.trackedInterval = new Interval();
                            this.trackedInterval.start = currentIndex;
                            this.trackedInterval.end = currentIndex;

                            //Add interval to list of intervals
                            this.intervals.add(this.trackedInterval);

                            // A new range grows from its start, so the drag moves its end.
                            this.trackingStartHandle = true;
                            if (this.trackingListener != null) {
                                this.trackingListener.onStartTracking(this, this.toTimeInterval(this.trackedInterval), this.trackingStartHandle);
                            }
                        } else {
                            //If there's an interval, set it as selected on touch
                            this.selectedInterval = hoveredInterval;
                            // An occupied step, or a free one once maxIntervals is reached,
                            // selects what is under the finger or clears the selection.
                            if (this.selectionChangedListener != null) {
                                if (hoveredInterval == null) {
                                    this.selectionChangedListener.onDeselected(this);
                                } else {
                                    this.selectionChangedListener.onSelectionChanged(this, this.toTimeInterval(hoveredInterval));
                                }
                            }
                        }
                    } else {
                        // A down outside the ring with nothing selected is left to the parent.
                        consumed = false;
                    }
                    // Scrolling stays off until ACTION_UP or ACTION_CANCEL turns it back on.
                    if (consumed) this.setScrollingenabled(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (this.trackedInterval != null) {
                        //Calculate target angle
                        double angle = Math.toDegrees(Math.atan2(touchX - this.center.x, this.center.y - touchY));
                        if (angle < 0) {
                            angle += 360;
                        }
                        //Map angle to discrete start and end position
                        int endRotation = (int) Math.round(angle / ScheduleView.degreesPerStep);
                        if (this.trackingStartHandle) {
                            // % 96 folds the rounded value 96 at the top back to step 0. Only one
                            // end moves, so the range may pass midnight and become a wrapping one.
                            this.trackedInterval.end = Math.abs(endRotation) % 96;
                        } else {
                            this.trackedInterval.start = Math.abs(endRotation) % 96;
                        }

                        // The listener gets the time range again on every move event, even when
                        // the step has not changed.
                        if (this.trackingListener != null) {
                            this.trackingListener.onTracking(this, this.toTimeInterval(this.trackedInterval), this.trackingStartHandle);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (this.trackedInterval != null) {
                        // A drag that ends on its own other end leaves a zero-length interval,
                        // which is dropped from the list. For a new range nothing else happens;
                        // for an existing one applyTracking still runs and clears its old bits,
                        // which deletes it.
                        if (this.trackedInterval.start == this.trackedInterval.end) {
                            //Remove interval from list
                            this.intervals.remove(this.trackedInterval);
                        }
                        if (!this.creatingInterval || this.trackedInterval.start != this.trackedInterval.end) {
                            this.applyTracking();
                        }
                        this.trackedInterval = null;
                        this.creatingInterval = false;
                    } else {
                        consumed = false;
                    }
                    // Called even when nothing was tracked.
                    if (this.trackingListener != null) {
                        this.trackingListener.onStopTracking(this);
                    }
                    this.setScrollingenabled(true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    // Ends the drag without writing anything to data.
                    this.trackedInterval = null;
                    if (this.trackingListener != null) {
                        this.trackingListener.onStopTracking(this);
                    }
                    this.setScrollingenabled(true);
                    break;
                default:
                    // Other actions fall through unconsumed but still trigger the redraw below.
                    consumed = false;
                    break;
            }
            //Force redraw
            this.postInvalidate();
        } else {
            // Reached for multi-touch or a disabled view, so a second finger never edits the
            // schedule.
            consumed = super.onTouchEvent(event);
        }
        return consumed;
    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        // Keeps the inner disk paint in step with the view background; initialize routes the
        // attribute color through here.
        this.backgroundPaint.setColor(this.backgroundColor = color);
        super.setBackgroundColor(color);
    }
    //endregion

    //region Other Members
    public void setClockColor(int color) {
        // Recolors the face, ticks and labels even while the view is disabled, when they normally
        // use disabledColor.
        this.clockColor = color;
        this.minorTickPaint.setColor(this.clockColor);
        this.majorTickPaint.setColor(this.clockColor);
        this.labelPaint.setColor(this.clockColor);
        this.facePaint.setColor(this.clockColor);
        this.postInvalidate();
    }

    /**
     * Returns the live bitset, not a copy, so changes made by the caller affect what the view
     * edits.
     */
    public ScheduleBitSet getData() {
        return this.data;
    }

    @Nullable
    public de.quadato.common.types.Interval getSelected() {
        // Converts the highlighted range to clock times, or returns null when nothing is selected.
        return this.toTimeInterval(this.selectedInterval);
    }

    /**
     * Set new bitmap for the clock
     *
     * @param data A 96bit bitmap of the schedule, or null if the default (cleared schedule) should be loaded
     */
    public void setData(ScheduleBitSet data) {
        // A null argument loads a fresh ScheduleBitSet. The clone keeps the caller's object out of
        // later edits.
        this.data = (ScheduleBitSet) MiscUtil.GetValueOrDefault(data, new ScheduleBitSet()).clone();
        // Clears the selection and any drag without calling a listener.
        this.selectedInterval = null;
        this.trackedInterval = null;

        this.refreshIntervals();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The guard avoids redundant recoloring; the redraw below runs either way.
        if (this.isEnabled() != enabled) {
            //Set the enabled state
            super.setEnabled(enabled);

            //Change the colors to match the new state
            this.intervalPaint.setColor(enabled ? this.intervalColor : this.disabledColor);

            // selectedPaint and backgroundPaint keep their colors, but onDraw skips ranges and
            // thumbs while disabled.
            this.minorTickPaint.setColor(enabled ? this.clockColor : this.disabledColor);
            this.majorTickPaint.setColor(enabled ? this.clockColor : this.disabledColor);
            this.labelPaint.setColor(enabled ? this.clockColor : this.disabledColor);
            this.facePaint.setColor(enabled ? this.clockColor : this.disabledColor);
        }
        this.postInvalidate();
    }

    /**
     * Sets the second part (end) of the interval indication thumb that can be toggled by tapping onto the custom view
     *
     * @param value The thumb drawable
     */
    public void setEnd(Drawable value) {
        // Rejects null because onDraw and onLayout use the drawable without checking it.
        if (value == null) throw new IllegalArgumentException("value");
        this.endThumbDrawable = value;
        // Same sizing as initialize: half size for the highlighted range's thumbs, a quarter for
        // the others.
        this.selectedThumbHalfWidth = Math.round(value.getIntrinsicWidth() / 2f);
        this.selectedThumbHalfHeight = Math.round(this.endThumbDrawable.getIntrinsicHeight() / 2f);

        this.thumbHalfWidth = Math.round(this.endThumbDrawable.getIntrinsicWidth() / 4f);
        this.thumbHalfHeight = Math.round(this.endThumbDrawable.getIntrinsicHeight() / 4f);
        // Requests a new layout pass only when the view is already laid out and not in the middle
        // of a layout.
        if (this.isLaidOut() && !this.isInLayout()) this.forceLayout();
        this.postInvalidate();
    }

    /**
     * Setters store the color and update its paint in one step, then redraw.
     */
    public void setHighlightColor(int color) {
        this.selectedPaint.setColor(this.highlightColor = color);
        this.postInvalidate();
    }

    public void setIntervalColor(int color) {
        this.intervalPaint.setColor(this.intervalColor = color);
        this.postInvalidate();
    }

    public void setOnDataChangedListener(OnDataChangedListener onDataChangedListener) {
        this.dataChangedListener = onDataChangedListener;
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener onSelectionChangedListener) {
        this.selectionChangedListener = onSelectionChangedListener;
    }

    public void setOnTrackingListener(OnTrackingListener onTrackingListener) {
        this.trackingListener = onTrackingListener;
    }

    /**
     * Changes only labelPaint; the textSize field keeps its earlier value.
     */
    public void setTextSize(int textSize) {
        this.labelPaint.setTextSize(textSize);
        this.forceLayout();
        this.postInvalidate();
    }

    /**
     * Sets the first part (start) of the interval indication thumb that can be toggled by tapping onto the custom view
     *
     * @param value The thumb drawable
     */
    public void setThumb(Drawable value) {
        // Rejects null because onDraw, onLayout and onMeasure read its size without checking it.
        if (value == null) throw new IllegalArgumentException("value");
        this.thumbDrawable = value;
        this.startThumbHalfWidth = Math.round(this.thumbDrawable.getIntrinsicWidth() / 2f);
        this.startThumbHalfHeight = Math.round(this.thumbDrawable.getIntrinsicHeight() / 2f);
        // Setting needsLayout makes onLayout recompute the radii even if the bounds stay the same.
        this.needsLayout = true;
        this.forceLayout();
        this.postInvalidate();
    }

    /**
     * Gets whether or not the clock is empty, which means that the schedule doesn't define any time frame for active operation
     *
     * @return Whether the clock is empty or not
     */
    public boolean isEmpty() {
        // True before setData as well as for a schedule with no set bits.
        return this.intervals == null || this.intervals.size() == 0;
    }

    /**
     * Gets whether or not the clock spans a whole day which means that the schedule defines active operation for the whole day
     *
     * @return Whether the clock spans a whole day or not
     */
    public boolean isWholeDay() {
        // Same test onDraw uses: a bitset with every bit set comes out of toIntervals as the
        // single interval 0-0.
        return this.intervals != null && this.intervals.size() == 1 && this.intervals.get(0).start == this.intervals.get(0).end && this.intervals.get(0).start == 0;
    }

    /**
     * Activates the option to set this schedule to whole day
     */
    public void setWholeDay() {
        // Goes through setData, which clones the bitset and clears the selection, then notifies;
        // setData alone never calls the listener.
        this.setData(ScheduleBitSet.Parse("ffffffffffffffffffffffff"));
        if (this.dataChangedListener != null) this.dataChangedListener.onDataChanged(this);
    }

    /**
     * Represents an interval in the clock
     */
    public static class Interval {
        /**
         * Step indices 0 to 95. As toIntervals builds them, end is the first step after the range,
         * and start greater than end means the range wraps past midnight.
         */
        public int start;
        public int end;
        /**
         * View positions of the drawn thumbs, written by onDraw and read by the ACTION_DOWN hit
         * tests; they are final and are updated in place.
         */
        public final Point startHandle = new Point();
        public final Point endHandle = new Point();

        @Override
        public String toString() {
            // For example "Interval [36-44]".
            return this.getClass().getSimpleName() + " [" + this.start + "-" + this.end + "]";
        }
    }
    //endregion

    //region LISTENERS

    public interface OnDataChangedListener {
        /**
         * Fired after applyTracking has changed the bits and by setWholeDay; setData alone does
         * not fire it.
         */
        void onDataChanged(ScheduleView view);
    }

    public interface OnSelectionChangedListener {
        /**
         * Fired when the selection is cleared, including after a new range is created.
         */
        void onDeselected(ScheduleView view);

        void onSelectionChanged(ScheduleView view, de.quadato.common.types.Interval selectionIntervalTime);
    }

    public interface OnTrackingListener {
        /**
         * The start flag carries trackingStartHandle, so true means the end of the range is being
         * moved.
         */
        void onStartTracking(ScheduleView view, de.quadato.common.types.Interval trackingIntervalTime, boolean start);

        void onStopTracking(ScheduleView view);

        void onTracking(ScheduleView view, de.quadato.common.types.Interval trackingIntervalTime, boolean start);
    }
    //endregion
}
