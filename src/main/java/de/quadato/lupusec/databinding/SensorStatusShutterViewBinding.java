/*
 * Declares the data-binding object for the sensor_status_shutter_view layout. It holds a final
 * field for each named child view, plus five @Bindable variables: a SensorDataProvider, an
 * ISensorData and three observable holders for the moving state, tilt and value. The class is
 * abstract, so the variables are changed through the abstract setters while the getters simply
 * read the fields. Every inflate overload ends in ViewDataBinding.inflateInternal with this layout
 * id, and every bind overload ends in ViewDataBinding.bind. Both use DataBindingUtil's default
 * component when the caller gives none.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.views.buttonlayout.RelativeButtonLayout;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.imagebutton.ImageButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.views.shutterbar.CurvedShutterBar;
import de.quadato.lupusec.views.verticaldimmerbar.VerticalDimmerBar;

/**
 * Extends ViewDataBinding instead of implementing ViewBinding, so the layout can be bound to the
 * variables declared below as well as exposing its views.
 */
public abstract class SensorStatusShutterViewBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout angleLayout;

  @NonNull
  public final ImageButton btnShutterDown;

  @NonNull
  public final ImageButton btnShutterStop;

  @NonNull
  public final ImageButton btnShutterUp;

  @NonNull
  public final RelativeLayout buttonContainer;

  @NonNull
  public final RelativeLayout buttonsLayout;

  @NonNull
  public final CurvedShutterBar csbTiltDegree;

  @NonNull
  public final VerticalDimmerBar dibPercentageUpDown;

  @NonNull
  public final LinearLayout miniBar;

  @NonNull
  public final RelativeLayout percentageLayout;

  @NonNull
  public final RelativeButtonLayout readOnlyOverlay;

  @NonNull
  public final RelativeLayout shutterView;

  @NonNull
  public final CustomTextView txtActive;

  @NonNull
  public final CustomTextView txtArea;

  @NonNull
  public final CustomTextView txtDummySpace;

  @NonNull
  public final CustomTextView txtName;

  @NonNull
  public final CustomTextView txtPercentageUpDown;

  @NonNull
  public final CustomTextView txtTiltDegree;

  @NonNull
  public final CustomTextView txtTimes;

  @NonNull
  public final CustomTextView txtZone;

  /**
   * The m-prefixed fields are public and stay null until the matching setter runs. Assigning one
   * directly bypasses its setter, so go through setProvider and the other setters.
   */
  @Bindable
  public SensorDataProvider mProvider;

  @Bindable
  public ISensorData mSensorData;

  /**
   * Held as ObservableBoolean and ObservableInt rather than plain values, so a later change to the
   * held value can be observed without calling the setter again.
   */
  @Bindable
  public ObservableBoolean mMoving;

  @Bindable
  public ObservableInt mTrackingTilt;

  @Bindable
  public ObservableInt mTrackingValue;

  /**
   * _bindingComponent, _root and _localFieldCount go unchanged to ViewDataBinding. The view
   * arguments are stored as given, without null checks.
   */
  public SensorStatusShutterViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RelativeLayout angleLayout, ImageButton btnShutterDown,
      ImageButton btnShutterStop, ImageButton btnShutterUp, RelativeLayout buttonContainer,
      RelativeLayout buttonsLayout, CurvedShutterBar csbTiltDegree,
      VerticalDimmerBar dibPercentageUpDown, LinearLayout miniBar, RelativeLayout percentageLayout,
      RelativeButtonLayout readOnlyOverlay, RelativeLayout shutterView, CustomTextView txtActive,
      CustomTextView txtArea, CustomTextView txtDummySpace, CustomTextView txtName,
      CustomTextView txtPercentageUpDown, CustomTextView txtTiltDegree, CustomTextView txtTimes,
      CustomTextView txtZone) {
    super(_bindingComponent, _root, _localFieldCount);
    this.angleLayout = angleLayout;
    this.btnShutterDown = btnShutterDown;
    this.btnShutterStop = btnShutterStop;
    this.btnShutterUp = btnShutterUp;
    this.buttonContainer = buttonContainer;
    this.buttonsLayout = buttonsLayout;
    this.csbTiltDegree = csbTiltDegree;
    this.dibPercentageUpDown = dibPercentageUpDown;
    this.miniBar = miniBar;
    this.percentageLayout = percentageLayout;
    this.readOnlyOverlay = readOnlyOverlay;
    this.shutterView = shutterView;
    this.txtActive = txtActive;
    this.txtArea = txtArea;
    this.txtDummySpace = txtDummySpace;
    this.txtName = txtName;
    this.txtPercentageUpDown = txtPercentageUpDown;
    this.txtTiltDegree = txtTiltDegree;
    this.txtTimes = txtTimes;
    this.txtZone = txtZone;
  }

  /**
   * Abstract, like the other four setters, so any instance belongs to a subclass that implements
   * them; the getter below only returns mProvider.
   */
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

  public abstract void setMoving(@Nullable ObservableBoolean moving);

  @Nullable
  public ObservableBoolean getMoving() {
    return mMoving;
  }

  public abstract void setTrackingTilt(@Nullable ObservableInt trackingTilt);

  @Nullable
  public ObservableInt getTrackingTilt() {
    return mTrackingTilt;
  }

  public abstract void setTrackingValue(@Nullable ObservableInt trackingValue);

  @Nullable
  public ObservableInt getTrackingValue() {
    return mTrackingValue;
  }

  @NonNull
  public static SensorStatusShutterViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses DataBindingUtil.getDefaultComponent() as the binding component and inflates without a
    // parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SensorStatusShutterViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The caller's component is passed to inflateInternal together with this layout id. attachToRoot
   * is forwarded unchanged rather than handled here.
   */
  @NonNull
  @Deprecated
  public static SensorStatusShutterViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SensorStatusShutterViewBinding>inflateInternal(inflater, R.layout.sensor_status_shutter_view, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static SensorStatusShutterViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<SensorStatusShutterViewBinding>inflateInternal(inflater, R.layout.sensor_status_shutter_view, null, false, component);
  }

  /**
   * Binds an already inflated view using the default component.
   */
  public static SensorStatusShutterViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SensorStatusShutterViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The generic ViewDataBinding.bind returns the base binding type for the given layout id, so
    // the result is narrowed to this class with a cast.
    return (SensorStatusShutterViewBinding)bind(component, view, R.layout.sensor_status_shutter_view);
  }
}
