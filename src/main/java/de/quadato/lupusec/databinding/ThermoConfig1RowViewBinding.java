/*
 * Declares the abstract data binding for the thermo_config1_row_view layout. It keeps the seven
 * views of that layout as final fields and holds the config and tracking variables that a concrete
 * subclass sets and binds. Every static inflate and bind overload ends in
 * ViewDataBinding.inflateInternal or bind with that single layout id, and the overloads without a
 * component pass DataBindingUtil.getDefaultComponent().
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.views.buttonlayout.RelativeButtonLayout;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.types.profile.settings.dashboard.thermoconfig.ThermoConfig;

public abstract class ThermoConfig1RowViewBinding extends ViewDataBinding {
  @NonNull
  public final RelativeButtonLayout rootLayout;

  @NonNull
  public final LinearLayout statusContainer;

  @NonNull
  public final CustomTextView txtMode;

  @NonNull
  public final CustomTextView txtName;

  @NonNull
  public final AppCompatTextView txtReading;

  @NonNull
  public final CustomTextView txtSetpoint;

  @NonNull
  public final CustomTextView txtValveBoost;

  /**
   * Read by getConfig; the abstract setConfig is the only setter declared here.
   */
  @Bindable
  public ThermoConfig mConfig;

  @Bindable
  public ObservableBoolean mTracking;

  /**
   * _localFieldCount tells ViewDataBinding how many observable objects the subclass may register,
   * one slot per registration id.
   */
  public ThermoConfig1RowViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeButtonLayout rootLayout, LinearLayout statusContainer, CustomTextView txtMode,
      CustomTextView txtName, AppCompatTextView txtReading, CustomTextView txtSetpoint,
      CustomTextView txtValveBoost) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.statusContainer = statusContainer;
    this.txtMode = txtMode;
    this.txtName = txtName;
    this.txtReading = txtReading;
    this.txtSetpoint = txtSetpoint;
    this.txtValveBoost = txtValveBoost;
  }

  /**
   * Implementations must store the value in mConfig, or getConfig will not return it.
   */
  public abstract void setConfig(@Nullable ThermoConfig config);

  @Nullable
  public ThermoConfig getConfig() {
    return mConfig;
  }

  /**
   * Implementations must store the value in mTracking, or getTracking will not return it.
   */
  public abstract void setTracking(@Nullable ObservableBoolean tracking);

  @Nullable
  public ObservableBoolean getTracking() {
    return mTracking;
  }

  /**
   * Uses the default binding component; with attachToRoot true, the inflated layout is added to
   * root.
   */
  @NonNull
  public static ThermoConfig1RowViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates without a parent, so the layout is not attached and no parent layout params are
   * applied.
   */
  @NonNull
  public static ThermoConfig1RowViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Binds an already inflated view of this layout instead of inflating a new one.
   */
  public static ThermoConfig1RowViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ThermoConfig1RowViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ThermoConfig1RowViewBinding>inflateInternal(inflater, R.layout.thermo_config1_row_view, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ThermoConfig1RowViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the parentless inflate above, but with a caller-supplied component, which may be
    // null.
    return ViewDataBinding.<ThermoConfig1RowViewBinding>inflateInternal(inflater, R.layout.thermo_config1_row_view, null, false, component);
  }

  @Deprecated
  public static ThermoConfig1RowViewBinding bind(@NonNull View view, @Nullable Object component) {
    return (ThermoConfig1RowViewBinding)bind(component, view, R.layout.thermo_config1_row_view);
  }
}
