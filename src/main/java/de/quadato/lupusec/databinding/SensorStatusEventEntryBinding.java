/*
 * Wraps a layout whose root is itself a CustomTextView, so there are no child ids to look up and
 * bind only checks and casts the root.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;

public final class SensorStatusEventEntryBinding implements ViewBinding {
  @NonNull
  public final CustomTextView rootView;

  public SensorStatusEventEntryBinding(@NonNull CustomTextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CustomTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SensorStatusEventEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SensorStatusEventEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand below; attachToParent true with a null parent throws from addView.
    View root = inflater.inflate(R.layout.sensor_status_event_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SensorStatusEventEntryBinding bind(@NonNull View rootView) {
    // Gives an explicit NullPointerException naming the argument instead of failing later; a
    // non-null root of another type fails on the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new SensorStatusEventEntryBinding((CustomTextView) rootView);
  }
}
