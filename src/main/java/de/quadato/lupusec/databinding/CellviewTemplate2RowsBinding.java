/*
 * Gives typed access to the cellview_template_2_rows layout, whose root is a RelativeButtonLayout
 * holding two guidelines. inflate builds the tree and hands the root to bind. bind finds both
 * guidelines by id before it creates the binding, and throws an exception naming the first one
 * absent.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.buttonlayout.RelativeButtonLayout;
import de.quadato.lupusec.R;

public final class CellviewTemplate2RowsBinding implements ViewBinding {
  @NonNull
  public final RelativeButtonLayout rootView;

  @NonNull
  public final Guideline row1GuidelineBottom;

  @NonNull
  public final Guideline row2guidelineTop;

  /**
   * Both guidelines are stored without checks. They share a type, so their argument order is the
   * only thing that tells them apart.
   */
  public CellviewTemplate2RowsBinding(@NonNull RelativeButtonLayout rootView,
      @NonNull Guideline row1GuidelineBottom, @NonNull Guideline row2guidelineTop) {
    this.rootView = rootView;
    this.row1GuidelineBottom = row1GuidelineBottom;
    this.row2guidelineTop = row2guidelineTop;
  }

  @Override
  @NonNull
  public RelativeButtonLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellviewTemplate2RowsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellviewTemplate2RowsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated detached so that bind gets the layout root, not parent. Attaching
    // afterwards requires parent to be non-null.
    View root = inflater.inflate(R.layout.cellview_template_2_rows, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellviewTemplate2RowsBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id kept for the error message.
    int id;
    // row1GuidelineBottom is checked first, so when both guidelines are missing the message names
    // row1GuidelineBottom.
    missingId: {
      id = R.id.row1GuidelineBottom;
      Guideline row1GuidelineBottom = ViewBindings.findChildViewById(rootView, id);
      if (row1GuidelineBottom == null) {
        break missingId;
      }

      id = R.id.row2guidelineTop;
      Guideline row2guidelineTop = ViewBindings.findChildViewById(rootView, id);
      if (row2guidelineTop == null) {
        break missingId;
      }

      // The root must be a RelativeButtonLayout; any other root class throws ClassCastException
      // here, after both guidelines were found.
      return new CellviewTemplate2RowsBinding((RelativeButtonLayout) rootView, row1GuidelineBottom,
          row2guidelineTop);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
