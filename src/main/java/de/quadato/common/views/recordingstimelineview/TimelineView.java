/*
 * Shows one calendar day of recorded intervals as a scrollable, zoomable strip, with minute and
 * hour grid lines and labels. Horizontal data positions are kept in seconds since startDate, which
 * is local midnight: a screen x maps to offset + x * scale seconds, and a second s maps back to
 * pixel (s - offset) / scale. Added intervals go into entries and are also folded into
 * continuousRecordIntervals, and computeSizes rebuilds the parallel rects list from entries. That
 * list feeds the plain bars, and its zero-width snapshot markers are grouped into compound markers
 * sized by zoom. GestureListener turns touches into offset and scale changes and reports tapped
 * dates to an OnPointTouchedListener. computeSizes does nothing until onSizeChanged has supplied a
 * non-zero size.
 */
package de.quadato.common.views.recordingstimelineview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.R;
import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.types.Disposable;
import de.quadato.common.types.Interval;
import de.quadato.common.types.RecordingInterval;
import de.quadato.common.util.ViewUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Abstract base for the timeline; getColor is non-final, so subclasses can pick a colour per
 * interval.
 */
abstract class TimelineView extends View{
    public static final String TAG = TimelineView.class.getSimpleName();
    /**
     * Seconds in a day minus one, so ONEDAY is 86,399,000 ms (the product fits in an int) and
     * endDate falls one second before the next midnight.
     */
    public static final int WIDTH = 86399;
    public static final Date ONEDAY = new Date(WIDTH * 1000);
    /**
     * The bar area starts at 5% of the view height and ends at 95% of getBottomHeight, which sits
     * above the time labels.
     */
    public final float topRatio = .05f;
    public final float bottomRatio = .95f;
    /**
     * Raw intervals in insertion order; index i here matches index i in rects and sizedRects, and
     * onDraw and CompoundRectF.index rely on that pairing.
     */
    public final List<Interval> entries = new ConcurrentArrayList<>();
    /**
     * Union of all positive-duration entries, kept ordered by start time; it holds only objects
     * that mergeContinuousInterval created, so widening them never touches an entry.
     */
    public final List<Interval> continuousRecordIntervals = new ConcurrentArrayList<>();
    /**
     * One rect per entry, rebuilt by computeSizes: left and right are seconds since startDate, top
     * and bottom are pixels.
     */
    public final List<RectF> rects = new ArrayList<>();

    /*
     * Maximum numbers of markers merged into one compound rect, chosen by zoom level.
     */
    public static final int[] SCALES = new int[] {5, 25, 50, 100, 200, 400, 800, 1600};

    /**
     * Copy of rects taken at the end of computeSizes; onDraw iterates this copy.
     */
    public List<RectF> sizedRects = new ArrayList<>();
    /**
     * A run of neighbouring zero-width snapshot rects drawn as one marker; index is the entries
     * position of the first member and count the number of members.
     */
    public class CompoundRectF extends RectF{
        public int index;
        public int count = 1;
        /**
         * The clipped flags mark a group whose edge was pulled against a neighbouring group, so
         * that side is drawn flat instead of pointed.
         */
        public boolean leftClipped = false;
        public boolean rightClipped = false;
        public CompoundRectF(int pos, RectF rect){
            super(rect);
            index = pos;
        }
        public CompoundRectF(int pos, float left, float top, float right, float bottom){
            super(left, top, right, bottom);
            index = pos;
        }
    }
    /**
     * Rebuilt by buildCompoundRects each time the scale or the entries change.
     */
    public final List<CompoundRectF> compoundRectAs = new ConcurrentArrayList<>();
    public int viewWidth;
    public int viewHeight;
    public GestureListener gestureListener;
    /**
     * getIsHandlingTouch reports true whenever this is non-zero.
     */
    public int touchState;

    // current zoom level.
    public float scale = 7.5f;
    /**
     * setScale clamps every requested scale into [minScale, maxScale], in seconds per pixel.
     */
    public float minScale = .1f;
    public float maxScale = 12.5f;
    /**
     * Milliseconds, clamped by setTimeOffset to [0, dayLength - visibleTimeSpan].
     */
    public long timeOffset;
    /**
     * Milliseconds of time that fit across the view at the current scale, set by computeSizes.
     */
    public long visibleTimeSpan;
    /**
     * endDate minus startDate, which setStartDate makes exactly ONEDAY, i.e. 86,399,000 ms.
     */
    public long dayLength;
    public int barColor = 0xA0009B34;
    public int textColor = 0xff000000;
    /**
     * Overwritten by setTextColor during construction with a 66% alpha version of textColor.
     */
    public int dimTextColor = 0xff888888;
    public int textSize;
    /**
     * Receives tap, hold, down, up and shared-scroll callbacks from GestureListener; may be null.
     */
    public OnPointTouchedListener pointTouchedListener;
    // The position currently shown.
    public float offset = 0;
    /**
     * Shared by every draw call; each step sets its own colour, style and width first, so drawing
     * order decides what later steps inherit.
     */
    public Paint paint = new Paint();
    public Date startDate;
    public Date endDate;
    /**
     * Changes outline stroke width in drawRecordBar and whether count labels are dim (true) or
     * full text colour (false).
     */
    public boolean isInRecordMode = true;
    /**
     * When true, drags go to onIndicatorScroll instead of moving offset, and a long press cancels
     * the gesture instead of starting fast scroll.
     */
    public boolean isSharingIndicatorScrolling = false;
    /**
     * the rectangle representing the actual drawn bar
     */
    public final Rect barRect = new Rect();

    /**
     * Delegates through the three-argument constructor with no attributes and default style 0.
     */
    public TimelineView(Context context)
    {
        this(context, null);
    }

    public TimelineView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * Reads attributes, sets the day to today and installs the touch handler; the view has no size
     * yet at this point.
     */
    public TimelineView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // Requests MATCH_PARENT in both directions; a parent applying its own layout params
        // replaces these.
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setAttributes(context, attrs, defStyle);

        // set default start/end dates
        setStartDate(new Date(System.currentTimeMillis()));

        // onAttachedToWindow installs a fresh listener again, since onDetachedFromWindow disposes
        // this one.
        setOnTouchListener(gestureListener = new GestureListener(this));

        // viewWidth and viewHeight are still 0 here, so this returns at once; the real build
        // happens in onSizeChanged.
        computeSizes();
    }

    /**
     * Each attribute falls back to the current field value, or for text size to 8 dp converted to
     * pixels; a failure while reading keeps whatever was read before it.
     */
    private void setAttributes(Context context, AttributeSet attrs, int defStyle)
    {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.TimelineView);

        int textColor = this.textColor;
        int textSize = ViewUtil.DpToPx(context, 8);
        // Only used if reading fails before the scale attribute is read; otherwise getFloat
        // defaults to the field's 7.5, and setScale then sees no change and does nothing.
        float scale = 5f;
        try
        {
            textColor = a.getColor(R.styleable.TimelineView_android_textColor, this.textColor);
            scale = a.getFloat(R.styleable.TimelineView_scale, this.scale);
            textSize = a.getDimensionPixelSize(R.styleable.TimelineView_android_textSize, textSize);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Recycled in finally so the TypedArray is returned even when reading throws.
            a.recycle();
        }

        setTextColor(textColor);
        setScale(scale);
        setTextSize(textSize);

        // paint must carry the text size before sizing, because getBottomHeight reads
        // paint.ascent().
        paint.setTextSize(getTextSize());
    }

    /**
     * Returns one hundredth of the pixel height of the bar area. Example: viewHeight 200 and
     * ascent -10 give getBottomHeight 189, bottom (int)(0.95 * 189) = 179, top 10, so 169 / 100 =
     * 1.69.
     */
    private float getIndependentScreenScale()
    {
        float top = topRatio * viewHeight;
        int bottom = (int) (bottomRatio * getBottomHeight());
        // abs keeps the result positive while viewHeight is 0, when bottom comes out negative.
        float screenHeight = Math.abs(bottom - top);
        return screenHeight / 100f;
    }

    /**
     * Appends each item, optionally skipping ones already present by equals, and merges each added
     * item into the continuous list before one full rebuild.
     */
    public synchronized void add(boolean skipExisting, Interval... items)
    {
        for(Interval item : items)
        {
            if (!skipExisting || !entries.contains(item))
            {
                entries.add(item);
                mergeContinuousInterval(item);
            }
        }
        this.computeSizes();
    }

    /**
     * Prepends a batch of intervals. Where the batch meets the existing data, only the last
     * positive-duration new item and the first positive-duration existing entry are compared, and
     * one is dropped when the other contains it.
     */
    public synchronized void addAllBefore(List<? extends Interval> items, boolean skipExisting)
    {
        if(items.size() > 0) {

            // remove intersecting entries
            if (!entries.isEmpty()) {
                final Interval lastIn = getLastValidInterval(items);
                final Interval firstExisting = getFirstValidInterval(entries);
                if (firstExisting != null && lastIn != null) {
                    // the first existing interval contains the last new one, so the new one is dropped
                    if (firstExisting.contains(lastIn)) {
                        // Removes from the caller's list, so the list passed in must support
                        // removal.
                        items.remove(lastIn);
                    } // if the last new interval contains the first existing one the existing one is dropped
                    else if (lastIn.contains(firstExisting)) {
                        entries.remove(firstExisting);
                    }
                }
            }

            // adds items before the existing ones
            if(!skipExisting) {
                // Without skipping, the whole batch goes to the front in its own order, before the
                // loop below runs.
                entries.addAll(0, items);
            }

            // With skipping, each new item goes at the next front slot, so the kept items stay in
            // batch order ahead of older entries.
            int index = 0;
            for (Interval item : items) {
                if (skipExisting && !entries.contains(item)) {
                    entries.add(index++, item);
                }
                // Runs for every item, including ones skipped as duplicates.
                mergeContinuousInterval(item);
            }
            computeSizes();
        }
    }

    /**
     * Appends a batch of intervals, first reconciling only the first positive-duration new item
     * against the last positive-duration existing entry.
     */
    public synchronized void addAllAfter(List<? extends Interval> items, boolean skipExisting)
    {
        if(items.size() > 0) {

            // removes intersecting entries
            if (!entries.isEmpty()) {
                final Interval firstIn = getFirstValidInterval(items);
                final Interval lastExisting = getLastValidInterval(entries);
                if (firstIn != null && lastExisting != null) {
                    // the first new interval contains the last existing one, so the existing one is dropped
                    if (firstIn.contains(lastExisting)) {
                        entries.remove(lastExisting);
                    } // if the right one is contained inside the left one we just remove the right one from the "after" list
                    else if (lastExisting.contains(firstIn)) {
                        items.remove(firstIn);
                    }
                }
            }

            // Added items keep batch order at the end of entries.
            for (Interval item : items) {
                if (!skipExisting || !entries.contains(item)) {
                    entries.add(item);
                    mergeContinuousInterval(item);
                }
            }
            computeSizes();
        }
    }

    /**
     * Returns false without rebuilding when the item is absent.
     */
    @Deprecated
    public synchronized boolean remove(Interval item)
    {
        int index = entries.indexOf(item);
        if(index < 0) return false;
        try
        {
            entries.remove(index);
            // The continuous list is rebuilt from all remaining entries, because merged intervals
            // cannot be split back apart.
            continuousRecordIntervals.clear();
            for(Interval entry : entries) mergeContinuousInterval(entry);
            // Keeps rects aligned with entries until the rebuild below replaces the whole list
            // anyway.
            if(index < rects.size()) rects.remove(index);
        }
        finally
        {
            // In finally, so the rebuild and redraw happen even if merging throws.
            computeSizes();
        }
        return true;
    }

    public synchronized void clear()
    {
        entries.clear();
        continuousRecordIntervals.clear();
        rects.clear();
        computeSizes();
    }

    public void setBarColor(int barColor)
    {
        this.barColor = barColor;
    }

    /**
     * sets the date to start from
     */
    public void setStartDate(Date date)
    {
        // The deprecated Date constructor yields local midnight of the given day.
        startDate = new Date(date.getYear(), date.getMonth(), date.getDate());
        // Example: a start of local midnight gives an endDate of 23:59:59 that day, 86,399,000 ms
        // later.
        endDate = new Date(startDate.getTime() + ONEDAY.getTime());

        dayLength = endDate.getTime() - startDate.getTime();

        // Rects are seconds since startDate, so a new day needs every rect rebuilt.
        computeSizes();
    }

    /**
     * Derives dimTextColor by keeping the RGB and cutting alpha to 66%, e.g. 0xFF000000 gives
     * alpha round(255 * 0.66) = 168 = 0xA8, so 0xA8000000.
     */
    public void setTextColor(int textColor)
    {
        this.textColor = textColor;
        // Unsigned shift because a colour with a high alpha is a negative int, and a signed shift
        // would fill with ones.
        int alpha = (textColor & 0xFF000000) >>> 24;
        alpha = Math.round(alpha * 0.66f);
        dimTextColor = (textColor & 0x00FFFFFF) | (alpha << 24);
        postInvalidate();
    }

    /**
     * sets the amount of time you see at a time
     */
    public void setScale(float scale)
    {
        // An equal value skips regrouping and redraw.
        if (scale != this.scale)
        {
            if(ApplicationContextProvider.IsDebugable()){
                String message = "Scale=" + this.scale;
            }
            // Example: 20 becomes 12.5 and 0.05 becomes 0.1.
            this.scale = Math.min(Math.max(minScale, scale), maxScale);
            // Grouping distance and group size both depend on scale, so compound markers are
            // regrouped; rects and visibleTimeSpan keep their values until the next computeSizes.
            buildCompoundRects(rects);
            postInvalidate();
        }
    }

    /**
     * Zooms and then centres the given second in the view.
     */
    public void scaleToRealPos(float scale, int position)
    {
        setScale(scale);
        // Uses the clamped this.scale; example: scale 5, viewWidth 1000 and position 43,200 give
        // offset 43,200 - 2,500 = 40,700 seconds.
        setOffset(position - this.scale * viewWidth / 2f);
        postInvalidate();
    }

    /**
     * Takes milliseconds from startDate; a negative request becomes 0.
     */
    public void setTimeOffset(long offset)
    {
        // Clamped to [0, dayLength - visibleTimeSpan]. dayLength is set by the constructor and setStartDate.
        if (offset < 0) timeOffset = 0;
        else timeOffset = Math.min(offset, dayLength - visibleTimeSpan);
        computeSizes();
    }

    public long getTimeOffset() {
        return timeOffset;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setInRecordMode(boolean isInRecordMode) {
        this.isInRecordMode = isInRecordMode;
    }

    public void setSharingIndicatorScrolling(boolean isSharingIndicatorScrolling) {
        this.isSharingIndicatorScrolling = isSharingIndicatorScrolling;
    }

    /**
     * Clamps the left-edge second into [0, getMaxOffset].
     */
    public void setOffset(float offset)
    {
        // A negative request becomes 0 before the upper check, so when the day is narrower than
        // the view and getMaxOffset is negative, a non-negative request ends at that negative
        // maximum.
        if (offset < 0) this.offset = 0;
        else if (offset > getMaxOffset()) this.offset = getMaxOffset();
        else this.offset = offset;
    }

    /**
     * Rebuilds everything derived from entries, size and scale; every add, remove, clear, date and
     * size change ends here.
     */
    public void computeSizes()
    {
        // Nothing can be laid out before the first onSizeChanged.
        if(viewWidth == 0 || viewHeight == 0)
        {
            return;
        }

        // Example: viewWidth 1000 and scale 7.5 give 1000 * 7.5 = 7,500 seconds, stored as
        // 7,500,000 ms.
        visibleTimeSpan = Math.round((float)viewWidth * scale * 1000f);

        // Rebuilt from scratch so rects stays index-aligned with entries.
        rects.clear();
        for(Interval item : entries)
        {
            rects.add(intervalToRect(item));
        }

        buildCompoundRects(rects);

        // onDraw walks this copy.
        sizedRects = new ArrayList<>(rects);

        // Re-clamps the offset, since getMaxOffset depends on the width and scale, which may have
        // changed.
        setOffset(getOffset());

        postInvalidate();
    }

    /**
     * Turns an interval into a rect whose x edges are seconds since startDate, truncated at 0.
     * Example: 08:00:00 to 08:00:30 gives left 28,800 and right 28,830.
     */
    public final RectF intervalToRect(Interval interval){
        long start = startDate.getTime();
        RectF rect = new RectF();
        // The millisecond difference times 0.001 is fractional seconds.
        rect.left = (interval.getStartTime() - start) * 0.001f;
        if(rect.left < 0) rect.left = 0;
        rect.right = (interval.getEndTime() - start) * 0.001f;
        // An interval entirely before startDate ends up with both edges at 0.
        if(rect.right < 0) rect.right = 0;

        // Zero-width rects are widened to one second unless the interval is a snapshot
        // RecordingInterval, so only snapshots stay zero-width and reach the compound grouping.
        if(rect.left == rect.right){
            boolean isSnapshot = false;
            if(interval instanceof RecordingInterval){
                isSnapshot = ((RecordingInterval) interval).isSnapshot();
            }

            if(!isSnapshot){
                rect.right = rect.left + 1;
            }
        }

        // Top is the same pixel row as getTimeTopPosition; the bottom is replaced by updateBarRect
        // when drawn.
        rect.top = (int)(viewHeight * topRatio);
        rect.bottom = viewHeight - 2;

        return rect;
    }

    /**
     * Picks the largest group size from SCALES for the current zoom; the argument is the group's
     * average marker spacing, while avgRect uses the field scale.
     */
    public final int getTickStep(float scale){
        // 7 divided by the spacing, truncated to a whole number only when above 1.
        float ratio = 1 / (scale / 7);
        if(ratio > 1) ratio = (int)ratio;
        int minStep = SCALES[0];
        float avgRect = 70 * this.scale;
        // Raises avgRect to 25 when it is small but widely spaced markers push the product to 25
        // or more. Example: field scale 0.1 gives avgRect 7; spacing 1 gives ratio 7 and 49 ≥ 25,
        // so avgRect becomes 25 and the result is 25, while spacing 10 gives 4.9 and the result is
        // 5.
        if(ratio * avgRect >= SCALES[1] && avgRect < SCALES[1]){
            avgRect = SCALES[1];
        }

        int previous = minStep;
        // Returns the last SCALES value not above avgRect. Example: field scale 7.5 gives 525,
        // which passes 400 but not 800, so 400; above 1600 the result is 1600.
        for(int scl : SCALES){
            if(avgRect < scl){
                return previous;
            }
            previous = scl;
        }
        return previous;
    }

    /**
     * Returns the first interval with positive duration, or null when the list is empty or holds
     * only zero-length ones.
     */
    @Nullable
    public final Interval getFirstValidInterval(List<? extends Interval> items){
        for(Interval in : items){
            if(in.duration() > 0){
                return in;
            }
        }
        return null;
    }
    /**
     * Same as getFirstValidInterval but scanning from the end.
     */
    @Nullable
    public final Interval getLastValidInterval(List<? extends Interval> items){
        for(int i = items.size() - 1; i >= 0; i--){
            Interval in = items.get(i);
            if(in.duration() > 0){
                return in;
            }
        }
        return null;
    }

    /**
     * Walks rects in order and groups zero-width snapshot markers into compoundRectAs; a marker
     * joins the current group while it is within distDp seconds of the group's right edge and the
     * group is below its size limit.
     */
    public final void buildCompoundRects(List<RectF> items){
        // Example: scale 7.5 and screen scale 1.69 give (int)(30 * 7.5 * 1.69) = 380 seconds.
        int distDp = (int)(30 * scale * getIndependentScreenScale());

        // below one pixel of distance nothing can be computed
        if(distDp < 1) return;

        // Cleared only after the distance check, so a distance below 1 keeps the previous groups.
        compoundRectAs.clear();
        if(items.isEmpty()) return;
        // The far-left start is never used for a decision, because first forces the first marker
        // to open a group.
        CompoundRectF last = new CompoundRectF(0, -Integer.MAX_VALUE, 0, -Integer.MAX_VALUE, 0);
        boolean first = true;
        int pos = 0;
        for(RectF rect : items){
            // Rects with width are skipped, but pos still advances so index keeps matching
            // entries.
            if(rect.left == rect.right){
                // A marker left of the group's right edge gives a negative distance and joins the
                // group.
                float dist = rect.left - last.right;
                if(first || dist > distDp){
                    last = new CompoundRectF(pos, rect);
                    compoundRectAs.add(last); // add new compound rect
                    first = false;
                } // we need at least 2 rects for an average value
                else{
                    // Average spacing defaults to 1 for a single-member or zero-width group;
                    // example: a group spanning 600 seconds with 4 members gives 600 / 3 = 200.
                    float avgDist = 1;
                    int allowed;
                    float avgRect = last.right - last.left;
                    if((avgRect != 0) && (last.count >= 2)){
                        avgDist = avgRect / (last.count - 1);
                    }
                    allowed = getTickStep(avgDist);
                    // A full group starts a new one; within 70% of the distance (266 of 380) the
                    // two touch and are drawn joined with flat facing ends.
                    if(last.count >= allowed){
                        // The old group's right edge is moved to the new marker's position, which
                        // is its left and right edge alike.
                        if(dist <= distDp * 0.7f){
                            last.rightClipped = true;
                            last.right = rect.left;
                        } // create new last
                        last = new CompoundRectF(pos, rect);
                        if(dist <= distDp * 0.7f){
                            last.leftClipped = true;
                        }
                        compoundRectAs.add(last); // add new compound rect
                    }
                    else{
                        // The new marker widens the group to its own position.
                        last.count++;
                        last.right = rect.right; // update rect size
                    }
                }
            }
            pos++;
        }
    }

    /**
     * Folds one interval into the ordered union in continuousRecordIntervals. Example: union
     * [10:00-11:00, 12:00-13:00] plus 10:30-12:30 widens the first to 12:30; the second holds the
     * new end, so the first takes its 13:00 end and the second is removed, leaving [10:00-13:00].
     */
    public final void mergeContinuousInterval(final Interval toMergeRecord){
        // Zero-length and negative intervals never enter the union.
        if(toMergeRecord.duration() <= 0) return;

        boolean needNew = true;
        // Removal waits until after the loop so the list is not changed while it is iterated.
        List<Interval> toRemove = new ConcurrentArrayList<>();
        // existing intervals that took over the start or the end of the new one
        Interval startMerged = null;
        // startMerged and endMerged are the existing intervals that have absorbed the new start
        // and end; while both are null, nothing absorbed it yet.
        Interval endMerged = null;
        int index = 0;
        // index counts the intervals passed, so it ends as the sorted insertion slot.
        for(Interval contInt : continuousRecordIntervals) {
            // The list is ordered by start, so nothing after an interval starting past the new end
            // can overlap.
            if(toMergeRecord.getEndTime() < contInt.getStartTime()) break;
            if (contInt.contains(toMergeRecord.getStartDate())) {
                // Already covered: nothing changes.
                if(contInt.getEndTime() >= toMergeRecord.getEndTime()){
                    needNew = false;
                    break;
                }
                else{
                    // Normal case: the interval holding the new start is stretched to the new end.
                    if(startMerged == null){
                        contInt.setEndTime(toMergeRecord.getEndTime());
                        endMerged = contInt;
                    } // merge multiple
                    else{
                        startMerged.setStartTime(contInt.getStartTime());
                        toRemove.add(contInt);
                        endMerged = startMerged;
                    }
                }
            } else if (!contInt.contains(toMergeRecord.getEndDate())) {
                // An existing interval lying wholly inside the new one: the first such is widened
                // to the new bounds, and any later ones are dropped as redundant.
                if(toMergeRecord.contains(contInt.getStartDate()) && toMergeRecord.contains(contInt.getEndDate())){
                    if(endMerged == null && startMerged == null){
                        contInt.setEndTime(toMergeRecord.getEndTime());
                        contInt.setStartTime(toMergeRecord.getStartTime());
                        startMerged = contInt;
                        endMerged = contInt;
                    } // merge multiple
                    else{
                        toRemove.add(contInt);
                    }
                }
            } else {
                // The interval holding the new end also starting at or before the new start covers
                // it completely.
                if(contInt.getStartTime() <= toMergeRecord.getStartTime()){
                    needNew = false;
                    break;
                }
                else{
                    // The interval holding the new end is pulled back to the new start if nothing
                    // absorbed the new interval yet; otherwise the absorbing interval takes over
                    // its end and it is removed.
                    if(endMerged == null){
                        contInt.setStartTime(toMergeRecord.getStartTime());
                        startMerged = contInt;
                    } // merge multiple
                    else{
                        endMerged.setEndTime(contInt.getEndTime());
                        toRemove.add(contInt);
                        startMerged = endMerged;
                    }
                }
            }
            index++;
        }

        for(Interval in : toRemove){
            continuousRecordIntervals.remove(in);
            // Each removal shifts the insertion slot one place left.
            index--;
        }

        // Inserts a fresh copy only if no existing interval covered or absorbed the new one.
        if(needNew && startMerged == null && endMerged == null){
            continuousRecordIntervals.add(index, new Interval(toMergeRecord));
        }

    }

    /**
     * Returns the first union interval containing the date, or null.
     */
    public Interval getContinuousRecordInterval(Date date){
        for(Interval item : continuousRecordIntervals)
        {
            if(item.contains(date))
            {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the first entry containing the date in insertion order, or null.
     */
    public Interval getInterval(Date date){
        for(Interval item : entries)
        {
            if(item.contains(date))
            {
                return item;
            }
        }
        return null;
    }

    /**
     * Collects the entries, or union intervals, overlapping [start, end], skipping zero-length
     * ones; the result is a new list.
     */
    public ArrayList<Interval> getRecords(Date start, Date end, boolean onlyContinuous){
        Interval interval = new Interval(start, end);
        ArrayList<Interval> result = new ArrayList<>();
        List<Interval> toLoop;
        if(onlyContinuous){
            toLoop = continuousRecordIntervals;
        } else{
            toLoop = entries;
        }
        for(Interval entry : toLoop){
            if(entry.duration() <= 0) continue;
            Interval first = entry;
            // One interval spanning the whole range ends the search, after whatever was already
            // collected.
            if(first.contains(start) && first.contains(end)){
                result.add(entry);
                break;
            }
            // Overlap means the interval's start lies in [start, end) or its end in (start, end].
            if((interval.getStartTime() <= first.getStartTime() && first.getStartTime() < interval.getEndTime())
               || (interval.getStartTime() < first.getEndTime() && first.getEndTime() <= interval.getEndTime())){
                result.add(entry);
            }
        }
        return result;
    }

    /**
     * Draws an arbitrary time range as a shaded bar; equal dates draw nothing.
     */
    public void drawRect(Canvas canvas, Date start, Date end, int color){
        if(!start.equals(end)) {
            RectF rect = intervalToRect(new Interval(start.getTime(), end.getTime()));
            int bottom = getBottomHeight();
            // Goes through the shared barRect, so its previous contents are overwritten.
            updateBarRect(rect, bottom);
            drawShadedRect(canvas, barRect, color);
        }
    }

    /**
     * Fills the rect, then draws light top and left edges and darker bottom and right edges for a
     * raised look.
     */
    public final void drawShadedRect(Canvas canvas, Rect rect, int color) {
        paint.setAlpha(255);
        paint.setColor(color);
        canvas.drawRect(rect, paint);

        paint.setAlpha(127);
        paint.setColor(0xC8CCCCCC);
        canvas.drawLine(rect.left, rect.top, rect.right, rect.top, paint);
        canvas.drawLine(rect.left, rect.top + 1, rect.left, rect.bottom, paint);
        paint.setColor(0xC8888888);
        canvas.drawLine(rect.left + 1, rect.bottom, rect.right, rect.bottom, paint);
        canvas.drawLine(rect.right, rect.top + 2, rect.right, rect.bottom, paint);
    }

    /**
     * Outlines a bar with pointed ends: each tip sits at the middle height, leftTilt left of
     * leftStart and rightTilt right of leftEnd; zero tilts give a plain rectangle.
     */
    public final void drawHexagon(Canvas canvas, Paint paint, int leftStart, int leftEnd, int leftTilt, int rightTilt,
                             int middle, int top, int bottom){
        Path path = new Path();
        path.moveTo(leftStart - leftTilt, middle);
        path.lineTo(leftStart, top);
        path.lineTo(leftEnd, top);
        path.lineTo(leftEnd + rightTilt, middle);
        path.lineTo(leftEnd, bottom);
        path.lineTo(leftStart, bottom);
        path.lineTo(leftStart - leftTilt, middle);
        path.close();
        canvas.drawPath(path, paint);
    }
    /**
     * Draws a triangle with its base on the row given as top, from middle - leftTilt to middle +
     * rightTilt, and its apex at bottom; drawRecordBar passes the bar's middle row as the base.
     */
    public final void drawTriangle(Canvas canvas, Paint paint, int middle, int leftTilt, int rightTilt,
                              int top, int bottom){
        Path path = new Path();
        path.moveTo(middle - leftTilt, top);
        path.lineTo(middle, bottom);
        path.lineTo(middle + rightTilt, top);
        path.lineTo(middle - leftTilt, top);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * Draws one compound marker in pixels: a zero-width marker becomes a diamond of two triangles
     * when either end is round, and a wider one becomes a filled hexagon; both get light outline
     * strokes.
     */
    public final void drawRecordBar(Canvas canvas,
                               int leftStart, int leftEnd,
                               int top, int bottom,
                               int color, boolean roundLeft, boolean roundRight,
                               boolean tiltLeft, boolean tiltRight,
                               boolean leftStroke, boolean rightStroke, boolean inRecordMode){
        int middle = (bottom + top) / 2;
        // Example: screen scale 1.69 gives (int)(14 * 1.69) = 23 pixels of point depth.
        int tilt = (int)(14 * getIndependentScreenScale());
        // Outlines are thicker when not in record mode.
        float strokeComp = inRecordMode ? 1f : 1.75f;
        int leftTilt = roundLeft ? tilt : 0;
        int rightTilt = roundRight ? tilt : 0;

        if(leftStart == leftEnd){
            if(roundLeft || roundRight) {
                paint.setAlpha(255);
                paint.setColor(color);
                paint.setStrokeWidth(1.5f);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setAntiAlias(true);
                // Base on the middle row with apexes at the top and the bottom edge, forming a
                // diamond.
                drawTriangle(canvas, paint, leftStart, leftTilt, rightTilt, middle, top);
                drawTriangle(canvas, paint, leftStart, leftTilt, rightTilt, middle, bottom);
            }
        }
        else{
            paint.setAlpha(127);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(strokeComp);
            paint.setColor(0xC8CCCCCC);
            paint.setAntiAlias(true);
            if(leftStroke) canvas.drawLine(leftStart, top + 1, leftStart, bottom, paint);
            if(rightStroke) canvas.drawLine(leftEnd, top + 1, leftEnd, bottom, paint);

            paint.setAlpha(255);
            paint.setColor(color);
            paint.setStrokeWidth(1);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);

            // The fill is drawn after the side strokes, so it covers their inner half.
            drawHexagon(canvas, paint, leftStart, leftEnd, leftTilt, rightTilt, middle, top, bottom);
        }

        paint.setAlpha(127);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(strokeComp);
        paint.setColor(0xC8CCCCCC);
        // A zero-width marker also gets a vertical line through its position.
        if(leftStart == leftEnd) canvas.drawLine(leftStart, top + 1, leftStart, bottom, paint);

        if(tiltLeft){
            canvas.drawLine(leftStart, bottom, leftStart - tilt, middle, paint); // bottom left
        }
        if(tiltRight){
            canvas.drawLine(leftEnd, bottom, leftEnd + tilt, middle, paint); // bottom right
        }

        if(tiltLeft){
            canvas.drawLine(leftStart, top + 1, leftStart - tilt, middle, paint); // top left
        }
        if(tiltRight){
            canvas.drawLine(leftEnd, top + 1, leftEnd + tilt, middle, paint); // top right
        }

        // Top and bottom edges only exist when the marker has width.
        if(leftStart != leftEnd){
            // top middle
            canvas.drawLine(leftStart,
                            top + 1,
                            leftEnd,
                            top + 1, paint);
            // bottom middle
            canvas.drawLine(leftStart,
                            bottom,
                            leftEnd,
                            bottom, paint);
        }
    }

    /**
     * Default returns barColor for every interval.
     */
    public int getColor(Interval item)
    {
        return barColor;
    }

    public int getMinOffset()
    {
        return 0;
    }

    /**
     * Largest left-edge second: example width 1000 and scale 7.5 give 86,400 - 7,500 = 78,900. It
     * reads getWidth, not viewWidth.
     */
    public int getMaxOffset()
    {
        return 86400 - (int) (getWidth() * scale);
    }

    /**
     * Pixel row 95% down getBottomHeight, the same as the bottom of drawn bars.
     */
    public int getBottomTimeHeight()
    {
        return (int) (getBottomHeight() * bottomRatio);
    }

    /**
     * Pixel row at 5% of the height, matching the top of bars.
     */
    public int getTimeTopPosition()
    {
        return (int) (viewHeight * topRatio);
    }

    /**
     * A new listener per attach, since detach disposes the old one.
     */
    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        setOnTouchListener(gestureListener = new GestureListener(this));
    }

    /**
     * Disposing clears the listener's weak reference, so a stale listener ignores any later
     * events.
     */
    @Override
    public void onDetachedFromWindow()
    {
        if (gestureListener != null)
        {
            gestureListener.dispose();
            gestureListener = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Turns touch input into offset and scale changes and listener callbacks. It holds the view
     * through a weak reference so it does not keep the view reachable, and each callback stops
     * when the view is gone.
     */
    public static class GestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener, Disposable{

        public enum Mode {
            None,
            Scale,
            Drag,
            FastScroll
        }
        /**
         * Scale blocks tap, drag and fast-scroll handling, Drag lets onScroll move the view, and
         * FastScroll makes onTouch move the view directly; up, cancel and scale end reset it to
         * None.
         */
        public Mode mode = Mode.None;

        public WeakReference<TimelineView> mViewRef;

        public ScaleGestureDetector scaleDetector;
        public GestureDetectorCompat gestureDetector;
        /**
         * Scale to return to on the next double tap at the maximum.
         */
        public float savedScale;
        /**
         * Previous event's x, used as the base for fast-scroll movement.
         */
        public float lastX;

        /**
         * Converts the touch x to a Date on the shown day, or null without a view.
         */
        public static Date dateAt(TimelineView view, MotionEvent event){
            Date result = null;
            if(view != null) {
                // Example: offset 28,800, scale 7.5 and x 400 give 28,800 + 3,000 = 31,800
                // seconds, 08:50:00; the seconds times 1000 fit an int for a day.
                int absoluteSeconds = view.secondsToPosition((int) event.getX());
                result = new Date(view.startDate.getTime() + absoluteSeconds * 1000);
            }
            return result;
        }

        /**
         * Every event reaches the scale detector first; returns true so the view keeps receiving
         * the rest of the gesture.
         */
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            scaleDetector.onTouchEvent(event);
            TimelineView view = getView();
            // While pinching, events go only to the scale detector.
            if (view != null && mode != Mode.Scale) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_UP:
                        if (view.pointTouchedListener != null) {
                            view.pointTouchedListener.onUp(view);
                        }
                        mode = Mode.None;
                        view.postInvalidate();
                        break;
                    default:
                        break;
                }

                // Fast scroll moves 100 seconds per pixel the finger travels: moving right by 3
                // pixels adds 300 seconds to offset.
                if(mode == Mode.FastScroll) {
                    float diff = lastX - event.getX();
                    view.setOffset(view.offset + (diff * -100));
                    view.postInvalidate();
                }
                else{
                    // The up event that just reset mode still reaches the gesture detector here.
                    gestureDetector.onTouchEvent(event);
                }
            }
            // Updated for every event, including those ignored during a pinch.
            lastX = event.getX();
            return true;
        }

        /**
         * Reports the touched date and enables dragging.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            TimelineView view = getView();
            if(view == null) return false;
            if (view.pointTouchedListener != null) view.pointTouchedListener.onDown(view, dateAt(view, e));
            mode = Mode.Drag;
            return true;
        }

        /**
         * Switching to Scale makes onTouch ignore drag and tap handling until onScaleEnd.
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            TimelineView view = getView();
            if(view == null) return false;
            mode = Mode.Scale;
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        /**
         * Drags need a listener set; without one the view does not scroll.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            TimelineView view = getView();
            if(view == null || view.pointTouchedListener == null) return false;
            if (mode == Mode.Drag)
            {
                if(view.isSharingIndicatorScrolling){
                    view.pointTouchedListener.onIndicatorScroll(view, (int) distanceX);
                }
                else{
                    // distanceX is the previous minus the current x, so dragging left moves to
                    // later times; example: 10 pixels at scale 7.5 moves 75 seconds.
                    view.setOffset(view.offset + (distanceX * view.scale));
                    view.postInvalidate();
                }
            }
            return true;
        }

        /**
         * Starts fast scroll and reports a hold, except in shared-scroll mode.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            TimelineView view = getView();
            if(view == null) return;
            if(!view.isSharingIndicatorScrolling) {
                if (view.pointTouchedListener != null) view.pointTouchedListener.onHold(view, dateAt(view, e));
                mode = Mode.FastScroll;
            } // cancels the current gesture
            else{
                // Reuses the event as a cancel so the detector drops the current gesture.
                e.setAction(MotionEvent.ACTION_CANCEL);
                gestureDetector.onTouchEvent(e);
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        /**
         * Only a confirmed single tap, not half of a double tap, reports a touched date; returns
         * true only when a listener took it.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            TimelineView view = getView();
            if(view == null) return false;
            if (view.pointTouchedListener != null)
            {
                view.pointTouchedListener.onTouch(view, dateAt(view, e));
                return true;
            }
            return false;
        }

        /**
         * Toggles between the largest seconds-per-pixel value and the scale saved before it,
         * keeping the tapped point in place.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            TimelineView view = getView();
            if(view == null) return false;
            if(view.scale >= view.maxScale){
                view.zoomAt(savedScale, (int)e.getX());
            } else {
                savedScale = view.scale;
                view.zoomAt(view.maxScale, (int)e.getX());
            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }


        /**
         * The detectors are built with the view's context; savedScale starts at the view's current
         * scale.
         */
        public GestureListener(TimelineView view)
        {
            this.mViewRef = new WeakReference<>(view);
            this.scaleDetector = new ScaleGestureDetector(view.getContext(), this);
            this.gestureDetector = new GestureDetectorCompat(view.getContext(), this);
            this.gestureDetector.setIsLongpressEnabled(true);
            this.savedScale = view.scale;
        }

        /**
         * Keeps the second under the pinch focus fixed while zooming. Example: offset 0, scale 10,
         * focus 100 is second 1,000; factor 2 gives scale 5, the focus now maps to 500, so offset
         * grows by 500 and the focus maps to 1,000 again.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            TimelineView view = getView();
            if(view == null) return false;
            float scaleFactor = detector.getScaleFactor();
            float x = detector.getFocusX();
            float scale = view.scale;
            float prevOffset = view.scaledPosition(x);
            // Fingers spreading give a factor above 1 and so fewer seconds per pixel.
            float newScale = scale / scaleFactor;
            if(newScale > view.maxScale) view.setScale(view.maxScale);
            else if(newScale < view.minScale) view.setScale(view.minScale);
            else view.setScale(newScale);
            // The view has already been rescaled here, so scaledPosition uses the new scale.
            view.setOffset(view.getOffset() + prevOffset - view.scaledPosition(x));
            view.postInvalidate();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            mode = Mode.None;
        }

        /**
         * Safe to call more than once; overriding classes must call this.
         */
        @Override
        @CallSuper
        public void dispose() {
            if(mViewRef != null){
                mViewRef.clear();
                mViewRef = null;
            }
        }

        @Override
        public void finalize() throws Throwable {
            dispose();
            super.finalize();
        }

        /**
         * Null after dispose or once the view has been collected.
         */
        public final TimelineView getView(){
            return mViewRef == null ? null : mViewRef.get();
        }
    }

    /**
     * Maps a pixel x to seconds since startDate, truncated to an int; example: offset 100, x 40
     * and scale 7.5 give 400.
     */
    public final int secondsToPosition(int seconds) {
        return (int) (offset + (seconds) * scale);
    }

    /**
     * Same mapping as secondsToPosition without truncation; the parameter shadows the offset
     * field.
     */
    public final float scaledPosition(float offset){
        return this.offset + offset * scale;
    }

    /**
     * Zooms while keeping the second at pixel x in place, using whole-second positions.
     */
    public final void zoomAt(float scale, int x){
        int prevOffset = secondsToPosition(x);
        setScale(scale);
        setOffset(getOffset() + prevOffset - secondsToPosition(x));
        postInvalidate();
    }

    /**
     * Draws in layers: minute grid and labels, bars of entries with width, compound markers with
     * counts, then hour lines and labels on top.
     */
    @Override
    public void onDraw(Canvas canvas)
    {
        long start = System.currentTimeMillis();

        super.onDraw(canvas);

        paint.setColor(textColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setFakeBoldText(true);
        paint.setStrokeWidth(3);
        paint.setTextSize(textSize);

        // Bottom of the bar area; labels are drawn just below it.
        final int localBottom = getBottomHeight();

        paint.setAntiAlias(true);
        paint.setAlpha(255);
        paint.setStrokeWidth(1);
        paint.setFakeBoldText(false);
        paint.setColor(dimTextColor);
        paint.setTextSize(Math.round(textSize * 0.8f));

        // At 4 seconds per pixel or less, minute lines appear (every minute up to 2, else every
        // fifth) and every fifth minute gets a label.
        if(scale <= 4){
            for(int i = 0; i < 1440; i++)
            {
                // Example: minute 90 is 5,400 seconds; offset 3,600 and scale 2 put it at 900
                // pixels.
                int x = (int)(((i * 60) - offset) / scale);
                if(scale <= 2) {
                    canvas.drawLine(x, 0, x, localBottom, paint);
                }
                else if(i % 5 == 0){
                    canvas.drawLine(x, 0, x, localBottom, paint);
                }
                if(i % 5 == 0){
                    int minute = i % 60;
                    // Full hours get no minute label; the hour pass labels them.
                    if(minute == 0) continue;
                    String minuteString = String.format(Locale.ROOT, "%02d", minute);
                    float width = paint.measureText(minuteString);
                    // Centred on the line, and since ascent is negative, placed below localBottom.
                    canvas.drawText(minuteString, x - width / 2, localBottom - paint.ascent(), paint);
                }
            }
        }
        else {
            // Zoomed out further, only quarter hours get lines and minute labels.
            for(int i = 15; i < 1440; i += 15){
                int x = (int)(((i * 60) - offset) / scale);
                canvas.drawLine(x, 0, x, localBottom, paint);
                int minute = i % 60;
                if(minute == 0) continue;
                String minuteString = String.format(Locale.ROOT, "%02d", minute);
                float width = paint.measureText(minuteString);
                canvas.drawText(minuteString, x - width / 2, localBottom - paint.ascent(), paint);
            }
        }

        // position follows sizedRects, which computeSizes keeps aligned with entries.
        int position = 0;
        for(RectF rect : sizedRects)
        {
            if(isRectVisible(rect)){
                int color = getColor(entries.get(position));
                updateBarRect(rect, localBottom);
                // Zero-width snapshot rects are left to the compound markers below.
                if(rect.left != rect.right) drawShadedRect(canvas, barRect, color);
            }
            position++;
        }

        // The colour comes from the group's first member.
        for(CompoundRectF rect : compoundRectAs){
            if(isRectVisible(rect)){
                int color = getColor(entries.get(rect.index));
                updateBarRect(rect, localBottom);
                // A clipped side is drawn flat with no side stroke.
                drawRecordBar(canvas,
                              barRect.left, barRect.right,
                              barRect.top, barRect.bottom,
                              color, !rect.leftClipped, !rect.rightClipped,
                              !rect.leftClipped, true,
                              !rect.leftClipped, !rect.rightClipped, isInRecordMode);
                // Groups of two or more show their member count centred in the marker.
                if(rect.count > 1){
                    if(!isInRecordMode){
                        paint.setColor(textColor);
                        paint.setAlpha(255);
                    }
                    else{
                        paint.setColor(dimTextColor);
                        paint.setAlpha(127);
                    }
                    paint.setStyle(Paint.Style.FILL);
                    paint.setFakeBoldText(true);
                    paint.setStrokeWidth(2);
                    paint.setTextSize(Math.round(textSize * 0.9f));
                    float width = paint.measureText(Integer.toString(rect.count));
                    canvas.drawText(Integer.toString(rect.count),
                                    barRect.left + ((barRect.right - barRect.left) / 2f) - width / 2,
                                    barRect.top + ((barRect.bottom - barRect.top) / 2f) - paint.ascent() / 2.2f, paint);
                }
            }
        }

        // draw the time columns and the times
        paint.setColor(textColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setFakeBoldText(true);
        paint.setStrokeWidth(3);
        paint.setTextSize(textSize);
        // 25 lines, hour 0 through 24, so both ends of the day are marked.
        for(int i = 0; i < 25; i++)
        {
            int x = (int)((i * 60 * 60 - offset) / scale);
            canvas.drawLine(x, 1.5f, x, localBottom, paint);
            String hourString = String.format(Locale.ROOT, "%02d", i);
            float width = paint.measureText(hourString);
            canvas.drawText(hourString, x - width / 2, localBottom - paint.ascent(), paint);
        }

        if(ApplicationContextProvider.IsDebugable())
        {
            long diff = System.currentTimeMillis() - start;
            String message = "onDraw() took " + diff + " milliseconds";
        }
    }

    /**
     * Converts a seconds rect to pixels in the shared barRect; example: left 28,800, offset 27,000
     * and scale 7.5 give 240 pixels.
     */
    public final void updateBarRect(RectF rect, int localBottom){
        barRect.set((int) ((rect.left - offset) / scale),
                    (int) rect.top,
                    (int) ((rect.right - offset) / scale),
                    (int) (bottomRatio * localBottom));
    }

    /**
     * Tests a seconds rect against the visible range widened by 5% on each side, true when either
     * edge is inside or the rect spans it.
     */
    public final boolean isRectVisible(RectF rect){
        // Example: width 1000 and scale 7.5 give 7,500 seconds, with 375 seconds of margin each
        // side.
        float viewRange = viewWidth * scale;
        float foresight = 0.05f;

        float startPoint = offset - (viewRange * foresight);
        float endPoint = offset + viewRange + (viewRange * foresight);

        if(startPoint <= rect.left && rect.left <= endPoint){
            return true;
        }
        if(startPoint <= rect.right && rect.right <= endPoint){
            return true;
        }
        // Catches a rect wider than the whole widened range.
        if(rect.left <= startPoint && endPoint <= rect.right){
            return true;
        }

        return false;
    }

    /**
     * Size fields are stored first because computeSizes reads them.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        this.viewWidth = w;
        this.viewHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
        computeSizes();
    }

    /**
     * Height minus 1.1 times the text ascent (ascent is negative), e.g. 200 + (-10 * 1.1) = 189.
     */
    public int getBottomHeight(){
        return Math.round(viewHeight + paint.ascent() * 1.1f);
    }

    /**
     * Uses the equals of the entries, like the duplicate checks in the add methods.
     */
    public synchronized boolean contains(Interval item)
    {
        return entries.contains(item);
    }

    public float getOffset()
    {
        return offset;
    }

    public void setOnPointTouchedListener(OnPointTouchedListener listener)
    {
        pointTouchedListener = listener;
    }

    public boolean getIsHandlingTouch()
    {
        return touchState != 0;
    }


    public float getScale()
    {
        return scale;
    }

    public float getMinScale()
    {
        return minScale;
    }

    /**
     * Array snapshot of the entries, taken under the view's lock.
     */
    public synchronized Interval[] getItems()
    {
        return entries.toArray(new Interval[0]);
    }

    public Date getEndDate()
    {
        return endDate;
    }

    public Date getStartDate()
    {
        return startDate;
    }

    public int getBarColor()
    {
        return barColor;
    }

    /**
     * Returns the live list; changes made through it skip merging and computeSizes.
     */
    public List<Interval> getEntries()
    {
        return entries;
    }

    public int getTextColor()
    {
        return textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public boolean isInRecordMode() {
        return isInRecordMode;
    }

    /**
     * onTouch fires on a confirmed single tap, onHold on a long press, onDown on touch down, onUp
     * on up or cancel, and onIndicatorScroll with whole pixels during a drag in shared-scroll
     * mode.
     */
    public static abstract interface OnPointTouchedListener<T extends TimelineView>
    {
        void onTouch(T sender, Date pointTouched);
        void onHold(T sender, Date pointTouched);
        void onDown(T sender, Date pointTouched);
        void onUp(T sender);
        void onIndicatorScroll(T sender, float dx);
        void onTracking(T sender, Date pointTouched);
    }

}
