/*
 * Declares the data-binding holder for the pss_groups_config_view layout: nineteen final view
 * fields plus two bindable variables, a PssGroupsConfig and a SensorDataProvider. The view fields
 * are set once in the constructor. The variables are written through the abstract setConfig and
 * setProvider, which a concrete subclass implements, and read back through plain getters.
 * Instances come from the static inflate and bind methods. These pass the layout id and a binding
 * component to ViewDataBinding, using the DataBindingUtil default component unless a caller
 * supplies its own.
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
import androidx.databinding.ViewDataBinding;

import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.imagebutton.ImageButton;
import de.quadato.common.views.triggerbutton.TriggerButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.types.profile.settings.dashboard.pssgroupconfig.PssGroupsConfig;

public abstract class PssGroupsConfigViewBinding extends ViewDataBinding {
  @NonNull
  public final Guideline guidelineShutterBottom;

  @NonNull
  public final Guideline guidelineShutterTop;

  @NonNull
  public final Guideline guidelineSwitchBottom;

  @NonNull
  public final Guideline guidelineSwitchTop;

  @NonNull
  public final Guideline guidelineTriggerBottom;

  @NonNull
  public final Guideline guidelineTriggerTop;

  @NonNull
  public final CustomImageView imageView;

  @NonNull
  public final ImageButton imbShutterDown;

  @NonNull
  public final ImageButton imbShutterPause;

  @NonNull
  public final ImageButton imbShutterUp;

  @NonNull
  public final ImageButton imbSwitchOff;

  @NonNull
  public final ImageButton imbSwitchOn;

  @NonNull
  public final ImageButton imbSwitchToggle;

  @NonNull
  public final RelativeLayout pssGroupRoot;

  @NonNull
  public final ConstraintLayout shutterLayout;

  @NonNull
  public final ConstraintLayout switchLayout;

  @NonNull
  public final TriggerButton triTrigger;

  @NonNull
  public final ConstraintLayout triggerLayout;

  @NonNull
  public final CustomTextView txtName;

  /**
   * Null until a value is stored here; getConfig returns it as is, with no fallback.
   */
  @Bindable
  public PssGroupsConfig mConfig;

  /**
   * Null until a value is stored here; getProvider returns it as is, with no fallback.
   */
  @Bindable
  public SensorDataProvider mProvider;

  /**
   * The binding component, root and _localFieldCount go straight to the ViewDataBinding
   * constructor, and each view argument is stored as given, without a null check.
   */
  public PssGroupsConfigViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Guideline guidelineShutterBottom, Guideline guidelineShutterTop,
      Guideline guidelineSwitchBottom, Guideline guidelineSwitchTop,
      Guideline guidelineTriggerBottom, Guideline guidelineTriggerTop, CustomImageView imageView,
      ImageButton imbShutterDown, ImageButton imbShutterPause, ImageButton imbShutterUp,
      ImageButton imbSwitchOff, ImageButton imbSwitchOn, ImageButton imbSwitchToggle,
      RelativeLayout pssGroupRoot, ConstraintLayout shutterLayout, ConstraintLayout switchLayout,
      TriggerButton triTrigger, ConstraintLayout triggerLayout, CustomTextView txtName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.guidelineShutterBottom = guidelineShutterBottom;
    this.guidelineShutterTop = guidelineShutterTop;
    this.guidelineSwitchBottom = guidelineSwitchBottom;
    this.guidelineSwitchTop = guidelineSwitchTop;
    this.guidelineTriggerBottom = guidelineTriggerBottom;
    this.guidelineTriggerTop = guidelineTriggerTop;
    this.imageView = imageView;
    this.imbShutterDown = imbShutterDown;
    this.imbShutterPause = imbShutterPause;
    this.imbShutterUp = imbShutterUp;
    this.imbSwitchOff = imbSwitchOff;
    this.imbSwitchOn = imbSwitchOn;
    this.imbSwitchToggle = imbSwitchToggle;
    this.pssGroupRoot = pssGroupRoot;
    this.shutterLayout = shutterLayout;
    this.switchLayout = switchLayout;
    this.triTrigger = triTrigger;
    this.triggerLayout = triggerLayout;
    this.txtName = txtName;
  }

  /**
   * Abstract: the concrete binding decides how a new config is stored and applied to the views.
   * Null is an allowed argument.
   */
  public abstract void setConfig(@Nullable PssGroupsConfig config);

  @Nullable
  public PssGroupsConfig getConfig() {
    return mConfig;
  }

  public abstract void setProvider(@Nullable SensorDataProvider provider);

  @Nullable
  public SensorDataProvider getProvider() {
    return mProvider;
  }

  @NonNull
  public static PssGroupsConfigViewBinding inflate(@NonNull LayoutInflater inflater) {
    // The single-argument form matches the deprecated two-argument form when the latter is called
    // with DataBindingUtil's default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PssGroupsConfigViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and attachToRoot false, the view is inflated on its own and is not added to
    // any container.
    return ViewDataBinding.<PssGroupsConfigViewBinding>inflateInternal(inflater, R.layout.pss_groups_config_view, null, false, component);
  }

  @NonNull
  public static PssGroupsConfigViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The same as the four-argument form, but the default component is filled in, so callers need
    // not use the deprecated overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PssGroupsConfigViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PssGroupsConfigViewBinding>inflateInternal(inflater, R.layout.pss_groups_config_view, root, attachToRoot, component);
  }

  public static PssGroupsConfigViewBinding bind(@NonNull View view) {
    // Binds a view that is already inflated, using the default component, rather than inflating a
    // new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PssGroupsConfigViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must come from pss_groups_config_view. The inherited bind receives that layout id
    // and the component, and its ViewDataBinding result is cast to this type.
    return (PssGroupsConfigViewBinding)bind(component, view, R.layout.pss_groups_config_view);
  }
}
