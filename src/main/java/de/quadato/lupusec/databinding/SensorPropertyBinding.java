/*
 * Declares the data-binding holder for the sensor_property layout: two bound views plus the config
 * and property variables. Subclasses supply the setters, while the getters here return the stored
 * fields. Every static factory ends in ViewDataBinding.inflateInternal or bind with
 * R.layout.sensor_property. The shorter factories fill in DataBindingUtil's default component.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.types.profile.settings.dashboard.sensorconfig.SensorConfig;
import de.quadato.lupusec.types.profile.settings.dashboard.sensorconfig.SensorProperty;

public abstract class SensorPropertyBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout imgProperty;

  @NonNull
  public final CustomTextView txtLightStatus;

  /**
   * Read back unchanged by getConfig and getProperty; null until assigned.
   */
  @Bindable
  public SensorConfig mConfig;

  @Bindable
  public SensorProperty mProperty;

  public SensorPropertyBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout imgProperty, CustomTextView txtLightStatus) {
    // _localFieldCount tells the base class how many observed slots a subclass will register.
    super(_bindingComponent, _root, _localFieldCount);
    this.imgProperty = imgProperty;
    this.txtLightStatus = txtLightStatus;
  }

  public abstract void setConfig(@Nullable SensorConfig config);

  @Nullable
  public SensorConfig getConfig() {
    return mConfig;
  }

  public abstract void setProperty(@Nullable SensorProperty property);

  @Nullable
  public SensorProperty getProperty() {
    return mProperty;
  }

  @NonNull
  public static SensorPropertyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SensorPropertyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static SensorPropertyBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SensorPropertyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The parent is passed for inflation; attachToRoot decides whether the inflater also adds the
    // view to it.
    return ViewDataBinding.<SensorPropertyBinding>inflateInternal(inflater, R.layout.sensor_property, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static SensorPropertyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<SensorPropertyBinding>inflateInternal(inflater, R.layout.sensor_property, null, false, component);
  }

  @Deprecated
  public static SensorPropertyBinding bind(@NonNull View view, @Nullable Object component) {
    // Resolves the binding through ViewDataBinding's bind for the sensor_property layout id and
    // casts it to this type.
    return (SensorPropertyBinding)bind(component, view, R.layout.sensor_property);
  }
}
