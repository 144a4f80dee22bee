/*
 * Connects the views of the app_settings_slider_screen layout to typed, final fields, so callers
 * can reach them without looking each one up themselves. Both inflate overloads build the view
 * tree and then call bind. bind finds each required child by its id and passes all of them to the
 * constructor in a single call. The layout's root must be a RelativeLayout and every listed id
 * must exist under it, or binding stops at the first missing id with a NullPointerException that
 * names it. An instance holds nothing but these references, all of which are fixed when it is
 * constructed.
 */
package de.quadato.lupusec.databinding;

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

import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.common.views.textbox.PasswordBox;
import de.quadato.lupusec.R;
import de.quadato.lupusec.views.shutterbar.ShutterBar;

/**
 * Implementing ViewBinding obliges getRoot; its return type is narrowed to RelativeLayout so
 * callers get the concrete root type without casting.
 */
public final class AppSettingsSliderScreenBinding implements ViewBinding {
  /**
   * The layout's own top view is not found through an id lookup. bind casts the view it was given,
   * and this field stores it so getRoot can return it.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final LinearLayout analyticsLayout;

  @NonNull
  public final LinearLayout appLockLayout;

  @NonNull
  public final Button btnReleaseNotes;

  @NonNull
  public final LinearLayout connectionLayout;

  @NonNull
  public final LinearLayout debugContent;

  @NonNull
  public final LinearLayout debugLayout;

  @NonNull
  public final PasswordBox edtPass;

  @NonNull
  public final PasswordBox edtPass2;

  @NonNull
  public final LinearLayout infoPushLayout;

  @NonNull
  public final RelativeLayout newAuthLayout;

  @NonNull
  public final RelativeLayout passLayout;

  @NonNull
  public final RelativeLayout passLayout2;

  @NonNull
  public final LinearButtonLayout pushLayout;

  /**
   * Declared as plain View, so the lookup in bind accepts a view of any class under this id,
   * whereas the other fields need their exact declared class or a subclass of it.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final RelativeLayout settingsLayout;

  @NonNull
  public final ShutterBar shbShutter;

  @NonNull
  public final SnapScrollView ssvProfiles;

  @NonNull
  public final SwitchButton swbAdjustAlarmVolume;

  @NonNull
  public final SwitchButton swbAllowP2P;

  @NonNull
  public final SwitchButton swbAnalytics;

  @NonNull
  public final SwitchButton swbDowngrade;

  @NonNull
  public final SwitchButton swbFingerprint;

  @NonNull
  public final SwitchButton swbImportantPushs;

  @NonNull
  public final SwitchButton swbInactivityLock;

  @NonNull
  public final SwitchButton swbPreferIpv4;

  @NonNull
  public final SwitchButton swbScreenOn;

  @NonNull
  public final SwitchButton swbShowPasswords;

  @NonNull
  public final CustomTextView txtHeaderPass;

  @NonNull
  public final CustomTextView txtHeaderPass2;

  @NonNull
  public final CustomTextView txtNewAuth;

  @NonNull
  public final CustomTextView txtSetTime;

  @NonNull
  public final LinearLayout useFingerPrint;

  public AppSettingsSliderScreenBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout analyticsLayout, @NonNull LinearLayout appLockLayout,
      @NonNull Button btnReleaseNotes, @NonNull LinearLayout connectionLayout,
      @NonNull LinearLayout debugContent, @NonNull LinearLayout debugLayout,
      @NonNull PasswordBox edtPass, @NonNull PasswordBox edtPass2,
      @NonNull LinearLayout infoPushLayout, @NonNull RelativeLayout newAuthLayout,
      @NonNull RelativeLayout passLayout, @NonNull RelativeLayout passLayout2,
      @NonNull LinearButtonLayout pushLayout, @NonNull View separator,
      @NonNull RelativeLayout settingsLayout, @NonNull ShutterBar shbShutter,
      @NonNull SnapScrollView ssvProfiles, @NonNull SwitchButton swbAdjustAlarmVolume,
      @NonNull SwitchButton swbAllowP2P, @NonNull SwitchButton swbAnalytics,
      @NonNull SwitchButton swbDowngrade, @NonNull SwitchButton swbFingerprint,
      @NonNull SwitchButton swbImportantPushs, @NonNull SwitchButton swbInactivityLock,
      @NonNull SwitchButton swbPreferIpv4, @NonNull SwitchButton swbScreenOn,
      @NonNull SwitchButton swbShowPasswords, @NonNull CustomTextView txtHeaderPass,
      @NonNull CustomTextView txtHeaderPass2, @NonNull CustomTextView txtNewAuth,
      @NonNull CustomTextView txtSetTime, @NonNull LinearLayout useFingerPrint) {
    // Arguments are matched by position only. Many of them share a type (thirteen SwitchButton,
    // five LinearLayout), so if bind's call and this parameter list fall out of step, the code
    // still compiles but the wrong view lands in a field.
    this.rootView = rootView;
    this.analyticsLayout = analyticsLayout;
    this.appLockLayout = appLockLayout;
    this.btnReleaseNotes = btnReleaseNotes;
    this.connectionLayout = connectionLayout;
    this.debugContent = debugContent;
    this.debugLayout = debugLayout;
    this.edtPass = edtPass;
    this.edtPass2 = edtPass2;
    this.infoPushLayout = infoPushLayout;
    this.newAuthLayout = newAuthLayout;
    this.passLayout = passLayout;
    this.passLayout2 = passLayout2;
    this.pushLayout = pushLayout;
    this.separator = separator;
    this.settingsLayout = settingsLayout;
    this.shbShutter = shbShutter;
    this.ssvProfiles = ssvProfiles;
    this.swbAdjustAlarmVolume = swbAdjustAlarmVolume;
    this.swbAllowP2P = swbAllowP2P;
    this.swbAnalytics = swbAnalytics;
    this.swbDowngrade = swbDowngrade;
    this.swbFingerprint = swbFingerprint;
    this.swbImportantPushs = swbImportantPushs;
    this.swbInactivityLock = swbInactivityLock;
    this.swbPreferIpv4 = swbPreferIpv4;
    this.swbScreenOn = swbScreenOn;
    this.swbShowPasswords = swbShowPasswords;
    this.txtHeaderPass = txtHeaderPass;
    this.txtHeaderPass2 = txtHeaderPass2;
    this.txtNewAuth = txtNewAuth;
    this.txtSetTime = txtSetTime;
    this.useFingerPrint = useFingerPrint;
  }

  /**
   * Returns the same instance on every call; the binding never replaces its root.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppSettingsSliderScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attachment, the root's layout parameters are not taken from any
    // container, so the caller must add the returned root to a parent itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppSettingsSliderScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed here, even when attachToParent is true. The parent then only supplies
    // the LayoutParams the root is inflated with, and the root is attached by the explicit addView
    // below.
    View root = inflater.inflate(R.layout.app_settings_slider_screen, parent, false);
    // When attachToParent is true, parent must not be null, because addView is called on it
    // directly; a null parent with true fails with a NullPointerException here, before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    // The root is already in the parent, if one was requested, when bind runs. A missing view
    // therefore throws after the root has been attached.
    return bind(root);
  }

  /**
   * Also usable on a view tree that was inflated elsewhere, as long as it came from this layout or
   * one with the same ids and view classes.
   */
  @NonNull
  public static AppSettingsSliderScreenBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by resource name.
    int id;
    // A break from any failed lookup skips past the return below and lands on the throw after the
    // block. Only the first missing id in lookup order is ever reported; for example, if
    // analyticsLayout is found but appLockLayout is not, id is left as R.id.appLockLayout and the
    // 30 lookups after it never run.
    missingId: {
      id = R.id.analyticsLayout;
      // findChildViewById searches below rootView, not rootView itself. Assigning its result to a
      // typed local inserts a cast, so a view with this id but of another class fails with
      // ClassCastException rather than taking the missing-id path.
      LinearLayout analyticsLayout = ViewBindings.findChildViewById(rootView, id);
      if (analyticsLayout == null) {
        break missingId;
      }

      id = R.id.appLockLayout;
      LinearLayout appLockLayout = ViewBindings.findChildViewById(rootView, id);
      if (appLockLayout == null) {
        break missingId;
      }

      id = R.id.btnReleaseNotes;
      Button btnReleaseNotes = ViewBindings.findChildViewById(rootView, id);
      if (btnReleaseNotes == null) {
        break missingId;
      }

      id = R.id.connectionLayout;
      LinearLayout connectionLayout = ViewBindings.findChildViewById(rootView, id);
      if (connectionLayout == null) {
        break missingId;
      }

      id = R.id.debugContent;
      LinearLayout debugContent = ViewBindings.findChildViewById(rootView, id);
      if (debugContent == null) {
        break missingId;
      }

      id = R.id.debugLayout;
      LinearLayout debugLayout = ViewBindings.findChildViewById(rootView, id);
      if (debugLayout == null) {
        break missingId;
      }

      id = R.id.edtPass;
      PasswordBox edtPass = ViewBindings.findChildViewById(rootView, id);
      if (edtPass == null) {
        break missingId;
      }

      id = R.id.edtPass2;
      PasswordBox edtPass2 = ViewBindings.findChildViewById(rootView, id);
      if (edtPass2 == null) {
        break missingId;
      }

      id = R.id.infoPushLayout;
      LinearLayout infoPushLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoPushLayout == null) {
        break missingId;
      }

      id = R.id.newAuthLayout;
      RelativeLayout newAuthLayout = ViewBindings.findChildViewById(rootView, id);
      if (newAuthLayout == null) {
        break missingId;
      }

      id = R.id.passLayout;
      RelativeLayout passLayout = ViewBindings.findChildViewById(rootView, id);
      if (passLayout == null) {
        break missingId;
      }

      id = R.id.passLayout2;
      RelativeLayout passLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (passLayout2 == null) {
        break missingId;
      }

      id = R.id.pushLayout;
      LinearButtonLayout pushLayout = ViewBindings.findChildViewById(rootView, id);
      if (pushLayout == null) {
        break missingId;
      }

      id = R.id.separator;
      // Assigned to a View, so here only absence, not view class, can make binding fail.
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.settingsLayout;
      RelativeLayout settingsLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingsLayout == null) {
        break missingId;
      }

      id = R.id.shbShutter;
      ShutterBar shbShutter = ViewBindings.findChildViewById(rootView, id);
      if (shbShutter == null) {
        break missingId;
      }

      id = R.id.ssvProfiles;
      // The order of lookups decides which missing id is reported when several are absent. It does
      // not affect the result when all are present.
      SnapScrollView ssvProfiles = ViewBindings.findChildViewById(rootView, id);
      if (ssvProfiles == null) {
        break missingId;
      }

      id = R.id.swbAdjustAlarmVolume;
      SwitchButton swbAdjustAlarmVolume = ViewBindings.findChildViewById(rootView, id);
      if (swbAdjustAlarmVolume == null) {
        break missingId;
      }

      id = R.id.swbAllowP2P;
      SwitchButton swbAllowP2P = ViewBindings.findChildViewById(rootView, id);
      if (swbAllowP2P == null) {
        break missingId;
      }

      id = R.id.swbAnalytics;
      SwitchButton swbAnalytics = ViewBindings.findChildViewById(rootView, id);
      if (swbAnalytics == null) {
        break missingId;
      }

      id = R.id.swbDowngrade;
      SwitchButton swbDowngrade = ViewBindings.findChildViewById(rootView, id);
      if (swbDowngrade == null) {
        break missingId;
      }

      id = R.id.swbFingerprint;
      SwitchButton swbFingerprint = ViewBindings.findChildViewById(rootView, id);
      if (swbFingerprint == null) {
        break missingId;
      }

      id = R.id.swbImportantPushs;
      SwitchButton swbImportantPushs = ViewBindings.findChildViewById(rootView, id);
      if (swbImportantPushs == null) {
        break missingId;
      }

      id = R.id.swbInactivityLock;
      SwitchButton swbInactivityLock = ViewBindings.findChildViewById(rootView, id);
      if (swbInactivityLock == null) {
        break missingId;
      }

      id = R.id.swbPreferIpv4;
      SwitchButton swbPreferIpv4 = ViewBindings.findChildViewById(rootView, id);
      if (swbPreferIpv4 == null) {
        break missingId;
      }

      id = R.id.swbScreenOn;
      SwitchButton swbScreenOn = ViewBindings.findChildViewById(rootView, id);
      if (swbScreenOn == null) {
        break missingId;
      }

      id = R.id.swbShowPasswords;
      SwitchButton swbShowPasswords = ViewBindings.findChildViewById(rootView, id);
      if (swbShowPasswords == null) {
        break missingId;
      }

      id = R.id.txtHeaderPass;
      CustomTextView txtHeaderPass = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderPass == null) {
        break missingId;
      }

      id = R.id.txtHeaderPass2;
      CustomTextView txtHeaderPass2 = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderPass2 == null) {
        break missingId;
      }

      id = R.id.txtNewAuth;
      CustomTextView txtNewAuth = ViewBindings.findChildViewById(rootView, id);
      if (txtNewAuth == null) {
        break missingId;
      }

      id = R.id.txtSetTime;
      CustomTextView txtSetTime = ViewBindings.findChildViewById(rootView, id);
      if (txtSetTime == null) {
        break missingId;
      }

      id = R.id.useFingerPrint;
      // This is the last of the 32 child lookups. Reaching the return below means every field
      // value is non-null.
      LinearLayout useFingerPrint = ViewBindings.findChildViewById(rootView, id);
      if (useFingerPrint == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a RelativeLayout; any other root class
      // throws ClassCastException here, after all the child lookups have succeeded.
      return new AppSettingsSliderScreenBinding((RelativeLayout) rootView, analyticsLayout,
          appLockLayout, btnReleaseNotes, connectionLayout, debugContent, debugLayout, edtPass,
          edtPass2, infoPushLayout, newAuthLayout, passLayout, passLayout2, pushLayout, separator,
          settingsLayout, shbShutter, ssvProfiles, swbAdjustAlarmVolume, swbAllowP2P, swbAnalytics,
          swbDowngrade, swbFingerprint, swbImportantPushs, swbInactivityLock, swbPreferIpv4,
          swbScreenOn, swbShowPasswords, txtHeaderPass, txtHeaderPass2, txtNewAuth, txtSetTime,
          useFingerPrint);
    }
    // The id here is always an R.id constant, so the lookup names the view, for example
    // "de.quadato.lupusec:id/edtPass2", instead of showing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only by a break from inside the labeled block, since the block's normal end is the
    // return. The exception message combines the fixed prefix with the resource name that
    // getResourceName just resolved.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
