/*
 * Holds typed references to the date_picker layout's views: three NumberPicker views for day,
 * month and year, plus the LinearLayout that contains them. It also has four bindable observable
 * slots that feed those views. Every inflate and bind overload ends in the library's
 * inflateInternal or bind with R.layout.date_picker, and the default binding component is used
 * when none is given. The concrete subclass returned implements the abstract setters. Callers
 * inflate or bind first and then supply the observables through the setters. Until a setter has
 * run, the getters return null.
 */
package de.quadato.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.R;
import de.quadato.common.views.numberpicker.NumberPicker;

public abstract class DatePickerBinding extends ViewDataBinding {
  @NonNull
  public final NumberPicker dayPicker;

  @NonNull
  public final NumberPicker monthPicker;

  @NonNull
  public final LinearLayout pickers;

  @NonNull
  public final NumberPicker yearPicker;

  /**
   * Controls whether the year picker is shown; the subclass turns its value into the picker's
   * visibility.
   */
  @Bindable
  public ObservableBoolean mShowYear;

  @Bindable
  public ObservableInt mYear;

  @Bindable
  public ObservableInt mDay;

  @Bindable
  public ObservableInt mMonth;

  /**
   * _localFieldCount is the number of observables the subclass watches. The view arguments come
   * from the array mapped over the inflated hierarchy, so the subclass must pass them in exactly
   * this order.
   */
  public DatePickerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      NumberPicker dayPicker, NumberPicker monthPicker, LinearLayout pickers,
      NumberPicker yearPicker) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dayPicker = dayPicker;
    this.monthPicker = monthPicker;
    this.pickers = pickers;
    this.yearPicker = yearPicker;
  }

  @NonNull
  public static DatePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DatePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DatePickerBinding>inflateInternal(inflater, R.layout.date_picker, root, attachToRoot, component);
  }

  @NonNull
  public static DatePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DatePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached, with a null root and attachToRoot false, so the caller adds getRoot() to
    // a parent itself.
    return ViewDataBinding.<DatePickerBinding>inflateInternal(inflater, R.layout.date_picker, null, false, component);
  }

  public static DatePickerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DatePickerBinding bind(@NonNull View view, @Nullable Object component) {
    // view is expected to be the root of an inflated date_picker layout, otherwise the cast has no
    // matching binding to return.
    return (DatePickerBinding)bind(component, view, R.layout.date_picker);
  }

  @Nullable
  public ObservableBoolean getShowYear() {
    return mShowYear;
  }

  /**
   * Implementations store the observable, listen to it and schedule a rebind; null is accepted and
   * yields zero values and a hidden year.
   */
  public abstract void setShowYear(@Nullable ObservableBoolean showYear);

  @Nullable
  public ObservableInt getYear() {
    return mYear;
  }

  public abstract void setYear(@Nullable ObservableInt year);

  @Nullable
  public ObservableInt getDay() {
    return mDay;
  }

  public abstract void setDay(@Nullable ObservableInt day);

  @Nullable
  public ObservableInt getMonth() {
    return mMonth;
  }

  public abstract void setMonth(@Nullable ObservableInt month);
}
