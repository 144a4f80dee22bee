/*
 * Holds typed references to the root, busy layout, title bar, website container and CustomWebView
 * of the possibilities website screen layout. inflate builds the layout and passes it to bind,
 * which finds the four children by id and throws a NullPointerException naming the first one
 * absent; otherwise it returns an instance whose fields never change.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.common.views.webview.CustomWebView;
import de.quadato.lupusec.R;

public final class PossibilitiesWebsiteScreenBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final BusyLayout busyLayout;

  @NonNull
  public final TitleBarView titleBar;

  @NonNull
  public final RelativeLayout websiteContainer;

  @NonNull
  public final CustomWebView webview;

  public PossibilitiesWebsiteScreenBinding(@NonNull RelativeLayout rootView,
      @NonNull BusyLayout busyLayout, @NonNull TitleBarView titleBar,
      @NonNull RelativeLayout websiteContainer, @NonNull CustomWebView webview) {
    this.rootView = rootView;
    this.busyLayout = busyLayout;
    this.titleBar = titleBar;
    this.websiteContainer = websiteContainer;
    this.webview = webview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PossibilitiesWebsiteScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the returned root is detached and gets no layout parameters from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PossibilitiesWebsiteScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses parent only for layout parameters and adds the root by hand when asked, so the inflated
    // root is what gets bound; attaching needs a non-null parent.
    View root = inflater.inflate(R.layout.possibilities_website_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PossibilitiesWebsiteScreenBinding bind(@NonNull View rootView) {
    int id;
    // Searches in the order busyLayout, titleBar, websiteContainer, webview and stops at the first
    // miss, leaving that view's id in id.
    missingId: {
      id = R.id.busyLayout;
      BusyLayout busyLayout = ViewBindings.findChildViewById(rootView, id);
      if (busyLayout == null) {
        break missingId;
      }

      id = R.id.titleBar;
      TitleBarView titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.websiteContainer;
      RelativeLayout websiteContainer = ViewBindings.findChildViewById(rootView, id);
      if (websiteContainer == null) {
        break missingId;
      }

      id = R.id.webview;
      CustomWebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // The root must itself be a RelativeLayout or this cast fails.
      return new PossibilitiesWebsiteScreenBinding((RelativeLayout) rootView, busyLayout, titleBar,
          websiteContainer, webview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
