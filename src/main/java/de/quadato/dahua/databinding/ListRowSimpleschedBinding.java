/*
 * Wraps the list_row_simplesched layout, a ClipLayout row with a clickable LinearButtonLayout, an
 * expandable LinearLayout, an image button, two TimePicker24h views and a header text view, in
 * final fields. Both inflate overloads build the tree, attach it by hand only on request, and pass
 * the root to bind. bind finds the six children by id in a fixed order and either returns a
 * complete binding or throws, naming the first missing id.
 */
package de.quadato.dahua.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.cliplayout.ClipLayout;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.timepicker.TimePicker24h;
import de.quadato.dahua.R;

public final class ListRowSimpleschedBinding implements ViewBinding {
  @NonNull
  public final ClipLayout rootView;

  @NonNull
  public final LinearButtonLayout btlRow;

  @NonNull
  public final LinearLayout expandedLayout;

  @NonNull
  public final AppCompatImageButton imbEnabled;

  @NonNull
  public final TimePicker24h tpvTimeFrom;

  @NonNull
  public final TimePicker24h tpvTimeTo;

  @NonNull
  public final CustomTextView txtHeaderTime;

  /**
   * Fields are assigned in the order bind passes the views. Swapping the two TimePicker24h
   * arguments would compile but invert from and to.
   */
  public ListRowSimpleschedBinding(@NonNull ClipLayout rootView,
      @NonNull LinearButtonLayout btlRow, @NonNull LinearLayout expandedLayout,
      @NonNull AppCompatImageButton imbEnabled, @NonNull TimePicker24h tpvTimeFrom,
      @NonNull TimePicker24h tpvTimeTo, @NonNull CustomTextView txtHeaderTime) {
    this.rootView = rootView;
    this.btlRow = btlRow;
    this.expandedLayout = expandedLayout;
    this.imbEnabled = imbEnabled;
    this.tpvTimeFrom = tpvTimeFrom;
    this.tpvTimeTo = tpvTimeTo;
    this.txtHeaderTime = txtHeaderTime;
  }

  @Override
  @NonNull
  public ClipLayout getRoot() {
    // Returns the ClipLayout root; btlRow is a separate child view.
    return rootView;
  }

  @NonNull
  public static ListRowSimpleschedBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no layout params from a container and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListRowSimpleschedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach. parent only lets it produce matching layout params,
    // and attachToParent set to true needs parent to be non-null for the addView below.
    View root = inflater.inflate(R.layout.list_row_simplesched, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListRowSimpleschedBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup records its id before searching. A break therefore leaves id naming the first
    // absent view, and the views after it are not searched.
    missingId: {
      // btlRow is a child of the root here, found by id, not the root itself.
      id = R.id.btlRow;
      LinearButtonLayout btlRow = ViewBindings.findChildViewById(rootView, id);
      if (btlRow == null) {
        break missingId;
      }

      id = R.id.expandedLayout;
      LinearLayout expandedLayout = ViewBindings.findChildViewById(rootView, id);
      if (expandedLayout == null) {
        break missingId;
      }

      id = R.id.imbEnabled;
      AppCompatImageButton imbEnabled = ViewBindings.findChildViewById(rootView, id);
      if (imbEnabled == null) {
        break missingId;
      }

      id = R.id.tpvTimeFrom;
      TimePicker24h tpvTimeFrom = ViewBindings.findChildViewById(rootView, id);
      if (tpvTimeFrom == null) {
        break missingId;
      }

      id = R.id.tpvTimeTo;
      TimePicker24h tpvTimeTo = ViewBindings.findChildViewById(rootView, id);
      if (tpvTimeTo == null) {
        break missingId;
      }

      id = R.id.txtHeaderTime;
      CustomTextView txtHeaderTime = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderTime == null) {
        break missingId;
      }

      // The root is cast to ClipLayout only after all six children are found. A root of another
      // type fails here with a ClassCastException instead of the missing-view error.
      return new ListRowSimpleschedBinding((ClipLayout) rootView, btlRow, expandedLayout,
          imbEnabled, tpvTimeFrom, tpvTimeTo, txtHeaderTime);
    }
    // Reached only through a break. The stored id is converted to its resource name and appended
    // to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
