/*
 * Exposes the four views of armstate_config_view and three bindable variables: a config, an area
 * number and a sensor data provider, whose setters are abstract and left to a subclass. The static
 * inflate and bind methods do no lookups themselves. They delegate to ViewDataBinding with the
 * layout id, which produces the concrete instance, and cast the result to this type. Overloads
 * without a component argument use DataBindingUtil's default component.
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

import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.types.profile.settings.dashboard.armstateconfig.ArmStateConfig;

public abstract class ArmstateConfigViewBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout armStateTileRoot;

  @NonNull
  public final CustomImageView imgArmStateIcon;

  @NonNull
  public final CustomTextView txtArea;

  @NonNull
  public final CustomTextView txtArmState;

  /**
   * Each getter below returns its field directly. Before any setter is called, mConfig and
   * mProvider are null and mArea is 0.
   */
  @Bindable
  public ArmStateConfig mConfig;

  @Bindable
  public int mArea;

  @Bindable
  public SensorDataProvider mProvider;

  /**
   * Called by the subclass with the views it resolved. _bindingComponent, _root and
   * _localFieldCount pass unchanged to ViewDataBinding.
   */
  public ArmstateConfigViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout armStateTileRoot, CustomImageView imgArmStateIcon, CustomTextView txtArea,
      CustomTextView txtArmState) {
    super(_bindingComponent, _root, _localFieldCount);
    this.armStateTileRoot = armStateTileRoot;
    this.imgArmStateIcon = imgArmStateIcon;
    this.txtArea = txtArea;
    this.txtArmState = txtArmState;
  }

  public abstract void setConfig(@Nullable ArmStateConfig config);

  @Nullable
  public ArmStateConfig getConfig() {
    return mConfig;
  }

  public abstract void setArea(int area);

  public int getArea() {
    return mArea;
  }

  public abstract void setProvider(@Nullable SensorDataProvider provider);

  @Nullable
  public SensorDataProvider getProvider() {
    return mProvider;
  }

  @NonNull
  public static ArmstateConfigViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ArmstateConfigViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with false means the view gets no parent layout parameters and is attached
    // nowhere.
    return ViewDataBinding.<ArmstateConfigViewBinding>inflateInternal(inflater, R.layout.armstate_config_view, null, false, component);
  }

  @NonNull
  public static ArmstateConfigViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ArmstateConfigViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Unlike the class in the other file, attaching is left to inflateInternal, so root must be
    // non-null whenever attachToRoot is true.
    return ViewDataBinding.<ArmstateConfigViewBinding>inflateInternal(inflater, R.layout.armstate_config_view, root, attachToRoot, component);
  }

  public static ArmstateConfigViewBinding bind(@NonNull View root) {
    return bind(root, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ArmstateConfigViewBinding bind(@NonNull View root, @Nullable Object component) {
    // The cast relies on ViewDataBinding.bind returning a binding made for armstate_config_view,
    // which is this type or a subclass of it.
    return (ArmstateConfigViewBinding) ViewDataBinding.bind(component, root, R.layout.armstate_config_view);
  }
}
