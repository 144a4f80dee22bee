/*
 * Binds four observables (day, time, week and month) to a 24-hour time picker and a week-day
 * picker. Setters and observer callbacks only set bits in mDirtyFlags and request a rebind;
 * executeBindings takes and clears those bits under the object's lock and pushes just the affected
 * values into the views. Time differs from the others: besides a whole-object bit it has separate
 * bits for its hourOfDay and minutes properties, so a change to one field updates only that part
 * of the time picker. Registration slots are day 0, time 1, week 2, month 3.
 */
package de.quadato.common.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.BR;
import de.quadato.common.R;
import de.quadato.common.types.observable.ObservableCalendar;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.timepicker.TimePicker;
import de.quadato.common.views.timepicker.TimePicker24h;
import de.quadato.common.views.weekdaypicker.WeekDayPicker;

public class WeekTimePickerBindingImpl extends WeekTimePickerBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Views that have only an id fill slots 3 to 9; the root and the two bound pickers use
        // slots 0 to 2 of the ten-slot array.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.dateTimeLayout, 3);
        sViewsWithIds.put(R.id.txtDate, 4);
        sViewsWithIds.put(R.id.txtTime, 5);
        sViewsWithIds.put(R.id.expandLayout, 6);
        sViewsWithIds.put(R.id.contentDivider, 7);
        sViewsWithIds.put(R.id.sizeSettingLayout, 8);
        sViewsWithIds.put(R.id.btnAccept, 9);
    }

    // dirty flag
    // bit 0 (0x1L): day, bit 1 (0x2L): time, bit 2 (0x4L): week, bit 3 (0x8L): month,
    // bit 4 (0x10L): time.hourOfDay, bit 5 (0x20L): time.minutes, bit 6 (0x40L): invalidate all
    public long mDirtyFlags = -1L;

    /**
     * The array size 10 covers the root, both pickers and the seven id-only views.
     */
    public WeekTimePickerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    public WeekTimePickerBindingImpl(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // The 4 is the number of observable slots, one per variable. The casts follow slot
        // numbers, not parameter order; for example, the accept button is slot 9 but the first
        // view argument.
        super(bindingComponent, root, 4, (AppCompatButton) bindings[9]
            , (View) bindings[7]
            , (LinearLayout) bindings[3]
            , (LinearLayout) bindings[0]
            , (RelativeLayout) bindings[6]
            , (RelativeLayout) bindings[8]
            , (TimePicker24h) bindings[2]
            , (CustomTextView) bindings[4]
            , (CustomTextView) bindings[5]
            , (WeekDayPicker) bindings[1]
            );
        // Only the root and the two bound pickers have their binding tags cleared after mapping.
        this.dateTimePickerRoot.setTag(null);
        this.timePicker.setTag(null);
        this.weekPicker.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x40 is part of every mask in executeBindings, so the next pass refreshes hour,
            // minute, week, day and month together.
            mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.day == variableId) {
            setDay((ObservableInt) variable);
        }
        else if (BR.time == variableId) {
            setTime((ObservableCalendar) variable);
        }
        else if (BR.week == variableId) {
            setWeek((ObservableInt) variable);
        }
        else if (BR.month == variableId) {
            setMonth((ObservableInt) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setDay(@Nullable ObservableInt Day) {
        updateRegistration(0, Day);
        this.mDay = Day;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.day);
        super.requestRebind();
    }
    @Override
    public void setTime(@Nullable ObservableCalendar Time) {
        // The slot 1 listener now follows the new calendar object, so its hourOfDay and minutes
        // notifications reach onTimeChanged.
        updateRegistration(1, Time);
        this.mTime = Time;
        synchronized(this) {
            // Replacing the whole object sets bit 0x2, which is in both the hour mask 0x52 and the
            // minute mask 0x62, so both parts of the time are rewritten.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.time);
        super.requestRebind();
    }
    @Override
    public void setWeek(@Nullable ObservableInt Week) {
        updateRegistration(2, Week);
        this.mWeek = Week;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.week);
        super.requestRebind();
    }
    @Override
    public void setMonth(@Nullable ObservableInt Month) {
        updateRegistration(3, Month);
        this.mMonth = Month;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.month);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onDayChanged((ObservableInt) object, fieldId);
            case 1 :
                return onTimeChanged((ObservableCalendar) object, fieldId);
            case 2 :
                return onWeekChanged((ObservableInt) object, fieldId);
            case 3 :
                return onMonthChanged((ObservableInt) object, fieldId);
        }
        return false;
    }
    public final boolean onDayChanged(ObservableInt Day, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Unlike the ObservableInt handlers, this one also recognises per-property ids, so a calendar
     * that notifies BR.hourOfDay marks only the hour bit 0x10.
     */
    public final boolean onTimeChanged(ObservableCalendar Time, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.hourOfDay) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == BR.minutes) {
            synchronized(this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    public final boolean onWeekChanged(ObservableInt Week, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    public final boolean onMonthChanged(ObservableInt Month, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }



    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the lock keeps any bits set during this pass for the
        // following one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        final ObservableInt Day = mDay;
        final ObservableCalendar Time = mTime;
        final ObservableInt Week = mWeek;
        final ObservableInt Month = mMonth;
        int WeekInt0 = 0;
        int DayInt1 = 0;
        int minutesInt2 = 0;
        int hourOfDayInt3 = 0;
        int MonthInt4 = 0;

        // Each mask combines one variable bit with invalidate-all 0x40: 0x41 for day, 0x44 for
        // week and 0x48 for month. Time uses 0x62 for minutes and 0x52 for hour, which adds its
        // property bit to the whole-object bit.
        if ((dirtyFlags & 0x41L) != 0) {

                // A null observable leaves its value at 0, and that 0 is still written to the
                // view.
                if (Day != null) {
                    DayInt1 = Day.get();
                }
        }
        if ((dirtyFlags & 0x62L) != 0) {

                if (Time != null) {
                    minutesInt2 = Time.getMinutes();
                }
        }
        if ((dirtyFlags & 0x52L) != 0) {

                if (Time != null) {
                    hourOfDayInt3 = Time.getHourOfDay();
                }
        }
        if ((dirtyFlags & 0x44L) != 0) {

                if (Week != null) {
                    WeekInt0 = Week.get();
                }
        }
        if ((dirtyFlags & 0x48L) != 0) {

                if (Month != null) {
                    MonthInt4 = Month.get();
                }
        }
        // Writes run after all reads and use the same masks. Hour and minute go to the time picker
        // through separate setters, and the other three values go to the week-day picker.
        if ((dirtyFlags & 0x52L) != 0) {
            TimePicker.SetHour(this.timePicker, hourOfDayInt3);
        }
        if ((dirtyFlags & 0x62L) != 0) {
            TimePicker.SetMinute(this.timePicker, minutesInt2);
        }
        if ((dirtyFlags & 0x44L) != 0) {
            WeekDayPicker.SetWeek(this.weekPicker, WeekInt0);
        }
        if ((dirtyFlags & 0x41L) != 0) {
            WeekDayPicker.SetDay(this.weekPicker, DayInt1);
        }
        if ((dirtyFlags & 0x48L) != 0) {
            WeekDayPicker.SetMonth(this.weekPicker, MonthInt4);
        }
    }
}
