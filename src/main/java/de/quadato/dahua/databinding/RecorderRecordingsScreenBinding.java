/*
 * Holds typed references to the views of the recorder_recordings_screen layout, so callers can
 * reach them without their own ID lookups. Control runs from either inflate overload, which
 * inflates the layout and may add it to a parent, into bind. bind looks up each required child by
 * ID and passes the results, plus the root, to the constructor. The constructor only stores them
 * in public final fields, so a built instance never changes which views it points to. If any
 * required child is absent, bind throws a NullPointerException naming the first missing ID instead
 * of returning a partly filled object.
 */
package de.quadato.dahua.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.autosizebutton.AutoSizeImageButton;
import de.quadato.common.views.autosizetextview.AutoSizeTextView;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.calendarview.CalendarView;
import de.quadato.common.views.checkableimagebutton.CheckableImageButton;
import de.quadato.common.views.checkbox.CheckBox;
import de.quadato.common.views.colorprogressbar.ColorProgressBar;
import de.quadato.common.views.customspinner.CustomSpinner;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.recordingstimelineview.RecordingsTimelineView;
import de.quadato.common.views.snaplistview.SnapListView;
import de.quadato.common.views.spinningimagebutton.SpinningImageButton;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.common.views.videocontainer.DefaultVideoContainer;
import de.quadato.dahua.R;

/**
 * Meets the ViewBinding getRoot contract by returning the root RelativeLayout. Instances come from
 * inflate or bind, since the constructor does no lookup of its own.
 */
public final class RecorderRecordingsScreenBinding implements ViewBinding {
  /**
   * The root view itself, not a child found by ID. bind casts its argument to RelativeLayout to
   * fill this field, so the layout's top element must be a RelativeLayout or a subclass.
   */
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final Button btnSearch;

  @NonNull
  public final BusyLayout bulConnection;

  @NonNull
  public final BusyLayout bulSearch;

  @NonNull
  public final CalendarView calSelection;

  @NonNull
  public final CheckBox chSnapshotsActivated;

  @NonNull
  public final LinearLayout channelFilterLayout;

  @NonNull
  public final CheckableImageButton cibMute;

  @NonNull
  public final CheckableImageButton cibPlayPause;

  @NonNull
  public final CheckableImageButton cibRecordType;

  @NonNull
  public final LinearLayout controlsLayout;

  @NonNull
  public final ColorProgressBar cpbProgress;

  @NonNull
  public final RelativeLayout fullscreenLayout;

  @NonNull
  public final AppCompatImageButton imbChannelDown;

  @NonNull
  public final AppCompatImageButton imbChannelUp;

  @NonNull
  public final AppCompatImageButton imbDownload;

  @NonNull
  public final AppCompatImageButton imbFaster;

  @NonNull
  public final AppCompatImageButton imbNext;

  @NonNull
  public final AppCompatImageButton imbPrevious;

  @NonNull
  public final AutoSizeImageButton imbSaveSnapshot;

  @NonNull
  public final AppCompatImageButton imbSlower;

  /**
   * This field is an AutoSizeTextView despite its img prefix, so text methods apply to it; the
   * field below it is the AppCompatImageView.
   */
  @NonNull
  public final AutoSizeTextView imgSharingNotify;

  @NonNull
  public final AppCompatImageView imgSharingNotifyBackground;

  @NonNull
  public final RelativeLayout legendLayout;

  @NonNull
  public final RelativeLayout mediaFilterLayout;

  @NonNull
  public final LinearLayout noMediaLayout;

  @NonNull
  public final RelativeLayout normalLayout;

  @NonNull
  public final RelativeLayout preChannelFilterLayout;

  @NonNull
  public final SnapListView resultsContainer;

  @NonNull
  public final LinearLayout scrollContainer;

  @NonNull
  public final BusyLayout searchExpandedLayout;

  @NonNull
  public final RelativeLayout searchlayout;

  @NonNull
  public final SpinningImageButton sibAspect;

  @NonNull
  public final RelativeLayout snapshotsActivatedLayout;

  @NonNull
  public final CustomSpinner spnChannel;

  @NonNull
  public final CustomSpinner spnMediaFilter;

  @NonNull
  public final CustomSpinner spnPreChannel;

  @NonNull
  public final LinearLayout ssvMain;

  @NonNull
  public final TitleBarView titleBar;

  @NonNull
  public final RecordingsTimelineView tlvRecordings;

  @NonNull
  public final CustomTextView txtChannel;

  @NonNull
  public final CustomTextView txtDate;

  @NonNull
  public final CustomTextView txtLandscapeHeader;

  @NonNull
  public final CustomTextView txtPosition;

  @NonNull
  public final TextView txtShareSeconds;

  @NonNull
  public final TextView txtShareText;

  @NonNull
  public final CustomTextView txtShowPreChannel;

  @NonNull
  public final CustomTextView txtSnapshotsActivated;

  @NonNull
  public final CustomTextView txtStatus;

  @NonNull
  public final DefaultVideoContainer videoContainer;

  public RecorderRecordingsScreenBinding(@NonNull RelativeLayout rootLayout,
      @NonNull Button btnSearch, @NonNull BusyLayout bulConnection, @NonNull BusyLayout bulSearch,
      @NonNull CalendarView calSelection, @NonNull CheckBox chSnapshotsActivated,
      @NonNull LinearLayout channelFilterLayout, @NonNull CheckableImageButton cibMute,
      @NonNull CheckableImageButton cibPlayPause, @NonNull CheckableImageButton cibRecordType,
      @NonNull LinearLayout controlsLayout, @NonNull ColorProgressBar cpbProgress,
      @NonNull RelativeLayout fullscreenLayout, @NonNull AppCompatImageButton imbChannelDown,
      @NonNull AppCompatImageButton imbChannelUp, @NonNull AppCompatImageButton imbDownload,
      @NonNull AppCompatImageButton imbFaster, @NonNull AppCompatImageButton imbNext,
      @NonNull AppCompatImageButton imbPrevious, @NonNull AutoSizeImageButton imbSaveSnapshot,
      @NonNull AppCompatImageButton imbSlower, @NonNull AutoSizeTextView imgSharingNotify,
      @NonNull AppCompatImageView imgSharingNotifyBackground, @NonNull RelativeLayout legendLayout,
      @NonNull RelativeLayout mediaFilterLayout, @NonNull LinearLayout noMediaLayout,
      @NonNull RelativeLayout normalLayout, @NonNull RelativeLayout preChannelFilterLayout,
      @NonNull SnapListView resultsContainer, @NonNull LinearLayout scrollContainer,
      @NonNull BusyLayout searchExpandedLayout, @NonNull RelativeLayout searchlayout,
      @NonNull SpinningImageButton sibAspect, @NonNull RelativeLayout snapshotsActivatedLayout,
      @NonNull CustomSpinner spnChannel, @NonNull CustomSpinner spnMediaFilter,
      @NonNull CustomSpinner spnPreChannel, @NonNull LinearLayout ssvMain,
      @NonNull TitleBarView titleBar, @NonNull RecordingsTimelineView tlvRecordings,
      @NonNull CustomTextView txtChannel, @NonNull CustomTextView txtDate,
      @NonNull CustomTextView txtLandscapeHeader, @NonNull CustomTextView txtPosition,
      @NonNull TextView txtShareSeconds, @NonNull TextView txtShareText,
      @NonNull CustomTextView txtShowPreChannel, @NonNull CustomTextView txtSnapshotsActivated,
      @NonNull CustomTextView txtStatus, @NonNull DefaultVideoContainer videoContainer) {
    this.rootLayout = rootLayout;
    this.btnSearch = btnSearch;
    this.bulConnection = bulConnection;
    this.bulSearch = bulSearch;
    this.calSelection = calSelection;
    this.chSnapshotsActivated = chSnapshotsActivated;
    this.channelFilterLayout = channelFilterLayout;
    this.cibMute = cibMute;
    this.cibPlayPause = cibPlayPause;
    this.cibRecordType = cibRecordType;
    this.controlsLayout = controlsLayout;
    this.cpbProgress = cpbProgress;
    this.fullscreenLayout = fullscreenLayout;
    this.imbChannelDown = imbChannelDown;
    this.imbChannelUp = imbChannelUp;
    this.imbDownload = imbDownload;
    this.imbFaster = imbFaster;
    this.imbNext = imbNext;
    this.imbPrevious = imbPrevious;
    this.imbSaveSnapshot = imbSaveSnapshot;
    this.imbSlower = imbSlower;
    this.imgSharingNotify = imgSharingNotify;
    this.imgSharingNotifyBackground = imgSharingNotifyBackground;
    this.legendLayout = legendLayout;
    this.mediaFilterLayout = mediaFilterLayout;
    this.noMediaLayout = noMediaLayout;
    this.normalLayout = normalLayout;
    this.preChannelFilterLayout = preChannelFilterLayout;
    this.resultsContainer = resultsContainer;
    this.scrollContainer = scrollContainer;
    this.searchExpandedLayout = searchExpandedLayout;
    this.searchlayout = searchlayout;
    this.sibAspect = sibAspect;
    this.snapshotsActivatedLayout = snapshotsActivatedLayout;
    this.spnChannel = spnChannel;
    this.spnMediaFilter = spnMediaFilter;
    this.spnPreChannel = spnPreChannel;
    this.ssvMain = ssvMain;
    this.titleBar = titleBar;
    this.tlvRecordings = tlvRecordings;
    this.txtChannel = txtChannel;
    this.txtDate = txtDate;
    this.txtLandscapeHeader = txtLandscapeHeader;
    this.txtPosition = txtPosition;
    this.txtShareSeconds = txtShareSeconds;
    this.txtShareText = txtShareText;
    this.txtShowPreChannel = txtShowPreChannel;
    this.txtSnapshotsActivated = txtSnapshotsActivated;
    this.txtStatus = txtStatus;
    this.videoContainer = videoContainer;
  }

  /**
   * Returns the same RelativeLayout that was given to bind. When attachToParent was true it is
   * already a child of that parent; otherwise the caller must add it somewhere, for example
   * through setContentView.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootLayout;
  }

  /**
   * Same as the three-argument overload with null and false. With no parent, the root's layout
   * attributes have no container to produce params for, and the view is not attached anywhere.
   */
  @NonNull
  public static RecorderRecordingsScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false, because the attach step dereferences it.
   */
  @NonNull
  public static RecorderRecordingsScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, even when the caller asked to attach. With
    // attaching on, LayoutInflater returns the parent rather than the new view, and bind needs the
    // layout's own root. Passing parent still lets the root's layout attributes become params
    // suited to that parent type.
    View root = inflater.inflate(R.layout.recorder_recordings_screen, parent, false);
    if (attachToParent) {
      // Adding the view here has the same effect as inflating attached, but root keeps pointing at
      // the new view. With a null parent this line throws a NullPointerException.
      parent.addView(root);
    }
    // A missing child surfaces from bind as an exception. By then the view has already been added
    // to parent if attachToParent was true.
    return bind(root);
  }

  /**
   * Works on any view whose tree has these IDs, including one inflated elsewhere. Lookups search
   * the descendants of rootView, and the first ID that finds nothing ends the search.
   */
  @NonNull
  public static RecorderRecordingsScreenBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first missing one aborts with its ID.
    int id;
    // Labeled block used as a jump target. Each break leaves it with id still holding the ID that
    // failed, skipping the return and falling through to the exception code after the block. The
    // block can't end normally because its last statement is a return.
    missingId: {
      // id is assigned before each lookup, not after, so on failure it names the view just
      // searched for. The order of these steps therefore decides which ID the exception reports
      // when several are missing.
      id = R.id.btnSearch;
      // findChildViewById returns null when no descendant has the ID. Its generic result is cast
      // to Button at this assignment, so a view of an unrelated type under this ID throws
      // ClassCastException here instead of being reported as missing.
      Button btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.bulConnection;
      // Example: if the layout holds btnSearch but has no view with ID bulConnection, this returns
      // null. The break fires with id equal to R.id.bulConnection, and the message ends with a
      // resource name of the form package:id/bulConnection.
      BusyLayout bulConnection = ViewBindings.findChildViewById(rootView, id);
      if (bulConnection == null) {
        break missingId;
      }

      id = R.id.bulSearch;
      BusyLayout bulSearch = ViewBindings.findChildViewById(rootView, id);
      if (bulSearch == null) {
        break missingId;
      }

      id = R.id.calSelection;
      CalendarView calSelection = ViewBindings.findChildViewById(rootView, id);
      if (calSelection == null) {
        break missingId;
      }

      id = R.id.chSnapshotsActivated;
      CheckBox chSnapshotsActivated = ViewBindings.findChildViewById(rootView, id);
      if (chSnapshotsActivated == null) {
        break missingId;
      }

      id = R.id.channelFilterLayout;
      LinearLayout channelFilterLayout = ViewBindings.findChildViewById(rootView, id);
      if (channelFilterLayout == null) {
        break missingId;
      }

      id = R.id.cibMute;
      CheckableImageButton cibMute = ViewBindings.findChildViewById(rootView, id);
      if (cibMute == null) {
        break missingId;
      }

      id = R.id.cibPlayPause;
      CheckableImageButton cibPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (cibPlayPause == null) {
        break missingId;
      }

      id = R.id.cibRecordType;
      CheckableImageButton cibRecordType = ViewBindings.findChildViewById(rootView, id);
      if (cibRecordType == null) {
        break missingId;
      }

      id = R.id.controlsLayout;
      LinearLayout controlsLayout = ViewBindings.findChildViewById(rootView, id);
      if (controlsLayout == null) {
        break missingId;
      }

      id = R.id.cpbProgress;
      ColorProgressBar cpbProgress = ViewBindings.findChildViewById(rootView, id);
      if (cpbProgress == null) {
        break missingId;
      }

      id = R.id.fullscreenLayout;
      RelativeLayout fullscreenLayout = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenLayout == null) {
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

      id = R.id.imbDownload;
      AppCompatImageButton imbDownload = ViewBindings.findChildViewById(rootView, id);
      if (imbDownload == null) {
        break missingId;
      }

      id = R.id.imbFaster;
      AppCompatImageButton imbFaster = ViewBindings.findChildViewById(rootView, id);
      if (imbFaster == null) {
        break missingId;
      }

      id = R.id.imbNext;
      AppCompatImageButton imbNext = ViewBindings.findChildViewById(rootView, id);
      if (imbNext == null) {
        break missingId;
      }

      id = R.id.imbPrevious;
      AppCompatImageButton imbPrevious = ViewBindings.findChildViewById(rootView, id);
      if (imbPrevious == null) {
        break missingId;
      }

      id = R.id.imbSaveSnapshot;
      AutoSizeImageButton imbSaveSnapshot = ViewBindings.findChildViewById(rootView, id);
      if (imbSaveSnapshot == null) {
        break missingId;
      }

      id = R.id.imbSlower;
      AppCompatImageButton imbSlower = ViewBindings.findChildViewById(rootView, id);
      if (imbSlower == null) {
        break missingId;
      }

      id = R.id.imgSharingNotify;
      // The view under this ID must be an AutoSizeTextView or a subclass; the cast rule noted for
      // btnSearch applies to each of these typed lookups.
      AutoSizeTextView imgSharingNotify = ViewBindings.findChildViewById(rootView, id);
      if (imgSharingNotify == null) {
        break missingId;
      }

      id = R.id.imgSharingNotifyBackground;
      AppCompatImageView imgSharingNotifyBackground = ViewBindings.findChildViewById(rootView, id);
      if (imgSharingNotifyBackground == null) {
        break missingId;
      }

      id = R.id.legendLayout;
      RelativeLayout legendLayout = ViewBindings.findChildViewById(rootView, id);
      if (legendLayout == null) {
        break missingId;
      }

      id = R.id.mediaFilterLayout;
      RelativeLayout mediaFilterLayout = ViewBindings.findChildViewById(rootView, id);
      if (mediaFilterLayout == null) {
        break missingId;
      }

      id = R.id.noMediaLayout;
      LinearLayout noMediaLayout = ViewBindings.findChildViewById(rootView, id);
      if (noMediaLayout == null) {
        break missingId;
      }

      id = R.id.normalLayout;
      RelativeLayout normalLayout = ViewBindings.findChildViewById(rootView, id);
      if (normalLayout == null) {
        break missingId;
      }

      id = R.id.preChannelFilterLayout;
      RelativeLayout preChannelFilterLayout = ViewBindings.findChildViewById(rootView, id);
      if (preChannelFilterLayout == null) {
        break missingId;
      }

      id = R.id.resultsContainer;
      // bind sets nothing on any view it finds. Listeners, adapters and text stay whatever the
      // inflated layout gave them, and the caller must set them after binding.
      SnapListView resultsContainer = ViewBindings.findChildViewById(rootView, id);
      if (resultsContainer == null) {
        break missingId;
      }

      id = R.id.scrollContainer;
      LinearLayout scrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (scrollContainer == null) {
        break missingId;
      }

      id = R.id.searchExpandedLayout;
      BusyLayout searchExpandedLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchExpandedLayout == null) {
        break missingId;
      }

      id = R.id.searchlayout;
      RelativeLayout searchlayout = ViewBindings.findChildViewById(rootView, id);
      if (searchlayout == null) {
        break missingId;
      }

      id = R.id.sibAspect;
      SpinningImageButton sibAspect = ViewBindings.findChildViewById(rootView, id);
      if (sibAspect == null) {
        break missingId;
      }

      id = R.id.snapshotsActivatedLayout;
      RelativeLayout snapshotsActivatedLayout = ViewBindings.findChildViewById(rootView, id);
      if (snapshotsActivatedLayout == null) {
        break missingId;
      }

      id = R.id.spnChannel;
      CustomSpinner spnChannel = ViewBindings.findChildViewById(rootView, id);
      if (spnChannel == null) {
        break missingId;
      }

      id = R.id.spnMediaFilter;
      CustomSpinner spnMediaFilter = ViewBindings.findChildViewById(rootView, id);
      if (spnMediaFilter == null) {
        break missingId;
      }

      id = R.id.spnPreChannel;
      CustomSpinner spnPreChannel = ViewBindings.findChildViewById(rootView, id);
      if (spnPreChannel == null) {
        break missingId;
      }

      id = R.id.ssvMain;
      LinearLayout ssvMain = ViewBindings.findChildViewById(rootView, id);
      if (ssvMain == null) {
        break missingId;
      }

      id = R.id.titleBar;
      TitleBarView titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tlvRecordings;
      RecordingsTimelineView tlvRecordings = ViewBindings.findChildViewById(rootView, id);
      if (tlvRecordings == null) {
        break missingId;
      }

      id = R.id.txtChannel;
      CustomTextView txtChannel = ViewBindings.findChildViewById(rootView, id);
      if (txtChannel == null) {
        break missingId;
      }

      id = R.id.txtDate;
      CustomTextView txtDate = ViewBindings.findChildViewById(rootView, id);
      if (txtDate == null) {
        break missingId;
      }

      id = R.id.txtLandscapeHeader;
      CustomTextView txtLandscapeHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtLandscapeHeader == null) {
        break missingId;
      }

      id = R.id.txtPosition;
      CustomTextView txtPosition = ViewBindings.findChildViewById(rootView, id);
      if (txtPosition == null) {
        break missingId;
      }

      id = R.id.txtShareSeconds;
      TextView txtShareSeconds = ViewBindings.findChildViewById(rootView, id);
      if (txtShareSeconds == null) {
        break missingId;
      }

      id = R.id.txtShareText;
      TextView txtShareText = ViewBindings.findChildViewById(rootView, id);
      if (txtShareText == null) {
        break missingId;
      }

      id = R.id.txtShowPreChannel;
      CustomTextView txtShowPreChannel = ViewBindings.findChildViewById(rootView, id);
      if (txtShowPreChannel == null) {
        break missingId;
      }

      id = R.id.txtSnapshotsActivated;
      CustomTextView txtSnapshotsActivated = ViewBindings.findChildViewById(rootView, id);
      if (txtSnapshotsActivated == null) {
        break missingId;
      }

      id = R.id.txtStatus;
      CustomTextView txtStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtStatus == null) {
        break missingId;
      }

      // Last required lookup. Control reaches the constructor call below only if this one and
      // every earlier one succeed.
      id = R.id.videoContainer;
      DefaultVideoContainer videoContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoContainer == null) {
        break missingId;
      }

      // rootView is cast straight to RelativeLayout, which throws ClassCastException for any other
      // root type. The arguments must follow the constructor's parameter order. Several neighbours
      // share a type, such as bulConnection and bulSearch, so swapping two of them would still
      // compile but bind the wrong views.
      return new RecorderRecordingsScreenBinding((RelativeLayout) rootView, btnSearch,
          bulConnection, bulSearch, calSelection, chSnapshotsActivated, channelFilterLayout,
          cibMute, cibPlayPause, cibRecordType, controlsLayout, cpbProgress, fullscreenLayout,
          imbChannelDown, imbChannelUp, imbDownload, imbFaster, imbNext, imbPrevious,
          imbSaveSnapshot, imbSlower, imgSharingNotify, imgSharingNotifyBackground, legendLayout,
          mediaFilterLayout, noMediaLayout, normalLayout, preChannelFilterLayout, resultsContainer,
          scrollContainer, searchExpandedLayout, searchlayout, sibAspect, snapshotsActivatedLayout,
          spnChannel, spnMediaFilter, spnPreChannel, ssvMain, titleBar, tlvRecordings, txtChannel,
          txtDate, txtLandscapeHeader, txtPosition, txtShareSeconds, txtShareText, txtShowPreChannel,
          txtSnapshotsActivated, txtStatus, videoContainer);
    }
    // Reached only through a break. getResourceName turns the numeric ID into a readable name of
    // the form package:type/entry, for example package:id/txtStatus when the txtStatus lookup
    // failed.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException although no null was dereferenced, so a caller catching it
    // gets this message naming the missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
