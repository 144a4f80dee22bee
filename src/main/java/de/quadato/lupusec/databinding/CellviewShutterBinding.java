/*
 * Gives typed access to the views of the cellview_shutter layout: a TileContainer root with a
 * guideline, an image, three image buttons and two text views. inflate builds the tree and hands
 * its root to bind. bind finds all seven children by id and only then creates the binding, so
 * every field is set and never reassigned. A missing child ends bind with an exception that names
 * it.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.views.tilecontainer.TileContainer;

public final class CellviewShutterBinding implements ViewBinding {
  @NonNull
  public final TileContainer rootView;

  @NonNull
  public final Guideline guidelineTop2Rows;

  @NonNull
  public final CustomImageView imageView;

  /**
   * The three image buttons are separate fields. No grouping or click handling is attached here,
   * so callers wire each one.
   */
  @NonNull
  public final AppCompatImageButton imbShutterDown;

  @NonNull
  public final AppCompatImageButton imbShutterPause;

  @NonNull
  public final AppCompatImageButton imbShutterUp;

  @NonNull
  public final CustomTextView txtName;

  @NonNull
  public final CustomTextView txtStatus;

  /**
   * The three buttons share one type and the two text views share another, so a swapped argument
   * still compiles; bind passes them in alphabetical id order.
   */
  public CellviewShutterBinding(@NonNull TileContainer rootView,
      @NonNull Guideline guidelineTop2Rows, @NonNull CustomImageView imageView,
      @NonNull AppCompatImageButton imbShutterDown, @NonNull AppCompatImageButton imbShutterPause,
      @NonNull AppCompatImageButton imbShutterUp, @NonNull CustomTextView txtName,
      @NonNull CustomTextView txtStatus) {
    this.rootView = rootView;
    this.guidelineTop2Rows = guidelineTop2Rows;
    this.imageView = imageView;
    this.imbShutterDown = imbShutterDown;
    this.imbShutterPause = imbShutterPause;
    this.imbShutterUp = imbShutterUp;
    this.txtName = txtName;
    this.txtStatus = txtStatus;
  }

  @Override
  @NonNull
  public TileContainer getRoot() {
    return rootView;
  }

  @NonNull
  public static CellviewShutterBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attach, the root gets no layout params from its XML until a caller
    // adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellviewShutterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // This always inflates detached, so the result is the layout root rather than parent, and the
    // view is attached by hand below. A null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.cellview_shutter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellviewShutterBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id kept for the error message.
    int id;
    // Checks go in alphabetical order, so if imbShutterPause and txtStatus are both absent, the
    // error names imbShutterPause.
    missingId: {
      id = R.id.guidelineTop2Rows;
      Guideline guidelineTop2Rows = ViewBindings.findChildViewById(rootView, id);
      if (guidelineTop2Rows == null) {
        break missingId;
      }

      id = R.id.imageView;
      CustomImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.imbShutterDown;
      AppCompatImageButton imbShutterDown = ViewBindings.findChildViewById(rootView, id);
      if (imbShutterDown == null) {
        break missingId;
      }

      id = R.id.imbShutterPause;
      AppCompatImageButton imbShutterPause = ViewBindings.findChildViewById(rootView, id);
      if (imbShutterPause == null) {
        break missingId;
      }

      id = R.id.imbShutterUp;
      AppCompatImageButton imbShutterUp = ViewBindings.findChildViewById(rootView, id);
      if (imbShutterUp == null) {
        break missingId;
      }

      id = R.id.txtName;
      CustomTextView txtName = ViewBindings.findChildViewById(rootView, id);
      if (txtName == null) {
        break missingId;
      }

      id = R.id.txtStatus;
      CustomTextView txtStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtStatus == null) {
        break missingId;
      }

      // The cast of the root to TileContainer comes last; a different root class throws
      // ClassCastException after all seven lookups have passed.
      return new CellviewShutterBinding((TileContainer) rootView, guidelineTop2Rows, imageView,
          imbShutterDown, imbShutterPause, imbShutterUp, txtName, txtStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
