/*
 * Gives typed access to the wizard_page_3_manual layout, whose root is a LinearLayout with three
 * required descendants: a RelativeLayout, a StaticViewPager and a LinearLayout named vpContent.
 * inflate creates the tree, and bind resolves naviLayout, viewPager and vpContent in that order.
 * bind throws on the first one missing, so no partially filled instance is returned.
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

import de.quadato.common.views.staticviewpager.StaticViewPager;
import de.quadato.lupusec.R;

public final class WizardPage3ManualBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final RelativeLayout naviLayout;

  @NonNull
  public final StaticViewPager viewPager;

  @NonNull
  public final LinearLayout vpContent;

  public WizardPage3ManualBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout naviLayout, @NonNull StaticViewPager viewPager,
      @NonNull LinearLayout vpContent) {
    this.rootView = rootView;
    this.naviLayout = naviLayout;
    this.viewPager = viewPager;
    this.vpContent = vpContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WizardPage3ManualBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WizardPage3ManualBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the inflated root; attaching is done by
    // addView.
    View root = inflater.inflate(R.layout.wizard_page_3_manual, parent, false);
    // A null parent cannot be combined with attachToParent true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WizardPage3ManualBinding bind(@NonNull View rootView) {
    // Every child view is required; the first missing one is reported by its id.
    int id;
    // id tracks the current lookup so the code after the block knows which child was missing. If
    // viewPager is absent, naviLayout passes and id ends as R.id.viewPager.
    missingId: {
      id = R.id.naviLayout;
      RelativeLayout naviLayout = ViewBindings.findChildViewById(rootView, id);
      if (naviLayout == null) {
        break missingId;
      }

      id = R.id.viewPager;
      StaticViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.vpContent;
      LinearLayout vpContent = ViewBindings.findChildViewById(rootView, id);
      if (vpContent == null) {
        break missingId;
      }

      // The root cast requires the layout's root to be a LinearLayout.
      return new WizardPage3ManualBinding((LinearLayout) rootView, naviLayout, viewPager,
          vpContent);
    }
    // Converts the failing id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
