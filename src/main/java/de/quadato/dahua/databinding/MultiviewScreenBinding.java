/*
 * Holds typed references to the views of the multiview_screen layout, all found by ID under one
 * RelativeLayout root. The inflate overloads create that layout and hand its root to bind, which
 * looks up each required child in a fixed order. When every lookup succeeds, bind passes the views
 * to the constructor. Otherwise it throws, naming the first ID it could not find. Every field is
 * final and set once, so a binding never changes after it is built.
 */
package de.quadato.dahua.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.bottommenu.BottomMenuView;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.spinningimagebutton.SpinningImageButton;
import de.quadato.common.views.staticviewpager.StaticViewPager;
import de.quadato.dahua.R;

/**
 * One instance belongs to one inflated layout; getRoot hands back the RelativeLayout that bind
 * received, not a parent it was added to.
 */
public final class MultiviewScreenBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final BusyLayout bulLogin;

  @NonNull
  public final AppCompatImageButton imbView2;

  @NonNull
  public final AppCompatImageButton imbView3;

  @NonNull
  public final AppCompatImageButton imbView4;

  @NonNull
  public final AppCompatImageButton imbView6;

  @NonNull
  public final AppCompatImageButton imbView9;

  @NonNull
  public final BottomMenuView recorderMenuView;

  @NonNull
  public final SpinningImageButton sibStream;

  @NonNull
  public final SpinningImageButton sibStretch;

  @NonNull
  public final StaticViewPager svpCameras;

  @NonNull
  public final RelativeLayout titleBar;

  @NonNull
  public final CustomTextView txtPageContent;

  /**
   * Stores the references exactly as given, with no checks of its own; the non-null guarantee
   * comes from bind, which only calls this after all twelve lookups succeed.
   */
  public MultiviewScreenBinding(@NonNull RelativeLayout rootView, @NonNull BusyLayout bulLogin,
                                 @NonNull AppCompatImageButton imbView2,
      @NonNull AppCompatImageButton imbView3, @NonNull AppCompatImageButton imbView4,
                                 @NonNull AppCompatImageButton imbView6,
      @NonNull AppCompatImageButton imbView9, @NonNull BottomMenuView recorderMenuView,
      @NonNull SpinningImageButton sibStream, @NonNull SpinningImageButton sibStretch,
                                 @NonNull StaticViewPager svpCameras,
      @NonNull RelativeLayout titleBar, @NonNull CustomTextView txtPageContent) {
    this.rootView = rootView;
    this.bulLogin = bulLogin;
    this.imbView2 = imbView2;
    this.imbView3 = imbView3;
    this.imbView4 = imbView4;
    this.imbView6 = imbView6;
    this.imbView9 = imbView9;
    this.recorderMenuView = recorderMenuView;
    this.sibStream = sibStream;
    this.sibStretch = sibStretch;
    this.svpCameras = svpCameras;
    this.titleBar = titleBar;
    this.txtPageContent = txtPageContent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MultiviewScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and false, the layout is inflated without layout params from any parent
    // and stays detached until the caller adds getRoot() somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MultiviewScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and adding the view afterwards makes root the layout's own top view;
    // inflating with true would return the parent instead, and the cast in bind would then apply
    // to the wrong view.
    View root = inflater.inflate(R.layout.multiview_screen, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MultiviewScreenBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so that after a break the error message names the
    // view that was missing.
    int id;
    // Any null lookup breaks out of this labeled block and falls through to the throw below, so
    // reaching the return means all twelve views were found.
    missingId: {
      id = R.id.bulLogin;
      // findChildViewById searches within rootView and returns null when no view carries the ID;
      // the same test repeats for each view below.
      BusyLayout bulLogin = ViewBindings.findChildViewById(rootView, id);
      if (bulLogin == null) {
        break missingId;
      }

      id = R.id.imbView2;
      AppCompatImageButton imbView2 = ViewBindings.findChildViewById(rootView, id);
      if (imbView2 == null) {
        break missingId;
      }

      id = R.id.imbView3;
      AppCompatImageButton imbView3 = ViewBindings.findChildViewById(rootView, id);
      if (imbView3 == null) {
        break missingId;
      }

      id = R.id.imbView4;
      AppCompatImageButton imbView4 = ViewBindings.findChildViewById(rootView, id);
      if (imbView4 == null) {
        break missingId;
      }

      id = R.id.imbView6;
      AppCompatImageButton imbView6 = ViewBindings.findChildViewById(rootView, id);
      if (imbView6 == null) {
        break missingId;
      }

      id = R.id.imbView9;
      AppCompatImageButton imbView9 = ViewBindings.findChildViewById(rootView, id);
      if (imbView9 == null) {
        break missingId;
      }

      id = R.id.recorderMenuView;
      BottomMenuView recorderMenuView = ViewBindings.findChildViewById(rootView, id);
      if (recorderMenuView == null) {
        break missingId;
      }

      id = R.id.sibStream;
      SpinningImageButton sibStream = ViewBindings.findChildViewById(rootView, id);
      if (sibStream == null) {
        break missingId;
      }

      id = R.id.sibStretch;
      SpinningImageButton sibStretch = ViewBindings.findChildViewById(rootView, id);
      if (sibStretch == null) {
        break missingId;
      }

      id = R.id.svpCameras;
      StaticViewPager svpCameras = ViewBindings.findChildViewById(rootView, id);
      if (svpCameras == null) {
        break missingId;
      }

      id = R.id.titleBar;
      RelativeLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.txtPageContent;
      CustomTextView txtPageContent = ViewBindings.findChildViewById(rootView, id);
      if (txtPageContent == null) {
        break missingId;
      }

      // rootView must itself be a RelativeLayout, or this cast throws a ClassCastException even
      // when every child was found.
      return new MultiviewScreenBinding((RelativeLayout) rootView, bulLogin, imbView2, imbView3,
          imbView4, imbView6, imbView9, recorderMenuView, sibStream, sibStretch, svpCameras,
          titleBar, txtPageContent);
    }
    // getResourceName turns the numeric ID into its "package:id/name" form, which makes the
    // exception readable, for example ending in "id/sibStream" when that button is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
