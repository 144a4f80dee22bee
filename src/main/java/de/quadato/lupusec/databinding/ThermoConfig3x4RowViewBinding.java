/*
 * Declares the binding for the 3x4 row layout: it holds eighteen views from
 * thermo_config3x4_row_view, three bindable inputs with getters, abstract setters left to a
 * subclass, and static inflate and bind factories. Callers obtain an instance from inflate or
 * bind, set the three inputs, and the subclass turns them into view updates.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.views.buttonlayout.RelativeButtonLayout;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.scalelayout.ScaleLayout;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.types.profile.settings.dashboard.thermoconfig.ThermoConfig;
import de.quadato.lupusec.views.verticalshutterbar.VerticalShutterBar;

/**
 * Fields are final and assigned once in the constructor, so view references never change for the
 * life of the binding.
 */
public abstract class ThermoConfig3x4RowViewBinding extends ViewDataBinding {
  @NonNull
  public final Guideline col1Guideline;

  @NonNull
  public final Guideline col2Guideline;

  @NonNull
  public final Guideline col3Guideline;

  @NonNull
  public final CustomImageView imgInfo;

  @NonNull
  public final Guideline row1GuidelineBottom;

  @NonNull
  public final Guideline row2GuidelineBottom;

  @NonNull
  public final Guideline row2GuidelineTop;

  @NonNull
  public final Guideline row3GuidelineTop;

  @NonNull
  public final ScaleLayout sclSchedule;

  @NonNull
  public final ScaleLayout sclSetpoint;

  @NonNull
  public final SwitchButton swbSchedule;

  @NonNull
  public final SwitchButton swbSetpoint;

  @NonNull
  public final RelativeButtonLayout thermoRoot;

  @NonNull
  public final CustomTextView txtName;

  @NonNull
  public final CustomTextView txtSetpoint;

  @NonNull
  public final CustomTextView txtStatusMain;

  @NonNull
  public final CustomTextView txtStatusSub;

  @NonNull
  public final VerticalShutterBar vsbSetpoint;

  /**
   * Read by getConfig; only the subclass setter assigns it.
   */
  @Bindable
  public ThermoConfig mConfig;

  @Bindable
  public SensorDataProvider mProvider;

  @Bindable
  public ObservableBoolean mTracking;

  /**
   * _localFieldCount goes to ViewDataBinding and sets how many observable inputs can be
   * registered; the views arrive already located by the subclass.
   */
  public ThermoConfig3x4RowViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Guideline col1Guideline, Guideline col2Guideline, Guideline col3Guideline,
      CustomImageView imgInfo, Guideline row1GuidelineBottom, Guideline row2GuidelineBottom,
      Guideline row2GuidelineTop, Guideline row3GuidelineTop, ScaleLayout sclSchedule,
      ScaleLayout sclSetpoint, SwitchButton swbSchedule, SwitchButton swbSetpoint,
      RelativeButtonLayout thermoRoot, CustomTextView txtName, CustomTextView txtSetpoint,
      CustomTextView txtStatusMain, CustomTextView txtStatusSub,
      VerticalShutterBar vsbSetpoint) {
    super(_bindingComponent, _root, _localFieldCount);
    this.col1Guideline = col1Guideline;
    this.col2Guideline = col2Guideline;
    this.col3Guideline = col3Guideline;
    this.imgInfo = imgInfo;
    this.row1GuidelineBottom = row1GuidelineBottom;
    this.row2GuidelineBottom = row2GuidelineBottom;
    this.row2GuidelineTop = row2GuidelineTop;
    this.row3GuidelineTop = row3GuidelineTop;
    this.sclSchedule = sclSchedule;
    this.sclSetpoint = sclSetpoint;
    this.swbSchedule = swbSchedule;
    this.swbSetpoint = swbSetpoint;
    this.thermoRoot = thermoRoot;
    this.txtName = txtName;
    this.txtSetpoint = txtSetpoint;
    this.txtStatusMain = txtStatusMain;
    this.txtStatusSub = txtStatusSub;
    this.vsbSetpoint = vsbSetpoint;
  }

  /**
   * The subclass implements each setter; the getters only return the last stored value, which may
   * be null.
   */
  public abstract void setConfig(@Nullable ThermoConfig Config);

  @Nullable
  public ThermoConfig getConfig() {
    return mConfig;
  }

  public abstract void setProvider(@Nullable SensorDataProvider Provider);

  @Nullable
  public SensorDataProvider getProvider() {
    return mProvider;
  }

  public abstract void setTracking(@Nullable ObservableBoolean Tracking);

  @Nullable
  public ObservableBoolean getTracking() {
    return mTracking;
  }

  /**
   * Uses the default component from DataBindingUtil and delegates to the four-argument overload.
   */
  @NonNull
  public static ThermoConfig3x4RowViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ThermoConfig3x4RowViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the new root is not attached anywhere.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ThermoConfig3x4RowViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates this layout and returns its binding cast to this type.
    return ViewDataBinding.<ThermoConfig3x4RowViewBinding>inflateInternal(inflater, de.quadato.lupusec.R.layout.thermo_config3x4_row_view, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ThermoConfig3x4RowViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ThermoConfig3x4RowViewBinding>inflateInternal(inflater, de.quadato.lupusec.R.layout.thermo_config3x4_row_view, null, false, component);
  }

  /**
   * Binds to a view already inflated from this layout, using the default component.
   */
  public static ThermoConfig3x4RowViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ThermoConfig3x4RowViewBinding bind(@NonNull View view, @Nullable Object component) {
    // Goes through ViewDataBinding.bind with this layout id and casts the result to this type.
    return (ThermoConfig3x4RowViewBinding)bind(component, view, de.quadato.lupusec.R.layout.thermo_config3x4_row_view);
  }
}
