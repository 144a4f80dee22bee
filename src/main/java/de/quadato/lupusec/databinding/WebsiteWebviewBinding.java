/*
 * Wraps the website_webview layout, whose root view is itself a CustomWebView, so no child lookup
 * is needed and inflate hands the root straight to bind.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.quadato.common.views.webview.CustomWebView;
import de.quadato.lupusec.R;

import java.util.Objects;

public final class WebsiteWebviewBinding implements ViewBinding {
  @NonNull
  public final CustomWebView rootView;

  @NonNull
  public final CustomWebView webview;

  public WebsiteWebviewBinding(@NonNull CustomWebView rootView, @NonNull CustomWebView webview) {
    this.rootView = rootView;
    this.webview = webview;
  }

  @Override
  @NonNull
  public CustomWebView getRoot() {
    return rootView;
  }

  @NonNull
  public static WebsiteWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebsiteWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.website_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebsiteWebviewBinding bind(@NonNull View rootView) {
    // A null rootView fails here with a NullPointerException whose message is "rootView". A root
    // of any other type fails the cast below with ClassCastException.
    Objects.requireNonNull(rootView, "rootView");
    CustomWebView webview = (CustomWebView) rootView;

    // The same view fills both rootView and webview, so getRoot and the webview field yield one
    // object.
    return new WebsiteWebviewBinding(webview, webview);
  }
}
