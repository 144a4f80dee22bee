/*
 * Gives typed access to the views of the ipc_recordings_screen layout, so callers need no lookups
 * of their own. Either inflate overload builds the layout and passes its root to bind. bind looks
 * up 47 child views by ID in a fixed order and stops at the first one it cannot find. Only when
 * every lookup succeeds does it call the constructor, which stores each reference in a public
 * final field, so a finished binding holds no null view. getRoot returns the layout's root
 * RelativeLayout for the caller to place or attach.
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
import de.quadato.common.views.timepicker.TimePicker24h;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.common.views.videocontainer.DefaultVideoContainer;
import de.quadato.dahua.R;

/**
 * A view binding class for the layout file <code>res/layout/ipc_recordings_screen.xml</code>.
 */
public final class IpcRecordingsScreenBinding implements ViewBinding {
    /**
     * Root of the inflated layout. It is the object bind received, cast to RelativeLayout, not a
     * view found by ID, and it is what getRoot returns. The constructor fills it from the
     * parameter named rootView.
     */
    @NonNull
    public final RelativeLayout rootLayout;

    @NonNull
    public final Button btnGo;

    @NonNull
    public final Button btnLastHour;

    @NonNull
    public final Button btnSearch;

    /**
     * bulConnection, bulSearch and searchExpandedLayout are three separate views that share the
     * BusyLayout type, each found by its own ID. They are not interchangeable, so code that shows
     * busy state on one does not affect the others.
     */
    @NonNull
    public final BusyLayout bulConnection;

    @NonNull
    public final BusyLayout bulSearch;

    @NonNull
    public final CalendarView calSelection;

    @NonNull
    public final CheckBox chSnapshotsActivated;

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
    public final AppCompatImageButton imbDownload;

    @NonNull
    public final AppCompatImageButton imbFaster;

    @NonNull
    public final AppCompatImageButton imbFullscreen;

    @NonNull
    public final AppCompatImageButton imbNext;

    @NonNull
    public final AppCompatImageButton imbPrevious;

    @NonNull
    public final AutoSizeImageButton imbSaveSnapshot;

    @NonNull
    public final AppCompatImageButton imbSlower;

    @NonNull
    public final AutoSizeTextView imgSharingNotify;

    @NonNull
    public final AppCompatImageView imgSharingNotifyBackground;

    /**
     * Declared as a RelativeLayout, so only RelativeLayout and View members are reachable through
     * this field, whatever its name suggests.
     */
    @NonNull
    public final RelativeLayout imgTo;

    @NonNull
    public final RelativeLayout legendLayout;

    @NonNull
    public final RelativeLayout mediaFilterLayout;

    @NonNull
    public final LinearLayout noMediaLayout;

    @NonNull
    public final LinearLayout noRecordingsLayout;

    @NonNull
    public final RelativeLayout normalLayout;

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
    public final CustomSpinner spnMediaFilter;

    @NonNull
    public final RelativeLayout timeLayout;

    @NonNull
    public final TimePicker24h tipFrom;

    @NonNull
    public final TimePicker24h tipTo;

    @NonNull
    public final TitleBarView titleBar;

    @NonNull
    public final RecordingsTimelineView tlvRecordings;

    @NonNull
    public final CustomTextView txtDate;

    @NonNull
    public final CustomTextView txtPosition;

    @NonNull
    public final TextView txtShareSeconds;

    @NonNull
    public final TextView txtShareText;

    @NonNull
    public final CustomTextView txtSnapshotsActivated;

    @NonNull
    public final CustomTextView txtStatus;

    @NonNull
    public final DefaultVideoContainer videoContainer;

    public IpcRecordingsScreenBinding(@NonNull RelativeLayout rootView, @NonNull Button btnGo,
            @NonNull Button btnLastHour, @NonNull Button btnSearch,
            @NonNull BusyLayout bulConnection, @NonNull BusyLayout bulSearch,
            @NonNull CalendarView calSelection, @NonNull CheckBox chSnapshotsActivated,
            @NonNull CheckableImageButton cibMute, @NonNull CheckableImageButton cibPlayPause,
            @NonNull CheckableImageButton cibRecordType, @NonNull LinearLayout controlsLayout,
            @NonNull ColorProgressBar cpbProgress, @NonNull RelativeLayout fullscreenLayout,
            @NonNull AppCompatImageButton imbDownload, @NonNull AppCompatImageButton imbFaster,
            @NonNull AppCompatImageButton imbFullscreen, @NonNull AppCompatImageButton imbNext,
            @NonNull AppCompatImageButton imbPrevious,
            @NonNull AutoSizeImageButton imbSaveSnapshot, @NonNull AppCompatImageButton imbSlower,
            @NonNull AutoSizeTextView imgSharingNotify,
            @NonNull AppCompatImageView imgSharingNotifyBackground,
            @NonNull RelativeLayout imgTo, @NonNull RelativeLayout legendLayout,
            @NonNull RelativeLayout mediaFilterLayout, @NonNull LinearLayout noMediaLayout,
            @NonNull LinearLayout noRecordingsLayout, @NonNull RelativeLayout normalLayout,
            @NonNull SnapListView resultsContainer, @NonNull LinearLayout scrollContainer,
            @NonNull BusyLayout searchExpandedLayout, @NonNull RelativeLayout searchlayout,
            @NonNull SpinningImageButton sibAspect,
            @NonNull RelativeLayout snapshotsActivatedLayout,
            @NonNull CustomSpinner spnMediaFilter, @NonNull RelativeLayout timeLayout,
            @NonNull TimePicker24h tipFrom, @NonNull TimePicker24h tipTo,
            @NonNull TitleBarView titleBar, @NonNull RecordingsTimelineView tlvRecordings,
            @NonNull CustomTextView txtDate, @NonNull CustomTextView txtPosition,
            @NonNull TextView txtShareSeconds, @NonNull TextView txtShareText,
            @NonNull CustomTextView txtSnapshotsActivated, @NonNull CustomTextView txtStatus,
            @NonNull DefaultVideoContainer videoContainer) {
        // The root parameter is named rootView but is stored in rootLayout; the other parameters
        // keep their field names.
        this.rootLayout = rootView;
        this.btnGo = btnGo;
        this.btnLastHour = btnLastHour;
        this.btnSearch = btnSearch;
        this.bulConnection = bulConnection;
        this.bulSearch = bulSearch;
        this.calSelection = calSelection;
        this.chSnapshotsActivated = chSnapshotsActivated;
        this.cibMute = cibMute;
        this.cibPlayPause = cibPlayPause;
        this.cibRecordType = cibRecordType;
        this.controlsLayout = controlsLayout;
        this.cpbProgress = cpbProgress;
        this.fullscreenLayout = fullscreenLayout;
        this.imbDownload = imbDownload;
        this.imbFaster = imbFaster;
        this.imbFullscreen = imbFullscreen;
        this.imbNext = imbNext;
        this.imbPrevious = imbPrevious;
        this.imbSaveSnapshot = imbSaveSnapshot;
        this.imbSlower = imbSlower;
        this.imgSharingNotify = imgSharingNotify;
        this.imgSharingNotifyBackground = imgSharingNotifyBackground;
        this.imgTo = imgTo;
        this.legendLayout = legendLayout;
        this.mediaFilterLayout = mediaFilterLayout;
        this.noMediaLayout = noMediaLayout;
        this.noRecordingsLayout = noRecordingsLayout;
        this.normalLayout = normalLayout;
        this.resultsContainer = resultsContainer;
        this.scrollContainer = scrollContainer;
        this.searchExpandedLayout = searchExpandedLayout;
        this.searchlayout = searchlayout;
        this.sibAspect = sibAspect;
        this.snapshotsActivatedLayout = snapshotsActivatedLayout;
        this.spnMediaFilter = spnMediaFilter;
        this.timeLayout = timeLayout;
        this.tipFrom = tipFrom;
        this.tipTo = tipTo;
        this.titleBar = titleBar;
        this.tlvRecordings = tlvRecordings;
        this.txtDate = txtDate;
        this.txtPosition = txtPosition;
        this.txtShareSeconds = txtShareSeconds;
        this.txtShareText = txtShareText;
        this.txtSnapshotsActivated = txtSnapshotsActivated;
        this.txtStatus = txtStatus;
        this.videoContainer = videoContainer;
    }

    /**
     * Narrows the View return type of ViewBinding.getRoot to RelativeLayout. This is valid because
     * bind already cast the root, so callers get RelativeLayout methods without casting.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootLayout;
    }

    /**
     * Convenience form for creating a detached view tree. With a null parent, the inflater has no
     * parent to build layout params from, so the root's layout attributes take effect only once a
     * later parent supplies params.
     */
    @NonNull
    public static IpcRecordingsScreenBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with parent null and attachToParent false, so the parent.addView branch in the
        // three-argument overload is never reached from here.
        return inflate(inflater, null, false);
    }

    /**
     * Inflates the layout and optionally adds it to parent, then binds it. If attachToParent is
     * true, parent must be non-null, because its addView method is called directly.
     */
    @NonNull
    public static IpcRecordingsScreenBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The attach flag passed to the inflater is always false, even when the caller wants
        // attachment. With false, inflate returns the layout's own root rather than parent, and
        // bind needs that root to cast it to RelativeLayout. A non-null parent still lets the
        // inflater create matching layout params for the root.
        View root = inflater.inflate(R.layout.ipc_recordings_screen, parent, false);
        // Attachment is done here by hand, after inflation, so the same root view both joins
        // parent and goes to bind.
        if (attachToParent) {
            parent.addView(root);
        }
        // A layout that lacks any required ID makes bind throw, so inflate either returns a
        // complete binding or throws.
        return bind(root);
    }

    /**
     * Builds a binding from an already inflated view tree. rootView must be a RelativeLayout, or
     * the cast at the return throws ClassCastException after all lookups have succeeded. Each
     * child is searched for by ID under rootView, and the first missing one ends the method with a
     * NullPointerException naming that ID.
     */
    @NonNull
    public static IpcRecordingsScreenBinding bind(@NonNull View rootView) {
        // Each lookup leaves its ID in "id", so a missing view can be reported by name below.
        int id;
        // The labelled block acts as a single exit for any failed lookup. break missingId skips
        // the return statement and lands on the error reporting after the block. The label and the
        // String variable declared after it share the name, which Java allows because labels live
        // in their own namespace.
        missingId: {
            // Lookups run in the same order as the constructor's parameters. For example, if btnGo
            // is present but btnLastHour is missing, id holds R.id.btnLastHour when the break
            // fires, and the views from btnSearch onward are never searched for.
            id = R.id.btnGo;
            // findChildViewById is generic, so the result is cast to the declared variable type on
            // assignment. A view with this ID but a different class would throw ClassCastException
            // here, not the missing-view error below.
            Button btnGo = ViewBindings.findChildViewById(rootView, id);
            if (btnGo == null) {
                break missingId;
            }

            id = R.id.btnLastHour;
            Button btnLastHour = ViewBindings.findChildViewById(rootView, id);
            if (btnLastHour == null) {
                break missingId;
            }

            id = R.id.btnSearch;
            Button btnSearch = ViewBindings.findChildViewById(rootView, id);
            if (btnSearch == null) {
                break missingId;
            }

            id = R.id.bulConnection;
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

            id = R.id.imbFullscreen;
            AppCompatImageButton imbFullscreen = ViewBindings.findChildViewById(rootView, id);
            if (imbFullscreen == null) {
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
            AutoSizeTextView imgSharingNotify = ViewBindings.findChildViewById(rootView, id);
            if (imgSharingNotify == null) {
                break missingId;
            }

            // Each step repeats the same three parts: set id, search, break on null. Setting id
            // before the search is what lets the error message name the exact view that failed, so
            // a new view should follow the same order of steps.
            id = R.id.imgSharingNotifyBackground;
            AppCompatImageView imgSharingNotifyBackground = ViewBindings.findChildViewById(rootView, id);
            if (imgSharingNotifyBackground == null) {
                break missingId;
            }

            id = R.id.imgTo;
            RelativeLayout imgTo = ViewBindings.findChildViewById(rootView, id);
            if (imgTo == null) {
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

            id = R.id.noRecordingsLayout;
            LinearLayout noRecordingsLayout = ViewBindings.findChildViewById(rootView, id);
            if (noRecordingsLayout == null) {
                break missingId;
            }

            id = R.id.normalLayout;
            RelativeLayout normalLayout = ViewBindings.findChildViewById(rootView, id);
            if (normalLayout == null) {
                break missingId;
            }

            id = R.id.resultsContainer;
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

            id = R.id.spnMediaFilter;
            CustomSpinner spnMediaFilter = ViewBindings.findChildViewById(rootView, id);
            if (spnMediaFilter == null) {
                break missingId;
            }

            id = R.id.timeLayout;
            RelativeLayout timeLayout = ViewBindings.findChildViewById(rootView, id);
            if (timeLayout == null) {
                break missingId;
            }

            id = R.id.tipFrom;
            TimePicker24h tipFrom = ViewBindings.findChildViewById(rootView, id);
            if (tipFrom == null) {
                break missingId;
            }

            id = R.id.tipTo;
            TimePicker24h tipTo = ViewBindings.findChildViewById(rootView, id);
            if (tipTo == null) {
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

            id = R.id.txtDate;
            CustomTextView txtDate = ViewBindings.findChildViewById(rootView, id);
            if (txtDate == null) {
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

            // The last required lookup. Only if this succeeds is the block's return reached, so
            // the code after the block runs solely on the break path.
            id = R.id.videoContainer;
            DefaultVideoContainer videoContainer = ViewBindings.findChildViewById(rootView, id);
            if (videoContainer == null) {
                break missingId;
            }

            // The arguments follow the constructor's parameter order exactly. Since many
            // neighbouring parameters share a type, for example tipFrom and tipTo or the
            // AppCompatImageButton run, swapping two names would still compile but would wire the
            // wrong views to the fields.
            return new IpcRecordingsScreenBinding((RelativeLayout) rootView, btnGo, btnLastHour,
                    btnSearch, bulConnection, bulSearch, calSelection, chSnapshotsActivated,
                    cibMute, cibPlayPause, cibRecordType, controlsLayout, cpbProgress,
                    fullscreenLayout, imbDownload, imbFaster, imbFullscreen, imbNext, imbPrevious,
                    imbSaveSnapshot, imbSlower, imgSharingNotify, imgSharingNotifyBackground,
                    imgTo, legendLayout, mediaFilterLayout, noMediaLayout, noRecordingsLayout,
                    normalLayout, resultsContainer, scrollContainer, searchExpandedLayout,
                    searchlayout, sibAspect, snapshotsActivatedLayout, spnMediaFilter, timeLayout,
                    tipFrom, tipTo, titleBar, tlvRecordings, txtDate, txtPosition, txtShareSeconds,
                    txtShareText, txtSnapshotsActivated, txtStatus, videoContainer);
        }
        // Reached only through a break, with id left at the view that was not found.
        // getResourceName turns the numeric ID into a readable name of the form
        // package:id/entryName, for example ending in id/btnLastHour.
        String missingId = rootView.getResources().getResourceName(id);
        // The NullPointerException carries the readable resource name, for example "Missing
        // required view with ID: " followed by package:id/btnLastHour, so the failing view can be
        // identified from the message alone.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
