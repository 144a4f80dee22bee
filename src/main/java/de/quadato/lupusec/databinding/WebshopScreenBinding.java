/*
 * Gives typed, final references to the views of the webshop_screen layout: a RelativeLayout root
 * holding a BusyLayout, a TitleBarView, a container RelativeLayout and a CustomWebView. Both
 * inflate overloads end in bind. bind looks up each required child by id and returns a binding
 * only when all four are present. Otherwise it throws a NullPointerException naming the first
 * absent id, so no half-filled binding is ever returned.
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

public final class WebshopScreenBinding implements ViewBinding {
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

  public WebshopScreenBinding(@NonNull RelativeLayout rootView, @NonNull BusyLayout busyLayout,
      @NonNull TitleBarView titleBar, @NonNull RelativeLayout websiteContainer,
      @NonNull CustomWebView webview) {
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
  public static WebshopScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebshopScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build the root's layout params from the parent
    // without attaching it. Attaching happens below only on request, and then parent must be
    // non-null because addView is called on it.
    View root = inflater.inflate(R.layout.webshop_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebshopScreenBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found, for the error message.
    int id;
    // Each failed lookup breaks out of this labeled block to the error code after it. The return
    // inside is reached only when all four views were found.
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

      // The root is cast rather than looked up, so a layout whose root is not a RelativeLayout
      // throws ClassCastException here.
      return new WebshopScreenBinding((RelativeLayout) rootView, busyLayout, titleBar,
          websiteContainer, webview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
