/*
 * Holds direct references to the four child views of a list row whose root is a ClipLayout, so
 * callers read them as fields instead of searching the view tree. A row is made either with
 * inflate, which builds the row layout and passes its new root to bind, or with bind on a row view
 * that already exists. Both paths end in bind, where each required child is looked up and checked
 * before the binding is created.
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

public final class ListRowAutomationProfileBinding implements ViewBinding {

  @NonNull
  public final ClipLayout rootView;

  @NonNull
  public final LinearButtonLayout btlRow;

  @NonNull
  public final CustomImageView imgEnabled;

  @NonNull
  public final CustomImageView imgIcon;

  @NonNull
  public final CustomTextView txtName;

  public ListRowAutomationProfileBinding(@NonNull final ClipLayout rootView,
      @NonNull final LinearButtonLayout btlRow, @NonNull final CustomImageView imgEnabled,
      @NonNull final CustomImageView imgIcon, @NonNull final CustomTextView txtName) {
    this.rootView = rootView;
    this.btlRow = btlRow;
    this.imgEnabled = imgEnabled;
    this.imgIcon = imgIcon;
    this.txtName = txtName;
  }

  @NonNull
  public static ListRowAutomationProfileBinding bind(@NonNull final View rootView) {
    // The id is stored before each lookup, so when a lookup fails and the block is left early it
    // still names the missing view; if imgIcon is absent, the message ends with the resource name
    // of R.id.imgIcon.
    int id;
    missingId:
    {
      id = R.id.btlRow;
      final LinearButtonLayout btlRow = ViewBindings.findChildViewById(rootView, id);
      if (btlRow == null) {
        break missingId;
      }

      id = R.id.imgEnabled;
      final CustomImageView imgEnabled = ViewBindings.findChildViewById(rootView, id);
      if (imgEnabled == null) {
        break missingId;
      }

      id = R.id.imgIcon;
      final CustomImageView imgIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgIcon == null) {
        break missingId;
      }

      id = R.id.txtName;
      final CustomTextView txtName = ViewBindings.findChildViewById(rootView, id);
      if (txtName == null) {
        break missingId;
      }

      // This line is reached only when all four lookups succeeded; the cast throws
      // ClassCastException if the given root is not a ClipLayout.
      return new ListRowAutomationProfileBinding((ClipLayout) rootView, btlRow, imgEnabled,
          imgIcon, txtName);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ListRowAutomationProfileBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListRowAutomationProfileBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Passing the parent with attach set to false lets the parent supply layout parameters while
    // the view is added by hand below, so a true attachToParent needs a non-null parent.
    final View root = inflater.inflate(R.layout.list_row_automation_profile, parent, false);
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
