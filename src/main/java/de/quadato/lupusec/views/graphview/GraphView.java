/*
 * Draws a horizontally zoomable and pannable line graph of float values inside a padded plot
 * rectangle, along with grid lines, min/average/max Y labels, up to three tiers of X labels and a
 * zoom readout. setData copies the values and labels and resets scroll and zoom. onLayout sizes
 * graphRect from the padding, and onDraw then paints each layer in order, with the Y-label pass
 * computing the min and max that the series pass scales by. onTouch feeds every event to a
 * ScaleGestureDetector, whose ScaleListener changes scaleFactor within [1, 6]. One-finger drags
 * change offset, and setOffset keeps it within [0, getMaxOffset()]. The listener and detector
 * exist only while the view is attached, so touch handling needs the view to be in a window.
 */
package de.quadato.lupusec.views.graphview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import de.quadato.common.types.Disposable;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.DateUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.lupusec.R;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Locale;

public class GraphView extends View implements View.OnTouchListener {
  //region Members
  @NonNull
  public static final String TAG = GraphView.class.getSimpleName();

  /**
   * Zoom bounds enforced only by ScaleListener.onScale; setScaleFactor keeps only the lower bound
   * of 1.
   */
  public final float minScale = 1.0f;
  public final float maxScale = 6.0f;
  /**
   * Used by onMeasure when the width is not EXACTLY; maxHeight is recomputed there as half the
   * chosen width.
   */
  public int maxWidth;
  public int maxHeight;
  /**
   * The series and X labels span graphRect.width() times this factor, so 2 doubles the drawn
   * width.
   */
  public float scaleFactor = 1.0f;
  /**
   * Last x seen while dragging; the difference to the next move event is the pan step.
   */
  public float touchX;
  // 0 = idle, 1 = dragging, 2 = scaling
  public int touchState = 0;
  public final PointF touchPoint = new PointF();
  public final PointF downPoint = new PointF();
  /**
   * Movement below this on both axes between down and up counts as a click.
   */
  public final int clickSlop;
  public float[] dataValues;
  public int dataCount;
  /**
   * Horizontal scroll in pixels, subtracted from every drawn x of series and labels.
   */
  public int offset;
  /**
   * Scratch coordinates shared by all draw methods and overwritten on each draw.
   */
  public int lastX, lastY;
  public int labelMargin;
  /**
   * Scratch rectangle reused by every text measurement, so its contents depend on the last
   * measured string.
   */
  public Rect textBounds;
  public Rect labelBounds;
  public Rect bottomRect;
  public Rect leftRect;
  public Paint textPaint;
  public Paint pointPaint;
  public Paint linePaint;
  /**
   * Secondary labels are drawn only at zoom 2 or more, tertiary labels only at zoom 4 or more.
   */
  public String[] labelsX;
  public String[] valuesY;
  public String unitY;
  public String[] secondaryLabels;
  public String[] tertiaryLabels;
  public Rect graphRect;
  /**
   * Recomputed from dataValues by drawYAxisLabels on every draw, then read by drawSeries.
   */
  public float maxValue;
  public float minValue;
  public boolean showEndPoints = true;
  public int strokeWidth;
  public float pointRadius;
  public ScaleGestureDetector scaleDetector;
  public ScaleListener scaleListener;
  //endregion

  //region Properties
  public int getGraphPixelHeight() { return graphRect.height(); }
  public int getGraphPixelWidth() { return graphRect.width(); }
  public int getOffset() { return offset; }
  public float getScaleFactor() { return scaleFactor; }
  public int getStrokeWidth() { return strokeWidth; }
  @NonNull
  public String getUnitY() {
    return unitY;
  }
  public void setUnitY(@Nullable String value) { unitY = MiscUtil.GetValueOrDefault(value, ""); }
  public String[] getValuesY() { return valuesY; }
  public boolean isShowEndPoints() {
    return showEndPoints;
  }
  //endregion

  //region Constructors
  public GraphView(Context context) {
    this(context, null);
  }

  public GraphView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public GraphView(Context context, @Nullable AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    clickSlop = ViewUtil.DpToPx(context, 3f);
    init(context, attrs, defStyle);
  }

  /**
   * Needs the API 21 four-argument View constructor; defStyleRes is passed only to super, not to
   * init.
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public GraphView(Context context, @Nullable AttributeSet attrs, int defStyle, int defStyleRes) {
    super(context, attrs, defStyle, defStyleRes);
    clickSlop = ViewUtil.DpToPx(context, 3f);
    init(context, attrs, defStyle);
  }
  //endregion

  //region Lifecycle
  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();

    // onTouch dereferences both of these, so they must exist before any touch arrives.
    scaleListener = new ScaleListener(this);
    scaleDetector = new ScaleGestureDetector(getContext(), scaleListener);
  }

  @Override
  public void onDetachedFromWindow() {
    // Disposing clears the weak reference, so any later callback from the detector finds no view
    // and does nothing.
    if (scaleListener != null) {
      scaleListener.dispose();
      scaleListener = null;
    }

    super.onDetachedFromWindow();
  }
  //endregion

  //region Methods
  private int getMaxOffset() {
    // Scrollable distance is the extra width added by zooming, e.g. width 300 at scale 2 gives 600
    // - 300 = 300, and scale 1 gives 0.
    float width = graphRect.width();
    int maxOffset = (int)(width * scaleFactor - width);
    return maxOffset;
  }
  //endregion

  //region Overrides
  public final void drawGrid(Canvas canvas) {
    // Four rows give five horizontal lines, including the top and bottom edges, drawn with the
    // text paint.
    final int rows = 4;
    float ySpacing = (float) graphRect.height() / rows;
    for (int i = 0; i < rows + 1; i++) {

      canvas.drawLine(graphRect.left, graphRect.top + (i * ySpacing), graphRect.right, graphRect.top + (i * ySpacing), textPaint);
    }

  }

  public final void drawSeries(Canvas canvas) {
    if (dataCount <= 0 || (dataValues == null || dataValues.length <= 0)) return;

    canvas.save();
    // The clip is widened by the point radius plus 2 when end points are shown, so circles on the
    // plot edges are not cut in half.
    int pointPadding = showEndPoints ? Math.round(pointRadius + 2) : 2;
    canvas.clipRect(graphRect.left - pointPadding, graphRect.top - pointPadding, graphRect.right + pointPadding, graphRect.bottom + pointPadding);

    // The scaled width is split into length-1 gaps, e.g. width 300, scale 2 and 7 values give 600
    // / 6 = 100 px between points.
    float xSpacing = (float) graphRect.width() * scaleFactor / (dataValues.length - 1);
    // Pixels per value unit, e.g. height 200 with min 0 and max 4 gives 50; drawYAxisLabels has
    // already made max differ from min.
    float ySpacing = (float) graphRect.height() / (maxValue - minValue);

    // Canvas y grows downward, so a value is drawn up from the bottom edge, e.g. top padding 50,
    // height 200, value 3 and 50 px per unit give y = 50 + 200 - 150 = 100.
    int prevX = Math.round(getPaddingLeft() - offset);
    int prevY = getPaddingTop() + graphRect.height() - Math.round((dataValues[0] - minValue) * ySpacing);
    if (showEndPoints) {
      canvas.drawCircle(prevX, prevY, pointRadius, pointPaint);
    }

    // The loop is bounded by dataCount rather than the array length.
    for (int i = 1; i < dataCount; i++) {

      lastX = Math.round(getPaddingLeft() - offset + (i * xSpacing));
      lastY = getPaddingTop() + graphRect.height() - Math.round((dataValues[i] - minValue) * ySpacing);
      canvas.drawLine(prevX, prevY, lastX, lastY, linePaint);
      if (showEndPoints) {
        canvas.drawCircle(lastX, lastY, pointRadius, pointPaint);
      }

      prevX = lastX;
      prevY = lastY;
      // Draws a dot of the line's stroke width at each vertex, where two segments meet.
      canvas.drawPoint(prevX, prevY, linePaint);
    }
    canvas.restore();
  }

  public final void drawZoomText(Canvas canvas) {
    // "%1f" prints six decimals, e.g. 2.500000; the first three characters give "2.5", and the 6.0
    // maximum zoom keeps one integer digit.
    String text = String.format(Locale.ROOT, "%1f", scaleFactor);
    text = text.substring(0, 3) + "x";
    textPaint.getTextBounds(text, 0, text.length(), textBounds);
    // The text starts half its width left of the right padding edge, with its baseline a margin
    // plus one text height above the plot top.
    lastX = Math.round(getWidth() - getPaddingRight() - (textBounds.width() / 2f));
    lastY = Math.round(getPaddingTop() - labelMargin - textBounds.height());

    canvas.drawText(text, lastX, lastY, textPaint);
  }

  public final void drawAxisLabels(Canvas canvas) {
    // Main labels
    if (labelsX != null && labelsX.length > 0) {
      // Main labels are spaced over the same scaled width as the data, length-1 gaps apart.
      float xSpacing = (float) graphRect.width() * scaleFactor / (labelsX.length - 1);
      float textWidth = 0;
      // Finds the widest label so the clip can be widened by half of it on each side.
      for (int i = 0; i < labelsX.length; i++) {
        textPaint.getTextBounds(labelsX[i], 0, labelsX[i].length(), textBounds);
        if (textBounds.width() > textWidth) {
          textWidth = textBounds.width();
        }

      }
      canvas.save();
      // Labels are clipped to the strip below the plot, so panned labels disappear at the plot's
      // horizontal edges.
      canvas.clipRect(graphRect.left - (textWidth / 2f), graphRect.bottom, graphRect.right + (textWidth / 2f), getHeight());
      // Alpha drops from 255 to 240 to 225 for main, secondary and tertiary labels.
      textPaint.setAlpha(255);
      for (int i = 0; i < labelsX.length; i++) {
        // Slot position minus offset, moved left by half of the width still held in textBounds
        // from the measuring loop.
        lastX = Math.round(getPaddingLeft() + (i * xSpacing) - (textBounds.width() / 2f) - offset);
        // Baseline sits one text height plus the margin below the bottom padding edge.
        lastY = getHeight() - getPaddingBottom() + textBounds.height() + labelMargin;
        textPaint.getTextBounds(labelsX[i], 0, labelsX[i].length(), labelBounds);
        // Moves left a further half of the gap between the widest label and this label's own
        // width.
        lastX = (int)(lastX - ((textWidth - labelBounds.width()) / 2f));
        canvas.drawText(labelsX[i], lastX, lastY, textPaint);

      }
      canvas.restore();
    }

    // Secondary Labels
    if (secondaryLabels != null && secondaryLabels.length > 0 && scaleFactor >= 2) {
      float xSpacing = (float) graphRect.width() * scaleFactor / (secondaryLabels.length - 1);
      float textHeight = 0;
      float textWidth = 0;
      for (int i = 0; i < secondaryLabels.length; i++) {
        textPaint.getTextBounds(secondaryLabels[i], 0, secondaryLabels[i].length(), textBounds);
        if (textBounds.width() > textWidth) {
          textWidth = textBounds.width();
        }

        if (textBounds.height() > textHeight) {
          textHeight = textBounds.height();
        }
      }
      canvas.save();
      canvas.clipRect(graphRect.left - (textWidth / 2f), graphRect.bottom, graphRect.right + (textWidth / 2f), getHeight());

      textPaint.setAlpha(240);
      for (int i = 0; i < secondaryLabels.length; i++) {
        textPaint.getTextBounds(secondaryLabels[i], 0, secondaryLabels[i].length(), textBounds);
        lastX = Math.round(getPaddingLeft() + (i * xSpacing) - (textBounds.width() / 2f) - offset);
        // The tallest label sets the baseline, so every label in this tier shares one row,
        // overlapping the main row.
        lastY = getHeight() - getPaddingBottom() + Math.round(textHeight) + labelMargin;
        canvas.drawText(secondaryLabels[i], lastX, lastY, textPaint);
      }
      canvas.restore();
    }

    // Tertiary Labels

    if (tertiaryLabels != null && tertiaryLabels.length > 0 && scaleFactor >= 4) {
      float xSpacing = (float) graphRect.width() * scaleFactor / (tertiaryLabels.length - 1);
      float textHeight = 0;
      float textWidth = 0;
      for (int i = 0; i < tertiaryLabels.length; i++) {
        textPaint.getTextBounds(tertiaryLabels[i], 0, tertiaryLabels[i].length(), textBounds);
        if (textBounds.width() > textWidth) {
          textWidth = textBounds.width();
        }

        if (textBounds.height() > textHeight) {
          textHeight = textBounds.height();
        }
      }
      canvas.save();
      canvas.clipRect(graphRect.left - (textWidth / 2f), graphRect.bottom, graphRect.right + (textWidth / 2f), getHeight());
      textPaint.setAlpha(225);
      for (int i = 0; i < tertiaryLabels.length; i++) {
        textPaint.getTextBounds(tertiaryLabels[i], 0, tertiaryLabels[i].length(), textBounds);
        lastX = Math.round(getPaddingLeft() + (i * xSpacing) - (textBounds.width() / 2f) - offset);
        lastY = getHeight() - getPaddingBottom() + Math.round(textHeight) + labelMargin;
        canvas.drawText(tertiaryLabels[i], lastX, lastY, textPaint);
      }
      canvas.restore();
    }
  }

  public final void drawYAxisLabels(Canvas canvas) {
    if (dataValues == null || dataCount <= 0) return;

    // A fractional minimum is rounded down, e.g. 2.3 becomes round(1.8) = 2 and 2.7 becomes
    // round(2.2) = 2.
    minValue = CollectionsUtil.Min(dataValues);
    if (minValue % 1 != 0) {
      minValue = (float) Math.round(minValue - 0.5f);
    }

    maxValue = CollectionsUtil.Max(dataValues);
    if (maxValue % 1 != 0) {
      // A fractional maximum is raised to the next half or whole, e.g. 3.2 becomes 3.5 and 3.7
      // becomes 4.
      maxValue = (int) maxValue + ((maxValue % 1 > 0.5f) ? 1 : 0.5f);
    }

    // Flat data gets a range of one unit so drawSeries never divides by zero.
    if (maxValue == minValue) {
      maxValue = minValue + 1;
    }

    // The midpoint is rounded to two decimals, e.g. min 0 and max 3.5 give 1.75.
    float avgValue = minValue + ((maxValue - minValue) / 2f);
    avgValue = Math.round(avgValue * 100) * 0.01f;
    String text = String.valueOf(maxValue);
    textPaint.getTextBounds(text, 0, text.length(), textBounds);
    // Each Y label ends a margin left of the plot and is vertically centred on the top edge, the
    // bottom edge or the middle.
    lastX = getPaddingLeft() - textBounds.width() - labelMargin;
    lastY = graphRect.top + Math.round(textBounds.height() / 2f);
    canvas.drawText(text, lastX, lastY, textPaint);

    text = String.valueOf(minValue);
    textPaint.getTextBounds(text, 0, text.length(), textBounds);
    lastX = getPaddingLeft() - textBounds.width() - labelMargin;
    lastY = graphRect.bottom + Math.round(textBounds.height() / 2f);
    canvas.drawText(text, lastX, lastY, textPaint);

    text = String.valueOf(avgValue);
    textPaint.getTextBounds(text, 0, text.length(), textBounds);
    lastX = getPaddingLeft() - textBounds.width() - labelMargin;
    lastY = graphRect.top + Math.round((graphRect.height() / 2f) + textBounds.height() / 2f);
    canvas.drawText(text, lastX, lastY, textPaint);
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // drawYAxisLabels must run before drawSeries because it sets minValue and maxValue.
    drawGrid(canvas);
    drawYAxisLabels(canvas);
    drawAxisLabels(canvas);
    drawSeries(canvas);
    drawZoomText(canvas);
  }

  @Override
  public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);

    // The plot area is the view minus padding, and every draw method and getMaxOffset position
    // against it.
    graphRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
    bottomRect.set(0, getHeight() - getPaddingBottom(), getWidth(), getHeight());
    leftRect.set(0, 0, getPaddingLeft(), getHeight());
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);

    int width;
    int height;

    // Without an exact width, the view uses at most maxWidth.
    if (widthMode == MeasureSpec.EXACTLY) {
      //Must be this size
      width = widthSize;
    } else if (widthMode == MeasureSpec.AT_MOST) {
      //Can't be bigger than...
      width = Math.min(maxWidth, widthSize);
    } else {
      //Be whatever you want
      width = maxWidth;
    }

    //Height
    maxHeight = width / 2;
    // maxHeight was just set to half of the width, so an unconstrained height gives a 2:1 graph,
    // e.g. 360 px wide gives 180 px high.
    if (heightMode == MeasureSpec.EXACTLY) {
      //Must be this size
      height = heightSize;
    } else if (heightMode == MeasureSpec.AT_MOST) {
      //Can't be bigger than...
      height = Math.min(maxHeight, heightSize);
    } else {
      //Be whatever you want
      height = maxHeight;
    }

    setMeasuredDimension(width, height);
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    // The detector may call onScaleBegin and onScale while handling this event, which sets
    // touchState to 2 and changes scaleFactor.
    scaleListener.onScaleUpdate(touchX);
    scaleDetector.onTouchEvent(event);

    PointF curPoint = new PointF(event.getX(), event.getY());
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN: {
        // Scrolling of an enclosing SnapScrollView is turned off during a gesture so horizontal
        // drags pan the graph; up, pointer-up and cancel turn it back on.
        SnapScrollView parent = ViewUtil.GetParentViewOfType(SnapScrollView.class, this);
        if (parent != null) {
          parent.setScrollingEnabled(false);
        }
        touchX = event.getX();
        touchPoint.set(curPoint);
        downPoint.set(touchPoint);
        // A down only starts a drag from idle, leaving the scaling state untouched.
        if (touchState == 0) {
          touchState = 1;
        }

        break;
      }
      case MotionEvent.ACTION_UP: {
        if (touchState != 0) {
          touchState = 0;
          SnapScrollView parent = ViewUtil.GetParentViewOfType(SnapScrollView.class, this);
          if (parent != null) {
            parent.setScrollingEnabled(true);
          }

          // Compares the up point with the down point, not the last move, so dragging away and
          // back still counts as a click.
          int xDiffAbs = (int) Math.abs(curPoint.x - downPoint.x);
          int yDiffAbs = (int) Math.abs(curPoint.y - downPoint.y);
          if (xDiffAbs < clickSlop && yDiffAbs < clickSlop) {
            performClick();
          }
        }

        break;
      }
      case MotionEvent.ACTION_MOVE: {
        if (touchState == 1) {
          // Moving the finger left gives a positive diff and a larger offset, e.g. touchX 200 then
          // 180 adds 20.
          float diffX = touchX - event.getX();

          touchX = event.getX();

          setOffset((int)(offset + diffX));
        }

        break;
      }
      // Lifting one finger of a pinch returns to idle, so the remaining finger does not pan until
      // a new down.
      case MotionEvent.ACTION_POINTER_UP:
      case MotionEvent.ACTION_CANCEL: {
        touchState = 0;
        SnapScrollView parent = ViewUtil.GetParentViewOfType(SnapScrollView.class, this);
        if (parent != null) {
          parent.setScrollingEnabled(true);
        }

        break;
      }
    }

    // Redraws after every event, and returning true consumes every event.
    invalidate();

    return true;
  }
  //endregion

  //region Methods

  public final int toScrolledX(int screenX) {
    // Maps a screen x to the offset plus x divided by zoom, e.g. offset 100, x 300 and scale 2
    // give 250.
    int scrolledLeft = offset;
    return scrolledLeft + (int)(screenX / scaleFactor);
  }

  public final void init(Context context, AttributeSet attrs, int defStyle) {
    unitY = "";

    labelBounds = new Rect();
    new Rect();
    new Rect();
    bottomRect = new Rect();
    leftRect = new Rect();
    textBounds = new Rect();
    strokeWidth = ViewUtil.DpToPx(context, 3f);

    int padding = ViewUtil.DpToPx(context, 50f);
    labelMargin = ViewUtil.DpToPx(context, 10f);
    // A fixed 50dp on each side replaces any padding from attributes and holds the axis labels and
    // zoom text.
    setPadding(padding, padding, padding, padding);

    graphRect = new Rect();

    pointPaint = new Paint();
    pointPaint.setAntiAlias(true);
    pointPaint.setColor(getResources().getColor(R.color.colorPrimary));
    pointPaint.setStyle(Paint.Style.FILL);
    pointRadius = (float) ViewUtil.DpToPx(context, 5f);

    linePaint = new Paint();
    linePaint.setAntiAlias(true);
    linePaint.setStrokeJoin(Paint.Join.ROUND);
    linePaint.setColor(getResources().getColor(R.color.colorPrimary));
    linePaint.setStrokeWidth(strokeWidth);

    textPaint = new Paint();
    textPaint.setColor(getResources().getColor(R.color.default_textColor));
    textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.txt12));
    textPaint.setFakeBoldText(true);

    setBackgroundResource(R.drawable.activity_background_no_padding);

    maxWidth = ViewUtil.DpToPx(context, 360f);
    maxHeight = ViewUtil.DpToPx(context, 180f);

    // The view listens to its own touches, so onTouch gets events before onTouchEvent.
    setOnTouchListener(this);
  }

  @UiThread
  public void setData(String[] xLabels, float[] values) {
    // Either array being null leaves all state unchanged; the supplied arrays are copied so later
    // changes by the caller do not affect the graph.
    if (xLabels != null && values != null) {
      labelsX = new String[xLabels.length];
      // Clearing the extra tiers means only main labels show at any zoom.
      secondaryLabels = null;
      tertiaryLabels = null;
      System.arraycopy(xLabels, 0, labelsX, 0, xLabels.length);
      dataValues = new float[values.length];
      System.arraycopy(values, 0, dataValues, 0, values.length);
      dataCount = dataValues.length;
      // Scroll and zoom are reset so the new data starts fully visible.
      setOffset(0);
      setScaleFactor(1f);
      invalidate();
    }
  }

  @UiThread
  public void setData(Date fromDate, Date toDate, String dateFormat, int maxLabels, float[] values) {
    // fromDate and toDate are dereferenced and must be non-null; fewer than 3 labels leaves the
    // state unchanged.
    if (dateFormat != null && values != null && maxLabels >= 3) {
      labelsX = new String[maxLabels];
      // One label is inserted between each pair of main labels, then again for tertiary, e.g. 4
      // main labels give 7 secondary and 13 tertiary.
      secondaryLabels = new String[labelsX.length + labelsX.length - 1];
      tertiaryLabels = new String[secondaryLabels.length + secondaryLabels.length - 1];
      long tsStart = fromDate.getTime();
      // Integer millisecond step between labels, e.g. a six-day span with 4 labels gives two days
      // per step.
      long div = (toDate.getTime() - tsStart) / (labelsX.length - 1);
      for (int i = 0; i < labelsX.length; i++) {
        Date curDate = new Date(tsStart + (i * div));
        labelsX[i] = DateUtil.ToString(curDate, dateFormat);
      }
      div = (toDate.getTime() - tsStart) / (secondaryLabels.length - 1);
      for (int i = 0; i < secondaryLabels.length; i++) {
        Date curDate = new Date(tsStart + (i * div));
        String curSecondaryLabel = DateUtil.ToString(curDate, dateFormat);
        // Texts already in the main labels are blanked, so a tier only adds new dates when it
        // appears.
        if (CollectionsUtil.Contains(curSecondaryLabel, labelsX)) {
          curSecondaryLabel = "";
        }

        secondaryLabels[i] = curSecondaryLabel;
      }
      div = (toDate.getTime() - tsStart) / (tertiaryLabels.length - 1);
      for (int i = 0; i < tertiaryLabels.length; i++) {
        Date curDate = new Date(tsStart + (i * div));
        String curTertiaryLabel = DateUtil.ToString(curDate, dateFormat);
        if (CollectionsUtil.Contains(curTertiaryLabel, labelsX) || CollectionsUtil.Contains(curTertiaryLabel, secondaryLabels)) {
          curTertiaryLabel = "";
        }

        tertiaryLabels[i] = curTertiaryLabel;
      }
      dataValues = new float[values.length];
      System.arraycopy(values, 0, dataValues, 0, values.length);
      dataCount = dataValues.length;
      setOffset(0);
      setScaleFactor(1f);
      invalidate();
    }
  }

  /**
   * The upper bound depends on graphRect and scaleFactor, so this must run after layout and again
   * after a scale change.
   */
  public void setOffset(int offset) {
    if (offset < 0) {
      this.offset = 0;
    } else {
      this.offset = Math.min(offset, getMaxOffset());
    }

    String text = String.format("Space=%d,  OFFSET: %d    (MAX=%d | Scale=%s)", graphRect.width(), this.offset, getMaxOffset(), scaleFactor);
  }

  public void setScaleFactor(float scaleFactor) {
    // Only the lower bound of 1 is applied here, and offset is not re-clamped.
    this.scaleFactor = Math.max(scaleFactor, 1.0f);

    // postInvalidate can be called from any thread.
    postInvalidate();
  }

  public void setShowEndPoints(boolean showEndPoints) {
    this.showEndPoints = showEndPoints;

    postInvalidate();
  }

  public void setStrokeWidth(int strokeWidth) {
    // A width below 1 becomes 1 for both the field and the line paint.
    this.strokeWidth = Math.max(strokeWidth, 1);
    linePaint.setStrokeWidth(this.strokeWidth);

    postInvalidate();
  }
  //endregion

  //region Nested types
  public static class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener implements Disposable {
    //region Members
    @Nullable
    public WeakReference<GraphView> viewRef;
    //endregion

    //region Constructors
    public ScaleListener(@NonNull GraphView graphView) {
      // A weak reference lets the view be collected while the detector still holds this listener.
      viewRef = new WeakReference<>(graphView);
    }
    //endregion

    //region Lifecycle
    @Override
    public void dispose() {
      if (viewRef != null) {
        viewRef.clear();
        viewRef = null;
      }
    }
    //endregion

    //region Overrides
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
      GraphView view = getView();
      if (view != null) {
        // Dividing by the inverse multiplies by the detector's factor, e.g. scale 2 with a pinch
        // factor of 1.5 gives 3, and 5 times 1.5 is capped at 6.
        float newFactor = 1.0f / detector.getScaleFactor();
        float oldFactor = view.scaleFactor;
        view.toScrolledX((int)detector.getFocusX());
        if (view.scaleFactor / newFactor > view.maxScale) {
          view.scaleFactor = view.maxScale;
        } else if (view.scaleFactor / newFactor < view.minScale) {
          view.scaleFactor = view.minScale;
        } else {
          view.scaleFactor = view.scaleFactor / newFactor;
        }

        // A changed zoom changes getMaxOffset, so the current offset is clamped again, e.g.
        // zooming from 2 down to 1 forces offset to 0.
        boolean scaleChanged = oldFactor != view.scaleFactor;
        if (scaleChanged) {
          view.setOffset(view.getOffset());
        }
      }

      return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
      GraphView view = getView();
      if (view != null) {
        // State 2 stops ACTION_MOVE from panning until the next up or cancel.
        view.touchState = 2;
      }

      return true;
    }
    //endregion

    //region Methods
    public void onScaleUpdate(float scaledX) {
    }

    public final GraphView getView() {
      // Returns null after dispose or once the view has been collected, and callers skip their
      // work in that case.
      return viewRef != null ? viewRef.get() : null;
    }
    //endregion
  }
  //endregion
}
