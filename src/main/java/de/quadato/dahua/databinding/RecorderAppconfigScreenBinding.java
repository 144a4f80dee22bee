/*
 * Binds the recorder_appconfig_screen layout to typed, final references of its sixteen required
 * child views plus its RelativeLayout root. Callers either inflate the layout through one of the
 * inflate overloads, which both funnel into bind, or call bind directly on a view tree that is
 * already inflated. bind resolves each child by resource ID in a fixed order and builds the object
 * only when every lookup succeeds; otherwise it throws, so a constructed binding never holds a
 * null view. The object keeps no state beyond these final references.
 */
package de.quadato.dahua.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.commondialogview.CommonDialogView;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.gridlayout.GridLayout;
import de.quadato.common.views.staticviewpager.StaticViewPager;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.dahua.R;

public final class RecorderAppconfigScreenBinding implements ViewBinding {
  /**
   * Top view of the inflated layout: the same object getRoot returns, and the view bind received,
   * cast to RelativeLayout.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final LinearButtonLayout btlNextView;

  @NonNull
  public final LinearButtonLayout btlPrevView;

  @NonNull
  public final CommonDialogView cdvDialog;

  @NonNull
  public final RelativeLayout generalOptionsLayout;

  @NonNull
  public final GridLayout grdChannels;

  @NonNull
  public final CustomImageView imgAppConfigTopSymbol;

  @NonNull
  public final LinearLayout lockPortraitLayout;

  @NonNull
  public final GridLayout menuList;

  @NonNull
  public final ScrollView scvAppSettingsChannels;

  @NonNull
  public final ScrollView scvAppSettingsMenu;

  @NonNull
  public final CustomTextView subtitle;

  @NonNull
  public final LinearLayout subtitleLayout;

  @NonNull
  public final StaticViewPager svpAppConfig;

  @NonNull
  public final SwitchButton swiKeepScreenOn;

  @NonNull
  public final SwitchButton swiLockPortrait;

  @NonNull
  public final TitleBarView titleBar;

  /**
   * Only stores the given views and does no lookup or null check itself, so the non-null guarantee
   * comes from bind, which is the path both inflate overloads use.
   */
  public RecorderAppconfigScreenBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearButtonLayout btlNextView, @NonNull LinearButtonLayout btlPrevView,
      @NonNull CommonDialogView cdvDialog, @NonNull RelativeLayout generalOptionsLayout,
      @NonNull GridLayout grdChannels, @NonNull CustomImageView imgAppConfigTopSymbol,
      @NonNull LinearLayout lockPortraitLayout, @NonNull GridLayout menuList,
      @NonNull ScrollView scvAppSettingsChannels, @NonNull ScrollView scvAppSettingsMenu,
      @NonNull CustomTextView subtitle, @NonNull LinearLayout subtitleLayout,
      @NonNull StaticViewPager svpAppConfig, @NonNull SwitchButton swiKeepScreenOn,
      @NonNull SwitchButton swiLockPortrait, @NonNull TitleBarView titleBar) {
    this.rootView = rootView;
    this.btlNextView = btlNextView;
    this.btlPrevView = btlPrevView;
    this.cdvDialog = cdvDialog;
    this.generalOptionsLayout = generalOptionsLayout;
    this.grdChannels = grdChannels;
    this.imgAppConfigTopSymbol = imgAppConfigTopSymbol;
    this.lockPortraitLayout = lockPortraitLayout;
    this.menuList = menuList;
    this.scvAppSettingsChannels = scvAppSettingsChannels;
    this.scvAppSettingsMenu = scvAppSettingsMenu;
    this.subtitle = subtitle;
    this.subtitleLayout = subtitleLayout;
    this.svpAppConfig = svpAppConfig;
    this.swiKeepScreenOn = swiKeepScreenOn;
    this.swiLockPortrait = swiLockPortrait;
    this.titleBar = titleBar;
  }

  /**
   * Returns the stored root directly, typed as RelativeLayout rather than plain View.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the caller must add getRoot to a view hierarchy
   * itself.
   */
  @NonNull
  public static RecorderAppconfigScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecorderAppconfigScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and adding the view afterwards still returns the layout's
    // own root, which bind needs; passing true would make inflate return the parent instead.
    View root = inflater.inflate(R.layout.recorder_appconfig_screen, parent, false);
    // When attachToParent is true, parent must be non-null, because it is dereferenced on the next
    // line.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up every required child under rootView by ID; rootView must be the layout's root
   * RelativeLayout.
   */
  @NonNull
  public static RecorderAppconfigScreenBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so after a break it names exactly the view that was
    // not found.
    int id;
    // Leaving this labeled block early skips the constructor call and falls through to the
    // exception below; reaching its end always returns a binding.
    missingId: {
      // The lookups run in this fixed order and stop at the first missing view, so only that one
      // is reported, even if several are absent.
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

      id = R.id.generalOptionsLayout;
      RelativeLayout generalOptionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (generalOptionsLayout == null) {
        break missingId;
      }

      id = R.id.grdChannels;
      GridLayout grdChannels = ViewBindings.findChildViewById(rootView, id);
      if (grdChannels == null) {
        break missingId;
      }

      id = R.id.imgAppConfigTopSymbol;
      CustomImageView imgAppConfigTopSymbol = ViewBindings.findChildViewById(rootView, id);
      if (imgAppConfigTopSymbol == null) {
        break missingId;
      }

      id = R.id.lockPortraitLayout;
      LinearLayout lockPortraitLayout = ViewBindings.findChildViewById(rootView, id);
      if (lockPortraitLayout == null) {
        break missingId;
      }

      id = R.id.menuList;
      GridLayout menuList = ViewBindings.findChildViewById(rootView, id);
      if (menuList == null) {
        break missingId;
      }

      id = R.id.scvAppSettingsChannels;
      ScrollView scvAppSettingsChannels = ViewBindings.findChildViewById(rootView, id);
      if (scvAppSettingsChannels == null) {
        break missingId;
      }

      id = R.id.scvAppSettingsMenu;
      ScrollView scvAppSettingsMenu = ViewBindings.findChildViewById(rootView, id);
      if (scvAppSettingsMenu == null) {
        break missingId;
      }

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

      id = R.id.svpAppConfig;
      StaticViewPager svpAppConfig = ViewBindings.findChildViewById(rootView, id);
      if (svpAppConfig == null) {
        break missingId;
      }

      id = R.id.swiKeepScreenOn;
      SwitchButton swiKeepScreenOn = ViewBindings.findChildViewById(rootView, id);
      if (swiKeepScreenOn == null) {
        break missingId;
      }

      id = R.id.swiLockPortrait;
      SwitchButton swiLockPortrait = ViewBindings.findChildViewById(rootView, id);
      if (swiLockPortrait == null) {
        break missingId;
      }

      id = R.id.titleBar;
      TitleBarView titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if bind was given a view that is not a RelativeLayout,
      // even when all sixteen children were found.
      return new RecorderAppconfigScreenBinding((RelativeLayout) rootView, btlNextView,
          btlPrevView, cdvDialog, generalOptionsLayout, grdChannels, imgAppConfigTopSymbol,
          lockPortraitLayout, menuList, scvAppSettingsChannels, scvAppSettingsMenu, subtitle,
          subtitleLayout, svpAppConfig, swiKeepScreenOn, swiLockPortrait, titleBar);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name, so a missing
    // titleBar is reported by an entry named titleBar under the id type.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as a NullPointerException carrying that name, so callers that catch
    // binding errors must catch this type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
