/*
 * Declares the typed handle for the sensor_status_hue_view layout: ten view references and four
 * bindable variables (sensor data, tracking value, hue flag, provider). The static inflate and
 * bind factories go through ViewDataBinding, which builds a binding for that layout. Callers then
 * push variables through the abstract setters. The subclass implementations of those setters store
 * each value in the public m-fields, which the getters read back.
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
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.views.buttonlayout.RelativeButtonLayout;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.imagebutton.ImageButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.views.colorpickerview.ColorPickerView;
import de.quadato.lupusec.views.kelvinpickerview.KelvinPickerView;

public abstract class SensorStatusHueViewBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout colorLayout;

  /**
   * Hue picker. The subclass sets its color, its current-value flag and its visibility, all driven
   * by showHue.
   */
  @NonNull
  public final ColorPickerView copColor;

  @NonNull
  public final LinearLayout hueLayout;

  /**
   * The four preset buttons are tinted with the preset colors, and each tag holds the matching
   * HueColor. Preset index 0 goes to imbPreset1, and so on up to index 3 on imbPreset4.
   */
  @NonNull
  public final ImageButton imbPreset1;

  @NonNull
  public final ImageButton imbPreset2;

  @NonNull
  public final ImageButton imbPreset3;

  @NonNull
  public final ImageButton imbPreset4;

  @NonNull
  public final CustomImageView imgHueSymbol;

  /**
   * Kelvin picker, made visible by the subclass whenever showHue is false.
   */
  @NonNull
  public final KelvinPickerView kpvColor;

  @NonNull
  public final RelativeButtonLayout readOnlyOverlay;

  /**
   * Each bindable field holds whatever the last setter call stored, and the matching getter only
   * returns it.
   */
  @Bindable
  public ISensorData mSensorData;

  /**
   * Observed by the subclass. A nonzero value makes the visible picker show a color built from it.
   * A value of zero, or a null ObservableInt, falls back to the sensor's current color.
   */
  @Bindable
  public ObservableInt mTrackingValue;

  /**
   * Selects which picker is visible: true shows the hue picker, false the Kelvin picker.
   */
  @Bindable
  public boolean mShowHue;

  /**
   * Stored by setProvider without marking anything dirty, so setting it does not trigger a rebind.
   */
  @Bindable
  public SensorDataProvider mProvider;

  /**
   * Receives views the subclass has already located in the inflated layout. _localFieldCount is
   * the number of observable registration slots reserved by the base class; the subclass passes 4.
   */
  public SensorStatusHueViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout colorLayout, ColorPickerView copColor, LinearLayout hueLayout,
      ImageButton imbPreset1, ImageButton imbPreset2, ImageButton imbPreset3, ImageButton imbPreset4,
      CustomImageView imgHueSymbol, KelvinPickerView kpvColor, RelativeButtonLayout readOnlyOverlay) {
    super(_bindingComponent, _root, _localFieldCount);
    this.colorLayout = colorLayout;
    this.copColor = copColor;
    this.hueLayout = hueLayout;
    this.imbPreset1 = imbPreset1;
    this.imbPreset2 = imbPreset2;
    this.imbPreset3 = imbPreset3;
    this.imbPreset4 = imbPreset4;
    this.imgHueSymbol = imgHueSymbol;
    this.kpvColor = kpvColor;
    this.readOnlyOverlay = readOnlyOverlay;
  }

  /**
   * The subclass implementations of this setter and of setTrackingValue and setShowHue store the
   * value, set a dirty bit and request a rebind. setProvider only stores its value.
   */
  public abstract void setSensorData(@Nullable ISensorData sensorData);

  @Nullable
  public ISensorData getSensorData() {
    return mSensorData;
  }

  public abstract void setTrackingValue(@Nullable ObservableInt trackingValue);

  @Nullable
  public ObservableInt getTrackingValue() {
    return mTrackingValue;
  }

  public abstract void setShowHue(boolean showHue);

  public boolean getShowHue() {
    return mShowHue;
  }

  public abstract void setProvider(@Nullable SensorDataProvider provider);

  @Nullable
  public SensorDataProvider getProvider() {
    return mProvider;
  }

  /**
   * Uses the default DataBindingComponent. With attachToRoot true, the inflated view is added to
   * root.
   */
  @NonNull
  public static SensorStatusHueViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates R.layout.sensor_status_hue_view through ViewDataBinding.inflateInternal, with an
   * explicit component that binding adapters can use.
   */
  @Deprecated
  @NonNull
  public static SensorStatusHueViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SensorStatusHueViewBinding>inflateInternal(inflater, R.layout.sensor_status_hue_view, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, so no parent layout params are applied to the
   * root view.
   */
  @NonNull
  public static SensorStatusHueViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SensorStatusHueViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<SensorStatusHueViewBinding>inflateInternal(inflater, R.layout.sensor_status_hue_view, null, false, component);
  }

  /**
   * The result is cast to this type, so the view must have been inflated from
   * R.layout.sensor_status_hue_view.
   */
  public static SensorStatusHueViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SensorStatusHueViewBinding bind(@NonNull View view, @Nullable Object component) {
    return (SensorStatusHueViewBinding)bind(component, view, R.layout.sensor_status_hue_view);
  }
}
