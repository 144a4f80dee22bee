/*
 * Holds typed references to the root, title bar, website container and web view of the
 * video_dialog layout. You can inflate the layout through inflate, which passes the new root to
 * bind. You can also call bind on a view already inflated from that layout. bind resolves each
 * child by id and stops at the first one that is absent.
 */
package de.quadato.dahua.databinding;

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
import de.quadato.dahua.R;

@SuppressWarnings("all")
public final class VideoDialogBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TitleBarView titleBar;

  @NonNull
  public final RelativeLayout websiteContainer;

  @NonNull
  public final CustomWebView webview;

  public VideoDialogBinding(@NonNull RelativeLayout rootView, @NonNull TitleBarView titleBar,
      @NonNull RelativeLayout websiteContainer, @NonNull CustomWebView webview) {
    this.rootView = rootView;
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
  public static VideoDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here. Attaching is a separate addView call, so attachToParent true
    // needs a non-null parent or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.video_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoDialogBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id kept for the error below.
    int id;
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

      // The root is cast, so a root view that is not a RelativeLayout throws ClassCastException.
      return new VideoDialogBinding((RelativeLayout) rootView, titleBar, websiteContainer, webview);
    }
    // getResourceName turns the kept id into its full resource name for the message, for example
    // the name of webview when that child is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
