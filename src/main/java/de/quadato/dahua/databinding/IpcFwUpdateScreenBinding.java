/*
 * Gives typed, non-null access to the child views of the ipc_fw_update_screen layout. Callers
 * either inflate the layout through one of the two inflate methods or pass an existing view tree
 * to bind. bind looks up each required child by ID in a fixed order and packs the results into one
 * holder whose fields never change afterwards. If any child is absent, construction stops with an
 * exception naming that ID, so a returned binding has all twelve fields filled. getRoot hands back
 * the top-level RelativeLayout, for example to set it as a screen's content view.
 */
package de.quadato.dahua.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ramijemli.percentagechartview.PercentageChartView;

import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.colorprogressbar.ColorProgressBar;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.dahua.R;

public final class IpcFwUpdateScreenBinding implements ViewBinding {
  /**
   * Top-level view of the layout; bind casts the view it is given to this type, so the layout root
   * must be a RelativeLayout.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnUpdate;

  @NonNull
  public final BusyLayout bulDefault;

  @NonNull
  public final ColorProgressBar cpbProgress;

  @NonNull
  public final PercentageChartView pcvChart;

  @NonNull
  public final CustomTextView txtCloud;

  @NonNull
  public final CustomTextView txtCurrent;

  @NonNull
  public final CustomTextView txtProgress;

  @NonNull
  public final CustomTextView txtSummary;

  @NonNull
  public final CustomTextView txtloadingState;

  @NonNull
  public final RelativeLayout updateLayout;

  /**
   * Stores the references without checking them; bind is the path that makes sure each one is
   * non-null before calling this.
   */
  public IpcFwUpdateScreenBinding(@NonNull RelativeLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnUpdate, @NonNull BusyLayout bulDefault,
      @NonNull ColorProgressBar cpbProgress, @NonNull PercentageChartView pcvChart,
      @NonNull CustomTextView txtCloud, @NonNull CustomTextView txtCurrent,
      @NonNull CustomTextView txtProgress, @NonNull CustomTextView txtSummary,
      @NonNull CustomTextView txtloadingState, @NonNull RelativeLayout updateLayout) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnUpdate = btnUpdate;
    this.bulDefault = bulDefault;
    this.cpbProgress = cpbProgress;
    this.pcvChart = pcvChart;
    this.txtCloud = txtCloud;
    this.txtCurrent = txtCurrent;
    this.txtProgress = txtProgress;
    this.txtSummary = txtSummary;
    this.txtloadingState = txtloadingState;
    this.updateLayout = updateLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IpcFwUpdateScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // For callers with no parent: nothing is attached, and no parent is available to supply layout
    // parameters for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IpcFwUpdateScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false so that the new root is returned instead of the
    // parent, then attaches it by hand; when attachToParent is true, parent must be non-null or
    // addView throws.
    View root = inflater.inflate(R.layout.ipc_fw_update_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IpcFwUpdateScreenBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the ID of the lookup
    // that failed.
    int id;
    // Each break leaves this block, skips the return and reaches the throw below. Lookups run in
    // this order, so only the first missing view is reported: if btnCancel is found but btnUpdate
    // is not, id equals R.id.btnUpdate when the message is built.
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnUpdate;
      Button btnUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdate == null) {
        break missingId;
      }

      id = R.id.bulDefault;
      BusyLayout bulDefault = ViewBindings.findChildViewById(rootView, id);
      if (bulDefault == null) {
        break missingId;
      }

      id = R.id.cpbProgress;
      ColorProgressBar cpbProgress = ViewBindings.findChildViewById(rootView, id);
      if (cpbProgress == null) {
        break missingId;
      }

      id = R.id.pcvChart;
      PercentageChartView pcvChart = ViewBindings.findChildViewById(rootView, id);
      if (pcvChart == null) {
        break missingId;
      }

      id = R.id.txtCloud;
      CustomTextView txtCloud = ViewBindings.findChildViewById(rootView, id);
      if (txtCloud == null) {
        break missingId;
      }

      id = R.id.txtCurrent;
      CustomTextView txtCurrent = ViewBindings.findChildViewById(rootView, id);
      if (txtCurrent == null) {
        break missingId;
      }

      id = R.id.txtProgress;
      CustomTextView txtProgress = ViewBindings.findChildViewById(rootView, id);
      if (txtProgress == null) {
        break missingId;
      }

      id = R.id.txtSummary;
      CustomTextView txtSummary = ViewBindings.findChildViewById(rootView, id);
      if (txtSummary == null) {
        break missingId;
      }

      id = R.id.txtloadingState;
      CustomTextView txtloadingState = ViewBindings.findChildViewById(rootView, id);
      if (txtloadingState == null) {
        break missingId;
      }

      id = R.id.updateLayout;
      RelativeLayout updateLayout = ViewBindings.findChildViewById(rootView, id);
      if (updateLayout == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed in is not a RelativeLayout, even
      // when every child was found.
      return new IpcFwUpdateScreenBinding((RelativeLayout) rootView, btnCancel, btnUpdate,
          bulDefault, cpbProgress, pcvChart, txtCloud, txtCurrent, txtProgress, txtSummary,
          txtloadingState, updateLayout);
    }
    // Turns the numeric ID into its full resource name so the message says which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
