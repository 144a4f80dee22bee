/*
 * Binds the IPC log-item row layout, a LinearLayout root with four CustomTextView children, to
 * typed final fields. Callers either inflate the layout through one of the inflate overloads,
 * which all end in bind, or pass an already inflated row to bind directly. bind looks up each
 * child by ID and throws an exception naming the first ID it cannot find. The fields are set once
 * in the constructor and never reassigned, so a binding stays tied to one inflated row.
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

public final class ListRowIpcLogitemBinding implements ViewBinding {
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

  public ListRowIpcLogitemBinding(@NonNull LinearLayout rootView, @NonNull CustomTextView txtDetail,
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
  public static ListRowIpcLogitemBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout params from, and the row
    // comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListRowIpcLogitemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can create matching layout params, and attaching
    // is always false here. When attachToParent is true the row is added below instead, so parent
    // must then be non-null or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.list_row_ipc_logitem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListRowIpcLogitemBinding bind(@NonNull View rootView) {
    // id is assigned before each lookup, so when a lookup returns null and the block is left, id
    // still holds the resource ID of the missing view for the error message below.
    int id;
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

      // Reached only when all four children were found; the cast throws ClassCastException if the
      // layout's root is not a LinearLayout.
      return new ListRowIpcLogitemBinding((LinearLayout) rootView, txtDetail, txtOperation,
          txtOperator, txtTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
