/*
 * Builds a compound view with three NumberPickers for picking a week ordinal, a weekday and a
 * month, and wires it into Android data binding. The current choice lives in three observable ints
 * that are bound into the inflated layout. A picker change goes through
 * OnPickerValueChangedCallback into setValues, which then fires the OnWeekDayChangedListener and
 * all three inverse-binding listeners. Binding adapters and public setters write the same
 * observables from outside. Display names come from the locale's DateFormatSymbols and a string
 * resource, and are rebuilt on configuration change and state restore. The change callback is
 * disposed on detach and recreated on attach.
 */
package de.quadato.common.views.weekdaypicker;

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
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.IntDef;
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
import de.quadato.common.databinding.WeekPickerBinding;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.types.DisposableCallback;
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
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Objects;

public class WeekDayPicker extends RelativeLayout {
    /**
     * Part selectors for setDatePart: WEEK, DAY and MONTH choose which of the three values gets
     * replaced while the other two are kept.
     */
    public static final int WEEK = 0x00;
    public static final int DAY = 0x01;
    public static final int MONTH = 0x02;

    @IntDef({WEEK, DAY, MONTH})
    @Retention(RetentionPolicy.SOURCE)
    private @interface WeekDay
    {}

    @IntDef({FIRST, SECOND, THIRD, FOURTH, LAST})
    @Retention(RetentionPolicy.SOURCE)
    private @interface WeekDayPart {}

    /**
     * Week ordinals used as values of the week part. They share their numbers with the part
     * selectors above, so a plain int does not show which meaning it carries.
     */
    public static final int FIRST = 0x00;
    public static final int SECOND = 0x01;
    public static final int THIRD = 0x02;
    public static final int FOURTH = 0x03;
    /**
     * LAST is what getWeek returns when observableWeek holds 0, which is week picker index 0,
     * because getWeek subtracts one.
     */
    public static final int LAST = -1;

    @IntDef({FIRST, SECOND, THIRD, FOURTH})
    @Retention(RetentionPolicy.SOURCE)
    private @interface Week {}

    @IntDef({FIRST, SECOND, THIRD, FOURTH})
    @Retention(RetentionPolicy.SOURCE)
    private @interface Month {}

    private final static String TAG = WeekDayPicker.class.getSimpleName();
    private final @NonNull WeekPickerBinding binding;

    private final DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
    private final ObservableLong observableTimeMillis = new ObservableLong();
    private final ObservableBoolean observableEnabled = new ObservableBoolean();
    /**
     * Holds the week plus one, which matches the week picker's index. setValues and setWeek add
     * the one and getWeek removes it.
     */
    private final ObservableInt observableWeek = new ObservableInt();
    /**
     * Holds a Calendar weekday constant (SUNDAY is 1), which matches the day picker's value range
     * that starts at Calendar.SUNDAY.
     */
    private final ObservableInt observableDay = new ObservableInt();
    /**
     * Zero-based month index, from 0 to the calendar's actual maximum month, matching the month
     * picker's range.
     */
    private final ObservableInt observableMonth = new ObservableInt();

    private @ColorInt int textColor;
    private @ColorInt int dividerTintColor;
    private OnWeekDayChangedListener weekDayChangedListener;
    private OnPickerValueChangedCallback pickerValueChangedCallback;
    private Locale currentLocale;
    /**
     * Mirrors the enabled state so that setEnabled can skip calls that change nothing and
     * isEnabled can answer without asking the superclass.
     */
    private boolean enabled = true;

    private String[] monthDisplayNames;
    private String[] dayDisplayNames;
    private String[] weekDisplayNames;

    /**
     * Set by the "...AttrChanged" binding adapters; each stays null until a two-way binding is
     * attached, and every caller checks for null.
     */
    private InverseBindingListener dayInverseBindingListener;
    private InverseBindingListener monthInverseBindingListener;
    private InverseBindingListener weekInverseBindingListener;


    public WeekDayPicker(Context context)
    {
        this(context, null);
    }

    public WeekDayPicker(Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * The locale must be set before the pickers are configured, because the name arrays decide
     * each picker's maximum value. For example, 7 weekday names plus the unused entry 0 give a day
     * range of 1 to 7, and 12 month names give a month range of 0 to 11.
     */
    public WeekDayPicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        setCurrentLocale(Locale.getDefault());

        // Inflates the layout and attaches it to this view, so the binding's picker fields exist
        // from here on.
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.week_picker, this, true);
        init();

        binding.weekPicker.setMinValue(0);
        binding.weekPicker.setMaxValue(weekDisplayNames.length - 1);
        binding.weekPicker.setValue(0);
        // pickerValueChangedCallback is still null at this point. setPickerListeners further down
        // creates it and attaches it to all three pickers.
        binding.weekPicker.setOnValueChangedListener(pickerValueChangedCallback);
        binding.weekPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        binding.dayPicker.setMinValue(Calendar.SUNDAY);
        binding.dayPicker.setMaxValue(dayDisplayNames.length - 1);
        binding.dayPicker.setValue(0);
        binding.dayPicker.setOnValueChangedListener(pickerValueChangedCallback);
        binding.dayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        binding.monthPicker.setMinValue(0);
        binding.monthPicker.setMaxValue(monthDisplayNames.length - 1);
        binding.monthPicker.setValue(0);
        binding.monthPicker.setOnValueChangedListener(pickerValueChangedCallback);
        binding.monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Applied after min and max are set, so each picker's range and its names array have
        // matching lengths.
        applyDisplayedValues();

        binding.setWeek(observableWeek);
        binding.setDay(observableDay);
        binding.setMonth(observableMonth);

        setPickerListeners();

        binding.pickers.setVisibility(View.VISIBLE);

        // An explicit accessibility setting from the caller is left alone; only the AUTO default
        // is upgraded to YES.
        if (getImportantForAccessibility() == IMPORTANT_FOR_ACCESSIBILITY_AUTO) {
            setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        }

        // Styled attributes come last because they set text color, size, typeface and divider tint
        // on pickers that must already exist.
        applyStyledAttributes(context, attrs, defStyleAttr);
    }

    /**
     * Locales are compared by their string forms, so repeated calls with an equal locale do no
     * work. On the first call currentLocale is null, whose string "null" never matches a real
     * locale, so the names are always built once.
     */
    private void setCurrentLocale(@NonNull Locale locale) {
        if (!String.valueOf(locale).equals(String.valueOf(currentLocale))) {
            currentLocale = locale;

            final Calendar calendar = createCalendar(null, currentLocale);
            final int c = calendar.getActualMaximum(Calendar.MONTH);

            // getShortMonths has thirteen entries, the last for Calendar.UNDECIMBER, so only the
            // c + 1 months of this calendar are kept.
            monthDisplayNames = Arrays.copyOf((new DateFormatSymbols()).getShortMonths(), c + 1);
            // getShortWeekdays is indexed by Calendar.SUNDAY..SATURDAY (1..7), so entry 0 is not a
            // weekday name and dayPicker starts at 1.
            dayDisplayNames = (new DateFormatSymbols()).getShortWeekdays();
            weekDisplayNames = getResources().getStringArray(R.array.weekDayPicker_week_values);

            // If the locale's first short month name begins with a digit, all month names are
            // replaced by plain numbers 1 to c + 1, formatted with Locale.ROOT so the digits stay
            // ASCII.
            if (hasNumericMonthNames())
            {
                monthDisplayNames = new String[c + 1];
                for (int i = 0; i < monthDisplayNames.length; ++i)
                    monthDisplayNames[i] = String.format(Locale.ROOT, "%d", i + 1);
            }
        }
    }

    /**
     * Reuses an existing callback and only creates one after a detach has disposed it. It then
     * attaches the callback to all three pickers.
     */
    private void setPickerListeners() {
        if (pickerValueChangedCallback == null)
            pickerValueChangedCallback = new OnPickerValueChangedCallback(this);

        binding.dayPicker.setOnValueChangedListener(pickerValueChangedCallback);
        binding.monthPicker.setOnValueChangedListener(pickerValueChangedCallback);
        binding.weekPicker.setOnValueChangedListener(pickerValueChangedCallback);
    }

    private void applyDisplayedValues() {
        binding.weekPicker.setDisplayedValues(weekDisplayNames);
        // Leaves out entry 0 of the weekday names, so the displayed list starts at Sunday and
        // lines up with the day picker's minimum of Calendar.SUNDAY.
        binding.dayPicker.setDisplayedValues(Arrays.copyOfRange(dayDisplayNames, Calendar.SUNDAY, dayDisplayNames.length));
        binding.monthPicker.setDisplayedValues(monthDisplayNames);
    }

    /**
     * Appends ".ttf" when it is missing and loads the file from the assets folder "fonts/". For
     * example, "a" becomes "fonts/a.ttf". It returns null only when the MissingResourceException
     * path is taken.
     */
    private @Nullable Typeface loadTypeface(@NonNull String typefaceName) {
        Typeface tf = null;
        if (typefaceName != null) {
            if (!typefaceName.endsWith(".ttf"))
                typefaceName += ".ttf";

            try {
                tf = Typeface.createFromAsset(getResources().getAssets(), "fonts/" + typefaceName);
            } catch (MissingResourceException e) {
                // no such font asset, fall back to null
            }
        }
        return tf;
    }

    /**
     * Passes the current week, day and month, read back through the getters, so the week arrives
     * already reduced by one.
     */
    private void notifyWeekDayChanged() {
        if (weekDayChangedListener != null)
            weekDayChangedListener.onWeekDayChanged(this, getWeek(), getDay(), getMonth());
    }

    /**
     * Rebuilds the name arrays for the default locale and pushes them into the pickers. Called
     * from the constructor and again before restoring saved values.
     */
    protected void init()
    {
        setCurrentLocale(Locale.getDefault());
        applyDisplayedValues();
    }

    private void applyStyledAttributes(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // Font, size and divider are read from DatePicker_ attribute indices on the array obtained
        // for the WeekDayPicker styleable.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WeekDayPicker);
        try {
            setTextColor(typedArray.getColor(R.styleable.DatePicker_android_textColor, ContextCompat.getColor(context, R.color.default_textColor)));

            // The size is applied only when the attribute is present, and it is passed in pixels,
            // so setTextSize converts nothing.
            if (typedArray.hasValue(R.styleable.DatePicker_android_textSize))
                setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimensionPixelSize(R.styleable.DatePicker_android_textSize, 0));

            @NonNull String fontFamily = MiscUtil.GetValueOrDefault(typedArray.getNonResourceString(R.styleable.DatePicker_android_fontFamily), "futura_medium");
            Typeface tf;

            // Any throwable from loading, including ones loadTypeface does not catch itself, falls
            // back to Typeface.DEFAULT. A null result is passed on, and setTypeface ignores it.
            try {
                tf = loadTypeface(fontFamily);
            } catch (Throwable throwable) {
                tf = Typeface.DEFAULT;
            }

            setTypeface(tf);
            setDividerTintColor(typedArray.getColor(R.styleable.DatePicker_dividerColor, ContextCompat.getColor(context, R.color.default_textColor)));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            // The TypedArray is recycled in every case, even when applying an attribute throws and
            // the error is only printed.
            typedArray.recycle();
        }
    }

    /**
     * Returns false and writes nothing when all three values already equal the current ones.
     * Callers use the result to decide whether to notify. For example, with week 0, day 2 and
     * month 5 current, setValues(1, 2, 5) stores 2 in observableWeek and returns true.
     */
    private boolean setValues(int week, int day, int month)
    {
        if (
            week == getWeek() &&
            month == getMonth() &&
            day == getDay())
          return false;
        observableWeek.set(week + 1);
        observableDay.set(day);
        observableMonth.set(month);
        return true;
    }

    /**
     * Replaces one part and keeps the other two at their current values. The result of setValues
     * is dropped, so no listener is notified. Any part other than WEEK, DAY or MONTH throws.
     */
    private void setDatePart(@WeekDayPart int part, int value) {
        switch (part)
        {
            case DAY: {
                setValues(getWeek(), value, getMonth());
            } break;

            case MONTH: {
                setValues(getWeek(), getDay(), value);
            } break;

            case WEEK: {
                setValues(value, getDay(), getMonth());
            } break;

            default:
                throw new IllegalArgumentException("invalid datePart.");
        }
    }

    /**
     * Binding adapter for the week value. It writes only when the value differs, which keeps a
     * binding from writing back the value it just read.
     */
    @BindingAdapter("week")
    public static void SetWeek(WeekDayPicker datePicker, int week) {
        if (datePicker != null && datePicker.getWeek() != week)
            datePicker.setDatePart(WEEK, week);
    }

    @InverseBindingAdapter(attribute = "week", event = "weekAttrChanged")
    public static int GetWeek(WeekDayPicker datePicker) {
        return datePicker.getWeek();
    }

    private void setWeekInverseBindingListener(InverseBindingListener listener) {
        weekInverseBindingListener = listener;
    }

    /**
     * Stores the listener that setWeek and picker changes call so that the binding reads "week"
     * back.
     */
    @BindingAdapter("weekAttrChanged")
    public static void SetWeekListener(WeekDayPicker weekDayPicker, InverseBindingListener listener) {
        if (weekDayPicker != null)
            weekDayPicker.setWeekInverseBindingListener(listener);
    }

    @BindingAdapter("day")
    public static void SetDay(WeekDayPicker datePicker, int day) {
        if (datePicker != null && datePicker.getDay() != day)
            datePicker.setDatePart(DAY, day);
    }

    @InverseBindingAdapter(attribute = "day", event = "dayAttrChanged")
    public static int GetDay(WeekDayPicker datePicker) {
        return datePicker.getDay();
    }

    private void setDayInverseBindingListener(InverseBindingListener listener) {
        dayInverseBindingListener = listener;
    }

    @BindingAdapter("dayAttrChanged")
    public static void SetDayListener(WeekDayPicker dayPicker, InverseBindingListener listener) {
        if (dayPicker != null)
            dayPicker.setDayInverseBindingListener(listener);
    }

    @BindingAdapter("month")
    public static void SetMonth(WeekDayPicker datePicker, int month) {
        if (datePicker != null && datePicker.getMonth() != month)
            datePicker.setDatePart(MONTH, month);
    }

    @InverseBindingAdapter(attribute = "month", event = "monthAttrChanged")
    public static int GetMonth(WeekDayPicker datePicker) {
        return datePicker.getMonth();
    }

    private void setMonthInverseBindingListener(InverseBindingListener listener) {
        monthInverseBindingListener = listener;
    }

    @BindingAdapter("monthAttrChanged")
    public static void SetMonthListener(WeekDayPicker dayPicker, InverseBindingListener listener) {
        if (dayPicker != null)
            dayPicker.setMonthInverseBindingListener(listener);
    }

    /**
     * Writes all three values without calling the change listener or any inverse-binding listener.
     */
    public void SetValueSilently(WeekDayValue value) {
        setValues(value.week, value.day, value.month);
    }

    /**
     * A null value is ignored. The OnWeekDayChangedListener fires only when setValues reports a
     * change, and inverse-binding listeners are not called here.
     */
    public void setValue(WeekDayValue value) {
        if (value != null)
        {
            if (setValues(value.week, value.day, value.month))
                notifyWeekDayChanged();
        }
    }

    /**
     * A null typeface leaves the current one unchanged. Otherwise it is applied to both the normal
     * and the selected text of every picker.
     */
    public void setTypeface(@Nullable Typeface tf) {
        if (tf != null)
        {
            binding.dayPicker.setTypeface(tf);
            binding.dayPicker.setSelectedTypeface(tf);

            binding.monthPicker.setTypeface(tf);
            binding.monthPicker.setSelectedTypeface(tf);

            binding.weekPicker.setTypeface(tf);
            binding.weekPicker.setSelectedTypeface(tf);
        }
    }

    private void tintAllPickerDividers()
    {
        tintDividers(
                binding.weekPicker,
                binding.monthPicker,
                binding.dayPicker);
    }

    /**
     * Tinting is posted to the view's message queue instead of running at once. tintDividers reads
     * dividerTintColor when it runs, so the last color set before the post runs is the one used.
     */
    public void setDividerTintColor(@ColorInt int dividerTintColor) {
        this.dividerTintColor = dividerTintColor;
        post(new WeakRunnable<WeekDayPicker>(this) {
            @Override
            public void run(@NonNull WeekDayPicker self) {
                self.tintAllPickerDividers();
            }
        });
    }

    /**
     * Only the first character of the first month name is checked. setCurrentLocale uses this to
     * switch to numeric month labels.
     */
    public final boolean hasNumericMonthNames() {
        return Character.isDigit(monthDisplayNames[0].charAt(0));
    }

    public void setOnWeekDayChangedListener(@Nullable OnWeekDayChangedListener listener) {
        this.weekDayChangedListener = listener;
    }

    /**
     * Always returns a new calendar in the given locale. When a calendar is passed, only its time
     * in milliseconds is copied, not its zone or other fields.
     */
    private static Calendar createCalendar(Calendar calendar, @NonNull Locale locale) {
        Calendar newCalendar;
        if (calendar == null)
            newCalendar = Calendar.getInstance(locale);
        else {
            newCalendar = Calendar.getInstance(locale);
            newCalendar.setTimeInMillis(calendar.getTimeInMillis());
        }
        return newCalendar;
    }

    /**
     * Takes a week in the getWeek convention and stores it plus one. Only the week inverse-binding
     * listener is called, not the OnWeekDayChangedListener.
     */
    public void setWeek(int week) {
        if (getWeek() != week) {
            observableWeek.set(week + 1);
            if (weekInverseBindingListener != null)
                weekInverseBindingListener.onChange();
        }
    }

    public void setDayOfMonth(int day) {
        // Compares the raw observable directly because the day is stored without an offset.
        if (observableDay.get() != day) {
            observableDay.set(day);
            if (dayInverseBindingListener != null)
                dayInverseBindingListener.onChange();
        }
    }

    public void setMonth(@Month int month) {
        if (observableMonth.get() != month) {
            observableMonth.set(month);
            if (monthInverseBindingListener != null)
                monthInverseBindingListener.onChange();
        }
    }

    /**
     * Disposes the callback and clears the field, so onAttachedToWindow creates a new one when the
     * view is attached again.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (pickerValueChangedCallback != null) {
            pickerValueChangedCallback.dispose();
            pickerValueChangedCallback = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setPickerListeners();
    }

    /**
     * Immutable value triple with the week in the getWeek convention, not plus one. Equality and
     * hash code use all three fields.
     */
    public static class WeekDayValue {
        public final int week;
        public final int day;
        public final int month;

        public WeekDayValue(int week, int day, int month) {
            this.week = week;
            this.day = day;
            this.month = month;
        }

        @Override public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            WeekDayValue that = (WeekDayValue)o;
            return week == that.week && day == that.day && month == that.month;
        }

        @Override public int hashCode() {
            return Objects.hash(week, day, month);
        }
    }

    /**
     * Holds the three values in getWeek convention across a save and restore. The parcel
     * constructor reads them in the same order that writeToParcel writes them.
     */
    protected static class SavedState extends View.BaseSavedState
    {
        private final int week;
        private final int day;
        private final int month;

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        public SavedState(Parcelable parcelable, int week, int day, int month) {
            super(parcelable);
            this.week = week;
            this.day = day;
            this.month = month;
        }

        private SavedState(Parcel in) {
            super(in);
            this.week = in.readInt();
            this.day = in.readInt();
            this.month = in.readInt();
        }

        @Override public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.week);
            dest.writeInt(this.day);
            dest.writeInt(this.month);
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        // The names are rebuilt before the saved values are written, in case the locale has
        // changed since the state was saved. The names are pushed into the pickers again only when
        // restoring changed a value.
        init();

        if (setValues(ss.week, ss.day, ss.month))
            applyDisplayedValues();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        // Saves the week as getWeek reports it; setValues adds the one back on restore.
        return new SavedState(parcelable, getWeek(), getDay(), getMonth());
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Only this view's own state is restored, not the child pickers' states. Picker positions
        // come from SavedState through the bound observables.
        dispatchThawSelfOnly(container);
    }

    public int getDay() {
        return observableDay.get();
    }

    /**
     * Returns a copy that keeps entry 0, which is not a weekday name, so indices line up with
     * Calendar.SUNDAY..SATURDAY.
     */
    public @NonNull String[] getDayDisplayNames() {
        return Arrays.copyOf(dayDisplayNames, dayDisplayNames.length);
    }

    public @ColorInt int getDividerTintColor() {
        return dividerTintColor;
    }

    public int getMonth() {
        return observableMonth.get();
    }

    public @NonNull String[] getMonthDisplayNames() {
        return Arrays.copyOf(monthDisplayNames, monthDisplayNames.length);
    }

    private void tintDividers(@Nullable NumberPicker... numberPickers)
    {
        for (NumberPicker np : numberPickers)
        {
            if (np != null) {
                Drawable divider = np.getDividerDrawable();
                if (divider != null)
                {
                    // mutate keeps the tint from reaching other users of the same drawable state.
                    // Pickers without a divider drawable get a plain divider color instead.
                    divider.mutate();
                    DrawableCompat.setTint(divider, dividerTintColor);
                    np.setDividerDrawable(divider);
                }
                else
                    np.setDividerColor(dividerTintColor);
            }
        }
    }

    public @ColorInt int getTextColor() {
        return textColor;
    }

    public int getWeek() {
        return observableWeek.get() - 1;
    }

    public @NonNull String[] getWeekDisplayNames() {
        return Arrays.copyOf(weekDisplayNames, weekDisplayNames.length);
    }

    @Override public boolean isEnabled() {
        return enabled;
    }

    /**
     * setCurrentLocale does nothing for an unchanged locale, but the names are reapplied to the
     * pickers on every configuration change.
     */
    @Override protected void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setCurrentLocale(newConfig.locale);
        applyDisplayedValues();
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            super.setEnabled(enabled);
            binding.dayPicker.setEnabled(enabled);
            binding.monthPicker.setEnabled(enabled);
            binding.weekPicker.setEnabled(enabled);
            this.enabled = enabled;
        }
    }

    public void setTextColor(@ColorInt int textColor) {
        this.textColor = textColor;

        binding.weekPicker.setTextColor(textColor);
        binding.weekPicker.setSelectedTextColor(this.textColor);

        binding.monthPicker.setTextColor(this.textColor);
        binding.monthPicker.setSelectedTextColor(this.textColor);

        binding.dayPicker.setTextColor(this.textColor);
        binding.dayPicker.setSelectedTextColor(this.textColor);
    }

    /**
     * Treats the size as scaled pixels.
     */
    public void setTextSize(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * Converts dip and sp to pixels. Any other unit passes the number through unchanged as pixels,
     * so 12 in COMPLEX_UNIT_PT is applied as 12 px.
     */
    public void setTextSize(int unit, float size) {
        switch (unit)
        {
            case TypedValue.COMPLEX_UNIT_DIP: {
                size = ViewUtil.DpToPx(getContext(), size);
            } break;
            case TypedValue.COMPLEX_UNIT_SP: {
                size = ViewUtil.SpToPx(getContext(), size);
            } break;
        }

        binding.dayPicker.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        binding.dayPicker.setSelectedTextSize(TypedValue.COMPLEX_UNIT_PX, size);

        binding.monthPicker.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        binding.monthPicker.setSelectedTextSize(TypedValue.COMPLEX_UNIT_PX, size);

        binding.weekPicker.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        binding.weekPicker.setSelectedTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public interface OnWeekDayChangedListener {
        void onWeekDayChanged(@NonNull WeekDayPicker view, @Week int week, @WeekDay int day, @Month int month);
    }

    public interface OnWeekChangedListener {
        void onDateChanged(@NonNull WeekDayPicker view, @Week int week, @WeekDay int day, @Month int month);
    }

    /**
     * Reacts to a change in any of the three pickers by reading all three values at once. One is
     * subtracted from the week index so that setValues can add it back. For example, week index 2,
     * day 4 and month 7 become setValues(1, 4, 7). It fires the change listener and then every
     * inverse-binding listener, but only when something changed.
     */
    private static class OnPickerValueChangedCallback extends DisposableCallback<WeekDayPicker> implements NumberPicker.OnValueChangeListener {

        public OnPickerValueChangedCallback(@NonNull WeekDayPicker weekDayPicker) {
            super(weekDayPicker);
        }

        @Override public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
            final WeekDayPicker weekDayPicker = getReference();
            if (setValuesFrom(weekDayPicker, getBinding(weekDayPicker).weekPicker.getValue() - 1, getBinding(weekDayPicker).dayPicker.getValue(), getBinding(weekDayPicker).monthPicker.getValue())) {
                notifyChanged(weekDayPicker);
                notifyInverseBindings(weekDayPicker);
            }
        }
    }

    /**
     * These static helpers let the callback reach the picker's private binding, setValues and
     * listeners through the reference it holds.
     */
    private static boolean setValuesFrom(WeekDayPicker picker, int week, int day, int month) {
        return picker.setValues(week, day, month);
    }

    private static WeekPickerBinding getBinding(WeekDayPicker picker) {
        return picker.binding;
    }

    private static void notifyChanged(WeekDayPicker picker) {
        picker.notifyWeekDayChanged();
    }

    /**
     * Fires all three inverse-binding listeners after any picker change, not only the one for the
     * part that moved.
     */
    private static void notifyInverseBindings(WeekDayPicker picker) {
        if (picker.weekInverseBindingListener != null)
            picker.weekInverseBindingListener.onChange();
        if (picker.dayInverseBindingListener != null)
            picker.dayInverseBindingListener.onChange();
        if (picker.monthInverseBindingListener != null)
            picker.monthInverseBindingListener.onChange();
    }
}
