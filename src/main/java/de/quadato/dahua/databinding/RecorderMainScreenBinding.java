/*
 * Binds the recorder_main_screen layout to typed references. inflate builds the view tree, bind
 * looks up each of thirteen required child views by id under the root, and the constructor stores
 * them with the root in final fields. Callers either inflate through this class or pass an already
 * inflated root to bind. Both routes end in bind, which returns a binding only when every lookup
 * succeeds and otherwise throws, naming the first id it could not find.
 */
package de.quadato.dahua.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.bottommenu.BottomMenuView;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.staticviewpager.StaticViewPager;
import de.quadato.dahua.R;

public final class RecorderMainScreenBinding implements ViewBinding {

  /**
   * The RelativeLayout that bind received as its root; getRoot hands back this same object.
   */
  @NonNull public final RelativeLayout rootView;

  @NonNull public final LinearButtonLayout btlGotoInformation;

  @NonNull public final LinearButtonLayout btlGotoMultiView;

  @NonNull public final BusyLayout bulLogin;

  @NonNull public final AppCompatImageButton imbCameraNext;

  @NonNull public final AppCompatImageButton imbCameraPrevious;

  @NonNull public final CustomImageView imgRecorder;

  @NonNull public final CustomImageView imgRecorderStatus;

  @NonNull public final LinearLayout infoContainer;

  @NonNull public final BottomMenuView menuView;

  @NonNull public final StaticViewPager svpCameras;

  @NonNull public final CustomTextView txtCameraPositionInfo;

  @NonNull public final CustomTextView txtRecorderIp;

  @NonNull public final CustomTextView txtRecorderName;

  public RecorderMainScreenBinding(
      @NonNull RelativeLayout rootView,
      @NonNull LinearButtonLayout btlGotoInformation,
      @NonNull LinearButtonLayout btlGotoMultiView,
      @NonNull BusyLayout bulLogin,
      @NonNull AppCompatImageButton imbCameraNext,
      @NonNull AppCompatImageButton imbCameraPrevious,
      @NonNull CustomImageView imgRecorder,
      @NonNull CustomImageView imgRecorderStatus,
      @NonNull LinearLayout infoContainer,
      @NonNull BottomMenuView menuView,
      @NonNull StaticViewPager svpCameras,
      @NonNull CustomTextView txtCameraPositionInfo,
      @NonNull CustomTextView txtRecorderIp,
      @NonNull CustomTextView txtRecorderName) {
    this.rootView = rootView;
    this.btlGotoInformation = btlGotoInformation;
    this.btlGotoMultiView = btlGotoMultiView;
    this.bulLogin = bulLogin;
    this.imbCameraNext = imbCameraNext;
    this.imbCameraPrevious = imbCameraPrevious;
    this.imgRecorder = imgRecorder;
    this.imgRecorderStatus = imgRecorderStatus;
    this.infoContainer = infoContainer;
    this.menuView = menuView;
    this.svpCameras = svpCameras;
    this.txtCameraPositionInfo = txtCameraPositionInfo;
    this.txtRecorderIp = txtRecorderIp;
    this.txtRecorderName = txtRecorderName;
  }

  /**
   * Satisfies ViewBinding with the narrower RelativeLayout type, so callers need no cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecorderMainScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is attached
    // nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecorderMainScreenBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false so the parent only supplies layout params; attaching
    // is done by hand below, which keeps the returned View the layout root rather than the parent.
    View root = inflater.inflate(R.layout.recorder_main_screen, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent fails here with NullPointerException, since parent
      // is not checked.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a RelativeLayout, or the cast in the return fails with ClassCastException
   * after all lookups have passed.
   */
  @NonNull
  public static RecorderMainScreenBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds its resource id.
    int id;
    missingId: {
      id = R.id.btl_Goto_Information;
      // Each lookup searches below rootView for the id and yields null when it is absent; the
      // order of these blocks decides which id is reported if several are missing, e.g. if both
      // bulLogin and menuView are absent, only bulLogin's name appears.
      LinearButtonLayout btlGotoInformation = ViewBindings.findChildViewById(rootView, id);
      if (btlGotoInformation == null) {
        break missingId;
      }

      id = R.id.btl_Goto_MultiView;
      LinearButtonLayout btlGotoMultiView = ViewBindings.findChildViewById(rootView, id);
      if (btlGotoMultiView == null) {
        break missingId;
      }

      id = R.id.bulLogin;
      BusyLayout bulLogin = ViewBindings.findChildViewById(rootView, id);
      if (bulLogin == null) {
        break missingId;
      }

      id = R.id.imbCameraNext;
      AppCompatImageButton imbCameraNext = ViewBindings.findChildViewById(rootView, id);
      if (imbCameraNext == null) {
        break missingId;
      }

      id = R.id.imbCameraPrevious;
      AppCompatImageButton imbCameraPrevious = ViewBindings.findChildViewById(rootView, id);
      if (imbCameraPrevious == null) {
        break missingId;
      }

      id = R.id.imgRecorder;
      CustomImageView imgRecorder = ViewBindings.findChildViewById(rootView, id);
      if (imgRecorder == null) {
        break missingId;
      }

      id = R.id.imgRecorderStatus;
      CustomImageView imgRecorderStatus = ViewBindings.findChildViewById(rootView, id);
      if (imgRecorderStatus == null) {
        break missingId;
      }

      id = R.id.infoContainer;
      LinearLayout infoContainer = ViewBindings.findChildViewById(rootView, id);
      if (infoContainer == null) {
        break missingId;
      }

      id = R.id.menuView;
      BottomMenuView menuView = ViewBindings.findChildViewById(rootView, id);
      if (menuView == null) {
        break missingId;
      }

      id = R.id.svpCameras;
      StaticViewPager svpCameras = ViewBindings.findChildViewById(rootView, id);
      if (svpCameras == null) {
        break missingId;
      }

      id = R.id.txtCameraPositionInfo;
      CustomTextView txtCameraPositionInfo = ViewBindings.findChildViewById(rootView, id);
      if (txtCameraPositionInfo == null) {
        break missingId;
      }

      id = R.id.txtRecorderIp;
      CustomTextView txtRecorderIp = ViewBindings.findChildViewById(rootView, id);
      if (txtRecorderIp == null) {
        break missingId;
      }

      id = R.id.txtRecorderName;
      CustomTextView txtRecorderName = ViewBindings.findChildViewById(rootView, id);
      if (txtRecorderName == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups returned a view, so every constructor argument is
      // non-null.
      return new RecorderMainScreenBinding((RelativeLayout) rootView, btlGotoInformation,
          btlGotoMultiView, bulLogin, imbCameraNext, imbCameraPrevious, imgRecorder,
          imgRecorderStatus, infoContainer, menuView, svpCameras, txtCameraPositionInfo,
          txtRecorderIp, txtRecorderName);
    }
    // id still holds the last value assigned before the break; getResourceName turns it into a
    // package:type/entry string, e.g. one ending in id/txtRecorderIp when only that view is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as NullPointerException, matching the null lookup that triggered it,
    // and is thrown rather than returning a partial binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
