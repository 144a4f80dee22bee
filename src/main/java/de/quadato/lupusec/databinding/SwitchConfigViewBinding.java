/*
 * Declares the view-holding binding for the switch_config_view layout. The constructor stores one
 * final reference per view, two bindable variables (a SwitchConfig and a SensorDataProvider) carry
 * the data, and the static inflate and bind factories hand the layout id to ViewDataBinding, which
 * builds the concrete subclass. Callers first obtain an instance from inflate or bind, then pass
 * data through setConfig and setProvider. Those setters are abstract so the subclass can record
 * what changed and schedule a rebind, while the getters only read back the last value stored.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.scalelayout.ScaleLayout;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.common.views.triggerbutton.TriggerButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.types.profile.settings.dashboard.switchconfig.SwitchConfig;
import de.quadato.lupusec.views.timebar.TimeBar;

public abstract class SwitchConfigViewBinding extends ViewDataBinding {
  @NonNull
  public final Guideline guidelineBottom3Rows;

  @NonNull
  public final Guideline guidelineTop2Rows;

  @NonNull
  public final Guideline guidelineTop3Rows;

  @NonNull
  public final CustomImageView imageView3;

  @NonNull
  public final LinearLayout sequenceLayout;

  @NonNull
  public final SwitchButton swbSwitch;

  @NonNull
  public final SwitchButton swbSwitch3Rows;

  @NonNull
  public final ConstraintLayout switchRoot;

  @NonNull
  public final ScaleLayout threeRowsLayout;

  @NonNull
  public final TimeBar tibSequence;

  @NonNull
  public final TriggerButton triSwich;

  @NonNull
  public final ScaleLayout twoRowsLayout;

  @NonNull
  public final CustomTextView txtName;

  @NonNull
  public final CustomTextView txtStatusMain;

  @NonNull
  public final CustomTextView txtStatusSub;

  @NonNull
  public final CustomTextView txtTime;

  /**
   * Last config handed to setConfig and returned by getConfig. Assigning the field directly skips
   * the subclass's change registration and dirty bits, so the views would not update.
   */
  @Bindable
  public SwitchConfig mConfig;

  /**
   * Last provider handed to setProvider. Like mConfig, it should be changed only through the
   * setter so that the rebind is scheduled.
   */
  @Bindable
  public SensorDataProvider mProvider;

  /**
   * Each view parameter is stored unchanged. The subclass passes them in exactly this order, cast
   * from its bindings array, so reordering the parameters here means reordering the casts there
   * too. _localFieldCount tells the base class how many observed objects it must track.
   */
  public SwitchConfigViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Guideline guidelineBottom3Rows, Guideline guidelineTop2Rows, Guideline guidelineTop3Rows,
      CustomImageView imageView3, LinearLayout sequenceLayout, SwitchButton swbSwitch,
      SwitchButton swbSwitch3Rows, ConstraintLayout switchRoot, ScaleLayout threeRowsLayout,
      TimeBar tibSequence, TriggerButton triSwich, ScaleLayout twoRowsLayout,
      CustomTextView txtName, CustomTextView txtStatusMain, CustomTextView txtStatusSub,
      CustomTextView txtTime) {
    super(_bindingComponent, _root, _localFieldCount);
    this.guidelineBottom3Rows = guidelineBottom3Rows;
    this.guidelineTop2Rows = guidelineTop2Rows;
    this.guidelineTop3Rows = guidelineTop3Rows;
    this.imageView3 = imageView3;
    this.sequenceLayout = sequenceLayout;
    this.swbSwitch = swbSwitch;
    this.swbSwitch3Rows = swbSwitch3Rows;
    this.switchRoot = switchRoot;
    this.threeRowsLayout = threeRowsLayout;
    this.tibSequence = tibSequence;
    this.triSwich = triSwich;
    this.twoRowsLayout = twoRowsLayout;
    this.txtName = txtName;
    this.txtStatusMain = txtStatusMain;
    this.txtStatusSub = txtStatusSub;
    this.txtTime = txtTime;
  }

  /**
   * The subclass implementation also starts listening to the new config, marks it dirty and
   * requests a rebind. Null is accepted and blanks the bound name and status texts.
   */
  public abstract void setConfig(@Nullable SwitchConfig config);

  @Nullable
  public SwitchConfig getConfig() {
    return mConfig;
  }

  public abstract void setProvider(@Nullable SensorDataProvider provider);

  @Nullable
  public SensorDataProvider getProvider() {
    return mProvider;
  }

  /**
   * Uses the default binding component. When attachToRoot is false, the parent only supplies
   * layout parameters and the caller must add the root view itself.
   */
  @NonNull
  public static SwitchConfigViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SwitchConfigViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SwitchConfigViewBinding>inflateInternal(inflater, R.layout.switch_config_view, root, attachToRoot, component);
  }

  @NonNull
  public static SwitchConfigViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SwitchConfigViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<SwitchConfigViewBinding>inflateInternal(inflater, R.layout.switch_config_view, null, false, component);
  }

  /**
   * Wraps a view already inflated from switch_config_view instead of inflating a new one. The
   * result is cast to this type, so it is meant for that layout's root view.
   */
  public static SwitchConfigViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SwitchConfigViewBinding bind(@NonNull View view, @Nullable Object component) {
    return (SwitchConfigViewBinding)bind(component, view, R.layout.switch_config_view);
  }
}
