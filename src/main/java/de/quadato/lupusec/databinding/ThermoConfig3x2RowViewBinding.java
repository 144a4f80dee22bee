/*
 * Declares the view fields, bindable variables and factory methods for the 3x2 thermostat row
 * layout, and leaves the binding logic to a subclass. inflate and bind go through the data binding
 * runtime with R.layout.thermo_config3x2_row_view, which supplies the concrete binding. The
 * constructor only stores views that the subclass has already located. The three abstract setters
 * define what a caller must provide: a config, a provider and a tracking flag.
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

public abstract class ThermoConfig3x2RowViewBinding extends ViewDataBinding {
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
  public final CustomTextView txtStatusMain;

  @NonNull
  public final CustomTextView txtStatusSub;

  /**
   * Hold the values last passed to the setters; the getters return them as stored, which may be
   * null.
   */
  @Bindable
  public ThermoConfig mConfig;

  @Bindable
  public SensorDataProvider mProvider;

  @Bindable
  public ObservableBoolean mTracking;

  /**
   * _localFieldCount is the number of observables the subclass may register, passed unchanged to
   * ViewDataBinding.
   */
  public ThermoConfig3x2RowViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CustomImageView imgInfo, Guideline row1GuidelineBottom, Guideline row2GuidelineBottom,
      Guideline row2GuidelineTop, Guideline row3GuidelineTop, ScaleLayout sclSchedule,
      ScaleLayout sclSetpoint, SwitchButton swbSchedule, SwitchButton swbSetpoint,
      RelativeButtonLayout thermoRoot, CustomTextView txtName, CustomTextView txtStatusMain,
      CustomTextView txtStatusSub) {
    super(_bindingComponent, _root, _localFieldCount);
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
    this.txtStatusMain = txtStatusMain;
    this.txtStatusSub = txtStatusSub;
  }

  /**
   * Implemented by the concrete binding; getConfig returns only what mConfig currently holds.
   */
  public abstract void setConfig(@Nullable ThermoConfig config);

  @Nullable
  public ThermoConfig getConfig() {
    return mConfig;
  }

  public abstract void setProvider(@Nullable SensorDataProvider provider);

  @Nullable
  public SensorDataProvider getProvider() {
    return mProvider;
  }

  public abstract void setTracking(@Nullable ObservableBoolean tracking);

  @Nullable
  public ObservableBoolean getTracking() {
    return mTracking;
  }

  /**
   * Uses the default binding component set on DataBindingUtil, which may be null.
   */
  @NonNull
  public static ThermoConfig3x2RowViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ThermoConfig3x2RowViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With attachToRoot true, the inflated view is added to root; root also supplies the layout
   * parameters, following LayoutInflater rules.
   */
  @NonNull
  @Deprecated
  public static ThermoConfig3x2RowViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ThermoConfig3x2RowViewBinding>inflateInternal(inflater, R.layout.thermo_config3x2_row_view, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ThermoConfig3x2RowViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so the root view is neither attached nor given parent layout
    // parameters.
    return ViewDataBinding.<ThermoConfig3x2RowViewBinding>inflateInternal(inflater, R.layout.thermo_config3x2_row_view, null, false, component);
  }

  /**
   * Binds to an already inflated view. For the cast in the next method to succeed, the view must
   * come from thermo_config3x2_row_view.
   */
  public static ThermoConfig3x2RowViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ThermoConfig3x2RowViewBinding bind(@NonNull View view, @Nullable Object component) {
    return (ThermoConfig3x2RowViewBinding)bind(component, view, R.layout.thermo_config3x2_row_view);
  }
}
