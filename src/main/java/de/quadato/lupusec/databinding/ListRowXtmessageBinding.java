/*
 * Holds typed references to the ten views of a message row, among them a swipe container, header
 * and date texts, and a close button. inflate creates the row from its layout and passes the root
 * to bind. bind looks up each view by id in declaration order and returns a binding only when all
 * are present; otherwise it throws with the resource name of the first id not found. The root is a
 * RelativeLayout and is not one of the looked-up views.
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

import com.daimajia.swipe.SwipeLayout;

import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.imagebutton.ImageButton;
import de.quadato.lupusec.R;

/**
 * bind sets each field only after its view is found, so no field of a built instance is null.
 */
public final class ListRowXtmessageBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final LinearButtonLayout btlCancelLayout;

  @NonNull
  public final ImageButton closePart;

  @NonNull
  public final LinearLayout closePartLayout;

  @NonNull
  public final LinearLayout datePartLayout;

  @NonNull
  public final LinearLayout headerPartLayout;

  @NonNull
  public final RelativeLayout messageBarLayout;

  @NonNull
  public final LinearLayout statusLayout;

  @NonNull
  public final SwipeLayout swlRoot;

  @NonNull
  public final CustomTextView txtDatePart;

  @NonNull
  public final CustomTextView txtHeaderPart;

  public ListRowXtmessageBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearButtonLayout btlCancelLayout, @NonNull ImageButton closePart,
      @NonNull LinearLayout closePartLayout, @NonNull LinearLayout datePartLayout,
      @NonNull LinearLayout headerPartLayout, @NonNull RelativeLayout messageBarLayout,
      @NonNull LinearLayout statusLayout, @NonNull SwipeLayout swlRoot,
      @NonNull CustomTextView txtDatePart, @NonNull CustomTextView txtHeaderPart) {
    this.rootView = rootView;
    this.btlCancelLayout = btlCancelLayout;
    this.closePart = closePart;
    this.closePartLayout = closePartLayout;
    this.datePartLayout = datePartLayout;
    this.headerPartLayout = headerPartLayout;
    this.messageBarLayout = messageBarLayout;
    this.statusLayout = statusLayout;
    this.swlRoot = swlRoot;
    this.txtDatePart = txtDatePart;
    this.txtHeaderPart = txtHeaderPart;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListRowXtmessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListRowXtmessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is added to parent only after inflation and only on request; parent must be
    // non-null when attachToParent is true, or addView throws.
    View root = inflater.inflate(R.layout.list_row_xtmessage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListRowXtmessageBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The lookup order decides which id is reported: with both closePart and statusLayout
      // absent, the block stops at closePart and only that name appears in the message.
      id = R.id.btlCancelLayout;
      LinearButtonLayout btlCancelLayout = ViewBindings.findChildViewById(rootView, id);
      if (btlCancelLayout == null) {
        break missingId;
      }

      id = R.id.closePart;
      ImageButton closePart = ViewBindings.findChildViewById(rootView, id);
      if (closePart == null) {
        break missingId;
      }

      id = R.id.closePartLayout;
      LinearLayout closePartLayout = ViewBindings.findChildViewById(rootView, id);
      if (closePartLayout == null) {
        break missingId;
      }

      id = R.id.datePartLayout;
      LinearLayout datePartLayout = ViewBindings.findChildViewById(rootView, id);
      if (datePartLayout == null) {
        break missingId;
      }

      id = R.id.headerPartLayout;
      LinearLayout headerPartLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerPartLayout == null) {
        break missingId;
      }

      // The layout id is spelled differently from the field name, so renaming one does not rename
      // the other.
      id = R.id.messageBar_layout;
      RelativeLayout messageBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (messageBarLayout == null) {
        break missingId;
      }

      id = R.id.statusLayout;
      LinearLayout statusLayout = ViewBindings.findChildViewById(rootView, id);
      if (statusLayout == null) {
        break missingId;
      }

      // swlRoot is a view inside the row, distinct from rootView; findChildViewById does not match
      // the root view itself.
      id = R.id.swlRoot;
      SwipeLayout swlRoot = ViewBindings.findChildViewById(rootView, id);
      if (swlRoot == null) {
        break missingId;
      }

      id = R.id.txtDatePart;
      CustomTextView txtDatePart = ViewBindings.findChildViewById(rootView, id);
      if (txtDatePart == null) {
        break missingId;
      }

      id = R.id.txtHeaderPart;
      CustomTextView txtHeaderPart = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderPart == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout; any other type throws
      // ClassCastException.
      return new ListRowXtmessageBinding((RelativeLayout) rootView, btlCancelLayout, closePart,
          closePartLayout, datePartLayout, headerPartLayout, messageBarLayout, statusLayout,
          swlRoot, txtDatePart, txtHeaderPart);
    }
    // id still holds the failed lookup, so the message names exactly the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
