/*
 * Holds typed references to the views of the push_screen layout, so callers reach them without
 * repeated lookups. A caller either inflates the layout through an inflate method or passes an
 * already inflated view to bind. Both paths end in bind, which finds every required child by id
 * and hands them all to the constructor. If any lookup fails, bind stops at the first missing id
 * and throws a NullPointerException naming it, so a returned binding has every field set. The root
 * must be a RelativeLayout, and getRoot returns it.
 */
package de.quadato.lupusec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.colorprogressbar.ColorProgressBar;
import de.quadato.common.views.commondialogview.CommonDialogView;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customspinner.CustomSpinner;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.lupusec.R;

/**
 * Each public final field mirrors one view of the layout; the fields are assigned once in the
 * constructor, so they stay tied to the view tree the binding was built from.
 */
public final class PushScreenBinding implements ViewBinding {
  /**
   * Top-level view of the layout; bind fills it by casting the passed root to RelativeLayout.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final Button btnDeleteList;

  @NonNull
  public final Button btnGotoSettings;

  @NonNull
  public final CommonDialogView cdvDialog;

  @NonNull
  public final RelativeLayout eventFilterLayout;

  @NonNull
  public final LinearLayout filterListContainer;

  @NonNull
  public final AppCompatImageButton imbFilterNext;

  @NonNull
  public final AppCompatImageButton imbFilterPrev;

  @NonNull
  public final CustomImageView imgEventsTopSymbol;

  @NonNull
  public final CustomImageView imgNoPushTopSymbol;

  @NonNull
  public final CustomImageView imgPushRestrictedTopSymbol;

  @NonNull
  public final CustomImageView imgPushTopSymbol;

  @NonNull
  public final CustomImageView imgRegisteredTopSymbol;

  @NonNull
  public final RelativeLayout noPushAvailableLayout;

  @NonNull
  public final ColorProgressBar prbQueryData;

  @NonNull
  public final RelativeLayout pushAvailableLayout;

  @NonNull
  public final RelativeLayout pushEventsLayout;

  @NonNull
  public final RelativeLayout pushLayout;

  @NonNull
  public final RelativeLayout pushRegisteredLayout;

  @NonNull
  public final RelativeLayout pushRestrictedLayout;

  @NonNull
  public final LinearLayout queryingLayout;

  @NonNull
  public final LinearLayout registrationsContainer;

  @NonNull
  public final LinearLayout restrictedDisclaimer;

  @NonNull
  public final LinearLayout scrollContent;

  @NonNull
  public final ScrollView scvPush;

  @NonNull
  public final CustomSpinner spnFilter;

  @NonNull
  public final SwitchButton swiPush;

  @NonNull
  public final TitleBarView titleBar;

  @NonNull
  public final CustomTextView txtCurrentFilter;

  @NonNull
  public final CustomTextView txtPushHeader;

  @NonNull
  public final CustomTextView txtRestrictionsText;

  @NonNull
  public final CustomTextView txtRestrictionsTitle;

  /**
   * Stores each view as given; the non-null guarantee comes from the checks in bind, which is the
   * usual caller and passes the views in declaration order.
   */
  public PushScreenBinding(@NonNull RelativeLayout rootView, @NonNull Button btnDeleteList,
      @NonNull Button btnGotoSettings, @NonNull CommonDialogView cdvDialog,
      @NonNull RelativeLayout eventFilterLayout, @NonNull LinearLayout filterListContainer,
      @NonNull AppCompatImageButton imbFilterNext, @NonNull AppCompatImageButton imbFilterPrev,
      @NonNull CustomImageView imgEventsTopSymbol, @NonNull CustomImageView imgNoPushTopSymbol,
      @NonNull CustomImageView imgPushRestrictedTopSymbol,
      @NonNull CustomImageView imgPushTopSymbol, @NonNull CustomImageView imgRegisteredTopSymbol,
      @NonNull RelativeLayout noPushAvailableLayout, @NonNull ColorProgressBar prbQueryData,
      @NonNull RelativeLayout pushAvailableLayout, @NonNull RelativeLayout pushEventsLayout,
      @NonNull RelativeLayout pushLayout, @NonNull RelativeLayout pushRegisteredLayout,
      @NonNull RelativeLayout pushRestrictedLayout, @NonNull LinearLayout queryingLayout,
      @NonNull LinearLayout registrationsContainer, @NonNull LinearLayout restrictedDisclaimer,
      @NonNull LinearLayout scrollContent, @NonNull ScrollView scvPush,
      @NonNull CustomSpinner spnFilter, @NonNull SwitchButton swiPush,
      @NonNull TitleBarView titleBar, @NonNull CustomTextView txtCurrentFilter,
      @NonNull CustomTextView txtPushHeader, @NonNull CustomTextView txtRestrictionsText,
      @NonNull CustomTextView txtRestrictionsTitle) {
    this.rootView = rootView;
    this.btnDeleteList = btnDeleteList;
    this.btnGotoSettings = btnGotoSettings;
    this.cdvDialog = cdvDialog;
    this.eventFilterLayout = eventFilterLayout;
    this.filterListContainer = filterListContainer;
    this.imbFilterNext = imbFilterNext;
    this.imbFilterPrev = imbFilterPrev;
    this.imgEventsTopSymbol = imgEventsTopSymbol;
    this.imgNoPushTopSymbol = imgNoPushTopSymbol;
    this.imgPushRestrictedTopSymbol = imgPushRestrictedTopSymbol;
    this.imgPushTopSymbol = imgPushTopSymbol;
    this.imgRegisteredTopSymbol = imgRegisteredTopSymbol;
    this.noPushAvailableLayout = noPushAvailableLayout;
    this.prbQueryData = prbQueryData;
    this.pushAvailableLayout = pushAvailableLayout;
    this.pushEventsLayout = pushEventsLayout;
    this.pushLayout = pushLayout;
    this.pushRegisteredLayout = pushRegisteredLayout;
    this.pushRestrictedLayout = pushRestrictedLayout;
    this.queryingLayout = queryingLayout;
    this.registrationsContainer = registrationsContainer;
    this.restrictedDisclaimer = restrictedDisclaimer;
    this.scrollContent = scrollContent;
    this.scvPush = scvPush;
    this.spnFilter = spnFilter;
    this.swiPush = swiPush;
    this.titleBar = titleBar;
    this.txtCurrentFilter = txtCurrentFilter;
    this.txtPushHeader = txtPushHeader;
    this.txtRestrictionsText = txtRestrictionsText;
    this.txtRestrictionsTitle = txtRestrictionsTitle;
  }

  /**
   * Satisfies ViewBinding with the narrower RelativeLayout return type, so callers can use the
   * root without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and stays
   * detached.
   */
  @NonNull
  public static PushScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout for parent and then binds it; when attachToParent is true, parent must be
   * non-null because the root is added to it directly.
   */
  @NonNull
  public static PushScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is always passed to the inflater so that it returns the inflated layout root and not
    // parent, which is what bind needs; passing parent still lets the root's layout attributes
    // resolve against the container.
    View root = inflater.inflate(R.layout.push_screen, parent, false);
    // Attaching here, after inflation, keeps root pointing at the layout itself while still
    // honouring the caller's request to attach.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves every required child of rootView by id and builds the binding. Lookups run in a fixed
   * order and stop at the first view not found. Ids are searched among the descendants of
   * rootView, not rootView itself, so a rootView that is not a ViewGroup fails at the first
   * lookup.
   */
  @NonNull
  public static PushScreenBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress; it is set before each search so that, after a break,
    // it still names the view that was missing.
    int id;
    // Labeled block: a break jumps past the return to the error path below, avoiding a nested if
    // for each of the thirty-one lookups.
    missingId: {
      id = R.id.btnDeleteList;
      // findChildViewById casts the found view to the declared type, so a view with this id but a
      // different class fails with a ClassCastException rather than yielding null.
      Button btnDeleteList = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteList == null) {
        break missingId;
      }

      id = R.id.btnGotoSettings;
      Button btnGotoSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnGotoSettings == null) {
        break missingId;
      }

      id = R.id.cdvDialog;
      CommonDialogView cdvDialog = ViewBindings.findChildViewById(rootView, id);
      if (cdvDialog == null) {
        break missingId;
      }

      id = R.id.eventFilterLayout;
      RelativeLayout eventFilterLayout = ViewBindings.findChildViewById(rootView, id);
      if (eventFilterLayout == null) {
        break missingId;
      }

      id = R.id.filterListContainer;
      LinearLayout filterListContainer = ViewBindings.findChildViewById(rootView, id);
      if (filterListContainer == null) {
        break missingId;
      }

      id = R.id.imbFilterNext;
      AppCompatImageButton imbFilterNext = ViewBindings.findChildViewById(rootView, id);
      if (imbFilterNext == null) {
        break missingId;
      }

      id = R.id.imbFilterPrev;
      AppCompatImageButton imbFilterPrev = ViewBindings.findChildViewById(rootView, id);
      if (imbFilterPrev == null) {
        break missingId;
      }

      id = R.id.imgEventsTopSymbol;
      CustomImageView imgEventsTopSymbol = ViewBindings.findChildViewById(rootView, id);
      if (imgEventsTopSymbol == null) {
        break missingId;
      }

      id = R.id.imgNoPushTopSymbol;
      CustomImageView imgNoPushTopSymbol = ViewBindings.findChildViewById(rootView, id);
      if (imgNoPushTopSymbol == null) {
        break missingId;
      }

      id = R.id.imgPushRestrictedTopSymbol;
      CustomImageView imgPushRestrictedTopSymbol = ViewBindings.findChildViewById(rootView, id);
      if (imgPushRestrictedTopSymbol == null) {
        break missingId;
      }

      id = R.id.imgPushTopSymbol;
      CustomImageView imgPushTopSymbol = ViewBindings.findChildViewById(rootView, id);
      if (imgPushTopSymbol == null) {
        break missingId;
      }

      id = R.id.imgRegisteredTopSymbol;
      CustomImageView imgRegisteredTopSymbol = ViewBindings.findChildViewById(rootView, id);
      if (imgRegisteredTopSymbol == null) {
        break missingId;
      }

      // The resource id uses underscores while the field is camel case; the field is filled from
      // this id.
      id = R.id.no_push_availableLayout;
      RelativeLayout noPushAvailableLayout = ViewBindings.findChildViewById(rootView, id);
      if (noPushAvailableLayout == null) {
        break missingId;
      }

      id = R.id.prbQueryData;
      ColorProgressBar prbQueryData = ViewBindings.findChildViewById(rootView, id);
      if (prbQueryData == null) {
        break missingId;
      }

      id = R.id.push_availableLayout;
      RelativeLayout pushAvailableLayout = ViewBindings.findChildViewById(rootView, id);
      if (pushAvailableLayout == null) {
        break missingId;
      }

      id = R.id.push_eventsLayout;
      RelativeLayout pushEventsLayout = ViewBindings.findChildViewById(rootView, id);
      if (pushEventsLayout == null) {
        break missingId;
      }

      id = R.id.pushLayout;
      RelativeLayout pushLayout = ViewBindings.findChildViewById(rootView, id);
      if (pushLayout == null) {
        break missingId;
      }

      id = R.id.push_registeredLayout;
      RelativeLayout pushRegisteredLayout = ViewBindings.findChildViewById(rootView, id);
      if (pushRegisteredLayout == null) {
        break missingId;
      }

      id = R.id.push_restrictedLayout;
      RelativeLayout pushRestrictedLayout = ViewBindings.findChildViewById(rootView, id);
      if (pushRestrictedLayout == null) {
        break missingId;
      }

      id = R.id.queryingLayout;
      LinearLayout queryingLayout = ViewBindings.findChildViewById(rootView, id);
      if (queryingLayout == null) {
        break missingId;
      }

      id = R.id.registrationsContainer;
      LinearLayout registrationsContainer = ViewBindings.findChildViewById(rootView, id);
      if (registrationsContainer == null) {
        break missingId;
      }

      id = R.id.restrictedDisclaimer;
      LinearLayout restrictedDisclaimer = ViewBindings.findChildViewById(rootView, id);
      if (restrictedDisclaimer == null) {
        break missingId;
      }

      id = R.id.scrollContent;
      LinearLayout scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.scvPush;
      ScrollView scvPush = ViewBindings.findChildViewById(rootView, id);
      if (scvPush == null) {
        break missingId;
      }

      id = R.id.spnFilter;
      CustomSpinner spnFilter = ViewBindings.findChildViewById(rootView, id);
      if (spnFilter == null) {
        break missingId;
      }

      id = R.id.swiPush;
      SwitchButton swiPush = ViewBindings.findChildViewById(rootView, id);
      if (swiPush == null) {
        break missingId;
      }

      id = R.id.titleBar;
      TitleBarView titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.txtCurrentFilter;
      CustomTextView txtCurrentFilter = ViewBindings.findChildViewById(rootView, id);
      if (txtCurrentFilter == null) {
        break missingId;
      }

      id = R.id.txtPushHeader;
      CustomTextView txtPushHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtPushHeader == null) {
        break missingId;
      }

      id = R.id.txtRestrictionsText;
      CustomTextView txtRestrictionsText = ViewBindings.findChildViewById(rootView, id);
      if (txtRestrictionsText == null) {
        break missingId;
      }

      id = R.id.txtRestrictionsTitle;
      CustomTextView txtRestrictionsTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtRestrictionsTitle == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded. The cast requires the layout root to be a
      // RelativeLayout; any other root class throws a ClassCastException here.
      return new PushScreenBinding((RelativeLayout) rootView, btnDeleteList, btnGotoSettings,
          cdvDialog, eventFilterLayout, filterListContainer, imbFilterNext, imbFilterPrev,
          imgEventsTopSymbol, imgNoPushTopSymbol, imgPushRestrictedTopSymbol, imgPushTopSymbol,
          imgRegisteredTopSymbol, noPushAvailableLayout, prbQueryData, pushAvailableLayout,
          pushEventsLayout, pushLayout, pushRegisteredLayout, pushRestrictedLayout, queryingLayout,
          registrationsContainer, restrictedDisclaimer, scrollContent, scvPush, spnFilter, swiPush,
          titleBar, txtCurrentFilter, txtPushHeader, txtRestrictionsText, txtRestrictionsTitle);
    }
    // Turns the numeric id into its full resource name for the message, a name of the form
    // package:id/txtPushHeader if that view was the one absent.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing required view is reported as an exception instead of returning a partly filled
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
