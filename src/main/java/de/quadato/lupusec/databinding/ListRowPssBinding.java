/*
 * Binds the list_row_pss row layout to its eleven child views and to a set of bindable values: a
 * sensor data provider, the sensor data, and observable color, dimmer and doorlock values. The
 * class is abstract: the setters have no body here, so a concrete binding class decides how each
 * value is stored in its m-field and applied to the views. The getters only return those m-fields.
 * The static inflate and bind methods reach the data binding library with this row's layout id,
 * and the overloads without a component pass DataBindingUtil.getDefaultComponent().
 */
package de.quadato.lupusec.databinding;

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

import de.quadato.common.collections.databinding.ObservableString;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.doorlockview.DoorlockView;
import de.quadato.common.views.imagebutton.ImageButton;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.common.views.triggerbutton.TriggerButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;

public abstract class ListRowPssBinding extends ViewDataBinding {
  @NonNull
  public final DoorlockView dlvDoorlock;

  @NonNull
  public final LinearLayout gardenaLayout;

  @NonNull
  public final ImageButton imbLawnMowerHome;

  @NonNull
  public final ImageButton imbLawnMowerMowing;

  @NonNull
  public final ImageButton imbLawnMowerSchedule;

  @NonNull
  public final CustomImageView imgHue;

  @NonNull
  public final SwitchButton swbSwitch;

  @NonNull
  public final LinearLayout textsLayout;

  @NonNull
  public final TriggerButton trbTrigger;

  @NonNull
  public final CustomTextView txtName;

  @NonNull
  public final CustomTextView txtStatus;

  @Bindable
  public ObservableInt mColorTrackingValue;

  @Bindable
  public ObservableInt mDimmerTrackingValue;

  @Bindable
  public ObservableString mDoorlockText;

  @Bindable
  public ObservableBoolean mIsColorTracking;

  @Bindable
  public ObservableBoolean mIsDimmerTracking;

  @Bindable
  public SensorDataProvider mProvider;

  @Bindable
  public ISensorData mSensorData;

  /**
   * Each child view is stored once in a final field, so a row's view references never change after
   * construction; _localFieldCount is passed through to ViewDataBinding unchanged.
   */
  public ListRowPssBinding(Object _bindingComponent, View _root, int _localFieldCount,
      DoorlockView dlvDoorlock, LinearLayout gardenaLayout, ImageButton imbLawnMowerHome,
      ImageButton imbLawnMowerMowing, ImageButton imbLawnMowerSchedule, CustomImageView imgHue,
      SwitchButton swbSwitch, LinearLayout textsLayout, TriggerButton trbTrigger,
      CustomTextView txtName, CustomTextView txtStatus) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dlvDoorlock = dlvDoorlock;
    this.gardenaLayout = gardenaLayout;
    this.imbLawnMowerHome = imbLawnMowerHome;
    this.imbLawnMowerMowing = imbLawnMowerMowing;
    this.imbLawnMowerSchedule = imbLawnMowerSchedule;
    this.imgHue = imgHue;
    this.swbSwitch = swbSwitch;
    this.textsLayout = textsLayout;
    this.trbTrigger = trbTrigger;
    this.txtName = txtName;
    this.txtStatus = txtStatus;
  }

  /**
   * Abstract, like every setter in this class: the concrete binding fills mProvider, and
   * getProvider returns null until something has stored a value.
   */
  public abstract void setProvider(@Nullable SensorDataProvider Provider);

  @Nullable
  public SensorDataProvider getProvider() {
    return mProvider;
  }

  public abstract void setSensorData(@Nullable ISensorData sensorData);

  @Nullable
  public ISensorData getSensorData() {
    return mSensorData;
  }

  /**
   * The observable parameters are typed as nullable, so every getter paired with these setters can
   * return null before a value has been set.
   */
  public abstract void setColorTrackingValue(@Nullable ObservableInt colorTrackingValue);

  @Nullable
  public ObservableInt getColorTrackingValue() {
    return mColorTrackingValue;
  }

  public abstract void setDimmerTrackingValue(@Nullable ObservableInt dimmerTrackingValue);

  @Nullable
  public ObservableInt getDimmerTrackingValue() {
    return mDimmerTrackingValue;
  }

  public abstract void setDoorlockText(@Nullable ObservableString doorlockText);

  @Nullable
  public ObservableString getDoorlockText() {
    return mDoorlockText;
  }

  public abstract void setIsColorTracking(@Nullable ObservableBoolean isColorTracking);

  @Nullable
  public ObservableBoolean getIsColorTracking() {
    return mIsColorTracking;
  }

  public abstract void setIsDimmerTracking(@Nullable ObservableBoolean isDimmerTracking);

  @Nullable
  public ObservableBoolean getIsDimmerTracking() {
    return mIsDimmerTracking;
  }

  /**
   * Uses the default binding component; with attachToRoot true the inflated row is added to root,
   * otherwise root only supplies layout parameters.
   */
  @NonNull
  public static ListRowPssBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ListRowPssBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListRowPssBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The target type is inferred from the declared return type of this method.
    return ViewDataBinding.inflateInternal(inflater, R.layout.list_row_pss, null, false, component);
  }

  @NonNull
  @Deprecated
  public static ListRowPssBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ListRowPssBinding>inflateInternal(inflater, R.layout.list_row_pss, root, attachToRoot, component);
  }

  /**
   * Binds a view that already exists, for example a recycled row, instead of inflating a new one.
   */
  public static ListRowPssBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ListRowPssBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the library returns a ListRowPssBinding for the list_row_pss layout id.
    return (ListRowPssBinding)bind(component, view, R.layout.list_row_pss);
  }
}
