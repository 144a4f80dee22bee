/*
 * Binds the sensor_status_switchable_view layout through the data binding library. The static
 * inflate and bind methods produce an instance whose final fields hold the layout's child views,
 * while the m-prefixed fields hold the variables the layout expressions read. The overloads
 * without a component argument pass DataBindingUtil.getDefaultComponent() and funnel into
 * inflateInternal or the base class bind with the same layout resource. Each variable setter is
 * abstract, so a concrete subclass supplies how a new value is stored and applied, and the getters
 * only return the public field.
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
import de.quadato.common.views.doorlockview.DoorlockView;
import de.quadato.common.views.imagebutton.ImageButton;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.common.views.triggerbutton.TriggerButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.views.dimmerbar.DimmerBar;
import de.quadato.lupusec.views.timebar.TimeBar;

/**
 * Abstract base for this layout's binding; its view fields are fixed at construction, while its
 * variable fields start null until something assigns them.
 */
public abstract class SensorStatusSwitchableViewBinding extends ViewDataBinding {
  @NonNull
  public final DimmerBar dibDimmer;

  @NonNull
  public final LinearLayout dimmerLayout;

  @NonNull
  public final DoorlockView dlvSwitch;

  @NonNull
  public final RelativeLayout doorlockLayout;

  @NonNull
  public final LinearLayout gardenaLayout;

  @NonNull
  public final ImageButton imbLawnMowerHome;

  @NonNull
  public final ImageButton imbLawnMowerMowing;

  @NonNull
  public final ImageButton imbLawnMowerSchedule;

  @NonNull
  public final LinearLayout miniBar;

  @NonNull
  public final RelativeButtonLayout readOnlyOverlay;

  @NonNull
  public final LinearLayout sequenceLayout;

  @NonNull
  public final SwitchButton swbSwitch;

  @NonNull
  public final LinearLayout switchGroupLayout;

  @NonNull
  public final RelativeLayout switchLayout;

  @NonNull
  public final TimeBar tibSequence;

  @NonNull
  public final TriggerButton trbTrigger;

  @NonNull
  public final CustomTextView txtActive;

  @NonNull
  public final CustomTextView txtArea;

  @NonNull
  public final CustomTextView txtDimmerStatus;

  @NonNull
  public final CustomTextView txtDoorlockStatus;

  @NonNull
  public final CustomTextView txtName;

  @NonNull
  public final CustomTextView txtTimeSequence;

  @NonNull
  public final CustomTextView txtZone;

  /**
   * Flags and numbers are held as ObservableBoolean and ObservableInt wrappers, so a change made
   * through the wrapper's own set method can be observed without calling the binding setter again.
   */
  @Bindable
  public ObservableBoolean mIsGardena;

  @Bindable
  public ObservableBoolean mLocking;

  /**
   * Unlike the wrapped flags and numbers, the provider and the sensor data are plain object
   * references.
   */
  @Bindable
  public SensorDataProvider mProvider;

  @Bindable
  public ISensorData mSensorData;

  @Bindable
  public ObservableInt mSequenceValue;

  @Bindable
  public ObservableBoolean mShowSequence;

  @Bindable
  public ObservableInt mTrackingSequence;

  @Bindable
  public ObservableInt mTrackingValue;

  public SensorStatusSwitchableViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, DimmerBar dibDimmer, LinearLayout dimmerLayout, DoorlockView dlvSwitch,
      RelativeLayout doorlockLayout, LinearLayout gardenaLayout, ImageButton imbLawnMowerHome,
      ImageButton imbLawnMowerMowing, ImageButton imbLawnMowerSchedule, LinearLayout miniBar,
      RelativeButtonLayout readOnlyOverlay, LinearLayout sequenceLayout, SwitchButton swbSwitch,
      LinearLayout switchGroupLayout, RelativeLayout switchLayout, TimeBar tibSequence,
      TriggerButton trbTrigger, CustomTextView txtActive, CustomTextView txtArea,
      CustomTextView txtDimmerStatus, CustomTextView txtDoorlockStatus, CustomTextView txtName,
      CustomTextView txtTimeSequence, CustomTextView txtZone) {
    // _localFieldCount sizes the base class's listener slots used to observe the Observable
    // variables; the view references are then stored unchanged.
    super(_bindingComponent, _root, _localFieldCount);
    this.dibDimmer = dibDimmer;
    this.dimmerLayout = dimmerLayout;
    this.dlvSwitch = dlvSwitch;
    this.doorlockLayout = doorlockLayout;
    this.gardenaLayout = gardenaLayout;
    this.imbLawnMowerHome = imbLawnMowerHome;
    this.imbLawnMowerMowing = imbLawnMowerMowing;
    this.imbLawnMowerSchedule = imbLawnMowerSchedule;
    this.miniBar = miniBar;
    this.readOnlyOverlay = readOnlyOverlay;
    this.sequenceLayout = sequenceLayout;
    this.swbSwitch = swbSwitch;
    this.switchGroupLayout = switchGroupLayout;
    this.switchLayout = switchLayout;
    this.tibSequence = tibSequence;
    this.trbTrigger = trbTrigger;
    this.txtActive = txtActive;
    this.txtArea = txtArea;
    this.txtDimmerStatus = txtDimmerStatus;
    this.txtDoorlockStatus = txtDoorlockStatus;
    this.txtName = txtName;
    this.txtTimeSequence = txtTimeSequence;
    this.txtZone = txtZone;
  }

  /**
   * The abstract setters accept null, and each getter returns its field directly, so a getter
   * yields null until a value has been assigned.
   */
  public abstract void setIsGardena(@Nullable ObservableBoolean isGardena);

  @Nullable
  public ObservableBoolean getIsGardena() {
    return mIsGardena;
  }

  public abstract void setLocking(@Nullable ObservableBoolean locking);

  @Nullable
  public ObservableBoolean getLocking() {
    return mLocking;
  }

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

  public abstract void setSequenceValue(@Nullable ObservableInt sequenceValue);

  @Nullable
  public ObservableInt getSequenceValue() {
    return mSequenceValue;
  }

  public abstract void setShowSequence(@Nullable ObservableBoolean showSequence);

  @Nullable
  public ObservableBoolean getShowSequence() {
    return mShowSequence;
  }

  public abstract void setTrackingSequence(@Nullable ObservableInt trackingSequence);

  @Nullable
  public ObservableInt getTrackingSequence() {
    return mTrackingSequence;
  }

  public abstract void setTrackingValue(@Nullable ObservableInt trackingValue);

  @Nullable
  public ObservableInt getTrackingValue() {
    return mTrackingValue;
  }

  @NonNull
  public static SensorStatusSwitchableViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the process-wide default binding component, then delegates to the four-argument
    // overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SensorStatusSwitchableViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with the default component to the overload that inflates without a parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SensorStatusSwitchableViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.sensor_status_switchable_view under root and returns the
    // binding the library creates for it; attachToRoot decides whether the new view is added to
    // root.
    return ViewDataBinding.<SensorStatusSwitchableViewBinding>inflateInternal(inflater, R.layout.sensor_status_switchable_view, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static SensorStatusSwitchableViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with attachToRoot false returns a detached view, and LayoutInflater then applies
    // no parent layout parameters to its top element.
    return ViewDataBinding.<SensorStatusSwitchableViewBinding>inflateInternal(inflater, R.layout.sensor_status_switchable_view, null, false, component);
  }

  public static SensorStatusSwitchableViewBinding bind(@NonNull View view) {
    // Wraps an already inflated view instead of inflating a new one, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SensorStatusSwitchableViewBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The base class bind looks up the binding for this layout id and view; the cast narrows the
    // result to this type.
    return (SensorStatusSwitchableViewBinding)bind(component, view, R.layout.sensor_status_switchable_view);
  }
}
