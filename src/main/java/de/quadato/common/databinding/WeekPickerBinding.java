/*
 * Holds typed references to the week_picker layout's views: three NumberPickers for day, month and
 * week, plus their LinearLayout container. It also has three bindable ObservableInt slots for
 * week, day and month. Every inflate and bind overload ends in the library's inflateInternal or
 * bind with R.layout.week_picker, and the default binding component is used when none is passed.
 * The setters are abstract and left to a concrete subclass that stores and watches the
 * observables. The getters return the stored reference, which is null until a setter has run.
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
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.R;
import de.quadato.common.views.numberpicker.NumberPicker;

public abstract class WeekPickerBinding extends ViewDataBinding {
  @NonNull
  public final NumberPicker dayPicker;

  @NonNull
  public final NumberPicker monthPicker;

  @NonNull
  public final LinearLayout pickers;

  @NonNull
  public final NumberPicker weekPicker;

  /**
   * There is no visibility flag here, unlike the date picker holder; only the numeric values are
   * bindable.
   */
  @Bindable
  public ObservableInt mWeek;

  @Bindable
  public ObservableInt mDay;

  @Bindable
  public ObservableInt mMonth;

  /**
   * The view arguments come from the array mapped over the inflated hierarchy, so a subclass must
   * pass them in this order.
   */
  public WeekPickerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      NumberPicker dayPicker, NumberPicker monthPicker, LinearLayout pickers,
      NumberPicker weekPicker) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dayPicker = dayPicker;
    this.monthPicker = monthPicker;
    this.pickers = pickers;
    this.weekPicker = weekPicker;
  }

  @NonNull
  public static WeekPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static WeekPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<WeekPickerBinding>inflateInternal(inflater, R.layout.week_picker, root, attachToRoot, component);
  }

  @NonNull
  public static WeekPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static WeekPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached, with a null root and attachToRoot false, so the caller adds getRoot() to
    // a parent itself.
    return ViewDataBinding.<WeekPickerBinding>inflateInternal(inflater, R.layout.week_picker, null, false, component);
  }

  public static WeekPickerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static WeekPickerBinding bind(@NonNull View view, @Nullable Object component) {
    // view is expected to be the root of an inflated week_picker layout, otherwise the cast has no
    // matching binding to return.
    return (WeekPickerBinding)bind(component, view, R.layout.week_picker);
  }

  @Nullable
  public ObservableInt getWeek() {
    return mWeek;
  }

  /**
   * Abstract: how a null observable is handled depends on the implementing class.
   */
  public abstract void setWeek(@Nullable ObservableInt week);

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
