/*
 * Gives typed access to the ninth wizard page, which holds three text blocks, two buttons, a
 * header and a scroll area. inflate loads the layout and delegates to bind. bind resolves nine
 * required children in a fixed order and builds the binding only when all of them are present.
 * Otherwise it reports the first absent ID in a NullPointerException.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;

public final class WizardPage9XtBinding implements ViewBinding {
  /**
   * The view bind received, held as a RelativeLayout and returned by getRoot.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final CustomTextView blockText1;

  @NonNull
  public final CustomTextView blockText2;

  @NonNull
  public final CustomTextView blockText3;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final Button btnShowWebInfo;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final CustomImageView imgTopSymbol;

  @NonNull
  public final LinearLayout navigationButtonsLayout;

  @NonNull
  public final ScrollView ssvProfiles;

  /**
   * No checks happen here; only bind guarantees that the references are non-null and belong to one
   * tree.
   */
  public WizardPage9XtBinding(@NonNull RelativeLayout rootView,
      @NonNull CustomTextView blockText1, @NonNull CustomTextView blockText2,
      @NonNull CustomTextView blockText3, @NonNull Button btnNext, @NonNull Button btnShowWebInfo,
      @NonNull LinearLayout headerLayout, @NonNull CustomImageView imgTopSymbol,
      @NonNull LinearLayout navigationButtonsLayout, @NonNull ScrollView ssvProfiles) {
    this.rootView = rootView;
    this.blockText1 = blockText1;
    this.blockText2 = blockText2;
    this.blockText3 = blockText3;
    this.btnNext = btnNext;
    this.btnShowWebInfo = btnShowWebInfo;
    this.headerLayout = headerLayout;
    this.imgTopSymbol = imgTopSymbol;
    this.navigationButtonsLayout = navigationButtonsLayout;
    this.ssvProfiles = ssvProfiles;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WizardPage9XtBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attachment, so the caller must add the returned root to a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WizardPage9XtBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters at this point; false defers attachment to the
    // explicit addView call.
    View root = inflater.inflate(R.layout.wizard_page_9_xt, parent, false);
    if (attachToParent) {
      // parent must not be null when attachToParent is true, since addView is called on it.
      parent.addView(root);
    }
    // Binding runs after any attachment, so if a view is missing, the exception leaves the root
    // already added to parent.
    return bind(root);
  }

  @NonNull
  public static WizardPage9XtBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    // Checks run in declaration order, so the reported ID is the earliest missing one, not
    // necessarily the only one; if blockText2 and btnNext are both absent, only blockText2 is
    // named.
    missingId: {
      id = R.id.blockText1;
      CustomTextView blockText1 = ViewBindings.findChildViewById(rootView, id);
      if (blockText1 == null) {
        break missingId;
      }

      id = R.id.blockText2;
      CustomTextView blockText2 = ViewBindings.findChildViewById(rootView, id);
      if (blockText2 == null) {
        break missingId;
      }

      id = R.id.blockText3;
      CustomTextView blockText3 = ViewBindings.findChildViewById(rootView, id);
      if (blockText3 == null) {
        break missingId;
      }

      id = R.id.btnNext;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btnShowWebInfo;
      Button btnShowWebInfo = ViewBindings.findChildViewById(rootView, id);
      if (btnShowWebInfo == null) {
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

      id = R.id.navigationButtonsLayout;
      LinearLayout navigationButtonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (navigationButtonsLayout == null) {
        break missingId;
      }

      id = R.id.ssvProfiles;
      ScrollView ssvProfiles = ViewBindings.findChildViewById(rootView, id);
      if (ssvProfiles == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root; a different root type throws ClassCastException
      // here.
      return new WizardPage9XtBinding((RelativeLayout) rootView, blockText1, blockText2, blockText3,
          btnNext, btnShowWebInfo, headerLayout, imgTopSymbol, navigationButtonsLayout, ssvProfiles);
    }
    // A readable resource name such as package:id/name makes the error easier to trace than the
    // raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
