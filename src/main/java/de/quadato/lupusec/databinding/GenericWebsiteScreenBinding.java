/*
 * Holds typed references to the root layout, title bar, website container and web view of the
 * generic_website_screen layout. inflate builds the layout and passes it to bind, which finds the
 * three children in a fixed order and builds the holder, or throws for the first one that is
 * missing.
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

import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.common.views.webview.CustomWebView;
import de.quadato.lupusec.R;

public final class GenericWebsiteScreenBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final TitleBarView titleBar;

  @NonNull
  public final RelativeLayout websiteContainer;

  @NonNull
  public final CustomWebView webview;

  public GenericWebsiteScreenBinding(@NonNull RelativeLayout rootView,
      @NonNull TitleBarView titleBar, @NonNull RelativeLayout websiteContainer,
      @NonNull CustomWebView webview) {
    this.rootLayout = rootView;
    this.titleBar = titleBar;
    this.websiteContainer = websiteContainer;
    this.webview = webview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static GenericWebsiteScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root comes back unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GenericWebsiteScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the parent only supplies layout parameters. With
    // attachToParent true, a null parent fails with NullPointerException at addView.
    View root = inflater.inflate(R.layout.generic_website_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GenericWebsiteScreenBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found
    int id;
    // Lookups run titleBar, then websiteContainer, then webview; a miss breaks out with id naming
    // that view, so only the first missing one is reported.
    missingId: {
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

      // The root must be a RelativeLayout, otherwise the cast throws ClassCastException.
      return new GenericWebsiteScreenBinding((RelativeLayout) rootView, titleBar, websiteContainer,
          webview);
    }
    // The resource name of the missing id makes the exception message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
