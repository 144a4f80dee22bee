/*
 * Declares the typed view holder for the dimmer cell layout. Each view of that layout is exposed
 * as a final field, alongside four bound variables: config, sensor provider, column count and a
 * tracking flag. The static inflate and bind factories create or attach an instance for the
 * dimmer_config3_rows_view layout. The abstract setters leave updating the views to a concrete
 * subclass, and the getters return whatever value was last stored.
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
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.scalelayout.ScaleLayout;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.types.profile.settings.dashboard.dimmerconfig.DimmerConfig;
import de.quadato.lupusec.views.dimmerbar.DashboardDimmerBar;

/**
 * The view fields are assigned once in the constructor and are final, so callers may keep
 * references to them. The m-prefixed variables are public and change through the subclass setters.
 */
public abstract class DimmerConfig3RowsViewBinding extends ViewDataBinding {
  @NonNull
  public final DashboardDimmerBar ddbDimmer;

  @NonNull
  public final ConstraintLayout dimmerRoot;

  @NonNull
  public final Guideline guidelineDimmerTop;

  @NonNull
  public final CustomImageView imgInfo;

  @NonNull
  public final ScaleLayout sclSwitch;

  @NonNull
  public final SwitchButton swbSwitch;

  @NonNull
  public final Guideline switchGuidelineBottom;

  @NonNull
  public final Guideline switchGuidelineTop;

  @NonNull
  public final CustomTextView txtName;

  @NonNull
  public final CustomTextView txtStatusMain;

  @NonNull
  public final CustomTextView txtStatusSub;

  /**
   * Holds the last config passed to setConfig; getConfig returns this same reference.
   */
  @Bindable
  public DimmerConfig mConfig;

  @Bindable
  public SensorDataProvider mProvider;

  @Bindable
  public int mNumColumns;

  @Bindable
  public ObservableBoolean mTracking;

  /**
   * Receives views that have already been located in the inflated hierarchy. _localFieldCount
   * tells the base class how many observable slots it must track for change listeners.
   */
  public DimmerConfig3RowsViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      DashboardDimmerBar ddbDimmer, ConstraintLayout dimmerRoot, Guideline guidelineDimmerTop,
      CustomImageView imgInfo, ScaleLayout sclSwitch, SwitchButton swbSwitch,
      Guideline switchGuidelineBottom, Guideline switchGuidelineTop, CustomTextView txtName,
      CustomTextView txtStatusMain, CustomTextView txtStatusSub) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ddbDimmer = ddbDimmer;
    this.dimmerRoot = dimmerRoot;
    this.guidelineDimmerTop = guidelineDimmerTop;
    this.imgInfo = imgInfo;
    this.sclSwitch = sclSwitch;
    this.swbSwitch = swbSwitch;
    this.switchGuidelineBottom = switchGuidelineBottom;
    this.switchGuidelineTop = switchGuidelineTop;
    this.txtName = txtName;
    this.txtStatusMain = txtStatusMain;
    this.txtStatusSub = txtStatusSub;
  }

  /**
   * The subclass implements this; besides storing the value, it is expected to schedule a rebind
   * so the views follow the new config.
   */
  public abstract void setConfig(@Nullable DimmerConfig config);

  @Nullable
  public DimmerConfig getConfig() {
    return mConfig;
  }

  public abstract void setProvider(@Nullable SensorDataProvider provider);

  @Nullable
  public SensorDataProvider getProvider() {
    return mProvider;
  }

  public abstract void setNumColumns(int numColumns);

  public int getNumColumns() {
    return mNumColumns;
  }

  public abstract void setTracking(@Nullable ObservableBoolean tracking);

  @Nullable
  public ObservableBoolean getTracking() {
    return mTracking;
  }

  /**
   * Uses the default binding component. With attachToRoot true, the new hierarchy is added to
   * root.
   */
  @NonNull
  public static DimmerConfig3RowsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DimmerConfig3RowsViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Every inflate overload ends here and passes the layout id, so the base class creates the
   * binding that matches this layout.
   */
  @Deprecated
  @NonNull
  public static DimmerConfig3RowsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DimmerConfig3RowsViewBinding>inflateInternal(inflater, R.layout.dimmer_config3_rows_view, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static DimmerConfig3RowsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<DimmerConfig3RowsViewBinding>inflateInternal(inflater, R.layout.dimmer_config3_rows_view, null, false, component);
  }

  /**
   * Attaches to a view already inflated from this layout instead of inflating a new one.
   */
  public static DimmerConfig3RowsViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DimmerConfig3RowsViewBinding bind(@NonNull View view, @Nullable Object component) {
    return (DimmerConfig3RowsViewBinding)bind(component, view, R.layout.dimmer_config3_rows_view);
  }
}
