/*
 * Binds four observables to the date picker views: showYear sets the year picker's visibility, and
 * year, day and month are pushed into the three NumberPickers. Each setter registers a listener on
 * its observable, sets a dirty bit and requests a rebind. When an observable later reports a
 * change, onFieldChange routes it to an onChange method that sets the same bit. executeBindings
 * takes and clears the bits under the lock, reads only the observables whose bit or the
 * full-refresh bit is set, and writes just those views. mDirtyFlags is the state shared by these
 * paths, guarded by synchronized(this).
 */
package de.quadato.common.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.BR;
import de.quadato.common.R;

public class DatePickerBindingImpl extends DatePickerBinding {
  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Views found by id rather than by binding tag; R.id.pickers lands in slot 4 of the array that
   * mapBindings fills.
   */
  @Nullable
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.pickers, 4);
  }

  @NonNull
  public final LinearLayout rootLayout;

  /**
   * Bits: 0x1 showYear, 0x2 year, 0x4 day, 0x8 month, 0x10 refresh everything. It starts at -1, so
   * everything reads as pending until invalidateAll in the constructor narrows it to 0x10.
   */
  public long mDirtyFlags = -1L;

  public DatePickerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 5 is the size of the bindings array: the root layout, three pickers and the pickers
    // container.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  public DatePickerBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Four local fields, one per observable. Ids 0 to 3 match the updateRegistration calls in the
    // setters and the switch in onFieldChange.
    super(bindingComponent, root, 4
        , (de.quadato.common.views.numberpicker.NumberPicker) bindings[1]
        , (de.quadato.common.views.numberpicker.NumberPicker) bindings[2]
        , (android.widget.LinearLayout) bindings[4]
        , (de.quadato.common.views.numberpicker.NumberPicker) bindings[3]
        );
    // The bound views' tags are cleared after mapping; setRootTag then tags the root with this
    // binding so bind can find it again.
    this.dayPicker.setTag(null);
    this.rootLayout = (android.widget.LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.monthPicker.setTag(null);
    this.yearPicker.setTag(null);
    setRootTag(root);
    // Sets the full-refresh bit and schedules the first pass, so the pickers receive values even
    // before any setter runs: zero, with the year hidden.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigns rather than ORs. Every mask in executeBindings contains 0x10, so this bit alone
        // refreshes all views.
        mDirtyFlags = 0x10L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Returns false for an id this layout doesn't declare. A value of the wrong type for a
    // declared id fails the cast with ClassCastException.
    if (BR.showYear == variableId) {
      setShowYear((androidx.databinding.ObservableBoolean) variable);
    }
    else if (BR.year == variableId) {
      setYear((androidx.databinding.ObservableInt) variable);
    }
    else if (BR.day == variableId) {
      setDay((androidx.databinding.ObservableInt) variable);
    }
    else if (BR.month == variableId) {
      setMonth((androidx.databinding.ObservableInt) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setShowYear(@Nullable androidx.databinding.ObservableBoolean ShowYear) {
    // Moves the listener from the previous observable to this one under local id 0; with null, the
    // old listener is simply dropped.
    updateRegistration(0, ShowYear);
    this.mShowYear = ShowYear;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    // Notifies observers of this binding object itself, which is separate from the view rebind
    // requested next.
    notifyPropertyChanged(BR.showYear);
    super.requestRebind();
  }
  @Override
  public void setYear(@Nullable androidx.databinding.ObservableInt Year) {
    updateRegistration(1, Year);
    this.mYear = Year;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.year);
    super.requestRebind();
  }
  @Override
  public void setDay(@Nullable androidx.databinding.ObservableInt Day) {
    updateRegistration(2, Day);
    this.mDay = Day;
    synchronized(this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(BR.day);
    super.requestRebind();
  }
  @Override
  public void setMonth(@Nullable androidx.databinding.ObservableInt Month) {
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
    // localFieldId is the id given to updateRegistration. Any other id returns false, meaning no
    // rebind is needed.
    switch (localFieldId) {
      case 0 :
        return onChangeShowYear((androidx.databinding.ObservableBoolean) object, fieldId);
      case 1 :
        return onChangeYear((androidx.databinding.ObservableInt) object, fieldId);
      case 2 :
        return onChangeDay((androidx.databinding.ObservableInt) object, fieldId);
      case 3 :
        return onChangeMonth((androidx.databinding.ObservableInt) object, fieldId);
    }
    return false;
  }
  public final boolean onChangeShowYear(androidx.databinding.ObservableBoolean ShowYear, int fieldId) {
    // Only whole-object notifications (BR._all) mark the field dirty. ObservableBoolean and
    // ObservableInt report their changes this way, so other ids are ignored.
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  public final boolean onChangeYear(androidx.databinding.ObservableInt Year, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  public final boolean onChangeDay(androidx.databinding.ObservableInt Day, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }
  public final boolean onChangeMonth(androidx.databinding.ObservableInt Month, int fieldId) {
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
    // Snapshot and reset happen under the lock, so a change that arrives while views are being
    // updated sets fresh bits and triggers another pass instead of being lost.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    androidx.databinding.ObservableBoolean showYear = mShowYear;
    int showYearVisibility = 0;
    androidx.databinding.ObservableInt year = mYear;
    androidx.databinding.ObservableInt day = mDay;
    androidx.databinding.ObservableInt month = mMonth;
    int dayMonth = 0;
    int monthDay = 0;
    int yearYear = 0;

    // Mask 0x11 is showYear's bit plus the full-refresh bit. For example, after only setDay the
    // flags are 0x4, so this block and the visibility write are skipped.
    if ((dirtyFlags & 0x11L) != 0) {
      boolean showYearGet = false;

      // A null observable reads as false, which hides the year picker.
      if(showYear != null) {
        // read showYear.get()
        showYearGet = showYear.get();
      }
      if ((dirtyFlags & 0x11L) != 0) {
        dirtyFlags |= showYearGet ? 0x40L : 0x20L;
      }

      // showYear.get() ? View.VISIBLE : View.GONE
      showYearVisibility = showYearGet
          ? 0 : 8;
    }
    // A null year, day or month observable leaves its local value at 0, and that 0 is still pushed
    // to the picker.
    if ((dirtyFlags & 0x12L) != 0) {

      if(year != null) {
        // read year.get()
        yearYear = year.get();
      }

    }
    if ((dirtyFlags & 0x14L) != 0) {

      if(day != null) {
        // read day.get()
        dayMonth = day.get();
      }
    }
    if ((dirtyFlags & 0x18L) != 0) {

      if(month != null) {
        // read month.get()
        monthDay = month.get();
      }
    }
    // Writes come after all reads, each under the same mask as its read, so a picker is touched
    // only when its own value or a full refresh is pending.
    if ((dirtyFlags & 0x14L) != 0) {

      de.quadato.common.views.numberpicker.NumberPicker.SetNumber(this.dayPicker, dayMonth);
    }
    if ((dirtyFlags & 0x18L) != 0) {

      de.quadato.common.views.numberpicker.NumberPicker.SetNumber(this.monthPicker, monthDay);
    }
    if ((dirtyFlags & 0x11L) != 0) {

      // 0 is View.VISIBLE and 8 is View.GONE; GONE also removes the picker's space from the
      // layout.
      this.yearPicker.setVisibility(showYearVisibility);
    }
    if ((dirtyFlags & 0x12L) != 0) {

      de.quadato.common.views.numberpicker.NumberPicker.SetNumber(this.yearPicker, yearYear);
    }
  }
  /* flag mapping
      flag 0 (0x1L): showYear
      flag 1 (0x2L): year
      flag 2 (0x4L): day
      flag 3 (0x8L): month
      flag 4 (0x10L): null
      flag 5 (0x20L): android.view.View.GONE
      flag 6 (0x40L): android.view.View.VISIBLE
    flag mapping end*/
}
