/*
 * Binds the list_row_pss_part_dimmer layout to its single DimmerBar and to two bindable values, a
 * sensor data provider and the sensor data. The setters have no body here, so a concrete binding
 * class decides how they store mProvider and mSensorData and update the dimmer bar. The getters
 * only return those fields. Inflation and binding go through ViewDataBinding with this layout's
 * id, and the overloads without a component use the default component.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.views.dimmerbar.DimmerBar;

public abstract class ListRowPssPartDimmerBinding extends ViewDataBinding {
  @NonNull
  public final DimmerBar dibDimmer;

  @Bindable
  public SensorDataProvider mProvider;

  @Bindable
  public ISensorData mSensorData;

  public ListRowPssPartDimmerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      DimmerBar dibDimmer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dibDimmer = dibDimmer;
  }

  /**
   * Abstract, like setSensorData below: how the value reaches mProvider and the dimmer bar depends
   * on the concrete binding class.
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

  @NonNull
  public static ListRowPssPartDimmerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the row is added to root; otherwise root only supplies layout
    // parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ListRowPssPartDimmerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListRowPssPartDimmerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is passed, so the row is created detached and without parent layout parameters.
    return ViewDataBinding.inflateInternal(inflater, R.layout.list_row_pss_part_dimmer, null, false, component);
  }

  @NonNull
  @Deprecated
  public static ListRowPssPartDimmerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ListRowPssPartDimmerBinding>inflateInternal(inflater, R.layout.list_row_pss_part_dimmer, root, attachToRoot, component);
  }

  public static ListRowPssPartDimmerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ListRowPssPartDimmerBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps a view that was already inflated from list_row_pss_part_dimmer; the cast assumes the
    // library returns this binding type for that layout id.
    return (ListRowPssPartDimmerBinding)bind(component, view, R.layout.list_row_pss_part_dimmer);
  }
}
