/*
 * Gives typed access to three children of a list row rooted in a ClipLayout: the button layout,
 * the type image and the name text. inflate builds the row layout and hands its root to bind. bind
 * can also be called on an existing row, and in both cases it resolves and checks every child
 * before returning.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.cliplayout.ClipLayout;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;

public final class ListRowAutomationProfileNewBinding implements ViewBinding {

  @NonNull
  public final ClipLayout rootView;

  @NonNull
  public final LinearButtonLayout btlRow;

  @NonNull
  public final CustomImageView imgType;

  @NonNull
  public final CustomTextView txtName;

  public ListRowAutomationProfileNewBinding(@NonNull final ClipLayout rootView,
      @NonNull final LinearButtonLayout btlRow, @NonNull final CustomImageView imgType,
      @NonNull final CustomTextView txtName) {
    this.rootView = rootView;
    this.btlRow = btlRow;
    this.imgType = imgType;
    this.txtName = txtName;
  }

  @NonNull
  public static ListRowAutomationProfileNewBinding bind(@NonNull final View rootView) {
    // Each lookup first writes its id here; a failed lookup breaks out of the labelled block, and
    // the exception below reports that id's resource name, so a missing imgType gives a message
    // ending in its name.
    int id;
    missingId:
    {
      id = R.id.btlRow;
      final LinearButtonLayout btlRow = ViewBindings.findChildViewById(rootView, id);
      if (btlRow == null) {
        break missingId;
      }

      id = R.id.imgType;
      final CustomImageView imgType = ViewBindings.findChildViewById(rootView, id);
      if (imgType == null) {
        break missingId;
      }

      id = R.id.txtName;
      final CustomTextView txtName = ViewBindings.findChildViewById(rootView, id);
      if (txtName == null) {
        break missingId;
      }

      return new ListRowAutomationProfileNewBinding((ClipLayout) rootView, btlRow, imgType,
          txtName);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ListRowAutomationProfileNewBinding inflate(@NonNull final LayoutInflater inflater) {
    // The one-argument form inflates with no parent, so the root is neither attached nor given
    // layout parameters by a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListRowAutomationProfileNewBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The parent is only used for layout parameters here; when attachToParent is true, the parent
    // must be non-null because the view is added explicitly.
    final View root = inflater.inflate(R.layout.list_row_automation_profile_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  @Override
  public ClipLayout getRoot() {
    return rootView;
  }
}
