/*
 * Declares the view references and the four bindable variables of the week-and-time picker layout,
 * along with the static entry points that inflate or bind that layout. The concrete binding class
 * passes in the already-mapped views through the constructor and implements the abstract setters,
 * which register observers and schedule rebinds; the getters here only return the stored
 * observables. Each inflate and bind overload without a component fills in DataBindingUtil's
 * default component and delegates to the deprecated overload that does the work.
 */
package de.quadato.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.R;
import de.quadato.common.types.observable.ObservableCalendar;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.timepicker.TimePicker24h;
import de.quadato.common.views.weekdaypicker.WeekDayPicker;

public abstract class WeekTimePickerBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton btnAccept;

  @NonNull
  public final View contentDivider;

  @NonNull
  public final LinearLayout dateTimeLayout;

  @NonNull
  public final LinearLayout dateTimePickerRoot;

  @NonNull
  public final RelativeLayout expandLayout;

  @NonNull
  public final RelativeLayout sizeSettingLayout;

  @NonNull
  public final TimePicker24h timePicker;

  @NonNull
  public final CustomTextView txtDate;

  @NonNull
  public final CustomTextView txtTime;

  @NonNull
  public final WeekDayPicker weekPicker;

  /**
   * Change this only through the subclass setter, which also moves the change listener and
   * requests a rebind; assigning the field directly skips both.
   */
  @Bindable
  public ObservableInt mDay;

  /**
   * The concrete binding reads only the hourOfDay and minutes properties of this calendar.
   */
  @Bindable
  public ObservableCalendar mTime;

  @Bindable
  public ObservableInt mWeek;

  @Bindable
  public ObservableInt mMonth;

  /**
   * _localFieldCount is the number of observable slots the base class tracks. The views arrive
   * already cast, and the subclass call must pass them in this parameter order.
   */
  public WeekTimePickerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton btnAccept, View contentDivider, LinearLayout dateTimeLayout,
      LinearLayout dateTimePickerRoot, RelativeLayout expandLayout,
      RelativeLayout sizeSettingLayout, TimePicker24h timePicker, CustomTextView txtDate,
      CustomTextView txtTime, WeekDayPicker weekPicker) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAccept = btnAccept;
    this.contentDivider = contentDivider;
    this.dateTimeLayout = dateTimeLayout;
    this.dateTimePickerRoot = dateTimePickerRoot;
    this.expandLayout = expandLayout;
    this.sizeSettingLayout = sizeSettingLayout;
    this.timePicker = timePicker;
    this.txtDate = txtDate;
    this.txtTime = txtTime;
    this.weekPicker = weekPicker;
  }

  @Nullable
  public ObservableInt getDay() {
    return mDay;
  }

  public abstract void setDay(@Nullable ObservableInt Day);

  @Nullable
  public ObservableCalendar getTime() {
    return mTime;
  }

  public abstract void setTime(@Nullable ObservableCalendar Time);

  @Nullable
  public ObservableInt getWeek() {
    return mWeek;
  }

  public abstract void setWeek(@Nullable ObservableInt Week);

  @Nullable
  public ObservableInt getMonth() {
    return mMonth;
  }

  public abstract void setMonth(@Nullable ObservableInt Month);

  /**
   * Fills in the default component, so the result matches what DataBindingUtil would produce for
   * the same layout.
   */
  @NonNull
  public static WeekTimePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static WeekTimePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Wraps an existing view tree of this layout instead of inflating a new one.
   */
  public static WeekTimePickerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static WeekTimePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.week_time_picker and returns the binding created for it; with attachToRoot
    // false, root only supplies layout parameters.
    return ViewDataBinding.<WeekTimePickerBinding>inflateInternal(inflater, R.layout.week_time_picker, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static WeekTimePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<WeekTimePickerBinding>inflateInternal(inflater, R.layout.week_time_picker, null, false, component);
  }

  @Deprecated
  public static WeekTimePickerBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the library which binding class to build for the given view.
    return (WeekTimePickerBinding)bind(component, view, R.layout.week_time_picker);
  }
}
