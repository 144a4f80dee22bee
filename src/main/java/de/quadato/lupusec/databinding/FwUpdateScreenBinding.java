/*
 * Holds typed references to the root layout, percentage chart and loading-state text of the
 * fw_update_screen layout. inflate builds the layout and passes it to bind, which looks up each
 * required child by id and builds the holder, or throws when a child is missing.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ramijemli.percentagechartview.PercentageChartView;

import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;

public final class FwUpdateScreenBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final PercentageChartView pcvChart;

  @NonNull
  public final CustomTextView txtloadingState;

  public FwUpdateScreenBinding(@NonNull RelativeLayout rootView,
      @NonNull PercentageChartView pcvChart, @NonNull CustomTextView txtloadingState) {
    this.rootLayout = rootView;
    this.pcvChart = pcvChart;
    this.txtloadingState = txtloadingState;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static FwUpdateScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root comes back unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwUpdateScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the parent only supplies layout parameters. With
    // attachToParent true, a null parent fails with NullPointerException at addView.
    View root = inflater.inflate(R.layout.fw_update_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwUpdateScreenBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found
    int id;
    // A missing view breaks out of this labeled block with id still naming it and reaches the
    // exception below; success returns from inside the block.
    missingId: {
      id = R.id.pcvChart;
      PercentageChartView pcvChart = ViewBindings.findChildViewById(rootView, id);
      if (pcvChart == null) {
        break missingId;
      }

      id = R.id.txtloadingState;
      CustomTextView txtloadingState = ViewBindings.findChildViewById(rootView, id);
      if (txtloadingState == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, otherwise the cast throws ClassCastException.
      return new FwUpdateScreenBinding((RelativeLayout) rootView, pcvChart, txtloadingState);
    }
    // The resource name of the missing id makes the exception message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
