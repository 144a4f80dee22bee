/*
 * Abstract base for the data-binding row that combines a ColorPickerView, a KelvinPickerView and a
 * selection LinearLayout, each exposed as a final view field. It declares three bindable
 * variables: the sensor, the provider and an ObservableBoolean for colour selection. Their setters
 * are left to a generated subclass, and the getters return the stored fields. Every static inflate
 * and bind overload targets list_row_pss_part_hue_color_and_temp, and the overloads without a
 * component pass DataBindingUtil's default one.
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
import androidx.databinding.ViewDataBinding;

import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.views.colorpickerview.ColorPickerView;
import de.quadato.lupusec.views.kelvinpickerview.KelvinPickerView;

public abstract class ListRowPssPartHueColorAndTempBinding extends ViewDataBinding {
  @NonNull
  public final ColorPickerView copHueColor;

  @NonNull
  public final KelvinPickerView kpvColor;

  @NonNull
  public final LinearLayout selectionLayout;

  @Bindable
  public ISensorData mSensorData;

  @Bindable
  public SensorDataProvider mProvider;

  /**
   * Held as an ObservableBoolean, so a subclass can register for its changes and rebind when the
   * flag flips, without the variable itself being replaced.
   */
  @Bindable
  public ObservableBoolean mColorSelected;

  /**
   * The subclass supplies the three views already found in the inflated layout, plus the number of
   * observable slots it registers.
   */
  public ListRowPssPartHueColorAndTempBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ColorPickerView copHueColor, KelvinPickerView kpvColor,
      LinearLayout selectionLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.copHueColor = copHueColor;
    this.kpvColor = kpvColor;
    this.selectionLayout = selectionLayout;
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

  /**
   * Left abstract like the other two setters; the concrete binding decides how an assignment marks
   * the row for rebinding.
   */
  public abstract void setColorSelected(@Nullable ObservableBoolean colorSelected);

  @Nullable
  public ObservableBoolean getColorSelected() {
    return mColorSelected;
  }

  @NonNull
  public static ListRowPssPartHueColorAndTempBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ListRowPssPartHueColorAndTempBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListRowPssPartHueColorAndTempBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with attach false means the returned view has no parent, and the caller must add
    // it.
    return ViewDataBinding.<ListRowPssPartHueColorAndTempBinding>inflateInternal(inflater, R.layout.list_row_pss_part_hue_color_and_temp, null, false, component);
  }

  @NonNull
  @Deprecated
  public static ListRowPssPartHueColorAndTempBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ListRowPssPartHueColorAndTempBinding>inflateInternal(inflater, R.layout.list_row_pss_part_hue_color_and_temp, root, attachToRoot, component);
  }

  public static ListRowPssPartHueColorAndTempBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ListRowPssPartHueColorAndTempBinding bind(@NonNull View view,
      @Nullable Object component) {
    // bind attaches to a view that is already inflated instead of creating one, and the cast
    // assumes the layout resolves to this binding type.
    return (ListRowPssPartHueColorAndTempBinding)bind(component, view, R.layout.list_row_pss_part_hue_color_and_temp);
  }
}
