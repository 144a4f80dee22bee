/*
 * Binds the plain dimmer cell layout, whose root is a TileContainer. The binding exposes no child
 * views, so bind only checks for null and casts.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.quadato.lupusec.R;
import de.quadato.lupusec.views.tilecontainer.TileContainer;

public final class CellviewDimmerBinding implements ViewBinding {
  @NonNull
  public final TileContainer rootTileContainer;

  public CellviewDimmerBinding(@NonNull TileContainer rootTileContainer) {
    this.rootTileContainer = rootTileContainer;
  }

  @Override
  @NonNull
  public TileContainer getRoot() {
    return rootTileContainer;
  }

  @NonNull
  public static CellviewDimmerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellviewDimmerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // There are no children to resolve, so bind needs only the inflated root.
    View root = inflater.inflate(R.layout.cellview_dimmer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellviewDimmerBinding bind(@NonNull View rootView) {
    // The explicit check throws a NullPointerException naming rootView before the cast. A root
    // that is not a TileContainer fails with a ClassCastException instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new CellviewDimmerBinding((TileContainer) rootView);
  }
}
