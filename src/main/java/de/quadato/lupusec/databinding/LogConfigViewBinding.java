/*
 * Declares typed handles for the views of the log_config_view layout and the two bindable inputs,
 * a LogConfig and a SensorDataProvider, while LogConfigViewBindingImpl fills the handles and
 * implements the setters. Every inflate overload funnels into ViewDataBinding.inflateInternal with
 * the same layout resource, and the overloads without a component pass DataBindingUtil's default
 * one. bind attaches to a view that is already inflated and casts the result to this type.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.types.profile.settings.dashboard.logconfig.LogConfig;

public abstract class LogConfigViewBinding extends ViewDataBinding {
  @NonNull
  public final Guideline guidelineTop;

  @NonNull
  public final Guideline imageGuidelineBottom;

  @NonNull
  public final Guideline imageGuidelineTop;

  @NonNull
  public final CustomImageView imageView3;

  @NonNull
  public final ConstraintLayout switchRoot;

  @NonNull
  public final CustomTextView txtLastEvent;

  @NonNull
  public final CustomTextView txtLastEventHeader;

  @NonNull
  public final CustomTextView txtLightStatus;

  @NonNull
  public final CustomTextView txtName;

  @NonNull
  public final CustomTextView txtStatusMain;

  /**
   * Holds the value last passed to setConfig; getConfig returns it as is, so it stays null until a
   * config is set.
   */
  @Bindable
  public LogConfig mConfig;

  @Bindable
  public SensorDataProvider mProvider;

  public LogConfigViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Guideline guidelineTop, Guideline imageGuidelineBottom, Guideline imageGuidelineTop,
      CustomImageView imageView3, ConstraintLayout switchRoot, CustomTextView txtLastEvent,
      CustomTextView txtLastEventHeader, CustomTextView txtLightStatus, CustomTextView txtName,
      CustomTextView txtStatusMain) {
    super(_bindingComponent, _root, _localFieldCount);
    this.guidelineTop = guidelineTop;
    this.imageGuidelineBottom = imageGuidelineBottom;
    this.imageGuidelineTop = imageGuidelineTop;
    this.imageView3 = imageView3;
    this.switchRoot = switchRoot;
    this.txtLastEvent = txtLastEvent;
    this.txtLastEventHeader = txtLastEventHeader;
    this.txtLightStatus = txtLightStatus;
    this.txtName = txtName;
    this.txtStatusMain = txtStatusMain;
  }

  /**
   * LogConfigViewBindingImpl stores the value, registers it for change callbacks and schedules a
   * rebind; the views only change when the bindings next run.
   */
  public abstract void setConfig(@Nullable LogConfig config);

  @Nullable
  public LogConfig getConfig() {
    return mConfig;
  }

  /**
   * Same pattern as setConfig, using the second observed slot.
   */
  public abstract void setProvider(@Nullable SensorDataProvider provider);

  @Nullable
  public SensorDataProvider getProvider() {
    return mProvider;
  }

  @NonNull
  public static LogConfigViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates an unattached binding with no parent for layout parameters.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LogConfigViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LogConfigViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root supplies layout parameters, and attachToRoot decides whether the inflated view is also
    // added to it.
    return ViewDataBinding.<LogConfigViewBinding>inflateInternal(inflater, R.layout.log_config_view, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static LogConfigViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<LogConfigViewBinding>inflateInternal(inflater, R.layout.log_config_view, null, false, component);
  }

  public static LogConfigViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LogConfigViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from log_config_view, the layout id passed here.
    return (LogConfigViewBinding)bind(component, view, R.layout.log_config_view);
  }
}
