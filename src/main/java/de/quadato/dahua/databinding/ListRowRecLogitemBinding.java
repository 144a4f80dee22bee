/*
 * Binds the recording log-item row layout to a LinearLayout root and four CustomTextView fields.
 * Callers get a binding either by inflating through one of the inflate overloads or by handing an
 * inflated row to bind. bind looks up each child by ID in a fixed order and, on the first child it
 * cannot find, throws a NullPointerException carrying that ID's resource name.
 */
package de.quadato.dahua.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.dahua.R;

public final class ListRowRecLogitemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final CustomTextView txtDetail;

  @NonNull
  public final CustomTextView txtOperation;

  @NonNull
  public final CustomTextView txtOperator;

  @NonNull
  public final CustomTextView txtTitle;

  public ListRowRecLogitemBinding(@NonNull LinearLayout rootView, @NonNull CustomTextView txtDetail,
      @NonNull CustomTextView txtOperation, @NonNull CustomTextView txtOperator,
      @NonNull CustomTextView txtTitle) {
    this.rootView = rootView;
    this.txtDetail = txtDetail;
    this.txtOperation = txtOperation;
    this.txtOperator = txtOperator;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListRowRecLogitemBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the caller receives a detached row.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListRowRecLogitemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told never to attach, and the parent is used only for layout params. If
    // attachToParent is true, addView attaches the row afterwards, so a null parent then throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.list_row_rec_logitem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListRowRecLogitemBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every lookup. A null result leaves the block with id still naming that
    // child, for example txtOperator, for the message below.
    missingId: {
      id = R.id.txtDetail;
      CustomTextView txtDetail = ViewBindings.findChildViewById(rootView, id);
      if (txtDetail == null) {
        break missingId;
      }

      id = R.id.txtOperation;
      CustomTextView txtOperation = ViewBindings.findChildViewById(rootView, id);
      if (txtOperation == null) {
        break missingId;
      }

      id = R.id.txtOperator;
      CustomTextView txtOperator = ViewBindings.findChildViewById(rootView, id);
      if (txtOperator == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      CustomTextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // Only reached when all four children exist; the cast throws ClassCastException if the root
      // is not a LinearLayout.
      return new ListRowRecLogitemBinding((LinearLayout) rootView, txtDetail, txtOperation,
          txtOperator, txtTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
