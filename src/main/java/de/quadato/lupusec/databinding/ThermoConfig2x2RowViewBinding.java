/*
 * Declares the binding for the 2x2 thermostat row: it holds nine views of the
 * thermo_config2x2_row_view layout as final fields, plus three bindable variables for the
 * provider, config and tracking flag. The getters only return the stored fields, and the setters
 * are abstract, so the binding work lives in a subclass. Every inflate and bind helper resolves
 * the same layout and casts the result to this type; the shorter ones pass the default binding
 * component.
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

public abstract class ThermoConfig2x2RowViewBinding extends ViewDataBinding {
  @NonNull
  public final CustomImageView imgInfo;

  @NonNull
  public final Guideline row1GuidelineBottom;

  @NonNull
  public final Guideline row2GuidelineTop;

  @NonNull
  public final ScaleLayout sclSetpoint;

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
   * mProvider, mConfig and mTracking are only read in this class; assigning them is left to the
   * abstract setters.
   */
  @Bindable
  public SensorDataProvider mProvider;

  @Bindable
  public ThermoConfig mConfig;

  @Bindable
  public ObservableBoolean mTracking;

  /**
   * _localFieldCount is passed on to ViewDataBinding, which sizes the observable registrations a
   * subclass can use.
   */
  public ThermoConfig2x2RowViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CustomImageView imgInfo, Guideline row1GuidelineBottom, Guideline row2GuidelineTop,
      ScaleLayout sclSetpoint, SwitchButton swbSetpoint, RelativeButtonLayout thermoRoot,
      CustomTextView txtName, CustomTextView txtStatusMain, CustomTextView txtStatusSub) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgInfo = imgInfo;
    this.row1GuidelineBottom = row1GuidelineBottom;
    this.row2GuidelineTop = row2GuidelineTop;
    this.sclSetpoint = sclSetpoint;
    this.swbSetpoint = swbSetpoint;
    this.thermoRoot = thermoRoot;
    this.txtName = txtName;
    this.txtStatusMain = txtStatusMain;
    this.txtStatusSub = txtStatusSub;
  }

  public abstract void setProvider(@Nullable SensorDataProvider provider);

  @Nullable
  public SensorDataProvider getProvider() {
    return mProvider;
  }

  public abstract void setConfig(@Nullable ThermoConfig config);

  @Nullable
  public ThermoConfig getConfig() {
    return mConfig;
  }

  public abstract void setTracking(@Nullable ObservableBoolean tracking);

  @Nullable
  public ObservableBoolean getTracking() {
    return mTracking;
  }

  @NonNull
  public static ThermoConfig2x2RowViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component from DataBindingUtil, so bindings made this way use
    // whatever component was set globally.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ThermoConfig2x2RowViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and attachToRoot false, so the caller must add the returned root
    // view itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static ThermoConfig2x2RowViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ThermoConfig2x2RowViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast holds because inflateInternal returns the binding created for the
    // thermo_config2x2_row_view layout.
    return (ThermoConfig2x2RowViewBinding) ViewDataBinding.inflateInternal(inflater, de.quadato.lupusec.R.layout.thermo_config2x2_row_view, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ThermoConfig2x2RowViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (ThermoConfig2x2RowViewBinding) ViewDataBinding.inflateInternal(inflater, de.quadato.lupusec.R.layout.thermo_config2x2_row_view, null, false, component);
  }

  @Deprecated
  public static ThermoConfig2x2RowViewBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view that is already inflated, selecting the binding by this layout's id, for views
    // created without the inflate helpers.
    return (ThermoConfig2x2RowViewBinding)ViewDataBinding.bind(component, view, de.quadato.lupusec.R.layout.thermo_config2x2_row_view);
  }
}
