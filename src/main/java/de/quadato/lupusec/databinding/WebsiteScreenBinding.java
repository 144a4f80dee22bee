/*
 * Gives typed, final references to the views of the website_screen layout: a RelativeLayout root
 * with a BusyLayout, a TitleBarView, a container RelativeLayout and a CustomWebView. Inflating
 * always goes through bind, which requires every one of these children. A binding is built only
 * after all four lookups succeed; otherwise bind throws a NullPointerException carrying the
 * resource name of the first id it could not find.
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

public final class WebsiteScreenBinding implements ViewBinding {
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

  public WebsiteScreenBinding(@NonNull RelativeLayout rootView, @NonNull BusyLayout busyLayout,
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
  public static WebsiteScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebsiteScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params here. Attachment is done separately
    // below when attachToParent is true, and in that case parent must be non-null.
    View root = inflater.inflate(R.layout.website_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebsiteScreenBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found, for the error message.
    int id;
    // Lookups run in field order. For example, if titleBar and webview are both absent, id still
    // holds R.id.titleBar when the block is left, so only titleBar is reported.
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

      // Reached only after all four lookups succeeded. A root of any type other than
      // RelativeLayout throws ClassCastException at this cast.
      return new WebsiteScreenBinding((RelativeLayout) rootView, busyLayout, titleBar,
          websiteContainer, webview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
