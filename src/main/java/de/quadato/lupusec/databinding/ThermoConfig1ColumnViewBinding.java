/*
 * Declares the view-holding binding for the thermo_config1_column_view layout: final references to
 * its root, name text, setpoint text and vertical bar, plus three bindable variables, a
 * ThermoConfig, a SensorDataProvider and an ObservableBoolean named tracking. The abstract setters
 * are left to the concrete subclass, which records changes and schedules rebinds, while the
 * getters only return the last stored value. Instances come from the static inflate and bind
 * factories, which pass the layout id to ViewDataBinding.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.views.buttonlayout.RelativeButtonLayout;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.types.profile.settings.dashboard.thermoconfig.ThermoConfig;
import de.quadato.lupusec.views.verticalshutterbar.VerticalShutterBar;

public abstract class ThermoConfig1ColumnViewBinding extends ViewDataBinding {
  @NonNull
  public final RelativeButtonLayout thermoRoot;

  @NonNull
  public final CustomTextView txtName;

  @NonNull
  public final CustomTextView txtSetpoint;

  @NonNull
  public final VerticalShutterBar vsbSetpoint;

  @Bindable
  public ThermoConfig mConfig;

  @Bindable
  public SensorDataProvider mProvider;

  /**
   * Held as an ObservableBoolean rather than a plain boolean, so the object itself can report
   * changes. Assigning the field directly bypasses setTracking and its rebind handling.
   */
  @Bindable
  public ObservableBoolean mTracking;

  /**
   * The views arrive in the order the subclass casts them, and _localFieldCount tells the base
   * class how many observed objects it tracks.
   */
  public ThermoConfig1ColumnViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RelativeButtonLayout thermoRoot, CustomTextView txtName,
      CustomTextView txtSetpoint, VerticalShutterBar vsbSetpoint) {
    super(_bindingComponent, _root, _localFieldCount);
    this.thermoRoot = thermoRoot;
    this.txtName = txtName;
    this.txtSetpoint = txtSetpoint;
    this.vsbSetpoint = vsbSetpoint;
  }

  public abstract void setConfig(@Nullable ThermoConfig config);

  @Nullable
  public ThermoConfig getConfig() {
    return mConfig;
  }

  public abstract void setProvider(@Nullable SensorDataProvider provider);

  @Nullable
  public SensorDataProvider getProvider() {
    return mProvider;
  }

  /**
   * Null is accepted, as the annotation allows.
   */
  public abstract void setTracking(@Nullable ObservableBoolean tracking);

  @Nullable
  public ObservableBoolean getTracking() {
    return mTracking;
  }

  @NonNull
  public static ThermoConfig1ColumnViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ThermoConfig1ColumnViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ThermoConfig1ColumnViewBinding>inflateInternal(inflater, R.layout.thermo_config1_column_view, root, attachToRoot, component);
  }

  @NonNull
  public static ThermoConfig1ColumnViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ThermoConfig1ColumnViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so the root view is neither attached nor given container layout
    // parameters.
    return ViewDataBinding.<ThermoConfig1ColumnViewBinding>inflateInternal(inflater, R.layout.thermo_config1_column_view, null, false, component);
  }

  /**
   * Wraps a view already inflated from thermo_config1_column_view instead of inflating a new one.
   */
  public static ThermoConfig1ColumnViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ThermoConfig1ColumnViewBinding bind(@NonNull View view, @Nullable Object component) {
    return (ThermoConfig1ColumnViewBinding)bind(component, view, R.layout.thermo_config1_column_view);
  }
}
