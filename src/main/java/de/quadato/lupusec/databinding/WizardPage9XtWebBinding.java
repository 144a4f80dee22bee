/*
 * Binds the web-view variant of the ninth wizard page, whose root is a LinearLayout holding a
 * navigation layout and a WebView. inflate loads the layout and passes the root to bind. bind
 * requires both children and names the first missing one in a NullPointerException.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.lupusec.R;

public final class WizardPage9XtWebBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final RelativeLayout naviLayout;

  @NonNull
  public final WebView web;

  public WizardPage9XtWebBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout naviLayout, @NonNull WebView web) {
    this.rootView = rootView;
    this.naviLayout = naviLayout;
    this.web = web;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WizardPage9XtWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WizardPage9XtWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies only layout parameters here; attachment happens below when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.wizard_page_9_xt_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WizardPage9XtWebBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    // naviLayout is checked before web, so when both are absent, the error names naviLayout.
    missingId: {
      id = R.id.naviLayout;
      RelativeLayout naviLayout = ViewBindings.findChildViewById(rootView, id);
      if (naviLayout == null) {
        break missingId;
      }

      id = R.id.web;
      WebView web = ViewBindings.findChildViewById(rootView, id);
      if (web == null) {
        break missingId;
      }

      // Unlike the other wizard bindings, this one casts the root to LinearLayout, which must
      // match the layout's actual root type.
      return new WizardPage9XtWebBinding((LinearLayout) rootView, naviLayout, web);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
