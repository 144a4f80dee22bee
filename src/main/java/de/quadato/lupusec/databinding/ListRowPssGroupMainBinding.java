/*
 * Binds the list_row_pss_group_main layout, a group row whose root is a ClipLayout. The row holds
 * a name text and an editable name box, an edit button with an inner image, a sensor type image,
 * and three LinearLayouts holding the switch, shutter and trigger buttons. inflate always inflates
 * the layout unattached and then calls bind. bind resolves all sixteen child views by id in a
 * fixed order and builds the binding only when every one of them is found. Otherwise it throws a
 * NullPointerException that names the first missing id.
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

import de.quadato.common.views.buttonlayout.RelativeButtonLayout;
import de.quadato.common.views.cliplayout.ClipLayout;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.imagebutton.ImageButton;
import de.quadato.common.views.textbox.TextBox;
import de.quadato.lupusec.R;

public final class ListRowPssGroupMainBinding implements ViewBinding {
  @NonNull
  public final ClipLayout rootView;

  @NonNull
  public final TextBox edtGroupName;

  /**
   * The edit button is a RelativeButtonLayout rather than an ImageButton; its image is held
   * separately in imbEditGroupInner, which is looked up by the id imbEditGroup_inner.
   */
  @NonNull
  public final RelativeButtonLayout imbEditGroup;

  @NonNull
  public final CustomImageView imbEditGroupInner;

  @NonNull
  public final ImageButton imbExecuteGroupOff;

  @NonNull
  public final ImageButton imbExecuteGroupOn;

  @NonNull
  public final ImageButton imbExecuteGroupSwitch;

  @NonNull
  public final ImageButton imbExecuteShutterDown;

  @NonNull
  public final ImageButton imbExecuteShutterStop;

  @NonNull
  public final ImageButton imbExecuteShutterUp;

  @NonNull
  public final ImageButton imbExecuteTrigger;

  @NonNull
  public final CustomImageView imgSensorType;

  /**
   * These three LinearLayouts group the shutter, switch and trigger buttons by kind; the binding
   * only holds them, and showing or hiding a group is left to the caller.
   */
  @NonNull
  public final LinearLayout shutterLayout;

  @NonNull
  public final LinearLayout switchLayout;

  @NonNull
  public final LinearLayout triggerLayout;

  @NonNull
  public final CustomTextView txtBaseline;

  @NonNull
  public final CustomTextView txtGroupName;

  /**
   * Stores all seventeen references without checking them; only bind guarantees that none of them
   * is null, so build instances through bind or inflate.
   */
  public ListRowPssGroupMainBinding(@NonNull ClipLayout rootView, @NonNull TextBox edtGroupName,
      @NonNull RelativeButtonLayout imbEditGroup, @NonNull CustomImageView imbEditGroupInner,
      @NonNull ImageButton imbExecuteGroupOff, @NonNull ImageButton imbExecuteGroupOn,
      @NonNull ImageButton imbExecuteGroupSwitch, @NonNull ImageButton imbExecuteShutterDown,
      @NonNull ImageButton imbExecuteShutterStop, @NonNull ImageButton imbExecuteShutterUp,
      @NonNull ImageButton imbExecuteTrigger, @NonNull CustomImageView imgSensorType,
      @NonNull LinearLayout shutterLayout, @NonNull LinearLayout switchLayout,
      @NonNull LinearLayout triggerLayout, @NonNull CustomTextView txtBaseline,
      @NonNull CustomTextView txtGroupName) {
    this.rootView = rootView;
    this.edtGroupName = edtGroupName;
    this.imbEditGroup = imbEditGroup;
    this.imbEditGroupInner = imbEditGroupInner;
    this.imbExecuteGroupOff = imbExecuteGroupOff;
    this.imbExecuteGroupOn = imbExecuteGroupOn;
    this.imbExecuteGroupSwitch = imbExecuteGroupSwitch;
    this.imbExecuteShutterDown = imbExecuteShutterDown;
    this.imbExecuteShutterStop = imbExecuteShutterStop;
    this.imbExecuteShutterUp = imbExecuteShutterUp;
    this.imbExecuteTrigger = imbExecuteTrigger;
    this.imgSensorType = imgSensorType;
    this.shutterLayout = shutterLayout;
    this.switchLayout = switchLayout;
    this.triggerLayout = triggerLayout;
    this.txtBaseline = txtBaseline;
    this.txtGroupName = txtGroupName;
  }

  @Override
  @NonNull
  public ClipLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListRowPssGroupMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the row gets no parent layout parameters; this suits rows that are created
    // first and added to a container later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListRowPssGroupMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the parent only supplies layout parameters; addView
    // below attaches the row only when asked, and parent must then be non-null.
    View root = inflater.inflate(R.layout.list_row_pss_group_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListRowPssGroupMainBinding bind(@NonNull View rootView) {
    int id;
    // Sixteen lookups run in the order listed, and the first null breaks out with id still set to
    // that view; for example, if both imbExecuteShutterStop and txtGroupName are absent, the error
    // names only imbExecuteShutterStop, because the search stops there.
    missingId: {
      id = R.id.edtGroupName;
      TextBox edtGroupName = ViewBindings.findChildViewById(rootView, id);
      if (edtGroupName == null) {
        break missingId;
      }

      id = R.id.imbEditGroup;
      RelativeButtonLayout imbEditGroup = ViewBindings.findChildViewById(rootView, id);
      if (imbEditGroup == null) {
        break missingId;
      }

      // The id keeps its underscore form, imbEditGroup_inner, while the field and local variable
      // use the camel-case name.
      id = R.id.imbEditGroup_inner;
      CustomImageView imbEditGroupInner = ViewBindings.findChildViewById(rootView, id);
      if (imbEditGroupInner == null) {
        break missingId;
      }

      id = R.id.imbExecuteGroupOff;
      ImageButton imbExecuteGroupOff = ViewBindings.findChildViewById(rootView, id);
      if (imbExecuteGroupOff == null) {
        break missingId;
      }

      id = R.id.imbExecuteGroupOn;
      ImageButton imbExecuteGroupOn = ViewBindings.findChildViewById(rootView, id);
      if (imbExecuteGroupOn == null) {
        break missingId;
      }

      id = R.id.imbExecuteGroupSwitch;
      ImageButton imbExecuteGroupSwitch = ViewBindings.findChildViewById(rootView, id);
      if (imbExecuteGroupSwitch == null) {
        break missingId;
      }

      id = R.id.imbExecuteShutterDown;
      ImageButton imbExecuteShutterDown = ViewBindings.findChildViewById(rootView, id);
      if (imbExecuteShutterDown == null) {
        break missingId;
      }

      id = R.id.imbExecuteShutterStop;
      ImageButton imbExecuteShutterStop = ViewBindings.findChildViewById(rootView, id);
      if (imbExecuteShutterStop == null) {
        break missingId;
      }

      id = R.id.imbExecuteShutterUp;
      ImageButton imbExecuteShutterUp = ViewBindings.findChildViewById(rootView, id);
      if (imbExecuteShutterUp == null) {
        break missingId;
      }

      id = R.id.imbExecuteTrigger;
      ImageButton imbExecuteTrigger = ViewBindings.findChildViewById(rootView, id);
      if (imbExecuteTrigger == null) {
        break missingId;
      }

      id = R.id.imgSensorType;
      CustomImageView imgSensorType = ViewBindings.findChildViewById(rootView, id);
      if (imgSensorType == null) {
        break missingId;
      }

      id = R.id.shutterLayout;
      LinearLayout shutterLayout = ViewBindings.findChildViewById(rootView, id);
      if (shutterLayout == null) {
        break missingId;
      }

      id = R.id.switchLayout;
      LinearLayout switchLayout = ViewBindings.findChildViewById(rootView, id);
      if (switchLayout == null) {
        break missingId;
      }

      id = R.id.triggerLayout;
      LinearLayout triggerLayout = ViewBindings.findChildViewById(rootView, id);
      if (triggerLayout == null) {
        break missingId;
      }

      id = R.id.txtBaseline;
      CustomTextView txtBaseline = ViewBindings.findChildViewById(rootView, id);
      if (txtBaseline == null) {
        break missingId;
      }

      id = R.id.txtGroupName;
      CustomTextView txtGroupName = ViewBindings.findChildViewById(rootView, id);
      if (txtGroupName == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeed; the cast assumes the root is a ClipLayout
      // and throws ClassCastException for any other root type.
      return new ListRowPssGroupMainBinding((ClipLayout) rootView, edtGroupName, imbEditGroup,
          imbEditGroupInner, imbExecuteGroupOff, imbExecuteGroupOn, imbExecuteGroupSwitch,
          imbExecuteShutterDown, imbExecuteShutterStop, imbExecuteShutterUp, imbExecuteTrigger,
          imgSensorType, shutterLayout, switchLayout, triggerLayout, txtBaseline, txtGroupName);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the message reads
    // like "Missing required view with ID: <package>:id/txtGroupName".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
