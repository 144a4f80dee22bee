/*
 * Holds typed references to the views of the list_row_pss_sonos_detail layout: image buttons, a
 * cover image, three text views, a ShutterBar, a separator and a title layout. It also carries
 * three bindable variables: a sensor data item, a provider and an ObservableInt. Instances come
 * from the inflate overloads, which inflate the layout, or from bind, which wraps a view already
 * inflated from it. All of them return the concrete subclass found through the platform's
 * ViewDataBinding lookup. The variables are set through abstract setters, leaving change tracking
 * and view updates to that subclass.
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
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.imagebutton.ImageButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.views.shutterbar.ShutterBar;

public abstract class ListRowPssSonosDetailBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton imbGotoSensorEdit;

  @NonNull
  public final ImageButton imbPlaylist;

  @NonNull
  public final CustomImageView imgCover;

  @NonNull
  public final View separator;

  @NonNull
  public final ShutterBar shbVolume;

  @NonNull
  public final RelativeLayout titleLayout;

  @NonNull
  public final CustomTextView txtAlbum;

  @NonNull
  public final CustomTextView txtCreator;

  @NonNull
  public final CustomTextView txtTitleDetail;

  @Bindable
  public ISensorData mSensorData;

  @Bindable
  public SensorDataProvider mProvider;

  /**
   * Unlike the other two variables, an ObservableInt can report changes to its value on its own,
   * without being replaced. The getter returns the holder itself, not its int.
   */
  @Bindable
  public ObservableInt mTrackingValue;

  /**
   * Child views arrive already located, and the count of observed fields is passed unchanged to
   * the base binding.
   */
  public ListRowPssSonosDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton imbGotoSensorEdit, ImageButton imbPlaylist, CustomImageView imgCover,
      View separator, ShutterBar shbVolume, RelativeLayout titleLayout, CustomTextView txtAlbum,
      CustomTextView txtCreator, CustomTextView txtTitleDetail) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imbGotoSensorEdit = imbGotoSensorEdit;
    this.imbPlaylist = imbPlaylist;
    this.imgCover = imgCover;
    this.separator = separator;
    this.shbVolume = shbVolume;
    this.titleLayout = titleLayout;
    this.txtAlbum = txtAlbum;
    this.txtCreator = txtCreator;
    this.txtTitleDetail = txtTitleDetail;
  }

  public abstract void setSensorData(@Nullable ISensorData sensorData);

  @Nullable
  public ISensorData getSensorData() {
    return mSensorData;
  }

  public abstract void setProvider(@Nullable SensorDataProvider provider);

  @Nullable
  public SensorDataProvider getProvider() {
    return mProvider;
  }

  /**
   * Like the other setters, this one is abstract, so any observation of the new holder belongs to
   * the subclass. The getter only returns the stored field.
   */
  public abstract void setTrackingValue(@Nullable ObservableInt trackingValue);

  @Nullable
  public ObservableInt getTrackingValue() {
    return mTrackingValue;
  }

  @NonNull
  public static ListRowPssSonosDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes an explicit binding component. The overloads without one pass
   * DataBindingUtil.getDefaultComponent() instead.
   */
  @Deprecated
  @NonNull
  public static ListRowPssSonosDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ListRowPssSonosDetailBinding) ViewDataBinding.inflateInternal(inflater, de.quadato.lupusec.R.layout.list_row_pss_sonos_detail, root, attachToRoot, component);
  }

  /**
   * Same as inflating with a null parent and attachToRoot false.
   */
  @NonNull
  public static ListRowPssSonosDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ListRowPssSonosDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (ListRowPssSonosDetailBinding) ViewDataBinding.inflateInternal(inflater, de.quadato.lupusec.R.layout.list_row_pss_sonos_detail, null, false, component);
  }

  public static ListRowPssSonosDetailBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast assumes the view was inflated from list_row_pss_sonos_detail.
   */
  @Deprecated
  public static ListRowPssSonosDetailBinding bind(@NonNull View view, @Nullable Object component) {
    return (ListRowPssSonosDetailBinding)bind(component, view, de.quadato.lupusec.R.layout.list_row_pss_sonos_detail);
  }
}
