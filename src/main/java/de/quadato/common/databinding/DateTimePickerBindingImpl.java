/*
 * Keeps the date and time pickers in step with an ObservableCalendar, and the year's visibility
 * with an ObservableBoolean. Setting either variable registers a listener, marks a dirty bit and
 * requests a rebind. Later property notifications from the calendar are split by property id into
 * separate bits for day, month, year, hour and minutes. executeBindings takes and clears those
 * bits under the lock, reads only the calendar getters whose own bit, the whole-calendar bit or
 * the full-refresh bit is set, and calls the matching static DatePicker or TimePicker setters. A
 * change to the minutes alone therefore updates only the minute value.
 */
package de.quadato.common.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.BR;
import de.quadato.common.R;

public class DateTimePickerBindingImpl extends DateTimePickerBinding {
  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Views found by id; each lands at the given slot of the bindings array, after the root (0)
    // and the two pickers (1, 2).
    sViewsWithIds.put(R.id.dateTimeLayout, 3);
    sViewsWithIds.put(R.id.txtDate, 4);
    sViewsWithIds.put(R.id.txtTime, 5);
    sViewsWithIds.put(R.id.expandLayout, 6);
    sViewsWithIds.put(R.id.contentDivider, 7);
    sViewsWithIds.put(R.id.sizeSettingLayout, 8);
    sViewsWithIds.put(R.id.btnAccept, 9);
  }

  /**
   * Bits: 0x1 whole calendar, 0x2 showYear, then 0x4, 0x8, 0x10, 0x20 and 0x40 for day, month,
   * year, hour and minutes, and 0x80 for a full refresh. -1 marks everything pending until the
   * constructor's invalidateAll sets 0x80.
   */
  public long mDirtyFlags = -1L;

  public DateTimePickerBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 10 is the size of the bindings array, covering slots 0 to 9 used below.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }

  public DateTimePickerBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Two local fields: id 0 is the calendar and id 1 the showYear flag, matching
    // updateRegistration and onFieldChange.
    super(bindingComponent, root, 2
        , (androidx.appcompat.widget.AppCompatButton) bindings[9]
        , (android.view.View) bindings[7]
        , (de.quadato.common.views.datepicker.DatePicker) bindings[1]
        , (android.widget.LinearLayout) bindings[3]
        , (android.widget.LinearLayout) bindings[0]
        , (android.widget.RelativeLayout) bindings[6]
        , (android.widget.RelativeLayout) bindings[8]
        , (de.quadato.common.views.timepicker.TimePicker24h) bindings[2]
        , (de.quadato.common.views.customtextview.CustomTextView) bindings[4]
        , (de.quadato.common.views.customtextview.CustomTextView) bindings[5]
        );
    this.datePicker.setTag(null);
    this.dateTimePickerRoot.setTag(null);
    this.timePicker.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x80 is part of every mask in executeBindings, so this single bit refreshes all pickers.
        mDirtyFlags = 0x80L;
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
    // Returns false for an id the layout doesn't declare. A value of the wrong type for a declared
    // id fails the cast.
    if (BR.value == variableId) {
      setValue((de.quadato.common.types.observable.ObservableCalendar) variable);
    }
    else if (BR.showYear == variableId) {
      setShowYear((androidx.databinding.ObservableBoolean) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setShowYear(@Nullable androidx.databinding.ObservableBoolean ShowYear) {
    updateRegistration(1, ShowYear);
    this.mShowYear = ShowYear;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.showYear);
    super.requestRebind();
  }
  @Override
  public void setValue(@Nullable de.quadato.common.types.observable.ObservableCalendar Value) {
    // Replacing the calendar sets only 0x1. Every calendar read mask contains 0x1, so all five
    // fields are re-read from the new object.
    updateRegistration(0, Value);
    this.mValue = Value;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.value);
    super.requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeValue((de.quadato.common.types.observable.ObservableCalendar) object, fieldId);
      case 1 :
        return onChangeShowYear((androidx.databinding.ObservableBoolean) object, fieldId);
    }
    return false;
  }
  public final boolean onChangeValue(de.quadato.common.types.observable.ObservableCalendar Value, int fieldId) {
    // BR._all means the whole calendar changed, so all its fields are re-read. An unknown property
    // id falls through to false and causes no rebind.
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    else if (fieldId == BR.dayOfMonth) {
        // Per-field ids narrow the refresh. For example, a minutes notification sets 0x40, which
        // only mask 0xc1 matches, so just SetMinute runs.
        synchronized(this) {
          mDirtyFlags |= 0x4L;
        }
        return true;
      }
    else if (fieldId == BR.month) {
        synchronized(this) {
          mDirtyFlags |= 0x8L;
        }
        return true;
      }
    else if (fieldId == BR.year) {
        synchronized(this) {
          mDirtyFlags |= 0x10L;
        }
        return true;
      }
    else if (fieldId == BR.hourOfDay) {
        synchronized(this) {
          mDirtyFlags |= 0x20L;
        }
        return true;
      }
    else if (fieldId == BR.minutes) {
        synchronized(this) {
          mDirtyFlags |= 0x40L;
        }
        return true;
      }
    return false;
  }
  public final boolean onChangeShowYear(androidx.databinding.ObservableBoolean ShowYear, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void executeBindings() {
    // Bits are taken and zeroed together under the lock. Notifications that arrive while the views
    // are being updated set new bits and lead to another pass.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    de.quadato.common.types.observable.ObservableCalendar value = mValue;
    androidx.databinding.ObservableBoolean showYear = mShowYear;
    int valueHourOfDay = 0;
    int valueMinutes = 0;
    int valueMonth = 0;
    int valueYear = 0;
    int valueDayOfMonth = 0;
    boolean showYearGet = false;

    // 0xfd is every bit except showYear's, so no calendar getter is called when only the year
    // visibility changed.
    if ((dirtyFlags & 0xfdL) != 0) {

      if ((dirtyFlags & 0xa1L) != 0) {

            // A null calendar leaves each field at 0, and that 0 is still pushed to the picker.
            if(value != null) {
              // read value.getHourOfDay()
              valueHourOfDay = value.getHourOfDay();
            }
      }
      if ((dirtyFlags & 0xc1L) != 0) {

            if(value != null) {
              // read value.getMinutes()
              valueMinutes = value.getMinutes();
            }
      }
      if ((dirtyFlags & 0x89L) != 0) {

            if(value != null) {
              // read value.getMonth()
              valueMonth = value.getMonth();
            }
      }
      if ((dirtyFlags & 0x91L) != 0) {

            if(value != null) {
              // read value.getYear()
              valueYear = value.getYear();
            }
      }
      if ((dirtyFlags & 0x85L) != 0) {

            if(value != null) {
              // read value.getDayOfMonth()
              valueDayOfMonth = value.getDayOfMonth();
            }
      }
    }
    if ((dirtyFlags & 0x82L) != 0) {

      // A null showYear reads as false.
      if(showYear != null) {
        // read showYear.get()
        showYearGet = showYear.get();
      }
      if ((dirtyFlags & 0x82L) != 0) {
        dirtyFlags |= showYearGet ? 0x200L : 0x100L;
      }
    }
    if ((dirtyFlags & 0x82L) != 0) {

      de.quadato.common.views.datepicker.DatePicker.ShowYear(this.datePicker, showYearGet);
    }
    // Each write uses the same mask as its read: the field's own bit, 0x1 for a new or wholly
    // changed calendar, and 0x80 for a full refresh. For example, 0x85 = 0x80 | 0x04 | 0x01 for
    // the day.
    if ((dirtyFlags & 0x85L) != 0) {

      de.quadato.common.views.datepicker.DatePicker.SetDay(this.datePicker, valueDayOfMonth);
    }
    if ((dirtyFlags & 0x89L) != 0) {

      de.quadato.common.views.datepicker.DatePicker.SetMonth(this.datePicker, valueMonth);
    }
    if ((dirtyFlags & 0x91L) != 0) {

      de.quadato.common.views.datepicker.DatePicker.SetYear(this.datePicker, valueYear);
    }
    // 0xa1 and 0xc1 combine the hour bit (0x20) and the minutes bit (0x40) with 0x1 and 0x80, so
    // the time part is refreshed independently of the date.
    if ((dirtyFlags & 0xa1L) != 0) {

      de.quadato.common.views.timepicker.TimePicker.SetHour(this.timePicker, valueHourOfDay);
    }
    if ((dirtyFlags & 0xc1L) != 0) {

      de.quadato.common.views.timepicker.TimePicker.SetMinute(this.timePicker, valueMinutes);
    }
  }
  /* flag mapping
      flag 0 (0x1L): value
      flag 1 (0x2L): showYear
      flag 2 (0x4L): value.dayOfMonth
      flag 3 (0x8L): value.month
      flag 4 (0x10L): value.year
      flag 5 (0x20L): value.hourOfDay
      flag 6 (0x40L): value.minutes
      flag 7 (0x80L): null
    flag mapping end*/
}
