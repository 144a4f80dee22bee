/*
 * Wraps a picture row whose root is a ClipLayout holding a button, an image and two text views for
 * mode and time. inflate builds the tree from list_row_item_pirimage and passes it to bind. bind
 * looks up every child by id and returns a binding holding all five, or throws naming the first id
 * it could not find.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.cliplayout.ClipLayout;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;

public final class ListRowItemPirimageBinding implements ViewBinding {
  @NonNull
  public final ClipLayout rootView;

  @NonNull
  public final Button btnImg1;

  @NonNull
  public final CustomImageView img1;

  @NonNull
  public final RelativeLayout multiPicLayout;

  @NonNull
  public final CustomTextView txtImg1Mode;

  @NonNull
  public final CustomTextView txtImg1Time;

  public ListRowItemPirimageBinding(@NonNull ClipLayout rootView, @NonNull Button btnImg1,
      @NonNull CustomImageView img1, @NonNull RelativeLayout multiPicLayout,
      @NonNull CustomTextView txtImg1Mode, @NonNull CustomTextView txtImg1Time) {
    this.rootView = rootView;
    this.btnImg1 = btnImg1;
    this.img1 = img1;
    this.multiPicLayout = multiPicLayout;
    this.txtImg1Mode = txtImg1Mode;
    this.txtImg1Time = txtImg1Time;
  }

  @Override
  @NonNull
  public ClipLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListRowItemPirimageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root takes no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListRowItemPirimageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the parent only supplies layout params. The view is attached by hand below,
    // which means parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.list_row_item_pirimage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListRowItemPirimageBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing leaves the block with its id.
    int id;
    missingId: {
      id = R.id.btnImg1;
      // The lookups run in a fixed order, so when several views are missing, the error names the
      // earliest one in this sequence.
      Button btnImg1 = ViewBindings.findChildViewById(rootView, id);
      if (btnImg1 == null) {
        break missingId;
      }

      id = R.id.img1;
      CustomImageView img1 = ViewBindings.findChildViewById(rootView, id);
      if (img1 == null) {
        break missingId;
      }

      id = R.id.multiPicLayout;
      RelativeLayout multiPicLayout = ViewBindings.findChildViewById(rootView, id);
      if (multiPicLayout == null) {
        break missingId;
      }

      id = R.id.txtImg1Mode;
      CustomTextView txtImg1Mode = ViewBindings.findChildViewById(rootView, id);
      if (txtImg1Mode == null) {
        break missingId;
      }

      id = R.id.txtImg1Time;
      CustomTextView txtImg1Time = ViewBindings.findChildViewById(rootView, id);
      if (txtImg1Time == null) {
        break missingId;
      }

      // The root itself must be a ClipLayout, otherwise this cast fails even though every child
      // was found.
      return new ListRowItemPirimageBinding((ClipLayout) rootView, btnImg1, img1, multiPicLayout,
          txtImg1Mode, txtImg1Time);
    }
    // Turns the id left by the break into its resource name for the message; for example, a
    // missing img1 reports that view's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
