/*
 * Declares the views and the two bindable inputs of the two-row scene cell, and offers factory
 * methods that inflate or bind the scene_config2_rows_view layout. The setters are abstract;
 * SceneConfig2RowsViewBindingImpl implements them along with the view updates. The inflate
 * overloads without a component pass DataBindingUtil.getDefaultComponent() on to those that take
 * one, and bind does the same for an existing view.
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
import de.quadato.common.views.triggerbutton.TriggerButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.types.profile.settings.dashboard.sceneconfig.SceneConfig;

public abstract class SceneConfig2RowsViewBinding extends ViewDataBinding {
  @NonNull
  public final Guideline guidelineTop2Rows;

  @NonNull
  public final CustomImageView imgInfo;

  @NonNull
  public final ConstraintLayout sceneConfig2RowsLayout;

  @NonNull
  public final TriggerButton triExecuteScene;

  @NonNull
  public final CustomTextView txtName;

  /**
   * setConfig also moves the change listener and marks the views dirty, which a direct write to
   * this public field skips; getConfig returns it as stored.
   */
  @Bindable
  public SceneConfig mConfig;

  @Bindable
  public SensorDataProvider mProvider;

  public SceneConfig2RowsViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Guideline guidelineTop2Rows, CustomImageView imgInfo,
      ConstraintLayout sceneConfig2RowsLayout, TriggerButton triExecuteScene,
      CustomTextView txtName) {
    // _localFieldCount tells the base class how many observed objects need listener slots; the
    // subclass passes 2, one for the config and one for the provider.
    super(_bindingComponent, _root, _localFieldCount);
    this.guidelineTop2Rows = guidelineTop2Rows;
    this.imgInfo = imgInfo;
    this.sceneConfig2RowsLayout = sceneConfig2RowsLayout;
    this.triExecuteScene = triExecuteScene;
    this.txtName = txtName;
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
  public static SceneConfig2RowsViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SceneConfig2RowsViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SceneConfig2RowsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<SceneConfig2RowsViewBinding>inflateInternal(inflater, R.layout.scene_config2_rows_view, root, attachToRoot, bindingComponent);
  }

  @NonNull
  @Deprecated
  public static SceneConfig2RowsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // With root null and attachToRoot false, the inflated view is returned without a parent.
    return ViewDataBinding.<SceneConfig2RowsViewBinding>inflateInternal(inflater, R.layout.scene_config2_rows_view, null, false, bindingComponent);
  }

  public static SceneConfig2RowsViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SceneConfig2RowsViewBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // The cast assumes the view was inflated from the scene_config2_rows_view layout.
    return (SceneConfig2RowsViewBinding)bind(bindingComponent, view, R.layout.scene_config2_rows_view);
  }
}
