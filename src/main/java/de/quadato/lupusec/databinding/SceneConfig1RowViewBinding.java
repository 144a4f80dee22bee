/*
 * Declares the binding for one scene row of the scene_config1_row_view layout: three views found
 * when the binding is built, plus two bindable variables, a SceneConfig and a SensorDataProvider.
 * The class is abstract; the setters that store the variables and refresh the views are left to a
 * subclass, while the getters only read the stored fields. Every inflate and bind path goes
 * through ViewDataBinding with the layout id, using the default component from DataBindingUtil
 * when the caller gives none.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.triggerbutton.TriggerButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.types.profile.settings.dashboard.sceneconfig.SceneConfig;

public abstract class SceneConfig1RowViewBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout sceneConfig1RowLayout;

  @NonNull
  public final TriggerButton triExecuteScene;

  @NonNull
  public final CustomTextView txtName;

  /**
   * Backing field for the config variable, read by getConfig; it stays null unless a subclass
   * assigns it.
   */
  @Bindable
  public SceneConfig mConfig;

  @Bindable
  public SensorDataProvider mProvider;

  public SceneConfig1RowViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout sceneConfig1RowLayout, TriggerButton triExecuteScene, CustomTextView txtName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.sceneConfig1RowLayout = sceneConfig1RowLayout;
    this.triExecuteScene = triExecuteScene;
    this.txtName = txtName;
  }

  /**
   * Abstract, so the concrete binding decides how the value is stored and which views it updates.
   */
  public abstract void setConfig(@Nullable SceneConfig config);

  @Nullable
  public SceneConfig getConfig() {
    return mConfig;
  }

  public abstract void setProvider(@Nullable SensorDataProvider provider);

  @Nullable
  public SensorDataProvider getProvider() {
    return mProvider;
  }

  @NonNull
  public static SceneConfig1RowViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SceneConfig1RowViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and creates the binding that matches it, with root and
    // attachToRoot passed straight to the inflater.
    return ViewDataBinding.<SceneConfig1RowViewBinding>inflateInternal(inflater, R.layout.scene_config1_row_view, root, attachToRoot, component);
  }

  @NonNull
  public static SceneConfig1RowViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SceneConfig1RowViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<SceneConfig1RowViewBinding>inflateInternal(inflater, R.layout.scene_config1_row_view, null, false, component);
  }

  public static SceneConfig1RowViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SceneConfig1RowViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind returns a ViewDataBinding for the layout id; the cast assumes the view was
    // inflated from scene_config1_row_view.
    return (SceneConfig1RowViewBinding)bind(component, view, R.layout.scene_config1_row_view);
  }
}
