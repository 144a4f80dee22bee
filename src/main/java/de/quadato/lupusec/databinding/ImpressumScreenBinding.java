/*
 * Binds the impressum_screen layout. inflate creates the view tree under a LinearLayout root and
 * hands it to bind. bind looks up six required child views by id and builds the binding, throwing
 * a NullPointerException named after the first id not found.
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

import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.lupusec.R;

public final class ImpressumScreenBinding implements ViewBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final LinearLayout licenseContainer;

  @NonNull
  public final CustomImageView logo;

  @NonNull
  public final TitleBarView titleBar;

  @NonNull
  public final CustomTextView txtBasicImpressum;

  @NonNull
  public final CustomTextView txtCreditsTitle;

  @NonNull
  public final CustomTextView txtImressumTitle;

  /**
   * Stores the given views as they are; only bind checks them for null.
   */
  public ImpressumScreenBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout licenseContainer, @NonNull CustomImageView logo,
      @NonNull TitleBarView titleBar, @NonNull CustomTextView txtBasicImpressum,
      @NonNull CustomTextView txtCreditsTitle, @NonNull CustomTextView txtImressumTitle) {
    this.root = rootView;
    this.licenseContainer = licenseContainer;
    this.logo = logo;
    this.titleBar = titleBar;
    this.txtBasicImpressum = txtBasicImpressum;
    this.txtCreditsTitle = txtCreditsTitle;
    this.txtImressumTitle = txtImressumTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ImpressumScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the returned root has no parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImpressumScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent; the view is attached by the addView call below
    // rather than by the inflater.
    View root = inflater.inflate(R.layout.impressum_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImpressumScreenBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order, licenseContainer first, so when several views are absent the
    // exception names the earliest one in this sequence.
    missingId: {
      id = R.id.licenseContainer;
      LinearLayout licenseContainer = ViewBindings.findChildViewById(rootView, id);
      if (licenseContainer == null) {
        break missingId;
      }

      id = R.id.logo;
      CustomImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.titleBar;
      TitleBarView titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.txtBasicImpressum;
      CustomTextView txtBasicImpressum = ViewBindings.findChildViewById(rootView, id);
      if (txtBasicImpressum == null) {
        break missingId;
      }

      id = R.id.txtCreditsTitle;
      CustomTextView txtCreditsTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtCreditsTitle == null) {
        break missingId;
      }

      id = R.id.txtImressumTitle;
      CustomTextView txtImressumTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtImressumTitle == null) {
        break missingId;
      }

      // The root is cast to LinearLayout here; any other root type throws ClassCastException.
      return new ImpressumScreenBinding((LinearLayout) rootView, licenseContainer, logo, titleBar,
          txtBasicImpressum, txtCreditsTitle, txtImressumTitle);
    }
    // id still holds the value from the lookup that failed, which is turned into a resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
