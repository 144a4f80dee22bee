/*
 * Declares the thermostat list row binding: five view references from the list_row_thermostat
 * layout and four bindable variables. These are a SensorDataProvider, an ISensorData, and an
 * ObservableBoolean and an ObservableFloat for tracking state. Static inflate and bind methods
 * create or attach an instance through ViewDataBinding. The getters return the fields, while the
 * abstract setters leave storing and rebinding to a concrete subclass.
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
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;

public abstract class ListRowThermostatBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout textsLayout;

  @NonNull
  public final CustomTextView txtCurrent;

  @NonNull
  public final CustomTextView txtName;

  @NonNull
  public final CustomTextView txtSetpoint;

  @NonNull
  public final CustomTextView txtStatus;

  @Bindable
  public SensorDataProvider mProvider;

  @Bindable
  public ISensorData mSensorData;

  /**
   * Both tracking variables are observable holders whose values can change without the setter
   * being called again; getTracking and getTrackingSetpoint return the holder, not its current
   * value.
   */
  @Bindable
  public ObservableBoolean mTracking;

  @Bindable
  public ObservableFloat mTrackingSetpoint;

  /**
   * _localFieldCount goes unchanged to ViewDataBinding as the number of observable registration
   * slots; the five views are stored as given.
   */
  public ListRowThermostatBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout textsLayout, CustomTextView txtCurrent, CustomTextView txtName,
      CustomTextView txtSetpoint, CustomTextView txtStatus) {
    super(_bindingComponent, _root, _localFieldCount);
    this.textsLayout = textsLayout;
    this.txtCurrent = txtCurrent;
    this.txtName = txtName;
    this.txtSetpoint = txtSetpoint;
    this.txtStatus = txtStatus;
  }

  public abstract void setProvider(@Nullable SensorDataProvider provider);

  @Nullable
  public SensorDataProvider getProvider() {
    return mProvider;
  }

  public abstract void setSensorData(@Nullable ISensorData sensorData);

  @Nullable
  public ISensorData getSensorData() {
    return mSensorData;
  }

  public abstract void setTracking(@Nullable ObservableBoolean tracking);

  @Nullable
  public ObservableBoolean getTracking() {
    return mTracking;
  }

  public abstract void setTrackingSetpoint(@Nullable ObservableFloat trackingSetpoint);

  @Nullable
  public ObservableFloat getTrackingSetpoint() {
    return mTrackingSetpoint;
  }

  @NonNull
  public static ListRowThermostatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes DataBindingUtil's default component to the four-argument overload; with attachToRoot
    // true the inflated row is also added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListRowThermostatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ListRowThermostatBinding>inflateInternal(inflater, R.layout.list_row_thermostat, root, attachToRoot, component);
  }

  @NonNull
  public static ListRowThermostatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListRowThermostatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so the row has no parent layout params until someone adds it.
    return ViewDataBinding.<ListRowThermostatBinding>inflateInternal(inflater, R.layout.list_row_thermostat, null, false, component);
  }

  public static ListRowThermostatBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ListRowThermostatBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding.bind resolves the binding for this layout id, and the result is cast to this
    // class.
    return (ListRowThermostatBinding)bind(component, view, R.layout.list_row_thermostat);
  }
}
