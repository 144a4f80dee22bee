/*
 * Holds typed references to the views of the app-settings slider screen: a title bar, a subtitle
 * row, a static view pager, previous and next button layouts, a dialog view, and two included
 * layouts that get their own nested bindings. inflate builds the tree from its layout and hands it
 * to bind. bind looks up each required view by id in a fixed order and throws on the first one not
 * found, so a returned binding has every field set.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.commondialogview.CommonDialogView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.staticviewpager.StaticViewPager;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.lupusec.R;

public final class ScreenSliderAppsettingsBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  /**
   * A nested binding for the included app-settings layout, stored instead of the raw included
   * view.
   */
  @NonNull
  public final AppSettingsSliderScreenBinding appSettings;

  @NonNull
  public final LinearButtonLayout btlNextView;

  @NonNull
  public final LinearButtonLayout btlPrevView;

  @NonNull
  public final CommonDialogView cdvDialog;

  /**
   * A nested binding for the included profile swap list, stored the same way as appSettings.
   */
  @NonNull
  public final SwapProfilelistBinding profileSwap;

  @NonNull
  public final CustomTextView subtitle;

  @NonNull
  public final LinearLayout subtitleLayout;

  @NonNull
  public final StaticViewPager svpScreenSlider;

  @NonNull
  public final TitleBarView titleBar;

  public ScreenSliderAppsettingsBinding(@NonNull RelativeLayout rootView,
      @NonNull AppSettingsSliderScreenBinding appSettings,
      @NonNull LinearButtonLayout btlNextView, @NonNull LinearButtonLayout btlPrevView,
      @NonNull CommonDialogView cdvDialog, @NonNull SwapProfilelistBinding profileSwap,
      @NonNull CustomTextView subtitle, @NonNull LinearLayout subtitleLayout,
      @NonNull StaticViewPager svpScreenSlider, @NonNull TitleBarView titleBar) {
    this.rootView = rootView;
    this.appSettings = appSettings;
    this.btlNextView = btlNextView;
    this.btlPrevView = btlPrevView;
    this.cdvDialog = cdvDialog;
    this.profileSwap = profileSwap;
    this.subtitle = subtitle;
    this.subtitleLayout = subtitleLayout;
    this.svpScreenSlider = svpScreenSlider;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScreenSliderAppsettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScreenSliderAppsettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the parent only supplies layout params. Attaching happens
    // separately when attachToParent is true.
    View root = inflater.inflate(R.layout.screen_slider_appsettings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScreenSliderAppsettingsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, and id holds the id being checked when a break leaves the block,
    // so the message names the first missing view.
    missingId: {
      id = R.id.app_settings;
      View appSettings = ViewBindings.findChildViewById(rootView, id);
      if (appSettings == null) {
        break missingId;
      }
      // The included layout becomes its own binding right away, before the remaining lookups run,
      // and that binding is what the constructor receives.
      AppSettingsSliderScreenBinding binding_appSettings = AppSettingsSliderScreenBinding.bind(appSettings);

      id = R.id.btlNextView;
      LinearButtonLayout btlNextView = ViewBindings.findChildViewById(rootView, id);
      if (btlNextView == null) {
        break missingId;
      }

      id = R.id.btlPrevView;
      LinearButtonLayout btlPrevView = ViewBindings.findChildViewById(rootView, id);
      if (btlPrevView == null) {
        break missingId;
      }

      id = R.id.cdvDialog;
      CommonDialogView cdvDialog = ViewBindings.findChildViewById(rootView, id);
      if (cdvDialog == null) {
        break missingId;
      }

      id = R.id.profile_swap;
      View profileSwap = ViewBindings.findChildViewById(rootView, id);
      if (profileSwap == null) {
        break missingId;
      }
      // Same as for app_settings: the included view is wrapped in its own binding before moving
      // on.
      SwapProfilelistBinding binding_profileSwap = SwapProfilelistBinding.bind(profileSwap);

      id = R.id.subtitle;
      CustomTextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.subtitleLayout;
      LinearLayout subtitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (subtitleLayout == null) {
        break missingId;
      }

      id = R.id.svpScreenSlider;
      StaticViewPager svpScreenSlider = ViewBindings.findChildViewById(rootView, id);
      if (svpScreenSlider == null) {
        break missingId;
      }

      id = R.id.titleBar;
      TitleBarView titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout. The binding_ objects are passed
      // in place of the raw include views.
      return new ScreenSliderAppsettingsBinding((RelativeLayout) rootView, binding_appSettings,
          btlNextView, btlPrevView, cdvDialog, binding_profileSwap, subtitle, subtitleLayout,
          svpScreenSlider, titleBar);
    }
    // Turns the failing numeric id into its resource name so the exception shows a readable id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
