/*
 * Provides typed access to the wizard_page_2 layout, whose root is a LinearLayout with four
 * required descendants: headerLayout, imgTopSymbol, scrollContent and scrollView. The inflate
 * overloads create the view tree and pass it to bind. bind resolves the four ids in order and
 * throws on the first one that is absent, so it never returns an instance with a missing field.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.lupusec.R;

public final class WizardPage2Binding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final CustomImageView imgTopSymbol;

  @NonNull
  public final LinearLayout scrollContent;

  @NonNull
  public final ScrollView scrollView;

  public WizardPage2Binding(@NonNull LinearLayout rootView, @NonNull LinearLayout headerLayout,
      @NonNull CustomImageView imgTopSymbol, @NonNull LinearLayout scrollContent,
      @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.imgTopSymbol = imgTopSymbol;
    this.scrollContent = scrollContent;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WizardPage2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WizardPage2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching is done by addView, so the value
    // returned by the inflater is the inflated root.
    View root = inflater.inflate(R.layout.wizard_page_2, parent, false);
    // A true attachToParent requires a non-null parent, because the parent is dereferenced without
    // a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WizardPage2Binding bind(@NonNull View rootView) {
    // Every child view is required; the first missing one is reported by its id.
    int id;
    // Because id is updated before each lookup, leaving the block through break carries the
    // failing id to the error code. If scrollContent is absent, headerLayout and imgTopSymbol pass
    // and id ends as R.id.scrollContent.
    missingId: {
      id = R.id.headerLayout;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.imgTopSymbol;
      CustomImageView imgTopSymbol = ViewBindings.findChildViewById(rootView, id);
      if (imgTopSymbol == null) {
        break missingId;
      }

      id = R.id.scrollContent;
      LinearLayout scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // The cast to LinearLayout requires the root of the bound view to be a LinearLayout; any
      // other root type throws a ClassCastException.
      return new WizardPage2Binding((LinearLayout) rootView, headerLayout, imgTopSymbol,
          scrollContent, scrollView);
    }
    // Builds the message from the resource name of whichever id broke out of the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
