/*
 * Declares the data-binding base for a dimmer row: six view fields from the
 * dimmer_config1_row_view layout and four bindable variables (a dimmer config, a column count, a
 * sensor data provider and a tracking flag). The setters are abstract, so a subclass decides how
 * each change marks views for rebinding. The getters only read the m-prefixed fields those setters
 * fill. Every inflate and bind overload resolves to ViewDataBinding with that layout, using
 * DataBindingUtil's default component unless one is passed.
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
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.scalelayout.ScaleLayout;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.types.profile.settings.dashboard.dimmerconfig.DimmerConfig;
import de.quadato.lupusec.views.dimmerbar.DashboardDimmerBar;

public abstract class DimmerConfig1RowViewBinding extends ViewDataBinding {
  @NonNull
  public final DashboardDimmerBar ddbDimmer;

  @NonNull
  public final ConstraintLayout dimmerRoot;

  @NonNull
  public final ScaleLayout sclSwitch;

  @NonNull
  public final SwitchButton swbSwitch;

  @NonNull
  public final CustomTextView txtName;

  @NonNull
  public final CustomTextView txtStatusMain;

  @Bindable
  public DimmerConfig mConfig;

  @Bindable
  public int mNumColumns;

  @Bindable
  public SensorDataProvider mProvider;

  @Bindable
  public ObservableBoolean mTracking;

  /**
   * _localFieldCount is the number of observable slots the subclass may register listeners in. The
   * six views are stored exactly as passed.
   */
  public DimmerConfig1RowViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      DashboardDimmerBar ddbDimmer, ConstraintLayout dimmerRoot, ScaleLayout sclSwitch,
      SwitchButton swbSwitch, CustomTextView txtName, CustomTextView txtStatusMain) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ddbDimmer = ddbDimmer;
    this.dimmerRoot = dimmerRoot;
    this.sclSwitch = sclSwitch;
    this.swbSwitch = swbSwitch;
    this.txtName = txtName;
    this.txtStatusMain = txtStatusMain;
  }

  /**
   * Implementations store the config and decide which bound views must be refreshed.
   */
  public abstract void setConfig(@Nullable DimmerConfig config);

  @Nullable
  public DimmerConfig getConfig() {
    return mConfig;
  }

  public abstract void setNumColumns(int numColumns);

  public int getNumColumns() {
    return mNumColumns;
  }

  public abstract void setProvider(@Nullable SensorDataProvider provider);

  @Nullable
  public SensorDataProvider getProvider() {
    return mProvider;
  }

  public abstract void setTracking(@Nullable ObservableBoolean tracking);

  @Nullable
  public ObservableBoolean getTracking() {
    return mTracking;
  }

  @NonNull
  public static DimmerConfig1RowViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default binding component, inflating with no parent and without attaching.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DimmerConfig1RowViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the row gets no container layout params and is not attached.
    return ViewDataBinding.<DimmerConfig1RowViewBinding>inflateInternal(inflater, R.layout.dimmer_config1_row_view, null, false, component);
  }

  @NonNull
  public static DimmerConfig1RowViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as the four-argument form with the default component filled in.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DimmerConfig1RowViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the row is added to root by the inflate call itself.
    return ViewDataBinding.<DimmerConfig1RowViewBinding>inflateInternal(inflater, R.layout.dimmer_config1_row_view, root, attachToRoot, component);
  }

  public static DimmerConfig1RowViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DimmerConfig1RowViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id is passed so the view is bound as this layout, and the result is cast to this
    // type.
    return (DimmerConfig1RowViewBinding)bind(component, view, R.layout.dimmer_config1_row_view);
  }
}
