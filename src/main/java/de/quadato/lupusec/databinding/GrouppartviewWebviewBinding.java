/*
 * Wraps the grouppartview_webview layout, whose root view is itself the web view, so rootView and
 * webview refer to the same object. bind casts the root instead of searching its children.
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

public final class GrouppartviewWebviewBinding implements ViewBinding {
  @NonNull
  public final CustomWebView rootView;

  @NonNull
  public final CustomWebView webview;

  public GrouppartviewWebviewBinding(@NonNull CustomWebView rootView,
      @NonNull CustomWebView webview) {
    this.rootView = rootView;
    this.webview = webview;
  }

  @Override
  @NonNull
  public CustomWebView getRoot() {
    return rootView;
  }

  @NonNull
  public static GrouppartviewWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GrouppartviewWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the parent only supplies layout parameters. With
    // attachToParent true, a null parent fails at addView.
    View root = inflater.inflate(R.layout.grouppartview_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GrouppartviewWebviewBinding bind(@NonNull View rootView) {
    // The explicit check reports a null root by parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a CustomWebView fails here with ClassCastException.
    CustomWebView webview = (CustomWebView) rootView;

    return new GrouppartviewWebviewBinding((CustomWebView) rootView, webview);
  }
}
