/*
 * Builds the typed view holder for the recorder_push_screen layout, so screen code reaches its
 * widgets through final fields instead of separate findViewById calls. Control runs from either
 * inflate overload into bind, and bind then calls the constructor. bind looks up all 24 required
 * child views by id in a fixed order. It returns a finished binding only when every lookup
 * succeeds, and it throws as soon as one view is missing. The layout's root view must be a
 * RelativeLayout, because bind casts it to that type before storing it.
 */
package de.quadato.dahua.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.commondialogview.CommonDialogView;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customscrollview.CustomScrollView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.filllistview.FillListView;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.dahua.R;

/**
 * Holds only references into one inflated view tree. The fields never change after construction,
 * and this class keeps no other state.
 */
public final class RecorderPushScreenBinding implements ViewBinding {
  /**
   * The root of the inflated layout, returned by getRoot; every other field is a descendant found
   * beneath it.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final Button btnGotoSettings;

  @NonNull
  public final BusyLayout bulPush;

  @NonNull
  public final BusyLayout bulSaving;

  @NonNull
  public final CommonDialogView cdvDialog;

  @NonNull
  public final LinearLayout enableLayout;

  @NonNull
  public final FillListView flvAlarmChannels;

  @NonNull
  public final FillListView flvHumanChannels;

  @NonNull
  public final FillListView flvMotionChannels;

  @NonNull
  public final FillListView flvStorageChannels;

  @NonNull
  public final FillListView flvTamperChannels;

  @NonNull
  public final FillListView flvVehicleChannels;

  /**
   * Bound from the layout id human_title; the field name is the camelCase form of that id, as with
   * pushRestrictedLayout and vehicleTitle below.
   */
  @NonNull
  public final CustomTextView humanTitle;

  @NonNull
  public final CustomImageView imgPushRestrictedTopSymbol;

  @NonNull
  public final LinearLayout pushDetaillayout;

  @NonNull
  public final RelativeLayout pushLayout;

  @NonNull
  public final RelativeLayout pushRestrictedLayout;

  @NonNull
  public final LinearLayout restrictedDisclaimer;

  @NonNull
  public final CustomScrollView ssvPush;

  @NonNull
  public final SwitchButton swiPushEnabled;

  @NonNull
  public final CustomImageView systemTopSymbol;

  @NonNull
  public final TitleBarView titleBar;

  @NonNull
  public final CustomTextView txtRestrictionsText;

  @NonNull
  public final CustomTextView txtRestrictionsTitle;

  @NonNull
  public final CustomTextView vehicleTitle;

  /**
   * Stores each argument as given and performs no null checks, so the non-null guarantee on the
   * fields comes from bind, which calls this only after every lookup has succeeded.
   */
  public RecorderPushScreenBinding(@NonNull RelativeLayout rootView, @NonNull Button btnGotoSettings,
      @NonNull BusyLayout bulPush, @NonNull BusyLayout bulSaving,
      @NonNull CommonDialogView cdvDialog, @NonNull LinearLayout enableLayout,
      @NonNull FillListView flvAlarmChannels, @NonNull FillListView flvHumanChannels,
      @NonNull FillListView flvMotionChannels, @NonNull FillListView flvStorageChannels,
      @NonNull FillListView flvTamperChannels, @NonNull FillListView flvVehicleChannels,
      @NonNull CustomTextView humanTitle, @NonNull CustomImageView imgPushRestrictedTopSymbol,
      @NonNull LinearLayout pushDetaillayout, @NonNull RelativeLayout pushLayout,
      @NonNull RelativeLayout pushRestrictedLayout, @NonNull LinearLayout restrictedDisclaimer,
      @NonNull CustomScrollView ssvPush, @NonNull SwitchButton swiPushEnabled,
      @NonNull CustomImageView systemTopSymbol, @NonNull TitleBarView titleBar,
      @NonNull CustomTextView txtRestrictionsText, @NonNull CustomTextView txtRestrictionsTitle,
      @NonNull CustomTextView vehicleTitle) {
    this.rootView = rootView;
    this.btnGotoSettings = btnGotoSettings;
    this.bulPush = bulPush;
    this.bulSaving = bulSaving;
    this.cdvDialog = cdvDialog;
    this.enableLayout = enableLayout;
    this.flvAlarmChannels = flvAlarmChannels;
    this.flvHumanChannels = flvHumanChannels;
    this.flvMotionChannels = flvMotionChannels;
    this.flvStorageChannels = flvStorageChannels;
    this.flvTamperChannels = flvTamperChannels;
    this.flvVehicleChannels = flvVehicleChannels;
    this.humanTitle = humanTitle;
    this.imgPushRestrictedTopSymbol = imgPushRestrictedTopSymbol;
    this.pushDetaillayout = pushDetaillayout;
    this.pushLayout = pushLayout;
    this.pushRestrictedLayout = pushRestrictedLayout;
    this.restrictedDisclaimer = restrictedDisclaimer;
    this.ssvPush = ssvPush;
    this.swiPushEnabled = swiPushEnabled;
    this.systemTopSymbol = systemTopSymbol;
    this.titleBar = titleBar;
    this.txtRestrictionsText = txtRestrictionsText;
    this.txtRestrictionsTitle = txtRestrictionsTitle;
    this.vehicleTitle = vehicleTitle;
  }

  /**
   * Narrows the View return type of ViewBinding.getRoot to RelativeLayout, so callers get the
   * concrete root type without casting.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecorderPushScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the root is inflated standalone, so any layout params
    // it would have received from a parent are not created.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecorderPushScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false for attaching, even when the caller asks to attach.
    // LayoutInflater returns the parent, not the inflated root, when it attaches itself, and bind
    // needs the root. The parent is still passed so the root gets layout params that match it.
    View root = inflater.inflate(R.layout.recorder_push_screen, parent, false);
    // Attaching is done by hand after inflation, so when attachToParent is true the caller must
    // supply a non-null parent, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on a view tree that is already inflated, for example one produced by the inflate
   * overloads. It returns a complete binding or throws, and never returns null or a partly filled
   * binding.
   */
  @NonNull
  public static RecorderPushScreenBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error below can name the first missing view.
    int id;
    // The labeled block lets any failed lookup skip past the return with break, so control reaches
    // the throw below only when a required view was not found.
    missingId: {
      id = R.id.btnGotoSettings;
      // The generic lookup infers its type from the variable. A view that exists but has a
      // different class therefore fails here with a ClassCastException, not with the missing-view
      // error.
      Button btnGotoSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnGotoSettings == null) {
        break missingId;
      }

      id = R.id.bulPush;
      BusyLayout bulPush = ViewBindings.findChildViewById(rootView, id);
      if (bulPush == null) {
        break missingId;
      }

      id = R.id.bulSaving;
      BusyLayout bulSaving = ViewBindings.findChildViewById(rootView, id);
      if (bulSaving == null) {
        break missingId;
      }

      id = R.id.cdvDialog;
      CommonDialogView cdvDialog = ViewBindings.findChildViewById(rootView, id);
      if (cdvDialog == null) {
        break missingId;
      }

      id = R.id.enableLayout;
      LinearLayout enableLayout = ViewBindings.findChildViewById(rootView, id);
      if (enableLayout == null) {
        break missingId;
      }

      id = R.id.flvAlarmChannels;
      FillListView flvAlarmChannels = ViewBindings.findChildViewById(rootView, id);
      if (flvAlarmChannels == null) {
        break missingId;
      }

      id = R.id.flvHumanChannels;
      FillListView flvHumanChannels = ViewBindings.findChildViewById(rootView, id);
      if (flvHumanChannels == null) {
        break missingId;
      }

      id = R.id.flvMotionChannels;
      FillListView flvMotionChannels = ViewBindings.findChildViewById(rootView, id);
      if (flvMotionChannels == null) {
        break missingId;
      }

      id = R.id.flvStorageChannels;
      FillListView flvStorageChannels = ViewBindings.findChildViewById(rootView, id);
      if (flvStorageChannels == null) {
        break missingId;
      }

      id = R.id.flvTamperChannels;
      FillListView flvTamperChannels = ViewBindings.findChildViewById(rootView, id);
      if (flvTamperChannels == null) {
        break missingId;
      }

      id = R.id.flvVehicleChannels;
      FillListView flvVehicleChannels = ViewBindings.findChildViewById(rootView, id);
      if (flvVehicleChannels == null) {
        break missingId;
      }

      // The resource id uses an underscore name that differs from the field name, so a search for
      // humanTitle in the layout file will not find it.
      id = R.id.human_title;
      CustomTextView humanTitle = ViewBindings.findChildViewById(rootView, id);
      if (humanTitle == null) {
        break missingId;
      }

      id = R.id.imgPushRestrictedTopSymbol;
      CustomImageView imgPushRestrictedTopSymbol = ViewBindings.findChildViewById(rootView, id);
      if (imgPushRestrictedTopSymbol == null) {
        break missingId;
      }

      id = R.id.pushDetaillayout;
      LinearLayout pushDetaillayout = ViewBindings.findChildViewById(rootView, id);
      if (pushDetaillayout == null) {
        break missingId;
      }

      id = R.id.pushLayout;
      RelativeLayout pushLayout = ViewBindings.findChildViewById(rootView, id);
      if (pushLayout == null) {
        break missingId;
      }

      // Another id whose spelling differs from its field: push_restrictedLayout is stored as
      // pushRestrictedLayout.
      id = R.id.push_restrictedLayout;
      RelativeLayout pushRestrictedLayout = ViewBindings.findChildViewById(rootView, id);
      if (pushRestrictedLayout == null) {
        break missingId;
      }

      id = R.id.restrictedDisclaimer;
      LinearLayout restrictedDisclaimer = ViewBindings.findChildViewById(rootView, id);
      if (restrictedDisclaimer == null) {
        break missingId;
      }

      id = R.id.ssvPush;
      CustomScrollView ssvPush = ViewBindings.findChildViewById(rootView, id);
      if (ssvPush == null) {
        break missingId;
      }

      id = R.id.swiPushEnabled;
      SwitchButton swiPushEnabled = ViewBindings.findChildViewById(rootView, id);
      if (swiPushEnabled == null) {
        break missingId;
      }

      id = R.id.systemTopSymbol;
      CustomImageView systemTopSymbol = ViewBindings.findChildViewById(rootView, id);
      if (systemTopSymbol == null) {
        break missingId;
      }

      id = R.id.titleBar;
      TitleBarView titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.txtRestrictionsText;
      CustomTextView txtRestrictionsText = ViewBindings.findChildViewById(rootView, id);
      if (txtRestrictionsText == null) {
        break missingId;
      }

      id = R.id.txtRestrictionsTitle;
      CustomTextView txtRestrictionsTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtRestrictionsTitle == null) {
        break missingId;
      }

      id = R.id.vehicle_title;
      CustomTextView vehicleTitle = ViewBindings.findChildViewById(rootView, id);
      if (vehicleTitle == null) {
        break missingId;
      }

      // This is reached only after all 24 lookups return non-null. The cast requires the root to
      // be a RelativeLayout and throws a ClassCastException otherwise. The arguments follow the
      // constructor's parameter order exactly, so a field added or removed must be changed in both
      // places.
      return new RecorderPushScreenBinding((RelativeLayout) rootView, btnGotoSettings, bulPush,
          bulSaving, cdvDialog, enableLayout, flvAlarmChannels, flvHumanChannels, flvMotionChannels,
          flvStorageChannels, flvTamperChannels, flvVehicleChannels, humanTitle,
          imgPushRestrictedTopSymbol, pushDetaillayout, pushLayout, pushRestrictedLayout,
          restrictedDisclaimer, ssvPush, swiPushEnabled, systemTopSymbol, titleBar,
          txtRestrictionsText, txtRestrictionsTitle, vehicleTitle);
    }
    // id still holds the value from the failed lookup. For example, if bulPush and btnGotoSettings
    // were found but bulSaving was not, id equals R.id.bulSaving, and getResourceName turns it
    // into its full name (package, type and entry) for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing with an exception names the broken id at bind time, rather than letting a null field
    // surface later in screen code.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
