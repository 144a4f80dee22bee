/*
 * View binding for an empty row layout that holds one ImageButton: inflate builds the root from
 * list_row_pss_part_empty, and bind finds the button by id and fails at once when it is absent.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.imagebutton.ImageButton;
import de.quadato.lupusec.R;

public final class ListRowPssPartEmptyBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageButton imbGotoSensorEdit;

  public ListRowPssPartEmptyBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton imbGotoSensorEdit) {
    this.rootView = rootView;
    this.imbGotoSensorEdit = imbGotoSensorEdit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListRowPssPartEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListRowPssPartEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false, so the parent only supplies layout params; the view is added
    // below only when asked, and that path needs a non-null parent.
    View root = inflater.inflate(R.layout.list_row_pss_part_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListRowPssPartEmptyBinding bind(@NonNull View rootView) {
    ImageButton imbGotoSensorEdit = ViewBindings.findChildViewById(rootView, R.id.imbGotoSensorEdit);
    if (imbGotoSensorEdit == null) {
      // The exception message carries the resource name of the missing id. The root must also be a
      // LinearLayout, or the cast below throws.
      String missingId = rootView.getResources().getResourceName(R.id.imbGotoSensorEdit);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new ListRowPssPartEmptyBinding((LinearLayout) rootView, imbGotoSensorEdit);
  }
}
