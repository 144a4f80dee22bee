/*
 * Declares the binding for the pss_screen_dynamic_item layout. It exposes no view fields and holds
 * three bindable variables: fragment data, sensor data and a category. The abstract setters are
 * left to a concrete binding, which marks dirty state and schedules a rebind, while the getters
 * return the stored fields. Each static inflate and bind overload ends in ViewDataBinding's
 * inflateInternal or bind with that layout id. The shorter overloads use DataBindingUtil's default
 * component.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.fragments.xt.pss.PssCategory;
import de.quadato.lupusec.fragments.xt.pss.PssFragmentData;

public abstract class PssScreenDynamicItemBinding extends ViewDataBinding {
  /**
   * Like the other variables, this changes the views only when set through the concrete setter;
   * assigning the field directly schedules nothing.
   */
  @Bindable
  public PssFragmentData mData;

  @Bindable
  public ISensorData mSensorData;

  @Bindable
  public PssCategory mCategory;

  /**
   * No view references are passed up, so callers reach the layout only through getRoot or the
   * variables.
   */
  public PssScreenDynamicItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setData(@Nullable PssFragmentData data);

  @Nullable
  public PssFragmentData getData() {
    return mData;
  }

  public abstract void setSensorData(@Nullable ISensorData SensorData);

  @Nullable
  public ISensorData getSensorData() {
    return mSensorData;
  }

  public abstract void setCategory(@Nullable PssCategory category);

  @Nullable
  public PssCategory getCategory() {
    return mCategory;
  }

  @NonNull
  public static PssScreenDynamicItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PssScreenDynamicItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PssScreenDynamicItemBinding>inflateInternal(inflater, R.layout.pss_screen_dynamic_item, root, attachToRoot, component);
  }

  @NonNull
  public static PssScreenDynamicItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PssScreenDynamicItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached from any parent, so the caller must attach the root view itself.
    return ViewDataBinding.<PssScreenDynamicItemBinding>inflateInternal(inflater, R.layout.pss_screen_dynamic_item, null, false, component);
  }

  public static PssScreenDynamicItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PssScreenDynamicItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (PssScreenDynamicItemBinding)bind(component, view, R.layout.pss_screen_dynamic_item);
  }
}
