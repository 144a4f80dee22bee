/*
 * Declares typed references to a layout's views (a volume dimmer bar, four image buttons, an
 * image, two text views, three guidelines and the ConstraintLayout root) plus two bindable
 * variables, a config and a sensor data provider. The setters are abstract; the subclass stores
 * the values in mConfig and mProvider and schedules a rebind, and the getters here only read those
 * fields. Every inflate overload ends in ViewDataBinding.inflateInternal with the same layout
 * resource, and bind goes through the library's bind with that resource, so both paths return a
 * binding for this layout.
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
import de.quadato.common.views.imagebutton.ImageButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.types.profile.settings.dashboard.sonosconfig.SonosConfig;
import de.quadato.lupusec.views.dimmerbar.DashboardDimmerBar;

public abstract class SonosConfig2RowsViewBinding extends ViewDataBinding {
  @NonNull
  public final DashboardDimmerBar ddbVolume;

  @NonNull
  public final Guideline guidelineBottom;

  @NonNull
  public final Guideline guidelineDimmerTop;

  @NonNull
  public final Guideline guidelineTop2Rows;

  @NonNull
  public final CustomImageView imageView;

  @NonNull
  public final ImageButton imbSonosNext;

  @NonNull
  public final ImageButton imbSonosPause;

  @NonNull
  public final ImageButton imbSonosPlay;

  @NonNull
  public final ImageButton imbSonosPrevious;

  @NonNull
  public final ConstraintLayout sonosLayout2rowsRoot;

  @NonNull
  public final CustomTextView txtName;

  @NonNull
  public final CustomTextView txtStatus;

  /**
   * Assigned only by the subclass setters; the binding pass reads it as its config input.
   */
  @Bindable
  public SonosConfig mConfig;

  @Bindable
  public SensorDataProvider mProvider;

  /**
   * _localFieldCount is the number of observable slots the base class tracks for change listeners;
   * each view argument is kept as-is in the final field of the same name.
   */
  public SonosConfig2RowsViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      DashboardDimmerBar ddbVolume, Guideline guidelineBottom, Guideline guidelineDimmerTop,
      Guideline guidelineTop2Rows, CustomImageView imageView, ImageButton imbSonosNext,
      ImageButton imbSonosPause, ImageButton imbSonosPlay, ImageButton imbSonosPrevious,
      ConstraintLayout sonosLayout2rowsRoot, CustomTextView txtName, CustomTextView txtStatus) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ddbVolume = ddbVolume;
    this.guidelineBottom = guidelineBottom;
    this.guidelineDimmerTop = guidelineDimmerTop;
    this.guidelineTop2Rows = guidelineTop2Rows;
    this.imageView = imageView;
    this.imbSonosNext = imbSonosNext;
    this.imbSonosPause = imbSonosPause;
    this.imbSonosPlay = imbSonosPlay;
    this.imbSonosPrevious = imbSonosPrevious;
    this.sonosLayout2rowsRoot = sonosLayout2rowsRoot;
    this.txtName = txtName;
    this.txtStatus = txtStatus;
  }

  public abstract void setConfig(@Nullable SonosConfig config);

  @Nullable
  public SonosConfig getConfig() {
    return mConfig;
  }

  public abstract void setProvider(@Nullable SensorDataProvider provider);

  @Nullable
  public SensorDataProvider getProvider() {
    return mProvider;
  }

  /**
   * The overloads without a component use DataBindingUtil's default component and delegate to the
   * deprecated forms that take one explicitly.
   */
  @NonNull
  public static SonosConfig2RowsViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SonosConfig2RowsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SonosConfig2RowsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates this layout, optionally attaching it to root, and returns its
    // binding typed by the explicit type argument.
    return ViewDataBinding.<SonosConfig2RowsViewBinding>inflateInternal(inflater, R.layout.sonos_config2_rows_view, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static SonosConfig2RowsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument form with no parent, so the returned tree is detached and gets no
    // layout params from a parent.
    return ViewDataBinding.<SonosConfig2RowsViewBinding>inflateInternal(inflater, R.layout.sonos_config2_rows_view, null, false, component);
  }

  public static SonosConfig2RowsViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SonosConfig2RowsViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The library's bind looks up the binding for this layout resource on the given view, which is
    // why the result is cast to this type.
    return (SonosConfig2RowsViewBinding)bind(component, view, R.layout.sonos_config2_rows_view);
  }
}
