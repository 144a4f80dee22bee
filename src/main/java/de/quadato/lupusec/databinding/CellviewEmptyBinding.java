/*
 * Binds the empty cell layout, whose root is a TileContainer with no children exposed. bind
 * therefore only checks for null and casts the root.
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

public final class CellviewEmptyBinding implements ViewBinding {
  @NonNull
  public final TileContainer rootTileContainer;

  public CellviewEmptyBinding(@NonNull TileContainer rootTileContainer) {
    this.rootTileContainer = rootTileContainer;
  }

  @Override
  @NonNull
  public TileContainer getRoot() {
    return rootTileContainer;
  }

  @NonNull
  public static CellviewEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellviewEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout params here, and attaching happens after inflation.
    View root = inflater.inflate(R.layout.cellview_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellviewEmptyBinding bind(@NonNull View rootView) {
    // Null fails here with a message naming rootView. A non-TileContainer root fails at the cast
    // with a ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new CellviewEmptyBinding((TileContainer) rootView);
  }
}
