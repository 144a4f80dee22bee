/*
 * Binds the views of the recorder_shelter_screen layout to typed final fields, so callers reach
 * each widget without doing their own lookups. Callers get an instance from inflate, which
 * inflates the layout and hands the new root to bind, or they call bind directly on a view already
 * inflated from that layout. bind looks up every required child ID in a fixed order. It either
 * builds the binding with all of them or throws, naming the first ID it could not find. The root
 * must be a RelativeLayout, because bind casts it, and an instance holds nothing beyond view
 * references set once in the constructor.
 */
package de.quadato.dahua.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.colorprogressbar.ColorProgressBar;
import de.quadato.common.views.commondialogview.CommonDialogView;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customspinner.CustomSpinner;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.filllistview.FillListView;
import de.quadato.common.views.scrollnumberpicker.ScrollNumberPicker;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.common.views.switchview.Switch;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.dahua.R;

/**
 * Implements ViewBinding so getRoot can expose the top-level view. When an instance comes from
 * bind, every field is non-null, because bind throws before construction if any lookup comes back
 * null.
 */
public final class RecorderShelterScreenBinding implements ViewBinding {
  /**
   * The view that bind received, cast to RelativeLayout. getRoot returns this view, and it is the
   * one inflate adds to the parent.
   */
  @NonNull
  public final RelativeLayout rootView;

  /**
   * Each field from here on holds the child whose R.id name matches the field name. The fields are
   * declared in alphabetical order, and bind looks them up in the same order.
   */
  @NonNull
  public final LinearLayout alarmContainer;

  @NonNull
  public final CustomTextView alarmHeader;

  @NonNull
  public final RelativeLayout alarmLayout;

  @NonNull
  public final CustomImageView alarmTopSymbol;

  @NonNull
  public final BusyLayout bulLogin;

  @NonNull
  public final CommonDialogView cdvDialog;

  @NonNull
  public final LinearLayout channelLayout;

  @NonNull
  public final FillListView fllAlarmChannels;

  @NonNull
  public final FillListView fllRecordChannels;

  @NonNull
  public final AppCompatImageButton imbChannelDown;

  @NonNull
  public final AppCompatImageButton imbChannelUp;

  @NonNull
  public final AppCompatImageButton imbEditSchedule;

  @NonNull
  public final AppCompatImageButton imbLeftDay;

  @NonNull
  public final AppCompatImageButton imbRightDay;

  @NonNull
  public final RelativeLayout mainTile;

  @NonNull
  public final RelativeLayout normalLayout;

  @NonNull
  public final ScrollNumberPicker nupAlarm;

  @NonNull
  public final ScrollNumberPicker nupRecord;

  @NonNull
  public final ColorProgressBar prbQueryData;

  @NonNull
  public final LinearLayout recordContainer;

  @NonNull
  public final CustomTextView recordHeader;

  @NonNull
  public final RelativeLayout recordLayout;

  @NonNull
  public final CustomImageView recordTopSymbol;

  @NonNull
  public final RelativeLayout scheduleLayout;

  @NonNull
  public final LinearLayout schedulesContainerLayout;

  @NonNull
  public final LinearLayout shelterContainer;

  @NonNull
  public final RelativeLayout shelterLayout;

  @NonNull
  public final CustomImageView shelterTopSymbol;

  @NonNull
  public final CustomSpinner spnChannel;

  @NonNull
  public final SnapScrollView ssvShelter;

  /**
   * The eight swi fields use the Switch class from the project's switchview package, not
   * android.widget.Switch. A layout that declares a platform Switch under one of these IDs would
   * therefore not match the field type.
   */
  @NonNull
  public final Switch swiAlarm;

  @NonNull
  public final Switch swiBuzzer;

  @NonNull
  public final Switch swiEMail;

  @NonNull
  public final Switch swiLogEntry;

  @NonNull
  public final Switch swiRecord;

  @NonNull
  public final Switch swiShelter;

  @NonNull
  public final Switch swiSnapshot;

  @NonNull
  public final Switch swiUpload;

  @NonNull
  public final TitleBarView titleBar;

  @NonNull
  public final CustomTextView txtChannel;

  @NonNull
  public final CustomTextView txtDay;

  @NonNull
  public final CustomTextView txtShelterHeader;

  /**
   * Stores each argument as given and does no null checks of its own, so only bind guarantees that
   * the fields are non-null. The parameter order must match the argument order in bind's
   * constructor call. Many parameters share a type, such as the eight Switch parameters, so
   * swapping two would still compile but would wire the wrong views.
   */
  public RecorderShelterScreenBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout alarmContainer, @NonNull CustomTextView alarmHeader,
      @NonNull RelativeLayout alarmLayout, @NonNull CustomImageView alarmTopSymbol,
      @NonNull BusyLayout bulLogin, @NonNull CommonDialogView cdvDialog,
      @NonNull LinearLayout channelLayout, @NonNull FillListView fllAlarmChannels,
      @NonNull FillListView fllRecordChannels, @NonNull AppCompatImageButton imbChannelDown,
      @NonNull AppCompatImageButton imbChannelUp, @NonNull AppCompatImageButton imbEditSchedule,
      @NonNull AppCompatImageButton imbLeftDay, @NonNull AppCompatImageButton imbRightDay,
      @NonNull RelativeLayout mainTile, @NonNull RelativeLayout normalLayout,
      @NonNull ScrollNumberPicker nupAlarm, @NonNull ScrollNumberPicker nupRecord,
      @NonNull ColorProgressBar prbQueryData, @NonNull LinearLayout recordContainer,
      @NonNull CustomTextView recordHeader, @NonNull RelativeLayout recordLayout,
      @NonNull CustomImageView recordTopSymbol, @NonNull RelativeLayout scheduleLayout,
      @NonNull LinearLayout schedulesContainerLayout, @NonNull LinearLayout shelterContainer,
      @NonNull RelativeLayout shelterLayout, @NonNull CustomImageView shelterTopSymbol,
      @NonNull CustomSpinner spnChannel, @NonNull SnapScrollView ssvShelter,
      @NonNull Switch swiAlarm, @NonNull Switch swiBuzzer, @NonNull Switch swiEMail,
      @NonNull Switch swiLogEntry, @NonNull Switch swiRecord, @NonNull Switch swiShelter,
      @NonNull Switch swiSnapshot, @NonNull Switch swiUpload, @NonNull TitleBarView titleBar,
      @NonNull CustomTextView txtChannel, @NonNull CustomTextView txtDay,
      @NonNull CustomTextView txtShelterHeader) {
    this.rootView = rootView;
    this.alarmContainer = alarmContainer;
    this.alarmHeader = alarmHeader;
    this.alarmLayout = alarmLayout;
    this.alarmTopSymbol = alarmTopSymbol;
    this.bulLogin = bulLogin;
    this.cdvDialog = cdvDialog;
    this.channelLayout = channelLayout;
    this.fllAlarmChannels = fllAlarmChannels;
    this.fllRecordChannels = fllRecordChannels;
    this.imbChannelDown = imbChannelDown;
    this.imbChannelUp = imbChannelUp;
    this.imbEditSchedule = imbEditSchedule;
    this.imbLeftDay = imbLeftDay;
    this.imbRightDay = imbRightDay;
    this.mainTile = mainTile;
    this.normalLayout = normalLayout;
    this.nupAlarm = nupAlarm;
    this.nupRecord = nupRecord;
    this.prbQueryData = prbQueryData;
    this.recordContainer = recordContainer;
    this.recordHeader = recordHeader;
    this.recordLayout = recordLayout;
    this.recordTopSymbol = recordTopSymbol;
    this.scheduleLayout = scheduleLayout;
    this.schedulesContainerLayout = schedulesContainerLayout;
    this.shelterContainer = shelterContainer;
    this.shelterLayout = shelterLayout;
    this.shelterTopSymbol = shelterTopSymbol;
    this.spnChannel = spnChannel;
    this.ssvShelter = ssvShelter;
    this.swiAlarm = swiAlarm;
    this.swiBuzzer = swiBuzzer;
    this.swiEMail = swiEMail;
    this.swiLogEntry = swiLogEntry;
    this.swiRecord = swiRecord;
    this.swiShelter = swiShelter;
    this.swiSnapshot = swiSnapshot;
    this.swiUpload = swiUpload;
    this.titleBar = titleBar;
    this.txtChannel = txtChannel;
    this.txtDay = txtDay;
    this.txtShelterHeader = txtShelterHeader;
  }

  /**
   * Satisfies ViewBinding.getRoot with a covariant RelativeLayout return type. Callers therefore
   * get the concrete layout type without casting.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the same object as the rootView field, so getRoot() and rootView are
    // interchangeable.
    return rootView;
  }

  /**
   * Delegates with a null parent and attachToParent false. With no parent, the inflater has
   * nothing to build LayoutParams from, so the root's layout_ attributes are not applied until the
   * caller adds the view to a container.
   */
  @NonNull
  public static RecorderShelterScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecorderShelterScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent but always with attach set to false, so the parent is only used to generate
    // LayoutParams for the root. LayoutInflater.inflate with attach set to true would return the
    // parent rather than the layout root, which bind could not use.
    View root = inflater.inflate(R.layout.recorder_shelter_screen, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly and a null parent throws NullPointerException here.
    if (attachToParent) {
      // The root is attached only after inflation, so the value passed to bind is the layout's own
      // root whether or not it was attached.
      parent.addView(root);
    }
    // The freshly inflated root goes through the same checks as an externally supplied view, so
    // inflate can throw the same missing-ID exception as bind.
    return bind(root);
  }

  /**
   * Builds the binding from an existing view tree by looking up all 42 required child IDs. It
   * returns only if every lookup succeeds, and otherwise throws after the first failure without
   * trying the remaining IDs.
   */
  @NonNull
  public static RecorderShelterScreenBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup currently in progress. After a break, the exception message can
    // then name exactly the ID that was not found.
    int id;
    // A labeled block: each failed lookup breaks out of it, skipping the return at the end.
    // Control then falls through to the exception code below with id still set to the ID that
    // failed.
    missingId: {
      id = R.id.alarmContainer;
      // ViewBindings.findChildViewById returns null when no view with this ID is found. The
      // assignment to a typed local is a generic cast, so a view with the right ID but an
      // incompatible class fails with ClassCastException rather than a null.
      LinearLayout alarmContainer = ViewBindings.findChildViewById(rootView, id);
      if (alarmContainer == null) {
        break missingId;
      }

      id = R.id.alarmHeader;
      CustomTextView alarmHeader = ViewBindings.findChildViewById(rootView, id);
      if (alarmHeader == null) {
        break missingId;
      }

      id = R.id.alarmLayout;
      RelativeLayout alarmLayout = ViewBindings.findChildViewById(rootView, id);
      if (alarmLayout == null) {
        break missingId;
      }

      id = R.id.alarmTopSymbol;
      CustomImageView alarmTopSymbol = ViewBindings.findChildViewById(rootView, id);
      if (alarmTopSymbol == null) {
        break missingId;
      }

      // Lookups continue in alphabetical order of field name. If, for example, both bulLogin and
      // txtDay were absent, the exception would name bulLogin, since it is checked first.
      id = R.id.bulLogin;
      BusyLayout bulLogin = ViewBindings.findChildViewById(rootView, id);
      if (bulLogin == null) {
        break missingId;
      }

      id = R.id.cdvDialog;
      CommonDialogView cdvDialog = ViewBindings.findChildViewById(rootView, id);
      if (cdvDialog == null) {
        break missingId;
      }

      id = R.id.channelLayout;
      LinearLayout channelLayout = ViewBindings.findChildViewById(rootView, id);
      if (channelLayout == null) {
        break missingId;
      }

      id = R.id.fllAlarmChannels;
      FillListView fllAlarmChannels = ViewBindings.findChildViewById(rootView, id);
      if (fllAlarmChannels == null) {
        break missingId;
      }

      id = R.id.fllRecordChannels;
      FillListView fllRecordChannels = ViewBindings.findChildViewById(rootView, id);
      if (fllRecordChannels == null) {
        break missingId;
      }

      id = R.id.imbChannelDown;
      AppCompatImageButton imbChannelDown = ViewBindings.findChildViewById(rootView, id);
      if (imbChannelDown == null) {
        break missingId;
      }

      id = R.id.imbChannelUp;
      AppCompatImageButton imbChannelUp = ViewBindings.findChildViewById(rootView, id);
      if (imbChannelUp == null) {
        break missingId;
      }

      id = R.id.imbEditSchedule;
      AppCompatImageButton imbEditSchedule = ViewBindings.findChildViewById(rootView, id);
      if (imbEditSchedule == null) {
        break missingId;
      }

      id = R.id.imbLeftDay;
      AppCompatImageButton imbLeftDay = ViewBindings.findChildViewById(rootView, id);
      if (imbLeftDay == null) {
        break missingId;
      }

      id = R.id.imbRightDay;
      AppCompatImageButton imbRightDay = ViewBindings.findChildViewById(rootView, id);
      if (imbRightDay == null) {
        break missingId;
      }

      id = R.id.mainTile;
      RelativeLayout mainTile = ViewBindings.findChildViewById(rootView, id);
      if (mainTile == null) {
        break missingId;
      }

      id = R.id.normalLayout;
      RelativeLayout normalLayout = ViewBindings.findChildViewById(rootView, id);
      if (normalLayout == null) {
        break missingId;
      }

      // The two ScrollNumberPicker lookups follow the same pattern. A missing picker ends the
      // method here, before any of the later lookups run.
      id = R.id.nupAlarm;
      ScrollNumberPicker nupAlarm = ViewBindings.findChildViewById(rootView, id);
      if (nupAlarm == null) {
        break missingId;
      }

      id = R.id.nupRecord;
      ScrollNumberPicker nupRecord = ViewBindings.findChildViewById(rootView, id);
      if (nupRecord == null) {
        break missingId;
      }

      id = R.id.prbQueryData;
      ColorProgressBar prbQueryData = ViewBindings.findChildViewById(rootView, id);
      if (prbQueryData == null) {
        break missingId;
      }

      id = R.id.recordContainer;
      LinearLayout recordContainer = ViewBindings.findChildViewById(rootView, id);
      if (recordContainer == null) {
        break missingId;
      }

      id = R.id.recordHeader;
      CustomTextView recordHeader = ViewBindings.findChildViewById(rootView, id);
      if (recordHeader == null) {
        break missingId;
      }

      id = R.id.recordLayout;
      RelativeLayout recordLayout = ViewBindings.findChildViewById(rootView, id);
      if (recordLayout == null) {
        break missingId;
      }

      id = R.id.recordTopSymbol;
      CustomImageView recordTopSymbol = ViewBindings.findChildViewById(rootView, id);
      if (recordTopSymbol == null) {
        break missingId;
      }

      id = R.id.scheduleLayout;
      RelativeLayout scheduleLayout = ViewBindings.findChildViewById(rootView, id);
      if (scheduleLayout == null) {
        break missingId;
      }

      id = R.id.schedulesContainerLayout;
      LinearLayout schedulesContainerLayout = ViewBindings.findChildViewById(rootView, id);
      if (schedulesContainerLayout == null) {
        break missingId;
      }

      id = R.id.shelterContainer;
      LinearLayout shelterContainer = ViewBindings.findChildViewById(rootView, id);
      if (shelterContainer == null) {
        break missingId;
      }

      id = R.id.shelterLayout;
      RelativeLayout shelterLayout = ViewBindings.findChildViewById(rootView, id);
      if (shelterLayout == null) {
        break missingId;
      }

      id = R.id.shelterTopSymbol;
      CustomImageView shelterTopSymbol = ViewBindings.findChildViewById(rootView, id);
      if (shelterTopSymbol == null) {
        break missingId;
      }

      // From spnChannel onward, the remaining lookups use project view types. Each one must still
      // come back non-null for the method to reach the constructor call.
      id = R.id.spnChannel;
      CustomSpinner spnChannel = ViewBindings.findChildViewById(rootView, id);
      if (spnChannel == null) {
        break missingId;
      }

      id = R.id.ssvShelter;
      SnapScrollView ssvShelter = ViewBindings.findChildViewById(rootView, id);
      if (ssvShelter == null) {
        break missingId;
      }

      // The eight Switch lookups run in the order swiAlarm, swiBuzzer, swiEMail, swiLogEntry,
      // swiRecord, swiShelter, swiSnapshot, swiUpload. This is a case-sensitive alphabetical
      // order, and it decides which ID is reported when several are missing.
      id = R.id.swiAlarm;
      Switch swiAlarm = ViewBindings.findChildViewById(rootView, id);
      if (swiAlarm == null) {
        break missingId;
      }

      id = R.id.swiBuzzer;
      Switch swiBuzzer = ViewBindings.findChildViewById(rootView, id);
      if (swiBuzzer == null) {
        break missingId;
      }

      id = R.id.swiEMail;
      Switch swiEMail = ViewBindings.findChildViewById(rootView, id);
      if (swiEMail == null) {
        break missingId;
      }

      id = R.id.swiLogEntry;
      Switch swiLogEntry = ViewBindings.findChildViewById(rootView, id);
      if (swiLogEntry == null) {
        break missingId;
      }

      id = R.id.swiRecord;
      Switch swiRecord = ViewBindings.findChildViewById(rootView, id);
      if (swiRecord == null) {
        break missingId;
      }

      id = R.id.swiShelter;
      Switch swiShelter = ViewBindings.findChildViewById(rootView, id);
      if (swiShelter == null) {
        break missingId;
      }

      id = R.id.swiSnapshot;
      Switch swiSnapshot = ViewBindings.findChildViewById(rootView, id);
      if (swiSnapshot == null) {
        break missingId;
      }

      id = R.id.swiUpload;
      Switch swiUpload = ViewBindings.findChildViewById(rootView, id);
      if (swiUpload == null) {
        break missingId;
      }

      id = R.id.titleBar;
      TitleBarView titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.txtChannel;
      CustomTextView txtChannel = ViewBindings.findChildViewById(rootView, id);
      if (txtChannel == null) {
        break missingId;
      }

      id = R.id.txtDay;
      CustomTextView txtDay = ViewBindings.findChildViewById(rootView, id);
      if (txtDay == null) {
        break missingId;
      }

      // The last of the 42 lookups. Passing this check means every required child was found.
      id = R.id.txtShelterHeader;
      CustomTextView txtShelterHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtShelterHeader == null) {
        break missingId;
      }

      // Reached only when no lookup broke out. The cast of rootView to RelativeLayout happens
      // after all the lookups, so a root of another type throws ClassCastException even though
      // every child was present.
      return new RecorderShelterScreenBinding((RelativeLayout) rootView, alarmContainer,
          alarmHeader, alarmLayout, alarmTopSymbol, bulLogin, cdvDialog, channelLayout,
          fllAlarmChannels, fllRecordChannels, imbChannelDown, imbChannelUp, imbEditSchedule,
          imbLeftDay, imbRightDay, mainTile, normalLayout, nupAlarm, nupRecord, prbQueryData,
          recordContainer, recordHeader, recordLayout, recordTopSymbol, scheduleLayout,
          schedulesContainerLayout, shelterContainer, shelterLayout, shelterTopSymbol, spnChannel,
          ssvShelter, swiAlarm, swiBuzzer, swiEMail, swiLogEntry, swiRecord, swiShelter,
          swiSnapshot, swiUpload, titleBar, txtChannel, txtDay, txtShelterHeader);
    }
    // Reached only through a break, with id holding the failing ID. getResourceName turns the
    // integer into its package:id/entry form, so a missing txtDay produces a name ending in
    // id/txtDay rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the failure as an unchecked NullPointerException, so neither bind nor inflate has to
    // declare it. No binding object is created in this case.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
