/*
 * Gives typed access to the views of the cellview_pir layout, whose root is a TileContainer. Both
 * inflate overloads build the view tree and pass its root to bind. bind looks up five child views
 * by id and wraps them with the root in one instance whose fields never change, and it also
 * accepts a tree inflated elsewhere. A missing child stops bind with an exception naming its
 * resource.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.views.tilecontainer.TileContainer;

public final class CellviewPirBinding implements ViewBinding {
  @NonNull
  public final TileContainer rootView;

  @NonNull
  public final Guideline guideline72;

  @NonNull
  public final CustomImageView imgLastPic;

  @NonNull
  public final Button pirButton;

  @NonNull
  public final RelativeLayout pirNameLayout;

  @NonNull
  public final CustomTextView txtPirName;

  public CellviewPirBinding(@NonNull TileContainer rootView, @NonNull Guideline guideline72,
      @NonNull CustomImageView imgLastPic, @NonNull Button pirButton,
      @NonNull RelativeLayout pirNameLayout, @NonNull CustomTextView txtPirName) {
    this.rootView = rootView;
    this.guideline72 = guideline72;
    this.imgLastPic = imgLastPic;
    this.pirButton = pirButton;
    this.pirNameLayout = pirNameLayout;
    this.txtPirName = txtPirName;
  }

  @Override
  @NonNull
  public TileContainer getRoot() {
    return rootView;
  }

  @NonNull
  public static CellviewPirBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, LayoutInflater does not turn the root's layout_ attributes into layout
    // params, so whoever adds this view later must supply them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellviewPirBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the layout's own root rather than parent,
    // which is what bind needs; here parent only supplies layout params.
    View root = inflater.inflate(R.layout.cellview_pir, parent, false);
    if (attachToParent) {
      // A non-null parent is required whenever attachToParent is true, because parent is used here
      // without a check.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellviewPirBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id kept for the error message.
    int id;
    // Ids are checked in alphabetical order and the first absent one is reported: with imgLastPic
    // and txtPirName both missing, the message names imgLastPic.
    missingId: {
      id = R.id.guideline72;
      Guideline guideline72 = ViewBindings.findChildViewById(rootView, id);
      if (guideline72 == null) {
        break missingId;
      }

      id = R.id.imgLastPic;
      CustomImageView imgLastPic = ViewBindings.findChildViewById(rootView, id);
      if (imgLastPic == null) {
        break missingId;
      }

      id = R.id.pirButton;
      Button pirButton = ViewBindings.findChildViewById(rootView, id);
      if (pirButton == null) {
        break missingId;
      }

      id = R.id.pirNameLayout;
      RelativeLayout pirNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (pirNameLayout == null) {
        break missingId;
      }

      id = R.id.txtPirName;
      CustomTextView txtPirName = ViewBindings.findChildViewById(rootView, id);
      if (txtPirName == null) {
        break missingId;
      }

      // The layout root itself must be a TileContainer; any other root class throws
      // ClassCastException here, even after all five children were found.
      return new CellviewPirBinding((TileContainer) rootView, guideline72, imgLastPic, pirButton,
          pirNameLayout, txtPirName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
