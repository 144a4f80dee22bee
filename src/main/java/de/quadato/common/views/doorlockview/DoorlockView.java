/*
 * Draws a horizontal slider switch whose square thumb rests at the left end when checked and at
 * the right end when unchecked, and can be dragged between the two. The checked state lives in a
 * hidden ToggleButton child, whose change events reach an optional OnCheckedChangeListener through
 * CheckedChangeCallbackWrapper; the same listener also hears about drag start and end and a
 * long-check phase. onTouchEvent drives the interaction: ACTION_DOWN hit-tests the resting thumb,
 * ACTION_MOVE clamps the drag position, swaps labels and enters or leaves long check near the left
 * end, and ACTION_UP commits whichever side the thumb's centre ends on. While long check is
 * active, OpenRunnable repeatedly asks the listener whether to accept it. All geometry uses the
 * size cached in onLayout and the verticalOffset computed in draw, so hit testing relies on a
 * layout and a draw having happened first.
 */
package de.quadato.common.views.doorlockview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.BindingAdapter;

import de.quadato.common.R;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.types.ThumbView;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;

import java.util.MissingResourceException;

@SuppressWarnings("MagicNumber")
public class DoorlockView extends LinearLayoutCompat implements Checkable, ThumbView {

  public static final String TAG = DoorlockView.class.getSimpleName();

  /**
   * Receives the hidden toggle button's checked changes and forwards them, along with the drag and
   * long-check events, to the current listener.
   */
  public final CheckedChangeCallbackWrapper callbackWrapper;
  public boolean dragging;
  /**
   * Left x of the thumb while dragging, already clamped by clampThumbX; draw uses it instead of
   * the resting position.
   */
  public int dragPosition;
  @SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
  public Drawable keyDrawable;
  /**
   * Set when long check is entered; dispatchAcceptLongCheck reports the time elapsed since then to
   * the listener.
   */
  public long longCheckStartTime;
  public boolean longCheckActive;
  public Drawable pressedThumbDrawable;
  public Drawable backgroundDrawable;
  public boolean showThumb;
  /**
   * Left x of the thumb when checked. Pixels to its left hold the key icon, and it is also the
   * lower drag limit while unchecked.
   */
  public int thumbMinX;
  /**
   * Distance from the thumb's left edge to the finger on ACTION_DOWN, so dragging keeps the
   * grabbed point under the finger.
   */
  public int touchOffset;
  public ToggleButton toggleButton;
  /**
   * Computed in draw and also read by thumbXAt, so touch hit tests use the offset from the last
   * draw.
   */
  public int verticalOffset;
  public Drawable thumbDrawable;
  public OnCheckedChangeListener checkedChangeListener;
  /**
   * Cached in onLayout; they stay 0 until the first layout that reports a change.
   */
  public int measuredWidth;
  public int measuredHeight;
  public int padding;
  /**
   * The currently posted long-check poller, kept so it can be removed from the handler when long
   * check ends.
   */
  private OpenRunnable openRunnable;

  public DoorlockView(Context context) {
    this(context, null);
  }

  public DoorlockView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public DoorlockView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    showThumb = true;
    // Must exist before init, because init registers it on the toggle button.
    callbackWrapper = new CheckedChangeCallbackWrapper(this, null);
    init(context);
    readAttributes(context, attrs, defStyleAttr);
  }

  @BindingAdapter("checkedSilently")
  public static void SetCheckedSilently(DoorlockView view, boolean checked) {
    if (view != null) {
      if (checked != view.isChecked()) {
        view.setCheckedSilently(checked);
      }
    }
  }

  /**
   * Keeps the grab offset and limits the result to [minX, measuredWidth - measuredHeight +
   * padding]. Example: width 145, height 60, padding 2, thumbMinX 29, unchecked: a finger at 40
   * with touchOffset 20 gives 20, which is raised to 29; a finger at 120 gives 100, which is
   * capped at 87.
   */
  public final int clampThumbX(int x) {
    int minX = isChecked() ? 0 : thumbMinX;
    return Math.min(measuredWidth - measuredHeight + padding, Math.max(x - touchOffset, minX));
  }

  @Nullable
  public final Typeface loadFont(String name) {
    if (name != null) {
      if (!name.endsWith(".ttf")) {
        name += ".ttf";
      }
      try {
        return Typeface.createFromAsset(getResources().getAssets(), "fonts/" + name);
      } catch (RuntimeException ignored) {
      }
    }
    return null;
  }

  /**
   * Hit-tests the thumb square, of side measuredHeight - padding, at its resting position for the
   * current state. On a hit it records touchOffset and returns the thumb's left edge; otherwise it
   * returns -1, which onTouchEvent treats as a miss.
   */
  public final int thumbXAt(float x, float y) {
    Rect thumbRect = new Rect(0, 0, measuredHeight - padding, measuredHeight - padding);
    if (isChecked()) {
      thumbRect.offsetTo(thumbMinX, padding + verticalOffset);
    } else {
      thumbRect.offsetTo(measuredWidth - measuredHeight + padding, padding + verticalOffset);
    }
    if (thumbRect.contains(Math.round(x), Math.round(y))) {
      touchOffset = Math.round(x - thumbRect.left);
      return thumbRect.left;
    }
    return -1;
  }

  /**
   * Only meaningful during a drag with long check active. The elapsed milliseconds are cast to
   * int, and without a listener the notify call returns false.
   */
  public boolean dispatchAcceptLongCheck() {
    if (dragging && longCheckActive) {
      int elapsedTime = (int) (System.currentTimeMillis() - longCheckStartTime);
      return callbackWrapper != null && CheckedChangeCallbackWrapper.acceptLongCheck(
          callbackWrapper, this, elapsedTime);
    }
    return false;
  }

  /**
   * Guarded by dragging so that repeated calls notify the listener once per drag; dispatchEndDrag
   * mirrors this.
   */
  public void dispatchBeginDrag() {
    if (!dragging) {
      dragging = true;
      dispatchSetPressed(true);
      if (callbackWrapper != null) {
        CheckedChangeCallbackWrapper.beginDrag(callbackWrapper, this);
      }
    }
  }

  public void dispatchEndDrag() {
    if (dragging) {
      dragging = false;
      dispatchSetPressed(false);
      if (callbackWrapper != null) {
        CheckedChangeCallbackWrapper.endDrag(callbackWrapper, this);
      }
    }
  }

  /**
   * Posts a fresh OpenRunnable after removing any earlier one, so only one poller runs.
   * handler.post runs it on the next loop pass, so the first acceptance query sees an elapsed time
   * near zero.
   */
  public void dispatchEnterLongCheck() {
    if (!longCheckActive) {
      longCheckActive = true;
      longCheckStartTime = System.currentTimeMillis();
      if (callbackWrapper != null) {
        Handler handler = getHandler();
        if (handler != null) {
          if (openRunnable != null) {
            handler.removeCallbacks(openRunnable);
          }
          openRunnable = new OpenRunnable(this);
          handler.post(openRunnable);
        }
        CheckedChangeCallbackWrapper.enterLongCheck(callbackWrapper, this);
      }
    }
  }

  /**
   * Removing the poller here is what stops OpenRunnable from reposting itself every 100 ms.
   */
  public void dispatchLeaveLongCheck() {
    if (longCheckActive) {
      longCheckActive = false;
      if (callbackWrapper != null) {
        Handler handler = getHandler();
        if (handler != null && openRunnable != null) {
          handler.removeCallbacks(openRunnable);
        }
        CheckedChangeCallbackWrapper.leaveLongCheck(callbackWrapper, this);
      }
    }
  }

  /**
   * Cancels the poller before notifying, so onLongCheck is not followed by a stale acceptance
   * query.
   */
  public void dispatchLongCheck() {
    if (dragging && longCheckActive && callbackWrapper != null) {
      Handler handler = getHandler();
      if (handler != null && openRunnable != null) {
        handler.removeCallbacks(openRunnable);
      }
      CheckedChangeCallbackWrapper.longCheck(callbackWrapper, this);
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    // Disabled views reject only ACTION_DOWN, so a gesture already under way still receives its
    // later events; with the thumb hidden every event is refused.
    if ((event.getAction() == MotionEvent.ACTION_DOWN && !isEnabled()) || !showThumb) {
      return false;
    }
    return super.dispatchTouchEvent(event);
  }

  /**
   * Scratch rectangle reused throughout draw, for the clip, then for the thumb square, then for
   * each label slot.
   */
  public Rect clipBounds;

  @Override
  public void draw(Canvas canvas) {
    super.draw(canvas);

    canvas.getClipBounds(clipBounds);
    // Half the clip height minus padding; for a height of 60 and padding 2 this gives 28. The
    // frame is a circle at the left end joined to a rectangle, and the inner fill repeats that
    // shape inset by strokeWidth.
    float radius = clipBounds.exactCenterY() - padding;
    // Outer frame
    canvas.drawCircle(radius, clipBounds.exactCenterY(), radius, framePaint);
    // von links rechts
    canvas.drawRect(Math.round(radius) + 1, padding, measuredWidth - radius - radius,
        measuredHeight - padding, framePaint);

    //Innerer Background
    canvas.drawCircle(radius, clipBounds.exactCenterY(), radius - strokeWidth, innerPaint);
    // von links rechts
    canvas.drawRect(Math.round(radius) + 1, padding + strokeWidth,
        measuredWidth - radius - radius, measuredHeight - padding - strokeWidth, innerPaint);

    clipBounds.inset(padding, padding);
    // The track drawable spans the thumb's travel range, from thumbMinX to thumbMinX + thumbWidth.
    backgroundDrawable.setBounds(thumbMinX, padding,
        thumbMinX + thumbWidth, measuredHeight - padding);
    backgroundDrawable.draw(canvas);
    // Draws the key icon at half its intrinsic size, centred in the strip [0, thumbMinX]
    // horizontally and across the full height vertically.
    keyDrawable.setBounds((thumbMinX - keyDrawable.getIntrinsicWidth() / 2) / 2,
        (measuredHeight - keyDrawable.getIntrinsicHeight() / 2) / 2,
        (thumbMinX - keyDrawable.getIntrinsicWidth() / 2) / 2
            + keyDrawable.getIntrinsicWidth() / 2,
        (measuredHeight - keyDrawable.getIntrinsicHeight() / 2) / 2
            + keyDrawable.getIntrinsicHeight() / 2
    );
    keyDrawable.draw(canvas);
    // Resets the scratch rectangle to the thumb square before it is positioned in the slots below.
    clipBounds.set(0, 0, measuredHeight - padding, measuredHeight - padding);

    // Centres the square vertically: (measuredHeight - (measuredHeight - padding)) / 2, so padding
    // 2 gives 1.
    verticalOffset = Math.round((measuredHeight - clipBounds.height()) / 2f);

    if (showThumb) {

      // leftLabel is drawn in the right-end slot, which is empty while the thumb rests on the left
      // (checked).
      if (!StringUtil.IsNullOrWhitespace(leftLabel)) {
        clipBounds.offsetTo(measuredWidth - measuredHeight + padding, padding + verticalOffset);
        leftTextPaint.getTextBounds(leftLabel, 0, leftLabel.length(), textBounds);
        float x = clipBounds.left + (clipBounds.width() - textBounds.width()) / 2f;
        // Subtracting ascent + descent, which is usually negative because ascent is negative,
        // moves the baseline so the glyphs sit centred in the slot.
        float y =
            clipBounds.top + (clipBounds.height() - (leftTextPaint.descent() + leftTextPaint
                .ascent())) / 2f
                - padding
                + verticalOffset;
        // horizontal mittig, vertikal mittig verschoben
        canvas.drawText(leftLabel, x, y, leftTextPaint);
      }
      if (!StringUtil.IsNullOrWhitespace(rightLabel)) {
        // rightLabel is drawn in the left slot at thumbMinX, which is visible while the thumb
        // rests on the right (unchecked).
        clipBounds.offsetTo(thumbMinX, padding + verticalOffset);
        rightTextPaint.getTextBounds(rightLabel, 0, rightLabel.length(), textBounds);
        float x = clipBounds.left + (clipBounds.width() - textBounds.width()) / 2f;
        float y =
            clipBounds.top + (clipBounds.height() - (rightTextPaint.descent() + rightTextPaint
                .ascent())) / 2f
                - padding
                + verticalOffset;
        // horizontal mittig, vertikal mittig verschoben
        canvas.drawText(rightLabel, x, y, rightTextPaint);
      }


      // While dragging, the pressed thumb follows dragPosition; otherwise the normal thumb sits at
      // the resting spot for the current state.
      if (dragging) {
        clipBounds.offsetTo(dragPosition, padding + verticalOffset);
        pressedThumbDrawable.setBounds(clipBounds);
        pressedThumbDrawable.draw(canvas);

      } else {
        if (isChecked()) {
          clipBounds.offsetTo(thumbMinX, padding + verticalOffset);
        } else {
          clipBounds.offsetTo(measuredWidth - measuredHeight + padding, padding + verticalOffset);
        }
        thumbDrawable.setBounds(clipBounds);
        thumbDrawable.draw(canvas);

      }
    }
  }

  public Paint framePaint;
  public Paint innerPaint;
  public int strokeWidth;

  public final void readAttributes(Context ctx, AttributeSet attrs, int defStyle) {
    // Applies showThumb, enabled and checked in that order through their setters, so each setter's
    // side effects run. Any failure is printed, and the TypedArray is always recycled.
    TypedArray readAttrs = ctx
        .obtainStyledAttributes(attrs, R.styleable.DoorlockView);

    try {
      setShowThumb(readAttrs.getBoolean(R.styleable.DoorlockView_showThumb, true));
      setEnabled(readAttrs.getBoolean(R.styleable.DoorlockView_android_enabled, true));
      setChecked(readAttrs.getBoolean(R.styleable.DoorlockView_android_checked, false));
    } catch (Throwable ex) {
      ex.printStackTrace();
    } finally {
      readAttrs.recycle();
    }
  }

  public Paint leftTextPaint;
  public Paint rightTextPaint;
  public Rect textBounds;
  public int thumbWidth;
  public int defaultWidth;

  public final void init(Context ctx) {
    // Labels start empty; the setChecked pair below sets them for the unchecked state.
    rightLabel = "";
    leftLabel = "";

    clipBounds = new Rect();
    textBounds = new Rect();
    setWillNotDraw(false);

    // invisible toggle button off screen holds the checked state
    toggleButton = new ToggleButton(ctx);
    // The 1x1 size and the large negative margins keep the state-holding toggle button laid out
    // but out of view.
    LayoutParams layoutParams = new LayoutParams(1, 1);
    layoutParams.setMargins(-300000, -300000, 0, 0);
    addView(toggleButton, 0, layoutParams);
    toggleButton.setWillNotDraw(true);
    toggleButton.setOnCheckedChangeListener(callbackWrapper);
    setFocusable(true);
    setFocusableInTouchMode(true);
    setClickable(true);
    // The toggle starts unchecked, and setChecked only acts on a change, so going to true and then
    // back to false is what runs the label assignment. The listener is still null, so nothing is
    // notified.
    setChecked(true);
    setChecked(false);

    // Keeps focus on this view rather than the hidden toggle button.
    setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

    thumbDrawable = AppCompatResources.getDrawable(ctx, R.drawable.part_dashboard_schalter);
    pressedThumbDrawable = AppCompatResources
        .getDrawable(ctx, R.drawable.part_dashboard_schalter_pressed);
    backgroundDrawable = AppCompatResources.getDrawable(ctx, R.drawable.dashboard_schalter_bg);
    keyDrawable = AppCompatResources.getDrawable(ctx, R.drawable.nukiswitchview_key);

    int backgroundColor = getResources().getColor(R.color.view_background);
    final int greenColor = getResources().getColor(R.color.status_green);
    final int redColor = getResources().getColor(R.color.status_red);

    framePaint = new Paint();
    framePaint.setColor(0xFF151515);
    framePaint.setStyle(Paint.Style.FILL);
    framePaint.setAntiAlias(true);

    innerPaint = new Paint();
    innerPaint.setStyle(Paint.Style.FILL);
    innerPaint.setColor(backgroundColor);
    innerPaint.setAntiAlias(true);

    leftTextPaint = new Paint();
    leftTextPaint.setStyle(Paint.Style.FILL);
    leftTextPaint.setTextSize(ViewUtil.DpToPx(ctx, 16));
    leftTextPaint.setColor(greenColor);
    leftTextPaint.setAntiAlias(true);

    rightTextPaint = new Paint();
    rightTextPaint.setStyle(Paint.Style.FILL);
    rightTextPaint.setTextSize(ViewUtil.DpToPx(ctx, 16));
    rightTextPaint.setColor(redColor);
    rightTextPaint.setAntiAlias(true);

    Typeface face = loadFont("futura_heavy");
    if (face != null) {
      rightTextPaint.setTypeface(face);
      leftTextPaint.setTypeface(face);
    }


    thumbWidth = ViewUtil.DpToPx(ctx, 116);
    defaultWidth = ViewUtil.DpToPx(ctx, 145);
    defaultHeight = ViewUtil.DpToPx(ctx, 60);
    // The checked thumb's rest x: the default width minus the thumb width, 29 dp, which leaves
    // that strip for the key icon.
    thumbMinX = defaultWidth - thumbWidth;
    padding = ViewUtil.DpToPx(ctx, 2);
    strokeWidth = ViewUtil.DpToPx(ctx, 2);
  }

  @Override
  public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);

    // Caches the size only when the bounds changed, and redraws because every geometry calculation
    // reads these fields.
    if (changed) {
      measuredWidth = getMeasuredWidth();
      measuredHeight = getMeasuredHeight();
      postInvalidate();
    }
  }

  public int defaultHeight;

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Super measures the children, including the toggle button, before this view's own size is
    // set. EXACTLY uses the spec size, AT_MOST caps the default at the spec size, and UNSPECIFIED
    // uses the default.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int requiredWidth;
    int requiredHeight;
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);

    if (widthMode == MeasureSpec.EXACTLY) {
      requiredWidth = widthSize;
    } else if (widthMode == MeasureSpec.AT_MOST) {
      requiredWidth = Math.min(defaultWidth, widthSize);
    } else {
      requiredWidth = defaultWidth;
    }

    if (heightMode == MeasureSpec.EXACTLY) {
      requiredHeight = heightSize;
    } else if (heightMode == MeasureSpec.AT_MOST) {
      requiredHeight = Math.min(defaultHeight, heightSize);
    } else {
      requiredHeight = defaultHeight;
    }
    setMeasuredDimension(requiredWidth, requiredHeight);
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    int thumbX;
    switch (event.getAction()) {
      case MotionEvent.ACTION_MOVE:
        if (!dragging) {
          break;
        }
        dragPosition = clampThumbX(Math.round(event.getX()));
        // The thumb centre is compared with the midpoint of the travel range. For width 145,
        // height 60, padding 2 and thumbMinX 29: threshold = 29 + 116/2 = 87, and center =
        // dragPosition + 29.
        float center = dragPosition + (measuredHeight - padding) / 2f;
        float threshold = thumbMinX + (measuredWidth - thumbMinX) / 2f;
        if (center > threshold) {
          // The label for the side the thumb is heading to is shown only when that label is still
          // empty, which avoids rewriting it on every move.
          if (rightLabel.isEmpty()) {
            leftLabel = "";
            rightLabel = "Zu";
          }
        } else if (center < threshold) {
          if (leftLabel.isEmpty()) {
            rightLabel = "";
            leftLabel = "Auf";
          }
          // With the numbers above, round((29 + 29) * 0.8) = 46, so long check starts once the
          // centre is left of 46, which means dragPosition < 17. Because the clamp floor while
          // unchecked is 29, only a drag that started checked can get there.
          float longCheckBoundary = Math.round((thumbMinX + (measuredHeight - padding) / 2f) * 0.8f);
          if (center < longCheckBoundary && !longCheckActive) {
            dispatchEnterLongCheck();
          } else if (center >= longCheckBoundary && longCheckActive) {
            dispatchLeaveLongCheck();
          }
        }
        invalidate();
        break;

      case MotionEvent.ACTION_DOWN:
        if (!dragging && isEnabled() && showThumb) {
          thumbX = thumbXAt(event.getX(), event.getY());
          // A hit gives the thumb's left edge, which becomes the starting drag position.
          if (thumbX != -1 && isEnabled()) {
            dragPosition = thumbX;
            dispatchBeginDrag();
            invalidate();
          }
        }
        break;

      // Commits by the side of the threshold the centre ends on. Exactly on the threshold nothing
      // changes, and a drop on the side matching the current state changes nothing either.
      case MotionEvent.ACTION_UP:
        if (dragging) {
          dragPosition = clampThumbX(Math.round(event.getX()));
          center = dragPosition + (measuredHeight - padding) / 2f;
          threshold = thumbMinX + (measuredWidth - thumbMinX) / 2f;
          if (isChecked() && center > threshold) {
            setChecked(false);
          } else if (!isChecked() && center < threshold) {
            setChecked(true);
          }

          if (longCheckActive) {
            dispatchLeaveLongCheck();
          }
          dispatchEndDrag();
          invalidate();
        }
        break;
      // Besides cancel and outside, an action of -1 also ends the drag without committing a state.
      case -1:
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_OUTSIDE:
        if (dragging) {
          if (longCheckActive) {
            dispatchLeaveLongCheck();
          }
          dispatchEndDrag();
        }
        break;
      default:
        break;
    }
    postInvalidate();
    return true;
  }

  @Override
  public void setChecked(boolean checked) {
    if (checked != isChecked()) {
      toggleButton.setChecked(checked);
      if (isChecked()) {
        leftLabel = "Auf";
        rightLabel = "";
      } else {
        leftLabel = "";
        rightLabel = "Zu";
      }
    }
  }

  public void setCheckedChangeListener(@Nullable OnCheckedChangeListener listener) {
    // The field is kept so that setCheckedSilently can restore this listener after detaching it.
    checkedChangeListener = listener;
    CheckedChangeCallbackWrapper.setWrapperListener(callbackWrapper, listener);
  }

  public void setCheckedSilently(boolean checked) {
    // Detaches the listener only for the duration of the change, so onCheckedChanged is not
    // forwarded, then reattaches the stored listener.
    if (checked != isChecked()) {
      CheckedChangeCallbackWrapper.setWrapperListener(callbackWrapper, null);
      setChecked(checked);
      CheckedChangeCallbackWrapper.setWrapperListener(callbackWrapper, checkedChangeListener);
    }
  }

  @Override
  public void setEnabled(boolean enabled) {
    // Disabling mid-drag ends long check and the drag, and clears the pressed state, so the
    // listener always sees balanced begin and end calls.
    if (enabled != isEnabled()) {
      super.setEnabled(enabled);
      if (!isEnabled() && dragging) {
        if (longCheckActive) {
          dispatchLeaveLongCheck();
        }
        dispatchEndDrag();
        if (isPressed()) {
          setPressed(false);
        }
      }
    }
  }

  @Override
  public void setShowThumb(boolean showThumb) {
    // Hiding the thumb mid-drag ends the gesture the same way setEnabled does; a redraw is posted
    // in every case.
    if (showThumb != this.showThumb) {
      this.showThumb = showThumb;
      if (showThumb) {
        setCheckedSilently(isChecked());
      } else if (dragging) {
        if (longCheckActive) {
          dispatchLeaveLongCheck();
        }
        dispatchEndDrag();
        if (isPressed()) {
          setPressed(false);
        }
      }
    }
    postInvalidate();
  }

  @Override
  public boolean isChecked() {
    return toggleButton.isChecked();
  }

  @Override
  public void toggle() {
    toggleButton.toggle();
  }

  public String leftLabel;
  public String rightLabel;

  @Override
  public boolean isThumbShown() {
    return showThumb;
  }

  /**
   * Adapts the toggle button's CompoundButton callback to this view's listener. The view argument
   * of the constructor is not stored.
   */
  public static class CheckedChangeCallbackWrapper implements CompoundButton.OnCheckedChangeListener {

    public OnCheckedChangeListener listener;

    public CheckedChangeCallbackWrapper(DoorlockView view,
        OnCheckedChangeListener listener) {
      this.listener = listener;
    }

    public final boolean notifyAcceptLongCheck(DoorlockView view, int longCheckDuration) {
      // With no view or no listener the long check is never accepted, so OpenRunnable keeps
      // polling until long check is left.
      return view != null
          && listener != null && listener.onAcceptLongCheck(view, longCheckDuration);
    }

    public final void notifyBeginDrag(DoorlockView view) {
      if (view != null && listener != null) {
        listener.onBeginDrag(view);
      }
    }

    public final void notifyEndDrag(DoorlockView view) {
      if (view != null && listener != null) {
        listener.onEndDrag(view);
      }
    }

    public final void notifyEnterLongCheck(DoorlockView view) {
      if (view != null && listener != null) {
        listener.onEnterLongCheck(view);
      }
    }

    public final void notifyLeaveLongCheck(DoorlockView view) {
      if (view != null && listener != null) {
        listener.onLeaveLongCheck(view);
      }
    }

    public final void notifyLongCheck(DoorlockView view) {
      if (view != null && listener != null) {
        listener.onLongCheck(view);
      }
    }

    /**
     * The static helpers below only forward to the instance methods of the given wrapper.
     */
    public static boolean acceptLongCheck(CheckedChangeCallbackWrapper callbackWrapper,
        DoorlockView view, int longCheckDuration) {
      return callbackWrapper.notifyAcceptLongCheck(view, longCheckDuration);
    }

    public static void beginDrag(CheckedChangeCallbackWrapper callbackWrapper,
        DoorlockView view) {
      callbackWrapper.notifyBeginDrag(view);
    }

    public static void endDrag(CheckedChangeCallbackWrapper callbackWrapper,
        DoorlockView view) {
      callbackWrapper.notifyEndDrag(view);
    }

    public static void enterLongCheck(CheckedChangeCallbackWrapper callbackWrapper,
        DoorlockView view) {
      callbackWrapper.notifyEnterLongCheck(view);
    }

    public static void leaveLongCheck(CheckedChangeCallbackWrapper callbackWrapper,
        DoorlockView view) {
      callbackWrapper.notifyLeaveLongCheck(view);
    }

    public static void longCheck(CheckedChangeCallbackWrapper callbackWrapper,
        DoorlockView view) {
      callbackWrapper.notifyLongCheck(view);
    }

    public static void setWrapperListener(CheckedChangeCallbackWrapper callbackWrapper,
        OnCheckedChangeListener listener) {
      callbackWrapper.setListener(listener);
    }

    public final void setListener(@Nullable OnCheckedChangeListener listener) {
      this.listener = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      // The callback gets the inner toggle button, so the DoorlockView passed to the listener is
      // found through ViewUtil.GetParentViewOfType.
      DoorlockView doorlockView = ViewUtil.GetParentViewOfType(DoorlockView.class, buttonView);
      if (doorlockView != null && listener != null) {
        listener.onCheckedChanged(doorlockView, isChecked);
      }
    }
  }

  /**
   * One listener covers state changes, drag begin and end, and the whole long-check cycle,
   * including whether to accept a long check after a given duration.
   */
  public interface OnCheckedChangeListener extends OnLongCheckedListener {

    boolean onAcceptLongCheck(@NonNull DoorlockView view, int longCheckDuration);

    void onBeginDrag(@NonNull DoorlockView view);

    void onCheckedChanged(@NonNull DoorlockView view, boolean isChecked);

    void onEndDrag(@NonNull DoorlockView view);

    void onEnterLongCheck(@NonNull DoorlockView view);

    void onLeaveLongCheck(@NonNull DoorlockView view);
  }

  public interface OnLongCheckedListener {

    void onLongCheck(@NonNull DoorlockView view);
  }

  /**
   * Long-check poller that holds its view through WeakRunnable.
   */
  public static class OpenRunnable extends WeakRunnable<DoorlockView> {

    public OpenRunnable(DoorlockView referant) {
      super(referant);
    }

    @Override
    public void run(@NonNull DoorlockView view) {
      if (view.dispatchAcceptLongCheck()) {
        view.dispatchLongCheck();
        view.dispatchLeaveLongCheck();
        view.dispatchEndDrag();
        dispose();
      } else if (isLongCheckActive(view)) {
        view.postDelayed(this, 100L);
      }
    }

    @Override
    public void run() {
      if (getReference() == null) {
        dispose();
      }
      super.run();
    }
  }

  /**
   * Static accessor used by OpenRunnable's polling check.
   */
  public static boolean isLongCheckActive(DoorlockView view) {
    return view.longCheckActive;
  }
}
