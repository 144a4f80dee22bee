package de.quadato.common.views.weektimepicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableInt;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.R;
import de.quadato.common.databinding.WeekTimePickerBinding;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.types.Disposable;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.observable.ObservableCalendar;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.borderlayout.BorderLayout;
import de.quadato.common.views.timepicker.TimePicker;
import de.quadato.common.views.weekdaypicker.WeekDayPicker;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings({"WeakerAccess", "unused"})
public class WeekTimePicker extends BorderLayout {

	@SuppressWarnings("unused")
	public static final String TAG = WeekTimePicker.class.getSimpleName();
	/** Date format for day and month. */
	public static final SimpleDateFormat DAY_MONTH_FORMAT = new SimpleDateFormat("ddd MMM", ApplicationContextProvider.GetLanguage());
	/** Format used for text-views which shows time information. */
	public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.ROOT);
	/** Notify value changed constant: Never. */
	public static final int NEVER = 0;
	/** Notify value changed constant: When focus is clear. */
	public static final int FOCUSLOST = 1;
	/** Notify value changed constant: Always. */
	public static final int ALWAYS = 2;
	public final WeekTimePickerBinding binding;
	public int dividerColor;
	public boolean requestedBorderVisible;
	public boolean expandedBorderEnabled;

	/** Whether the date-time-picker is expanded or not. */
	public final AtomicBoolean expanded = new AtomicBoolean(false);

	public final ObservableInt weekValue = new ObservableInt();
	public final ObservableInt dayValue = new ObservableInt();
	public final ObservableInt monthValue = new ObservableInt();
	public final ObservableCalendar timeCalendar = new ObservableCalendar();

	/** Current {@link OnValueChangedListener} or <code>null</code> if none is defined. */
	@Nullable
	public OnValueChangedListener valueChangedListener;
	/** Current {@link InverseBindingListener} or <code>null</code> if none is defined. */
	@Nullable
	public InverseBindingListener inverseBindingListener;
	/** Current {@link View.OnClickListener} to handle the accept-button or <code>null</code> if none is defined. */
	public WeakOnClickListener<WeekTimePicker> acceptClickListener = null;
	/** Current {@link View.OnClickListener} to handle the date-time-text-views or <code>null</code> if none is defined. */
	public WeakOnClickListener<WeekTimePicker> dateTimeClickListener = null;
	/** Current {@link WeekDayPicker.OnWeekDayChangedListener} or <code>null</code> if none is defined. */
	public OnDateChangedRoutingCallback dateChangedCallback;

	// By default listeners are told when focus is lost.
	public int notifyMode = FOCUSLOST;


	// Source retention only; the annotation serves lint checks of the int constants.
	@Retention(RetentionPolicy.SOURCE)
	@IntDef({ALWAYS, NEVER, FOCUSLOST})
	public @interface NotifyChange {
	}

	/**
	 * Callback interface that will be dispatched when the {@link #setOnValueChangedListener(OnValueChangedListener) value}
	 * has actually changed.
	 */
	public interface OnValueChangedListener {

		/**
		 * This method will be invoked when the current {@link #setOnValueChangedListener(OnValueChangedListener) value}
		 * has been changed.
		 * @param view The view which was use to change the {@link #setOnValueChangedListener(OnValueChangedListener) value}
		 * @param date New value.
		 */
		void onValueChanged(WeekTimePicker view, Date date);
	}

	/** Value which holds week, day and time-of-day information. */
	public final static class WeekTimeValue extends WeekDayPicker.WeekDayValue {

		/** Time information. Only hours and minutes are kept. */
		@NonNull
		public final Date timeOfDay;

		/** Constructor. */
		public WeekTimeValue(int week, int day, int month, @Nullable Date time) {
			super(week, day, month);

			// A null time is rejected even though the parameter is marked nullable.
			if (time == null) {
				throw new IllegalArgumentException("time is null.");
			}

			// Only hour and minute survive, with seconds and date dropped, so equal times of day
			// compare equal whatever day the source Date had.
			timeOfDay = new Date(0, 0, 0, time.getHours(), time.getMinutes());
		}

		/** {@inheritDoc} */
		@SuppressWarnings("SimplifiableIfStatement")
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			if (!super.equals(o)) {
				return false;
			}

			WeekTimeValue that = (WeekTimeValue) o;
			return timeOfDay.equals(that.timeOfDay);
		}

		/** {@inheritDoc} */
		@Override
		public int hashCode() {
			// Built from the same parts that equals compares, so equal values hash alike.
			return Objects.hash(super.hashCode(), timeOfDay);
		}
	}

	/** Collapses the picker on the UI thread. */
	public static class CollapseRunnable extends WeakRunnable<WeekTimePicker> {

		/** Constructor. */
		public CollapseRunnable(@NonNull WeekTimePicker instance) {
			super(instance);
		}

		/** {@inheritDoc} */
		@UiThread
		@Override
		public void run(@NonNull WeekTimePicker weekTimePicker) {
			try {
				weekTimePicker.binding.dateTimePickerRoot.setBackgroundResource(R.color.transparent);
				weekTimePicker.binding.weekPicker.setVisibility(VISIBLE);
				weekTimePicker.binding.timePicker.setVisibility(INVISIBLE);
				weekTimePicker.binding.txtTime.setSelected(false);
				weekTimePicker.binding.txtDate.setSelected(false);
				weekTimePicker.binding.txtTime.setPressed(false);
				weekTimePicker.binding.txtDate.setPressed(false);
				weekTimePicker.binding.dateTimeLayout.setClickable(true);
				weekTimePicker.binding.dateTimeLayout.setBackgroundResource(R.drawable.lupus_selectable);
				// A height of zero hides the expand area while keeping it in the hierarchy.
				weekTimePicker.binding.expandLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0));

				// Requests layout only when the view has been laid out and no pass is pending or
				// running.
				if (weekTimePicker.binding.expandLayout.isLaidOut() && !weekTimePicker.binding.expandLayout.isLayoutRequested() && !weekTimePicker.binding.expandLayout.isInLayout()) {
					weekTimePicker.binding.expandLayout.requestLayout();
				}
			} catch (NullPointerException | IllegalStateException ex) {
				ex.printStackTrace();
			} finally {
				// Runs even if a view call throws, so the flag, border, focus and FOCUSLOST
				// notification always follow a collapse.
				weekTimePicker.expanded.set(false);
				weekTimePicker.updateBorderVisibility();
				weekTimePicker.notifyFocusCleared();
				dispose();
			}
		}
	}

	/** Expands the picker on the UI thread. */
	public static class ExpandRunnable extends WeakRunnable<WeekTimePicker> {

		/** Constructor. */
		public ExpandRunnable(@NonNull WeekTimePicker instance) {
			super(instance);
		}

		/** {@inheritDoc} */
		@UiThread
		@Override
		public void run(@NonNull WeekTimePicker weekTimePicker) {
			try {
				weekTimePicker.binding.dateTimePickerRoot.setBackgroundResource(R.color.activity_background);
				weekTimePicker.binding.dateTimeLayout.setClickable(false);
				weekTimePicker.binding.dateTimeLayout.setBackgroundResource(0);
				weekTimePicker.setBorderColor(weekTimePicker.getResources().getColor(R.color.view_background_selected));
				weekTimePicker.updateBorderVisibility();
				weekTimePicker.invalidate();

				weekTimePicker.binding.txtTime.setSelected(false);
				weekTimePicker.binding.txtDate.setSelected(true);
				weekTimePicker.binding.weekPicker.setVisibility(VISIBLE);
				weekTimePicker.binding.timePicker.setVisibility(INVISIBLE);
				// Loads the current value into the week picker without firing its listener.
				weekTimePicker.binding.weekPicker.SetValueSilently(weekTimePicker.getValue());
				// Keeps focus on this view rather than the inner pickers; losing focus collapses
				// the picker through onFocusChanged.
				weekTimePicker.binding.weekPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				weekTimePicker.binding.expandLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				weekTimePicker.binding.expandLayout.forceLayout();

				if (weekTimePicker.binding.expandLayout.isLaidOut() && !weekTimePicker.binding.expandLayout.isLayoutRequested() && !weekTimePicker.binding.expandLayout.isInLayout()) {
					weekTimePicker.binding.expandLayout.requestLayout();
				}
				if (!weekTimePicker.requestFocus()) {
					;
				}
			} catch (NullPointerException | IllegalStateException ex) {
				ex.printStackTrace();
				weekTimePicker.expanded.set(false);
				weekTimePicker.binding.dateTimeLayout.setClickable(false);
				weekTimePicker.binding.txtTime.setSelected(false);
				weekTimePicker.binding.txtDate.setSelected(false);
				weekTimePicker.binding.dateTimeLayout.setBackgroundResource(R.drawable.lupus_selectable);
				weekTimePicker.updateBorderVisibility();
				weekTimePicker.invalidate();
			}
		}
	}

	/** Binding listener for input routing */
	public final static class OnDateChangedRoutingCallback extends DisposableCallback<WeekTimePicker> implements WeekDayPicker.OnWeekDayChangedListener, TimePicker.OnTimeChangedListener {

		public final Calendar calendar = Calendar.getInstance();

		/** Constructor. */
		public OnDateChangedRoutingCallback(WeekTimePicker reference) {
			super(reference);
		}

		/** {@inheritDoc} */
		@Override
		public void onWeekDayChanged(WeekDayPicker view, int oldVal, int newVal, int op) {
			final WeekTimePicker weekTimePicker = getReference();

			// Changes from the inner pickers are applied only while expanded.
			if (weekTimePicker != null && weekTimePicker.expanded.get()) {
				// Only hour and minute matter here: WeekTimeValue drops the year, the date and the
				// seconds left from earlier use of this calendar.
				calendar.set(0, 0, 0, weekTimePicker.binding.timePicker.getCurrentHour(), weekTimePicker.binding.timePicker.getCurrentMinute());
				final Date time = calendar.getTime();
				weekTimePicker.setValueSilently(new WeekTimeValue(weekTimePicker.binding.weekPicker.getWeek(), weekTimePicker.binding.weekPicker.getDay(), weekTimePicker.binding.weekPicker.getMonth(), time));
				// Listeners hear each edit only in ALWAYS mode; in FOCUSLOST mode they are told
				// when the picker collapses.
				weekTimePicker.post(() -> weekTimePicker.updateTextViews(weekTimePicker.notifyMode == ALWAYS));
			}
		}

		/** {@inheritDoc} */
		@SuppressWarnings({"ResultOfMethodCallIgnored", "MagicNumber"})
		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
			WeekTimePicker weekTimePicker = getReference();

			if (weekTimePicker != null && weekTimePicker.expanded.get()) {
				final Date time = weekDayDate(weekTimePicker.binding.weekPicker.getWeek(), weekTimePicker.binding.weekPicker.getDay(), weekTimePicker.binding.weekPicker.getMonth(), weekTimePicker.binding.timePicker.getCurrentHour(), weekTimePicker.binding.timePicker.getCurrentMinute());
				weekTimePicker.setValueSilently(new WeekTimeValue(weekTimePicker.binding.weekPicker.getWeek(), weekTimePicker.binding.weekPicker.getDay(), weekTimePicker.binding.weekPicker.getMonth(), time));
				weekTimePicker.post(() -> weekTimePicker.updateTextViews(weekTimePicker.notifyMode == ALWAYS));
			}
		}
	}

	/** Constructor. */
	public WeekTimePicker(Context context) {
		this(context, null);
	}

	/** Constructor. */
	public WeekTimePicker(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/** Constructor. */
	public WeekTimePicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		final LayoutInflater inflater = LayoutInflater.from(context);
		// Attaches the inflated layout directly to this view.
		binding = DataBindingUtil.inflate(inflater, R.layout.week_time_picker, this, true);

		binding.setTime(timeCalendar);
		binding.setDay(dayValue);
		binding.setWeek(weekValue);
		binding.setMonth(monthValue);

		setFocusable(true);
		setFocusableInTouchMode(true);
		setAddStatesFromChildren(true);
		setClickable(true);
		binding.dateTimePickerRoot.setBackgroundResource(R.color.transparent);

		// Routes changes of the week-day-picker and the time-picker back into this view.
		dateChangedCallback = new OnDateChangedRoutingCallback(this);

		setBorderThickness(ViewUtil.DpToPx(context, 1f));
		setBorderColor(context.getResources().getColor(R.color.view_background_selected));
		setBorderVisible(false);
		// Children cannot take focus, so focus stays on this view.
		setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		applyStyleAttributes(context, attrs, defStyleAttr);

		// Week, day and month start from the ObservableInt defaults of 0; the time of day is the
		// current hour and minute.
		Date current = new Date(System.currentTimeMillis());
		WeekTimeValue value = new WeekTimeValue(weekValue.get(), dayValue.get(), monthValue.get(), new Date(0, 0, 0, current.getHours(), current.getMinutes()));
		// Posted, so the text views updated next still show the defaults until the routine runs.
		setTime(value, false);
		updateTextViews(false);

		// Starts collapsed, with the expand area at zero height.
		ViewGroup.LayoutParams expandParams = binding.expandLayout.getLayoutParams();
		expandParams.height = 0;
		binding.expandLayout.setLayoutParams(expandParams);
	}

	/** Startup method. Sets up all required bindings. */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Created here rather than in the constructor because detaching disposes and nulls them.
		acceptClickListener = new WeakOnClickListener<WeekTimePicker>(this) {
			/** {@inheritDoc} */
			@Override
			public void onClick(@NonNull View v, @Nullable WeekTimePicker ref) {
				if (ref != null && ref.expanded.get()) {
					// Split values
					Date newTime = weekDayDate(
							binding.weekPicker.getWeek(),
							binding.weekPicker.getDay(),
							binding.weekPicker.getMonth(),
							binding.timePicker.getCurrentHour(),
							binding.timePicker.getCurrentMinute()
					);

					// Writes timeCalendar only when the millis differ.
					if (ref.timeCalendar.getTime() != newTime.getTime()) {
						ref.timeCalendar.setTime(newTime.getTime());
					}

					// Collapsing clears focus, which dispatches the value in FOCUSLOST mode.
					ref.collapse();
				}
			}
		};

		dateTimeClickListener = new WeakOnClickListener<WeekTimePicker>(this) {
			/** {@inheritDoc} */
			@Override
			public void onClick(@NonNull View v, @Nullable WeekTimePicker ref) {
				// A disabled picker ignores clicks. When collapsed any click expands; when
				// expanded, date and time texts switch pages.
				if (ref != null && ref.isEnabled()) {
					if (ref.expanded.get()) {
						int id = v.getId();
						if (id == ref.binding.txtDate.getId()) {
							ref.showDateView();
						}
						if (id == ref.binding.txtTime.getId()) {
							ref.showTimeView();
						}
					} else {
						ref.expand();
					}
					ref.postInvalidate();
				}
			}
		};

		// Detaching set the callback to null, so a view attached again needs a new one.
		if (dateChangedCallback == null) {
			dateChangedCallback = new OnDateChangedRoutingCallback(this);
		}

		binding.weekPicker.setOnWeekDayChangedListener(dateChangedCallback);
		binding.timePicker.setOnTimeChangedListener(dateChangedCallback);
		binding.btnAccept.setOnClickListener(acceptClickListener);
		binding.txtDate.setOnClickListener(dateTimeClickListener);
		binding.txtTime.setOnClickListener(dateTimeClickListener);
	}

	/** Shutdown method. Releases all listeners. */
	@Override
	public void onDetachedFromWindow() {
		// The callbacks are disposed on detach and rebuilt in onAttachedToWindow, so they never
		// outlive an attachment.
		if (dateChangedCallback != null) {
			dateChangedCallback.dispose();
			dateChangedCallback = null;
		}

		if (acceptClickListener != null) {
			acceptClickListener.dispose();
			acceptClickListener = null;
		}

		if (dateTimeClickListener != null) {
			dateTimeClickListener.dispose();
			dateTimeClickListener = null;
		}

		super.onDetachedFromWindow();
	}

	/** {@inheritDoc} */
	@Override
	public void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

		// Focus drives expansion: gaining focus expands, losing it collapses.
		if (gainFocus) {
			expand();
		} else {
			collapse();
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// Width follows the wider of the header row and sizeSettingLayout.
		int width = Math.max(binding.dateTimeLayout.getMeasuredWidth(), binding.sizeSettingLayout.getMeasuredWidth());
		int height = getMeasuredHeight();

		// EXACTLY keeps the given size; AT_MOST clamps the content to the limit; UNSPECIFIED uses
		// the content but not below the minimum. Example: AT_MOST 300 with content 420 gives 300.
		if (widthMode != MeasureSpec.EXACTLY) {
			if (widthMode == MeasureSpec.AT_MOST) {
				widthSize = Math.min(width, widthSize);
			} else {
				widthSize = Math.max(getMinimumWidth(), width);
			}
		}

		if (heightMode != MeasureSpec.EXACTLY) {
			if (heightMode == MeasureSpec.AT_MOST) {
				heightSize = Math.min(height, heightSize);
			} else {
				heightSize = Math.max(getMinimumHeight(), height);
			}
		}

		setMeasuredDimension(widthSize, heightSize);
	}

	/** {@inheritDoc} */
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	/** {@inheritDoc} */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// The inner pickers follow this view's width whenever it changes.
		if (oldw != w) {
			ViewGroup.LayoutParams param = binding.weekPicker.getLayoutParams();
			param.width = w;
			binding.weekPicker.setLayoutParams(param);
			binding.timePicker.getLayoutParams().width = w;
			binding.timePicker.setLayoutParams(binding.timePicker.getLayoutParams());
		}
	}

	/** {@inheritDoc} */
	@Override
	public void clearFocus() {
		// Focus is not cleared here; CollapseRunnable clears it through notifyFocusCleared. When
		// already collapsed, this does nothing.
		collapse();
	}

	/** {@inheritDoc} */
	@Override
	public boolean hasFocus() {
		// Reports focus for the whole time the picker is expanded, even if the view's own focus is
		// gone.
		return expanded.get() || super.hasFocus();
	}

	/** Disables or enables the border in expanded state. */
	public void disableExpandedBorder(boolean disable) {
		// Acts only when the state really changes. The field starts false, so the default
		// attribute false turns the expanded border on.
		if (expandedBorderEnabled == disable) {
			expandedBorderEnabled = !disable;
			updateBorderVisibility();
		}
	}

	/** Fires the notify callbacks with the current value. */
	public void dispatchValueChanged() {

		// NEVER silences only the value listener; the inverse-binding listener is always notified.
		if (notifyMode != NEVER && valueChangedListener != null) {
			// Hands the listener a new Date, so changes to it do not reach timeCalendar.
			valueChangedListener.onValueChanged(this, new Date(timeCalendar.getTime()));
		}

		InverseBindingListener bindingListener = inverseBindingListener;
		if (bindingListener != null) {
			bindingListener.onChange();
		}
	}

	/** Collapses the picker at a need. */
	public void collapse() {
		// The flag is cleared by CollapseRunnable, not here; until it runs, isExpanded() stays
		// true.
		if (expanded.get()) {
			WeakRunnable<WeekTimePicker> collapseRunner = new CollapseRunnable(this);

			if (isOnUiThread()) {
				collapseRunner.run();
				collapseRunner.dispose();
			} else {
				WeekTimePicker.this.post(collapseRunner);
			}
		}
	}

	/** Expands the picker at a need. */
	public void expand() {
		// getAndSet sets the flag before the runnable runs, so a second expand() while one is
		// posted does nothing, and the routing callback already sees the picker as expanded.
		if (!expanded.getAndSet(true)) {
			WeakRunnable<WeekTimePicker> expandRunner = new ExpandRunnable(this);

			if (isOnUiThread()) {
				expandRunner.run();
				expandRunner.dispose();
			} else {
				WeekTimePicker.this.post(expandRunner);
			}
		}
	}

	/** Loads the requested {@link Typeface} by name. */
	public final @Nullable
	Typeface loadTypeface(String name) {
		Typeface result = null;

		// A null name gives null, which setTypeface ignores.
		if (name != null) {
			// Adds a ".ttf" suffix and the assets folder. Example: "futura_medium" becomes
			// "fonts/futura_medium.ttf"; a name already ending in ".ttf" is not extended again.
			final String fontName = "fonts/" + (name.endsWith(".ttf") ? name : name + ".ttf");

			try {
				result = Typeface.createFromAsset(getResources().getAssets(), fontName);
			} catch (MissingResourceException mrex) {
				if (ApplicationContextProvider.IsDebugable()) {
					mrex.printStackTrace();
				}
			}
		}

		return result;
	}

	/**
	 * Clears the focus and notifies the listeners if notifications are requested on focus loss.
	 */
	public final void notifyFocusCleared() {
		// Calls the superclass because this class's clearFocus only collapses.
		super.clearFocus();
		if (notifyMode == FOCUSLOST) {
			dispatchValueChanged();
		}
	}

	/**
	 * @param runnable Runnable to run and then dispose.
	 */
	public static void runAndDispose(Runnable runnable) {
		runnable.run();

		// Only Disposable runnables are disposed; others are just run.
		if (runnable instanceof Disposable) {
			((Disposable) runnable).dispose();
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean post(Runnable action) {
		// Every posted action goes through runAndDispose, so WeakRunnable instances are disposed
		// once they have run.
		return super.post(() -> runAndDispose(action));
	}

	/**
	 * Reads the attributes from the definition file or style.
	 * @param attrs AttributeSet from constructor
	 * @param defStyleAttr Style attribute
	 */
	private void applyStyleAttributes(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.WeekTimePicker);

		try {
			setDividerColor(attributes.getColor(R.styleable.WeekTimePicker_dividerColor, context.getResources().getColor(R.color.colorPrimary)));
			disableExpandedBorder(attributes.getBoolean(R.styleable.WeekTimePicker_disableExpandedBorder, false));
			setEnabled(attributes.getBoolean(R.styleable.WeekTimePicker_android_enabled, true));

			// Without a fontFamily attribute, "futura_medium" is used.
			final String font = MiscUtil.GetValueOrDefault(attributes.getNonResourceString(R.styleable.WeekTimePicker_android_fontFamily), "futura_medium");
			Typeface typeface;
			try {
				typeface = loadTypeface(font);
			} catch (Throwable t) {
				typeface = Typeface.DEFAULT;
			}
			setTypeface(typeface);

			// -1 marks an absent attribute; only positive pixel sizes are applied.
			int textSize = attributes.getDimensionPixelSize(R.styleable.WeekTimePicker_android_textSize, -1);
			if (textSize > 0) {
				setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			}
			int padding = attributes.getDimensionPixelSize(R.styleable.WeekTimePicker_android_paddingLeft, -1);
			if (padding > 0) {
				setPadding(padding, paddingTop, paddingRight, paddingBottom);
			}

			// Without the attribute, the current mode, FOCUSLOST by default, is kept.
			setNotify(attributes.getInt(R.styleable.WeekTimePicker_notifyChange, notifyMode));
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			// Recycled in finally so the TypedArray is released even when reading fails.
			attributes.recycle();
		}
	}

	/**
	 * Builds the date for a weekday occurrence in a month at the given time. Week -1 selects the
	 * last such weekday in the month; other weeks are zero-based. Example: week 0 gives the first
	 * occurrence, week 2 the third.
	 */
	private static Date weekDayDate(int week, int day, int month, int hour, int minute) {
		final Calendar calendar = Calendar.getInstance(Locale.getDefault());
		calendar.clear();
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_WEEK, day);
		calendar.set(Calendar.DAY_OF_WEEK_IN_MONTH, week == -1 ? -1 : week + 1);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		return calendar.getTime();
	}

	/** Updates the border visibility. */
	public final void updateBorderVisibility() {
		// Drawn only when the border was requested, the expanded border is enabled, and the picker
		// is expanded.
		setBorderVisibleInternal(requestedBorderVisible && expandedBorderEnabled && isExpanded());
	}

	/** Updates the internal values by a value change. */
	@UiThread
	public final void updateTextViews(final boolean dispatchChange) {

		// Week is allowed down to -1, which maps to index 0 of the week names. Example: week -1
		// gives names[0], week 0 gives names[1].
		if (binding.weekPicker.getMonth() >= 0 && binding.weekPicker.getWeek() + 1 >= 0 && binding.weekPicker.getDay() >= 0) {
			String[] items = {
					binding.weekPicker.getWeekDisplayNames()[binding.weekPicker.getWeek() + 1],
					binding.weekPicker.getDayDisplayNames()[binding.weekPicker.getDay()],
					binding.weekPicker.getMonthDisplayNames()[binding.weekPicker.getMonth()]
			};

			MiscUtil.UpdateText(binding.txtDate, StringUtil.Join(" ", items));
			// Locale.ROOT with "HH" gives 24-hour, locale-independent text such as "07:05".
			MiscUtil.UpdateText(binding.txtTime, TIME_FORMAT.format(timeCalendar.getTime()));

			if (dispatchChange) {
				dispatchValueChanged();
			}

			postInvalidate();
		}
	}

	/** Changes the view to the date picker. */
	@UiThread
	public final void showDateView() {
		if (isExpanded()) {
			binding.txtDate.setSelected(true);
			binding.txtTime.setSelected(false);
			binding.weekPicker.setVisibility(View.VISIBLE);
			binding.timePicker.setVisibility(View.INVISIBLE);
		}
	}

	/** Changes the view to the time picker. */
	@UiThread
	public final void showTimeView() {
		if (isExpanded()) {
			binding.txtDate.setSelected(false);
			binding.txtTime.setSelected(true);
			binding.timePicker.setVisibility(View.VISIBLE);
			binding.weekPicker.setVisibility(View.INVISIBLE);
		}
	}

	/** Returns whether the control is in expanded state. */
	public final boolean isExpanded() {
		return expanded.get();
	}

	/** Sets the {@link OnValueChangedListener callback} */
	public void setOnValueChangedListener(@Nullable OnValueChangedListener listener) {
		valueChangedListener = listener;
	}

	/** {@inheritDoc} */
	@Override
	public void setBorderVisible(boolean visible) {
		// Stores the requested visibility; whether it is drawn depends on updateBorderVisibility.
		requestedBorderVisible = visible;
		updateBorderVisibility();
	}

	public void setBorderVisibleInternal(boolean visible) {
		super.setBorderVisible(visible);
	}

	/** Returns whether the border for the expanded state is disabled (true) or not (false). */
	public boolean isExpandedBorderDisabled() {
		return !expandedBorderEnabled;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isBorderVisible() {
		// Returns the requested visibility, not whether the border is drawn right now.
		return requestedBorderVisible;
	}

	/** Sets the colours to tbe used by internal dividers. */
	public void setDividerColor(@ColorInt final int color) {
		dividerColor = color;
		WeakRunnable<WeekTimePicker> runner = new WeakRunnable<WeekTimePicker>(this) {
			/** {@inheritDoc} */
			@Override
			public void run(@NonNull WeekTimePicker weekTimePicker) {
				weekTimePicker.binding.contentDivider.setBackgroundColor(color);

				weekTimePicker.binding.timePicker.setDividerTintColor(color);
				weekTimePicker.binding.weekPicker.setDividerTintColor(color);
			}
		};
		// Applied through post, so when called from the constructor the colour reaches the views
		// only once the posted run executes.
		post(runner);
	}

	/** Returns the colours to tbe used by internal dividers. */
	@ColorInt
	public int getDividerColor() {
		return dividerColor;
	}

	/** {@inheritDoc} */
	@Override
	public void setEnabled(boolean enabled) {
		// The view can take focus only while enabled.
		super.setFocusable(enabled);
		super.setEnabled(enabled);

		// Collapsing is skipped while detached.
		if (!enabled && isAttachedToWindow()) {
			collapse();
		}

		if (this.binding.dateTimeLayout.isPressed()) {
			WeekTimePicker.this.binding.dateTimeLayout.setPressed(false);
		}
	}

	/** Returns the field of the {@link Calendar}. */
	public int getWeek() {
		return timeCalendar.getWeekOfMonth();
	}

	/** Returns the field of the {@link Calendar}. */
	public int getDay() {
		return timeCalendar.getDayOfMonth();
	}

	/** Returns the field of the {@link Calendar}. */
	public int getMonth() {
		return timeCalendar.getMonth();
	}

	/**
	 * Returns the field of the {@link Calendar} in 24-hour format.
	 * @return The current hour in 24-hour format.
	 */
	public int getHours() {
		return timeCalendar.getHourOfDay();
	}

	/**
	 * Returns the field of the {@link Calendar}.
	 * @return The current minute.
	 */
	public int getMinutes() {
		return timeCalendar.getMinutes();
	}

	/**
	 * Returns the time of day of the active time.
	 * @return Time of day of the active time.
	 */
	public Date getTimeOfDay() {
		return timeCalendar.getTimeOfDay();
	}

	/**
	 * Returns the active date/time.
	 * @return The active date/time.
	 */
	public Date getDate() {
		return timeCalendar.getDate();
	}

	/**
	 * Set the state of the spinners
	 * @param time Date of the active time
	 * @param dispatch Whether listeners are notified after the update.
	 */
	public void setTime(@NonNull final WeekTimeValue time, boolean dispatch) {
		// All work is posted, so the fields, text views and any dispatch change only when the
		// routine runs; a getValue() right after setTime() still returns the previous value.
		class SetValueRoutine extends SelfDisposingWeakRunnable<WeekTimePicker> {

			/** Constructor. */
			public SetValueRoutine(@NonNull WeekTimePicker weekPicker) {
				super(weekPicker);
			}

			/** {@inheritDoc} */
			@Override
			public void run(@NonNull WeekTimePicker weekTimePicker) {
				weekTimePicker.timeCalendar.setTime(weekDayDate(time.week, time.day, time.month, time.timeOfDay.getHours(), time.timeOfDay.getMinutes()).getTime());

				weekTimePicker.dayValue.set(time.day);
				weekTimePicker.weekValue.set(time.week);
				weekTimePicker.monthValue.set(time.month);

				weekTimePicker.updateTextViews(dispatch);
			}
		}

		post(new SetValueRoutine(this));
	}

	/** Sets the value which is simply a combination of certain fields of the internal {@link Calendar} object and a {@link Date} that represents the time of day. */
	public void setValue(@NonNull WeekTimeValue value) {
		if (value == null) {
			throw new IllegalArgumentException("value is null.");
		}

		// Listeners are notified only if some field differs from the state at call time, before
		// the posted update. Example: the same week, day, month and minute as now gives a silent
		// update.
		setTime(value, weekValue.get() != value.week || dayValue.get() != value.day || monthValue.get() != value.month || timeCalendar.getTimeOfDay().getTime() != value.timeOfDay.getTime());
	}

	/** Sets the value which is simply a combination of certain fields of the internal {@link Calendar} object and a {@link Date} that represents the time of day. */
	public void setValueSilently(@NonNull WeekTimeValue value) {
		if (value == null) {
			throw new IllegalArgumentException("value is null.");
		}

		setTime(value, false);
	}

	/** Returns the value which is simply a combination of certain fields of the internal {@link Calendar} object and a {@link Date} that represents the time of day. */
	@NonNull
	public WeekTimeValue getValue() {
		// Week, day and month come from the observable ints, the time from timeCalendar.
		return new WeekTimeValue(weekValue.get(), dayValue.get(), monthValue.get(), timeCalendar.toDate());
	}

	/**
	 * Set where notifications should take place about any value changes via the dispatch value notifier:
	 * {@link #ALWAYS Always}, {@link #FOCUSLOST when focus is lost} or {@link #NEVER}
	 * @param notify Whe to notify registered listeners about current value.
	 */
	public void setNotify(@NotifyChange int notify) {
		if (notify != notifyMode) {
			notifyMode = notify;
		}
	}

	/** Return when notifications should be performed by the control. */
	public int getNotify() {
		return notifyMode;
	}

	/**
	 * Set the text size for the internal schedule text-views.
	 * @param size Text-size in scaled pixels (sp).
	 */
	public void setTextSize(final float size) {
		// Sizes given through this overload are taken as scaled pixels.
		setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	/**
	 * Set the text size for the internal schedule text-views.
	 * @param unit Type of the text-size, e.g. {@link TypedValue#COMPLEX_UNIT_PX Pixel}.
	 * @param size Value of {@code unit} to be applied on.
	 */
	public void setTextSize(int unit, final float size) {
		binding.txtDate.setTextSize(unit, size);
		binding.txtTime.setTextSize(unit, size);
		binding.btnAccept.setTextSize(unit, size);
		binding.weekPicker.setTextSize(unit, size);
		binding.timePicker.setTextSize(unit, size);
	}

	/**
	 * Set the {@link Typeface} for the schedule text-views.
	 * @param type Typeface to apply; <code>null</code> is ignored.
	 */
	public void setTypeface(final Typeface type) {

		if (type != null) {
			binding.txtTime.setTypeface(type);
			binding.txtDate.setTypeface(type);
			binding.btnAccept.setTypeface(type);
			binding.weekPicker.setTypeface(type);
			binding.timePicker.setTypeface(type);
		}
	}

	/**
	 * Used by inverse-data-bind to register a notify callback.
	 *
	 * @param inverseBindingListener Listener supplied to data bind.
	 */
	private void setValueInverseBindingListener(@Nullable InverseBindingListener inverseBindingListener) {
		// Set by data binding so changes can be pushed back to the bound value.
		this.inverseBindingListener = inverseBindingListener;
	}
}
