/*
 * Wraps a layout whose root is a RelativeLayout holding one CustomTextView and gives typed access
 * to both; inflate builds the view tree and hands it to bind, which finds the child and builds the
 * wrapper.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;

public final class SimpletextviewBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final CustomTextView txtSimple;

  public SimpletextviewBinding(@NonNull RelativeLayout rootView, @NonNull CustomTextView txtSimple) {
    this.rootView = rootView;
    this.txtSimple = txtSimple;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SimpletextviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SimpletextviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout's own root instead of the parent;
    // attaching is done by hand below, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.simpletextview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SimpletextviewBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets a failed lookup jump past the return to the shared error path, which
    // reports the missing view by its resource name.
    missingId: {
      id = R.id.txtSimple;
      CustomTextView txtSimple = ViewBindings.findChildViewById(rootView, id);
      if (txtSimple == null) {
        break missingId;
      }

      // The cast expects the given view to be the layout's RelativeLayout root; any other view
      // type fails here with a ClassCastException.
      return new SimpletextviewBinding((RelativeLayout) rootView, txtSimple);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
