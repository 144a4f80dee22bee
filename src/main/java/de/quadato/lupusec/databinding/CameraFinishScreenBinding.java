/*
 * Holds typed references to the views of the camera_finish_screen layout, so callers need no
 * lookups of their own. Either inflate overload inflates that layout and hands its root to bind,
 * and bind can also be called directly with a root inflated elsewhere. bind resolves twenty-three
 * child ids in a fixed order, casts the root to RelativeLayout and passes everything to the
 * constructor, so every field of an instance built this way is set. If the layout lacks one of
 * these ids, bind throws a NullPointerException naming that id.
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

import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.common.views.switchview.Switch;
import de.quadato.common.views.textbox.PasswordBox;
import de.quadato.lupusec.R;

/**
 * Every field is public final and assigned once in the constructor, so the references never change
 * for the life of the binding, though the views they point to stay mutable.
 */
public final class CameraFinishScreenBinding implements ViewBinding {
  /**
   * The view bind received, narrowed to RelativeLayout; getRoot returns this same object.
   */
  @NonNull
  public final RelativeLayout rootView;

  /**
   * Like every child field below, this is found beneath rootView by its matching R.id in bind, and
   * it is never null in an instance that bind built.
   */
  @NonNull
  public final SnapScrollView camerasScrollView;

  @NonNull
  public final RelativeLayout channelLayout;

  @NonNull
  public final LinearLayout editCameraLayout;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final CustomImageView imgTopSymbol;

  @NonNull
  public final RelativeLayout naviLayout;

  @NonNull
  public final LinearLayout scrollContent;

  /**
   * Switch is the type imported from the common views package, not android.widget.Switch, so code
   * using this field must call that class's API.
   */
  @NonNull
  public final Switch swiProxy;

  @NonNull
  public final CustomTextView txtChannel;

  @NonNull
  public final CustomTextView txtHeaderChannel;

  @NonNull
  public final CustomTextView txtHeaderName;

  @NonNull
  public final CustomTextView txtHeaderPassw;

  @NonNull
  public final CustomTextView txtHeaderType;

  @NonNull
  public final CustomTextView txtHeaderUri;

  @NonNull
  public final CustomTextView txtHeaderUser;

  @NonNull
  public final CustomTextView txtName;

  /**
   * Typed as PasswordBox, unlike the other txt fields, which are CustomTextView; callers must use
   * the PasswordBox API here.
   */
  @NonNull
  public final PasswordBox txtPassw;

  @NonNull
  public final CustomTextView txtProxy;

  @NonNull
  public final CustomTextView txtType;

  @NonNull
  public final CustomTextView txtUri;

  @NonNull
  public final CustomTextView txtUser;

  @NonNull
  public final RelativeLayout userDataLayout;

  @NonNull
  public final RelativeLayout userLayout;

  /**
   * Stores the references without any checks, because the NonNull marks are only annotations;
   * callers other than bind must supply real views themselves. Parameter order follows field order
   * and the argument order used in bind.
   */
  public CameraFinishScreenBinding(@NonNull RelativeLayout rootView,
      @NonNull SnapScrollView camerasScrollView, @NonNull RelativeLayout channelLayout,
      @NonNull LinearLayout editCameraLayout, @NonNull LinearLayout headerLayout,
      @NonNull CustomImageView imgTopSymbol, @NonNull RelativeLayout naviLayout,
      @NonNull LinearLayout scrollContent, @NonNull Switch swiProxy,
      @NonNull CustomTextView txtChannel, @NonNull CustomTextView txtHeaderChannel,
      @NonNull CustomTextView txtHeaderName, @NonNull CustomTextView txtHeaderPassw,
      @NonNull CustomTextView txtHeaderType, @NonNull CustomTextView txtHeaderUri,
      @NonNull CustomTextView txtHeaderUser, @NonNull CustomTextView txtName,
      @NonNull PasswordBox txtPassw, @NonNull CustomTextView txtProxy,
      @NonNull CustomTextView txtType, @NonNull CustomTextView txtUri,
      @NonNull CustomTextView txtUser, @NonNull RelativeLayout userDataLayout,
      @NonNull RelativeLayout userLayout) {
    this.rootView = rootView;
    this.camerasScrollView = camerasScrollView;
    this.channelLayout = channelLayout;
    this.editCameraLayout = editCameraLayout;
    this.headerLayout = headerLayout;
    this.imgTopSymbol = imgTopSymbol;
    this.naviLayout = naviLayout;
    this.scrollContent = scrollContent;
    this.swiProxy = swiProxy;
    this.txtChannel = txtChannel;
    this.txtHeaderChannel = txtHeaderChannel;
    this.txtHeaderName = txtHeaderName;
    this.txtHeaderPassw = txtHeaderPassw;
    this.txtHeaderType = txtHeaderType;
    this.txtHeaderUri = txtHeaderUri;
    this.txtHeaderUser = txtHeaderUser;
    this.txtName = txtName;
    this.txtPassw = txtPassw;
    this.txtProxy = txtProxy;
    this.txtType = txtType;
    this.txtUri = txtUri;
    this.txtUser = txtUser;
    this.userDataLayout = userDataLayout;
    this.userLayout = userLayout;
  }

  /**
   * Narrows the View return type of ViewBinding.getRoot to RelativeLayout, so callers can use
   * layout-specific methods without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root gets no LayoutParams from a parent, and
   * the caller must add it to a view tree to show it.
   */
  @NonNull
  public static CameraFinishScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraFinishScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that parent, when given, only shapes the root's LayoutParams.
    // Adding the root is left to the explicit step below.
    View root = inflater.inflate(R.layout.camera_finish_screen, parent, false);
    // When attachToParent is true, parent must not be null, or addView throws a
    // NullPointerException. The root is added as the parent's last child.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any add, so a missing id still throws even though the root is already
    // attached to parent.
    return bind(root);
  }

  /**
   * rootView must be the top of a tree holding every id below, because the search looks only
   * beneath it. rootView itself must also be a RelativeLayout.
   */
  @NonNull
  public static CameraFinishScreenBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Each failed lookup breaks out of this labeled block while id still holds the id that failed.
    // The success path leaves only through the return inside.
    missingId: {
      // Lookups follow field order. If txtPassw and txtUri are both missing, the block breaks at
      // txtPassw, so only that name is reported and txtUri is never searched.
      id = R.id.camerasScrollView;
      SnapScrollView camerasScrollView = ViewBindings.findChildViewById(rootView, id);
      if (camerasScrollView == null) {
        break missingId;
      }

      id = R.id.channelLayout;
      RelativeLayout channelLayout = ViewBindings.findChildViewById(rootView, id);
      if (channelLayout == null) {
        break missingId;
      }

      id = R.id.editCameraLayout;
      LinearLayout editCameraLayout = ViewBindings.findChildViewById(rootView, id);
      if (editCameraLayout == null) {
        break missingId;
      }

      id = R.id.headerLayout;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.imgTopSymbol;
      CustomImageView imgTopSymbol = ViewBindings.findChildViewById(rootView, id);
      if (imgTopSymbol == null) {
        break missingId;
      }

      id = R.id.naviLayout;
      RelativeLayout naviLayout = ViewBindings.findChildViewById(rootView, id);
      if (naviLayout == null) {
        break missingId;
      }

      id = R.id.scrollContent;
      LinearLayout scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.swiProxy;
      Switch swiProxy = ViewBindings.findChildViewById(rootView, id);
      if (swiProxy == null) {
        break missingId;
      }

      id = R.id.txtChannel;
      CustomTextView txtChannel = ViewBindings.findChildViewById(rootView, id);
      if (txtChannel == null) {
        break missingId;
      }

      id = R.id.txtHeaderChannel;
      CustomTextView txtHeaderChannel = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderChannel == null) {
        break missingId;
      }

      id = R.id.txtHeaderName;
      CustomTextView txtHeaderName = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderName == null) {
        break missingId;
      }

      id = R.id.txtHeaderPassw;
      CustomTextView txtHeaderPassw = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderPassw == null) {
        break missingId;
      }

      id = R.id.txtHeaderType;
      CustomTextView txtHeaderType = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderType == null) {
        break missingId;
      }

      id = R.id.txtHeaderUri;
      CustomTextView txtHeaderUri = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderUri == null) {
        break missingId;
      }

      id = R.id.txtHeaderUser;
      CustomTextView txtHeaderUser = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderUser == null) {
        break missingId;
      }

      id = R.id.txtName;
      CustomTextView txtName = ViewBindings.findChildViewById(rootView, id);
      if (txtName == null) {
        break missingId;
      }

      id = R.id.txtPassw;
      PasswordBox txtPassw = ViewBindings.findChildViewById(rootView, id);
      if (txtPassw == null) {
        break missingId;
      }

      id = R.id.txtProxy;
      CustomTextView txtProxy = ViewBindings.findChildViewById(rootView, id);
      if (txtProxy == null) {
        break missingId;
      }

      id = R.id.txtType;
      CustomTextView txtType = ViewBindings.findChildViewById(rootView, id);
      if (txtType == null) {
        break missingId;
      }

      id = R.id.txtUri;
      CustomTextView txtUri = ViewBindings.findChildViewById(rootView, id);
      if (txtUri == null) {
        break missingId;
      }

      id = R.id.txtUser;
      CustomTextView txtUser = ViewBindings.findChildViewById(rootView, id);
      if (txtUser == null) {
        break missingId;
      }

      id = R.id.userDataLayout;
      RelativeLayout userDataLayout = ViewBindings.findChildViewById(rootView, id);
      if (userDataLayout == null) {
        break missingId;
      }

      id = R.id.userLayout;
      RelativeLayout userLayout = ViewBindings.findChildViewById(rootView, id);
      if (userLayout == null) {
        break missingId;
      }

      // The cast runs only after all twenty-three lookups succeed, so a root that is not a
      // RelativeLayout fails here with a ClassCastException rather than the missing-id message.
      return new CameraFinishScreenBinding((RelativeLayout) rootView, camerasScrollView,
          channelLayout, editCameraLayout, headerLayout, imgTopSymbol, naviLayout, scrollContent,
          swiProxy, txtChannel, txtHeaderChannel, txtHeaderName, txtHeaderPassw, txtHeaderType,
          txtHeaderUri, txtHeaderUser, txtName, txtPassw, txtProxy, txtType, txtUri, txtUser,
          userDataLayout, userLayout);
    }
    // Turns the failing numeric id into its full resource name. For example, a missing txtProxy
    // yields a string of the form package:id/txtProxy.
    String missingId = rootView.getResources().getResourceName(id);
    // Because NullPointerException is unchecked, callers of inflate or bind need no throws clause,
    // but an incomplete layout crashes at the call unless it is caught.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
