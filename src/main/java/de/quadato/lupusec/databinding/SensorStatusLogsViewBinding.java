/*
 * Binds the views of the sensor_status_logs_view layout to typed final fields: the root, three
 * LinearLayout containers, a nested RelativeLayout, an image and five text views. The inflate
 * overloads build the tree and hand its root to bind, which resolves all nine children by id and
 * either constructs the binding or throws naming the first id it could not find. The root view
 * must be a RelativeLayout for bind to succeed.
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
import de.quadato.lupusec.R;

/**
 * Only a holder of view references; it adds no behaviour beyond getRoot and the static factories.
 */
public final class SensorStatusLogsViewBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the inflated layout root, not the container it may have been
   * attached to.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final LinearLayout eventContainer;

  @NonNull
  public final CustomImageView imgTopSymbol;

  @NonNull
  public final RelativeLayout noEventsLayout;

  @NonNull
  public final LinearLayout timeContainer;

  @NonNull
  public final CustomTextView txtName;

  @NonNull
  public final CustomTextView txtNoEvents;

  @NonNull
  public final CustomTextView txtNoEventsTime;

  @NonNull
  public final CustomTextView txtPlaceholder;

  @NonNull
  public final LinearLayout zoneContainer;

  /**
   * Assigns the references unchecked; bind has already rejected any null before calling this.
   */
  public SensorStatusLogsViewBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout eventContainer, @NonNull CustomImageView imgTopSymbol,
      @NonNull RelativeLayout noEventsLayout, @NonNull LinearLayout timeContainer,
      @NonNull CustomTextView txtName, @NonNull CustomTextView txtNoEvents,
      @NonNull CustomTextView txtNoEventsTime, @NonNull CustomTextView txtPlaceholder,
      @NonNull LinearLayout zoneContainer) {
    this.rootView = rootView;
    this.eventContainer = eventContainer;
    this.imgTopSymbol = imgTopSymbol;
    this.noEventsLayout = noEventsLayout;
    this.timeContainer = timeContainer;
    this.txtName = txtName;
    this.txtNoEvents = txtNoEvents;
    this.txtNoEventsTime = txtNoEventsTime;
    this.txtPlaceholder = txtPlaceholder;
    this.zoneContainer = zoneContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SensorStatusLogsViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the root is left detached for the caller to
    // place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SensorStatusLogsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false so that the inflater returns the layout root, which bind needs;
    // attaching is done by hand just below.
    View root = inflater.inflate(R.layout.sensor_status_logs_view, parent, false);
    // Requires a non-null parent whenever attachToParent is true, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SensorStatusLogsViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Breaking out of this labelled block skips the return and falls through to the throw, with id
    // left at the lookup that failed.
    missingId: {
      // The order here fixes which id is reported when more than one is missing: eventContainer is
      // checked first and zoneContainer last.
      id = R.id.eventContainer;
      LinearLayout eventContainer = ViewBindings.findChildViewById(rootView, id);
      if (eventContainer == null) {
        break missingId;
      }

      id = R.id.imgTopSymbol;
      CustomImageView imgTopSymbol = ViewBindings.findChildViewById(rootView, id);
      if (imgTopSymbol == null) {
        break missingId;
      }

      id = R.id.noEventsLayout;
      RelativeLayout noEventsLayout = ViewBindings.findChildViewById(rootView, id);
      if (noEventsLayout == null) {
        break missingId;
      }

      id = R.id.timeContainer;
      LinearLayout timeContainer = ViewBindings.findChildViewById(rootView, id);
      if (timeContainer == null) {
        break missingId;
      }

      id = R.id.txtName;
      CustomTextView txtName = ViewBindings.findChildViewById(rootView, id);
      if (txtName == null) {
        break missingId;
      }

      id = R.id.txtNoEvents;
      CustomTextView txtNoEvents = ViewBindings.findChildViewById(rootView, id);
      if (txtNoEvents == null) {
        break missingId;
      }

      id = R.id.txtNoEventsTime;
      CustomTextView txtNoEventsTime = ViewBindings.findChildViewById(rootView, id);
      if (txtNoEventsTime == null) {
        break missingId;
      }

      id = R.id.txtPlaceholder;
      CustomTextView txtPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (txtPlaceholder == null) {
        break missingId;
      }

      id = R.id.zoneContainer;
      LinearLayout zoneContainer = ViewBindings.findChildViewById(rootView, id);
      if (zoneContainer == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded; the cast throws if the root is some other
      // view type.
      return new SensorStatusLogsViewBinding((RelativeLayout) rootView, eventContainer,
          imgTopSymbol, noEventsLayout, timeContainer, txtName, txtNoEvents, txtNoEventsTime,
          txtPlaceholder, zoneContainer);
    }
    // Converts the numeric id into its package:id/name form; for example, a tree lacking
    // txtNoEventsTime, with everything before it present, reports a name ending in
    // ":id/txtNoEventsTime".
    String missingId = rootView.getResources().getResourceName(id);
    // Missing views are reported as a NullPointerException carrying the resource name, not as a
    // null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
