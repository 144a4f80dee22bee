/*
 * Wraps the inflated settings_screen layout and keeps typed references to its title bar, subtitle
 * row, web view with its busy container, the btlRebooting busy layout and the next and previous
 * button layouts. Both inflate overloads inflate the layout and hand its root to bind. bind looks
 * up every required child by ID and builds the instance only when all of them are found; otherwise
 * it throws an exception naming the first missing ID. Callers then use getRoot as the content view
 * and reach the children through the public final fields.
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

import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.common.views.webview.CustomWebView;
import de.quadato.lupusec.R;

public final class SettingsScreenBinding implements ViewBinding {
  /**
   * The layout's root view, returned by getRoot; bind casts whatever view it receives to this
   * type.
   */
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final LinearButtonLayout btlNextSettingsView;

  @NonNull
  public final LinearButtonLayout btlPrevSettingsView;

  @NonNull
  public final BusyLayout btlRebooting;

  @NonNull
  public final CustomTextView subtitle;

  @NonNull
  public final LinearLayout subtitleLayout;

  @NonNull
  public final TitleBarView titleBar;

  @NonNull
  public final BusyLayout webViewContainer;

  @NonNull
  public final CustomWebView webview;

  public SettingsScreenBinding(@NonNull RelativeLayout rootLayout,
      @NonNull LinearButtonLayout btlNextSettingsView,
      @NonNull LinearButtonLayout btlPrevSettingsView, @NonNull BusyLayout btlRebooting,
      @NonNull CustomTextView subtitle, @NonNull LinearLayout subtitleLayout,
      @NonNull TitleBarView titleBar, @NonNull BusyLayout webViewContainer,
      @NonNull CustomWebView webview) {
    this.rootLayout = rootLayout;
    this.btlNextSettingsView = btlNextSettingsView;
    this.btlPrevSettingsView = btlPrevSettingsView;
    this.btlRebooting = btlRebooting;
    this.subtitle = subtitle;
    this.subtitleLayout = subtitleLayout;
    this.titleBar = titleBar;
    this.webViewContainer = webViewContainer;
    this.webview = webview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static SettingsScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a parent and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed so layout params can be derived from it, but attach is always false, so
    // inflate returns the layout's own root instead of parent. Attachment is done explicitly
    // below, and attachToParent true relies on parent being non-null.
    View root = inflater.inflate(R.layout.settings_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsScreenBinding bind(@NonNull View rootView) {
    // Assigned before each lookup, so after a break it still holds the ID of the view that was not
    // found.
    int id;
    // Each lookup leaves this block on the first null, in field order from btlNextSettingsView to
    // webview. If several views are missing, only the earliest one in this order is reported.
    missingId: {
      id = R.id.btlNextSettingsView;
      LinearButtonLayout btlNextSettingsView = ViewBindings.findChildViewById(rootView, id);
      if (btlNextSettingsView == null) {
        break missingId;
      }

      id = R.id.btlPrevSettingsView;
      LinearButtonLayout btlPrevSettingsView = ViewBindings.findChildViewById(rootView, id);
      if (btlPrevSettingsView == null) {
        break missingId;
      }

      id = R.id.btlRebooting;
      BusyLayout btlRebooting = ViewBindings.findChildViewById(rootView, id);
      if (btlRebooting == null) {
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

      id = R.id.titleBar;
      TitleBarView titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.webViewContainer;
      BusyLayout webViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (webViewContainer == null) {
        break missingId;
      }

      id = R.id.webview;
      CustomWebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded; the cast throws ClassCastException if
      // rootView is not a RelativeLayout.
      return new SettingsScreenBinding((RelativeLayout) rootView, btlNextSettingsView,
          btlPrevSettingsView, btlRebooting, subtitle, subtitleLayout, titleBar, webViewContainer,
          webview);
    }
    // getResourceName turns the integer ID into its full package:id/name form, which makes the
    // error message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
