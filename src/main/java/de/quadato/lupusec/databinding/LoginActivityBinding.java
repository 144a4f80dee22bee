/*
 * Wraps the login_activity layout, whose top-level view is itself a BusyLayout, so getRoot returns
 * that type directly. inflate builds the view tree and passes it to bind, which casts and wraps
 * it.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.lupusec.R;

public final class LoginActivityBinding implements ViewBinding {
  @NonNull
  public final BusyLayout root;

  @NonNull
  public final BusyLayout rootView;

  public LoginActivityBinding(@NonNull BusyLayout root, @NonNull BusyLayout rootView) {
    this.root = root;
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public BusyLayout getRoot() {
    return root;
  }

  @NonNull
  public static LoginActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false still lets parent supply layout params; attaching is done below, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.login_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginActivityBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root and rootView fields end up pointing to this same object; any other root type fails
    // the cast.
    BusyLayout busyLayout = (BusyLayout) rootView;

    return new LoginActivityBinding((BusyLayout) rootView, busyLayout);
  }
}
