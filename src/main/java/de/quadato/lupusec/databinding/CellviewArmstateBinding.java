/*
 * Declares the data binding for the cellview_armstate layout, exposing its four tile views and a
 * bindable SensorDataProvider variable. Every inflate and bind overload ends in
 * ViewDataBinding.inflateInternal or the base class bind with this layout's id, using the default
 * component when none is passed. Storing the provider is left abstract for a subclass such as
 * CellviewArmstateBindingImpl, while getProvider only reads mProvider back.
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

@SuppressWarnings("unchecked")
public abstract class CellviewArmstateBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout armStateTileRoot;

  @NonNull
  public final CustomImageView imgArmStateIcon;

  @NonNull
  public final CustomTextView txtArea;

  @NonNull
  public final CustomTextView txtArmState;

  @Bindable
  public SensorDataProvider mProvider;

  /**
   * _bindingComponent, _root and _localFieldCount go unchanged to the base class. The four views
   * arrive already resolved, and this constructor does not look them up.
   */
  public CellviewArmstateBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout armStateTileRoot, CustomImageView imgArmStateIcon, CustomTextView txtArea,
      CustomTextView txtArmState) {
    super(_bindingComponent, _root, _localFieldCount);
    this.armStateTileRoot = armStateTileRoot;
    this.imgArmStateIcon = imgArmStateIcon;
    this.txtArea = txtArea;
    this.txtArmState = txtArmState;
  }

  public abstract void setProvider(@Nullable SensorDataProvider Provider);

  @Nullable
  public SensorDataProvider getProvider() {
    return mProvider;
  }

  @NonNull
  public static CellviewArmstateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CellviewArmstateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CellviewArmstateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The generic return of inflateInternal makes the result assignable to this type without a
    // cast. The overload below passes no parent and false, which gives a detached root.
    return ViewDataBinding.inflateInternal(inflater, R.layout.cellview_armstate, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static CellviewArmstateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.cellview_armstate, null, false, component);
  }

  public static CellviewArmstateBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CellviewArmstateBinding bind(@NonNull View view, @Nullable Object component) {
    return (CellviewArmstateBinding)bind(component, view, R.layout.cellview_armstate);
  }
}
