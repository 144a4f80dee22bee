/*
 * Gives typed access to the views of the datenschutz_screen layout: a LinearLayout root holding
 * two buttons, a TitleBarView and a text view. inflate builds the tree and hands its root to bind.
 * bind looks up all four children by id and returns a binding only when every one is present;
 * otherwise it throws an exception naming the first one missing.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.lupusec.R;

public final class DatenschutzScreenBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnAccept;

  @NonNull
  public final AppCompatButton btnDecline;

  @NonNull
  public final TitleBarView titleBar;

  @NonNull
  public final CustomTextView txtDatenschutz;

  /**
   * btnAccept and btnDecline share a type, so swapping those two arguments compiles but puts each
   * button in the other's field.
   */
  public DatenschutzScreenBinding(@NonNull LinearLayout rootView, @NonNull AppCompatButton btnAccept,
      @NonNull AppCompatButton btnDecline, @NonNull TitleBarView titleBar,
      @NonNull CustomTextView txtDatenschutz) {
    this.rootView = rootView;
    this.btnAccept = btnAccept;
    this.btnDecline = btnDecline;
    this.titleBar = titleBar;
    this.txtDatenschutz = txtDatenschutz;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DatenschutzScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout_ attributes give no layout params, so the caller
    // supplies them when placing the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DatenschutzScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the returned view is the LinearLayout root bind expects.
    // Attaching happens below and needs a non-null parent.
    View root = inflater.inflate(R.layout.datenschutz_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DatenschutzScreenBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id kept for the error message.
    int id;
    // The order is alphabetical: btnAccept is checked before titleBar, so if both are absent the
    // message names btnAccept.
    missingId: {
      id = R.id.btnAccept;
      AppCompatButton btnAccept = ViewBindings.findChildViewById(rootView, id);
      if (btnAccept == null) {
        break missingId;
      }

      id = R.id.btnDecline;
      AppCompatButton btnDecline = ViewBindings.findChildViewById(rootView, id);
      if (btnDecline == null) {
        break missingId;
      }

      id = R.id.titleBar;
      TitleBarView titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.txtDatenschutz;
      CustomTextView txtDatenschutz = ViewBindings.findChildViewById(rootView, id);
      if (txtDatenschutz == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, and only after all four
      // lookups succeed.
      return new DatenschutzScreenBinding((LinearLayout) rootView, btnAccept, btnDecline, titleBar,
          txtDatenschutz);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
