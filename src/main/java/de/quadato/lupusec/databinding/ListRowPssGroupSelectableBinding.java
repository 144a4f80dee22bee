/*
 * Binds the list_row_pss_group_selectable layout, a selectable group row with a ClipLayout root.
 * It resolves a check button, a sensor type image and a group name text by id. inflate always
 * creates the row unattached and then calls bind. bind throws a NullPointerException naming the
 * first id it cannot find.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.cliplayout.ClipLayout;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;

public final class ListRowPssGroupSelectableBinding implements ViewBinding {
  @NonNull
  public final ClipLayout rootView;

  /**
   * The check button is a plain AppCompatImageButton, unlike the custom ImageButton used in the
   * other group rows.
   */
  @NonNull
  public final AppCompatImageButton imbCheck;

  @NonNull
  public final CustomImageView imgSensorType;

  @NonNull
  public final CustomTextView txtGroupName;

  public ListRowPssGroupSelectableBinding(@NonNull ClipLayout rootView,
      @NonNull AppCompatImageButton imbCheck, @NonNull CustomImageView imgSensorType,
      @NonNull CustomTextView txtGroupName) {
    this.rootView = rootView;
    this.imbCheck = imbCheck;
    this.imgSensorType = imgSensorType;
    this.txtGroupName = txtGroupName;
  }

  @Override
  @NonNull
  public ClipLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListRowPssGroupSelectableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListRowPssGroupSelectableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is inflated unattached whatever attachToParent says; it is added afterwards only
    // when the flag is true, so parent must be non-null in that case.
    View root = inflater.inflate(R.layout.list_row_pss_group_selectable, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListRowPssGroupSelectableBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in the order check button, sensor image, group name; id keeps the last id
    // tried, so if imgSensorType is missing the message names imgSensorType even when txtGroupName
    // is missing too.
    missingId: {
      id = R.id.imbCheck;
      AppCompatImageButton imbCheck = ViewBindings.findChildViewById(rootView, id);
      if (imbCheck == null) {
        break missingId;
      }

      id = R.id.imgSensorType;
      CustomImageView imgSensorType = ViewBindings.findChildViewById(rootView, id);
      if (imgSensorType == null) {
        break missingId;
      }

      id = R.id.txtGroupName;
      CustomTextView txtGroupName = ViewBindings.findChildViewById(rootView, id);
      if (txtGroupName == null) {
        break missingId;
      }

      // The cast requires the root of the bound view to be a ClipLayout.
      return new ListRowPssGroupSelectableBinding((ClipLayout) rootView, imbCheck, imgSensorType,
          txtGroupName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
