/*
 * Binds three observable integers (day, week and month) to three NumberPicker views in the week
 * picker layout. Setters and observer callbacks only set bits in mDirtyFlags and ask for a rebind.
 * executeBindings later takes and clears those bits under the object's lock and pushes just the
 * affected values into the pickers. Each variable owns a registration slot (day 0, week 1, month
 * 2), and onFieldChange uses that slot to route a change event back to the matching bit.
 */
package de.quadato.common.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.BR;
import de.quadato.common.R;
import de.quadato.common.views.numberpicker.NumberPicker;

public class WeekPickerBindingImpl extends WeekPickerBinding {

    /**
     * There are no included layouts, so mapBindings receives null for this table.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Only the id-only view R.id.pickers needs an entry here; it lands in slot 4 of the
        // five-slot bindings array, while the root and the three pickers fill slots 0 to 3 through
        // their layout binding tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.pickers, 4);
    }

    /**
     * Taken from slot 0 of the bindings array, which holds the root of this layout.
     */
    @NonNull
    public final LinearLayout rootLayout;
    // dirty flag
    // bit 0 (0x1L): day, bit 1 (0x2L): week, bit 2 (0x4L): month, bit 3 (0x8L): invalidate all
    public long mDirtyFlags = -1L;

    /**
     * Scans the inflated view tree once into a five-slot array (root, three pickers, one id-only
     * container), then hands the array to the constructor below.
     */
    public WeekPickerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    public WeekPickerBindingImpl(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // The 3 is the number of observable registration slots, matching the indexes 0, 1 and 2
        // that the day, week and month setters pass to updateRegistration.
        super(bindingComponent, root, 3, (NumberPicker) bindings[2]
            , (NumberPicker) bindings[3]
            , (LinearLayout) bindings[4]
            , (NumberPicker) bindings[1]
            );
        // Clears the binding tags once the views are mapped, which leaves each view's tag free for
        // other uses.
        this.dayPicker.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.monthPicker.setTag(null);
        this.weekPicker.setTag(null);
        // Ties this binding to the root view; invalidateAll then forces the first executeBindings
        // to fill every picker.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Assigns rather than ORs the flags. Bit 0x8 alone matches every mask in executeBindings
        // (0x9, 0xa, 0xc), so all three pickers are refreshed.
        synchronized (this) {
            mDirtyFlags = 0x8L;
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
        // Moves the change listener in slot 0 from the previous observable to this one, so later
        // set() calls on the new ObservableInt reach onFieldChange; passing null just drops the
        // listener.
        updateRegistration(0, Day);
        this.mDay = Day;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies listeners on the binding itself; requestRebind then schedules executeBindings
        // instead of running it inline.
        notifyPropertyChanged(BR.day);
        super.requestRebind();
    }
    @Override
    public void setWeek(@Nullable ObservableInt Week) {
        updateRegistration(1, Week);
        this.mWeek = Week;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.week);
        super.requestRebind();
    }
    @Override
    public void setMonth(@Nullable ObservableInt Month) {
        updateRegistration(2, Month);
        this.mMonth = Month;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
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
                return onWeekChanged((ObservableInt) object, fieldId);
            case 2 :
                return onMonthChanged((ObservableInt) object, fieldId);
        }
        return false;
    }
    public final boolean onDayChanged(ObservableInt Day, int fieldId) {
        // An ObservableInt reports its changes as BR._all, so only that id marks the day bit;
        // other field ids are ignored.
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onWeekChanged(ObservableInt Week, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    public final boolean onMonthChanged(ObservableInt Month, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                this.mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }



    @Override
    public void executeBindings() {
        // Copies and clears the flags under the lock, so changes that arrive during this pass set
        // fresh bits for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        final ObservableInt Day = mDay;
        final ObservableInt Week = mWeek;
        final ObservableInt Month = mMonth;
        int WeekInt0 = 0;
        int DayInt1 = 0;
        int MonthInt2 = 0;

        // Each mask pairs one variable bit with the invalidate-all bit 0x8. Example: after setDay
        // alone the flags are 0x1, so 0x1 & 0x9 is nonzero and the day is read, while 0x1 & 0xa
        // and 0x1 & 0xc are zero and week and month stay untouched.
        if ((dirtyFlags & 0x9L) != 0) {

                // A null observable leaves the value at 0, and that 0 is still written to the
                // picker.
                if (Day != null) {
                    DayInt1 = Day.get();
                }
        }
        if ((dirtyFlags & 0xaL) != 0) {

                if (Week != null) {
                    WeekInt0 = Week.get();
                }
        }
        if ((dirtyFlags & 0xcL) != 0) {

                if (Month != null) {
                    MonthInt2 = Month.get();
                }
        }
        // Writes run only after all reads and use the same masks as the reads.
        if ((dirtyFlags & 0x9L) != 0) {
            NumberPicker.SetNumber(this.dayPicker, DayInt1);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            NumberPicker.SetNumber(this.monthPicker, MonthInt2);
        }
        if ((dirtyFlags & 0xaL) != 0) {
            NumberPicker.SetNumber(this.weekPicker, WeekInt0);
        }
    }
}
