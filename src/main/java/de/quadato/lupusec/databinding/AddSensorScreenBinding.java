/*
 * Binds the add_sensor_screen layout to an object holding its RelativeLayout root and fourteen
 * descendant views found by ID: layouts, a dialog view, a progress bar, a scroll view, a switch
 * and a title bar. inflate creates the tree from the layout and passes it to bind; bind can also
 * run on a tree the caller already has. bind resolves the views in a fixed order and throws a
 * NullPointerException naming the first ID that has no view. Unlike the alarm bindings, no field
 * is set to the root besides rootView.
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

import de.quadato.common.views.colorprogressbar.ColorProgressBar;
import de.quadato.common.views.commondialogview.CommonDialogView;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.lupusec.R;

public final class AddSensorScreenBinding implements ViewBinding {
  /**
   * The root passed to bind, cast to RelativeLayout; returned by getRoot.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final LinearLayout addedLayout;

  @NonNull
  public final LinearLayout addedLayoutContainer;

  @NonNull
  public final CommonDialogView cdvDialog;

  @NonNull
  public final LinearLayout foundLayout;

  @NonNull
  public final LinearLayout foundLayoutContainer;

  @NonNull
  public final CustomImageView imgAddTopSymbol;

  @NonNull
  public final LinearLayout invalidatorLayout;

  /**
   * Separate from rootView: filled by an ID lookup under the root, not by the root cast.
   */
  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final ColorProgressBar prbLearning;

  @NonNull
  public final LinearLayout pushLayout;

  @NonNull
  public final LinearLayout scrollContent;

  @NonNull
  public final SnapScrollView ssvAddSensor;

  @NonNull
  public final SwitchButton swbLearning;

  @NonNull
  public final TitleBarView titleBar;

  /**
   * Assigns each argument to its field without checks; bind only calls it after every lookup
   * returned a view.
   */
  public AddSensorScreenBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout addedLayout, @NonNull LinearLayout addedLayoutContainer,
      @NonNull CommonDialogView cdvDialog, @NonNull LinearLayout foundLayout,
      @NonNull LinearLayout foundLayoutContainer, @NonNull CustomImageView imgAddTopSymbol,
      @NonNull LinearLayout invalidatorLayout, @NonNull RelativeLayout mainLayout,
      @NonNull ColorProgressBar prbLearning, @NonNull LinearLayout pushLayout,
      @NonNull LinearLayout scrollContent, @NonNull SnapScrollView ssvAddSensor,
      @NonNull SwitchButton swbLearning, @NonNull TitleBarView titleBar) {
    this.rootView = rootView;
    this.addedLayout = addedLayout;
    this.addedLayoutContainer = addedLayoutContainer;
    this.cdvDialog = cdvDialog;
    this.foundLayout = foundLayout;
    this.foundLayoutContainer = foundLayoutContainer;
    this.imgAddTopSymbol = imgAddTopSymbol;
    this.invalidatorLayout = invalidatorLayout;
    this.mainLayout = mainLayout;
    this.prbLearning = prbLearning;
    this.pushLayout = pushLayout;
    this.scrollContent = scrollContent;
    this.ssvAddSensor = ssvAddSensor;
    this.swbLearning = swbLearning;
    this.titleBar = titleBar;
  }

  /**
   * Returns the root typed as RelativeLayout rather than the View declared by ViewBinding.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddSensorScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so nothing is attached and the root element's XML layout
    // parameters are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddSensorScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is never attached by the inflater; attachToParent true adds it below and then
    // requires a non-null parent, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.add_sensor_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddSensorScreenBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    missingId: {
      // id is set before each search and left unchanged on failure, so the break carries the ID
      // that failed; with cdvDialog and titleBar both absent, the message names cdvDialog because
      // it is checked first.
      id = R.id.addedLayout;
      // findChildViewById casts to the declared type without checking, so a view of a different
      // class under an ID throws ClassCastException at the assignment rather than reaching the
      // missing-view path.
      LinearLayout addedLayout = ViewBindings.findChildViewById(rootView, id);
      if (addedLayout == null) {
        break missingId;
      }

      id = R.id.addedLayoutContainer;
      LinearLayout addedLayoutContainer = ViewBindings.findChildViewById(rootView, id);
      if (addedLayoutContainer == null) {
        break missingId;
      }

      id = R.id.cdvDialog;
      CommonDialogView cdvDialog = ViewBindings.findChildViewById(rootView, id);
      if (cdvDialog == null) {
        break missingId;
      }

      id = R.id.foundLayout;
      LinearLayout foundLayout = ViewBindings.findChildViewById(rootView, id);
      if (foundLayout == null) {
        break missingId;
      }

      id = R.id.foundLayoutContainer;
      LinearLayout foundLayoutContainer = ViewBindings.findChildViewById(rootView, id);
      if (foundLayoutContainer == null) {
        break missingId;
      }

      id = R.id.imgAddTopSymbol;
      CustomImageView imgAddTopSymbol = ViewBindings.findChildViewById(rootView, id);
      if (imgAddTopSymbol == null) {
        break missingId;
      }

      id = R.id.invalidatorLayout;
      LinearLayout invalidatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (invalidatorLayout == null) {
        break missingId;
      }

      id = R.id.mainLayout;
      RelativeLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.prbLearning;
      ColorProgressBar prbLearning = ViewBindings.findChildViewById(rootView, id);
      if (prbLearning == null) {
        break missingId;
      }

      id = R.id.pushLayout;
      LinearLayout pushLayout = ViewBindings.findChildViewById(rootView, id);
      if (pushLayout == null) {
        break missingId;
      }

      id = R.id.scrollContent;
      LinearLayout scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.ssvAddSensor;
      SnapScrollView ssvAddSensor = ViewBindings.findChildViewById(rootView, id);
      if (ssvAddSensor == null) {
        break missingId;
      }

      id = R.id.swbLearning;
      SwitchButton swbLearning = ViewBindings.findChildViewById(rootView, id);
      if (swbLearning == null) {
        break missingId;
      }

      // Last lookup; once it passes, every field has a view.
      id = R.id.titleBar;
      TitleBarView titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // The root is cast only here, after all fourteen lookups, so a missing view is reported
      // before a root that is not a RelativeLayout would throw ClassCastException.
      return new AddSensorScreenBinding((RelativeLayout) rootView, addedLayout,
          addedLayoutContainer, cdvDialog, foundLayout, foundLayoutContainer, imgAddTopSymbol,
          invalidatorLayout, mainLayout, prbLearning, pushLayout, scrollContent, ssvAddSensor,
          swbLearning, titleBar);
    }
    // Converts the numeric ID held in id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
