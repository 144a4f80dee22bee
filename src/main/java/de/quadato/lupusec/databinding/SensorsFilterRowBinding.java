/*
 * Wraps the sensors_filter_row layout, whose RelativeLayout root must contain a txtFilterName
 * child. inflate creates the view tree and passes it to bind, which finds that child and builds
 * the holder, or throws a NullPointerException naming the missing id.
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

public final class SensorsFilterRowBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final CustomTextView txtFilterName;

  public SensorsFilterRowBinding(@NonNull RelativeLayout root,
      @NonNull CustomTextView txtFilterName) {
    this.root = root;
    this.txtFilterName = txtFilterName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static SensorsFilterRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent only supplies LayoutParams during inflation; attaching happens through addView, which
   * needs a non-null parent when attachToParent is true.
   */
  @NonNull
  public static SensorsFilterRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sensors_filter_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * With a single lookup, the labeled block can only break with id set to R.id.txtFilterName.
   */
  @NonNull
  public static SensorsFilterRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.txtFilterName;
      CustomTextView txtFilterName = ViewBindings.findChildViewById(rootView, id);
      if (txtFilterName == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root of the bound view is not a RelativeLayout.
      return new SensorsFilterRowBinding((RelativeLayout) rootView, txtFilterName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
