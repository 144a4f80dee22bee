/*
 * Abstract base for the data-binding row that shows a KelvinPickerView for a sensor. It holds the
 * view reference and two bindable variables, while the concrete setters, which also mark the row
 * dirty and request rebinds, live in the generated subclass. Every static inflate and bind
 * overload resolves to the list_row_pss_part_hue layout, and the overloads without a component
 * fall back to DataBindingUtil's default component.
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
import de.quadato.lupusec.views.kelvinpickerview.KelvinPickerView;

public abstract class ListRowPssPartHueBinding extends ViewDataBinding {
  @NonNull
  public final KelvinPickerView kpvColor;

  /**
   * Read by the subclass's executeBindings. Assigning it directly skips the listener registration
   * and dirty bit that the subclass setter adds, so the view is not updated.
   */
  @Bindable
  public ISensorData mSensorData;

  @Bindable
  public SensorDataProvider mProvider;

  /**
   * _localFieldCount is the number of observable slots in which the subclass registers change
   * listeners.
   */
  public ListRowPssPartHueBinding(Object _bindingComponent, View _root, int _localFieldCount,
      KelvinPickerView kpvColor) {
    super(_bindingComponent, _root, _localFieldCount);
    this.kpvColor = kpvColor;
  }

  public abstract void setSensorData(@Nullable ISensorData sensorData);

  @Nullable
  public ISensorData getSensorData() {
    return mSensorData;
  }

  public abstract void setProvider(@Nullable SensorDataProvider provider);

  @Nullable
  public SensorDataProvider getProvider() {
    return mProvider;
  }

  @NonNull
  public static ListRowPssPartHueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ListRowPssPartHueBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListRowPssPartHueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null root with attach false, so the view is created unattached and without parent
    // layout params.
    return ViewDataBinding.<ListRowPssPartHueBinding>inflateInternal(inflater, R.layout.list_row_pss_part_hue, null, false, component);
  }

  @NonNull
  @Deprecated
  public static ListRowPssPartHueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ListRowPssPartHueBinding>inflateInternal(inflater, R.layout.list_row_pss_part_hue, root, attachToRoot, component);
  }

  public static ListRowPssPartHueBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ListRowPssPartHueBinding bind(@NonNull View view, @Nullable Object component) {
    return (ListRowPssPartHueBinding)bind(component, view, R.layout.list_row_pss_part_hue);
  }
}
