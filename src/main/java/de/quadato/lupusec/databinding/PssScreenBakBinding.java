/*
 * Binds the views of the pss_screen_bak layout into one object of typed, final references, so
 * callers reach each view through a field instead of looking it up by id. The static inflate
 * overloads build the view tree and pass its root to bind. bind looks up all 23 child ids under
 * that root and hands them, with the root, to the constructor. A binding is made only when every
 * lookup succeeds; the first missing id aborts with an exception that names it, so no field of a
 * bound instance is null.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.customscrollview.CustomScrollView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.lupusec.R;

/**
 * Implements ViewBinding so generic code can reach the root through getRoot; every field is final
 * and set once in the constructor.
 */
public final class PssScreenBakBinding implements ViewBinding {
  /**
   * Root of the layout; bind fills it by casting the view it is given to RelativeLayout, and
   * getRoot returns it.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final BusyLayout bulWait;

  @NonNull
  public final RelativeLayout detailsLayout;

  @NonNull
  public final FrameLayout frmDetailsContent;

  @NonNull
  public final CustomScrollView logsScrollView;

  @NonNull
  public final LinearLayout noPSSSensors;

  @NonNull
  public final LinearLayout pssContainerLayout;

  @NonNull
  public final LinearLayout pssLayout;

  @NonNull
  public final RelativeLayout pssMainLayout;

  @NonNull
  public final CustomTextView pssTitle;

  @NonNull
  public final LinearLayout scrollContent;

  /**
   * Shutter, sonos and thermo each get the same four views here: a container LinearLayout, an
   * inner LinearLayout, a CustomTextView title and a Space, with field names sharing the prefix.
   */
  @NonNull
  public final LinearLayout shutterContainerLayout;

  @NonNull
  public final LinearLayout shutterLayout;

  @NonNull
  public final CustomTextView shutterTitle;

  @NonNull
  public final LinearLayout sonosContainerLayout;

  @NonNull
  public final LinearLayout sonosLayout;

  @NonNull
  public final CustomTextView sonosTitle;

  @NonNull
  public final Space spcShutter;

  @NonNull
  public final Space spcSonos;

  @NonNull
  public final Space spcThermo;

  @NonNull
  public final LinearLayout thermoContainerLayout;

  @NonNull
  public final LinearLayout thermoLayout;

  @NonNull
  public final CustomTextView thermoTitle;

  @NonNull
  public final TitleBarView titleBar;

  /**
   * Stores the views in the given order without any checks; bind is the path that makes sure each
   * argument was found, so a direct caller must pass views of this same layout itself.
   */
  public PssScreenBakBinding(@NonNull RelativeLayout rootView, @NonNull BusyLayout bulWait,
      @NonNull RelativeLayout detailsLayout, @NonNull FrameLayout frmDetailsContent,
      @NonNull CustomScrollView logsScrollView, @NonNull LinearLayout noPSSSensors,
      @NonNull LinearLayout pssContainerLayout, @NonNull LinearLayout pssLayout,
      @NonNull RelativeLayout pssMainLayout, @NonNull CustomTextView pssTitle,
      @NonNull LinearLayout scrollContent, @NonNull LinearLayout shutterContainerLayout,
      @NonNull LinearLayout shutterLayout, @NonNull CustomTextView shutterTitle,
      @NonNull LinearLayout sonosContainerLayout, @NonNull LinearLayout sonosLayout,
      @NonNull CustomTextView sonosTitle, @NonNull Space spcShutter, @NonNull Space spcSonos,
      @NonNull Space spcThermo, @NonNull LinearLayout thermoContainerLayout,
      @NonNull LinearLayout thermoLayout, @NonNull CustomTextView thermoTitle,
      @NonNull TitleBarView titleBar) {
    this.rootView = rootView;
    this.bulWait = bulWait;
    this.detailsLayout = detailsLayout;
    this.frmDetailsContent = frmDetailsContent;
    this.logsScrollView = logsScrollView;
    this.noPSSSensors = noPSSSensors;
    this.pssContainerLayout = pssContainerLayout;
    this.pssLayout = pssLayout;
    this.pssMainLayout = pssMainLayout;
    this.pssTitle = pssTitle;
    this.scrollContent = scrollContent;
    this.shutterContainerLayout = shutterContainerLayout;
    this.shutterLayout = shutterLayout;
    this.shutterTitle = shutterTitle;
    this.sonosContainerLayout = sonosContainerLayout;
    this.sonosLayout = sonosLayout;
    this.sonosTitle = sonosTitle;
    this.spcShutter = spcShutter;
    this.spcSonos = spcSonos;
    this.spcThermo = spcThermo;
    this.thermoContainerLayout = thermoContainerLayout;
    this.thermoLayout = thermoLayout;
    this.thermoTitle = thermoTitle;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PssScreenBakBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PssScreenBakBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false even when attaching is asked for, so parent only supplies layout
    // params here; the root is added by hand below and bind gets the inflated root rather than
    // parent.
    View root = inflater.inflate(R.layout.pss_screen_bak, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PssScreenBakBinding bind(@NonNull View rootView) {
    int id;
    // Labelled block: each lookup first writes its id into id, so a break on a null result leaves
    // id naming the missing view for the code after the block. Lookups run in a fixed order and
    // stop at the first miss; for example, if detailsLayout is absent, id holds R.id.detailsLayout
    // and the later ids are not checked.
    missingId: {
      id = R.id.bulWait;
      BusyLayout bulWait = ViewBindings.findChildViewById(rootView, id);
      if (bulWait == null) {
        break missingId;
      }

      id = R.id.detailsLayout;
      RelativeLayout detailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailsLayout == null) {
        break missingId;
      }

      id = R.id.frmDetailsContent;
      FrameLayout frmDetailsContent = ViewBindings.findChildViewById(rootView, id);
      if (frmDetailsContent == null) {
        break missingId;
      }

      id = R.id.logsScrollView;
      CustomScrollView logsScrollView = ViewBindings.findChildViewById(rootView, id);
      if (logsScrollView == null) {
        break missingId;
      }

      id = R.id.noPSSSensors;
      LinearLayout noPSSSensors = ViewBindings.findChildViewById(rootView, id);
      if (noPSSSensors == null) {
        break missingId;
      }

      id = R.id.pssContainerLayout;
      LinearLayout pssContainerLayout = ViewBindings.findChildViewById(rootView, id);
      if (pssContainerLayout == null) {
        break missingId;
      }

      id = R.id.pssLayout;
      LinearLayout pssLayout = ViewBindings.findChildViewById(rootView, id);
      if (pssLayout == null) {
        break missingId;
      }

      id = R.id.pssMainLayout;
      RelativeLayout pssMainLayout = ViewBindings.findChildViewById(rootView, id);
      if (pssMainLayout == null) {
        break missingId;
      }

      id = R.id.pssTitle;
      CustomTextView pssTitle = ViewBindings.findChildViewById(rootView, id);
      if (pssTitle == null) {
        break missingId;
      }

      id = R.id.scrollContent;
      LinearLayout scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.shutterContainerLayout;
      LinearLayout shutterContainerLayout = ViewBindings.findChildViewById(rootView, id);
      if (shutterContainerLayout == null) {
        break missingId;
      }

      id = R.id.shutterLayout;
      LinearLayout shutterLayout = ViewBindings.findChildViewById(rootView, id);
      if (shutterLayout == null) {
        break missingId;
      }

      id = R.id.shutterTitle;
      CustomTextView shutterTitle = ViewBindings.findChildViewById(rootView, id);
      if (shutterTitle == null) {
        break missingId;
      }

      id = R.id.sonosContainerLayout;
      LinearLayout sonosContainerLayout = ViewBindings.findChildViewById(rootView, id);
      if (sonosContainerLayout == null) {
        break missingId;
      }

      id = R.id.sonosLayout;
      LinearLayout sonosLayout = ViewBindings.findChildViewById(rootView, id);
      if (sonosLayout == null) {
        break missingId;
      }

      id = R.id.sonosTitle;
      CustomTextView sonosTitle = ViewBindings.findChildViewById(rootView, id);
      if (sonosTitle == null) {
        break missingId;
      }

      id = R.id.spcShutter;
      Space spcShutter = ViewBindings.findChildViewById(rootView, id);
      if (spcShutter == null) {
        break missingId;
      }

      id = R.id.spcSonos;
      Space spcSonos = ViewBindings.findChildViewById(rootView, id);
      if (spcSonos == null) {
        break missingId;
      }

      id = R.id.spcThermo;
      Space spcThermo = ViewBindings.findChildViewById(rootView, id);
      if (spcThermo == null) {
        break missingId;
      }

      id = R.id.thermoContainerLayout;
      LinearLayout thermoContainerLayout = ViewBindings.findChildViewById(rootView, id);
      if (thermoContainerLayout == null) {
        break missingId;
      }

      id = R.id.thermoLayout;
      LinearLayout thermoLayout = ViewBindings.findChildViewById(rootView, id);
      if (thermoLayout == null) {
        break missingId;
      }

      id = R.id.thermoTitle;
      CustomTextView thermoTitle = ViewBindings.findChildViewById(rootView, id);
      if (thermoTitle == null) {
        break missingId;
      }

      id = R.id.titleBar;
      TitleBarView titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // Reached only when all 23 lookups found a view; the root itself is not looked up but cast.
      return new PssScreenBakBinding((RelativeLayout) rootView, bulWait, detailsLayout,
          frmDetailsContent, logsScrollView, noPSSSensors, pssContainerLayout, pssLayout,
          pssMainLayout, pssTitle, scrollContent, shutterContainerLayout, shutterLayout,
          shutterTitle, sonosContainerLayout, sonosLayout, sonosTitle, spcShutter, spcSonos,
          spcThermo, thermoContainerLayout, thermoLayout, thermoTitle, titleBar);
    }
    // getResourceName turns the numeric id left by the failed lookup into its full
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so callers see a missing view the same way whichever id it
    // was.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
