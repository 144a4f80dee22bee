/*
 * Binds the final wizard page, a RelativeLayout root containing a header, a top image, a
 * navigation layout and a scroll view. inflate loads the layout and always passes its root through
 * bind. bind verifies the four required children in order and either builds the binding or throws
 * with the first missing ID. Nothing is cached; each call to inflate or bind creates a new holder.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.lupusec.R;

public final class WizardPageEndBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final CustomImageView imgTopSymbol;

  @NonNull
  public final RelativeLayout naviLayout;

  @NonNull
  public final ScrollView ssvProfiles;

  /**
   * Takes the views as given without validation; bind is the path that ensures they exist.
   */
  public WizardPageEndBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout headerLayout, @NonNull CustomImageView imgTopSymbol,
      @NonNull RelativeLayout naviLayout, @NonNull ScrollView ssvProfiles) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.imgTopSymbol = imgTopSymbol;
    this.naviLayout = naviLayout;
    this.ssvProfiles = ssvProfiles;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WizardPageEndBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached root without container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WizardPageEndBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent for layout parameters but never lets the inflater attach; that is
    // left to the explicit addView below.
    View root = inflater.inflate(R.layout.wizard_page_end, parent, false);
    if (attachToParent) {
      // Throws if attachToParent is true while parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WizardPageEndBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    // id always holds the ID of the lookup in progress, so a break leaves the failing one behind;
    // if headerLayout is found but imgTopSymbol is not, the message names imgTopSymbol.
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

      id = R.id.naviLayout;
      RelativeLayout naviLayout = ViewBindings.findChildViewById(rootView, id);
      if (naviLayout == null) {
        break missingId;
      }

      id = R.id.ssvProfiles;
      ScrollView ssvProfiles = ViewBindings.findChildViewById(rootView, id);
      if (ssvProfiles == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the inflated root is not a RelativeLayout.
      return new WizardPageEndBinding((RelativeLayout) rootView, headerLayout, imgTopSymbol,
          naviLayout, ssvProfiles);
    }
    // Turns the numeric ID into its resource name so the exception shows which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
