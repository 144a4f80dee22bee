/*
 * Holds typed references to the views of the list_row_pss_sonos row layout, plus two bindable
 * variables: a sensor data item and a provider. Callers either inflate the layout through the
 * inflate overloads or wrap an already inflated view with bind. Both routes go through the
 * platform's ViewDataBinding lookup and return the concrete subclass that updates the views. After
 * creation the caller sets the variables through setSensorData and setProvider. These are abstract
 * so the subclass can track changes and schedule a rebind.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.imagebutton.ImageButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;

public abstract class ListRowPssSonosBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageButton btnShutterRef;

  @NonNull
  public final ImageButton imbSonosNext;

  @NonNull
  public final ImageButton imbSonosPause;

  @NonNull
  public final ImageButton imbSonosPlay;

  @NonNull
  public final ImageButton imbSonosPrevious;

  @NonNull
  public final LinearLayout sonosButtonsLayout;

  @NonNull
  public final LinearLayout textsLayout;

  @NonNull
  public final CustomTextView txtGroupedWith;

  @NonNull
  public final CustomTextView txtName;

  @NonNull
  public final CustomTextView txtTitle;

  /**
   * Holds the last value passed to setSensorData. The getter only reads it back. Assigning the
   * field directly skips the observer registration and dirty marking that the implementing setter
   * performs.
   */
  @Bindable
  public ISensorData mSensorData;

  @Bindable
  public SensorDataProvider mProvider;

  /**
   * Receives child views the subclass has already located. _localFieldCount is the number of
   * observed values the subclass tracks and is passed unchanged to the base binding.
   */
  public ListRowPssSonosBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageButton btnShutterRef, ImageButton imbSonosNext, ImageButton imbSonosPause,
      ImageButton imbSonosPlay, ImageButton imbSonosPrevious, LinearLayout sonosButtonsLayout,
      LinearLayout textsLayout, CustomTextView txtGroupedWith, CustomTextView txtName,
      CustomTextView txtTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnShutterRef = btnShutterRef;
    this.imbSonosNext = imbSonosNext;
    this.imbSonosPause = imbSonosPause;
    this.imbSonosPlay = imbSonosPlay;
    this.imbSonosPrevious = imbSonosPrevious;
    this.sonosButtonsLayout = sonosButtonsLayout;
    this.textsLayout = textsLayout;
    this.txtGroupedWith = txtGroupedWith;
    this.txtName = txtName;
    this.txtTitle = txtTitle;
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
   * Uses the default binding component. root and attachToRoot behave as in LayoutInflater.inflate,
   * so with attachToRoot false, root only supplies layout parameters.
   */
  @NonNull
  public static ListRowPssSonosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ListRowPssSonosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ListRowPssSonosBinding) ViewDataBinding.inflateInternal(inflater, de.quadato.lupusec.R.layout.list_row_pss_sonos, root, attachToRoot, component);
  }

  /**
   * Same as inflating with a null parent and attachToRoot false, using the default component.
   */
  @NonNull
  public static ListRowPssSonosBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ListRowPssSonosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (ListRowPssSonosBinding) ViewDataBinding.inflateInternal(inflater, de.quadato.lupusec.R.layout.list_row_pss_sonos, null, false, component);
  }

  /**
   * Wraps a view that already holds this layout. The cast assumes the view was inflated from
   * list_row_pss_sonos.
   */
  public static ListRowPssSonosBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ListRowPssSonosBinding bind(@NonNull View view, @Nullable Object component) {
    return (ListRowPssSonosBinding)bind(component, view, de.quadato.lupusec.R.layout.list_row_pss_sonos);
  }
}
