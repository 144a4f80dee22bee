/*
 * Gives typed access to the five required child views of the pss_group_screen layout, held under a
 * RelativeLayout root. inflate builds the view tree, attaches it to the given parent if asked, and
 * then passes the root to bind. bind checks each child in a fixed order. It either builds the
 * binding or throws an exception that names the first view it could not find, so every field is
 * non-null once the binding exists.
 */
package de.quadato.lupusec.databinding;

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
import de.quadato.lupusec.R;

public final class PssGroupScreenBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final BusyLayout groupBusyLayout;

  @NonNull
  public final LinearLayout pssGroupsScrollContent;

  @NonNull
  public final SnapScrollView pssGroupsScrollView;

  @NonNull
  public final TitleBarView titleBar;

  @NonNull
  public final CustomTextView txtNoGroups;

  public PssGroupScreenBinding(@NonNull RelativeLayout rootView,
      @NonNull BusyLayout groupBusyLayout, @NonNull LinearLayout pssGroupsScrollContent,
      @NonNull SnapScrollView pssGroupsScrollView, @NonNull TitleBarView titleBar,
      @NonNull CustomTextView txtNoGroups) {
    this.rootView = rootView;
    this.groupBusyLayout = groupBusyLayout;
    this.pssGroupsScrollContent = pssGroupsScrollContent;
    this.pssGroupsScrollView = pssGroupsScrollView;
    this.titleBar = titleBar;
    this.txtNoGroups = txtNoGroups;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PssGroupScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PssGroupScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here the parent only supplies layout parameters. Attaching after inflation keeps root
    // pointing at the inflated layout rather than at parent.
    View root = inflater.inflate(R.layout.pss_group_screen, parent, false);
    // A null parent with attachToParent true fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PssGroupScreenBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out
    // with its id so the error below can name it.
    int id;
    missingId: {
      id = R.id.groupBusyLayout;
      BusyLayout groupBusyLayout = ViewBindings.findChildViewById(rootView, id);
      if (groupBusyLayout == null) {
        break missingId;
      }

      id = R.id.pssGroupsScrollContent;
      LinearLayout pssGroupsScrollContent = ViewBindings.findChildViewById(rootView, id);
      if (pssGroupsScrollContent == null) {
        break missingId;
      }

      id = R.id.pssGroupsScrollView;
      SnapScrollView pssGroupsScrollView = ViewBindings.findChildViewById(rootView, id);
      if (pssGroupsScrollView == null) {
        break missingId;
      }

      id = R.id.titleBar;
      TitleBarView titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.txtNoGroups;
      CustomTextView txtNoGroups = ViewBindings.findChildViewById(rootView, id);
      if (txtNoGroups == null) {
        break missingId;
      }

      // The lookups above search only beneath rootView, so the root is cast rather than looked up,
      // and it must be a RelativeLayout.
      return new PssGroupScreenBinding((RelativeLayout) rootView, groupBusyLayout,
          pssGroupsScrollContent, pssGroupsScrollView, titleBar, txtNoGroups);
    }
    // id still holds the id of the view that was not found. For example, it is R.id.titleBar when
    // groupBusyLayout and both scroll views exist but the title bar does not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
