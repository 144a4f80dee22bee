/*
 * Wraps the sensor_status_screen layout's RelativeLayout root and five required children in one
 * object. The inflate overloads inflate that layout and hand its root to bind. bind looks up
 * bulMain, cdvDialog, scrollContent, sensorEditScrollView and titleBar in that order and throws on
 * the first one missing, so a returned binding never holds a null view.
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

import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.commondialogview.CommonDialogView;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.lupusec.R;

public final class SensorStatusScreenBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final BusyLayout bulMain;

  @NonNull
  public final CommonDialogView cdvDialog;

  @NonNull
  public final LinearLayout scrollContent;

  @NonNull
  public final SnapScrollView sensorEditScrollView;

  @NonNull
  public final TitleBarView titleBar;

  public SensorStatusScreenBinding(@NonNull RelativeLayout rootView, @NonNull BusyLayout bulMain,
      @NonNull CommonDialogView cdvDialog, @NonNull LinearLayout scrollContent,
      @NonNull SnapScrollView sensorEditScrollView, @NonNull TitleBarView titleBar) {
    this.rootView = rootView;
    this.bulMain = bulMain;
    this.cdvDialog = cdvDialog;
    this.scrollContent = scrollContent;
    this.sensorEditScrollView = sensorEditScrollView;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SensorStatusScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true the parent must be non-null, because the view is inflated
   * unattached and then added with parent.addView.
   */
  @NonNull
  public static SensorStatusScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value the layout root, which bind needs; the parent, if any,
    // only supplies layout params.
    View root = inflater.inflate(R.layout.sensor_status_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Example: if bulMain and cdvDialog are found but scrollContent is not, id is R.id.scrollContent
   * when the labeled block is left, and the exception message carries that resource's name.
   * sensorEditScrollView and titleBar are then not looked up.
   */
  @NonNull
  public static SensorStatusScreenBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bulMain;
      BusyLayout bulMain = ViewBindings.findChildViewById(rootView, id);
      if (bulMain == null) {
        break missingId;
      }

      id = R.id.cdvDialog;
      CommonDialogView cdvDialog = ViewBindings.findChildViewById(rootView, id);
      if (cdvDialog == null) {
        break missingId;
      }

      id = R.id.scrollContent;
      LinearLayout scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.sensorEditScrollView;
      SnapScrollView sensorEditScrollView = ViewBindings.findChildViewById(rootView, id);
      if (sensorEditScrollView == null) {
        break missingId;
      }

      id = R.id.titleBar;
      TitleBarView titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // The root cast fails with a ClassCastException if the layout's root is not a
      // RelativeLayout.
      return new SensorStatusScreenBinding((RelativeLayout) rootView, bulMain, cdvDialog,
          scrollContent, sensorEditScrollView, titleBar);
    }
    // getResourceName converts the failed id into a readable name for the message.
    String missingId =
        rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
