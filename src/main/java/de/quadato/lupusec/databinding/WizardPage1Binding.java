/*
 * Wraps the wizard_page_1 layout, whose root is a RelativeLayout, with typed references to its
 * seven required children, including a TextBox and a SnapScrollView. inflate builds the layout and
 * hands it to bind. bind checks the children in a fixed order and either returns a fully populated
 * instance or throws, naming the first id it could not find.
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
import de.quadato.common.views.textbox.TextBox;
import de.quadato.lupusec.R;

public final class WizardPage1Binding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextBox edtUser;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final CustomImageView imgTopSymbol;

  @NonNull
  public final RelativeLayout naviLayout;

  @NonNull
  public final SnapScrollView ssvProfiles;

  @NonNull
  public final CustomTextView txtHeaderName;

  @NonNull
  public final RelativeLayout userLayout;

  /**
   * Only assigns fields and performs no checks. bind is the place that guarantees each argument
   * came from the layout.
   */
  public WizardPage1Binding(@NonNull RelativeLayout rootView, @NonNull TextBox edtUser,
      @NonNull LinearLayout headerLayout, @NonNull CustomImageView imgTopSymbol,
      @NonNull RelativeLayout naviLayout, @NonNull SnapScrollView ssvProfiles,
      @NonNull CustomTextView txtHeaderName, @NonNull RelativeLayout userLayout) {
    this.rootView = rootView;
    this.edtUser = edtUser;
    this.headerLayout = headerLayout;
    this.imgTopSymbol = imgTopSymbol;
    this.naviLayout = naviLayout;
    this.ssvProfiles = ssvProfiles;
    this.txtHeaderName = txtHeaderName;
    this.userLayout = userLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the result is detached and the caller must add getRoot to a
   * container.
   */
  @NonNull
  public static WizardPage1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WizardPage1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout root itself. The parent, if any,
    // only shapes the root's layout params until addView attaches it.
    View root = inflater.inflate(R.layout.wizard_page_1, parent, false);
    // When attachToParent is true, parent is used without a null check, so it must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WizardPage1Binding bind(@NonNull View rootView) {
    // Every child view is required; the first missing one is reported by its id.
    int id;
    // id is assigned before each lookup, so a break leaves it at the failing id. If edtUser is
    // absent, the very first check breaks and the message names edtUser's resource.
    missingId: {
      id = R.id.edtUser;
      TextBox edtUser = ViewBindings.findChildViewById(rootView, id);
      if (edtUser == null) {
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

      id = R.id.ssvProfiles;
      SnapScrollView ssvProfiles = ViewBindings.findChildViewById(rootView, id);
      if (ssvProfiles == null) {
        break missingId;
      }

      id = R.id.txtHeaderName;
      CustomTextView txtHeaderName = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderName == null) {
        break missingId;
      }

      id = R.id.userLayout;
      RelativeLayout userLayout = ViewBindings.findChildViewById(rootView, id);
      if (userLayout == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, so bind accepts only views whose root has that type.
      return new WizardPage1Binding((RelativeLayout) rootView, edtUser, headerLayout, imgTopSymbol,
          naviLayout, ssvProfiles, txtHeaderName, userLayout);
    }
    // Translates the numeric id into its resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
