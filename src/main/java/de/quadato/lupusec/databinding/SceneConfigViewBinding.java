/*
 * Declares the outer scene cell: a RelativeLayout root holding the one-row and two-row bindings as
 * nested bindings, plus the bindable config and provider. Each nested binding makes its own layout
 * visible only for numRows 1 or 2 respectively. The inflate and bind overloads work as in the
 * two-row class, here against the scene_config_view layout.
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

import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.types.profile.settings.dashboard.sceneconfig.SceneConfig;

public abstract class SceneConfigViewBinding extends ViewDataBinding {
  /**
   * A full binding object, not a plain view, so its config and provider are set through its own
   * setters.
   */
  @NonNull
  public final SceneConfig1RowViewBinding sceneConfig1RowLayout;

  @NonNull
  public final SceneConfig2RowsViewBinding sceneConfig2RowsLayout;

  @NonNull
  public final RelativeLayout sceneRoot;

  /**
   * setConfig, implemented by a subclass, is the path that keeps listeners and views in step; this
   * public field can be written directly.
   */
  @Bindable
  public SceneConfig mConfig;

  @Bindable
  public SensorDataProvider mProvider;

  public SceneConfigViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SceneConfig1RowViewBinding sceneConfig1RowLayout,
      SceneConfig2RowsViewBinding sceneConfig2RowsLayout, RelativeLayout sceneRoot) {
    // _localFieldCount is how many observed objects the subclass reserves listener slots for.
    super(_bindingComponent, _root, _localFieldCount);
    this.sceneConfig1RowLayout = sceneConfig1RowLayout;
    this.sceneConfig2RowsLayout = sceneConfig2RowsLayout;
    this.sceneRoot = sceneRoot;
  }

  public abstract void setConfig(@Nullable SceneConfig Config);

  @Nullable
  public SceneConfig getConfig() {
    return mConfig;
  }

  public abstract void setProvider(@Nullable SensorDataProvider Provider);

  @Nullable
  public SensorDataProvider getProvider() {
    return mProvider;
  }

  @NonNull
  public static SceneConfigViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SceneConfigViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SceneConfigViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<SceneConfigViewBinding>inflateInternal(inflater, R.layout.scene_config_view, root, attachToRoot, bindingComponent);
  }

  @NonNull
  @Deprecated
  public static SceneConfigViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Passes a null root and attachToRoot false, so the inflated view has no parent.
    return ViewDataBinding.<SceneConfigViewBinding>inflateInternal(inflater, R.layout.scene_config_view, null, false, bindingComponent);
  }

  public static SceneConfigViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SceneConfigViewBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // The cast assumes the view comes from the scene_config_view layout.
    return (SceneConfigViewBinding)bind(bindingComponent, view, R.layout.scene_config_view);
  }
}
