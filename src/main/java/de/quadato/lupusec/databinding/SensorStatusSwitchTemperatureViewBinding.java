/*
 * Gives typed access to the views of the sensor_status_switch_temperature_view layout and holds
 * the four variables that drive it: sensor data, a provider, a tracked setpoint and a tracking
 * flag. Callers get an instance from the inflate or bind factories, which pass the layout id to
 * ViewDataBinding and return the subclass that implements the abstract setters. Those setters
 * store the value, and three of them also mark the bound views for a rebind. The getters only
 * return the stored fields, so they read back whatever the last setter stored.
 */
package de.quadato.lupusec.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;

public abstract class SensorStatusSwitchTemperatureViewBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final de.quadato.common.views.customtextview.CustomTextView headerOnOff;
  @NonNull
  public final de.quadato.common.views.customtextview.CustomTextView headerSchedule;
  @NonNull
  public final android.widget.LinearLayout miniBar;
  @NonNull
  public final android.widget.RelativeLayout scheduleLayout;
  @NonNull
  public final de.quadato.lupusec.views.shutterbar.ShutterBar shbSetpoint;
  @NonNull
  public final android.widget.RelativeLayout sollTempLayout;
  @NonNull
  public final de.quadato.common.views.switchbutton.SwitchButton swbSchedule;
  @NonNull
  public final de.quadato.common.views.switchbutton.SwitchButton swbTemp;

  @NonNull
  public final de.quadato.common.views.customtextview.CustomTextView txtActive;
  @NonNull
  public final de.quadato.common.views.customtextview.CustomTextView txtArea;
  @NonNull
  public final de.quadato.common.views.customtextview.CustomTextView txtCurrent;
  @NonNull
  public final de.quadato.common.views.customtextview.CustomTextView txtName;
  @NonNull
  public final de.quadato.common.views.customtextview.CustomTextView txtSetpoint;
  @NonNull
  public final de.quadato.common.views.customtextview.CustomTextView txtValve;
  @NonNull
  public final de.quadato.common.views.customtextview.CustomTextView txtValveHeader;
  @NonNull
  public final de.quadato.common.views.customtextview.CustomTextView txtZone;
  @NonNull
  public final android.widget.RelativeLayout valveLayout;

  /**
   * Backing field for getSensorData, assigned by the subclass setter, which also moves the change
   * observer to the new object. Writing the field directly skips that observer and the rebind.
   */
  @Bindable
  public de.quadato.lupusec.core.ISensorData mSensorData;
  /**
   * Only stored and returned by getProvider. The subclass setter neither registers an observer for
   * it nor schedules a rebind.
   */
  @Bindable
  public de.quadato.lupusec.core.SensorDataProvider mProvider;
  /**
   * Tracked setpoint value, read by the binding only while mTracking is true. It then replaces the
   * sensor's setpoint on the shutter bar and in the setpoint text.
   */
  @Bindable
  public androidx.databinding.ObservableFloat mTrackingSetpoint;
  /**
   * Chooses which setpoint is displayed: true shows mTrackingSetpoint, while false or a null
   * reference shows the sensor's own setpoint.
   */
  @Bindable
  public androidx.databinding.ObservableBoolean mTracking;
  /**
   * Receives views that the subclass has already located and keeps them in the final fields.
   * _localFieldCount is the number of observer slots the base class manages; the subclass passes
   * 4, for sensor data, provider, tracked setpoint and tracking.
   */
  public SensorStatusSwitchTemperatureViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      de.quadato.common.views.customtextview.CustomTextView headerOnOff,
      de.quadato.common.views.customtextview.CustomTextView headerSchedule,
      android.widget.LinearLayout miniBar,
      android.widget.RelativeLayout scheduleLayout,
      de.quadato.lupusec.views.shutterbar.ShutterBar shbSetpoint,
      android.widget.RelativeLayout sollTempLayout,
      de.quadato.common.views.switchbutton.SwitchButton swbSchedule,
      de.quadato.common.views.switchbutton.SwitchButton swbTemp,
      de.quadato.common.views.customtextview.CustomTextView txtActive,
      de.quadato.common.views.customtextview.CustomTextView txtArea,
      de.quadato.common.views.customtextview.CustomTextView txtCurrent,
      de.quadato.common.views.customtextview.CustomTextView txtName,
      de.quadato.common.views.customtextview.CustomTextView txtSetpoint,
      de.quadato.common.views.customtextview.CustomTextView txtValve,
      de.quadato.common.views.customtextview.CustomTextView txtValveHeader,
      de.quadato.common.views.customtextview.CustomTextView txtZone,
      android.widget.RelativeLayout valveLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.headerOnOff = headerOnOff;
    this.headerSchedule = headerSchedule;
    this.miniBar = miniBar;
    this.scheduleLayout = scheduleLayout;
    this.shbSetpoint = shbSetpoint;
    this.sollTempLayout = sollTempLayout;
    this.swbSchedule = swbSchedule;
    this.swbTemp = swbTemp;
    this.txtActive = txtActive;
    this.txtArea = txtArea;
    this.txtCurrent = txtCurrent;
    this.txtName = txtName;
    this.txtSetpoint = txtSetpoint;
    this.txtValve = txtValve;
    this.txtValveHeader = txtValveHeader;
    this.txtZone = txtZone;
    this.valveLayout = valveLayout;
  }
  /**
   * Implemented by the subclass and accepts null. With null sensor data the binding shows fallback
   * values, such as "0" for area and zone and an empty active text.
   */
  public abstract void setSensorData(@Nullable de.quadato.lupusec.core.ISensorData sensorData);
  @Nullable
  public de.quadato.lupusec.core.ISensorData getSensorData() {
    return mSensorData;
  }
  public abstract void setProvider(@Nullable de.quadato.lupusec.core.SensorDataProvider provider);
  @Nullable
  public de.quadato.lupusec.core.SensorDataProvider getProvider() {
    return mProvider;
  }
  public abstract void setTrackingSetpoint(@Nullable androidx.databinding.ObservableFloat trackingSetpoint);
  @Nullable
  public androidx.databinding.ObservableFloat getTrackingSetpoint() {
    return mTrackingSetpoint;
  }
  public abstract void setTracking(@Nullable androidx.databinding.ObservableBoolean tracking);
  @Nullable
  public androidx.databinding.ObservableBoolean getTracking() {
    return mTracking;
  }
  /**
   * Inflates a detached instance with no parent view and no attaching, using the default binding
   * component.
   */
  @NonNull
  public static SensorStatusSwitchTemperatureViewBinding inflate(@NonNull android.view.LayoutInflater inflater) {
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }
  /**
   * Overload that lets the caller supply the binding component. It passes a null parent and
   * attachToRoot false to inflateInternal.
   */
  @NonNull
  @Deprecated
  public static SensorStatusSwitchTemperatureViewBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object component) {
    return androidx.databinding.ViewDataBinding.<SensorStatusSwitchTemperatureViewBinding>inflateInternal(inflater, de.quadato.lupusec.R.layout.sensor_status_switch_temperature_view, null, false, component);
  }
  /**
   * Same as the four-argument overload, using the default component. root supplies the layout
   * parameters, and the new view is added to it only when attachToRoot is true.
   */
  @NonNull
  public static SensorStatusSwitchTemperatureViewBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  @Deprecated
  public static SensorStatusSwitchTemperatureViewBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return androidx.databinding.ViewDataBinding.<SensorStatusSwitchTemperatureViewBinding>inflateInternal(inflater, de.quadato.lupusec.R.layout.sensor_status_switch_temperature_view, root, attachToRoot, component);
  }
  /**
   * Wraps a view that is already inflated. The base bind result is cast to this type, so the view
   * must come from sensor_status_switch_temperature_view.
   */
  public static SensorStatusSwitchTemperatureViewBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }
  @Deprecated
  public static SensorStatusSwitchTemperatureViewBinding bind(@NonNull View view, @Nullable Object component) {
    return (SensorStatusSwitchTemperatureViewBinding)bind(component, view, de.quadato.lupusec.R.layout.sensor_status_switch_temperature_view);
  }
}
