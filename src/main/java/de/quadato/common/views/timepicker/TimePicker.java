/*
 * Provides a time-of-day picker built from an hour NumberPicker, a minute NumberPicker and an
 * AM/PM button, all inflated from a layout. In 12-hour mode the hour spinner holds the wall-clock
 * value (for example 1–12), and the mIsAm flag joins it to give a 0–23 hour in getCurrentHour; the
 * setters do the reverse conversion. The user's spinner or button changes and the non-silent
 * setters all go through dispatchValueChanged. That method sends an accessibility event, calls the
 * OnTimeChangedListener and notifies the data-binding inverse listeners. At the end, static
 * binding adapters set hour, minute or time without calling the time listener, and register those
 * inverse listeners.
 */
package de.quadato.common.views.timepicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.databinding.BindingAdapter;
import androidx.databinding.InverseBindingAdapter;
import androidx.databinding.InverseBindingListener;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.R;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.numberpicker.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.MissingResourceException;

public class TimePicker extends FrameLayout
{
	public interface OnTimeChangedListener
	{
		/**
		 * @param view The view associated with this listener.
		 * @param hourOfDay The current hour that was set.
		 * @param minute The current minute that was set.
		 */
		void onTimeChanged(TimePicker view, int hourOfDay, int minute);
	}

	/**
	 * A no-op callback used in the constructor to avoid null checks later in
	 * the code.
	 */
	private static final OnTimeChangedListener NO_OP_CHANGE_LISTENER = (view, hourOfDay, minute) -> {
		// no op
	};

	/**
	 * Used to convert between 0–23 hours and the 12-hour display, for example 15 becomes 3 with
	 * PM.
	 */
	private static final int HOURS_IN_HALF_DAY = 12;

	private static final String TAG = TimePicker.class.getSimpleName();

	private static final boolean DEFAULT_ENABLED_STATE = true;

	/**
	 * Kept apart from the View's own enabled flag; setEnabled compares against it and isEnabled
	 * returns it.
	 */
	private boolean mIsEnabled = DEFAULT_ENABLED_STATE;
	/**
	 * Indexed by Calendar.AM or Calendar.PM in updateAmPmControl; filled once from the default
	 * locale in the constructor.
	 */
	private final String[] mAmPmStrings;
	private final NumberPicker mMinuteSpinner;
	private final NumberPicker mHourSpinner;
	private final Button mAmPmButton;
	private int dividerColor = Color.LTGRAY;

	/**
	 * Only meaningful in 12-hour mode, where it picks the half of the day that the hour spinner
	 * value belongs to.
	 */
	private boolean mIsAm;
	private boolean mIs24HourView;
	/**
	 * Created by setCurrentLocale; it supplies the initial time and is reused to format the spoken
	 * time for accessibility events.
	 */
	private Calendar mTempCalendar;

	private Locale mCurrentLocale;

	/**
	 * Both are set by getHourFormatData from the locale pattern; mHourFormat is one of H, h, K or
	 * k and decides the hour spinner range.
	 */
	private boolean mHourWithTwoDigit;
	private char mHourFormat;

	private OnTimeChangedListener onTimeChangedListener;

	/**
	 * Carries the 0–23 hour and the minute across a save and restore of the view state.
	 */
	public static class SavedState extends BaseSavedState
	{
		public final int hour;
		public final int minute;

		/**
		 * Constructor called from {@link TimePicker#onSaveInstanceState()}
		 */
		public SavedState(Parcelable superState, int hour, int minute)
		{
			super(superState);
			this.hour = hour;
			this.minute = minute;
		}

		public int getHour()
		{
			return hour;
		}

		public int getMinute()
		{
			return minute;
		}

		/**
		 * Constructor called from {@link #CREATOR}
		 */
		public SavedState(Parcel in)
		{
			super(in);
			// Reads the fields in the same order that writeToParcel writes them; changing one
			// order without the other would swap hour and minute.
			hour = in.readInt();
			minute = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			super.writeToParcel(dest, flags);
			dest.writeInt(hour);
			dest.writeInt(minute);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Creator<SavedState>()
		{

			@Override
			public SavedState createFromParcel(Parcel source)
			{
				return new SavedState(source);
			}

			@Override
			public SavedState[] newArray(int size)
			{
				return new SavedState[size];
			}
		};
	}

	public TimePicker(Context context)
	{
		this(context, null);
	}

	public TimePicker(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public TimePicker(Context context, AttributeSet attrs, int defStyle)
	{
		// The order matters here: the locale comes first so mTempCalendar exists, the views are
		// looked up after the inflate, and the hour format is read before the hour range is set.
		super(context, attrs, defStyle);

		// initialization based on locale
		setCurrentLocale(Locale.getDefault());

		FrameLayout.inflate(context, R.layout.timepicker, this);

		// hour
		mHourSpinner = findViewById(R.id.hour);
		mHourSpinner.setOnValueChangedListener((spinner, oldVal, newVal) -> {
			if (!is24HourView())
			{
				// In 12-hour mode, scrolling across the 11↔12 boundary (11↔0 when the hours run
				// 0–11) in either direction flips AM/PM, so 11 PM → 12 reads as hour 0 (midnight)
				// and 12 AM → 11 reads as 11 PM.
				int noonHour = mHourFormat == 'K' ? 0 : HOURS_IN_HALF_DAY;
				// In 'h' mode, 11 AM scrolled to 12 becomes PM, so getCurrentHour gives 12 % 12 +
				// 12 = 12.
				if (oldVal == HOURS_IN_HALF_DAY - 1 && newVal == noonHour || oldVal == noonHour && newVal == HOURS_IN_HALF_DAY - 1) {
					mIsAm = !mIsAm;
					updateAmPmControl();
				}
			}
			dispatchValueChanged(true, false);
		});
		// Keeps the spinner's child views from taking focus.
		mHourSpinner.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

		// minute
		mMinuteSpinner = findViewById(R.id.minute);
		mMinuteSpinner.setMinValue(0);
		mMinuteSpinner.setMaxValue(59);
		mMinuteSpinner.setOnLongPressUpdateInterval(100);
		mMinuteSpinner.setFormatter(new TwoDigitFormatter());
		mMinuteSpinner.setOnValueChangedListener((spinner, oldVal, newVal) -> {
			int minValue = mMinuteSpinner.getMinValue();
			int maxValue = mMinuteSpinner.getMaxValue();
			boolean hourChanged;
			// The minute spinner wrapping from its maximum to its minimum (59 to 0) counts as
			// carrying one hour forward, and the reverse wrap counts as borrowing one.
			if (oldVal == maxValue && newVal == minValue)
			{
				// minute overflow
				int newHour = mHourSpinner.getValue() + 1;
				// For example, 11:59 AM scrolled to :00 gives newHour 12; the flip to PM makes the
				// time 12:00 in 0–23 terms.
				if (!is24HourView() && newHour == HOURS_IN_HALF_DAY) {
					mIsAm = !mIsAm;
					updateAmPmControl();
				}
				// The AM/PM flip is handled in this listener, so the hour spinner is updated
				// through its silent setter.
				mHourSpinner.setValueSilently(newHour);
				hourChanged = true;
			} else if (oldVal == minValue && newVal == maxValue)
			{
				// minute underflow
				int newHour = mHourSpinner.getValue() - 1;
				// For example, 12:00 PM scrolled to :59 gives newHour 11 and flips to AM, so the
				// time is 11:59; the -1 case covers the 0–11 ('K') range.
				if (!is24HourView() && (newHour == HOURS_IN_HALF_DAY - 1 || newHour == -1)) {
					mIsAm = !mIsAm;
					updateAmPmControl();
				}
				mHourSpinner.setValueSilently(newHour);
				hourChanged = true;
			} else
			{
				hourChanged = false;
			}
			// The minute is always reported as changed here; the hour only when a wrap moved it.
			dispatchValueChanged(hourChanged, true);
		});
		mMinuteSpinner.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

		// get the localized am pm strings
		mAmPmStrings = new DateFormatSymbols().getAmPmStrings();

		// am/pm
		mAmPmButton = findViewById(R.id.amPm);
		if (mAmPmButton != null)
		{
			// A click keeps the spinner value and swaps the half of the day, so 3 AM (hour 3)
			// becomes 3 PM (hour 15). The dispatch flags neither hour nor minute, so of the
			// inverse listeners only the time listener fires.
			mAmPmButton.setOnClickListener((button) -> {
				button.requestFocus();

				mIsAm = !mIsAm;
				updateAmPmControl();
				dispatchValueChanged(false, false);
			});
		}
		// When the locale's 12-hour pattern puts the AM/PM marker first, the button is moved to
		// the first child slot. Its start and end margins are swapped so the spacing mirrors the
		// new position; this is checked only here, at construction.
		if (isAmPmAtStart() && mAmPmButton != null){
			ViewGroup timePickerLayout = findViewById(R.id.timePickerLayout);
			timePickerLayout.removeView(mAmPmButton);
			timePickerLayout.addView(mAmPmButton, 0);
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mAmPmButton.getLayoutParams();
			int margin1 = params.getMarginStart();
			int margin2 = params.getMarginEnd();
			if (margin1 != margin2) {
				params.setMarginStart(margin2);
				params.setMarginEnd(margin1);
			}
		}

		// This must run before updateHourControl, which reads the hour format fields;
		// mIs24HourView is still false at this point, so the 12-hour pattern is used.
		getHourFormatData();

		// update controls to initial state
		updateHourControl();
		updateAmPmControl();

		setOnTimeChangedListener(NO_OP_CHANGE_LISTENER);

		// set to current time
		setCurrentHour(mTempCalendar.get(Calendar.HOUR_OF_DAY));
		setCurrentMinute(mTempCalendar.get(Calendar.MINUTE));

		// super.isEnabled reflects the enabled state the View was created with. Because mIsEnabled
		// starts as true, setEnabled(false) gets past its early return and disables the child
		// views too.
		if (!super.isEnabled())
		{
			setEnabled(false);
		}

		// set content descriptions
		if (getImportantForAccessibility() == IMPORTANT_FOR_ACCESSIBILITY_AUTO)
		{
			setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
		}

		// Attributes are applied last because they style the spinners, which must already exist
		// and hold their values.
		setAttributes(context, attrs, defStyle);
	}

	@Override
	public int getBaseline()
	{
		if (mHourSpinner != null)
			return mHourSpinner.getBaseline();
		else
			return 0;
	}

	public void setCurrentHour(int currentHour)
	{
		setCurrentHour(currentHour, true);
	}

	private void setCurrentHour(int currentHour, boolean notifyTimeChanged)
	{
		// The comparison uses the 0–23 hour, so setting the same time again neither touches the
		// spinner nor dispatches.
		if (currentHour == getCurrentHour())
		{
			return;
		}
		// The mapping is 0 to 12 AM, 1–11 to AM, 12 to 12 PM and 13–23 to the value minus 12 with
		// PM.
		if (!is24HourView())
		{
			// convert [0,23] ordinal to wall clock display
			if (currentHour >= HOURS_IN_HALF_DAY)
			{
				mIsAm = false;
				if (currentHour > HOURS_IN_HALF_DAY)
				{
					currentHour = currentHour - HOURS_IN_HALF_DAY;
				}
			} else
			{
				mIsAm = true;
				if (currentHour == 0)
				{
					currentHour = HOURS_IN_HALF_DAY;
				}
			}
			updateAmPmControl();
		}
		if (mHourSpinner != null)
			mHourSpinner.setValue(currentHour);
		if (notifyTimeChanged)
		{
			dispatchValueChanged(true, false);
		}
	}

	public void setCurrentHourSilently(int currentHour)
	{
		setCurrentHour(currentHour, false);
	}

	public int getCurrentHour()
	{
		// In 24-hour mode the raw spinner value is returned, so with the 'k' range of 1–24 the
		// result can be 24.
		int currentHour = ((mHourSpinner!= null) ? mHourSpinner.getValue() : 0);
		if (is24HourView())
		{
			return currentHour;
		} else
		{
			// The modulo turns the displayed 12 into 0 for AM and into 12 for PM; for example 12
			// with AM gives 0 and 3 with PM gives 15.
			if (mIsAm)
			{
				return currentHour % HOURS_IN_HALF_DAY;
			} else
			{
				return (currentHour % HOURS_IN_HALF_DAY) + HOURS_IN_HALF_DAY;
			}
		}
	}

	public void setCurrentMinute(int currentMinute)
	{
		setCurrentMinute(currentMinute, true);
	}

	private void setCurrentMinute(int currentMinute, boolean notifyTimeChanged)
	{
		// No range check is made; any value other than the current minute goes straight to the
		// spinner.
		if (currentMinute == getCurrentMinute())
			return;

		if (mMinuteSpinner != null)
			mMinuteSpinner.setValue(currentMinute);
		if (notifyTimeChanged)
		{
			dispatchValueChanged(false, true);
		}
	}

	public void setCurrentMinuteSilently(int currentMinute)
	{
		setCurrentMinute(currentMinute, false);
	}

	public int getCurrentMinute()
	{
		return (mMinuteSpinner != null) ? mMinuteSpinner.getValue() : 0;
	}

	public void setTime(int hour, int minute)
	{
		setTime(hour, minute, true);
	}

	private void setTime(int hour, int minute, boolean notifyTimeChanged)
	{
		// The flags are computed before the setters run, because afterwards the values would
		// already match; this gives one combined dispatch instead of two.
		boolean hourChanged = hour != getCurrentHour();
		boolean minuteChanged = minute != getCurrentMinute();
		setCurrentHour(hour, false);
		setCurrentMinute(minute, false);

		if (notifyTimeChanged) {
			dispatchValueChanged(hourChanged, minuteChanged);
		}
	}

	public void setTimeSilently(int hour, int minute)
	{
		setTime(hour, minute, false);
	}

	@NonNull
	public Date getTime()
	{
		int hour = getCurrentHour();
		int minute = getCurrentMinute();
		// The date fields are constant (year 0, month 0, day 0 in the deprecated constructor), so
		// results differ only by hour and minute; SetTime relies on this to compare times by
		// milliseconds.
		return new Date(0, 0, 0, hour, minute, 0);
	}

	public void setTime(Date date)
	{
		// A null date is ignored; otherwise only its hours and minutes are used, and a dispatch
		// happens even if neither changed.
		if (date != null) {
			boolean hourChanged = date.getHours() != getCurrentHour();
			boolean minuteChanged = date.getMinutes() != getCurrentMinute();

			setCurrentHour(date.getHours(), false);
			setCurrentMinute(date.getMinutes(), false);

			dispatchValueChanged(hourChanged, minuteChanged);
		}
	}

	private void setValueSilently(Date date)
	{
		// notifies only the inverse binding listeners, not the OnTimeChangedListener
		if (date != null)
		{
			// The method returns without notifying when nothing differs, so a value pushed in by
			// binding does not echo back as a change.
			if (date.getHours() != getCurrentHour() || date.getMinutes() != getCurrentMinute())
			{
				boolean hourChanged = date.getHours() != getCurrentHour();
				boolean minuteChanged = date.getMinutes() != getCurrentMinute();
				setCurrentHour(date.getHours(), false);
				setCurrentMinute(date.getMinutes(), false);
				if (timeInverseBindingListener != null)
					timeInverseBindingListener.onChange();

				if (minuteInverseBindingListener != null && minuteChanged)
					minuteInverseBindingListener.onChange();

				if (hourInverseBindingListener != null && hourChanged)
					hourInverseBindingListener.onChange();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Only the calendar is replaced; the hour format, the AM/PM strings and the button
		// position stay as they were set at construction.
		setCurrentLocale(newConfig.locale);
	}

	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event)
	{
		// The event gets only this view's spoken time, and returning true tells the framework that
		// population is complete without asking the children.
		onPopulateAccessibilityEvent(event);
		return true;
	}

	@Override
	public void onInitializeAccessibilityEvent(AccessibilityEvent event)
	{
		super.onInitializeAccessibilityEvent(event);
		event.setClassName(TimePicker.class.getName());
	}

	@Override
	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info)
	{
		super.onInitializeAccessibilityNodeInfo(info);
		info.setClassName(TimePicker.class.getName());
	}

	@Override
	public void onPopulateAccessibilityEvent(AccessibilityEvent event)
	{
		super.onPopulateAccessibilityEvent(event);

		if (mTempCalendar != null)
		{
			int flags = DateUtils.FORMAT_SHOW_TIME;
			if (mIs24HourView)
			{
				flags |= DateUtils.FORMAT_24HOUR;
			} else
			{
				flags |= DateUtils.FORMAT_12HOUR;
			}
			// The hour and minute are written into the shared calendar on its current date, and
			// then formatted in 12-hour or 24-hour style to match the picker.
			mTempCalendar.set(Calendar.HOUR_OF_DAY, getCurrentHour());
			mTempCalendar.set(Calendar.MINUTE, getCurrentMinute());
			String selectedDateUtterance = DateUtils.formatDateTime(getContext(), mTempCalendar.getTimeInMillis(), flags);
			event.getText().add(selectedDateUtterance);
		}
	}

	@Override
	public Parcelable onSaveInstanceState()
	{
		Parcelable superState = super.onSaveInstanceState();
		return new SavedState(superState, getCurrentHour(), getCurrentMinute());
	}

	@Override
	public void onRestoreInstanceState(Parcelable state)
	{
		// The cast assumes the state was produced by onSaveInstanceState. The restore goes through
		// the public setters, so listeners are notified of the hour and then of the minute.
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		setCurrentHour(ss.getHour());
		setCurrentMinute(ss.getMinute());
	}

	public void setIs24HourView(boolean is24HourView)
	{
		if (mIs24HourView == is24HourView)
			return;
		// cache the current hour since spinner range changes
		int currentHour = getCurrentHour();

		mIs24HourView = is24HourView;
		getHourFormatData();
		updateHourControl();
		// set value after spinner range is updated
		setCurrentHour(currentHour, false);
		updateAmPmControl();
	}

	/**
	 * Set the divider color.
	 *
	 * @param color the color
	 */
	public void setDividerTintColor(@ColorInt int color) {
		// The color is stored so it is also what updateDividerColor applies.
		dividerColor = color;
		updateDividerColor(mHourSpinner, mMinuteSpinner);
	}

	public boolean is24HourView()
	{
		return mIs24HourView;
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (mIsEnabled == enabled) {
			return;
		}
		super.setEnabled(enabled);
		if (mMinuteSpinner != null)
			mMinuteSpinner.setEnabled(enabled);
		if (mHourSpinner != null)
			mHourSpinner.setEnabled(enabled);
		if (mAmPmButton != null)
			mAmPmButton.setEnabled(enabled);
		mIsEnabled = enabled;
	}

	@Override
	public boolean isEnabled() {
		return mIsEnabled;
	}

	/**
	 * Sets the callback that indicates the time has been adjusted.
	 *
	 * @param onTimeChangedListener the callback.
	 */
	public void setOnTimeChangedListener(@Nullable OnTimeChangedListener onTimeChangedListener)
	{
		this.onTimeChangedListener = onTimeChangedListener;
	}

	private void dispatchValueChanged(boolean hourChanged, boolean minuteChanged)
	{
		// The accessibility event is sent first. The OnTimeChangedListener gets the 0–23 hour; the
		// time inverse listener is always notified, while the hour and minute ones are notified
		// only when flagged.
		sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
		if (onTimeChangedListener != null)
			onTimeChangedListener.onTimeChanged(this, getCurrentHour(), getCurrentMinute());

		if (timeInverseBindingListener != null)
			timeInverseBindingListener.onChange();

		if (minuteInverseBindingListener != null && minuteChanged)
			minuteInverseBindingListener.onChange();

		if (hourInverseBindingListener != null && hourChanged)
			hourInverseBindingListener.onChange();
	}

	/**
	 * Takes the locale's best pattern for "Hm" or "hm",
	 * determines the hour format character and whether the hour has two digits
	 */
	private void getHourFormatData()
	{
		// Uses the default locale, not mCurrentLocale. For example, "h:mm a" gives 'h' without two
		// digits, while "HH:mm" gives 'H' with two digits. If the pattern has no hour letter,
		// mHourFormat keeps its previous value.
		final String bestDateTimePattern =
				DateFormat.getBestDateTimePattern(Locale.getDefault(), (mIs24HourView) ? "Hm" : "hm");
		final int lengthPattern = bestDateTimePattern.length();
		mHourWithTwoDigit = false;
		char hourFormat;
		for (int i = 0; i < lengthPattern; i++)
		{
			hourFormat = bestDateTimePattern.charAt(i);
			if (hourFormat == 'H' || hourFormat == 'h'
					|| hourFormat == 'K' || hourFormat == 'k')
			{
				mHourFormat = hourFormat;
				if (i + 1 < lengthPattern && hourFormat == bestDateTimePattern.charAt(i + 1))
				{
					mHourWithTwoDigit = true;
				}
				break;
			}
		}
	}

	/**
	 * Check if AmPm Indicator will be at start of time
	 *
	 * @return boolean indicating if AmPm at start of time
	 */
	private boolean isAmPmAtStart()
	{
		// Always checks the 12-hour pattern; for instance, a pattern that begins with "a" before
		// "h:mm" counts as AM/PM at the start.
		final String bestDateTimePattern = DateFormat.getBestDateTimePattern(
				Locale.getDefault(), "hm");
		return bestDateTimePattern.startsWith("a");
	}

	@Nullable
	private Typeface loadFont(String fontFamily) {
		Typeface result = null;
		if (fontFamily != null) {
			// For example, "futura_medium" is looked up as "fonts/futura_medium.ttf" in the
			// assets.
			final String fontResourceName = fontFamily.endsWith(".ttf") ? fontFamily : fontFamily + ".ttf";
			String fontAssetLocation = "fonts/" + fontResourceName;
			AssetManager assetManager = getResources().getAssets();

			// Only MissingResourceException is caught here; any other throwable reaches
			// setAttributes, which then uses Typeface.DEFAULT.
			try {
				result = Typeface.createFromAsset(assetManager, fontAssetLocation);
			} catch (MissingResourceException mre) {
				if (ApplicationContextProvider.IsDebugable())
					mre.printStackTrace();
			}
		}
		return result;
	}

	private void setAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
		// If any step below throws, the divider is reset to this color, while settings already
		// applied stay in place.
		int oldDividerColor = dividerColor;
		@SuppressLint("Recycle") TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TimePicker);
		try {
			setTextColor(ta.getColor(R.styleable.TimePicker_android_textColor, ContextCompat.getColor(context, R.color.default_textColor)));
			String fontAssetName = MiscUtil.GetValueOrDefault(ta.getNonResourceString(R.styleable.TimePicker_android_fontFamily), "futura_medium");
			Typeface typeface;
			try {
				typeface = loadFont(fontAssetName);
			} catch (Throwable throwable) {
				typeface = Typeface.DEFAULT;
			}
			setTypeface(typeface);
			// The default size is 14 dp, converted to pixels and applied as a pixel size.
			setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimensionPixelSize(R.styleable.TimePicker_android_textSize, ViewUtil.DpToPx(context, 14.0f)));
			setPadding(ta.getDimensionPixelOffset(R.styleable.TimePicker_android_padding, 0));
			int minSize = R.styleable.TimePicker_minSize;
			// Minimum and maximum sizes are applied only when the attribute is present; the -1
			// fallback would be ignored anyway, since they act only on positive values.
			if (ta.hasValue(minSize)) {
				setMinimumSize(ta.getDimensionPixelOffset(minSize, -1));
			}
			int maxSize = R.styleable.TimePicker_maxSize;
			if (ta.hasValue(maxSize)) {
				setMaximumSize(ta.getDimensionPixelOffset(maxSize, -1));
			}
			setDividerTintColor(ta.getColor(R.styleable.TimePicker_dividerColor, oldDividerColor));
		} catch(Throwable throwable) {
			throwable.printStackTrace();
			setDividerTintColor(oldDividerColor);
		} finally {
			ta.recycle();
		}
	}

	private void setCurrentLocale(Locale locale)
	{
		// On the first call mCurrentLocale is null, so equals returns false and the calendar gets
		// created.
		if (locale.equals(mCurrentLocale))
		{
			return;
		}
		mCurrentLocale = locale;
		mTempCalendar = Calendar.getInstance(locale);
	}

	/**
	 * Utility class providing the Formatter to the spinners
	 */
	public static class TwoDigitFormatter implements NumberPicker.Formatter
	{
		public final StringBuilder builder = new StringBuilder();
		public final Object[] formatArgs = new Object[1];
		public char zeroDigit;
		public java.util.Formatter formatter;

		public TwoDigitFormatter()
		{
			updateLocale(Locale.getDefault());
		}

		public static char getZeroDigit(Locale locale) {
			// Returns the same character for every locale, so the check in format never replaces
			// the formatter built at construction.
			return '\0';
		}

		public final void updateLocale(Locale locale)
		{
			formatter = createFormatter(locale);
			zeroDigit = getZeroDigit(locale);
		}

		@Override
		public String format(int value)
		{
			final Locale currentLocale = Locale.getDefault();
			if (zeroDigit != getZeroDigit(currentLocale)) {
				updateLocale(currentLocale);
			}
			formatArgs[0] = value;
			// The shared builder is cleared first because the Formatter appends to it, and its
			// toString returns the builder's whole content.
			builder.delete(0, builder.length());
			formatter.format("%02d", formatArgs);
			return formatter.toString();
		}

		public final Formatter createFormatter(Locale locale) {
			return new Formatter(builder, locale);
		}
	}

	private void updateAmPmControl()
	{
		int amPmVisibility;
		if (is24HourView())
		{
			amPmVisibility = View.GONE;
		} else
		{
			// Calendar.AM and Calendar.PM are 0 and 1, which index the AM/PM strings directly.
			int index = mIsAm ? Calendar.AM : Calendar.PM;

			if (mAmPmButton != null){
				mAmPmButton.setText(mAmPmStrings[index]);
				amPmVisibility = View.VISIBLE;
			}else{
				amPmVisibility = View.GONE;
			}
		}
		if (mAmPmButton != null)
			mAmPmButton.setVisibility(amPmVisibility);

		// This is sent on every call, including the ones made during construction.
		sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
	}

	private void updateDividerColor(NumberPicker... pickers) {
		for (NumberPicker picker : pickers) {
			if (picker != null) {
				Drawable divider = picker.getDividerDrawable();
				if (divider != null) {
					// mutate keeps the tint from reaching other views that share this drawable's
					// state; pickers without a divider drawable get the color directly instead.
					divider.mutate();
					DrawableCompat.setTint(divider, dividerColor);
					picker.setDividerDrawable(divider);
				} else {
					picker.setDividerColor(dividerColor);
				}
			}
		}
	}

	private void updateHourControl()
	{
		if (is24HourView())
		{
			if (mHourSpinner != null) {
				// The ranges are 1–24 for 'k' and otherwise 0–23 in 24-hour mode; in 12-hour mode
				// they are 0–11 for 'K' and otherwise 1–12.
				if (mHourFormat == 'k') {
					mHourSpinner.setMinValue(1);
					mHourSpinner.setMaxValue(24);
				} else {
					mHourSpinner.setMinValue(0);
					mHourSpinner.setMaxValue(23);
				}
			}
		} else
		{
			if (mHourSpinner != null)
			{
				if (mHourFormat == 'K') {
					mHourSpinner.setMinValue(0);
					mHourSpinner.setMaxValue(HOURS_IN_HALF_DAY - 1);
				} else {
					mHourSpinner.setMinValue(1);
					mHourSpinner.setMaxValue(HOURS_IN_HALF_DAY);
				}
			}
		}
		if (mHourSpinner != null)
			mHourSpinner.setFormatter(mHourWithTwoDigit ? new TwoDigitFormatter() : null);
	}

	/**
	 * Set the padding around the text for this widget.
	 *
	 * @param padding The horizontal padding around the text.
	 */
	public void setPadding(int padding) {
		mHourSpinner.setPadding(padding);
		mMinuteSpinner.setPadding(padding);
		// A layout is requested only when one is not already in progress or pending.
		if (!isInLayout() && !isLayoutRequested()) {
			requestLayout();
		}
	}

	/**
	 * Set the text size for the items in this widget.
	 *
	 * @param size    The text size.
	 */
	public void setTextSize(float size) {
		setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	/**
	 * Set the text size for the items in this widget.
	 *
	 * @param unit    The TypedValue unit of the text size.
	 * @param size    The text size.
	 */
	public void setTextSize(int unit, float size) {
		if (mHourSpinner != null) {
			mHourSpinner.setTextSize(unit, size);
			mHourSpinner.setSelectedTextSize(unit, size);
		}
		if (mMinuteSpinner != null) {
			mMinuteSpinner.setTextSize(unit, size);
			mMinuteSpinner.setSelectedTextSize(unit, size);
		}
		if (!isInLayout() && !isLayoutRequested()) {
			requestLayout();
		}
	}

	/**
	 * Sets the minimum size used to measure this widget.
	 *
	 * @param minSize the minimum size in pixels.
	 */
	public void setMinimumSize(int minSize) {
		if (minSize > 0) {
			// The size is split between the two spinners; for example 301 px gives round(150.5) =
			// 151 px each.
			int halfMinSize = Math.round(minSize / 2.0f);
			mHourSpinner.setMinimumSize(halfMinSize);
			mMinuteSpinner.setMinimumSize(halfMinSize);
			if (!isInLayout() && !isLayoutRequested()) {
				requestLayout();
			}
		}
	}

	/**
	 * Sets the maximum size used to measure this widget.
	 * @param maxSize the maximum size in pixels.
	 */
	public void setMaximumSize(int maxSize) {
		if (maxSize > 0) {
			int halfMaxSize = Math.round(maxSize / 2.0f);
			mHourSpinner.setMaximumSize(halfMaxSize);
			mMinuteSpinner.setMaximumSize(halfMaxSize);
			if (!isInLayout() && !isLayoutRequested()) {
				requestLayout();
			}
		}
	}

	/**
	 * Set the text color for the items in this widget.
	 * @param color The color. 8-digit ARGB integer,
	 *              the first 2 digits refer to alpha value. {@see Color}
	 */
	private void setTextColor(int color) {
		// The normal and selected text colors are set to the same value, each only when it
		// differs.
		if (mHourSpinner != null) {
			if (mHourSpinner.getTextColor() != color) {
				mHourSpinner.setTextColor(color);
			}
			if (mHourSpinner.getSelectedTextColor() != color) {
				mHourSpinner.setSelectedTextColor(color);
			}
		}
		if (mMinuteSpinner != null) {
			if (mMinuteSpinner.getTextColor() != color) {
				mMinuteSpinner.setTextColor(color);
			}
			if (mMinuteSpinner.getSelectedTextColor() != color) {
				mMinuteSpinner.setSelectedTextColor(color);
			}
		}
	}


	/**
	 * The typeface to use for the hour and minute spinner items.
	 */
	public void setTypeface(Typeface typeface) {
		// A null typeface, such as a failed loadFont result, leaves the current typeface
		// unchanged; the comparison is by identity.
		if (typeface != null) {
			if (mHourSpinner != null && mHourSpinner.getTypeface() != typeface) {
				mHourSpinner.setTypeface(typeface);
				mHourSpinner.setSelectedTypeface(typeface);
			}
			if (mMinuteSpinner != null && mMinuteSpinner.getTypeface() != typeface) {
				mMinuteSpinner.setTypeface(typeface);
				mMinuteSpinner.setSelectedTypeface(typeface);
			}
		}
	}


	/**
	 * These stay null until data binding registers them through the attr-changed adapters below.
	 */
	private InverseBindingListener timeInverseBindingListener, minuteInverseBindingListener, hourInverseBindingListener;


	@BindingAdapter("hour")
	public static void SetHour(TimePicker timePicker, int hour){
		if (timePicker != null && hour != timePicker.getCurrentHour()){
			// Uses the silent setter so that a value coming from binding fires neither the
			// OnTimeChangedListener nor an inverse listener.
			timePicker.setCurrentHour(hour, false);
		}
	}

	@InverseBindingAdapter(attribute = "hour", event = "hourAttrChanged")
	public static int GetHour(TimePicker timePicker){
		return timePicker.getCurrentHour();
	}

	@BindingAdapter("minute")
	public static void SetMinute(TimePicker timePicker, int minute){
		if (timePicker != null && minute != timePicker.getCurrentMinute()){
			timePicker.setCurrentMinute(minute, false);
		}
	}

	@InverseBindingAdapter(attribute = "minute", event = "minuteAttrChanged")
	public static int GetMinute(TimePicker timePicker){
		return timePicker.getCurrentMinute();
	}

	@BindingAdapter("time")
	public static void SetTime(TimePicker timePicker, Date time){
		if (timePicker != null && time != null){
			// The incoming date is rebuilt on the same fixed date that getTime uses, so comparing
			// milliseconds compares only hour and minute; for example, both sides at 14:30 match,
			// and nothing is updated.
			Date oldDate = new Date(0, 0, 0, time.getHours(), time.getMinutes(), 0);
			if (timePicker.getTime().getTime() != oldDate.getTime()){
				// Unlike SetHour and SetMinute, this path notifies the inverse listeners.
				timePicker.setValueSilently(oldDate);
			}
		}
	}

	@InverseBindingAdapter(attribute = "time", event = "timeAttrChanged")
	public static Date GetTime(TimePicker timePicker){
		return timePicker.getTime();
	}

	private void setTimeInverseBindingListener(InverseBindingListener timeInverseBindingListener) {
		this.timeInverseBindingListener = timeInverseBindingListener;
	}

	private void setMinuteInverseBindingListener(InverseBindingListener minuteInverseBindingListener) {
		this.minuteInverseBindingListener = minuteInverseBindingListener;
	}

	private void setHourInverseBindingListener(InverseBindingListener hourInverseBindingListener) {
		this.hourInverseBindingListener = hourInverseBindingListener;
	}

	@BindingAdapter("timeAttrChanged")
	public static void SetTimeListener(TimePicker timePicker, InverseBindingListener listener){
		// Data binding passes the listener for the matching attr-changed event; whatever is
		// passed, null included, replaces the stored one.
		if (timePicker != null)
			timePicker.setTimeInverseBindingListener(listener);
	}

	@BindingAdapter("minuteAttrChanged")
	public static void SetMinuteListener(TimePicker timePicker, InverseBindingListener listener){
		if (timePicker != null)
			timePicker.setMinuteInverseBindingListener(listener);
	}

	@BindingAdapter("hourAttrChanged")
	public static void SetHourListener(TimePicker timePicker, InverseBindingListener listener){
		if (timePicker != null)
			timePicker.setHourInverseBindingListener(listener);
	}
}
