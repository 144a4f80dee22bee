/*
 * Exposes typed references to the sonos_config_view layout, which holds two Sonos tile variants
 * under a RelativeLayout root. One is a 2-row group (views ending in 2, rooted at
 * sonosLayout2rowsRoot) and the other a 3-row group (views ending in 3, rooted at
 * sonosLayout3rowsRoot); each has an image, four playback buttons, name and status texts and
 * guidelines. Only the 3-row group has a volume dimmer bar. Callers get an instance from the
 * static inflate or bind factories, which pass the layout id to the ViewDataBinding machinery that
 * creates the concrete subclass. The abstract setters for config, provider and tracking value are
 * where that subclass feeds data in.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.imagebutton.ImageButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.types.profile.settings.dashboard.sonosconfig.SonosConfig;
import de.quadato.lupusec.views.dimmerbar.DashboardDimmerBar;

public abstract class SonosConfigViewBinding extends ViewDataBinding {
  @NonNull
  public final DashboardDimmerBar ddbVolume3;

  @NonNull
  public final Guideline guidelineBottom2;

  @NonNull
  public final Guideline guidelineBottom3;

  @NonNull
  public final Guideline guidelineDimmerBottom3;

  @NonNull
  public final Guideline guidelineDimmerTop2;

  @NonNull
  public final Guideline guidelineDimmerTop3;

  @NonNull
  public final Guideline guidelineTop2;

  @NonNull
  public final Guideline guidelineTop3;

  @NonNull
  public final CustomImageView imageView2;

  @NonNull
  public final CustomImageView imageView3;

  @NonNull
  public final ImageButton imbSonosNext2;

  @NonNull
  public final ImageButton imbSonosNext3;

  @NonNull
  public final ImageButton imbSonosPause2;

  @NonNull
  public final ImageButton imbSonosPause3;

  @NonNull
  public final ImageButton imbSonosPlay2;

  @NonNull
  public final ImageButton imbSonosPlay3;

  @NonNull
  public final ImageButton imbSonosPrevious2;

  @NonNull
  public final ImageButton imbSonosPrevious3;

  @NonNull
  public final ConstraintLayout sonosLayout2rowsRoot;

  @NonNull
  public final ConstraintLayout sonosLayout3rowsRoot;

  @NonNull
  public final RelativeLayout sonosRoot;

  @NonNull
  public final CustomTextView txtName2;

  @NonNull
  public final CustomTextView txtName3;

  @NonNull
  public final CustomTextView txtStatus2;

  @NonNull
  public final CustomTextView txtStatus3;

  /**
   * A single config field serves both the 2-row and the 3-row view groups.
   */
  @Bindable
  public SonosConfig mConfig;

  @Bindable
  public SensorDataProvider mProvider;

  @Bindable
  public ObservableInt mTrackingValue;

  /**
   * Parameters follow the alphabetical order of the fields, not their order in the layout. A
   * subclass must pass views in exactly this order, because many share the Guideline, ImageButton
   * or CustomTextView type and a swap would compile without error.
   */
  public SonosConfigViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      DashboardDimmerBar ddbVolume3, Guideline guidelineBottom2, Guideline guidelineBottom3,
      Guideline guidelineDimmerBottom3, Guideline guidelineDimmerTop2,
      Guideline guidelineDimmerTop3, Guideline guidelineTop2, Guideline guidelineTop3,
      CustomImageView imageView2, CustomImageView imageView3, ImageButton imbSonosNext2,
      ImageButton imbSonosNext3, ImageButton imbSonosPause2, ImageButton imbSonosPause3,
      ImageButton imbSonosPlay2, ImageButton imbSonosPlay3, ImageButton imbSonosPrevious2,
      ImageButton imbSonosPrevious3, ConstraintLayout sonosLayout2rowsRoot,
      ConstraintLayout sonosLayout3rowsRoot, RelativeLayout sonosRoot, CustomTextView txtName2,
      CustomTextView txtName3, CustomTextView txtStatus2, CustomTextView txtStatus3) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ddbVolume3 = ddbVolume3;
    this.guidelineBottom2 = guidelineBottom2;
    this.guidelineBottom3 = guidelineBottom3;
    this.guidelineDimmerBottom3 = guidelineDimmerBottom3;
    this.guidelineDimmerTop2 = guidelineDimmerTop2;
    this.guidelineDimmerTop3 = guidelineDimmerTop3;
    this.guidelineTop2 = guidelineTop2;
    this.guidelineTop3 = guidelineTop3;
    this.imageView2 = imageView2;
    this.imageView3 = imageView3;
    this.imbSonosNext2 = imbSonosNext2;
    this.imbSonosNext3 = imbSonosNext3;
    this.imbSonosPause2 = imbSonosPause2;
    this.imbSonosPause3 = imbSonosPause3;
    this.imbSonosPlay2 = imbSonosPlay2;
    this.imbSonosPlay3 = imbSonosPlay3;
    this.imbSonosPrevious2 = imbSonosPrevious2;
    this.imbSonosPrevious3 = imbSonosPrevious3;
    this.sonosLayout2rowsRoot = sonosLayout2rowsRoot;
    this.sonosLayout3rowsRoot = sonosLayout3rowsRoot;
    this.sonosRoot = sonosRoot;
    this.txtName2 = txtName2;
    this.txtName3 = txtName3;
    this.txtStatus2 = txtStatus2;
    this.txtStatus3 = txtStatus3;
  }

  /**
   * Abstract: the subclass decides how storing a config leads to a refresh of the views.
   */
  public abstract void setConfig(@Nullable SonosConfig Config);

  @Nullable
  public SonosConfig getConfig() {
    return mConfig;
  }

  public abstract void setProvider(@Nullable SensorDataProvider Provider);

  @Nullable
  public SensorDataProvider getProvider() {
    return mProvider;
  }

  public abstract void setTrackingValue(@Nullable ObservableInt TrackingValue);

  @Nullable
  public ObservableInt getTrackingValue() {
    return mTrackingValue;
  }

  @NonNull
  public static SonosConfigViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's default component, which is null unless the app has set one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SonosConfigViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates sonos_config_view and returns the binding created for it, typed as
    // this class.
    return ViewDataBinding.<SonosConfigViewBinding>inflateInternal(inflater, R.layout.sonos_config_view, root, attachToRoot, component);
  }

  @NonNull
  public static SonosConfigViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SonosConfigViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached with no parent, so no parent layout params are applied; the caller must
    // add the root to a container.
    return ViewDataBinding.<SonosConfigViewBinding>inflateInternal(inflater, R.layout.sonos_config_view, null, false, component);
  }

  public static SonosConfigViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SonosConfigViewBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view that is already inflated; the layout id tells the base class which binding to
    // create for it.
    return (SonosConfigViewBinding)bind(component, view, R.layout.sonos_config_view);
  }
}
