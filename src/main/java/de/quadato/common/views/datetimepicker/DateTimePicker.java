/*
 * Implements a compound date-and-time input: a collapsed row of date and time texts that expands
 * into a date picker or a time picker with an accept button, all backed by one ObservableCalendar
 * that is bound into the inflated layout. Values come in through setTime, setTimeSilently,
 * setYearVisible, the data-binding adapters and the pickers' change callbacks, which all go
 * through setTimeInternal. The accept button is the exception and writes the calendar directly.
 * setTimeInternal drops values that are unchanged or out of range, then updates the calendar and
 * the texts on the UI thread, posting when it is called from another thread, and can dispatch to
 * the value listener and the inverse-binding listener. Expanding and collapsing run as
 * WeakRunnables. The expanded AtomicBoolean is the state they share, and it also controls the
 * border colour, what hasFocus reports and whether picker callbacks are applied. When the year is
 * hidden, stored and reported times carry Date year field 0.
 */
package de.quadato.common.views.datetimepicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.AnyThread;
import androidx.annotation.ColorInt;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;
import androidx.databinding.BindingAdapter;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.InverseBindingAdapter;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.Observable;
import androidx.databinding.ObservableBoolean;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.BR;
import de.quadato.common.R;
import de.quadato.common.databinding.DateTimePickerBinding;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.types.Disposable;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.observable.ObservableCalendar;
import de.quadato.common.types.observable.WeakPropertyChangedCallback;
import de.quadato.common.util.DebugUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.borderlayout.BorderLayout;
import de.quadato.common.views.datepicker.DatePicker;
import de.quadato.common.views.timepicker.TimePicker;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Collapsed, it shows the date and time texts. Focus or a text click expands it into a date or
 * time picker with an accept button. The border colour and visibility asked for are kept in
 * requestedBorderVisible and requestedBorderColor. The drawn border uses that colour only while expanded with the
 * expanded border enabled, and is black otherwise.
 */
public class DateTimePicker extends BorderLayout {
  /**
   * Values for notifyMode. With NEVER, the value listener is never called, but the inverse-binding
   * listener still is. FOCUSLOST dispatches when a collapse finishes, through clearFocusInternal.
   * ALWAYS instead dispatches on every picker change routed by OnDateChangedRoutingCallback.
   * Forced setTime calls dispatch under both FOCUSLOST and ALWAYS.
   */
  public static final int ALWAYS = 2;
  public static final int FOCUSLOST = 1;
  public static final int NEVER = 0;

  public static final String simpleName = DateTimePicker.class.getSimpleName();

  /**
   * These three formatters are static and shared by every instance, and SimpleDateFormat is not
   * thread-safe, so they belong on a single thread. The numeric date and the time use Locale.ROOT,
   * while the day-and-month form uses the application language so month names are localised.
   */
  @SuppressWarnings ("SimpleDateFormat")
  public static final SimpleDateFormat numericDateFormat = new SimpleDateFormat("dd.MM. yyyy", Locale.ROOT);
  @SuppressWarnings("SimpleDateFormat")
  public static final SimpleDateFormat monthDayDateFormat = new SimpleDateFormat("dd. MMM", ApplicationContextProvider.GetLanguage());
  @SuppressWarnings ("SimpleDateFormat")
  public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ROOT);
  /**
   * Assigned in the constructor after the superclass constructor has returned, so any overridden
   * method the superclass calls sees it as null. Every child view this class drives is reached
   * through it.
   */
  public final DateTimePickerBinding binding;
  /**
   * Set true by expand() before its runnable runs. It is cleared only in CollapseRunnable's
   * finally block or on ExpandRunnable's failure path. hasFocus, updateBorder, the click listeners
   * and the picker callbacks all read it.
   */
  public final AtomicBoolean expanded = new AtomicBoolean(false);
  /**
   * The stored value, compared and written as epoch milliseconds throughout this class. It is
   * bound into the layout as its value.
   */
  public final ObservableCalendar calendar = new ObservableCalendar();
  @Nullable
  public OnValueChangedListener valueChangedListener;
  /**
   * Starts false. The constructor's attribute pass calls disableExpandedBorder with the
   * attribute's default of false, which turns it on.
   */
  public boolean expandedBorderEnabled;
  @Nullable
  public OnDateChangedRoutingCallback dateChangedRoutingCallback;
  @Nullable
  public WeakOnClickListener<DateTimePicker> acceptClickListener = null;
  @Nullable
  public WeakOnClickListener<DateTimePicker> textClickListener = null;
  @Nullable
  public Integer dividerColor = null;
  /**
   * Default mode. initAttributes passes it as the fallback for the notifyChange attribute.
   */
  public int notifyMode = FOCUSLOST;
  /**
   * Bound into the layout as showYear. Every conversion in setTime, setTimeSilently, getTime and
   * the binding adapters checks it to decide whether to zero the year field.
   */
  public final ObservableBoolean yearVisible = new ObservableBoolean(true);
  public boolean requestedBorderVisible;
  public int requestedBorderColor;
  @Nullable
  public ObservableCalendarTimeChangedCallback calendarTimeChangedCallback;
  @Nullable
  public InverseBindingListener inverseBindingListener;
  @NonNull
  public final Date startDate;
  @NonNull
  public final Date endDate;

  public DateTimePicker(Context context) {
    this(context, null);
  }

  public DateTimePicker(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public DateTimePicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    // In debuggable builds the logging callback is registered before any value is written, so the
    // first setTime below already reaches it.
    if (ApplicationContextProvider.IsDebugable()) {
      calendarTimeChangedCallback = new ObservableCalendarTimeChangedCallback(this);
      calendar.addOnPropertyChangedCallback(calendarTimeChangedCallback);
    }

    LayoutInflater inflater = LayoutInflater.from(context);
    // attachToRoot is true, so the inflated layout becomes this view's child. The calendar and the
    // year flag must be handed to the binding before its expressions read them.
    binding = DataBindingUtil.inflate(inflater, R.layout.date_time_picker, this, true);
    binding.setValue(calendar);
    binding.setShowYear(yearVisible);
    // The control itself takes focus, and FOCUS_BLOCK_DESCENDANTS below keeps the inner views from
    // taking it. Gaining or losing focus drives expand and collapse in onFocusChanged.
    setFocusable(true);
    setFocusableInTouchMode(true);
    setAddStatesFromChildren(true);
    setClickable(true);

    binding.dateTimePickerRoot.setBackgroundResource(R.color.transparent);

    dateChangedRoutingCallback = new OnDateChangedRoutingCallback(this);

    // Border defaults are set before initAttributes so attributes can override them. The hidden
    // border set here is replaced by the showBorder attribute, whose default is true.
    setBorderThickness(ViewUtil.DpToPx(context, 1.0F));
    setBorderColor(context.getResources().getColor(R.color.view_background_selected));
    setBorderVisible(false);
    setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

    // The bounds must exist before initAttributes and the first setTime, because setTimeInternal
    // compares every value against them.
    startDate = new Date(binding.datePicker.getMinDate());
    endDate = new Date(binding.datePicker.getMaxDate());

    initAttributes(context, attrs, defStyleAttr);

    // Rebuilding the current moment from its fields drops seconds and milliseconds, so
    // 14:05:37.250 becomes 14:05:00.000.
    Date now = new Date(System.currentTimeMillis());
    setTime(new Date(now.getYear(), now.getMonth(), now.getDate(), now.getHours(), now.getMinutes()));
    // The texts are written here as well, because setTimeInternal returns without touching them
    // when the calendar already holds that value or when the value lies outside the bounds.
    updateTextViews(calendar.getTime());

    // Starts collapsed. The expand area has zero height until ExpandRunnable sets it to
    // WRAP_CONTENT.
    final ViewGroup.LayoutParams expandLayoutParams = binding.expandLayout.getLayoutParams();
    expandLayoutParams.height = 0;
    binding.expandLayout.setLayoutParams(expandLayoutParams);
  }

  private void initAttributes(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    // Each attribute is applied through its public setter, so border updates, picker tinting and
    // the rest happen as they would at run time. A throw is printed and the remaining attributes
    // are skipped, but the TypedArray is recycled in every case.
    final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DateTimePicker);
    try {
      setYearVisible(a.getBoolean(R.styleable.DateTimePicker_showYear, true));
      setDividerColor(a.getColor(R.styleable.DateTimePicker_dividerColor, ContextCompat.getColor(context, R.color.colorPrimary)));
      disableExpandedBorder(a.getBoolean(R.styleable.DateTimePicker_disableExpandedBorder, false));
      setEnabled(a.getBoolean(R.styleable.DateTimePicker_android_enabled, true));
      setBorderVisible(a.getBoolean(R.styleable.DateTimePicker_showBorder, true));

      // fontFamily is read as a raw string with a built-in default name. If loadTypeface throws,
      // the code falls back to Typeface.DEFAULT. If it returns null, setTypeface returns without
      // changing the fonts.
      String fontPath = MiscUtil.GetValueOrDefault(
          a.getNonResourceString(R.styleable.DateTimePicker_android_fontFamily),
          "futura_medium");
      Typeface font;
      try {//loading the typeface may fail, fall back to the default one
        font = loadTypeface(fontPath);
      } catch (Throwable e) {
        font = Typeface.DEFAULT;
      }
      setTypeface(font);

      // -1 marks an absent attribute. A value of 0 passes this check, but setMinimumSize ignores
      // values that are not positive.
      int minSize = a.getDimensionPixelSize(R.styleable.DateTimePicker_minSize, -1);
      if (minSize >= 0) {
        setMinimumSize(minSize);
      }

      // getLayoutDimension also accepts match_parent and wrap_content. Those come back as negative
      // constants and are skipped, just like an absent value.
      int maxSize = a.getLayoutDimension(R.styleable.DateTimePicker_maxSize, -1);
      if (maxSize >= 0) {
        setMaximumSize(maxSize);
      }

      // The attribute is already resolved to pixels, so COMPLEX_UNIT_PX keeps it from being scaled
      // a second time.
      int textSize = a.getDimensionPixelSize(R.styleable.DateTimePicker_android_textSize, -1);
      if (textSize > 0) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
      }

      // Only the left argument matters, because setPadding forwards it to the pickers and zeroes
      // this view's own padding.
      int padding = a.getDimensionPixelSize(R.styleable.DateTimePicker_android_padding, -1);
      if (padding > 0) {
        setPadding(padding, 0, 0, 0);
      }

      setNotify(a.getInt(R.styleable.DateTimePicker_notifyChange, notifyMode));
    } catch (Throwable e) {
      e.printStackTrace();
    } finally {
      a.recycle();
    }
  }

  /**
   * Runs the runnable on the calling thread, then disposes it if it is Disposable. The post
   * override wraps every posted runnable with this method.
   */
  public static void runAndDispose(@NonNull Runnable r) {
    r.run();
    if (r instanceof Disposable) {
      ((Disposable) r).dispose();
    }
  }

  public void collapse() {
    // Does nothing while collapsed. The flag is not cleared here but in CollapseRunnable's finally
    // block, so until a posted collapse runs, the picker still reports itself as expanded.
    if (expanded.get()) {
      final WeakRunnable<DateTimePicker> action = new CollapseRunnable(this);
      if (isOnUiThread()) {
        action.run();
        action.dispose();
      } else {
        post(action);
      }
    }
  }

  public void disableExpandedBorder(boolean disable) {
    // Equality means the request differs from the current state. For example, if the border is
    // enabled and disable is true, the flag becomes false and the border is recomputed. A repeat
    // call with the same argument does nothing.
    if (expandedBorderEnabled == disable) {
      expandedBorderEnabled = !disable;
      updateBorder();
    }
  }

  public void dispatchValueChanged() {
    // The listener gets a fresh Date built from the calendar's milliseconds.
    if (notifyMode != NEVER && valueChangedListener != null) {
      valueChangedListener.onValueChanged(this, new Date(calendar.getTime()));
    }
    if (inverseBindingListener != null) {
      inverseBindingListener.onChange();
    }
  }

  public void expand() {
    // getAndSet makes only the first of several calls build an ExpandRunnable. Later calls return
    // until a collapse or a failed expand clears the flag.
    if (!expanded.getAndSet(true)) {
      final WeakRunnable<DateTimePicker> action = new ExpandRunnable(this);
      if (isOnUiThread()) {
        action.run();
        action.dispose();
      } else {
        post(action);
      }
    }
  }

  /**
   * The current time. Note that the returned value might not be the value the user picked.
   * Especially when {@link #isExpanded()} and no notification change has been made.
   *
   * @see #getDate()
   * @see #getTimeOfDay()
   */
  @NonNull
  public Date getTime() {
    // Returns a copy. With the year hidden, any positive year field is reported as 0, and a value
    // already at 0 is left as it is. The binding adapters and setTime compare against this
    // adjusted value.
    Date date = new Date(calendar.getTime());
    if (date.getYear() > 0 && !yearVisible.get()) {
      date.setYear(0);
    }
    return date;
  }

  public final boolean isExpanded() {
    return expanded.get();
  }

  @Override
  public boolean hasFocus() {
    // Reports focus whenever the picker is expanded, even if real focus has moved or a posted
    // collapse is still pending.
    if (expanded.get()) {
      return true;
    }

    return super.hasFocus();
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Listeners are built on each attach because onDetachedFromWindow disposes and nulls them.
    this.acceptClickListener = new WeakOnClickListener<DateTimePicker>(this) {
      @Override
      public void onClick(@NonNull View v, @Nullable DateTimePicker dateTimePicker) {
        if (dateTimePicker == null) {
          return;
        }
        if (dateTimePicker.expanded.get()) {
          // Builds the value from the two pickers with seconds at 0. It writes the calendar
          // directly, skipping setTimeInternal's range check and text refresh. The notification
          // then comes from collapse, through clearFocusInternal, when notifyMode is FOCUSLOST.
          Date date = new Date(binding.datePicker.getTime().getYear(),
              binding.datePicker.getMonth(),
              binding.datePicker.getDayOfMonth(),
              binding.timePicker.getCurrentHour(),
              binding.timePicker.getCurrentMinute());

          if (dateTimePicker.calendar.getTime() != date.getTime()) {
            dateTimePicker.calendar.setTime(date.getTime());
          }
          dateTimePicker.collapse();
        }
      }
    };
    this.textClickListener = new WeakOnClickListener<DateTimePicker>(this) {
      @Override
      public void onClick(@NonNull View v, @Nullable DateTimePicker dateTimePicker) {
        // A disabled picker ignores clicks. While collapsed, a click on either text expands the
        // picker, which opens on the date picker. While expanded, the id of the clicked text
        // chooses which picker to show.
        if (dateTimePicker == null || !dateTimePicker.isEnabled()) {
          return;
        }
        if (dateTimePicker.expanded.get()) {
          final int id = v.getId();
          if (id == dateTimePicker.binding.txtDate.getId()) {
            dateTimePicker.showDatePicker();
          }
          if (id == dateTimePicker.binding.txtTime.getId()) {
            dateTimePicker.showTimePicker();
          }
        } else {
          dateTimePicker.expand();
        }
        dateTimePicker.postInvalidate();
      }
    };

    // Detach disposes and nulls the routing callback, so a view that is attached again needs a new
    // one.
    if (dateChangedRoutingCallback == null) {
      dateChangedRoutingCallback = new OnDateChangedRoutingCallback(this);
    }

    if (ApplicationContextProvider.IsDebugable()) {
      if (calendarTimeChangedCallback == null) {
        calendarTimeChangedCallback = new ObservableCalendarTimeChangedCallback(this);
      }
      calendar.addOnPropertyChangedCallback(calendarTimeChangedCallback);
    }
    // Both pickers report to the same routing callback, which applies their changes only while the
    // picker is expanded.
    binding.datePicker.setOnDateChangedListener(dateChangedRoutingCallback);
    binding.timePicker.setOnTimeChangedListener(dateChangedRoutingCallback);
    binding.btnAccept.setOnClickListener(acceptClickListener);
    binding.txtDate.setOnClickListener(textClickListener);
    binding.txtTime.setOnClickListener(textClickListener);
  }

  @Override
  public void onDetachedFromWindow() {
    // Each listener is disposed and nulled before the superclass detaches, and onAttachedToWindow
    // rebuilds them.
    if (dateChangedRoutingCallback != null) {
      dateChangedRoutingCallback.dispose();
      dateChangedRoutingCallback = null;
    }
    if (acceptClickListener != null) {
      acceptClickListener.dispose();
      acceptClickListener = null;
    }
    if (textClickListener != null) {
      textClickListener.dispose();
      textClickListener = null;
    }

    if (calendarTimeChangedCallback != null) {
      calendarTimeChangedCallback.dispose();
      calendarTimeChangedCallback = null;
    }

    super.onDetachedFromWindow();
  }

  @Override
  public void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
    // The superclass runs first, so the focus state is already updated when expand or collapse
    // reads it.
    super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    if (gainFocus) {
      expand();
    } else {
      collapse();
    }
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The superclass measures the children first, so their measured widths and this view's
    // measured height are available below.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    final int wantedWidth = MeasureSpec.getSize(widthMeasureSpec);
    final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    final int wantedHeight = MeasureSpec.getSize(heightMeasureSpec);

    // The width follows the wider of the text row and the size-setting layout. The height keeps
    // whatever the superclass measured.
    final int actualWidth = Math.max(binding.dateTimeLayout.getMeasuredWidth(), binding.sizeSettingLayout.getMeasuredWidth());
    final int actualHeight = getMeasuredHeight();

    int measuredWidth;
    // EXACTLY takes the parent's size. AT_MOST caps the content, so 420 px of content under a 300
    // px limit gives 300. UNSPECIFIED takes at least the minimum, so a minimum of 100 with 80 px
    // of content gives 100.
    if (widthMode == MeasureSpec.EXACTLY) {
      measuredWidth = wantedWidth;
    } else if (widthMode == MeasureSpec.AT_MOST) {//can't be bigger than...
      measuredWidth = Math.min(actualWidth, wantedWidth);
    } else {
      measuredWidth = Math.max(getMinimumWidth(), actualWidth);
    }

    int measuredHeight;
    if (heightMode == MeasureSpec.EXACTLY) {
      measuredHeight = wantedHeight;
    } else if (heightMode == MeasureSpec.AT_MOST) {//can't be bigger than...
      measuredHeight = Math.min(actualHeight, wantedHeight);
    } else {
      measuredHeight = Math.max(getMinimumHeight(), actualHeight);
    }

    setMeasuredDimension(measuredWidth, measuredHeight);
  }

  @Override
  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    // When the width changes, the pickers' layout-param widths follow it.
    if (oldw != w) {
      final ViewGroup.LayoutParams datePickerLayoutParams = binding.datePicker.getLayoutParams();
      datePickerLayoutParams.width = w;
      binding.datePicker.setLayoutParams(datePickerLayoutParams);
      binding.timePicker.getLayoutParams().width = w;
      binding.datePicker.setLayoutParams(datePickerLayoutParams);
    }
  }

  @Nullable
  public final Typeface loadTypeface(String name) {
    if (name != null) {
      if (!name.endsWith(".ttf")) {
        name += ".ttf";
      }
      try {
        return Typeface.createFromAsset(getResources().getAssets(), "fonts/" + name);
      } catch (MissingResourceException e) {
        if (ApplicationContextProvider.IsDebugable()) {
          e.printStackTrace();
        }
      }
    }
    return null;
  }

  @Override
  public void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
  }

  @AnyThread
  @NonNull
  public Date getStartDate() {
    // Returns the field itself, the same instance that setStartDate updates in place and that
    // setTimeInternal checks against.
    return startDate;
  }

  @AnyThread
  @NonNull
  public Date getEndDate() {
    // Returns the field itself, the same instance that setEndDate updates in place and that
    // setTimeInternal checks against.
    return endDate;
  }

  @Override
  public boolean post(Runnable r) {
    // Every runnable posted through this view is wrapped, so a Disposable one is disposed right
    // after it runs on the UI thread. The actions posted by expand, collapse and setTimeInternal
    // therefore end the same way as when they run inline.
    return super.post(() -> runAndDispose(r));
  }

  /**
   * Sets whether the hosting view's border is visible.
   */
  @Override
  public void setBorderVisible(boolean visible) {
    // Only the request is stored. The drawn visibility and colour are recomputed by updateBorder.
    requestedBorderVisible = visible;
    updateBorder();
  }

  /**
   * Sets whether the hosting view's border is visible.
   */
  public void setBorderVisibleInternal(boolean visible) {
    // Passes straight to BorderLayout. updateBorder calls it with the requested value every time
    // it runs.
    super.setBorderVisible(visible);
  }

  @Override
  public boolean isBorderVisible() {
    // Returns the requested visibility, not necessarily what BorderLayout currently draws.
    return requestedBorderVisible;
  }

  @Override
  public int getBorderColor() {
    // Returns the requested colour, even while the border is drawn black.
    return requestedBorderColor;
  }

  @Override
  public void setBorderColor(int borderColor) {
    // An unchanged colour is ignored, so the border is not redrawn for it.
    if (requestedBorderColor != borderColor) {
      requestedBorderColor = borderColor;

      updateBorder();
    }
  }

  /**
   * For example, with the border visible, the expanded border enabled and the picker expanded,
   * requestedBorderColor is drawn. In any other state the border is black.
   */
  public final void updateBorder() {
    // Called whenever the visibility, the colour, the expanded-border flag or the expanded state
    // changes, so the drawn border always reflects all four.
    setBorderVisibleInternal(requestedBorderVisible);
    super.setBorderColor(requestedBorderVisible && expandedBorderEnabled && isExpanded() ? requestedBorderColor : Color.BLACK);
  }

  @Override
  public void clearFocus() {
    // Routes through collapse, so focus is released by CollapseRunnable through
    // clearFocusInternal. When the picker is already collapsed, this call does nothing.
    collapse();
  }

  @Override
  public void setEnabled(boolean enabled) {
    // Focusability follows the enabled state. Collapsing only happens when attached, so the call
    // from initAttributes during construction skips it. The text row's pressed state is cleared so
    // a disabled picker does not look held down.
    super.setFocusable(enabled);
    super.setEnabled(enabled);
    if (!enabled && isAttachedToWindow()) {
      collapse();
    }
    if (binding.dateTimeLayout.isPressed()) {
      binding.dateTimeLayout.setPressed(false);
    }
  }

  public boolean isExpandedBorderDisabled() {
    return !expandedBorderEnabled;
  }

  public boolean isYearVisible() {
    return yearVisible.get();
  }

  /**
   * Sets the minimum date supported by this {@code DateTimePicker}.
   *
   * @param startDate The start date.
   */
  public void setStartDate(Date startDate) {
    // Null or unchanged values are ignored. The new bound is copied into the existing instance and
    // passed to the date picker, but the currently stored value is not checked against it again.
    if (startDate != null && startDate.getTime() != this.startDate.getTime()) {
      this.startDate.setTime(startDate.getTime());
      binding.datePicker.setMinDate(this.startDate.getTime());
    }
  }

  /**
   * Sets the maximum date supported by this {@code DateTimePicker}.
   *
   * @param endDate The end date.
   */
  public void setEndDate(Date endDate) {
    // Null or unchanged values are ignored. The new bound is copied into the existing instance and
    // passed to the date picker, but the currently stored value is not checked against it again.
    if (endDate != null && endDate.getTime() != this.endDate.getTime()) {
      this.endDate.setTime(endDate.getTime());
      binding.datePicker.setMaxDate(this.endDate.getTime());
    }
  }

  public void setNotify(@NotifyChange int notify) {
    // Any int is stored at run time. The NotifyChange annotation only restricts callers through
    // lint.
    if (notifyMode != notify) {
      notifyMode = notify;
    }
  }

  public int getNotify() {
    return notifyMode;
  }

  /**
   * @return the color of the divider
   */
  @ColorInt
  public int getDividerColor() {
    return dividerColor;
  }

  /**
   * Sets the color of the divider
   *
   * @param color The color of the divider to be set.
   */
  @UiThread
  public void setDividerColor(@ColorInt int color) {
    // dividerColor starts as null, so the first call always applies. The int is boxed for the
    // comparison. A colour is applied to the content divider and to both pickers' divider tint.
    if (!Objects.equals(dividerColor, color)) {
      dividerColor = color;
      binding.contentDivider.setBackgroundColor(color);
      binding.timePicker.setDividerTintColor(color);
      binding.datePicker.setDividerTintColor(color);
    }
  }

  public void setTextSize(float textSize) {
    // Treats the size as scaled pixels.
    setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
  }

  public void setTextSize(int unit, float textSize) {
    // The same size and unit go to both texts, the accept button and both pickers, so they stay
    // consistent.
    binding.txtDate.setTextSize(unit, textSize);
    binding.txtTime.setTextSize(unit, textSize);

    binding.btnAccept.setTextSize(unit, textSize);
    binding.datePicker.setTextSize(unit, textSize);
    binding.timePicker.setTextSize(unit, textSize);
  }

  public void setTypeface(Typeface typeface) {
    // loadTypeface can return null, and a null typeface leaves the current fonts in place.
    if (typeface == null) {
      return;
    }
    binding.txtTime.setTypeface(typeface);
    binding.txtDate.setTypeface(typeface);

    binding.btnAccept.setTypeface(typeface);
    binding.datePicker.setTypeface(typeface);
    binding.timePicker.setTypeface(typeface);
  }

  public void setMinimumSize(int minDimen) {
    // Sizes that are not positive are ignored, and both pickers get the same limit.
    if (minDimen > 0) {
      binding.datePicker.setMinimumSize(minDimen);
      binding.timePicker.setMinimumSize(minDimen);
    }
  }

  public void setMaximumSize(int maxDimen) {
    // Sizes that are not positive are ignored, and both pickers get the same limit.
    if (maxDimen > 0) {
      binding.datePicker.setMaximumSize(maxDimen);
      binding.timePicker.setMaximumSize(maxDimen);
    }
  }

  @Override
  public void setPadding(int left, int top, int right, int bottom) {
    // This view's own padding is always zero. Only a positive left value is forwarded, as the
    // pickers' padding, and top, right and bottom are dropped. binding is null while the
    // superclass constructor runs, so calls made then only zero the padding.
    super.setPadding(0, 0, 0, 0);
    if (left > 0 && binding != null) {
      binding.datePicker.setPadding(left);
      binding.timePicker.setPadding(left);
    }
  }

  /**
   * Sets the current time to the specified year, month, day of month, hour and min (e.g. "2008, 12, 31, 22, 20").
   */
  @UiThread
  public void setTime(Date time) {
    if (time == null) {
      throw new IllegalArgumentException("value is null.");
    }

    Date fullDate;
    // The value is rebuilt from its fields, which drops seconds and milliseconds. With the year
    // hidden, the year field becomes 0, the base year of the Date constructor's offset.
    if (yearVisible.get()) {
      fullDate = new Date(time.getYear(), time.getMonth(), time.getDate(), time.getHours(), time.getMinutes());
    } else {
      fullDate = new Date(0, time.getMonth(), time.getDate(), time.getHours(), time.getMinutes());
    }

    // A dispatch is forced only when the minute differs from getTime(), which zeroes a hidden year
    // as well, so both sides are compared the same way. If 14:05 is stored, a new 14:06 forces a
    // dispatch, and the mode decides whether the value listener is called.
    setTimeInternal(fullDate, !isSameMinute(getTime(), fullDate));
  }

  @AnyThread
  public void setTimeInternal(@NonNull Date time, boolean force) {
    final long ms = time.getTime();
    final long oldTime = calendar.getTime();

    // An unchanged value returns at once, without a dispatch even when force is true.
    if (ms == oldTime) {
      //no changes
      return;
    }
    // The range is inclusive at both ends. A value outside it is dropped without any signal, and
    // the texts keep showing the old value.
    if (ms < getStartDate().getTime() || ms > getEndDate().getTime()) {
      //invalid
      return;
    }
    final WeakRunnable<DateTimePicker> action =
        new WeakRunnable<DateTimePicker>(this) {
          @Override
          public void run(@NonNull DateTimePicker dateTimePicker) {
            try {
              //formatted only as a check of the new value
              String dateText = new StringBuilder()
                  .append(yearVisible.get() ? numericDateFormat.format(new Date(ms)) : monthDayDateFormat.format(new Date(ms)))
                  .append(", ")
                  .append(timeFormat.format(new Date(ms)))
                  .toString();
            } catch (IllegalArgumentException e) {
              e.printStackTrace();
            }

            // The calendar is written before the texts and the dispatch, so listeners read the new
            // value.
            dateTimePicker.calendar.setTime(ms);
            dateTimePicker.updateTextViews(ms);

            if (force) {
              dateTimePicker.dispatchValueChanged();
            }
          }
        };
    // When posted, the change applies later, so a caller on another thread still reads the old
    // calendar value right after this returns.
    if (isOnUiThread()) {
      action.run();
      action.dispose();
    } else {
      post(action);
    }
  }

  @UiThread
  public final void updateTextViews(long when) {
    try {
      (yearVisible.get()
          ? numericDateFormat
          : monthDayDateFormat).format(when);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // The date text follows yearVisible: the numeric form with the year, or the day with an
    // abbreviated month name. The time is 24-hour HH:mm, so hour 9 and minute 5 show as 09:05.
    MiscUtil.UpdateText(binding.txtDate,
        (yearVisible.get()
            ? numericDateFormat.format(when)
            : monthDayDateFormat.format(when)));
    MiscUtil.UpdateText(binding.txtTime, timeFormat.format(when));
    postInvalidate();
  }

  /**
   * Sets the current time without notifying listeners. A null value sets the current system time.
   */
  @UiThread
  public void setTimeSilently(@Nullable Date time) {
    // A null value is replaced by the current system time, and the truncation below then drops its
    // seconds.
    if (time == null) {
      time = new Date(System.currentTimeMillis());
    }

    Date fullDate;
    if (yearVisible.get()) {
      fullDate = new Date(time.getYear(), time.getMonth(), time.getDate(), time.getHours(), time.getMinutes());
    } else {
      fullDate = new Date(0, time.getMonth(), time.getDate(), time.getHours(), time.getMinutes());
    }
    final long fullTime = fullDate.getTime();

    // Checked here although setTimeInternal would also return early. force is false, so neither
    // the value listener nor the inverse-binding listener is called.
    final boolean changed = fullTime != calendar.getTime();

    if (changed) {
      setTimeInternal(fullDate, false);
    }
  }

  public Date getDate() {
    // Reads the calendar directly, without the hidden-year adjustment that getTime applies.
    return calendar.getDate();
  }

  public Date getTimeOfDay() {
    return calendar.getTimeOfDay();
  }

  public int getYear() {
    return calendar.getYear();
  }

  public int getMonth() {
    return calendar.getMonth();
  }

  public int getDay() {
    return calendar.getDayOfMonth();
  }

  public int getHours() {
    return calendar.getHourOfDay();
  }

  public int getMinutes() {
    return calendar.getMinutes();
  }

  /**
   * Adjust whether the Year will be visible or not
   *
   * @param visible Whether to make visible
   */
  public void setYearVisible(boolean visible) {
    // Only a real change acts.
    if (visible != yearVisible.get()) {
      //noinspection ObservableFieldWithoutObservableGetterSetterAndAnnotation
      yearVisible.set(visible);

      // Hiding the year while the year field is positive rewrites the value with year 0 through
      // setTimeInternal with force set, which refreshes the texts and dispatches if the bounds
      // accept it. Otherwise the texts are redrawn and a dispatch is sent. Showing the year again
      // does not restore an earlier year, so the stored value keeps year 0.
      Date time = new Date(calendar.getTime());
      if (time.getYear() > 0 && !yearVisible.get()) {
        time.setYear(0);
        setTimeInternal(time, true);
      } else {
        updateTextViews(time.getTime());
        dispatchValueChanged();
      }
    }
  }

  public void setOnValueChangedListener(@Nullable OnValueChangedListener listener) {
    // Passing null removes the listener.
    valueChangedListener = listener;
  }

  private void setValueInverseBindingListener(@Nullable InverseBindingListener valueChangedListener) {
    // Only the timeAttrChanged binding adapter calls this. Null clears the listener.
    inverseBindingListener = valueChangedListener;
  }

  public static boolean isSameMinute(@Nullable Date left, @Nullable Date right) {
    // Null equals only null. The check compares local-time fields and ignores seconds and
    // milliseconds, so 14:05:00 and 14:05:59 on the same day match, while the same clock minute on
    // different days does not.
    if (left == null) {
      return right == null;
    }
    if (right == null) {
      return false;
    }
    return left.getYear() == right.getYear()
        && left.getMonth() == right.getMonth()
        && left.getDate() == right.getDate()
        && left.getHours() == right.getHours()
        && left.getMinutes() == right.getMinutes();
  }

  public final void clearFocusInternal() {
    // Performs the real focus release that the clearFocus override skips. It is called at the end
    // of every CollapseRunnable run, which is where FOCUSLOST notifications come from.
    super.clearFocus();
    if (notifyMode == FOCUSLOST) {
      dispatchValueChanged();
    }
  }

  @UiThread
  public final void showDatePicker() {
    // Does nothing while collapsed. The selected state marks which text's picker is showing.
    if (expanded.get()) {
      binding.txtDate.setSelected(true);
      binding.txtTime.setSelected(false);

      MiscUtil.UpdateVisibility(binding.datePicker, View.VISIBLE);
      MiscUtil.UpdateVisibility(binding.timePicker, View.INVISIBLE);
    }
  }

  @UiThread
  public final void showTimePicker() {
    // Does nothing while collapsed. The selected state marks which text's picker is showing.
    if (expanded.get()) {
      binding.txtDate.setSelected(false);
      binding.txtTime.setSelected(true);

      MiscUtil.UpdateVisibility(binding.datePicker, View.INVISIBLE);
      MiscUtil.UpdateVisibility(binding.timePicker, View.VISIBLE);
    }
  }

  /**
   * Only lint uses this, to limit setNotify arguments to the three modes. It does not exist at run
   * time.
   */
  @IntDef ({NEVER, FOCUSLOST, ALWAYS})
  @Retention(RetentionPolicy.SOURCE)
  public @interface NotifyChange {

  }

  /**
   * Runs on the UI thread, either inline from expand or posted and then disposed by the post
   * override. The expanded flag is already true when it runs, so updateBorder can choose the
   * requested colour.
   */
  public static class ExpandRunnable extends WeakRunnable<DateTimePicker> {

    public ExpandRunnable(DateTimePicker dateTimePicker) {
      super(dateTimePicker);
    }

    @Override
    @UiThread
    public void run(@NonNull DateTimePicker dateTimePicker) {
      try {
        // The expanded look uses the activity background, and the text row stops handling clicks
        // itself while its texts switch the pickers.
        dateTimePicker.binding.dateTimePickerRoot.setBackgroundResource(R.color.activity_background);
        dateTimePicker.binding.dateTimeLayout.setClickable(false);
        dateTimePicker.binding.dateTimeLayout.setBackgroundResource(0);
        dateTimePicker.updateBorder();

        dateTimePicker.invalidate();

        dateTimePicker.binding.txtTime.setSelected(false);
        dateTimePicker.binding.txtDate.setSelected(true);

        // Every expand opens on the date picker, whichever text was clicked.
        MiscUtil.UpdateVisibility(dateTimePicker.binding.datePicker, View.VISIBLE);
        MiscUtil.UpdateVisibility(dateTimePicker.binding.timePicker, View.INVISIBLE);

        // The pickers' descendants cannot take focus, so focus stays on this view.
        dateTimePicker.binding.datePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        dateTimePicker.binding.timePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        // Revealing the expand area means restoring WRAP_CONTENT in place of the collapsed zero
        // height.
        ViewGroup.LayoutParams lp = dateTimePicker.binding.expandLayout.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dateTimePicker.binding.expandLayout.setLayoutParams(lp);
        dateTimePicker.binding.expandLayout.forceLayout();
        // A layout pass is requested only when the view is attached and laid out and no pass is
        // already pending or running.
        if (dateTimePicker.isAttached() && dateTimePicker.binding.expandLayout.isLaidOut()
            && !dateTimePicker.binding.expandLayout.isLayoutRequested()
            && !dateTimePicker.binding.expandLayout.isInLayout()) {
          dateTimePicker.binding.expandLayout.requestLayout();
        }

        if (!dateTimePicker.requestFocus()) {
        }
      } catch (Exception e) {
        // On failure the collapsed state is restored: the flag is cleared, the row is clickable
        // again with its selectable background, the area has zero height, no text is selected and
        // the border is recomputed.
        e.printStackTrace();
        dateTimePicker.expanded.set(false);
        dateTimePicker.binding.dateTimeLayout.setClickable(true);
        ViewGroup.LayoutParams resetLp = dateTimePicker.binding.expandLayout.getLayoutParams();
        resetLp.height = 0;
        dateTimePicker.binding.expandLayout.setLayoutParams(resetLp);
        dateTimePicker.binding.txtTime.setSelected(false);
        dateTimePicker.binding.txtDate.setSelected(false);
        dateTimePicker.binding.dateTimeLayout.setBackground(ContextCompat.getDrawable(dateTimePicker.getContext(), R.drawable.lupus_selectable));
        dateTimePicker.updateBorder();
        dateTimePicker.invalidate();
      }
    }
  }

  /**
   * The counterpart of ExpandRunnable, started by collapse, clearFocus, losing focus or disabling
   * the view.
   */
  public static class CollapseRunnable extends WeakRunnable<DateTimePicker> {

    public CollapseRunnable(DateTimePicker dateTimePicker) {
      super(dateTimePicker);
    }

    @Override
    @UiThread
    public void run(@NonNull DateTimePicker dateTimePicker) {
      try {

        // Restores the collapsed look, with the date picker preset as the visible one and the row
        // clickable again.
        dateTimePicker.binding.dateTimePickerRoot.setBackgroundResource(0);

        MiscUtil.UpdateVisibility(dateTimePicker.binding.datePicker, View.VISIBLE);
        MiscUtil.UpdateVisibility(dateTimePicker.binding.timePicker, View.INVISIBLE);

        dateTimePicker.binding.txtTime.setSelected(false);
        dateTimePicker.binding.txtTime.setPressed(false);
        dateTimePicker.binding.txtDate.setSelected(false);
        dateTimePicker.binding.txtDate.setPressed(false);

        dateTimePicker.binding.dateTimeLayout.setClickable(true);
        dateTimePicker.binding.dateTimeLayout.setBackground(ContextCompat.getDrawable(dateTimePicker.getContext(), R.drawable.lupus_selectable));
        ViewGroup.LayoutParams lp = dateTimePicker.binding.expandLayout.getLayoutParams();
        lp.height = 0;
        dateTimePicker.binding.expandLayout.setLayoutParams(lp);

      } catch (Exception e) {
        e.printStackTrace();
        DebugUtil.GetStackTrace(e.getStackTrace());
      } finally {
        // Runs even if restoring the look throws, so the flag, the black border, the focus release
        // and any FOCUSLOST notification always happen. The flag is cleared before updateBorder,
        // so the colour is chosen for the collapsed state.
        dateTimePicker.expanded.set(false);
        dateTimePicker.updateBorder();
        dateTimePicker.clearFocusInternal();

        dispose();
      }
      dateTimePicker.updateBorder();
    }
  }

  /**
   * One callback serves both pickers and merges each change with the other picker's current value.
   * Its own Calendar is reused for every event.
   */
  public static final class OnDateChangedRoutingCallback extends DisposableCallback<DateTimePicker>
      implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {

    public final Calendar calendar = Calendar.getInstance();

    public OnDateChangedRoutingCallback(DateTimePicker dateTimePicker) {
      super(dateTimePicker);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
      // Changes are applied only while expanded, which covers the pickers being set
      // programmatically while collapsed.
      final DateTimePicker reference = getReference();

      //only change date if popup is expanded
      if (reference != null && reference.expanded.get()) {
        // clear() zeroes every field, milliseconds included, and seconds are set to 0, so the
        // result is minute-aligned like the values setTime produces. The time of day comes from
        // the time picker's current hour and minute.
        calendar.clear();
        calendar.set(year, monthOfYear, dayOfMonth, reference.binding.timePicker.getCurrentHour(), reference.binding
            .timePicker
            .getCurrentMinute(), 0);
        if (reference.calendar.getTime() != calendar.getTimeInMillis()) {
          // A dispatch is forced only in ALWAYS mode. Under FOCUSLOST the change waits for the
          // collapse.
          reference.setTimeInternal(calendar.getTime(), reference.notifyMode == DateTimePicker.ALWAYS);
          reference.updateTextViews(calendar.getTimeInMillis());
        }
      }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
      final DateTimePicker reference = getReference();

      //only change time if popup is expanded
      if (reference != null && reference.expanded.get()) {
        // Mirrors onDateChanged, taking the date from the date picker's current year, month and
        // day and setting seconds to 0.
        calendar.clear();
        calendar.set(reference.binding.datePicker.getYear(),
            reference.binding.datePicker.getMonth(),
            reference.binding.datePicker.getDayOfMonth(), hourOfDay, minute, 0);

        if (reference.calendar.getTime() != calendar.getTimeInMillis()) {
          // A dispatch is forced only in ALWAYS mode. Under FOCUSLOST the change waits for the
          // collapse.
          reference.setTimeInternal(calendar.getTime(), reference.notifyMode == DateTimePicker.ALWAYS);
          reference.updateTextViews(calendar.getTimeInMillis());
        }
      }
    }
  }

  /**
   * Registered on the calendar only in debuggable builds. It formats the affected part of the
   * calendar for each time, date or timeOfDay property change.
   */
  public static class ObservableCalendarTimeChangedCallback extends WeakPropertyChangedCallback<DateTimePicker> {
    @Override
    public void onPropertyChanged(@Nullable DateTimePicker reference, @NonNull Observable observable, int propertyId) {
      if (observable instanceof ObservableCalendar) {
        ObservableCalendar observableCalendar = (ObservableCalendar) observable;
        Date date = observableCalendar.toDate();
        if (propertyId == BR.time) {
          String debugDate = numericDateFormat.format(date);
          String debugTime = timeFormat.format(date);
        } else if (propertyId == BR.date) {
          String debugDate = numericDateFormat.format(date);
        } else if (propertyId == BR.timeOfDay) {
          String debugTime = timeFormat.format(date);
        }
      }
    }

    public ObservableCalendarTimeChangedCallback(DateTimePicker dateTimePicker) {
      super(dateTimePicker);
    }
  }


  @BindingAdapter("time")
  public static void SetTime(DateTimePicker dateTimePicker, Date value) {
    if (dateTimePicker != null && value != null) {
      Date fullDate = new Date(dateTimePicker.isYearVisible() ? value.getYear() : 0, value.getMonth(), value.getDate(), value.getHours(), value.getMinutes());
      if (fullDate.getTime() == dateTimePicker.getTime().getTime()) {
        return;
      }

      dateTimePicker.setTimeInternal(fullDate, false);
    }
  }

  @InverseBindingAdapter(attribute = "time", event = "timeAttrChanged")
  public static Date GetValue(DateTimePicker dateTimePicker) {
    return dateTimePicker.getTime();
  }

  @InverseBindingAdapter(attribute = "time", event = "timeAttrChanged")
  public static long GetLongValue(DateTimePicker dateTimePicker) {
    return dateTimePicker.getTime().getTime();
  }

  @BindingAdapter("timeAttrChanged")
  public static void SetListener(DateTimePicker dateTimePicker, InverseBindingListener valueChangedListener) {
    if (dateTimePicker != null) {
      dateTimePicker.setValueInverseBindingListener(valueChangedListener);
    }
  }

  @BindingAdapter("time")
  public static void SetLongValue(DateTimePicker dateTimePicker, long value) {
    SetTime(dateTimePicker, new Date(value));
  }

  /**
   * Called from dispatchValueChanged unless notifyMode is NEVER. The value is a fresh Date built
   * from the calendar's milliseconds.
   */
  public interface OnValueChangedListener {
    void onValueChanged(DateTimePicker view, Date value);
  }
}
