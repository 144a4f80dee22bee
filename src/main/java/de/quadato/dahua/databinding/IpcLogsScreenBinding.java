/*
 * Gives typed, non-null access to the children of the ipc_logs_screen layout: a BusyLayout, a
 * LinearLayout and a RelativeLayout, a SnapScrollView, a TitleBarView and a CustomTextView. The
 * inflate methods create the layout and then hand it to bind. bind resolves each child by ID,
 * stops at the first one that is absent and throws with that ID's resource name. A returned
 * binding therefore has all seven fields set, and getRoot exposes the RelativeLayout root.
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

public final class IpcLogsScreenBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final BusyLayout bulSearch;

  @NonNull
  public final LinearLayout motionLayout;

  @NonNull
  public final RelativeLayout normalLayout;

  @NonNull
  public final SnapScrollView ssvLogItems;

  @NonNull
  public final TitleBarView titleBar;

  @NonNull
  public final CustomTextView txtHeader;

  public IpcLogsScreenBinding(@NonNull RelativeLayout rootView, @NonNull BusyLayout bulSearch,
      @NonNull LinearLayout motionLayout, @NonNull RelativeLayout normalLayout,
      @NonNull SnapScrollView ssvLogItems, @NonNull TitleBarView titleBar,
      @NonNull CustomTextView txtHeader) {
    this.rootView = rootView;
    this.bulSearch = bulSearch;
    this.motionLayout = motionLayout;
    this.normalLayout = normalLayout;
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
  public static IpcLogsScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is neither attached nor given layout parameters from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IpcLogsScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the parent shape the root's layout parameters without
    // attaching it yet; if attachToParent is true, parent must be non-null for the addView call.
    View root = inflater.inflate(R.layout.ipc_logs_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IpcLogsScreenBinding bind(@NonNull View rootView) {
    // Kept outside the block so that it still names the failed lookup once a break exits.
    int id;
    // A break jumps past the return to the throw; because the checks run in this order, only the
    // first absent view is named, for example R.id.motionLayout when bulSearch exists but
    // motionLayout does not.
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

      id = R.id.normalLayout;
      RelativeLayout normalLayout = ViewBindings.findChildViewById(rootView, id);
      if (normalLayout == null) {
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

      // Casting the root requires the layout's top-level view to be a RelativeLayout, otherwise
      // ClassCastException is thrown here.
      return new IpcLogsScreenBinding((RelativeLayout) rootView, bulSearch, motionLayout,
          normalLayout, ssvLogItems, titleBar, txtHeader);
    }
    // Resolves the failed numeric ID to its resource name for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
