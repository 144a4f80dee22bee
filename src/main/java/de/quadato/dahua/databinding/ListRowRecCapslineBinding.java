/*
 * Binds the capsline row layout, a RelativeLayout root containing two LinearLayout groups, a
 * separator view and three CustomTextView children, to typed fields. The inflate overloads and
 * bind follow the same path as the other row bindings here. Inflation never attaches the row
 * directly. bind resolves all six children in a fixed order and throws a NullPointerException
 * naming the first missing one.
 */
package de.quadato.dahua.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.dahua.R;

public final class ListRowRecCapslineBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final LinearLayout nameValueLayout;

  /**
   * separator is typed as plain View, so whatever view type carries that ID is accepted without
   * narrowing it to a specific widget class.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final LinearLayout titleLayout;

  @NonNull
  public final CustomTextView txtHeader;

  @NonNull
  public final CustomTextView txtTitle;

  @NonNull
  public final CustomTextView txtValue;

  public ListRowRecCapslineBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout nameValueLayout, @NonNull View separator,
      @NonNull LinearLayout titleLayout, @NonNull CustomTextView txtHeader,
      @NonNull CustomTextView txtTitle, @NonNull CustomTextView txtValue) {
    this.rootView = rootView;
    this.nameValueLayout = nameValueLayout;
    this.separator = separator;
    this.titleLayout = titleLayout;
    this.txtHeader = txtHeader;
    this.txtTitle = txtTitle;
    this.txtValue = txtValue;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListRowRecCapslineBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent leaves the row detached with no container to derive layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListRowRecCapslineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used here only for layout params. When attachToParent is true, the row is
    // added afterwards with addView, which fails with a NullPointerException on a null parent.
    View root = inflater.inflate(R.layout.list_row_rec_capsline, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListRowRecCapslineBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup assigns id first. A null result breaks out with id naming that child, so with
    // several children absent, only the earliest in this order is reported, starting with
    // nameValueLayout.
    missingId: {
      id = R.id.nameValueLayout;
      LinearLayout nameValueLayout = ViewBindings.findChildViewById(rootView, id);
      if (nameValueLayout == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.titleLayout;
      LinearLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      id = R.id.txtHeader;
      CustomTextView txtHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtHeader == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      CustomTextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      id = R.id.txtValue;
      CustomTextView txtValue = ViewBindings.findChildViewById(rootView, id);
      if (txtValue == null) {
        break missingId;
      }

      // All six children were found. The root cast throws ClassCastException if the layout's root
      // is not a RelativeLayout.
      return new ListRowRecCapslineBinding((RelativeLayout) rootView, nameValueLayout, separator,
          titleLayout, txtHeader, txtTitle, txtValue);
    }
    // The numeric ID is resolved to its resource name so the exception message identifies the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
