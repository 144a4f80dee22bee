/*
 * Gives typed, final references to the wizard_frame layout: a LinearLayout root holding a
 * BusyLayout stored as bulMain, a WizardTitleBarView and a WizardViewPager. The inflate overloads
 * inflate the layout, optionally attach it, and pass the root to bind. bind looks up the three
 * children in order and builds the binding only when all are present; otherwise it throws a
 * NullPointerException naming the first missing id.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.titlebarview.WizardTitleBarView;
import de.quadato.common.views.wizardviewpager.WizardViewPager;
import de.quadato.lupusec.R;

public final class WizardFrameBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final BusyLayout bulMain;

  @NonNull
  public final WizardTitleBarView titleBar;

  @NonNull
  public final WizardViewPager viewPager;

  public WizardFrameBinding(@NonNull LinearLayout rootView, @NonNull BusyLayout bulMain,
      @NonNull WizardTitleBarView titleBar, @NonNull WizardViewPager viewPager) {
    this.rootView = rootView;
    this.bulMain = bulMain;
    this.titleBar = titleBar;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WizardFrameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WizardFrameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params here while attaching stays off. With attachToParent true,
    // addView is called on parent, which must then be non-null.
    View root = inflater.inflate(R.layout.wizard_frame, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WizardFrameBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found, for the error message.
    int id;
    // A failed lookup breaks to the code after this block. For example, if titleBar is absent, id
    // still holds R.id.titleBar and viewPager is never searched.
    missingId: {
      id = R.id.bulMain;
      BusyLayout bulMain = ViewBindings.findChildViewById(rootView, id);
      if (bulMain == null) {
        break missingId;
      }

      id = R.id.titleBar;
      WizardTitleBarView titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.viewPager;
      WizardViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new WizardFrameBinding((LinearLayout) rootView, bulMain, titleBar, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
