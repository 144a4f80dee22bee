/*
 * Declares an abstract data-binding class for its layout that holds the child views as final
 * fields along with three bindable variables: a provider, sensor data and an observable tracking
 * value. The setters for these variables are abstract, so a concrete subclass decides how each
 * value is stored and applied. The getters only read the matching public fields. All inflate
 * overloads pass the layout id and a binding component to ViewDataBinding.inflateInternal, using
 * DataBindingUtil's default component when none is given. Both bind overloads go through
 * ViewDataBinding's static bind and cast the result.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.imagebutton.ImageButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.views.verticalshutterbar.VerticalShutterBar;

public abstract class SensorStatusSonosViewBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton imbPlaylist;

  @NonNull
  public final ImageButton imbSonosNext;

  @NonNull
  public final ImageButton imbSonosPause;

  @NonNull
  public final ImageButton imbSonosPlay;

  @NonNull
  public final ImageButton imbSonosPrevious;

  @NonNull
  public final CustomImageView imgCover;

  @NonNull
  public final LinearLayout miniBar;

  @NonNull
  public final LinearLayout sonosButtonsLayout;

  @NonNull
  public final CustomTextView txtActive;

  @NonNull
  public final AppCompatTextView txtAlbum;

  @NonNull
  public final CustomTextView txtArea;

  @NonNull
  public final AppCompatTextView txtCreator;

  @NonNull
  public final CustomTextView txtName;

  @NonNull
  public final AppCompatTextView txtTitleDetail;

  @NonNull
  public final CustomTextView txtVolume;

  @NonNull
  public final CustomTextView txtZone;

  @NonNull
  public final VerticalShutterBar vsbVolume;

  /**
   * getProvider returns whatever this field holds. Writing to it is left to the subclass's
   * setProvider, so the field and the bound views can differ if it is assigned directly.
   */
  @Bindable
  public SensorDataProvider mProvider;

  @Bindable
  public ISensorData mSensorData;

  /**
   * An ObservableInt, so its value can change without a new object being passed to
   * setTrackingValue.
   */
  @Bindable
  public ObservableInt mTrackingValue;

  public SensorStatusSonosViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton imbPlaylist, ImageButton imbSonosNext, ImageButton imbSonosPause,
      ImageButton imbSonosPlay, ImageButton imbSonosPrevious, CustomImageView imgCover,
      LinearLayout miniBar, LinearLayout sonosButtonsLayout, CustomTextView txtActive,
      AppCompatTextView txtAlbum, CustomTextView txtArea, AppCompatTextView txtCreator,
      CustomTextView txtName, AppCompatTextView txtTitleDetail, CustomTextView txtVolume,
      CustomTextView txtZone, VerticalShutterBar vsbVolume) {
    // _localFieldCount sizes the base class's table of observed local fields, and _root becomes
    // the view that getRoot returns.
    super(_bindingComponent, _root, _localFieldCount);
    this.imbPlaylist = imbPlaylist;
    this.imbSonosNext = imbSonosNext;
    this.imbSonosPause = imbSonosPause;
    this.imbSonosPlay = imbSonosPlay;
    this.imbSonosPrevious = imbSonosPrevious;
    this.imgCover = imgCover;
    this.miniBar = miniBar;
    this.sonosButtonsLayout = sonosButtonsLayout;
    this.txtActive = txtActive;
    this.txtAlbum = txtAlbum;
    this.txtArea = txtArea;
    this.txtCreator = txtCreator;
    this.txtName = txtName;
    this.txtTitleDetail = txtTitleDetail;
    this.txtVolume = txtVolume;
    this.txtZone = txtZone;
    this.vsbVolume = vsbVolume;
  }

  public abstract void setProvider(@Nullable SensorDataProvider provider);

  @Nullable
  public SensorDataProvider getProvider() {
    return mProvider;
  }

  public abstract void setSensorData(@Nullable ISensorData sensorData);

  @Nullable
  public ISensorData getSensorData() {
    return mSensorData;
  }

  public abstract void setTrackingValue(@Nullable ObservableInt trackingValue);

  @Nullable
  public ObservableInt getTrackingValue() {
    return mTrackingValue;
  }

  @NonNull
  public static SensorStatusSonosViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Applies the default component with no parent and no attachment.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SensorStatusSonosViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SensorStatusSonosViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Unlike a plain view binding, the attaching is done inside inflateInternal, which receives
    // root and attachToRoot unchanged.
    return ViewDataBinding.<SensorStatusSonosViewBinding>inflateInternal(inflater, R.layout.sensor_status_sonos_view, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static SensorStatusSonosViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, using the component the caller passes.
    return ViewDataBinding.<SensorStatusSonosViewBinding>inflateInternal(inflater, R.layout.sensor_status_sonos_view, null, false, component);
  }

  public static SensorStatusSonosViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SensorStatusSonosViewBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up the binding for the given view using this layout id, then narrows it to this
    // abstract type.
    return (SensorStatusSonosViewBinding)bind(component, view, R.layout.sensor_status_sonos_view);
  }
}
