/*
 * Binds the walk_test_screen layout's RelativeLayout root and eleven named child views (layouts,
 * an image, a progress bar, a snap scroll view, a switch and a title bar) to final typed fields.
 * Both inflate overloads produce the view tree and hand it to bind. bind looks up each required
 * child in a fixed order and stops at the first one that is missing, so a holder only ever exists
 * with every field resolved. A missing child becomes a NullPointerException naming its resource.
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

import de.quadato.common.views.colorprogressbar.ColorProgressBar;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.lupusec.R;

public final class WalkTestScreenBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final CustomImageView imgPushTopSymbol;

  @NonNull
  public final LinearLayout invalidatorLayout;

  @NonNull
  public final ColorProgressBar prbWalking;

  @NonNull
  public final LinearLayout pushLayout;

  @NonNull
  public final LinearLayout scrollContent;

  @NonNull
  public final LinearLayout sensorTestContainer;

  @NonNull
  public final SnapScrollView ssvWalkTest;

  @NonNull
  public final SwitchButton swbWalking;

  @NonNull
  public final LinearLayout testLayout;

  @NonNull
  public final TitleBarView titleBar;

  @NonNull
  public final RelativeLayout walkLayout;

  /**
   * The constructor only stores references and checks nothing. bind is the path that guarantees
   * each argument was actually found before it is called.
   */
  public WalkTestScreenBinding(@NonNull RelativeLayout rootView,
      @NonNull CustomImageView imgPushTopSymbol, @NonNull LinearLayout invalidatorLayout,
      @NonNull ColorProgressBar prbWalking, @NonNull LinearLayout pushLayout,
      @NonNull LinearLayout scrollContent, @NonNull LinearLayout sensorTestContainer,
      @NonNull SnapScrollView ssvWalkTest, @NonNull SwitchButton swbWalking,
      @NonNull LinearLayout testLayout, @NonNull TitleBarView titleBar,
      @NonNull RelativeLayout walkLayout) {
    this.rootView = rootView;
    this.imgPushTopSymbol = imgPushTopSymbol;
    this.invalidatorLayout = invalidatorLayout;
    this.prbWalking = prbWalking;
    this.pushLayout = pushLayout;
    this.scrollContent = scrollContent;
    this.sensorTestContainer = sensorTestContainer;
    this.ssvWalkTest = ssvWalkTest;
    this.swbWalking = swbWalking;
    this.testLayout = testLayout;
    this.titleBar = titleBar;
    this.walkLayout = walkLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WalkTestScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WalkTestScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false means the inflater uses parent only to build layout parameters for the root.
    // Attachment is the optional addView below, which throws NullPointerException if
    // attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.walk_test_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WalkTestScreenBinding bind(@NonNull View rootView) {
    // The single id variable is overwritten before each lookup, so at a break it holds the id of
    // the view that was just missed. Because lookups run top to bottom, only the first missing
    // view is reported. If both prbWalking and titleBar were absent, id would still be
    // R.id.prbWalking when the break happens, and the message would name only that one.
    int id;
    missingId: {
      id = R.id.imgPushTopSymbol;
      // Each lookup searches below rootView by id. The result type comes from the variable's
      // declared type, so a view with the right id but the wrong class fails with
      // ClassCastException, not the missing-view error.
      CustomImageView imgPushTopSymbol = ViewBindings.findChildViewById(rootView, id);
      if (imgPushTopSymbol == null) {
        break missingId;
      }

      id = R.id.invalidatorLayout;
      LinearLayout invalidatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (invalidatorLayout == null) {
        break missingId;
      }

      id = R.id.prbWalking;
      ColorProgressBar prbWalking = ViewBindings.findChildViewById(rootView, id);
      if (prbWalking == null) {
        break missingId;
      }

      id = R.id.pushLayout;
      LinearLayout pushLayout = ViewBindings.findChildViewById(rootView, id);
      if (pushLayout == null) {
        break missingId;
      }

      id = R.id.scrollContent;
      LinearLayout scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.sensorTestContainer;
      LinearLayout sensorTestContainer = ViewBindings.findChildViewById(rootView, id);
      if (sensorTestContainer == null) {
        break missingId;
      }

      id = R.id.ssvWalkTest;
      SnapScrollView ssvWalkTest = ViewBindings.findChildViewById(rootView, id);
      if (ssvWalkTest == null) {
        break missingId;
      }

      id = R.id.swbWalking;
      SwitchButton swbWalking = ViewBindings.findChildViewById(rootView, id);
      if (swbWalking == null) {
        break missingId;
      }

      id = R.id.testLayout;
      LinearLayout testLayout = ViewBindings.findChildViewById(rootView, id);
      if (testLayout == null) {
        break missingId;
      }

      id = R.id.titleBar;
      TitleBarView titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // walkLayout is checked last, so it is reported only when every earlier view was found.
      id = R.id.walkLayout;
      RelativeLayout walkLayout = ViewBindings.findChildViewById(rootView, id);
      if (walkLayout == null) {
        break missingId;
      }

      // The root itself is cast unchecked to RelativeLayout. This is reached only after all eleven
      // lookups succeed, so no field of the new holder is null.
      return new WalkTestScreenBinding((RelativeLayout) rootView, imgPushTopSymbol,
          invalidatorLayout, prbWalking, pushLayout, scrollContent, sensorTestContainer, ssvWalkTest,
          swbWalking, testLayout, titleBar, walkLayout);
    }
    // Reached only through a break. getResourceName turns the stored id into a name of the form
    // package:id/entry for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
