/*
 * Extends the data-binding base class so the sensor_status_values_view layout can be tied to a
 * SensorDataProvider and an ISensorData. Inflation and binding are delegated to ViewDataBinding,
 * which builds the concrete binding and returns it through this abstract type. The non-deprecated
 * overloads differ from the deprecated ones only by filling in DataBindingUtil's default
 * component. The two @Bindable fields hold the current variables and are read back by the getters,
 * while the setters that change them are left abstract.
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
import androidx.databinding.ViewDataBinding;

import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;

/**
 * Abstract, so any instance returned by inflate or bind is of a concrete subclass that implements
 * the two setters.
 */
public abstract class SensorStatusValuesViewBinding extends ViewDataBinding {
  @NonNull
  public final CustomImageView imgAlarm;

  @NonNull
  public final CustomImageView imgBrightness;

  @NonNull
  public final CustomImageView imgCO2;

  @NonNull
  public final CustomImageView imgEnergy;

  @NonNull
  public final CustomImageView imgGustStrength;

  @NonNull
  public final CustomImageView imgHumidity;

  @NonNull
  public final CustomImageView imgNoise;

  @NonNull
  public final CustomImageView imgPower;

  @NonNull
  public final CustomImageView imgRainfall;

  @NonNull
  public final CustomImageView imgRainfall24;

  @NonNull
  public final CustomImageView imgTemperature;

  @NonNull
  public final CustomImageView imgWindAngle;

  @NonNull
  public final CustomImageView imgWindStrength;

  @NonNull
  public final LinearLayout miniBar;

  @NonNull
  public final CustomTextView txtActive;

  @NonNull
  public final CustomTextView txtArea;

  @NonNull
  public final CustomTextView txtName;

  @NonNull
  public final CustomTextView txtZone;

  @Bindable
  public SensorDataProvider mProvider;

  @Bindable
  public ISensorData mSensorData;

  /**
   * Receives views that were already found and stores them; the component, root and local field
   * count go straight to ViewDataBinding.
   */
  public SensorStatusValuesViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CustomImageView imgAlarm, CustomImageView imgBrightness, CustomImageView imgCO2,
      CustomImageView imgEnergy, CustomImageView imgGustStrength, CustomImageView imgHumidity,
      CustomImageView imgNoise, CustomImageView imgPower, CustomImageView imgRainfall,
      CustomImageView imgRainfall24, CustomImageView imgTemperature, CustomImageView imgWindAngle,
      CustomImageView imgWindStrength, LinearLayout miniBar, CustomTextView txtActive,
      CustomTextView txtArea, CustomTextView txtName, CustomTextView txtZone) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgAlarm = imgAlarm;
    this.imgBrightness = imgBrightness;
    this.imgCO2 = imgCO2;
    this.imgEnergy = imgEnergy;
    this.imgGustStrength = imgGustStrength;
    this.imgHumidity = imgHumidity;
    this.imgNoise = imgNoise;
    this.imgPower = imgPower;
    this.imgRainfall = imgRainfall;
    this.imgRainfall24 = imgRainfall24;
    this.imgTemperature = imgTemperature;
    this.imgWindAngle = imgWindAngle;
    this.imgWindStrength = imgWindStrength;
    this.miniBar = miniBar;
    this.txtActive = txtActive;
    this.txtArea = txtArea;
    this.txtName = txtName;
    this.txtZone = txtZone;
  }

  /**
   * Abstract, so what a new provider triggers is defined by the concrete subclass; null is
   * accepted.
   */
  public abstract void setProvider(@Nullable SensorDataProvider provider);

  /**
   * Returns whatever mProvider currently holds, which may be null.
   */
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
   * Chains to inflate(inflater, component) with the default component, which inflates with no
   * parent and without attaching.
   */
  @NonNull
  public static SensorStatusValuesViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Fills in the default component and forwards to the four-argument overload.
   */
  @NonNull
  public static SensorStatusValuesViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SensorStatusValuesViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates this layout with the given parent and attach flag and returns the
    // binding created for it.
    return ViewDataBinding.<SensorStatusValuesViewBinding>inflateInternal(inflater, R.layout.sensor_status_values_view, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static SensorStatusValuesViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<SensorStatusValuesViewBinding>inflateInternal(inflater, R.layout.sensor_status_values_view, null, false, component);
  }

  /**
   * Binds an already inflated view using the default component.
   */
  public static SensorStatusValuesViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SensorStatusValuesViewBinding bind(@NonNull View view, @Nullable Object component) {
    // Delegates to ViewDataBinding.bind with this layout id; the cast narrows the base type that
    // helper returns.
    return (SensorStatusValuesViewBinding)bind(component, view, R.layout.sensor_status_values_view);
  }
}
