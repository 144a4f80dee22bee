/*
 * Gives typed access to the three child views of the cellview_button layout, whose root is a
 * TileContainer. inflate creates the layout, optionally adds it to a parent and hands the root to
 * bind. bind resolves each child by id and either returns a complete binding or throws, naming the
 * absent view.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.views.tilecontainer.TileContainer;

public final class CellviewButtonBinding implements ViewBinding {
  /**
   * bind casts its argument to TileContainer only after all three children are found, so a root of
   * another class fails with ClassCastException.
   */
  @NonNull
  public final TileContainer rootView;

  @NonNull
  public final CustomImageView imbInfo;

  @NonNull
  public final CustomTextView txtName;

  @NonNull
  public final CustomTextView txtStatus;

  public CellviewButtonBinding(@NonNull TileContainer rootView, @NonNull CustomImageView imbInfo,
      @NonNull CustomTextView txtName, @NonNull CustomTextView txtStatus) {
    this.rootView = rootView;
    this.imbInfo = imbInfo;
    this.txtName = txtName;
    this.txtStatus = txtStatus;
  }

  @Override
  @NonNull
  public TileContainer getRoot() {
    return rootView;
  }

  @NonNull
  public static CellviewButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellviewButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A parent here only contributes layout params. Passing attachToParent true with a null parent
    // makes addView below throw.
    View root = inflater.inflate(R.layout.cellview_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellviewButtonBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.imbInfo;
      CustomImageView imbInfo = ViewBindings.findChildViewById(rootView, id);
      if (imbInfo == null) {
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

      // Reached only when imbInfo, txtName and txtStatus were all non-null.
      return new CellviewButtonBinding((TileContainer) rootView, imbInfo, txtName, txtStatus);
    }
    // id still holds the lookup that failed, for example R.id.txtName when imbInfo was found but
    // txtName was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
