/*
 * Wraps a RelativeLayout root and its one required child image view, found by id. inflate creates
 * the layout and hands it to bind, which returns the wrapper or fails naming the missing view.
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

import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.lupusec.R;

public final class SensorRemovedViewBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final CustomImageView imgTopSymbol;

  public SensorRemovedViewBinding(@NonNull RelativeLayout rootView,
      @NonNull CustomImageView imgTopSymbol) {
    this.rootView = rootView;
    this.imgTopSymbol = imgTopSymbol;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SensorRemovedViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SensorRemovedViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself; when attachToParent is true it is added here,
    // so parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.sensor_removed_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SensorRemovedViewBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out of the labeled block with id still holding the failed id, so the
    // exception below names that view by its resource name.
    missingId: {
      id = R.id.imgTopSymbol;
      CustomImageView imgTopSymbol = ViewBindings.findChildViewById(rootView, id);
      if (imgTopSymbol == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout fails here with a ClassCastException.
      return new SensorRemovedViewBinding((RelativeLayout) rootView, imgTopSymbol);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
