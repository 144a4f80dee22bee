/*
 * Declares the data-binding contract for the shutter_config_view layout. It holds typed references
 * to the layout's guideline, image, up, pause and down image buttons, root RelativeLayout and four
 * text views. It also holds five bindable variables: the shutter config, the moving flag, the
 * sensor data provider, the observed sensor data and the status string. The class is abstract, so
 * the setters for those variables have no body here and a concrete subclass supplies them, while
 * the getters simply return the stored fields. Every inflate and bind overload ends in
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with this layout ID, using
 * DataBindingUtil's default component unless one is passed.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.collections.databinding.ObservableString;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.imagebutton.ImageButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.types.profile.settings.dashboard.shutterconfig.ShutterConfig;

public abstract class ShutterConfigViewBinding extends ViewDataBinding {
  @NonNull
  public final Guideline guidelineTop2Rows;

  @NonNull
  public final CustomImageView imageView;

  @NonNull
  public final ImageButton imbShutterDown;

  @NonNull
  public final ImageButton imbShutterPause;

  @NonNull
  public final ImageButton imbShutterUp;

  @NonNull
  public final RelativeLayout shutterRoot;

  @NonNull
  public final CustomTextView txtDebug;

  @NonNull
  public final CustomTextView txtDebug2;

  @NonNull
  public final CustomTextView txtName;

  @NonNull
  public final CustomTextView txtStatus;

  /**
   * The values bound into the layout; the getters below return them exactly as stored, and
   * assignment goes through the abstract setters.
   */
  @Bindable
  public ShutterConfig mConfig;

  @Bindable
  public ObservableBoolean mMoving;

  @Bindable
  public SensorDataProvider mProvider;

  @Bindable
  public ObservableField<ISensorData> mSensorData;

  @Bindable
  public ObservableString mStatus;

  /**
   * The binding component, root and local field count go straight to ViewDataBinding; the view
   * arguments are stored unchanged in the final fields.
   */
  public ShutterConfigViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Guideline guidelineTop2Rows, CustomImageView imageView, ImageButton imbShutterDown,
      ImageButton imbShutterPause, ImageButton imbShutterUp, RelativeLayout shutterRoot,
      CustomTextView txtDebug, CustomTextView txtDebug2, CustomTextView txtName,
      CustomTextView txtStatus) {
    super(_bindingComponent, _root, _localFieldCount);
    this.guidelineTop2Rows = guidelineTop2Rows;
    this.imageView = imageView;
    this.imbShutterDown = imbShutterDown;
    this.imbShutterPause = imbShutterPause;
    this.imbShutterUp = imbShutterUp;
    this.shutterRoot = shutterRoot;
    this.txtDebug = txtDebug;
    this.txtDebug2 = txtDebug2;
    this.txtName = txtName;
    this.txtStatus = txtStatus;
  }

  /**
   * Abstract, so how a new config reaches the views is decided by a concrete subclass; null is
   * accepted.
   */
  public abstract void setConfig(@Nullable ShutterConfig config);

  @Nullable
  public ShutterConfig getConfig() {
    return mConfig;
  }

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

  public abstract void setSensorData(@Nullable ObservableField<ISensorData> sensorData);

  @Nullable
  public ObservableField<ISensorData> getSensorData() {
    return mSensorData;
  }

  public abstract void setStatus(@Nullable ObservableString status);

  @Nullable
  public ObservableString getStatus() {
    return mStatus;
  }

  @NonNull
  public static ShutterConfigViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates to the component overload, which inflates with no parent and no attachment.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ShutterConfigViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component from DataBindingUtil, which stays null unless the app has set
    // one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ShutterConfigViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates this layout under root as requested and returns the binding for it;
    // the explicit type argument gives the subclass type without a cast.
    return ViewDataBinding.<ShutterConfigViewBinding>inflateInternal(inflater, R.layout.shutter_config_view, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ShutterConfigViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ShutterConfigViewBinding>inflateInternal(inflater, R.layout.shutter_config_view, null, false, component);
  }

  public static ShutterConfigViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ShutterConfigViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The static ViewDataBinding.bind resolves a binding for the view against this layout ID; it
    // returns the base type, hence the cast.
    return (ShutterConfigViewBinding)bind(component, view, R.layout.shutter_config_view);
  }
}
