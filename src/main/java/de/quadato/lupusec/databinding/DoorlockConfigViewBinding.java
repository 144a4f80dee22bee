/*
 * Declares the typed view holder for the door lock cell layout. Its root, guidelines, image, lock
 * view and two text views are exposed as final fields, next to three bound variables: config,
 * sensor provider and an observable status string. The static inflate and bind factories create or
 * attach an instance for doorlock_config_view, and each overload forwards to the variant that
 * takes a component. The abstract setters leave updating the views to a subclass, and the getters
 * return the last stored value.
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

import de.quadato.common.collections.databinding.ObservableString;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.doorlockview.DoorlockView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.types.profile.settings.dashboard.doorlockconfig.DoorlockConfig;

/**
 * The view references are final and set once, so they remain valid for the lifetime of the
 * binding.
 */
public abstract class DoorlockConfigViewBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout doorlockRoot;

  @NonNull
  public final Guideline guidelineBottom;

  @NonNull
  public final Guideline guidelineTop2Rows;

  @NonNull
  public final CustomImageView imageView3;

  @NonNull
  public final DoorlockView nukLock;

  @NonNull
  public final CustomTextView txtName;

  @NonNull
  public final CustomTextView txtStatusMain;

  @Bindable
  public DoorlockConfig mConfig;

  @Bindable
  public SensorDataProvider mProvider;

  /**
   * Holds the status string passed to setStatus; getStatus returns this same reference.
   */
  @Bindable
  public ObservableString mStatus;

  /**
   * Receives views already located in the inflated hierarchy. _localFieldCount sets how many
   * observable slots the base class tracks.
   */
  public DoorlockConfigViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout doorlockRoot, Guideline guidelineBottom, Guideline guidelineTop2Rows,
      CustomImageView imageView3, DoorlockView nukLock, CustomTextView txtName,
      CustomTextView txtStatusMain) {
    super(_bindingComponent, _root, _localFieldCount);
    this.doorlockRoot = doorlockRoot;
    this.guidelineBottom = guidelineBottom;
    this.guidelineTop2Rows = guidelineTop2Rows;
    this.imageView3 = imageView3;
    this.nukLock = nukLock;
    this.txtName = txtName;
    this.txtStatusMain = txtStatusMain;
  }

  public abstract void setConfig(@Nullable DoorlockConfig config);

  @Nullable
  public DoorlockConfig getConfig() {
    return mConfig;
  }

  public abstract void setProvider(@Nullable SensorDataProvider provider);

  @Nullable
  public SensorDataProvider getProvider() {
    return mProvider;
  }

  /**
   * The subclass implements this and decides how the status feeds the views.
   */
  public abstract void setStatus(@Nullable ObservableString status);

  @Nullable
  public ObservableString getStatus() {
    return mStatus;
  }

  /**
   * Uses the default binding component. With attachToRoot true, the result is added to root.
   */
  @NonNull
  public static DoorlockConfigViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DoorlockConfigViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DoorlockConfigViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id tells the base class which binding to create for the inflated views.
    return ViewDataBinding.<DoorlockConfigViewBinding>inflateInternal(inflater, R.layout.doorlock_config_view, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static DoorlockConfigViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<DoorlockConfigViewBinding>inflateInternal(inflater, R.layout.doorlock_config_view, null, false, component);
  }

  /**
   * Attaches to a view already inflated from doorlock_config_view instead of inflating a new one.
   */
  public static DoorlockConfigViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DoorlockConfigViewBinding bind(@NonNull View view, @Nullable Object component) {
    return (DoorlockConfigViewBinding)bind(component, view, R.layout.doorlock_config_view);
  }
}
