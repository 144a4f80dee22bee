/*
 * Draws a day-long recordings timeline with a movable time indicator and, in sharing state, a
 * start/end slot the user can drag within one continuous recording. Positions are seconds from the
 * base view's start date, and screen x comes from (position - offset) / scale. The view keeps the
 * sharing, limit and backup fields. TimelineTouchListener changes them during a gesture through
 * the static accessors at the end of the class, then calls invalidate() so onDraw repaints. onDown
 * must come before onIndicatorScroll, and onUp comes last: onDown picks the drag mode,
 * onIndicatorScroll moves the edges, and onUp rounds the result and checks it.
 */
package de.quadato.common.views.recordingstimelineview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.ColorUtils;

import de.quadato.common.R;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.Interval;
import de.quadato.common.types.RecordingInterval;
import de.quadato.common.util.DateUtil;
import de.quadato.common.util.DebugUtil;

import java.util.ArrayList;
import java.util.Date;

public class RecordingsTimelineView extends TimelineView {
  public final static String TAG2 = RecordingsTimelineView.class.getSimpleName();

  /**
   * Source for indicatorBitmap; a layout pass or setIndicatorDrawable redraws it into a bitmap
   * that fills the view height.
   */
  public Drawable     indicatorDrawable;
  public Bitmap       indicatorBitmap;
  public Bitmap       sharingIndicatorBitmap;
  /**
   * Indicator position in seconds of the day, 0 to 86399, or null when no indicator is shown.
   */
  public Integer      indicator;
  public boolean      sharingState                = false;
  /**
   * Sharing slot edges, in seconds from the start date. The touch listener and enterSharingState
   * change them, and on release they are truncated to whole seconds.
   */
  public float        sharingStart                = 0;
  public float        sharingEnd                  = 0;
  /**
   * Slot edges saved when a whole-slot drag starts, so onUp can restore them if the moved slot
   * leaves its recording.
   */
  public float        backupStart                 = 0;
  public float        backupEnd                   = 0;
  /**
   * Bounds for the slot edges, taken from the continuous recording around the seed date by
   * setSharingLimitsFromRecord.
   */
  public float        limitStart                  = Float.MIN_VALUE;
  public float        limitEnd                    = Float.MAX_VALUE;
  public Paint        dimPaint;
  public Paint        wideGlowPaint;
  public Paint        narrowGlowPaint;
  public Rect         bounds;
  public RectF        viewportRect;
  /**
   * Set when centering was requested before layout; onLayout then posts the centering.
   */
  public boolean      pendingCenter               = false;
  public TimelineTouchListener touchListener;
  public RecordingsTimelineView.OnChangedListener changedListener;

  public boolean      isDragging = false;

  public RecordingsTimelineView(final Context _context) {
    this(_context, null);
  }

  public RecordingsTimelineView(final Context _context, final AttributeSet _attrs) {
    this(_context, _attrs, 0);
  }

  public RecordingsTimelineView(final Context _context, final AttributeSet _attrs, final int _defStyle) {
    super(_context, _attrs, _defStyle);

    // Initialize
    this.dimPaint = new Paint();
    dimPaint.setColor(Color.GRAY);
    dimPaint.setAntiAlias(true);

    this.wideGlowPaint = new Paint();
    wideGlowPaint.setColor(0xFFFF8050);
    wideGlowPaint.setAntiAlias(true);

    this.narrowGlowPaint = new Paint();
    narrowGlowPaint.setColor(0xFFFFA070);
    narrowGlowPaint.setAntiAlias(true);

    this.bounds = new Rect();
    this.viewportRect = new RectF();

    // The paints must exist before this call, because it builds the sharing indicator bitmap, and
    // that needs the glow paints.
    setAttributes(_context, _attrs, _defStyle);

  }

  /**
   * Reads the indicatorDrawable style attribute and falls back to the bundled drawable when the
   * attribute is missing or cannot be read. The bitmap builders it calls only produce bitmaps once
   * the view is laid out with a height.
   */
  public void setAttributes(final Context _context, final AttributeSet _attrs, final int _defStyle) {
    // Process attributes
    final TypedArray array = _context.obtainStyledAttributes(_attrs, R.styleable.RecordingsTimelineView);

    try {
      this.indicatorDrawable = array.getDrawable(R.styleable.RecordingsTimelineView_indicatorDrawable);
    } catch (Throwable e) {
      e.printStackTrace();
    } finally {
      // Recycling in finally releases the TypedArray even when reading the drawable throws.
      array.recycle();
    }

    if (this.indicatorDrawable == null)
      this.indicatorDrawable = AppCompatResources.getDrawable(_context, R.drawable.recordings_timeline_indicator);

    setIndicatorDrawable(indicatorDrawable);
    setSharingIndicatorBitmap();

    if (DebugUtil.IsInEditMode())
      setIndicator((int)(TimelineView.ONEDAY.getTime()/24) * 4);
  }

  /**
   * Turns timeline gestures into edits of the sharing slot. It holds the view through
   * DisposableCallback, and each callback returns early when getReference yields null. scrollMode
   * says which part is being dragged. previousScrollMode remembers the last edge that really
   * moved, which enforceMinimumSlot uses to break ties. lastScrollOffset follows the finger in
   * timeline seconds, so overscroll modes can tell when the finger has come back to a clamped
   * edge.
   */
  public static class TimelineTouchListener extends DisposableCallback<RecordingsTimelineView> implements TimelineView.OnPointTouchedListener<TimelineView> {
    public enum IndicatorScrollMode {
      NONE,
      TIMESLOT,
      START,
      END,
      MAXOVERSCROLLINGSTART,
      MAXOVERSCROLLINGEND
    }
    public IndicatorScrollMode scrollMode           = IndicatorScrollMode.NONE;
    public IndicatorScrollMode previousScrollMode   = IndicatorScrollMode.NONE;
    public float               lastScrollOffset     = 0;

    public TimelineTouchListener(final @NonNull RecordingsTimelineView _reference) {
      super(_reference);
    }

    /**
     * Chooses the drag mode from where the press lands. Within the touch radius of the start edge
     * gives START, and of the end edge gives END; start is checked first, so on a tiny slot start
     * wins. A press strictly between the edges gives TIMESLOT and saves the current edges as
     * backup. A press elsewhere leaves scrollMode unchanged, which is NONE after an onUp.
     */
    @Override
    public void onDown(final TimelineView _sender, final Date _date) {
      final RecordingsTimelineView timeline = this.getReference();

      if (null == timeline || !timeline.sharingState)
        return;

      // Converts the touched date to seconds from the start date, the same unit as sharingStart
      // and sharingEnd.
      lastScrollOffset = (_date.getTime() - timeline.getStartDate().getTime()) / 1000;

      if (RecordingsTimelineView.isTouchWithinRadius(timeline, lastScrollOffset, RecordingsTimelineView.getSharingStartPosition(timeline))) {
        timeline.setSharingIndicatorScrolling(true);
        scrollMode = IndicatorScrollMode.START;
        previousScrollMode = scrollMode;
      } else if (RecordingsTimelineView.isTouchWithinRadius(timeline, lastScrollOffset, RecordingsTimelineView.getSharingEndPosition(timeline))) {
        timeline.setSharingIndicatorScrolling(true);
        scrollMode = IndicatorScrollMode.END;
        previousScrollMode = scrollMode;
      } else if (RecordingsTimelineView.getSharingStartPosition(timeline) < lastScrollOffset && lastScrollOffset < RecordingsTimelineView.getSharingEndPosition(timeline)) {
        RecordingsTimelineView.setBackupStart(timeline, RecordingsTimelineView.getSharingStartPosition(timeline));
        RecordingsTimelineView.setBackupEnd(timeline, RecordingsTimelineView.getSharingEndPosition(timeline));
        timeline.setSharingIndicatorScrolling(true);
        scrollMode = IndicatorScrollMode.TIMESLOT;
      }
    }

    @Override
    public void onTouch(final TimelineView _sender, final Date _date) {
      final RecordingsTimelineView timeline = this.getReference();
      if (null != timeline && null != RecordingsTimelineView.getChangedListener(timeline))
        RecordingsTimelineView.getChangedListener(timeline).indicatorChanged(_date);
    }

    @Override
    public void onHold(final TimelineView _sender, final Date _date) {
      final RecordingsTimelineView timeline = this.getReference();
      if (null == timeline)
        return;

      RecordingsTimelineView.setDragging(timeline, true);
      timeline.invalidate();
    }

    @Override
    public void onTracking(final TimelineView _sender, final Date _date) {
      final RecordingsTimelineView timeline = this.getReference();
      if (null == timeline)
        return;

      RecordingsTimelineView.setDragging(timeline, true);
      timeline.invalidate();
    }

    // Returns true if sharingEnd was clamped to its limit
    public final boolean clampSharingEnd(final RecordingsTimelineView _timeline) {
      // Keeps the end edge no more than 240 seconds after the start and not past limitEnd,
      // whichever is tighter. Example: start 100 and limitEnd 300 give maxEnd 340; since 300 <
      // 340, an end of 310 is set to 300. With limitEnd 1000, an end of 400 becomes 340. When it
      // clamps, it switches to MAXOVERSCROLLINGEND, so later scrolls hold the edge until the
      // finger returns.
      float maxEndPosition = RecordingsTimelineView.getSharingStartPosition(_timeline) + 240;
      if (RecordingsTimelineView.getLimitEnd(_timeline) < maxEndPosition) {
        if (RecordingsTimelineView.getLimitEnd(_timeline) <= RecordingsTimelineView.getSharingEndPosition(_timeline)) {
          RecordingsTimelineView.setSharingEndPosition(_timeline, RecordingsTimelineView.getLimitEnd(_timeline));
          scrollMode = IndicatorScrollMode.MAXOVERSCROLLINGEND;
          return true;
        }
      } else if (RecordingsTimelineView.getSharingEndPosition(_timeline) > maxEndPosition) {
        RecordingsTimelineView.setSharingEndPosition(_timeline, maxEndPosition);
        scrollMode = IndicatorScrollMode.MAXOVERSCROLLINGEND;
        return true;
      }
      return false;
    }

    // Returns true if sharingStart was clamped to its limit
    public final boolean clampSharingStart(final RecordingsTimelineView _timeline) {
      // Mirror of clampSharingEnd. The start edge may not go before end - 240 or before
      // limitStart, whichever is later. When it clamps, it switches to MAXOVERSCROLLINGSTART.
      float minStartPosition = RecordingsTimelineView.getSharingEndPosition(_timeline) - 240;
      if (RecordingsTimelineView.getLimitStart(_timeline) > minStartPosition) {
        if (RecordingsTimelineView.getSharingStartPosition(_timeline) <= RecordingsTimelineView.getLimitStart(_timeline)) {
          RecordingsTimelineView.setSharingStartPosition(_timeline, RecordingsTimelineView.getLimitStart(_timeline));
          scrollMode = IndicatorScrollMode.MAXOVERSCROLLINGSTART;
          return true;
        }
      } else if (minStartPosition > RecordingsTimelineView.getSharingStartPosition(_timeline)) {
        RecordingsTimelineView.setSharingStartPosition(_timeline, minStartPosition);
        scrollMode = IndicatorScrollMode.MAXOVERSCROLLINGSTART;
        return true;
      }
      return false;
    }

    /**
     * Makes the slot at least 2 seconds wide (2 * 1000 / 1000 is integer arithmetic), moving the
     * edge picked by scrollMode and re-clamping it. If an edge was clamped, the other edge moves.
     * While dragging START, if both edges truncate to the same second right after END moved, the
     * end is pushed out; otherwise the start is pulled back. END works the other way round. In
     * TIMESLOT or NONE no branch runs, so a narrow slot stays as it is.
     */
    public final void enforceMinimumSlot(final RecordingsTimelineView _timeline) {
      final float minimumSlotWidth = 2 * 1000 / 1000;
      float width = RecordingsTimelineView.getSharingEndPosition(_timeline) - RecordingsTimelineView.getSharingStartPosition(_timeline);
      if (minimumSlotWidth > width) {
        if (scrollMode == IndicatorScrollMode.MAXOVERSCROLLINGEND) {
          RecordingsTimelineView.setSharingStartPosition(_timeline, RecordingsTimelineView.getSharingEndPosition(_timeline) - minimumSlotWidth);
          clampSharingStart(_timeline);
        } else if (scrollMode == IndicatorScrollMode.MAXOVERSCROLLINGSTART) {
          RecordingsTimelineView.setSharingEndPosition(_timeline, RecordingsTimelineView.getSharingStartPosition(_timeline) + minimumSlotWidth);
          clampSharingEnd(_timeline);
        } else if (scrollMode == IndicatorScrollMode.START) {
          if ((int)RecordingsTimelineView.getSharingEndPosition(_timeline) == (int)RecordingsTimelineView.getSharingStartPosition(_timeline) && previousScrollMode == IndicatorScrollMode.END) {
            RecordingsTimelineView.setSharingEndPosition(_timeline, RecordingsTimelineView.getSharingStartPosition(_timeline) + minimumSlotWidth);
            clampSharingEnd(_timeline);
          } else {
            RecordingsTimelineView.setSharingStartPosition(_timeline, RecordingsTimelineView.getSharingEndPosition(_timeline) - minimumSlotWidth);
            clampSharingStart(_timeline);
          }
        } else if (scrollMode == IndicatorScrollMode.END) {
          if ((int)RecordingsTimelineView.getSharingEndPosition(_timeline) == (int)RecordingsTimelineView.getSharingStartPosition(_timeline) && previousScrollMode == IndicatorScrollMode.START) {
            RecordingsTimelineView.setSharingStartPosition(_timeline, RecordingsTimelineView.getSharingEndPosition(_timeline) - minimumSlotWidth);
            clampSharingStart(_timeline);
          } else {
            RecordingsTimelineView.setSharingEndPosition(_timeline, RecordingsTimelineView.getSharingStartPosition(_timeline) + minimumSlotWidth);
            clampSharingEnd(_timeline);
          }
        }
      }
    }

    /**
     * Applies one scroll step to the slot. lastScrollOffset always follows the finger, even while
     * an edge is held. START and END move their edge by the step. TIMESLOT shifts both edges and
     * keeps the width; it skips clamping and the listener, and onUp checks the result. Overscroll
     * modes stay frozen until the finger crosses back over the clamped edge's touch radius while
     * moving inward; they then go back to normal dragging.
     */
    @Override
    public void onIndicatorScroll(final TimelineView _sender, final float _deltaSeconds) {
      final RecordingsTimelineView timeline = this.getReference();
      if (null == timeline || !timeline.sharingState)
        return;

      // The step is scaled by the view scale before use; every slot position below is changed by
      // this scaled value.
      final float deltaPixel = _deltaSeconds * timeline.getScale();
      lastScrollOffset -= deltaPixel;
      float delta;

      switch (scrollMode) {
        case NONE:
          return;

        case START:
          delta = deltaPixel;
          break;

        case END:
          delta = deltaPixel;
          break;

        case TIMESLOT:
          final float width = RecordingsTimelineView.getSharingEndPosition(timeline) - RecordingsTimelineView.getSharingStartPosition(timeline);
          RecordingsTimelineView.setSharingStartPosition(timeline, RecordingsTimelineView.getSharingStartPosition(timeline) - deltaPixel);
          RecordingsTimelineView.setSharingEndPosition(timeline, RecordingsTimelineView.getSharingStartPosition(timeline) + width);
          timeline.invalidate();
          return;

        case MAXOVERSCROLLINGSTART: {
          float overrun = lastScrollOffset - (RecordingsTimelineView.getSharingStartPosition(timeline) - RecordingsTimelineView.getTouchRadius(timeline));
          // Releases a clamped start only when the finger is at or past start - radius and the
          // step is negative. Example: start 100, radius 40, finger at 70 gives overrun 10; the
          // mode goes back to START with delta -10, so start becomes 110.
          if (0 <= overrun && deltaPixel < 0) {
            scrollMode = IndicatorScrollMode.START;
            delta = -overrun;
          } else
            return;
          break;
        }

        case MAXOVERSCROLLINGEND: {
          // Mirror case for the end edge. The overrun is measured from end + radius back to the
          // finger, and the step must be positive.
          float overrun = (RecordingsTimelineView.getSharingEndPosition(timeline) + RecordingsTimelineView.getTouchRadius(timeline)) - lastScrollOffset;
          if (0 <= overrun && deltaPixel > 0) {
            scrollMode = IndicatorScrollMode.END;
            delta = overrun;
          } else
            return;
          break;
        }

        default:
          return;
      }

      if (scrollMode == IndicatorScrollMode.START) {
        // Subtracting delta moves the edge against the scroll, the same sign rule as the TIMESLOT
        // case.
        RecordingsTimelineView.setSharingStartPosition(timeline, RecordingsTimelineView.getSharingStartPosition(timeline) - delta);

        // Set previous scroll mode, since we're moving the indicator
        if (RecordingsTimelineView.getSharingEndPosition(timeline) - RecordingsTimelineView.getSharingStartPosition(timeline) > 1 * 1000 / 1000)
          previousScrollMode = IndicatorScrollMode.START;

        // When the start edge is dragged past the end, the edges swap, so the finger now holds the
        // end edge. The mode switches to END unless the new end had to be clamped, which already
        // set MAXOVERSCROLLINGEND.
        if (RecordingsTimelineView.getSharingStartPosition(timeline) > RecordingsTimelineView.getSharingEndPosition(timeline)) {
          float temp = RecordingsTimelineView.getSharingEndPosition(timeline);
          RecordingsTimelineView.setSharingEndPosition(timeline, RecordingsTimelineView.getSharingStartPosition(timeline));
          RecordingsTimelineView.setSharingStartPosition(timeline, temp);
          if (!clampSharingEnd(timeline)) {
            previousScrollMode = scrollMode;
            scrollMode = IndicatorScrollMode.END;
          }
        } else
          clampSharingStart(timeline);

      } else if (scrollMode == IndicatorScrollMode.END) {
        RecordingsTimelineView.setSharingEndPosition(timeline, RecordingsTimelineView.getSharingEndPosition(timeline) - delta);

        // Set previous scroll mode, since we're moving the indicator
        if (RecordingsTimelineView.getSharingEndPosition(timeline) - RecordingsTimelineView.getSharingStartPosition(timeline) > 1 * 1000 / 1000)
          previousScrollMode = IndicatorScrollMode.END;

        // Mirror of the START crossing: the edges swap and the drag carries on as START unless the
        // new start was clamped.
        if (RecordingsTimelineView.getSharingEndPosition(timeline) < RecordingsTimelineView.getSharingStartPosition(timeline)) {
          float temp = RecordingsTimelineView.getSharingStartPosition(timeline);
          RecordingsTimelineView.setSharingStartPosition(timeline, RecordingsTimelineView.getSharingEndPosition(timeline));
          RecordingsTimelineView.setSharingEndPosition(timeline, temp);
          if (!clampSharingStart(timeline)) {
            previousScrollMode = scrollMode;
            scrollMode = IndicatorScrollMode.START;
          }
        } else
          clampSharingEnd(timeline);

      } else
        return;

      // Only edge drags reach here, so the listener hears of every width change that happens
      // mid-drag.
      RecordingsTimelineView.updateSharingIndicator(timeline);
      timeline.invalidate();
    }

    @Override
    public void onUp(final TimelineView _sender) {
      final RecordingsTimelineView timeline = getReference();
      if (null == timeline)
        return;

      // Finishes a drag on release. A moved slot is kept only if its end still lies in the
      // continuous recording that holds its start; that recording then sets the limits. Otherwise
      // the backup edges come back. Edges are then truncated to whole seconds and widened to the
      // minimum slot. The dragging and scrolling flags always clear and the mode goes back to
      // NONE, even when the view is not sharing.
      if (timeline.sharingState) {
        if (scrollMode == IndicatorScrollMode.TIMESLOT) {
          Date sharingStartDate = timeline.getSharingStartDate();
          Interval interval = timeline.getContinuousRecordInterval(sharingStartDate);
          if (interval != null && interval.contains(timeline.getSharingEndDate())) {
            RecordingsTimelineView.applySharingLimitsFromRecord(timeline, sharingStartDate);
          } else {
            RecordingsTimelineView.setSharingStartPosition(timeline, RecordingsTimelineView.getBackupStart(timeline));
            RecordingsTimelineView.setSharingEndPosition(timeline, RecordingsTimelineView.getBackupEnd(timeline));
          }
        }
        // Truncation can make the edges equal, for example 100.2 and 100.9 both become 100, so
        // enforceMinimumSlot has to run afterwards.
        RecordingsTimelineView.setSharingStartPosition(timeline, (int)RecordingsTimelineView.getSharingStartPosition(timeline));
        RecordingsTimelineView.setSharingEndPosition(timeline, (int)RecordingsTimelineView.getSharingEndPosition(timeline));
        enforceMinimumSlot(timeline);
        RecordingsTimelineView.updateSharingIndicator(timeline);
      }

      RecordingsTimelineView.setDragging(timeline, false);
      timeline.setSharingIndicatorScrolling(false);
      scrollMode = IndicatorScrollMode.NONE;
    }
  }

  /**
   * Callbacks for indicator taps and for sharing slot length changes.
   */
  public interface OnChangedListener
  {
    void indicatorChanged(final Date _indicator);

    void sharingTimeChanged(final int _sharingSeconds, final boolean _withinLimit);
  }

  /**
   * True when _desired lies within the touch radius of _actual, inclusive. The radius is 40 times
   * the current scale, so the hit area covers the same span on screen at any zoom.
   */
  public final boolean isWithinTouchRadius(final float _desired, final float _actual) {
    float radius = getIndicatorTouchRadius();
    return _actual - radius <= _desired && _desired <= _actual + radius;
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // The listener is created on attach and disposed on detach, so it only refers to the view
    // while the view is attached.
    setOnPointTouchedListener(touchListener = new TimelineTouchListener(this));
  }

  @Override
  public void onDetachedFromWindow() {
    if (null != touchListener) {
      touchListener.dispose();
      touchListener = null;
    }
    super.onDetachedFromWindow();
  }

  /**
   * Both slot dates drop the fractional second before being turned into dates.
   */
  public final Date getSharingStartDate() {
    return getIndicatorDate((int)sharingStart);
  }

  public final Date getSharingEndDate() {
    return getIndicatorDate((int)sharingEnd);
  }

  /**
   * Draws indicatorDrawable into a bitmap of the given height. When the height is below the
   * drawable's own height, the width is multiplied by the integer ratio of the two. Example: a
   * 20x100 drawable at height 40 gives 100/40 = 2, so the bitmap is 40 wide. Callers only pass
   * heights above zero, which keeps the division defined.
   */
  public final Bitmap createIndicatorBitmap(int _height) {
    int w = indicatorDrawable.getIntrinsicWidth();

    if (_height < indicatorDrawable.getIntrinsicHeight()) {
      w *= indicatorDrawable.getIntrinsicHeight()/_height;
    }

    Bitmap bitmap = Bitmap.createBitmap(w, _height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    indicatorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
    indicatorDrawable.draw(canvas);
    return bitmap;
  }

  /**
   * Draws one glowing vertical bar for a sharing edge. Sizes are scaled from a reference height of
   * 120, and a height of zero is treated as a scale of 1. The bitmap is 80*scale wide and its
   * centre is at 40*scale. A wide bar, 32*scale across with a 14*scale blur, sits under a narrow
   * bar, 6*scale across with a 5*scale blur. Example: height 60 gives scale 0.5, a 40x59 bitmap
   * and a centre at x 20.
   */
  public final Bitmap createSharingIndicatorBitmap() {
    int     height = getBottomTimeHeight();
    float   scale  = height > 0 ? height / 120.0f : 1;
    float   inset  = 3 * scale;
    float   pos    = 40 * scale;
    Bitmap  bitmap = Bitmap.createBitmap((int)(80 * scale), height - (int)inset, Bitmap.Config.ARGB_8888);
    Canvas  canvas = new Canvas(bitmap);

    wideGlowPaint.setMaskFilter(new BlurMaskFilter(14 * scale, BlurMaskFilter.Blur.NORMAL));
    narrowGlowPaint.setMaskFilter(new BlurMaskFilter(5 * scale, BlurMaskFilter.Blur.NORMAL));

    canvas.drawRect(pos - 16 * scale, 0, pos + 16 * scale, bitmap.getHeight() - 1, wideGlowPaint);
    canvas.drawRect(pos - inset, 0, pos + inset, bitmap.getHeight() - 1, narrowGlowPaint);
    return bitmap;
  }

  /**
   * Maps the indicator second to a screen x with (indicator - offset) / scale and centres the
   * bitmap there by half its width. It draws nothing without an indicator or a bitmap.
   */
  public final void drawIndicator(final Canvas _canvas, Integer _indicator, final Paint _paint) {
    if (null != _indicator && null != indicatorBitmap) {
      int pos = (int)((_indicator - getOffset()) / getScale());
      _canvas.drawBitmap(indicatorBitmap, pos - (indicatorBitmap.getWidth() >> 1), 0, _paint);
    }
  }

  /**
   * Same mapping as drawIndicator for a slot edge; the bar's top is placed just above the base
   * view's time row.
   */
  public final void drawSharingIndicator(final Canvas _canvas, final float _pos) {
    float   pos            = (_pos - getOffset()) / getScale();
    float   indicatorInset = sharingIndicatorBitmap.getWidth() / 2;

    if (null != sharingIndicatorBitmap)
      _canvas.drawBitmap(sharingIndicatorBitmap, pos - indicatorInset, getTimeTopPosition() - 2, null);
  }

  /**
   * Greys out, with 0x50666666, intervals that do not fit the mode. In record mode, snapshots and
   * zero-length intervals are greyed; outside it, non-snapshots and intervals with length are
   * greyed. Other intervals keep their own RecordingInterval colour, or the base view's colour.
   */
  public final int getIntervalColor(final Interval _interval) {
    if (_interval instanceof RecordingInterval && (isInRecordMode && ((RecordingInterval) _interval).isSnapshot() ||
        !isInRecordMode && !((RecordingInterval) _interval).isSnapshot()))
      return 0x50666666;

    if (isInRecordMode && _interval.duration() == 0 ||
        !isInRecordMode && _interval.duration() > 0)
      return 0x50666666;

    if (_interval instanceof RecordingInterval)
      return ((RecordingInterval) _interval).getColor();

    // Calls the base getColor, not this class's override, so the sharing darkening in getColor is
    // not applied here.
    return super.getColor(_interval);
  }

  /**
   * Walks the intervals in list order with a cursor that starts at _startDate. Gaps before each
   * interval are filled red when _drawHoles is set. Interval parts are drawn in their colour when
   * _drawIntervals is set, clipped at _endDate. An interval reaching _endDate suppresses the
   * trailing hole. Example: a window 10:00–10:04 and one interval 10:01–10:02 give a hole
   * 10:00–10:01, the interval 10:01–10:02 and a trailing hole 10:02–10:04.
   */
  public final void drawIntervals(final Canvas _canvas, final ArrayList<Interval> _intervals, Date _startDate, Date _endDate, final boolean _drawIntervals, final boolean _drawHoles) {
    boolean holeAtEnd = true;
    Date startInterval;

    for (Interval interval : _intervals) {
      startInterval = interval.getStartDate();

      Date endInterval = interval.getEndDate();

      if (_startDate.before(startInterval)) {
        if (_drawHoles)
          drawRect(_canvas, _startDate, startInterval, 0xA0DD0000);
        _startDate = startInterval;
      }

      if (endInterval.getTime() >= _endDate.getTime()) {
        endInterval = _endDate;
        holeAtEnd = false;
      }

      int intervalColor = getIntervalColor(interval);

      // The before() check skips intervals that end at or before the cursor, so nothing is drawn
      // backwards.
      if (_startDate.before(endInterval) && _drawIntervals)
        drawRect(_canvas, _startDate, endInterval, intervalColor);

      _startDate = endInterval;
    }

    if (holeAtEnd && _drawHoles)
      drawRect(_canvas, _startDate, _endDate, 0xA0DD0000);
  }

  /**
   * While sharing, every interval the base view draws is blended one third toward black, so the
   * slot overlay drawn in onDraw stands out.
   */
  @Override
  public int getColor(final Interval _interval) {
    int intervalColor = getIntervalColor(_interval);

    // If currently sharing, darken color
    if (sharingState)
      intervalColor = ColorUtils.blendARGB(intervalColor, 0xFF000000, 0.3333333f);

    return intervalColor;
  }

  @Override
  public void onDraw(final Canvas _canvas) {
    super.onDraw(_canvas);

    // Redraws the recordings inside the slot over the darkened timeline: first the intervals, then
    // the holes from the second getRecords call, which differs only by its flag. A slot that
    // truncates to zero width draws nothing.
    if (sharingState) {
      // Dark out unavailable time slots
      Date start  = getSharingStartDate();
      Date end    = getSharingEndDate();
      ArrayList<Interval> intervals;

      if ((int)sharingStart != (int)sharingEnd) {
        intervals = getRecords(start, end, false);
        drawIntervals(_canvas, intervals, start, end, true, false);
        intervals = getRecords(start, end, true);
        drawIntervals(_canvas, intervals, start, end, false, true);
      }
    }

    // While dragging, a faint box over the top quarter of the view (bounds, sized in
    // onSizeChanged) shows the whole day. The stronger box marks the visible part of it.
    if (isDragging) {
      // Draw slider gray box background
      dimPaint.setAlpha(60);
      _canvas.drawRect(bounds, dimPaint);

      // Draw slider box
      dimPaint.setAlpha(200);
      // Maps the visible span onto the day. The left edge is width * offset / 86399, and the box
      // width is width times the visible seconds (width * scale) over 86399. Example: width 1000,
      // scale 10 and offset 43200 give left of about 500 and a box about 115.7 wide.
      viewportRect.left = getMeasuredWidth() * getOffset() / 86399.0f;
      viewportRect.right = viewportRect.left + getMeasuredWidth() * (getMeasuredWidth() / 86399.0f) * getScale();

      _canvas.drawRect(viewportRect, dimPaint);
    } else {
      if (sharingState) {
        // Draw sharing indicators
        drawSharingIndicator(_canvas, (int)sharingStart);
        drawSharingIndicator(_canvas, (int)sharingEnd);
      }

      // Draw indicator
      drawIndicator(_canvas, indicator, null);
    }
  }

  @Override
  public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);

    // The indicator bitmap is rebuilt on each layout change, or when a drawable exists but no
    // bitmap yet; the old one is recycled first. A zero height leaves it null.
    if (changed || (null == indicatorBitmap && null != indicatorDrawable)) {
      if (null != indicatorBitmap)
        indicatorBitmap.recycle();
      indicatorBitmap = null;

      final int h = bottom - top;
      if (h > 0)
        indicatorBitmap = createIndicatorBitmap(h);
    }

    if (changed || null == sharingIndicatorBitmap)
      sharingIndicatorBitmap = createSharingIndicatorBitmap();

    // Centering asked for before layout runs here. It is posted, not run, so it happens after this
    // layout pass; the weak runnable holds the view only weakly.
    if (pendingCenter && getMeasuredHeight() > 0) {
      post(new SelfDisposingWeakRunnable<RecordingsTimelineView>(this) {
        @Override
        public void run(@NonNull RecordingsTimelineView _weakReference) {
          _weakReference.centerIndicator();
        }
      });
    }
  }

  @Override
  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    // Only the bottom of viewportRect is set here, since onDraw recomputes its left and right on
    // each frame.
    if (w != oldw || h != oldh) {
      int viewportHeight = h/4;
      bounds.bottom = viewportHeight;
      viewportRect.bottom = viewportHeight;
      bounds.right = w;

      sharingIndicatorBitmap = createSharingIndicatorBitmap();
    }
  }

  public void setChangedListener(OnChangedListener _listener) {
    changedListener = _listener;
  }

  /**
   * Drops the current sharing bitmap and rebuilds it only if the view already has a measured
   * height; otherwise onLayout builds it.
   */
  public void setSharingIndicatorBitmap() {
    if (null != sharingIndicatorBitmap)
      sharingIndicatorBitmap.recycle();
    sharingIndicatorBitmap = null;

    if (isLaidOut() && getMeasuredHeight() > 0)
      sharingIndicatorBitmap = createSharingIndicatorBitmap();
  }

  /**
   * Turns a second offset into a date from the start date; it returns null when either is missing.
   * Example: offset 3600 gives the start date plus one hour.
   */
  public final Date getIndicatorDate(final Integer _offset)
  {
    return null == getStartDate() || null == _offset
         ? null
         : new Date(getStartDate().getTime() + _offset * 1000);
  }

  public final Date getIndicatorDate() {
    return getIndicatorDate(indicator);
  }

  /**
   * Touch radius in seconds, scaled so the hit area keeps a fixed size on screen.
   */
  private float getIndicatorTouchRadius() {
    return 40 * getScale();
  }

  /**
   * A date is reduced to its time of day in whole seconds; null clears the indicator.
   */
  public void setIndicator(Date _date) {
    if (_date == null)
      clearIndicator();
    else
      setIndicator((int)(DateUtil.GetTimeOfDay(_date)/1000));
  }

  /**
   * A null offset clears the indicator. Values outside 0..86399 are ignored and the old indicator
   * stays. Redraws are skipped while the base view is handling a touch.
   */
  public void setIndicator(final Integer _offset) {
    if (_offset == null)
      clearIndicator();
    else if (_offset >= 0 && _offset <= 86399) {
      indicator = _offset;
      if (!getIsHandlingTouch())
        postInvalidate();
    }
  }

  public Integer getIndicator() {
    return indicator;
  }

  /**
   * Replacing the drawable only rebuilds the bitmap when the view has a height; otherwise the next
   * onLayout builds it, since indicatorBitmap is null.
   */
  public void setIndicatorDrawable(Drawable _indicatorDrawable) {
    this.indicatorDrawable = _indicatorDrawable;

    if (null == indicatorDrawable && null != indicatorBitmap) {
      indicatorBitmap.recycle();
      indicatorBitmap = null;
    }

    if (isLaidOut() && getMeasuredHeight() > 0)
      indicatorBitmap = createIndicatorBitmap(getMeasuredHeight());
  }

  public Drawable getIndicatorDrawable() {
    return indicatorDrawable;
  }

  public void centerIndicator(int _position) {
    setIndicator(_position);
    centerIndicator();
  }

  public void centerIndicator(Date _position) {
    setIndicator(_position);
    centerIndicator();
  }

  /**
   * Clearing also cancels any pending centering, so a later layout does not scroll to a removed
   * indicator.
   */
  public void clearIndicator() {
    indicator = null;
    if (pendingCenter)
      pendingCenter = false;
    if (!getIsHandlingTouch())
      postInvalidate();
  }

  /**
   * Scrolls so the indicator sits in the middle of the visible span, clamped to [0, maxOffset].
   * Example: indicator 43200, width 1000 and scale 10 give offset 43200 - 5000 = 38200. Before
   * layout it only sets pendingCenter.
   */
  public void centerIndicator() {
    if (indicator != null) {
      if (isLaidOut()) {
        setOffset(Math.max(0, Math.min(indicator - (int)(getMeasuredWidth() * getScale()/2), getMaxOffset())));
        pendingCenter = false;
      } else
        pendingCenter = true;
    }
  }

  /**
   * True when the date's time of day, in seconds, lies in the visible span from offset to offset +
   * width * scale, ends included. It is always false before layout and for null.
   */
  public boolean isVisible(final Date _indicator) {
    if (!isLaidOut() || _indicator == null)
      return false;

    long indicatorSeconds = DateUtil.GetTimeOfDay(_indicator)/1000;

    int start = (int)getOffset();
    int end = start + (int)(getWidth() * getScale());

    String msg = "Start: " + start + ", End: " + end;

    return indicatorSeconds >= start && indicatorSeconds <= end;
  }

  /**
   * Sharing needs the indicator to lie within a continuous recording.
   */
  public boolean canShareRecord() {
    return null != getContinuousRecordInterval(getIndicatorDate());
  }

  /**
   * Sets both limits in fractional seconds from the start date, from the recording that holds the
   * seed. Without such a recording, only limitStart is set, to Float.MAX_VALUE, and limitEnd keeps
   * its old value.
   */
  private void setSharingLimitsFromRecord(Date _seed) {
    Interval record = getContinuousRecordInterval(_seed);
    if (null != record) {
      limitStart  = (record.getStartTime() - getStartDate().getTime()) / 1000.0f;
      limitEnd    = (record.getEndTime() - getStartDate().getTime())   / 1000.0f;
    } else {
      limitStart = Float.MAX_VALUE;
    }
  }

  /**
   * Starts sharing with a 20-second slot starting at the indicator. The end is cut to the
   * recording's end when that comes first. It does nothing without an indicator.
   */
  public void enterSharingState() {
    if (null == indicator)
      return;

    sharingStart = indicator;
    sharingEnd   = sharingStart + 20;

    setSharingLimitsFromRecord(getIndicatorDate());

    if (limitEnd < sharingEnd)
      sharingEnd = limitEnd;

    // The listener hears the initial length before sharingState is set.
    notifySharingTimeChanged();
    sharingState = true;

    // Zooms to the minimum scale around indicator + 10, the middle of the initial 20-second slot.
    scaleToRealPos(getMinScale(), indicator + 10);
    postInvalidate();
  }

  public void leaveSharingState() {
    sharingState = false;
    postInvalidate();
  }

  /**
   * Reports the slot length in whole seconds, with a flag that is true once the length reaches
   * 240. Example: edges 100.7 and 340.2 give 239, so the flag is false.
   */
  public final void notifySharingTimeChanged() {
    if (null != changedListener) {
      int s = (int)(sharingEnd - sharingStart);
      changedListener.sharingTimeChanged(s, s >= 240);
    }
  }

  /**
   * Static accessors used by TimelineTouchListener to read and change the view's sharing state.
   */
  public static float getTouchRadius(RecordingsTimelineView _x) { return _x.getIndicatorTouchRadius(); }

  public static boolean isTouchWithinRadius(RecordingsTimelineView _x, float _desired, float _actual) { return _x.isWithinTouchRadius(_desired, _actual); }

  public static void applySharingLimitsFromRecord(RecordingsTimelineView _x, Date _indicatorDate) { _x.setSharingLimitsFromRecord(_indicatorDate); }

  public static void updateSharingIndicator(RecordingsTimelineView _x) { _x.notifySharingTimeChanged(); }

  public static float getBackupEnd(RecordingsTimelineView _x) { return _x.backupEnd; }

  public static float getBackupStart(RecordingsTimelineView _x) { return _x.backupStart; }

  public static float getSharingStartPosition(RecordingsTimelineView _x) { return _x.sharingStart; }

  public static float getSharingEndPosition(RecordingsTimelineView _x) { return _x.sharingEnd; }

  public static float getLimitStart(RecordingsTimelineView _x) { return _x.limitStart; }

  public static float getLimitEnd(RecordingsTimelineView _x) { return _x.limitEnd; }

  public static RecordingsTimelineView.OnChangedListener getChangedListener(RecordingsTimelineView _x) { return _x.changedListener; }

  public static void setBackupStart(RecordingsTimelineView _x, float _set) { _x.backupStart = _set; }

  public static void setBackupEnd(RecordingsTimelineView _x, float _set) { _x.backupEnd = _set; }

  public static void setSharingStartPosition(RecordingsTimelineView _x, float _set) { _x.sharingStart = _set; }

  public static void setSharingEndPosition(RecordingsTimelineView _x, float _set) { _x.sharingEnd = _set; }

  public static void setDragging(RecordingsTimelineView _x, boolean _set) { _x.isDragging = _set; }
}
