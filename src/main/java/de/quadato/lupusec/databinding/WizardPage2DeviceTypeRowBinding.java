/*
 * Binds a row layout, wizard_page_2_device_type_row, whose root is a LinearLayout with three
 * required children: btnDeviceType, imgDeviceType and txtDeviceType. inflate builds the row and
 * optionally adds it to a parent, then calls bind. bind returns an instance only when all three
 * children are found, and otherwise throws, naming the first missing id.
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
import de.quadato.lupusec.R;

public final class WizardPage2DeviceTypeRowBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout btnDeviceType;

  @NonNull
  public final CustomImageView imgDeviceType;

  @NonNull
  public final CustomTextView txtDeviceType;

  /**
   * Stores references without checks. Use bind to get an instance whose fields are guaranteed to
   * come from the layout.
   */
  public WizardPage2DeviceTypeRowBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout btnDeviceType, @NonNull CustomImageView imgDeviceType,
      @NonNull CustomTextView txtDeviceType) {
    this.rootView = rootView;
    this.btnDeviceType = btnDeviceType;
    this.imgDeviceType = imgDeviceType;
    this.txtDeviceType = txtDeviceType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WizardPage2DeviceTypeRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With a parent and attachToParent true, this inflates the row and adds it in one call. With
   * false, the parent only informs the layout params of the root.
   */
  @NonNull
  public static WizardPage2DeviceTypeRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.wizard_page_2_device_type_row, parent, false);
    // parent is used without a null check, so it is required whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WizardPage2DeviceTypeRowBinding bind(@NonNull View rootView) {
    // Every child view is required; the first missing one is reported by its id.
    int id;
    // On a failed lookup, break skips the constructor while id still holds that lookup's id. For
    // example, id is R.id.txtDeviceType when only the text view is missing.
    missingId: {
      id = R.id.btnDeviceType;
      LinearLayout btnDeviceType = ViewBindings.findChildViewById(rootView, id);
      if (btnDeviceType == null) {
        break missingId;
      }

      id = R.id.imgDeviceType;
      CustomImageView imgDeviceType = ViewBindings.findChildViewById(rootView, id);
      if (imgDeviceType == null) {
        break missingId;
      }

      id = R.id.txtDeviceType;
      CustomTextView txtDeviceType = ViewBindings.findChildViewById(rootView, id);
      if (txtDeviceType == null) {
        break missingId;
      }

      // The cast requires the row's root to be a LinearLayout.
      return new WizardPage2DeviceTypeRowBinding((LinearLayout) rootView, btnDeviceType,
          imgDeviceType, txtDeviceType);
    }
    // Reports the missing child by its resource name rather than by its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
