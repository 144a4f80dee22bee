/*
 * Binds the setup_screen layout and exposes its bottom layout, the imgPage0 image and the start
 * button as typed fields on a ConstraintLayout root. It follows an inflate-then-bind path: bind
 * looks up the three children in a fixed order. It either builds the binding or throws an
 * exception naming the first ID it did not find.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.lupusec.R;

public final class SetupScreenBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final CustomImageView imgPage0;

  @NonNull
  public final Button startButton;

  public SetupScreenBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull LinearLayout bottomLayout, @NonNull CustomImageView imgPage0,
      @NonNull Button startButton) {
    this.rootLayout = rootLayout;
    this.bottomLayout = bottomLayout;
    this.imgPage0 = imgPage0;
    this.startButton = startButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static SetupScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SetupScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is fixed to false so inflate returns the inflated root itself, and parent, if given,
    // only supplies layout params. With attachToParent true, parent must be non-null because
    // addView is called on it directly.
    View root = inflater.inflate(R.layout.setup_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetupScreenBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so after a break it names the view that is missing.
    int id;
    // Lookups run bottomLayout, imgPage0, startButton; the first null jumps past the constructor
    // call to the exception.
    missingId: {
      id = R.id.bottomLayout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.imgPage0;
      CustomImageView imgPage0 = ViewBindings.findChildViewById(rootView, id);
      if (imgPage0 == null) {
        break missingId;
      }

      id = R.id.startButton;
      Button startButton = ViewBindings.findChildViewById(rootView, id);
      if (startButton == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout, or this cast throws ClassCastException.
      return new SetupScreenBinding((ConstraintLayout) rootView, bottomLayout, imgPage0,
          startButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
