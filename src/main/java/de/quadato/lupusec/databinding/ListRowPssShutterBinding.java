/*
 * Declares the views and bindable variables of the list_row_pss_shutter row layout, along with the
 * factory methods that inflate it or bind an existing view. The constructor fills the view fields
 * once. The four variable fields are written by the setters a subclass supplies, and the getters
 * only read them back. Each overload without a component passes the default DataBindingComponent
 * to a deprecated overload, which does the work through inflateInternal or the base bind.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.imagebutton.ImageButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;

public abstract class ListRowPssShutterBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton btnShutterDown;

  @NonNull
  public final ImageButton btnShutterStop;

  @NonNull
  public final ImageButton btnShutterUp;

  @NonNull
  public final LinearLayout buttonsLayout;

  @NonNull
  public final LinearLayout textsLayout;

  @NonNull
  public final CustomTextView txtName;

  @NonNull
  public final CustomTextView txtStatus;

  @Bindable
  public ObservableBoolean mMoving;

  @Bindable
  public SensorDataProvider mProvider;

  @Bindable
  public ISensorData mSensorData;

  @Bindable
  public ObservableInt mTrackingValue;

  /**
   * _localFieldCount tells the base class how many observable variables the subclass will
   * register.
   */
  public ListRowPssShutterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton btnShutterDown, ImageButton btnShutterStop, ImageButton btnShutterUp,
      LinearLayout buttonsLayout, LinearLayout textsLayout, CustomTextView txtName,
      CustomTextView txtStatus) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnShutterDown = btnShutterDown;
    this.btnShutterStop = btnShutterStop;
    this.btnShutterUp = btnShutterUp;
    this.buttonsLayout = buttonsLayout;
    this.textsLayout = textsLayout;
    this.txtName = txtName;
    this.txtStatus = txtStatus;
  }

  /**
   * Abstract; getMoving returns whatever a subclass setter stored in mMoving, and the other
   * getters work the same way.
   */
  public abstract void setMoving(@Nullable ObservableBoolean moving);

  @Nullable
  public ObservableBoolean getMoving() {
    return mMoving;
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

  /**
   * With attachToRoot true the row is added to root; with false, root only supplies the layout
   * parameters.
   */
  @NonNull
  public static ListRowPssShutterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListRowPssShutterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.list_row_pss_shutter and returns the binding created for it.
    return ViewDataBinding.<ListRowPssShutterBinding>inflateInternal(inflater, R.layout.list_row_pss_shutter, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the row has no layout parameters until it is added to a container.
   */
  @NonNull
  public static ListRowPssShutterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListRowPssShutterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ListRowPssShutterBinding>inflateInternal(inflater, R.layout.list_row_pss_shutter, null, false, component);
  }

  /**
   * Wraps a view already inflated from list_row_pss_shutter; the cast expects that layout.
   */
  public static ListRowPssShutterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ListRowPssShutterBinding bind(@NonNull View view, @Nullable Object component) {
    return (ListRowPssShutterBinding)bind(component, view, R.layout.list_row_pss_shutter);
  }
}
