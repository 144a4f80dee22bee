/*
 * Abstract data-binding base for the thermo_config2x3_row_view layout. It holds final references
 * to the layout's views and the three bindable variables, and offers static factories that inflate
 * or bind that layout. A concrete subclass supplies setConfig, setProvider and setTracking, which
 * write the m-prefixed fields that the getters return. Every factory overload ends in
 * inflateInternal or bind with R.layout.thermo_config2x3_row_view, using the default component
 * unless one is passed in.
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
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.types.profile.settings.dashboard.thermoconfig.ThermoConfig;
import de.quadato.lupusec.views.verticalshutterbar.VerticalShutterBar;

public abstract class ThermoConfig2x3RowViewBinding extends ViewDataBinding {
  @NonNull
  public final Guideline col1Guideline;

  @NonNull
  public final Guideline col2Guideline;

  @NonNull
  public final CustomImageView imgInfo;

  @NonNull
  public final Guideline row1GuidelineBottom;

  @NonNull
  public final Guideline row2guidelineTop;

  @NonNull
  public final ScaleLayout sclSetpoint;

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
   * Written by the subclass setters and read back unchanged by getConfig; it is null until a
   * config is set.
   */
  @Bindable
  public ThermoConfig mConfig;

  @Bindable
  public SensorDataProvider mProvider;

  /**
   * Set through setTracking only; the getter returns whatever reference was stored, including
   * null.
   */
  @Bindable
  public ObservableBoolean mTracking;

  /**
   * _localFieldCount is passed on to ViewDataBinding, which sizes its observer slots from it. The
   * views must be passed in this exact parameter order, because each one is assigned to the field
   * of the same name.
   */
  public ThermoConfig2x3RowViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Guideline col1Guideline, Guideline col2Guideline, CustomImageView imgInfo,
      Guideline row1GuidelineBottom, Guideline row2guidelineTop, ScaleLayout sclSetpoint,
      SwitchButton swbSetpoint, RelativeButtonLayout thermoRoot, CustomTextView txtName,
      CustomTextView txtSetpoint, CustomTextView txtStatusMain, CustomTextView txtStatusSub,
      VerticalShutterBar vsbSetpoint) {
    super(_bindingComponent, _root, _localFieldCount);
    this.col1Guideline = col1Guideline;
    this.col2Guideline = col2Guideline;
    this.imgInfo = imgInfo;
    this.row1GuidelineBottom = row1GuidelineBottom;
    this.row2guidelineTop = row2guidelineTop;
    this.sclSetpoint = sclSetpoint;
    this.swbSetpoint = swbSetpoint;
    this.thermoRoot = thermoRoot;
    this.txtName = txtName;
    this.txtSetpoint = txtSetpoint;
    this.txtStatusMain = txtStatusMain;
    this.txtStatusSub = txtStatusSub;
    this.vsbSetpoint = vsbSetpoint;
  }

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

  public abstract void setTracking(@Nullable ObservableBoolean tracking);

  @Nullable
  public ObservableBoolean getTracking() {
    return mTracking;
  }

  @NonNull
  public static ThermoConfig2x3RowViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the component overload with the default DataBindingComponent, so both paths
    // inflate the same layout.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This version is deprecated. Use {@link #inflate(LayoutInflater,ViewGroup,boolean)} instead, which uses the default DataBindingComponent from DataBindingUtil.
   */
  @Deprecated
  @NonNull
  public static ThermoConfig2x3RowViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // If attachToRoot is true, the inflated view is added to root; root can be null when
    // attachToRoot is false.
    return ViewDataBinding.<ThermoConfig2x3RowViewBinding>inflateInternal(inflater, R.layout.thermo_config2x3_row_view, root, attachToRoot, component);
  }

  @NonNull
  public static ThermoConfig2x3RowViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This version is deprecated. Use {@link #inflate(LayoutInflater)} instead, which uses the default DataBindingComponent from DataBindingUtil.
   */
  @Deprecated
  @NonNull
  public static ThermoConfig2x3RowViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, so the caller must add the root view to a
    // hierarchy itself.
    return ViewDataBinding.<ThermoConfig2x3RowViewBinding>inflateInternal(inflater, R.layout.thermo_config2x3_row_view, null, false, component);
  }

  public static ThermoConfig2x3RowViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This version is deprecated. Use {@link #bind(View)} instead, which uses the default DataBindingComponent from DataBindingUtil.
   */
  @Deprecated
  public static ThermoConfig2x3RowViewBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the result of the base bind, which binds an already inflated view expected to come
    // from thermo_config2x3_row_view.
    return (ThermoConfig2x3RowViewBinding)bind(component, view, R.layout.thermo_config2x3_row_view);
  }
}
