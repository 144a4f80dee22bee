/*
 * Looks up the two required children of the swap_profilelist layout, a GridLayout and a
 * ScrollView, and wraps them together with the root RelativeLayout. inflate inflates unattached,
 * adds the root to the parent itself when asked, and then calls bind, which throws if either child
 * is absent.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.gridlayout.GridLayout;
import de.quadato.lupusec.R;

public final class SwapProfilelistBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final GridLayout menuList;

  @NonNull
  public final ScrollView scvAppSettingsMenu;

  public SwapProfilelistBinding(@NonNull RelativeLayout root, @NonNull GridLayout menuList,
      @NonNull ScrollView scvAppSettingsMenu) {
    this.root = root;
    this.menuList = menuList;
    this.scvAppSettingsMenu = scvAppSettingsMenu;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static SwapProfilelistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SwapProfilelistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout root itself, which bind needs; attaching is
    // then done by hand. Passing true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.swap_profilelist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SwapProfilelistBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets each failed lookup jump to a single error path, with id holding the
    // id that was not found.
    missingId: {
      id = R.id.menuList;
      GridLayout menuList = ViewBindings.findChildViewById(rootView, id);
      if (menuList == null) {
        break missingId;
      }

      id = R.id.scvAppSettingsMenu;
      ScrollView scvAppSettingsMenu = ViewBindings.findChildViewById(rootView, id);
      if (scvAppSettingsMenu == null) {
        break missingId;
      }

      return new SwapProfilelistBinding((RelativeLayout) rootView, menuList, scvAppSettingsMenu);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Example: if the ScrollView is absent, the message ends with the full resource name of
    // scvAppSettingsMenu.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
