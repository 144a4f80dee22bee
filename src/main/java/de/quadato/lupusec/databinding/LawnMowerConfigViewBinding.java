/*
 * Abstract data-binding class for the lawn mower config layout. It holds final references to the
 * layout's eight views, the three bindable variables config, provider and status, and static
 * factories that inflate or bind that layout. The setters are abstract, so the concrete subclass
 * decides how each variable is observed and when the views are refreshed. The getters only return
 * the stored field. The inflate overloads without a component argument pass the data binding
 * default component on, and bind attaches to a view that was already inflated from the same
 * layout.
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
import androidx.databinding.ViewDataBinding;

import de.quadato.common.collections.databinding.ObservableString;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.imagebutton.ImageButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.types.profile.settings.dashboard.lawnmowerconfig.LawnMowerConfig;

public abstract class LawnMowerConfigViewBinding extends ViewDataBinding {
  @NonNull
  public final Guideline guidelineTop2Rows;

  @NonNull
  public final CustomImageView imageView;

  @NonNull
  public final ImageButton imbLawnMowerHome;

  @NonNull
  public final ImageButton imbLawnMowerMowing;

  @NonNull
  public final ImageButton imbLawnMowerSchedule;

  @NonNull
  public final RelativeLayout lawnMowerRoot;

  @NonNull
  public final CustomTextView txtName;

  @NonNull
  public final CustomTextView txtStatus;

  /**
   * Set config and provider through their setters: the subclass registers listeners and requests a
   * rebind there, and assigning the field directly skips both.
   */
  @Bindable
  public LawnMowerConfig mConfig;

  @Bindable
  public SensorDataProvider mProvider;

  @Bindable
  public ObservableString mStatus;

  /**
   * _localFieldCount is the number of observable listener slots the subclass uses; the view
   * arguments arrive already looked up from the inflated layout.
   */
  public LawnMowerConfigViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Guideline guidelineTop2Rows, CustomImageView imageView, ImageButton imbLawnMowerHome,
      ImageButton imbLawnMowerMowing, ImageButton imbLawnMowerSchedule,
      RelativeLayout lawnMowerRoot, CustomTextView txtName, CustomTextView txtStatus) {
    super(_bindingComponent, _root, _localFieldCount);
    this.guidelineTop2Rows = guidelineTop2Rows;
    this.imageView = imageView;
    this.imbLawnMowerHome = imbLawnMowerHome;
    this.imbLawnMowerMowing = imbLawnMowerMowing;
    this.imbLawnMowerSchedule = imbLawnMowerSchedule;
    this.lawnMowerRoot = lawnMowerRoot;
    this.txtName = txtName;
    this.txtStatus = txtStatus;
  }

  public abstract void setConfig(@Nullable LawnMowerConfig config);

  @Nullable
  public LawnMowerConfig getConfig() {
    return mConfig;
  }

  public abstract void setProvider(@Nullable SensorDataProvider provider);

  @Nullable
  public SensorDataProvider getProvider() {
    return mProvider;
  }

  public abstract void setStatus(@Nullable ObservableString status);

  @Nullable
  public ObservableString getStatus() {
    return mStatus;
  }

  @NonNull
  public static LawnMowerConfigViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component and delegates to the deprecated overload, which inflates
    // lawn_mower_config_view and attaches it to root only when attachToRoot is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LawnMowerConfigViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<LawnMowerConfigViewBinding>inflateInternal(inflater, R.layout.lawn_mower_config_view, root, attachToRoot, component);
  }

  @NonNull
  public static LawnMowerConfigViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LawnMowerConfigViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and no attaching, the returned root view is detached, and the caller must
    // add it to a hierarchy.
    return ViewDataBinding.<LawnMowerConfigViewBinding>inflateInternal(inflater, R.layout.lawn_mower_config_view, null, false, component);
  }

  public static LawnMowerConfigViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LawnMowerConfigViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must come from lawn_mower_config_view; bind looks up or creates the binding for
    // that layout, and the cast narrows it to this type.
    return (LawnMowerConfigViewBinding)bind(component, view, R.layout.lawn_mower_config_view);
  }
}
