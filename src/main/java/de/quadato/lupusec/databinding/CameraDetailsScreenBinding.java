/*
 * Holds direct references to the widgets of the camera details layout, so screen code can reach
 * them without repeated lookups. A caller either inflates the layout through one of the inflate
 * methods, which both end in bind, or passes an already inflated root straight to bind. bind
 * resolves each of the thirty child views by ID. Only when all thirty are present does it call the
 * constructor, which just stores the references. getRoot then hands back the RelativeLayout root
 * that everything hangs from.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.commondialogview.CommonDialogView;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.common.views.switchview.Switch;
import de.quadato.common.views.textbox.TextBox;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.lupusec.R;

/**
 * Every field is final and set once in the constructor, so a binding stays tied to the one view
 * tree it was built from. Inflating the layout again needs a new binding.
 */
public final class CameraDetailsScreenBinding implements ViewBinding {
  /**
   * The outermost view of the layout. bind casts the view it receives to RelativeLayout, so a
   * layout whose root is another type fails there with a ClassCastException.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final CustomImageView btnDiscovery;

  @NonNull
  public final BusyLayout bulMain;

  @NonNull
  public final SnapScrollView camerasScrollView;

  @NonNull
  public final CommonDialogView cdvDialog;

  @NonNull
  public final RelativeLayout channelLayout;

  @NonNull
  public final RelativeLayout debugLayout;

  @NonNull
  public final LinearLayout editCameraLayout;

  @NonNull
  public final CustomImageView imgPlus;

  @NonNull
  public final CustomImageView imgTopSymbol;

  @NonNull
  public final LinearLayout scrollContent;

  @NonNull
  public final Spinner spnChannel;

  @NonNull
  public final Spinner spnFound;

  /**
   * Switch here is the common views package's own class, as the import shows, not
   * android.widget.Switch.
   */
  @NonNull
  public final Switch swiProxy;

  @NonNull
  public final TitleBarView titleBar;

  @NonNull
  public final TextBox txbName;

  @NonNull
  public final TextBox txbPassw;

  @NonNull
  public final TextBox txbUri;

  @NonNull
  public final TextBox txbUser;

  @NonNull
  public final CustomTextView txtError;

  @NonNull
  public final CustomTextView txtHeaderChannel;

  @NonNull
  public final CustomTextView txtHeaderFound;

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
  public final CustomTextView txtProxy;

  @NonNull
  public final CustomTextView txtType;

  @NonNull
  public final RelativeLayout userDataLayout;

  @NonNull
  public final RelativeLayout userLayout;

  public CameraDetailsScreenBinding(@NonNull RelativeLayout rootView,
      @NonNull CustomImageView btnDiscovery, @NonNull BusyLayout bulMain,
      @NonNull SnapScrollView camerasScrollView, @NonNull CommonDialogView cdvDialog,
      @NonNull RelativeLayout channelLayout, @NonNull RelativeLayout debugLayout,
      @NonNull LinearLayout editCameraLayout, @NonNull CustomImageView imgPlus,
      @NonNull CustomImageView imgTopSymbol, @NonNull LinearLayout scrollContent,
      @NonNull Spinner spnChannel, @NonNull Spinner spnFound, @NonNull Switch swiProxy,
      @NonNull TitleBarView titleBar, @NonNull TextBox txbName, @NonNull TextBox txbPassw,
      @NonNull TextBox txbUri, @NonNull TextBox txbUser, @NonNull CustomTextView txtError,
      @NonNull CustomTextView txtHeaderChannel, @NonNull CustomTextView txtHeaderFound,
      @NonNull CustomTextView txtHeaderName, @NonNull CustomTextView txtHeaderPassw,
      @NonNull CustomTextView txtHeaderType, @NonNull CustomTextView txtHeaderUri,
      @NonNull CustomTextView txtHeaderUser, @NonNull CustomTextView txtProxy,
      @NonNull CustomTextView txtType, @NonNull RelativeLayout userDataLayout,
      @NonNull RelativeLayout userLayout) {
    this.rootView = rootView;
    this.btnDiscovery = btnDiscovery;
    this.bulMain = bulMain;
    this.camerasScrollView = camerasScrollView;
    this.cdvDialog = cdvDialog;
    this.channelLayout = channelLayout;
    this.debugLayout = debugLayout;
    this.editCameraLayout = editCameraLayout;
    this.imgPlus = imgPlus;
    this.imgTopSymbol = imgTopSymbol;
    this.scrollContent = scrollContent;
    this.spnChannel = spnChannel;
    this.spnFound = spnFound;
    this.swiProxy = swiProxy;
    this.titleBar = titleBar;
    this.txbName = txbName;
    this.txbPassw = txbPassw;
    this.txbUri = txbUri;
    this.txbUser = txbUser;
    this.txtError = txtError;
    this.txtHeaderChannel = txtHeaderChannel;
    this.txtHeaderFound = txtHeaderFound;
    this.txtHeaderName = txtHeaderName;
    this.txtHeaderPassw = txtHeaderPassw;
    this.txtHeaderType = txtHeaderType;
    this.txtHeaderUri = txtHeaderUri;
    this.txtHeaderUser = txtHeaderUser;
    this.txtProxy = txtProxy;
    this.txtType = txtType;
    this.userDataLayout = userDataLayout;
    this.userLayout = userLayout;
  }

  /**
   * Returns the narrower RelativeLayout type instead of plain View, which the ViewBinding
   * interface allows as a covariant return.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraDetailsScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating without a container: no parent layout params are applied and the
    // view is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraDetailsScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false for attachToRoot lets parent contribute layout params while the returned view
    // stays the layout's own root. If true were passed, inflate would return the parent, and bind
    // would look for the children in the wrong tree and cast the wrong view.
    View root = inflater.inflate(R.layout.camera_details_screen, parent, false);
    // When attachToParent is true, parent must not be null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraDetailsScreenBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the ID of the
    // lookup that failed.
    int id;
    // Lookups run in a fixed order, and the first null breaks out of this block, skipping the
    // remaining lookups and the construction. Control can only leave the block through a break,
    // because its last statement is a return.
    missingId: {
      id = R.id.btnDiscovery;
      // findChildViewById searches the views below rootView for the ID and returns null when
      // nothing matches. The generic result is cast to the declared widget type on assignment, so
      // a view of another type carrying that ID fails with a ClassCastException.
      CustomImageView btnDiscovery = ViewBindings.findChildViewById(rootView, id);
      if (btnDiscovery == null) {
        break missingId;
      }

      id = R.id.bulMain;
      BusyLayout bulMain = ViewBindings.findChildViewById(rootView, id);
      if (bulMain == null) {
        break missingId;
      }

      id = R.id.camerasScrollView;
      SnapScrollView camerasScrollView = ViewBindings.findChildViewById(rootView, id);
      if (camerasScrollView == null) {
        break missingId;
      }

      id = R.id.cdvDialog;
      CommonDialogView cdvDialog = ViewBindings.findChildViewById(rootView, id);
      if (cdvDialog == null) {
        break missingId;
      }

      id = R.id.channelLayout;
      RelativeLayout channelLayout = ViewBindings.findChildViewById(rootView, id);
      if (channelLayout == null) {
        break missingId;
      }

      id = R.id.debugLayout;
      RelativeLayout debugLayout = ViewBindings.findChildViewById(rootView, id);
      if (debugLayout == null) {
        break missingId;
      }

      id = R.id.editCameraLayout;
      LinearLayout editCameraLayout = ViewBindings.findChildViewById(rootView, id);
      if (editCameraLayout == null) {
        break missingId;
      }

      id = R.id.imgPlus;
      CustomImageView imgPlus = ViewBindings.findChildViewById(rootView, id);
      if (imgPlus == null) {
        break missingId;
      }

      id = R.id.imgTopSymbol;
      CustomImageView imgTopSymbol = ViewBindings.findChildViewById(rootView, id);
      if (imgTopSymbol == null) {
        break missingId;
      }

      id = R.id.scrollContent;
      LinearLayout scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.spnChannel;
      Spinner spnChannel = ViewBindings.findChildViewById(rootView, id);
      if (spnChannel == null) {
        break missingId;
      }

      // For example, if the layout had no spnFound, the eleven lookups before it succeed, id
      // becomes R.id.spnFound, this check breaks out, and the thrown message names spnFound.
      id = R.id.spnFound;
      Spinner spnFound = ViewBindings.findChildViewById(rootView, id);
      if (spnFound == null) {
        break missingId;
      }

      id = R.id.swiProxy;
      Switch swiProxy = ViewBindings.findChildViewById(rootView, id);
      if (swiProxy == null) {
        break missingId;
      }

      id = R.id.titleBar;
      TitleBarView titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.txbName;
      TextBox txbName = ViewBindings.findChildViewById(rootView, id);
      if (txbName == null) {
        break missingId;
      }

      id = R.id.txbPassw;
      TextBox txbPassw = ViewBindings.findChildViewById(rootView, id);
      if (txbPassw == null) {
        break missingId;
      }

      id = R.id.txbUri;
      TextBox txbUri = ViewBindings.findChildViewById(rootView, id);
      if (txbUri == null) {
        break missingId;
      }

      id = R.id.txbUser;
      TextBox txbUser = ViewBindings.findChildViewById(rootView, id);
      if (txbUser == null) {
        break missingId;
      }

      id = R.id.txtError;
      CustomTextView txtError = ViewBindings.findChildViewById(rootView, id);
      if (txtError == null) {
        break missingId;
      }

      id = R.id.txtHeaderChannel;
      CustomTextView txtHeaderChannel = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderChannel == null) {
        break missingId;
      }

      id = R.id.txtHeaderFound;
      CustomTextView txtHeaderFound = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderFound == null) {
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

      // Reached only when all thirty lookups returned non-null. The arguments follow the
      // constructor's parameter order and must stay in step with it when views are added or
      // removed.
      return new CameraDetailsScreenBinding((RelativeLayout) rootView, btnDiscovery, bulMain,
          camerasScrollView, cdvDialog, channelLayout, debugLayout, editCameraLayout, imgPlus,
          imgTopSymbol, scrollContent, spnChannel, spnFound, swiProxy, titleBar, txbName, txbPassw,
          txbUri, txbUser, txtError, txtHeaderChannel, txtHeaderFound, txtHeaderName, txtHeaderPassw,
          txtHeaderType, txtHeaderUri, txtHeaderUser, txtProxy, txtType, userDataLayout, userLayout);
    }
    // getResourceName turns the failed numeric ID into its readable resource name, in Android's
    // package:type/entry form, so the message points at the view that is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here, rather than returning null, keeps the @NonNull promise of bind, so callers
    // never receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
