/*
 * Binds the tutorial_page_10 layout the same way: it inflates the layout, finds the arrow image
 * and the text view by id, and keeps them with the RelativeLayout root. bind throws a
 * NullPointerException with the resource name of the first id that is absent.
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
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;

public final class TutorialPage10Binding implements ViewBinding {
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final CustomImageView tutorialArrow;

  @NonNull
  public final CustomTextView tutorialText;

  public TutorialPage10Binding(@NonNull RelativeLayout root,
      @NonNull CustomImageView tutorialArrow, @NonNull CustomTextView tutorialText) {
    this.root = root;
    this.tutorialArrow = tutorialArrow;
    this.tutorialText = tutorialText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static TutorialPage10Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TutorialPage10Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is added to parent by hand rather than by inflate, so the returned view is the
    // layout root that bind expects; a null parent with attachToParent true fails.
    View root = inflater.inflate(R.layout.tutorial_page_10, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TutorialPage10Binding bind(@NonNull View rootView) {
    int id;
    // A missing view breaks out early, leaving its id in id for the error message.
    missingId: {
      id = R.id.tutorial_arrow;
      CustomImageView tutorialArrow = ViewBindings.findChildViewById(rootView, id);
      if (tutorialArrow == null) {
        break missingId;
      }

      id = R.id.tutorialText;
      CustomTextView tutorialText = ViewBindings.findChildViewById(rootView, id);
      if (tutorialText == null) {
        break missingId;
      }

      // The root view must be a RelativeLayout or this cast fails.
      return new TutorialPage10Binding((RelativeLayout) rootView, tutorialArrow, tutorialText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
