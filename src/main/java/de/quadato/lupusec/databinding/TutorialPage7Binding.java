/*
 * Wraps the tutorial_page_7 layout, whose only bound view is its RelativeLayout root. Because no
 * child is required, bind does no lookup and just checks and casts the root.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.quadato.lupusec.R;

public final class TutorialPage7Binding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  public TutorialPage7Binding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TutorialPage7Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TutorialPage7Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached, and attachment happens only through addView. That call
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.tutorial_page_7, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TutorialPage7Binding bind(@NonNull View rootView) {
    // With no child to find, a null root is the only failure checked here. The message names the
    // argument instead of a resource.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a RelativeLayout throws ClassCastException at this cast.
    return new TutorialPage7Binding((RelativeLayout) rootView);
  }
}
