/*
 * Exposes the views of the sensors_screen layout together with two bindable variables, a
 * SensorsFragmentData and a SensorDataProvider. Callers get an instance through inflate or bind,
 * and each overload ends in a ViewDataBinding helper that builds the concrete binding for
 * R.layout.sensors_screen. The shorter overloads only substitute DataBindingUtil's default
 * component. The view fields are final and fixed at construction, while mData and mProvider change
 * through the abstract setters and are read back by the plain getters.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.buttonlayout.RelativeButtonLayout;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.fragments.xt.sensors.SensorsFragmentData;

/**
 * Abstract; setData and setProvider are supplied by the concrete binding that the inflate and bind
 * helpers return.
 */
public abstract class SensorsScreenBinding extends ViewDataBinding {
  @NonNull
  public final RelativeButtonLayout btlAddSensor;

  @NonNull
  public final LinearButtonLayout btlFilterIntelligent;

  @NonNull
  public final LinearButtonLayout btlFilterName;

  @NonNull
  public final LinearButtonLayout btlFilterType;

  @NonNull
  public final LinearButtonLayout btlFilterZone;

  @NonNull
  public final BusyLayout bulSensorsNotReady;

  @NonNull
  public final RelativeLayout detailsLayout;

  @NonNull
  public final LinearLayout expandedFilterBottom;

  /**
   * Typed as a plain View, unlike the fields around it, so only View methods are reachable through
   * it without a cast.
   */
  @NonNull
  public final View expandedFilterTop;

  @NonNull
  public final RelativeLayout filterOverlay;

  @NonNull
  public final FrameLayout frmDetailsContent;

  @NonNull
  public final CustomImageView imgCheckedIntelligent;

  @NonNull
  public final CustomImageView imgCheckedName;

  @NonNull
  public final CustomImageView imgCheckedType;

  @NonNull
  public final CustomImageView imgCheckedZone;

  @NonNull
  public final CustomImageView imgExpandCollapse;

  @NonNull
  public final RecyclerView rcvSensors;

  /**
   * Three separate fields rather than an array, so code that picks one by position has to choose
   * the field itself.
   */
  @NonNull
  public final CustomImageView sensorIndex1;

  @NonNull
  public final CustomImageView sensorIndex2;

  @NonNull
  public final CustomImageView sensorIndex3;

  @NonNull
  public final RelativeLayout sensorLegend;

  @NonNull
  public final RelativeLayout sensorsLayout;

  @NonNull
  public final NestedScrollView sensorsScrollView;

  @NonNull
  public final TitleBarView titleBar;

  @NonNull
  public final CustomTextView txtCurrentFilter;

  @Bindable
  public SensorsFragmentData mData;

  @Bindable
  public SensorDataProvider mProvider;

  public SensorsScreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeButtonLayout btlAddSensor, LinearButtonLayout btlFilterIntelligent,
      LinearButtonLayout btlFilterName, LinearButtonLayout btlFilterType,
      LinearButtonLayout btlFilterZone, BusyLayout bulSensorsNotReady,
      RelativeLayout detailsLayout, LinearLayout expandedFilterBottom, View expandedFilterTop,
      RelativeLayout filterOverlay, FrameLayout frmDetailsContent,
      CustomImageView imgCheckedIntelligent, CustomImageView imgCheckedName,
      CustomImageView imgCheckedType, CustomImageView imgCheckedZone,
      CustomImageView imgExpandCollapse, RecyclerView rcvSensors, CustomImageView sensorIndex1,
      CustomImageView sensorIndex2, CustomImageView sensorIndex3, RelativeLayout sensorLegend,
      RelativeLayout sensorsLayout, NestedScrollView sensorsScrollView, TitleBarView titleBar,
      CustomTextView txtCurrentFilter) {
    // Must come first, as Java requires; the base class receives the component, root view and
    // local field count.
    super(_bindingComponent, _root, _localFieldCount);
    this.btlAddSensor = btlAddSensor;
    this.btlFilterIntelligent = btlFilterIntelligent;
    this.btlFilterName = btlFilterName;
    this.btlFilterType = btlFilterType;
    this.btlFilterZone = btlFilterZone;
    this.bulSensorsNotReady = bulSensorsNotReady;
    this.detailsLayout = detailsLayout;
    this.expandedFilterBottom = expandedFilterBottom;
    this.expandedFilterTop = expandedFilterTop;
    this.filterOverlay = filterOverlay;
    this.frmDetailsContent = frmDetailsContent;
    this.imgCheckedIntelligent = imgCheckedIntelligent;
    this.imgCheckedName = imgCheckedName;
    this.imgCheckedType = imgCheckedType;
    this.imgCheckedZone = imgCheckedZone;
    this.imgExpandCollapse = imgExpandCollapse;
    this.rcvSensors = rcvSensors;
    this.sensorIndex1 = sensorIndex1;
    this.sensorIndex2 = sensorIndex2;
    this.sensorIndex3 = sensorIndex3;
    this.sensorLegend = sensorLegend;
    this.sensorsLayout = sensorsLayout;
    this.sensorsScrollView = sensorsScrollView;
    this.titleBar = titleBar;
    this.txtCurrentFilter = txtCurrentFilter;
  }

  /**
   * Accepts null; what a change updates is defined by the concrete subclass.
   */
  public abstract void setData(@Nullable SensorsFragmentData data);

  @Nullable
  public SensorsFragmentData getData() {
    return mData;
  }

  public abstract void setProvider(@Nullable SensorDataProvider provider);

  @Nullable
  public SensorDataProvider getProvider() {
    return mProvider;
  }

  /**
   * Chains to inflate(inflater, component) with the default component, which inflates with a null
   * parent and without attaching.
   */
  @NonNull
  public static SensorsScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SensorsScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the default component and forwards to the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SensorsScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates sensors_screen with the given parent and attach flag and returns
    // the binding created for it.
    return ViewDataBinding.<SensorsScreenBinding>inflateInternal(inflater, R.layout.sensors_screen, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static SensorsScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<SensorsScreenBinding>inflateInternal(inflater, R.layout.sensors_screen, null, false, component);
  }

  /**
   * Binds an already inflated view using the default component.
   */
  public static SensorsScreenBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SensorsScreenBinding bind(@NonNull View view, @Nullable Object component) {
    // Delegates to ViewDataBinding.bind for the sensors_screen layout id; the cast narrows the
    // base type that helper returns.
    return (SensorsScreenBinding)bind(component, view, R.layout.sensors_screen);
  }
}
