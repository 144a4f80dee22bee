/*
 * Wraps the recorder_system_screen layout in an object holding its root RelativeLayout and five
 * child views found by id. inflate builds the tree from the resource and calls bind. bind looks up
 * the children in turn and either constructs the binding or throws, naming the first id it could
 * not find.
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

import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.dahua.R;

/**
 * Final fields set once by the constructor and read directly by callers; the views they reference
 * never change for the life of the binding.
 */
public final class RecorderSystemScreenBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final BusyLayout bulSearch;

  @NonNull
  public final LinearLayout motionLayout;

  @NonNull
  public final SnapScrollView ssvLogItems;

  @NonNull
  public final TitleBarView titleBar;

  @NonNull
  public final CustomTextView txtHeader;

  public RecorderSystemScreenBinding(@NonNull RelativeLayout rootView,
      @NonNull BusyLayout bulSearch, @NonNull LinearLayout motionLayout,
      @NonNull SnapScrollView ssvLogItems, @NonNull TitleBarView titleBar,
      @NonNull CustomTextView txtHeader) {
    this.rootView = rootView;
    this.bulSearch = bulSearch;
    this.motionLayout = motionLayout;
    this.ssvLogItems = ssvLogItems;
    this.titleBar = titleBar;
    this.txtHeader = txtHeader;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecorderSystemScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecorderSystemScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so the layout's own root is returned; a true flag with a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.recorder_system_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Runs the five lookups in field order and stops at the first view that is absent.
   */
  @NonNull
  public static RecorderSystemScreenBinding bind(@NonNull View rootView) {
    // Set before each lookup, so the error path after the block still holds the id that was not
    // found.
    int id;
    missingId: {
      id = R.id.bulSearch;
      BusyLayout bulSearch = ViewBindings.findChildViewById(rootView, id);
      if (bulSearch == null) {
        break missingId;
      }

      id = R.id.motionLayout;
      LinearLayout motionLayout = ViewBindings.findChildViewById(rootView, id);
      if (motionLayout == null) {
        break missingId;
      }

      id = R.id.ssvLogItems;
      SnapScrollView ssvLogItems = ViewBindings.findChildViewById(rootView, id);
      if (ssvLogItems == null) {
        break missingId;
      }

      id = R.id.titleBar;
      TitleBarView titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.txtHeader;
      CustomTextView txtHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtHeader == null) {
        break missingId;
      }

      // rootView is cast only after all five children exist; a root of another type fails with a
      // ClassCastException.
      return new RecorderSystemScreenBinding((RelativeLayout) rootView, bulSearch, motionLayout,
          ssvLogItems, titleBar, txtHeader);
    }
    // Example: if bulSearch and motionLayout exist but ssvLogItems does not, id is
    // R.id.ssvLogItems and its resource name ends up in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
