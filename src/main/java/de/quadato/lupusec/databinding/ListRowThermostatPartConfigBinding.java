/*
 * Declares the binding for the thermostat configuration part of a list row. It holds the nine
 * views of R.layout.list_row_thermostat_part_config and four bindable variables, while a concrete
 * subclass supplies the setters and the binding logic. Instances come from the static inflate and
 * bind methods, which create or attach that layout through ViewDataBinding.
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
import androidx.databinding.ObservableFloat;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.imagebutton.ImageButton;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.views.shutterbar.ShutterBar;

public abstract class ListRowThermostatPartConfigBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout detailsLayout;

  @NonNull
  public final CustomTextView headerOnOff;

  @NonNull
  public final CustomTextView headerSetpoint;

  @NonNull
  public final ImageButton imbSensorEdit;

  @NonNull
  public final View seperator;

  @NonNull
  public final ShutterBar shbSetpoint;

  @NonNull
  public final SwitchButton swbSchedule;

  @NonNull
  public final SwitchButton swbThermoOnff;

  @NonNull
  public final CustomTextView txtSchedule;

  /**
   * The four variables are read by the subclass when binding; the getters return them as stored,
   * null until set.
   */
  @Bindable
  public ISensorData mSensorData;

  @Bindable
  public ObservableBoolean mTracking;

  @Bindable
  public SensorDataProvider mProvider;

  @Bindable
  public ObservableFloat mTrackingSetpoint;

  /**
   * _localFieldCount is the number of observable slots the subclass reserves; the views are taken
   * as found in the inflated layout and never change afterwards.
   */
  public ListRowThermostatPartConfigBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout detailsLayout, CustomTextView headerOnOff,
      CustomTextView headerSetpoint, ImageButton imbSensorEdit, View seperator,
      ShutterBar shbSetpoint, SwitchButton swbSchedule, SwitchButton swbThermoOnff,
      CustomTextView txtSchedule) {
    super(_bindingComponent, _root, _localFieldCount);
    this.detailsLayout = detailsLayout;
    this.headerOnOff = headerOnOff;
    this.headerSetpoint = headerSetpoint;
    this.imbSensorEdit = imbSensorEdit;
    this.seperator = seperator;
    this.shbSetpoint = shbSetpoint;
    this.swbSchedule = swbSchedule;
    this.swbThermoOnff = swbThermoOnff;
    this.txtSchedule = txtSchedule;
  }

  @Nullable
  public ISensorData getSensorData() {
    return mSensorData;
  }

  /**
   * Each setter is implemented by the subclass, which must store the value in the matching field
   * because the getters here only read it.
   */
  public abstract void setSensorData(@Nullable ISensorData SensorData);

  @Nullable
  public ObservableBoolean getTracking() {
    return mTracking;
  }

  public abstract void setTracking(@Nullable ObservableBoolean Tracking);

  @Nullable
  public SensorDataProvider getProvider() {
    return mProvider;
  }

  public abstract void setProvider(@Nullable SensorDataProvider Provider);

  @Nullable
  public ObservableFloat getTrackingSetpoint() {
    return mTrackingSetpoint;
  }

  public abstract void setTrackingSetpoint(@Nullable ObservableFloat TrackingSetpoint);

  @NonNull
  public static ListRowThermostatPartConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListRowThermostatPartConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false the view is not added to root, though root still supplies its layout
    // parameters.
    return ViewDataBinding.<ListRowThermostatPartConfigBinding>inflateInternal(inflater, R.layout.list_row_thermostat_part_config, root, attachToRoot, component);
  }

  @NonNull
  public static ListRowThermostatPartConfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListRowThermostatPartConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the inflated view is neither attached nor given layout parameters
    // from a container.
    return ViewDataBinding.<ListRowThermostatPartConfigBinding>inflateInternal(inflater, R.layout.list_row_thermostat_part_config, null, false, component);
  }

  public static ListRowThermostatPartConfigBinding bind(@NonNull View view) {
    // Wraps a view already inflated from this layout instead of inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ListRowThermostatPartConfigBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ListRowThermostatPartConfigBinding)bind(component, view, R.layout.list_row_thermostat_part_config);
  }
}
