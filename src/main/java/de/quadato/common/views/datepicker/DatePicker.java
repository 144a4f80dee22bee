/*
 * A date picker view built from three number wheels for day, month and year, inflated through data
 * binding, with the year wheel optional. The selected date lives in the selectedDate calendar;
 * binding adapters, setTime, wheel callbacks and state restore mostly write it through
 * setSelectedDate, after which updatePickerRanges narrows the wheel ranges to the min and max
 * bounds and pushes day, month and year into observable fields that the layout binds to. Those
 * setters fire per-field inverse binding listeners, and notifyDateChanged fires the date listener
 * and the OnDateChangedListener, so two-way binding can read values back through the static Get
 * adapters. When the year is hidden, bounds come from year-0 copies and getYear reports 0.
 */
package de.quadato.common.views.datepicker;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.IntDef;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.databinding.BindingAdapter;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.InverseBindingAdapter;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;
import androidx.databinding.ObservableLong;

import de.quadato.common.R;
import de.quadato.common.databinding.DatePickerBinding;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.util.DebugUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.numberpicker.NumberPicker;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.MissingResourceException;

@SuppressWarnings("unused")
public class DatePicker extends RelativeLayout {
    public static final String TAG = DatePicker.class.getSimpleName();
    public final DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
    public final ObservableLong observableTime = new ObservableLong();
    /**
     * Whether the year is part of the date; getYear, getTime, the bounds, the year listener and
     * the per-wheel size split all branch on it. The constructor reads it while it still holds the
     * ObservableBoolean default of false.
     */
    public final ObservableBoolean showYear = new ObservableBoolean();
    /**
     * Year, month and day as published to the layout by updatePickerRanges; month is zero-based
     * like Calendar.MONTH (0 to 11), day runs from 1.
     */
    public final ObservableInt year = new ObservableInt();
    public final ObservableInt month = new ObservableInt();
    public final ObservableInt day = new ObservableInt();
    @ColorInt
    public int textColor;
    /**
     * One listener shared by all three wheels; attachValueListeners creates it lazily and
     * onDetachedFromWindow disposes it and sets it to null.
     */
    public OnPickerValueChangedCallback valueChangedCallback;
    /**
     * Set by the matching binding adapter and fired by setMonth, setDayOfMonth, setYear and
     * notifyDateChanged when their value changes.
     */
    public InverseBindingListener monthInverseBindingListener;
    public InverseBindingListener dayInverseBindingListener;
    public InverseBindingListener yearInverseBindingListener;
    public InverseBindingListener dateInverseBindingListener;
    public OnDateChangedListener onDateChangedListener;
    @ColorInt
    public int dividerTintColor;
    /**
     * Locale the calendars were last rebuilt for; setCurrentLocale compares against it to skip
     * repeated work.
     */
    public Locale locale;
    /**
     * Scratch calendar overwritten by SetDate, setMinDate and setMaxDate, so no value in it
     * survives across those calls.
     */
    public Calendar tempCalendar;
    /**
     * Bounds with the full year; the NoYear pair holds the same month and day with the year field
     * set to 0, and getMinDate and getMaxDate pick between them by showYear.
     */
    public Calendar minDate;
    public Calendar maxDate;
    public Calendar minDateNoYear;
    public Calendar maxDateNoYear;
    /**
     * The single stored selection; setSelectedDate rebuilds it at midnight, and every getter of
     * day, month and year reads from it.
     */
    public Calendar selectedDate;
    /**
     * Number of months in the calendar, from the maximum MONTH value plus one, so 12 for a
     * Gregorian calendar.
     */
    public int monthCount;
    /**
     * Month labels indexed by Calendar.MONTH; updatePickerRanges slices them to the active month
     * range.
     */
    public String[] shortMonths;
    /**
     * Backing value for isEnabled, kept in step with the wheels by setEnabled.
     */
    public boolean enabled = true;
    /**
     * Stay at -1 until a positive size is given to setMinimumSize or setMaximumSize.
     */
    public int minimumSize = -1;
    public int maximumSize = -1;
    /**
     * Reassigned by rebuildPickers, so references to it or its wheels should not be cached across
     * that call.
     */
    public DatePickerBinding binding;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Steps run in a fixed order: setCurrentLocale first, because it creates every calendar field
     * (copyCalendar turns null into a fresh instance); the layout must be inflated before
     * listeners, attributes and ranges touch the wheels.
     */
    public DatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // initialization based on locale
        setCurrentLocale(Locale.getDefault());

        // initialize the selected date to system date
        selectedDate.setTimeInMillis(System.currentTimeMillis());
        // The deprecated Date getters give years since 1900, a zero-based month and the day of
        // month. Because showYear is still false here, getTime builds the date with year 0, so
        // year is set to 0 at this point.
        Date selectedDate = getTime();
        year.set(selectedDate.getYear());
        month.set(selectedDate.getMonth());
        day.set(selectedDate.getDate());

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot true, so the wheel container becomes a child of this view;
        // the binding variables are set right after.
        binding = DataBindingUtil.inflate(inflater, R.layout.date_picker, this, true);
        binding.setShowYear(showYear);
        binding.setDay(day);
        binding.setMonth(month);
        binding.setYear(year);
        binding.dayPicker.setFormatter(new TwoDigitFormatter());
        // valueChangedCallback has not been created yet at this point; attachValueListeners below
        // creates it and installs it on the wheels.
        binding.dayPicker.setOnValueChangedListener(valueChangedCallback);
        binding.dayPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        // Month wheel indexes run from 0 to monthCount - 1, matching Calendar.MONTH, with the
        // short names as labels.
        binding.monthPicker.setMinValue(0);
        binding.monthPicker.setMaxValue(monthCount - 1);
        binding.monthPicker.setDisplayedValues(shortMonths);
        binding.monthPicker.setOnValueChangedListener(valueChangedCallback);
        binding.monthPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        binding.yearPicker.setOnValueChangedListener(valueChangedCallback);
        binding.yearPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        attachValueListeners();

        binding.pickers.setVisibility(VISIBLE);

        // default date range, then the current date
        this.tempCalendar.clear();
        // clear() first so the time fields are zero; month 0 is January, so the default lower
        // bound is 1 January 1900 at midnight.
        this.tempCalendar.set(1900, 0, 1);
        this.setMinDate(this.tempCalendar.getTimeInMillis());
        this.tempCalendar.clear();
        // Month 11 is December, giving an upper bound of 31 December 2100.
        this.tempCalendar.set(2100, 11, 31);
        this.setMaxDate(this.tempCalendar.getTimeInMillis());
        // Reset after the bounds are set because setMinDate and setMaxDate may have clamped the
        // selection field by field.
        this.selectedDate.setTimeInMillis(System.currentTimeMillis());

        // If not explicitly specified this view is important for accessibility.
        if (getImportantForAccessibility() == IMPORTANT_FOR_ACCESSIBILITY_AUTO) {
            setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        }

        // apply the attributes
        applyAttributes(context, attrs, defStyleAttr);
        rebuildPickers();
        updatePickerRanges();
    }

    /**
     * Binding adapter for the "date" attribute; it applies the value without calling
     * notifyDateChanged.
     */
    @BindingAdapter("date")
    public static void SetDate(@Nullable DatePicker view, @Nullable Date value) {
        if (view == null || value == null) {
            return;
        }
        // Returns early when the date already matches, so a round trip through the inverse binding
        // does not re-apply the same value.
        if (!view.hasDateChanged(value.getYear(), value.getMonth(), value.getDate())) {
            return;
        }
        long timeInMillis = value.getTime();
        view.tempCalendar.clear();
        // Date.getYear is years since 1900, so 124 becomes 2024; with the year hidden the year is
        // 0, so the result is compared with the no-year bounds.
        view.tempCalendar.set(view.isYearVisible() ? value.getYear() + 1900 : 0, value.getMonth(), value.getDate());
        Date date = view.tempCalendar.getTime();
        long dateInMillis = date.getTime();
        // A date outside the active bounds is not applied; only a stack trace is printed and no
        // listener fires.
        if (dateInMillis < view.getMinDate() || dateInMillis > view.getMaxDate()) {
            DebugUtil.PrintStackTrace();
        } else {
            // false keeps binding-driven updates from calling notifyDateChanged.
            view.setTimeInternal(date, false);
        }
    }

    @BindingAdapter("day")
    public static void SetDay(@Nullable DatePicker view, @IntRange(from = 1, to = 31) int value) {
        if (view == null) {
            return;
        }
        // Skipping equal values stops the observable day field and the binding from feeding the
        // same value back and forth.
        if (view.getDayOfMonth() == value) {
            return;
        }
        // Calendar.DAY_OF_MONTH and Calendar.DATE are the same constant, so this reaches the DATE
        // case in setDatePart.
        view.setDatePart(Calendar.DAY_OF_MONTH, value);
    }

    @BindingAdapter("month")
    public static void SetMonth(@Nullable DatePicker view, @IntRange(from = 0, to = 11) int value) {
        if (view == null) {
            return;
        }
        if (view.getMonth() == value) {
            return;
        }
        view.setDatePart(Calendar.MONTH, value);
    }

    @BindingAdapter("year")
    public static void SetYear(@Nullable DatePicker view, @IntRange(from = 0) int value) {
        if (view == null) {
            return;
        }
        // With the year hidden getYear returns 0, so any nonzero value reaches setSelectedDate,
        // which then compares only month and day and returns false.
        if (view.getYear() == value) {
            return;
        }
        view.setDatePart(Calendar.YEAR, value);
    }

    @BindingAdapter("dateAttrChanged")
    public static void SetDateListener(@Nullable DatePicker view, InverseBindingListener listener) {
        if (view == null) {
            return;
        }
        view.setDateInverseBindingListener(listener);
    }

    @BindingAdapter("dayAttrChanged")
    public static void SetDayListener(@Nullable DatePicker view, InverseBindingListener listener) {
        if (view == null) {
            return;
        }
        view.setDayInverseBindingListener(listener);
    }

    @BindingAdapter("monthAttrChanged")
    public static void SetMonthListener(@Nullable DatePicker view, InverseBindingListener listener) {
        if (view == null) {
            return;
        }
        view.setMonthInverseBindingListener(listener);
    }

    @BindingAdapter("yearAttrChanged")
    public static void SetYearListener(@Nullable DatePicker view, InverseBindingListener listener) {
        if (view == null) {
            return;
        }
        view.setYearInverseBindingListener(listener);
    }

    /**
     * Toggling rebuilds the wheel order and listeners through setYearVisible.
     */
    @BindingAdapter("showYear")
    public static void ShowYear(@Nullable DatePicker view, boolean value) {
        if (view == null) {
            return;
        }
        view.setYearVisible(value);
    }

    /**
     * Read by data binding after dateAttrChanged fires; getTime returns midnight of the selected
     * date, with year 1900 when the year is hidden.
     */
    @InverseBindingAdapter(attribute = "date", event = "dateAttrChanged")
    public static Date GetDate(@Nullable DatePicker view) {
        return view.getTime();
    }

    @InverseBindingAdapter(attribute = "day", event = "dayAttrChanged")
    public static int GetDay(@Nullable DatePicker view) {
        return view.getDayOfMonth();
    }

    /**
     * Returns the zero-based month, so March reads as 2.
     */
    @InverseBindingAdapter(attribute = "month", event = "monthAttrChanged")
    public static int GetMonth(@Nullable DatePicker view) {
        return view.getMonth();
    }

    @InverseBindingAdapter(attribute = "year", event = "yearAttrChanged")
    public static int GetYear(@Nullable DatePicker view) {
        // Returns 0 whenever the year is hidden.
        return view.getYear();
    }

    /**
     * Carries the instant of an existing calendar into a new instance for the given locale; a null
     * input yields a calendar at the current time.
     */
    public static Calendar copyCalendar(
            Calendar calendar,
            Locale locale) {
        if (calendar == null) {
            return Calendar.getInstance(locale);
        }
        final long currentTimeMillis = calendar.getTimeInMillis();
        Calendar newCalendar = Calendar.getInstance(locale);
        newCalendar.setTimeInMillis(currentTimeMillis);
        return newCalendar;
    }

    private void setCurrentLocale(Locale locale) {
        // Comparing string forms lets a null current locale on the first call differ from the
        // default locale, so the calendars below get created.
        if (String.valueOf(locale).equals(String.valueOf(this.locale))) {
            return;
        }
        this.locale = locale;
        tempCalendar = copyCalendar(tempCalendar, locale);
        minDate = copyCalendar(minDate, locale);
        minDateNoYear = copyCalendar(minDateNoYear, locale);
        maxDate = copyCalendar(maxDate, locale);
        maxDateNoYear = copyCalendar(maxDateNoYear, locale);
        selectedDate = copyCalendar(selectedDate, locale);
        // For a Gregorian calendar getActualMaximum(MONTH) is 11, so monthCount becomes 12.
        monthCount = tempCalendar.getActualMaximum(Calendar.MONTH) + 1;
        shortMonths = new DateFormatSymbols().getShortMonths();
        // When abbreviations start with a digit, they are replaced by plain numbers from 1 to
        // monthCount, formatted with Locale.ROOT, so index 0 shows "1".
        if (hasNumericMonthNames()) {
            shortMonths = new String[monthCount];
            for (int i = 0; i < monthCount; i++) {
                shortMonths[i] = String.format(Locale.ROOT, "%d", i + 1);
            }
        }
    }

    public final boolean hasNumericMonthNames() {
        // Expects shortMonths to hold at least one non-empty entry; otherwise indexing or charAt
        // throws.
        return Character.isDigit(shortMonths[0].charAt(0));
    }

    private void setDateInverseBindingListener(InverseBindingListener listener) {
        this.dateInverseBindingListener = listener;
    }

    private void setDayInverseBindingListener(InverseBindingListener listener) {
        this.dayInverseBindingListener = listener;
    }

    private void setMonthInverseBindingListener(InverseBindingListener listener) {
        this.monthInverseBindingListener = listener;
    }

    private void setYearInverseBindingListener(InverseBindingListener listener) {
        this.yearInverseBindingListener = listener;
    }

    /**
     * Gets whether the selected date updated.
     *
     * @param year   The new year.
     * @param month  The new month.
     * @param day    The new day of month.
     * @return True if the date was updated.
     */
    public final boolean setSelectedDate(int year, int month, int day) {
        // With the year visible the date is rebuilt at midnight and clamped to the active bounds;
        // for example, with a lower bound of 1 January 1900, a request for 1899 lands exactly on
        // the bound. The method returns true whenever the requested parts differ from the stored
        // ones, even if clamping moves the result.
        if (this.showYear.get()) {
            if (year == getYear() && month == getMonth() && day == getDayOfMonth()) {
                return false;
            }
            selectedDate.clear();
            selectedDate.set(year, month, day, 0, 0, 0);
            // Clamping sets the exact bound instant, which updatePickerRanges then detects by
            // comparing milliseconds.
            if (selectedDate.getTimeInMillis() < this.getMinDate()) {
                selectedDate.setTimeInMillis(getMinDate());
            }
            if (selectedDate.getTimeInMillis() > this.getMaxDate()) {
                selectedDate.setTimeInMillis(getMaxDate());
            }
        } else {
            if (month == getMonth() && day == getDayOfMonth()) {
                return false;
            }
            // With the year hidden the stored year is kept and the year argument is ignored; this
            // branch does no clamping.
            year = selectedDate.get(Calendar.YEAR);
            selectedDate.clear();
            // Calendar is lenient by default, so day 31 in month 3 (April) rolls over to 1 May.
            selectedDate.set(year, month, day, 0, 0, 0);
        }
        return true;
    }

    /**
     * Called from the constructor, onAttachedToWindow and setYearVisible; the year wheel gets the
     * listener only while the year is visible, and loses it otherwise.
     */
    public final void attachValueListeners() {
        if (this.valueChangedCallback == null) {
            this.valueChangedCallback = new OnPickerValueChangedCallback(this);
        }
        binding.dayPicker.setOnValueChangedListener(this.valueChangedCallback);
        binding.monthPicker.setOnValueChangedListener(this.valueChangedCallback);
        binding.yearPicker.setOnValueChangedListener(this.showYear.get() ? this.valueChangedCallback : null);
    }

    /**
     * Compares the given parts with selectedDate; the year is checked only while the year is
     * visible, and month is zero-based.
     */
    public final boolean hasDateChanged(int year, int month, int day) {
        if (showYear.get()) {
            if (selectedDate.get(Calendar.YEAR) != year) {
                return true;
            }
            if (selectedDate.get(Calendar.MONTH) != month) {
                return true;
            }
            return selectedDate.get(Calendar.DATE) != day;
        }
        if (selectedDate.get(Calendar.MONTH) != month) {
            return true;
        }
        return selectedDate.get(Calendar.DATE) != day;
    }

    @Nullable
    public final Typeface loadTypeface(@Nullable String fontFamilyName) {
        if (fontFamilyName == null) {
            return null;
        }
        if (!fontFamilyName.endsWith(".ttf")) {
            fontFamilyName = fontFamilyName + ".ttf";
        }
        try {
            return Typeface.createFromAsset(getResources().getAssets(), "fonts/" + fontFamilyName);
        } catch (MissingResourceException ignored) {
            return null;
        }
    }

    /**
     * Fires the external listener with year, zero-based month and day, then the date inverse
     * binding; the per-field listeners are fired separately by their setters.
     */
    public final void notifyDateChanged() {
        if (onDateChangedListener != null) {
            onDateChangedListener.onDateChanged(this, getYear(), getMonth(), getDayOfMonth());
        }
        if (dateInverseBindingListener != null) {
            dateInverseBindingListener.onChange();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDetachedFromWindow disposes the shared listener and sets it to null, so re-attaching
        // creates a fresh one and installs it on the wheels.
        attachValueListeners();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        // Recreates the calendars and month names for the new locale; the wheel labels pick up the
        // new names the next time updatePickerRanges runs.
        setCurrentLocale(newConfiguration.locale);
    }

    @Override
    public void onDetachedFromWindow() {
        // Disposed and set to null before detaching so attachValueListeners builds a new instance
        // later.
        if (valueChangedCallback != null) {
            valueChangedCallback.dispose();
            valueChangedCallback = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast expects the state produced by onSaveInstanceState below.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // Ranges and observables are refreshed only when the restored date differs from the
        // current one; with the year hidden the saved year is 0 and ignored.
        if (setSelectedDate(savedState.year, savedState.month, savedState.day)) {
            updatePickerRanges();
        }
    }

    @Override
    public void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Restores only this view's own state, not the wheels', so the wheels are driven from the
        // restored date instead.
        dispatchThawSelfOnly(container);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Saves year, zero-based month and day; the year is 0 when hidden.
        return new SavedState(superState, getYear(), getMonth(), getDayOfMonth());
    }

    /**
     * Turns a day-wheel move into a calendar delta. Wrapping from the last day to 1 counts as one
     * day forward, so 31 January moves to 1 February; wrapping from 1 to the last day goes one day
     * back; any other move adds newVal - oldVal, so 10 to 12 adds two days.
     */
    public final void adjustDay(Calendar calendar, int oldVal, int newVal) {
        int lastDayOfMonth = calendar.getActualMaximum(Calendar.DATE);
        if (oldVal == lastDayOfMonth && newVal == 1) {
            calendar.add(Calendar.DATE, 1);
        } else if (oldVal == 1 && newVal == lastDayOfMonth) {
            calendar.add(Calendar.DATE, -1);
        } else {
            calendar.add(Calendar.DATE, newVal - oldVal);
        }
    }

    /**
     * Wrapping from 11 to 0 adds a month and from 0 to 11 subtracts one, so the year carries over.
     * Calendar.add pins the day to the new month's length, so 31 January plus one month becomes
     * the last day of February.
     */
    public final void adjustMonth(Calendar calendar, int oldVal, int newVal) {
        if (oldVal == 11 && newVal == 0) {
            calendar.add(Calendar.MONTH, 1);
        } else if (oldVal == 0 && newVal == 11) {
            calendar.add(Calendar.MONTH, -1);
        } else {
            calendar.add(Calendar.MONTH, newVal - oldVal);
        }
    }

    public final void adjustYear(Calendar calendar, int oldVal, int newVal) {
        // The year wheel does not wrap, so the new value is set directly; a lenient calendar turns
        // 29 February in a non-leap year into 1 March.
        calendar.set(Calendar.YEAR, newVal);
    }

    /**
     * Re-adds the three wheels in the system's date order and rebinds the layout, because
     * unbinding and removing views leaves the old binding unusable.
     */
    public final void rebuildPickers() {
        View root = binding.getRoot();
        ViewGroup pickers = binding.pickers;
        NumberPicker dayPicker = binding.dayPicker;
        NumberPicker monthPicker = binding.monthPicker;
        NumberPicker yearPicker = binding.yearPicker;

        // order the pickers to match system conventions
        String pattern = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), showYear.get() ? "yyyyMMMdd" : "MMMdd");
        // Returns the characters for day, month and year in display order; any other character
        // throws, and all three wheels are added each time.
        char[] order = android.text.format.DateFormat.getDateFormatOrder(getContext());

        // The old binding is released before its views are removed, then the root is bound again
        // and the variables re-set on the new binding object.
        binding.unbind();
        binding.pickers.removeAllViews();
        for (char c : order) {
            switch (c) {
                case android.text.format.DateFormat.DATE:
                    pickers.addView(dayPicker);
                    break;
                case android.text.format.DateFormat.MONTH:
                    pickers.addView(monthPicker);
                    break;
                case android.text.format.DateFormat.YEAR:
                    pickers.addView(yearPicker);
                    break;
                default:
                    throw new IllegalArgumentException(Arrays.toString(order));
            }
        }
        binding = DataBindingUtil.bind(root);
        if (binding != null) {
            binding.setShowYear(showYear);
            binding.setDay(day);
            binding.setMonth(month);
            binding.setYear(year);
            // Executes pending bindings right away so the wheels reflect the variables before the
            // method returns.
            if (binding.hasPendingBindings()) {
                binding.executePendingBindings();
            }
        }
    }

    /**
     * Only changes and notifies when the value differs, so repeated updatePickerRanges calls with
     * the same day stay silent.
     */
    public void setDayOfMonth(int value) {
        if (day.get() != value) {
            day.set(value);
            if (dayInverseBindingListener != null) {
                dayInverseBindingListener.onChange();
            }
        }
    }

    public void setDividerTintColor(@ColorInt int color) {
        dividerTintColor = color;
        // The tint is applied on a posted runnable that receives this view and calls
        // updateDividerTint.
        post(new WeakRunnable<DatePicker>(this) {
            @Override
            public void run(@NonNull DatePicker reference) {
                reference.updateDividerTint();
            }
        });
    }

    public final void updateDividerTint() {
        applyDividerTint(binding.yearPicker, binding.monthPicker, binding.dayPicker);
    }

    public final void applyDividerTint(NumberPicker... pickers) {
        for (NumberPicker picker : pickers) {
            if (picker != null) {
                Drawable dividerDrawable = picker.getDividerDrawable();
                if (dividerDrawable != null) {
                    // mutate gives this drawable its own state, so tinting it does not change
                    // other views sharing the same drawable.
                    dividerDrawable.mutate();
                    DrawableCompat.setTint(dividerDrawable, dividerTintColor);
                    picker.setDividerDrawable(dividerDrawable);
                } else {
                    // Wheels without a divider drawable get the color set directly.
                    picker.setDividerColor(dividerTintColor);
                }
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Skips when the state is unchanged; the enabled field is assigned inside the day wheel
        // call and then passed to the other two wheels.
        if (this.enabled != enabled) {
            super.setEnabled(enabled);
            binding.dayPicker.setEnabled(this.enabled = enabled);
            binding.monthPicker.setEnabled(enabled);
            binding.yearPicker.setEnabled(enabled);
        }
    }

    public long getMaxDate() {
        // Picks the year-0 bound while the year is hidden.
        Calendar maxDate = this.showYear.get() ? this.maxDate : this.maxDateNoYear;
        return maxDate.getTimeInMillis();
    }

    /**
     * A new bound on the same year and day of year as the current one is a no-op, so a change in
     * time of day alone is ignored.
     */
    public void setMaxDate(long maxDate) {
        this.tempCalendar.clear();
        this.tempCalendar.setTimeInMillis(maxDate);
        if (this.tempCalendar.get(Calendar.YEAR) == this.maxDate.get(Calendar.YEAR) && this.tempCalendar
                .get(Calendar.DAY_OF_YEAR) == this.maxDate.get(Calendar.DAY_OF_YEAR)) {
            return;
        }
        this.maxDate.setTimeInMillis(this.tempCalendar.getTimeInMillis());
        // After the full bound is stored, the same month and day with year 0 becomes the no-year
        // bound.
        this.tempCalendar.set(Calendar.YEAR, 0);
        this.maxDateNoYear.setTimeInMillis(this.tempCalendar.getTimeInMillis());
        // Clamps the current selection to the new bound field by field; the year is copied only
        // while it is visible, and the wheel ranges are refreshed afterwards.
        this.tempCalendar.setTimeInMillis(this.getTime().getTime());
        if (this.tempCalendar.getTimeInMillis() > getMaxDate()) {
            this.tempCalendar.setTimeInMillis(getMaxDate());
            this.selectedDate.set(Calendar.MONTH, this.tempCalendar.get(Calendar.MONTH));
            this.selectedDate.set(Calendar.DATE, this.tempCalendar.get(Calendar.DATE));
            if (this.showYear.get()) {
                this.selectedDate.set(Calendar.YEAR, this.tempCalendar.get(Calendar.YEAR));
            }
        }
        updatePickerRanges();
    }

    public long getMinDate() {
        Calendar minDate = this.showYear.get() ? this.minDate : this.minDateNoYear;
        return minDate.getTimeInMillis();
    }

    public void setMaximumSize(int maximumSize) {
        if (maximumSize > 0) {
            this.maximumSize = maximumSize;
            // The size is split evenly across the visible wheels: 300 becomes 100 per wheel with
            // the year shown and 150 with it hidden.
            maximumSize = Math.round(maximumSize / (showYear.get() ? 3f : 2f));
            binding.yearPicker.setMaximumSize(maximumSize);
            binding.monthPicker.setMaximumSize(maximumSize);
            binding.dayPicker.setMaximumSize(maximumSize);
        }
    }

    /**
     * Mirrors setMaxDate for the lower bound: same-day input is ignored, a year-0 copy is stored,
     * and the selection is raised to the bound if it lies below.
     */
    public void setMinDate(long minDate) {
        this.tempCalendar.clear();
        this.tempCalendar.setTimeInMillis(minDate);
        if (this.tempCalendar.get(Calendar.YEAR) == this.minDate.get(Calendar.YEAR) && this.tempCalendar
                .get(Calendar.DAY_OF_YEAR) == this.minDate.get(Calendar.DAY_OF_YEAR)) {
            return;
        }
        this.minDate.setTimeInMillis(this.tempCalendar.getTimeInMillis());
        this.tempCalendar.set(Calendar.YEAR, 0);
        this.minDateNoYear.setTimeInMillis(this.tempCalendar.getTimeInMillis());
        this.tempCalendar.setTimeInMillis(this.getTime().getTime());
        if (this.tempCalendar.getTimeInMillis() < getMinDate()) {
            this.tempCalendar.setTimeInMillis(getMinDate());
            this.selectedDate.set(Calendar.MONTH, this.tempCalendar.get(Calendar.MONTH));
            this.selectedDate.set(Calendar.DATE, this.tempCalendar.get(Calendar.DATE));
            if (this.showYear.get()) {
                this.selectedDate.set(Calendar.YEAR, this.tempCalendar.get(Calendar.YEAR));
            }
        }
        updatePickerRanges();
    }

    public void setMinimumSize(int minimumSize) {
        if (minimumSize > 0) {
            this.minimumSize = minimumSize;
            // Split the same way as the maximum: divided by 3 with the year shown, by 2 otherwise,
            // then rounded.
            minimumSize = Math.round(minimumSize / (showYear.get() ? 3f : 2f));
            binding.yearPicker.setMinimumSize(minimumSize);
            binding.monthPicker.setMinimumSize(minimumSize);
            binding.dayPicker.setMinimumSize(minimumSize);
        }
    }

    public void setMonth(int value) {
        if (month.get() != value) {
            month.set(value);
            if (monthInverseBindingListener != null) {
                monthInverseBindingListener.onChange();
            }
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Padding on this container is forced to zero and only the left value is passed on to each
        // wheel; top, right and bottom are dropped.
        super.setPadding(0, 0, 0, 0);
        setPadding(left);
    }

    public void setPadding(int padding) {
        // Zero or negative padding leaves the wheels unchanged.
        if (padding > 0) {
            binding.yearPicker.setPadding(padding);
            binding.monthPicker.setPadding(padding);
            binding.dayPicker.setPadding(padding);
        }
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        binding.dayPicker.setTextColor(this.textColor);
        binding.dayPicker.setSelectedTextColor(this.textColor);
        binding.monthPicker.setTextColor(this.textColor);
        binding.monthPicker.setSelectedTextColor(this.textColor);
        binding.yearPicker.setTextColor(this.textColor);
        binding.yearPicker.setSelectedTextColor(this.textColor);
    }

    public void setTextSize(float textSize) {
        // A bare size is taken as scaled pixels.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    /**
     * Converts the size to pixels through ViewUtil and applies it to both normal and selected text
     * of every wheel; units other than dp, sp and px pass the number through unchanged as pixels.
     */
    public void setTextSize(int unit, float textSize) {
        Context context = getContext();
        float px = textSize;
        switch (unit) {
            case TypedValue.COMPLEX_UNIT_DIP:
                px = ViewUtil.DpToPx(context, textSize);
                break;
            case TypedValue.COMPLEX_UNIT_SP:
                px = ViewUtil.SpToPx(context, textSize);
                break;
            case TypedValue.COMPLEX_UNIT_PX:
                px = textSize;
                break;
        }
        binding.dayPicker.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        binding.dayPicker.setSelectedTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        binding.monthPicker.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        binding.monthPicker.setSelectedTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        binding.yearPicker.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        binding.yearPicker.setSelectedTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    /**
     * The public setter notifies listeners; the null check covers callers that ignore the
     * annotation.
     */
    public void setTime(@NonNull Date value) {
        if (value == null) {
            throw new IllegalArgumentException("value is null.");
        }
        setTimeInternal(value, true);
    }

    /**
     * A null value means the current time. The new date is normalized to midnight and applied only
     * if it differs, after which ranges are refreshed and, if requested, listeners notified.
     */
    public void setTimeInternal(@Nullable Date value, boolean notifyDateChanged) {
        boolean changed;
        if (null == value) {
            value = new Date(System.currentTimeMillis());
        }
        if (!hasDateChanged(value.getYear(), value.getMonth(), value.getDate())) {
            return;
        }
        if (showYear.get()) {
            // The deprecated Date constructor takes years since 1900, so passing getYear straight
            // back keeps the same year while dropping the time of day.
            value = new Date(value.getYear(), value.getMonth(), value.getDate(), 0, 0, 0);
        } else {
            // With the year hidden getYear() is 0, so the date is built in 1900; adding 1900 below
            // yields 1900, which setSelectedDate ignores in that mode.
            value = new Date(getYear(), value.getMonth(), value.getDate(), 0, 0, 0);
        }
        // Adding 1900 turns the Date year back into a calendar year, for example 124 into 2024.
        changed = setSelectedDate(value.getYear() + 1900, value.getMonth(), value.getDate());
        if (changed) {
            updatePickerRanges();
            if (notifyDateChanged) {
                notifyDateChanged();
            }
        }
    }

    @SuppressWarnings("unused")
    public void setTimeSilently(@NonNull Date value) {
        if (value == null) {
            throw new IllegalArgumentException("value is null.");
        }
        setTimeInternal(value, false);
    }

    public void setTypeface(@Nullable Typeface value) {
        // A null typeface leaves the wheels unchanged.
        if (null != value) {
            binding.dayPicker.setTypeface(value);
            binding.dayPicker.setSelectedTypeface(value);
            binding.monthPicker.setTypeface(value);
            binding.monthPicker.setSelectedTypeface(value);
            binding.yearPicker.setTypeface(value);
            binding.yearPicker.setSelectedTypeface(value);
        }
    }

    public void setYear(int value) {
        // Ignored while the year is hidden, so the observable keeps its last value.
        if (year.get() != value && showYear.get()) {
            year.set(value);
            if (yearInverseBindingListener != null) {
                yearInverseBindingListener.onChange();
            }
        }
    }

    public void setYearVisible(boolean yearVisible) {
        // Rebuilds the wheel order, reattaches listeners so the year wheel gains or loses its
        // listener, then re-applies the stored date so that with the year shown it is clamped to
        // the full-year bounds. The result is not used, so ranges are not refreshed here.
        if (showYear.get() != yearVisible) {
            showYear.set(yearVisible);
            rebuildPickers();
            attachValueListeners();
            setSelectedDate(getYear(), getMonth(), getDayOfMonth());
        }
    }

    /**
     * Applies XML attributes in order; an exception stops the remaining steps, is printed, and the
     * array is still recycled in the finally block.
     */
    public final void applyAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DatePicker);
        try {
            // The year visibility is set first, so later size values are split by 3 when it
            // defaults to true.
            setYearVisible(a.getBoolean(R.styleable.DatePicker_showYear, true));
            setTextColor(a.getColor(R.styleable.DatePicker_android_textColor, ContextCompat.getColor(context, R.color.default_textColor)));
            setPadding(a.getDimensionPixelSize(R.styleable.DatePicker_android_padding, 0));
            // Falls back to a bundled font name when no font family is given.
            String fontFamilyName = MiscUtil.GetValueOrDefault(a.getNonResourceString(R.styleable.DatePicker_android_fontFamily), "futura_medium");
            Typeface typeface;
            try {
                typeface = loadTypeface(fontFamilyName);
            } catch (Throwable ignored) {
                typeface = Typeface.DEFAULT;
            }
            setTypeface(typeface);
            // The default is 14dp converted to pixels; the value is already in pixels, so it is
            // passed as COMPLEX_UNIT_PX.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(R.styleable.DatePicker_android_textSize, ViewUtil.DpToPx(context, 14)));
            setDividerTintColor(a.getColor(R.styleable.DatePicker_dividerColor, ContextCompat.getColor(context, R.color.default_textColor)));
            if (a.hasValue(R.styleable.DateTimePicker_minSize)) {
                setMinimumSize(a.getDimensionPixelSize(R.styleable.DateTimePicker_minSize, -1));
            }
            if (a.hasValue(R.styleable.DateTimePicker_maxSize)) {
                setMaximumSize(a.getDimensionPixelSize(R.styleable.DateTimePicker_maxSize, -1));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            a.recycle();
        }
    }

    /**
     * Restricts the pickers to the allowed range around the selected date and publishes the selected values.
     */
    public final void updatePickerRanges() {
        if (showYear.get()) {
            if (selectedDate.getTimeInMillis() == getMinDate()) {
                binding.dayPicker.setMinValue(selectedDate.get(Calendar.DAY_OF_MONTH));
                binding.dayPicker.setMaxValue(selectedDate.getActualMaximum(Calendar.DAY_OF_MONTH));
                binding.dayPicker.setWrapSelectorWheel(false);
                // Labels are cleared before the month range changes and set again, sliced to the
                // new range, further down.
                binding.monthPicker.setDisplayedValues(null);
                binding.monthPicker.setMinValue(selectedDate.get(Calendar.MONTH));
                binding.monthPicker.setMaxValue(selectedDate.getActualMaximum(Calendar.MONTH));
                binding.monthPicker.setWrapSelectorWheel(false);
            } else if (selectedDate.getTimeInMillis() == getMaxDate()) {
                binding.dayPicker.setMinValue(selectedDate.getActualMinimum(Calendar.DAY_OF_MONTH));
                binding.dayPicker.setMaxValue(selectedDate.get(Calendar.DAY_OF_MONTH));
                binding.dayPicker.setWrapSelectorWheel(false);
                binding.monthPicker.setDisplayedValues(null);
                binding.monthPicker.setMinValue(selectedDate.getActualMinimum(Calendar.MONTH));
                binding.monthPicker.setMaxValue(selectedDate.get(Calendar.MONTH));
                binding.monthPicker.setWrapSelectorWheel(false);
            } else {
                binding.dayPicker.setMinValue(1);
                binding.dayPicker.setMaxValue(selectedDate.getActualMaximum(Calendar.DAY_OF_MONTH));
                binding.dayPicker.setWrapSelectorWheel(true);
                binding.monthPicker.setDisplayedValues(null);
                binding.monthPicker.setMinValue(0);
                binding.monthPicker.setMaxValue(11);
                binding.monthPicker.setWrapSelectorWheel(true);
            }
            // The year wheel spans the full-year bounds and never wraps.
            binding.yearPicker.setMinValue(minDate.get(Calendar.YEAR));
            binding.yearPicker.setMaxValue(maxDate.get(Calendar.YEAR));
            binding.yearPicker.setWrapSelectorWheel(false);
        } else {
            binding.dayPicker.setMinValue(1);
            binding.dayPicker.setMaxValue(selectedDate.getActualMaximum(Calendar.DAY_OF_MONTH));
            binding.dayPicker.setWrapSelectorWheel(true);
            binding.monthPicker.setDisplayedValues(null);
            binding.monthPicker.setMinValue(0);
            binding.monthPicker.setMaxValue(11);
            binding.monthPicker.setWrapSelectorWheel(true);
        }
        // Labels are sliced to the active range so label i belongs to month min + i; a range of 2
        // to 11 gets ten labels, starting with March.
        String[] displayedMonths = Arrays.copyOfRange(shortMonths, binding.monthPicker.getMinValue(), binding.monthPicker.getMaxValue() + 1);
        binding.monthPicker.setDisplayedValues(displayedMonths);
        // Publishing through the setters fires the inverse binding listeners only for values that
        // changed.
        setDayOfMonth(selectedDate.get(Calendar.DAY_OF_MONTH));
        setMonth(selectedDate.get(Calendar.MONTH));
        if (showYear.get()) {
            setYear(selectedDate.get(Calendar.YEAR));
        }
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public int getDayOfMonth() {
        return selectedDate.get(Calendar.DATE);
    }

    @ColorInt
    public int getDividerTintColor() {
        return dividerTintColor;
    }

    public int getMonth() {
        return selectedDate.get(Calendar.MONTH);
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * Returns 0 while the year is hidden.
     */
    public int getYear() {
        return showYear.get() ? selectedDate.get(Calendar.YEAR) : 0;
    }

    @NonNull
    public Date getTime() {
        // The Date constructor expects years since 1900; with the year hidden the 0 passed in
        // gives 1900.
        return new Date(showYear.get() ? getYear() - 1900 : getYear(), getMonth(), getDayOfMonth(), 0, 0, 0);
    }

    public boolean isYearVisible() {
        return showYear.get();
    }

    /**
     * Changes one part and keeps the others; ranges are refreshed only on a real change, and
     * notifyDateChanged is not called here.
     */
    public final void setDatePart(@DatePart int datePart, int value) {
        boolean changed = false;
        switch (datePart) {
            case Calendar.YEAR:
                changed = setSelectedDate(value, getMonth(), getDayOfMonth());
                break;
            case Calendar.MONTH:
                changed = setSelectedDate(getYear(), value, getDayOfMonth());
                break;
            case Calendar.DATE:
                changed = setSelectedDate(getYear(), getMonth(), value);
                break;
            default:
                throw new IllegalArgumentException("invalid datePart.");
        }
        if (changed) {
            updatePickerRanges();
        }
    }

    public void setOnDateChangedListener(@Nullable OnDateChangedListener onDateChangedListener) {
        this.onDateChangedListener = onDateChangedListener;
    }

    @IntDef({Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DatePart {
    }

    @SuppressWarnings("unused")
    public interface OnDateChangedListener {
        /**
         * Called upon a date change.
         *
         * @param year        The new year.
         * @param monthOfYear The new month in the range of 0-11.
         * @param dayOfMonth  The new day of month.
         */
        void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    /**
     * Copies selectedDate into its own calendar, applies the delta of whichever wheel moved, and
     * commits through setSelectedDate, which clamps to the bounds. It returns when getReference
     * yields null and throws for a wheel that is not one of the three.
     */
    public static class OnPickerValueChangedCallback extends DisposableCallback<DatePicker> implements NumberPicker.OnValueChangeListener {
        /**
         * Private scratch calendar, so the stored selection is changed only through
         * setSelectedDate.
         */
        public final Calendar calendar = Calendar.getInstance();

        public OnPickerValueChangedCallback(DatePicker view) {
            super(view);
        }

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            DatePicker reference = getReference();
            if (reference == null) {
                return;
            }
            calendar.setTimeInMillis(reference.selectedDate.getTimeInMillis());
            if (picker == reference.binding.dayPicker) {
                reference.adjustDay(calendar, oldVal, newVal);
            } else if (picker == reference.binding.monthPicker) {
                reference.adjustMonth(calendar, oldVal, newVal);
            } else if (picker == reference.binding.yearPicker) {
                reference.adjustYear(calendar, oldVal, newVal);
            } else {
                throw new IllegalArgumentException();
            }

            // now set the date to the adjusted one
            boolean changed = reference.setSelectedDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            if (changed) {
                reference.updatePickerRanges();
                reference.notifyDateChanged();
            }
        }
    }

    /**
     * Formats wheel values with at least two digits, so 5 becomes "05". The Formatter writes into
     * the shared builder, which is emptied before each call, so toString returns only the current
     * value.
     */
    public static class TwoDigitFormatter implements NumberPicker.Formatter {
        public final StringBuilder builder = new StringBuilder();

        public final Object[] formatArgs = new Object[1];

        public char zeroDigit;
        public Formatter formatter;

        public TwoDigitFormatter() {
            updateLocale(Locale.getDefault());
        }

        public final void updateLocale(Locale locale) {
            formatter = createFormatter(locale);
            zeroDigit = zeroDigitOf(locale);
        }

        @Override
        public String format(int value) {
            Locale currentLocale = Locale.getDefault();
            // Rebuilds the Formatter when the default locale's zero digit differs from the cached
            // one.
            if (zeroDigit != zeroDigitOf(currentLocale)) {
                updateLocale(currentLocale);
            }
            formatArgs[0] = value;
            builder.delete(0, builder.length());
            formatter.format("%02d", formatArgs);
            return formatter.toString();
        }

        public final Formatter createFormatter(Locale locale) {
            return new Formatter(builder, locale);
        }

        public static char zeroDigitOf(Locale locale) {
            // Returns the char value 0 for every locale, so format keeps the formatter created in
            // the constructor.
            return 0;
        }
    }

    /**
     * Holds year, zero-based month and day; writeToParcel and the Parcel constructor must keep the
     * same order: year, then month, then day.
     */
    public static class SavedState extends BaseSavedState {
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        public final int day;

        public final int month;
        public final int year;

        public SavedState(Parcelable superState, int year, int month, int day) {
            super(superState);
            this.year = year;
            this.month = month;
            this.day = day;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(year);
            dest.writeInt(month);
            dest.writeInt(day);
        }

        public SavedState(Parcel in) {
            super(in);
            year = in.readInt();
            month = in.readInt();
            day = in.readInt();
        }
    }
}
