/*
 * Holds the views of the tutorial_page_1 layout: its RelativeLayout root and one required arrow
 * image. Both inflate overloads pass the new view tree to bind, which finds the arrow and builds
 * the holder, or throws if the arrow is not there.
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

import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.lupusec.R;

public final class TutorialPage1Binding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final CustomImageView tutorialArrow;

  public TutorialPage1Binding(@NonNull RelativeLayout rootView,
      @NonNull CustomImageView tutorialArrow) {
    this.rootView = rootView;
    this.tutorialArrow = tutorialArrow;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TutorialPage1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TutorialPage1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent goes to the inflater only so the root can take its layout parameters from it.
    // Attaching is done by hand below, so passing attachToParent true with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.tutorial_page_1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TutorialPage1Binding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The id is declared outside the labeled block so that, after a break, the code that follows
      // still knows which lookup failed and can name it in the error.
      id = R.id.tutorial_arrow;
      CustomImageView tutorialArrow = ViewBindings.findChildViewById(rootView, id);
      if (tutorialArrow == null) {
        break missingId;
      }

      // This cast expects the layout's root to be a RelativeLayout. Any other root type throws
      // ClassCastException here instead of the missing-view error.
      return new TutorialPage1Binding((RelativeLayout) rootView, tutorialArrow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
