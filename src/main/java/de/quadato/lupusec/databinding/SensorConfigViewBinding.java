/*
 * Abstract data binding for a sensor configuration view with a properties recycler view, a root
 * layout and a name text, plus bindable provider and config variables. Subclasses implement the
 * setters and the view updates. The static inflate and bind helpers build or attach the layout
 * through the data binding library, using DataBindingUtil's default component when none is passed.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.types.profile.settings.dashboard.sensorconfig.SensorConfig;

public abstract class SensorConfigViewBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView rcvProperties;

  @NonNull
  public final RelativeLayout sensorRoot;

  @NonNull
  public final CustomTextView txtName;

  /**
   * Written by the subclass setters; the getters below simply return these fields.
   */
  @Bindable
  public SensorDataProvider mProvider;

  @Bindable
  public SensorConfig mConfig;

  public SensorConfigViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView rcvProperties, RelativeLayout sensorRoot, CustomTextView txtName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rcvProperties = rcvProperties;
    this.sensorRoot = sensorRoot;
    this.txtName = txtName;
  }

  /**
   * Implementations decide how the new value reaches the views; null is accepted.
   */
  public abstract void setProvider(@Nullable SensorDataProvider provider);

  @Nullable
  public SensorDataProvider getProvider() {
    return mProvider;
  }

  public abstract void setConfig(@Nullable SensorConfig config);

  @Nullable
  public SensorConfig getConfig() {
    return mConfig;
  }

  @NonNull
  public static SensorConfigViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the resulting view is not attached anywhere.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SensorConfigViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // inflateInternal inflates the sensor config layout and returns the binding for it, cast to
    // this type.
    return ViewDataBinding.<SensorConfigViewBinding>inflateInternal(inflater, R.layout.sensor_config_view, null, false, component);
  }

  @NonNull
  public static SensorConfigViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SensorConfigViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Same as the two-argument form, but the caller chooses the parent and whether the view is
    // attached to it.
    return ViewDataBinding.<SensorConfigViewBinding>inflateInternal(inflater, R.layout.sensor_config_view, root, attachToRoot, component);
  }

  public static SensorConfigViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SensorConfigViewBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds an existing view, which is expected to come from the sensor config layout named here.
    return (SensorConfigViewBinding)bind(component, view, R.layout.sensor_config_view);
  }
}
