/*
 * Holds typed references to the date_time_picker layout's views: a DatePicker, a 24-hour
 * TimePicker, two text views, an accept button and several containers. It also has two bindable
 * slots: an ObservableBoolean for showing the year and an ObservableCalendar holding the chosen
 * date and time. Every inflate and bind overload ends in the library's inflateInternal or bind
 * with R.layout.date_time_picker, and the default binding component is substituted when none is
 * passed. A concrete subclass implements setShowYear and setValue and pushes the calendar's fields
 * into the pickers. The getters return the stored reference, which is null until a setter has run.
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
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.R;
import de.quadato.common.types.observable.ObservableCalendar;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.datepicker.DatePicker;
import de.quadato.common.views.timepicker.TimePicker24h;

public abstract class DateTimePickerBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton btnAccept;

  @NonNull
  public final View contentDivider;

  @NonNull
  public final DatePicker datePicker;

  @NonNull
  public final LinearLayout dateTimeLayout;

  /**
   * Root view of the layout; the subclass takes it from slot 0 of the bindings array.
   */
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

  /**
   * Passed to the DatePicker so it can show or hide its year part; null counts as false.
   */
  @Bindable
  public ObservableBoolean mShowYear;

  /**
   * Single source for both pickers. The subclass reads day, month, year, hour and minutes from it,
   * and redraws only the parts whose property notifications arrive.
   */
  @Bindable
  public ObservableCalendar mValue;

  /**
   * Parameters are ordered alphabetically by view id, not by position in the layout. The subclass
   * constructor passes the array slots in this same order, so adding a view means updating both
   * sides.
   */
  public DateTimePickerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton btnAccept, View contentDivider, DatePicker datePicker,
      LinearLayout dateTimeLayout, LinearLayout dateTimePickerRoot, RelativeLayout expandLayout,
      RelativeLayout sizeSettingLayout, TimePicker24h timePicker, CustomTextView txtDate,
      CustomTextView txtTime) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAccept = btnAccept;
    this.contentDivider = contentDivider;
    this.datePicker = datePicker;
    this.dateTimeLayout = dateTimeLayout;
    this.dateTimePickerRoot = dateTimePickerRoot;
    this.expandLayout = expandLayout;
    this.sizeSettingLayout = sizeSettingLayout;
    this.timePicker = timePicker;
    this.txtDate = txtDate;
    this.txtTime = txtTime;
  }

  @NonNull
  public static DateTimePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DateTimePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DateTimePickerBinding>inflateInternal(inflater, R.layout.date_time_picker, root, attachToRoot, component);
  }

  @NonNull
  public static DateTimePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DateTimePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached, with a null root and attachToRoot false, so the caller adds getRoot() to
    // a parent itself.
    return ViewDataBinding.<DateTimePickerBinding>inflateInternal(inflater, R.layout.date_time_picker, null, false, component);
  }

  public static DateTimePickerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DateTimePickerBinding bind(@NonNull View view, @Nullable Object component) {
    // view is expected to be the root of an inflated date_time_picker layout, otherwise the cast
    // has no matching binding to return.
    return (DateTimePickerBinding)bind(component, view, R.layout.date_time_picker);
  }

  @Nullable
  public ObservableBoolean getShowYear() {
    return mShowYear;
  }

  public abstract void setShowYear(@Nullable ObservableBoolean showYear);

  @Nullable
  public ObservableCalendar getValue() {
    return mValue;
  }

  /**
   * The calendar may be null; the subclass then pushes zeros into every picker field.
   */
  public abstract void setValue(@Nullable ObservableCalendar value);
}
