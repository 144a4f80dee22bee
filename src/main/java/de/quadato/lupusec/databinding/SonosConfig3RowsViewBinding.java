/*
 * Exposes typed references to the views of the sonos_config3_rows_view layout (a volume dimmer
 * bar, four playback image buttons, an image, name and status texts and layout guidelines) plus
 * three bindable variables whose setters a subclass implements. Callers get an instance from the
 * static inflate or bind factories, which hand the layout id to the ViewDataBinding machinery.
 * That machinery creates the concrete subclass, whose constructor fills the final view fields.
 * Storing a config through the subclass setter and letting a binding pass run is what pushes data
 * into the views.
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
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.imagebutton.ImageButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.types.profile.settings.dashboard.sonosconfig.SonosConfig;
import de.quadato.lupusec.views.dimmerbar.DashboardDimmerBar;

public abstract class SonosConfig3RowsViewBinding extends ViewDataBinding {
  @NonNull
  public final DashboardDimmerBar ddbVolume;

  @NonNull
  public final Guideline guidelineBottom;

  @NonNull
  public final Guideline guidelineDimmerBottom;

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
  public final ConstraintLayout sonosLayout3rowsRoot;

  @NonNull
  public final CustomTextView txtName;

  @NonNull
  public final CustomTextView txtStatus;

  /**
   * Read back by getConfig and by the subclass when it recomputes the root visibility, the name
   * text and the status text.
   */
  @Bindable
  public SonosConfig mConfig;

  @Bindable
  public SensorDataProvider mProvider;

  @Bindable
  public ObservableInt mTrackingValue;

  /**
   * _localFieldCount sets how many observable slots the base class tracks for change listeners.
   * The subclass passes views in exactly this parameter order, and several share a type, so a
   * swapped argument would still compile and bind the wrong view.
   */
  public SonosConfig3RowsViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      DashboardDimmerBar ddbVolume, Guideline guidelineBottom, Guideline guidelineDimmerBottom,
      Guideline guidelineDimmerTop, Guideline guidelineTop2Rows, CustomImageView imageView,
      ImageButton imbSonosNext, ImageButton imbSonosPause, ImageButton imbSonosPlay,
      ImageButton imbSonosPrevious, ConstraintLayout sonosLayout3rowsRoot, CustomTextView txtName,
      CustomTextView txtStatus) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ddbVolume = ddbVolume;
    this.guidelineBottom = guidelineBottom;
    this.guidelineDimmerBottom = guidelineDimmerBottom;
    this.guidelineDimmerTop = guidelineDimmerTop;
    this.guidelineTop2Rows = guidelineTop2Rows;
    this.imageView = imageView;
    this.imbSonosNext = imbSonosNext;
    this.imbSonosPause = imbSonosPause;
    this.imbSonosPlay = imbSonosPlay;
    this.imbSonosPrevious = imbSonosPrevious;
    this.sonosLayout3rowsRoot = sonosLayout3rowsRoot;
    this.txtName = txtName;
    this.txtStatus = txtStatus;
  }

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
  public static SonosConfig3RowsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with DataBindingUtil's default component, which is null unless the app has set
    // one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SonosConfig3RowsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates sonos_config3_rows_view and returns the binding created for that
    // layout, typed as this class.
    return ViewDataBinding.<SonosConfig3RowsViewBinding>inflateInternal(inflater, R.layout.sonos_config3_rows_view, root, attachToRoot, component);
  }

  @NonNull
  public static SonosConfig3RowsViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SonosConfig3RowsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the root gets no layout params from a
    // container; the caller must add it somewhere itself.
    return ViewDataBinding.<SonosConfig3RowsViewBinding>inflateInternal(inflater, R.layout.sonos_config3_rows_view, null, false, component);
  }

  public static SonosConfig3RowsViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SonosConfig3RowsViewBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view that is already inflated; the layout id tells the base class which binding to
    // create for it, and the result is cast to this type.
    return (SonosConfig3RowsViewBinding)bind(component, view, R.layout.sonos_config3_rows_view);
  }
}
