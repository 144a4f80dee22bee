/*
 * Wraps one inflated ipc_motion_screen layout and holds a typed, final reference to each view the
 * fields below name, so screen code reads fields instead of searching the hierarchy itself.
 * Control enters through inflate, which inflates the layout resource and hands its root to bind,
 * or directly through bind when a root view already exists. bind looks up each id under that root
 * in one fixed alphabetical order and stops at the first id it cannot find, throwing a
 * NullPointerException that names it. Otherwise bind passes every found view, in that same order,
 * to the constructor, which only stores them, and getRoot returns the RelativeLayout root that was
 * passed in.
 */
package de.quadato.dahua.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.colorprogressbar.ColorProgressBar;
import de.quadato.common.views.commondialogview.CommonDialogView;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.nicespinner.NiceSpinner;
import de.quadato.common.views.scrollnumberpicker.ScrollNumberPicker;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.common.views.switchview.Switch;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.common.views.videocontainer.DefaultVideoContainer;
import de.quadato.dahua.R;

/**
 * A view binding class for the {@code ipc_motion_screen} layout.
 * <p>
 * This class provides easy access to all views within the layout via their IDs.
 */
public final class IpcMotionScreenBinding implements ViewBinding {

    /**
     * The root view of the layout.
     */
    @NonNull
    public final RelativeLayout root;

    /**
     * A linear layout container for alarm out settings.
     */
    @NonNull
    public final LinearLayout alarmOutContainer;

    /**
     * Header for the alarm out tile.
     */
    @NonNull
    public final CustomTextView alarmOutHeader;

    /**
     * Relative layout for the alarm out tile.
     */
    @NonNull
    public final RelativeLayout alarmOutLayout;

    /**
     * Top symbol for the alarm out tile.
     */
    @NonNull
    public final CustomImageView alarmOutTopSymbol;

    /**
     * Relative layout for the first audio file tile.
     */
    @NonNull
    public final RelativeLayout audioFile1;

    /**
     * A linear layout container for the first audio file settings.
     */
    @NonNull
    public final LinearLayout audioFile1Container;

    /**
     * Header for the first audio file tile.
     */
    @NonNull
    public final CustomTextView audioFile1Header;

    /**
     * Relative layout for the second audio file tile.
     */
    @NonNull
    public final RelativeLayout audioFile2;

    /**
     * A linear layout container for the second audio file settings.
     */
    @NonNull
    public final LinearLayout audioFile2Container;

    /**
     * Header for the second audio file tile.
     */
    @NonNull
    public final CustomTextView audioFile2Header;

    /**
     * Relative layout for the audio file siren tile.
     */
    @NonNull
    public final RelativeLayout audioFileSiren;

    /**
     * A linear layout container for the audio file siren settings.
     */
    @NonNull
    public final LinearLayout audioFileSirenContainer;

    /**
     * Header for the audio file siren tile.
     */
    @NonNull
    public final CustomTextView audioFileSirenHeader;

    /**
     * Relative layout for the audio files section.
     */
    @NonNull
    public final RelativeLayout audioFilesLayout;

    /**
     * Top symbol for the audio files section.
     */
    @NonNull
    public final CustomImageView audioFilesTopSymbol;

    /**
     * Button layout for recording the stream.
     */
    @NonNull
    public final LinearButtonLayout btlRecordStream;

    /**
     * Busy layout for the login process.
     */
    @NonNull
    public final BusyLayout bulLogin;

    /**
     * Busy layout for the stream process.
     */
    @NonNull
    public final BusyLayout bulStream;

    /**
     * Custom dialog view.
     */
    @NonNull
    public final CommonDialogView cdvDialog;

    /**
     * A custom spinner for the PTZ index selection.
     */
    @NonNull
    public final NiceSpinner cusPTZIndex;

    /**
     * A custom spinner for the PTZ type selection.
     */
    @NonNull
    public final NiceSpinner cusPTZType;

    /**
     * Image button to edit regions.
     */
    @NonNull
    public final AppCompatImageButton imbEditRegions;

    /**
     * Image button to edit the schedule.
     */
    @NonNull
    public final AppCompatImageButton imbEditSchedule;

    /**
     * Image button to move to the left day.
     */
    @NonNull
    public final AppCompatImageButton imbLeftDay;

    /**
     * Image button to move the region down.
     */
    @NonNull
    public final AppCompatImageButton imbRegionDown;

    /**
     * Image button to move the region up.
     */
    @NonNull
    public final AppCompatImageButton imbRegionUp;

    /**
     * Image button to move to the right day.
     */
    @NonNull
    public final AppCompatImageButton imbRightDay;

    /**
     * Top symbol image.
     */
    @NonNull
    public final CustomImageView imgTopSymbol;

    /**
     * The main tile of the screen.
     */
    @NonNull
    public final RelativeLayout mainTile;

    /**
     * A linear layout container for motion settings.
     */
    @NonNull
    public final LinearLayout motionContainer;

    /**
     * A relative layout for motion settings.
     */
    @NonNull
    public final RelativeLayout motionLayout;

    /**
     * Top symbol for motion settings.
     */
    @NonNull
    public final CustomImageView motionTopSymbol;

    /**
     * A relative layout for normal settings.
     */
    @NonNull
    public final RelativeLayout normalLayout;

    /**
     * A scroll number picker for the alarm out latch.
     */
    @NonNull
    public final ScrollNumberPicker nupAlarmOutLatch;

    /**
     * A scroll number picker for the first audio file cycles.
     */
    @NonNull
    public final ScrollNumberPicker nupAudioFile1Cycles;

    /**
     * A scroll number picker for the first audio file delay.
     */
    @NonNull
    public final ScrollNumberPicker nupAudioFile1Delay;

    /**
     * A scroll number picker for the second audio file cycles.
     */
    @NonNull
    public final ScrollNumberPicker nupAudioFile2Cycles;

    /**
     * A scroll number picker for the second audio file delay.
     */
    @NonNull
    public final ScrollNumberPicker nupAudioFile2Delay;

    /**
     * A scroll number picker for the audio file siren cycles.
     */
    @NonNull
    public final ScrollNumberPicker nupAudioFileSirenCycles;

    /**
     * A scroll number picker for the audio file siren delay.
     */
    @NonNull
    public final ScrollNumberPicker nupAudioFileSirenDelay;

    /**
     * A scroll number picker for the interval.
     */
    @NonNull
    public final ScrollNumberPicker nupInterval;

    /**
     * A scroll number picker for the pre-alarm.
     */
    @NonNull
    public final ScrollNumberPicker nupPreAlarm;

    /**
     * A scroll number picker for the recording duration.
     */
    @NonNull
    public final ScrollNumberPicker nupRecordDuration;

    /**
     * A scroll number picker for the recording latch.
     */
    @NonNull
    public final ScrollNumberPicker nupRecordLatch;

    /**
     * A scroll number picker for the white light delay.
     */
    @NonNull
    public final ScrollNumberPicker nupWhiteLightDelay;

    /**
     * A scroll number picker for the white light duration.
     */
    @NonNull
    public final ScrollNumberPicker nupWhiteLightDuration;

    /**
     * A color progress bar for querying data.
     */
    @NonNull
    public final ColorProgressBar prbQueryData;

    /**
     * A relative layout for the PTZ index.
     */
    @NonNull
    public final RelativeLayout ptzIndexLayout;

    /**
     * A relative layout for the PTZ.
     */
    @NonNull
    public final RelativeLayout ptzLayout;

    /**
     * Top symbol for the PTZ.
     */
    @NonNull
    public final CustomImageView ptzTopSymbol;

    /**
     * A linear layout container for the record settings.
     */
    @NonNull
    public final LinearLayout recordContainer;

    /**
     * Header for the record tile.
     */
    @NonNull
    public final CustomTextView recordHeader;

    /**
     * Relative layout for the record tile.
     */
    @NonNull
    public final RelativeLayout recordLayout;

    /**
     * Top symbol for the record tile.
     */
    @NonNull
    public final CustomImageView recordTopSymbol;

    /**
     * Layout for the region color.
     */
    @NonNull
    public final View regionColorLayout;

    /**
     * A relative layout for the region list.
     */
    @NonNull
    public final RelativeLayout regionListLayout;

    /**
     * A relative layout for the regions container.
     */
    @NonNull
    public final RelativeLayout regionsContainer;

    /**
     * A relative layout for the region settings.
     */
    @NonNull
    public final RelativeLayout regionsLayout;

    /**
     * A relative layout for the schedule settings.
     */
    @NonNull
    public final RelativeLayout scheduleLayout;

    /**
     * A linear layout for the schedule container.
     */
    @NonNull
    public final LinearLayout schedulesContainerLayout;

    /**
     * A seek bar for the sensitivity.
     */
    @NonNull
    public final SeekBar sebSensitivity;

    /**
     * A seek bar for the treshold.
     */
    @NonNull
    public final SeekBar sebTreshold;

    /**
     * A relative layout for the slider settings.
     */
    @NonNull
    public final RelativeLayout sliderLayout;

    /**
     * A spinner for the first audio file.
     */
    @NonNull
    public final NiceSpinner spnAudioFile1;

    /**
     * A spinner for the second audio file.
     */
    @NonNull
    public final NiceSpinner spnAudioFile2;

    /**
     * A spinner for the audio file siren.
     */
    @NonNull
    public final NiceSpinner spnAudioFileSiren;

    /**
     * A spinner for the light mode.
     */
    @NonNull
    public final NiceSpinner spnLightMode;

    /**
     * A snap scroll view for motion settings.
     */
    @NonNull
    public final SnapScrollView ssvMotion;

    /**
     * A switch for the alarm out.
     */
    @NonNull
    public final Switch swiAlarmOut;

    /**
     * A switch for the first audio file.
     */
    @NonNull
    public final Switch swiAudioFile1;

    /**
     * A switch for the second audio file.
     */
    @NonNull
    public final Switch swiAudioFile2;

    /**
     * A switch for the audio file siren.
     */
    @NonNull
    public final Switch swiAudioFileSiren;

    /**
     * A switch for the buzzer.
     */
    @NonNull
    public final Switch swiBuzzer;

    /**
     * A switch for the E-mail.
     */
    @NonNull
    public final Switch swiEMail;

    /**
     * A switch for the log entry.
     */
    @NonNull
    public final Switch swiLogEntry;

    /**
     * A switch for the motion.
     */
    @NonNull
    public final Switch swiMotion;

    /**
     * A switch for the record.
     */
    @NonNull
    public final Switch swiRecord;

    /**
     * A switch for the snapshot.
     */
    @NonNull
    public final Switch swiSnapshot;

    /**
     * A switch for the upload.
     */
    @NonNull
    public final Switch swiUpload;

    /**
     * A switch for the white light.
     */
    @NonNull
    public final Switch swiWhiteLight;

    /**
     * A title bar view for the screen.
     */
    @NonNull
    public final TitleBarView titleBar;

    /**
     * A text view for the current region.
     */
    @NonNull
    public final CustomTextView txtCurrentRegion;

    /**
     * A text view for the day.
     */
    @NonNull
    public final CustomTextView txtDay;

    /**
     * A text view for the motion header.
     */
    @NonNull
    public final CustomTextView txtMotionHeader;

    /**
     * A text view for the PTZ.
     */
    @NonNull
    public final CustomTextView txtPTZ;

    /**
     * A text view for the sensitivity header.
     */
    @NonNull
    public final CustomTextView txtSensitivityHeader;

    /**
     * A text view for the sensitivity number.
     */
    @NonNull
    public final CustomTextView txtSensitivityNumber;

    /**
     * A text view for the treshold header.
     */
    @NonNull
    public final CustomTextView txtTresholdHeader;

    /**
     * A text view for the treshold number.
     */
    @NonNull
    public final CustomTextView txtTresholdNumber;

    /**
     * The video container.
     */
    @NonNull
    public final DefaultVideoContainer videoContainer;

    /**
     * A linear layout container for the white light settings.
     */
    @NonNull
    public final LinearLayout whiteLightContainer;

    /**
     * Header for the white light tile.
     */
    @NonNull
    public final CustomTextView whiteLightHeader;

    /**
     * Relative layout for the white light tile.
     */
    @NonNull
    public final RelativeLayout whiteLightLayout;

    /**
     * Top symbol for the white light tile.
     */
    @NonNull
    public final CustomImageView whiteLightTopSymbol;

    /**
     * Constructor to initialize all fields.
     * <p>
     * It links all view references from the layout to the corresponding fields.
     */
    public IpcMotionScreenBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout alarmOutContainer, @NonNull CustomTextView alarmOutHeader, @NonNull RelativeLayout alarmOutLayout, @NonNull CustomImageView alarmOutTopSymbol, @NonNull RelativeLayout audioFile1, @NonNull LinearLayout audioFile1Container, @NonNull CustomTextView audioFile1Header, @NonNull RelativeLayout audioFile2, @NonNull LinearLayout audioFile2Container, @NonNull CustomTextView audioFile2Header, @NonNull RelativeLayout audioFileSiren, @NonNull LinearLayout audioFileSirenContainer, @NonNull CustomTextView audioFileSirenHeader, @NonNull RelativeLayout audioFilesLayout, @NonNull CustomImageView audioFilesTopSymbol, @NonNull LinearButtonLayout btlRecordStream, @NonNull BusyLayout bulLogin, @NonNull BusyLayout bulStream, @NonNull CommonDialogView cdvDialog, @NonNull NiceSpinner cusPTZIndex, @NonNull NiceSpinner cusPTZType, @NonNull AppCompatImageButton imbEditRegions, @NonNull AppCompatImageButton imbEditSchedule, @NonNull AppCompatImageButton imbLeftDay, @NonNull AppCompatImageButton imbRegionDown, @NonNull AppCompatImageButton imbRegionUp, @NonNull AppCompatImageButton imbRightDay, @NonNull CustomImageView imgTopSymbol, @NonNull RelativeLayout mainTile, @NonNull LinearLayout motionContainer, @NonNull RelativeLayout motionLayout, @NonNull CustomImageView motionTopSymbol, @NonNull RelativeLayout normalLayout, @NonNull ScrollNumberPicker nupAlarmOutLatch, @NonNull ScrollNumberPicker nupAudioFile1Cycles, @NonNull ScrollNumberPicker nupAudioFile1Delay, @NonNull ScrollNumberPicker nupAudioFile2Cycles, @NonNull ScrollNumberPicker nupAudioFile2Delay, @NonNull ScrollNumberPicker nupAudioFileSirenCycles, @NonNull ScrollNumberPicker nupAudioFileSirenDelay, @NonNull ScrollNumberPicker nupInterval, @NonNull ScrollNumberPicker nupPreAlarm, @NonNull ScrollNumberPicker nupRecordDuration, @NonNull ScrollNumberPicker nupRecordLatch, @NonNull ScrollNumberPicker nupWhiteLightDelay, @NonNull ScrollNumberPicker nupWhiteLightDuration, @NonNull ColorProgressBar prbQueryData, @NonNull RelativeLayout ptzIndexLayout, @NonNull RelativeLayout ptzLayout, @NonNull CustomImageView ptzTopSymbol, @NonNull LinearLayout recordContainer, @NonNull CustomTextView recordHeader, @NonNull RelativeLayout recordLayout, @NonNull CustomImageView recordTopSymbol, @NonNull View regionColorLayout, @NonNull RelativeLayout regionListLayout, @NonNull RelativeLayout regionsContainer, @NonNull RelativeLayout regionsLayout, @NonNull RelativeLayout scheduleLayout, @NonNull LinearLayout schedulesContainerLayout, @NonNull SeekBar sebSensitivity, @NonNull SeekBar sebTreshold, @NonNull RelativeLayout sliderLayout, @NonNull NiceSpinner spnAudioFile1, @NonNull NiceSpinner spnAudioFile2, @NonNull NiceSpinner spnAudioFileSiren, @NonNull NiceSpinner spnLightMode, @NonNull SnapScrollView ssvMotion, @NonNull Switch swiAlarmOut, @NonNull Switch swiAudioFile1, @NonNull Switch swiAudioFile2, @NonNull Switch swiAudioFileSiren, @NonNull Switch swiBuzzer, @NonNull Switch swiEMail, @NonNull Switch swiLogEntry, @NonNull Switch swiMotion, @NonNull Switch swiRecord, @NonNull Switch swiSnapshot, @NonNull Switch swiUpload, @NonNull Switch swiWhiteLight, @NonNull TitleBarView titleBar, @NonNull CustomTextView txtCurrentRegion, @NonNull CustomTextView txtDay, @NonNull CustomTextView txtMotionHeader, @NonNull CustomTextView txtPTZ, @NonNull CustomTextView txtSensitivityHeader, @NonNull CustomTextView txtSensitivityNumber, @NonNull CustomTextView txtTresholdHeader, @NonNull CustomTextView txtTresholdNumber, @NonNull DefaultVideoContainer videoContainer, @NonNull LinearLayout whiteLightContainer, @NonNull CustomTextView whiteLightHeader, @NonNull RelativeLayout whiteLightLayout, @NonNull CustomImageView whiteLightTopSymbol) {
        // The root is not looked up by id. bind passes its own argument, cast to RelativeLayout,
        // as rootView, and this same reference is what getRoot returns.
        this.root = rootView;
        // The NonNull marks are annotations only, and this constructor stores whatever it
        // receives. bind never calls it with a null, because any null lookup breaks out of bind's
        // block before the constructor call is reached.
        this.alarmOutContainer = alarmOutContainer;
        // Parameters follow the fields in alphabetical id order, which is also the order bind
        // passes its arguments in. Many neighbouring parameters share a type, so swapping two of
        // them would still compile and would bind one view to another's field without any error.
        this.alarmOutHeader = alarmOutHeader;
        this.alarmOutLayout = alarmOutLayout;
        this.alarmOutTopSymbol = alarmOutTopSymbol;
        this.audioFile1 = audioFile1;
        this.audioFile1Container = audioFile1Container;
        this.audioFile1Header = audioFile1Header;
        this.audioFile2 = audioFile2;
        this.audioFile2Container = audioFile2Container;
        this.audioFile2Header = audioFile2Header;
        this.audioFileSiren = audioFileSiren;
        this.audioFileSirenContainer = audioFileSirenContainer;
        this.audioFileSirenHeader = audioFileSirenHeader;
        this.audioFilesLayout = audioFilesLayout;
        this.audioFilesTopSymbol = audioFilesTopSymbol;
        // btlRecordStream, bulLogin, bulStream, cdvDialog and the two NiceSpinner fields come from
        // the shared views library. They are stored exactly like the platform widgets, with no
        // extra setup.
        this.btlRecordStream = btlRecordStream;
        this.bulLogin = bulLogin;
        this.bulStream = bulStream;
        this.cdvDialog = cdvDialog;
        this.cusPTZIndex = cusPTZIndex;
        this.cusPTZType = cusPTZType;
        // The six AppCompatImageButton parameters run from imbEditRegions to imbRightDay. Since
        // they share a type, only their position ties each argument to its field.
        this.imbEditRegions = imbEditRegions;
        this.imbEditSchedule = imbEditSchedule;
        this.imbLeftDay = imbLeftDay;
        this.imbRegionDown = imbRegionDown;
        this.imbRegionUp = imbRegionUp;
        this.imbRightDay = imbRightDay;
        this.imgTopSymbol = imgTopSymbol;
        this.mainTile = mainTile;
        this.motionContainer = motionContainer;
        this.motionLayout = motionLayout;
        this.motionTopSymbol = motionTopSymbol;
        this.normalLayout = normalLayout;
        // The thirteen ScrollNumberPicker fields begin here and run through nupWhiteLightDuration.
        // Because they share a type, a reordered argument list would mix pickers up silently.
        this.nupAlarmOutLatch = nupAlarmOutLatch;
        this.nupAudioFile1Cycles = nupAudioFile1Cycles;
        this.nupAudioFile1Delay = nupAudioFile1Delay;
        this.nupAudioFile2Cycles = nupAudioFile2Cycles;
        this.nupAudioFile2Delay = nupAudioFile2Delay;
        this.nupAudioFileSirenCycles = nupAudioFileSirenCycles;
        this.nupAudioFileSirenDelay = nupAudioFileSirenDelay;
        this.nupInterval = nupInterval;
        this.nupPreAlarm = nupPreAlarm;
        this.nupRecordDuration = nupRecordDuration;
        this.nupRecordLatch = nupRecordLatch;
        this.nupWhiteLightDelay = nupWhiteLightDelay;
        this.nupWhiteLightDuration = nupWhiteLightDuration;
        this.prbQueryData = prbQueryData;
        this.ptzIndexLayout = ptzIndexLayout;
        this.ptzLayout = ptzLayout;
        this.ptzTopSymbol = ptzTopSymbol;
        this.recordContainer = recordContainer;
        this.recordHeader = recordHeader;
        this.recordLayout = recordLayout;
        this.recordTopSymbol = recordTopSymbol;
        // regionColorLayout is the only field declared as plain View, so whatever class the layout
        // gives that id can be stored here.
        this.regionColorLayout = regionColorLayout;
        this.regionListLayout = regionListLayout;
        this.regionsContainer = regionsContainer;
        this.regionsLayout = regionsLayout;
        this.scheduleLayout = scheduleLayout;
        this.schedulesContainerLayout = schedulesContainerLayout;
        this.sebSensitivity = sebSensitivity;
        this.sebTreshold = sebTreshold;
        this.sliderLayout = sliderLayout;
        this.spnAudioFile1 = spnAudioFile1;
        this.spnAudioFile2 = spnAudioFile2;
        this.spnAudioFileSiren = spnAudioFileSiren;
        this.spnLightMode = spnLightMode;
        this.ssvMotion = ssvMotion;
        // The twelve Switch fields run from swiAlarmOut to swiWhiteLight. They use the library
        // Switch type, not the platform one.
        this.swiAlarmOut = swiAlarmOut;
        this.swiAudioFile1 = swiAudioFile1;
        this.swiAudioFile2 = swiAudioFile2;
        this.swiAudioFileSiren = swiAudioFileSiren;
        this.swiBuzzer = swiBuzzer;
        this.swiEMail = swiEMail;
        this.swiLogEntry = swiLogEntry;
        this.swiMotion = swiMotion;
        this.swiRecord = swiRecord;
        this.swiSnapshot = swiSnapshot;
        this.swiUpload = swiUpload;
        this.swiWhiteLight = swiWhiteLight;
        this.titleBar = titleBar;
        // The eight CustomTextView fields with the txt prefix start here. Other CustomTextView
        // fields, the headers, sit earlier in the alphabetical order.
        this.txtCurrentRegion = txtCurrentRegion;
        this.txtDay = txtDay;
        this.txtMotionHeader = txtMotionHeader;
        this.txtPTZ = txtPTZ;
        this.txtSensitivityHeader = txtSensitivityHeader;
        this.txtSensitivityNumber = txtSensitivityNumber;
        this.txtTresholdHeader = txtTresholdHeader;
        this.txtTresholdNumber = txtTresholdNumber;
        this.videoContainer = videoContainer;
        this.whiteLightContainer = whiteLightContainer;
        this.whiteLightHeader = whiteLightHeader;
        this.whiteLightLayout = whiteLightLayout;
        // Every field is final, so a binding never changes which view it points to. To reflect a
        // fresh inflation, create a new binding through inflate or bind.
        this.whiteLightTopSymbol = whiteLightTopSymbol;
    }

    /**
     * Factory method to inflate the layout without attaching it to a parent view.
     *
     * @param inflater The layout inflater instance.
     * @return The bound view binding.
     */
    @NonNull
    public static IpcMotionScreenBinding inflate(@NonNull LayoutInflater inflater) {
        // Passing a null parent and false means the inflated root gets no layout params from any
        // parent and is not added anywhere. The caller must attach getRoot() itself, for example
        // by passing it to setContentView.
        return inflate(inflater, null, false);
    }

    /**
     * Factory method to inflate the layout and optionally attach it to a parent view.
     *
     * @param inflater The layout inflater instance.
     * @param parent   The parent view (optional).
     * @param attachToParent Whether to attach the inflated view to the parent.
     * @return The bound view binding.
     */
    @NonNull
    public static IpcMotionScreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach, even when attachToParent is true, while
        // parent is still passed so it can build layout params for the root. If the inflater
        // attached, it would return the parent instead of the inflated root, and bind needs the
        // root.
        View root = inflater.inflate(R.layout.ipc_motion_screen, parent, false);
        // When attachToParent is true, parent must be non-null. Otherwise the addView call below
        // throws a NullPointerException before bind runs.
        if (attachToParent) {
            // addView with no index appends the root as the parent's last child, using the layout
            // params generated during inflation.
            parent.addView(root);
        }
        // bind runs after attaching. If a required view is missing, the exception is therefore
        // thrown with the root already added to parent.
        return bind(root);
    }

    /**
     * Binds the layout to an existing view.
     *
     * @param rootView The root view of the layout.
     * @return The bound view binding.
     * @throws NullPointerException If a required view is missing.
     */
    @NonNull
    public static IpcMotionScreenBinding bind(@NonNull View rootView) {
        // id is declared outside the labeled block so that, after a break, it still holds the
        // resource id whose lookup failed. The code after the block turns that id into a readable
        // name for the exception.
        int id;
        // The labeled block replaces deep nesting: each failed lookup breaks out, skipping the
        // return at its end, so the code after the block runs only when a view was missing. The
        // label and the String declared after the block share a name without clashing, because
        // Java keeps labels and variables in separate namespaces.
        missingId: {
            // id must be set before each lookup, not after it. That is what leaves the failing id
            // in place when the following check breaks.
            id = R.id.alarmOutContainer;
            // ViewBindings.findChildViewById searches the root's children and their descendants,
            // not the root itself, and returns null when rootView is not a ViewGroup. Its generic
            // result is cast to the declared local type, so a view with this id but a different
            // class throws ClassCastException here instead of taking the null path.
            LinearLayout alarmOutContainer = ViewBindings.findChildViewById(rootView, id);
            // A null result means no descendant of rootView carries this id. This happens, for
            // instance, when bind is handed the root of another layout, or of a resource variant
            // that omits the view.
            if (alarmOutContainer == null) {
                // Breaking skips all remaining lookups and the constructor call, so no partly
                // filled binding is ever created or returned.
                break missingId;
            }

            // Lookups run in alphabetical id order, matching the fields and constructor
            // parameters, and only the first missing id is reported. If both alarmOutHeader and
            // txtDay were absent, the message would name alarmOutHeader, because its check comes
            // first and ends the block.
            id = R.id.alarmOutHeader;
            CustomTextView alarmOutHeader = ViewBindings.findChildViewById(rootView, id);
            if (alarmOutHeader == null) {
                break missingId;
            }

            // alarmOutLayout is a RelativeLayout while alarmOutContainer is a LinearLayout. Each
            // local's declared type has to match the class the layout gives that id, or the lookup
            // throws instead of returning.
            id = R.id.alarmOutLayout;
            RelativeLayout alarmOutLayout = ViewBindings.findChildViewById(rootView, id);
            if (alarmOutLayout == null) {
                break missingId;
            }

            // The four alarmOut views are separate lookups, each checked on its own. None is
            // derived from another by walking the hierarchy, so nesting in the layout does not
            // matter.
            id = R.id.alarmOutTopSymbol;
            CustomImageView alarmOutTopSymbol = ViewBindings.findChildViewById(rootView, id);
            if (alarmOutTopSymbol == null) {
                break missingId;
            }

            // audioFile1, audioFile1Container and audioFile1Header are three distinct ids.
            // Renaming any one of them in the layout breaks binding at exactly that step, with
            // that id in the message.
            id = R.id.audioFile1;
            RelativeLayout audioFile1 = ViewBindings.findChildViewById(rootView, id);
            if (audioFile1 == null) {
                break missingId;
            }

            id = R.id.audioFile1Container;
            LinearLayout audioFile1Container = ViewBindings.findChildViewById(rootView, id);
            if (audioFile1Container == null) {
                break missingId;
            }

            id = R.id.audioFile1Header;
            CustomTextView audioFile1Header = ViewBindings.findChildViewById(rootView, id);
            if (audioFile1Header == null) {
                break missingId;
            }

            // The audioFile2 group repeats the audioFile1 pattern with its own ids. If a copied
            // group in the layout kept the old ids, findViewById would return the first match in
            // traversal order, not the copy.
            id = R.id.audioFile2;
            RelativeLayout audioFile2 = ViewBindings.findChildViewById(rootView, id);
            if (audioFile2 == null) {
                break missingId;
            }

            id = R.id.audioFile2Container;
            LinearLayout audioFile2Container = ViewBindings.findChildViewById(rootView, id);
            if (audioFile2Container == null) {
                break missingId;
            }

            id = R.id.audioFile2Header;
            CustomTextView audioFile2Header = ViewBindings.findChildViewById(rootView, id);
            if (audioFile2Header == null) {
                break missingId;
            }

            // The siren group is the third group of the same shape. Its header and container ids
            // are checked after the tile id, following alphabetical order.
            id = R.id.audioFileSiren;
            RelativeLayout audioFileSiren = ViewBindings.findChildViewById(rootView, id);
            if (audioFileSiren == null) {
                break missingId;
            }

            id = R.id.audioFileSirenContainer;
            LinearLayout audioFileSirenContainer = ViewBindings.findChildViewById(rootView, id);
            if (audioFileSirenContainer == null) {
                break missingId;
            }

            id = R.id.audioFileSirenHeader;
            CustomTextView audioFileSirenHeader = ViewBindings.findChildViewById(rootView, id);
            if (audioFileSirenHeader == null) {
                break missingId;
            }

            // audioFilesLayout and audioFilesTopSymbol sort after the three groups, so a missing
            // audioFilesLayout is reported only if every group view before it was found.
            id = R.id.audioFilesLayout;
            RelativeLayout audioFilesLayout = ViewBindings.findChildViewById(rootView, id);
            if (audioFilesLayout == null) {
                break missingId;
            }

            id = R.id.audioFilesTopSymbol;
            CustomImageView audioFilesTopSymbol = ViewBindings.findChildViewById(rootView, id);
            if (audioFilesTopSymbol == null) {
                break missingId;
            }

            // LinearButtonLayout is a library type. A plain view carrying this id would pass the
            // null check but fail the cast to this type.
            id = R.id.btlRecordStream;
            LinearButtonLayout btlRecordStream = ViewBindings.findChildViewById(rootView, id);
            if (btlRecordStream == null) {
                break missingId;
            }

            // bulLogin and bulStream share the BusyLayout type and are told apart only by their
            // ids. Swapping those ids in the layout would compile and bind without error, but
            // would exchange what the two fields point to.
            id = R.id.bulLogin;
            BusyLayout bulLogin = ViewBindings.findChildViewById(rootView, id);
            if (bulLogin == null) {
                break missingId;
            }

            id = R.id.bulStream;
            BusyLayout bulStream = ViewBindings.findChildViewById(rootView, id);
            if (bulStream == null) {
                break missingId;
            }

            // cdvDialog must be present under the root like every other view here; there is no
            // optional lookup anywhere in this method.
            id = R.id.cdvDialog;
            CommonDialogView cdvDialog = ViewBindings.findChildViewById(rootView, id);
            if (cdvDialog == null) {
                break missingId;
            }

            // cusPTZIndex and cusPTZType are typed as NiceSpinner, the same class as the spn
            // fields further down, even though they sort under a different prefix.
            id = R.id.cusPTZIndex;
            NiceSpinner cusPTZIndex = ViewBindings.findChildViewById(rootView, id);
            if (cusPTZIndex == null) {
                break missingId;
            }

            id = R.id.cusPTZType;
            NiceSpinner cusPTZType = ViewBindings.findChildViewById(rootView, id);
            if (cusPTZType == null) {
                break missingId;
            }

            // The six image buttons are declared as AppCompatImageButton. If the layout uses a
            // plain ImageButton, the cast succeeds only when the inflater in use substitutes the
            // AppCompat class, as AppCompat's view inflation does.
            id = R.id.imbEditRegions;
            AppCompatImageButton imbEditRegions = ViewBindings.findChildViewById(rootView, id);
            if (imbEditRegions == null) {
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

            id = R.id.imbRegionDown;
            AppCompatImageButton imbRegionDown = ViewBindings.findChildViewById(rootView, id);
            if (imbRegionDown == null) {
                break missingId;
            }

            id = R.id.imbRegionUp;
            AppCompatImageButton imbRegionUp = ViewBindings.findChildViewById(rootView, id);
            if (imbRegionUp == null) {
                break missingId;
            }

            id = R.id.imbRightDay;
            AppCompatImageButton imbRightDay = ViewBindings.findChildViewById(rootView, id);
            if (imbRightDay == null) {
                break missingId;
            }

            // imgTopSymbol is one of several CustomImageView top symbols. It is the one without a
            // group prefix, so its position falls among the img ids.
            id = R.id.imgTopSymbol;
            CustomImageView imgTopSymbol = ViewBindings.findChildViewById(rootView, id);
            if (imgTopSymbol == null) {
                break missingId;
            }

            // mainTile is a RelativeLayout reached through the same descendant search, even though
            // other views may be nested inside it.
            id = R.id.mainTile;
            RelativeLayout mainTile = ViewBindings.findChildViewById(rootView, id);
            if (mainTile == null) {
                break missingId;
            }

            // The motion group, made up of container, layout and top symbol, is checked in that
            // alphabetical order, not in the order the views nest in the layout.
            id = R.id.motionContainer;
            LinearLayout motionContainer = ViewBindings.findChildViewById(rootView, id);
            if (motionContainer == null) {
                break missingId;
            }

            id = R.id.motionLayout;
            RelativeLayout motionLayout = ViewBindings.findChildViewById(rootView, id);
            if (motionLayout == null) {
                break missingId;
            }

            id = R.id.motionTopSymbol;
            CustomImageView motionTopSymbol = ViewBindings.findChildViewById(rootView, id);
            if (motionTopSymbol == null) {
                break missingId;
            }

            // normalLayout sits between the motion group and the pickers only because of
            // alphabetical order.
            id = R.id.normalLayout;
            RelativeLayout normalLayout = ViewBindings.findChildViewById(rootView, id);
            if (normalLayout == null) {
                break missingId;
            }

            // The thirteen number pickers are looked up one after another. If any one fails, that
            // picker is named, because id was reassigned just before its lookup.
            id = R.id.nupAlarmOutLatch;
            ScrollNumberPicker nupAlarmOutLatch = ViewBindings.findChildViewById(rootView, id);
            if (nupAlarmOutLatch == null) {
                break missingId;
            }

            id = R.id.nupAudioFile1Cycles;
            ScrollNumberPicker nupAudioFile1Cycles = ViewBindings.findChildViewById(rootView, id);
            if (nupAudioFile1Cycles == null) {
                break missingId;
            }

            id = R.id.nupAudioFile1Delay;
            ScrollNumberPicker nupAudioFile1Delay = ViewBindings.findChildViewById(rootView, id);
            if (nupAudioFile1Delay == null) {
                break missingId;
            }

            id = R.id.nupAudioFile2Cycles;
            ScrollNumberPicker nupAudioFile2Cycles = ViewBindings.findChildViewById(rootView, id);
            if (nupAudioFile2Cycles == null) {
                break missingId;
            }

            id = R.id.nupAudioFile2Delay;
            ScrollNumberPicker nupAudioFile2Delay = ViewBindings.findChildViewById(rootView, id);
            if (nupAudioFile2Delay == null) {
                break missingId;
            }

            id = R.id.nupAudioFileSirenCycles;
            ScrollNumberPicker nupAudioFileSirenCycles = ViewBindings.findChildViewById(rootView, id);
            if (nupAudioFileSirenCycles == null) {
                break missingId;
            }

            id = R.id.nupAudioFileSirenDelay;
            ScrollNumberPicker nupAudioFileSirenDelay = ViewBindings.findChildViewById(rootView, id);
            if (nupAudioFileSirenDelay == null) {
                break missingId;
            }

            // nupInterval and nupPreAlarm fall between the siren pickers and the record pickers in
            // alphabetical order, even though they belong to no named group.
            id = R.id.nupInterval;
            ScrollNumberPicker nupInterval = ViewBindings.findChildViewById(rootView, id);
            if (nupInterval == null) {
                break missingId;
            }

            id = R.id.nupPreAlarm;
            ScrollNumberPicker nupPreAlarm = ViewBindings.findChildViewById(rootView, id);
            if (nupPreAlarm == null) {
                break missingId;
            }

            // nupRecordDuration and nupRecordLatch are separate ids. A layout providing only one
            // of them fails on the other.
            id = R.id.nupRecordDuration;
            ScrollNumberPicker nupRecordDuration = ViewBindings.findChildViewById(rootView, id);
            if (nupRecordDuration == null) {
                break missingId;
            }

            id = R.id.nupRecordLatch;
            ScrollNumberPicker nupRecordLatch = ViewBindings.findChildViewById(rootView, id);
            if (nupRecordLatch == null) {
                break missingId;
            }

            // The white light pickers are the last of the thirteen. After these, the method moves
            // on to prbQueryData.
            id = R.id.nupWhiteLightDelay;
            ScrollNumberPicker nupWhiteLightDelay = ViewBindings.findChildViewById(rootView, id);
            if (nupWhiteLightDelay == null) {
                break missingId;
            }

            id = R.id.nupWhiteLightDuration;
            ScrollNumberPicker nupWhiteLightDuration = ViewBindings.findChildViewById(rootView, id);
            if (nupWhiteLightDuration == null) {
                break missingId;
            }

            // prbQueryData is a ColorProgressBar from the shared library, and the cast here
            // requires exactly that type or a subclass.
            id = R.id.prbQueryData;
            ColorProgressBar prbQueryData = ViewBindings.findChildViewById(rootView, id);
            if (prbQueryData == null) {
                break missingId;
            }

            // The three ptz views are all required. A layout variant without PTZ controls would
            // need these ids present, even if the views are hidden.
            id = R.id.ptzIndexLayout;
            RelativeLayout ptzIndexLayout = ViewBindings.findChildViewById(rootView, id);
            if (ptzIndexLayout == null) {
                break missingId;
            }

            id = R.id.ptzLayout;
            RelativeLayout ptzLayout = ViewBindings.findChildViewById(rootView, id);
            if (ptzLayout == null) {
                break missingId;
            }

            id = R.id.ptzTopSymbol;
            CustomImageView ptzTopSymbol = ViewBindings.findChildViewById(rootView, id);
            if (ptzTopSymbol == null) {
                break missingId;
            }

            // The record group follows the same container, header, layout and top-symbol pattern
            // as the alarmOut group.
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

            // regionColorLayout is declared as plain View, so any class the layout uses for this
            // id passes the cast; only its absence can fail.
            id = R.id.regionColorLayout;
            View regionColorLayout = ViewBindings.findChildViewById(rootView, id);
            if (regionColorLayout == null) {
                break missingId;
            }

            // regionListLayout, regionsContainer and regionsLayout are three RelativeLayout ids
            // looked up independently. Each search starts again from rootView, so their nesting
            // among one another in the layout does not matter.
            id = R.id.regionListLayout;
            RelativeLayout regionListLayout = ViewBindings.findChildViewById(rootView, id);
            if (regionListLayout == null) {
                break missingId;
            }

            id = R.id.regionsContainer;
            RelativeLayout regionsContainer = ViewBindings.findChildViewById(rootView, id);
            if (regionsContainer == null) {
                break missingId;
            }

            id = R.id.regionsLayout;
            RelativeLayout regionsLayout = ViewBindings.findChildViewById(rootView, id);
            if (regionsLayout == null) {
                break missingId;
            }

            // scheduleLayout is a RelativeLayout, while schedulesContainerLayout is a
            // LinearLayout. The two differ by type as well as by id.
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

            // The two seek bars are the platform SeekBar class, so any SeekBar subclass declared
            // in the layout is accepted by the cast.
            id = R.id.sebSensitivity;
            SeekBar sebSensitivity = ViewBindings.findChildViewById(rootView, id);
            if (sebSensitivity == null) {
                break missingId;
            }

            id = R.id.sebTreshold;
            SeekBar sebTreshold = ViewBindings.findChildViewById(rootView, id);
            if (sebTreshold == null) {
                break missingId;
            }

            // sliderLayout sorts after the seek bars, so it is checked only once both of them have
            // been found.
            id = R.id.sliderLayout;
            RelativeLayout sliderLayout = ViewBindings.findChildViewById(rootView, id);
            if (sliderLayout == null) {
                break missingId;
            }

            // The four spn spinners share the NiceSpinner type with cusPTZIndex and cusPTZType.
            // Position alone keeps these six apart in the constructor call.
            id = R.id.spnAudioFile1;
            NiceSpinner spnAudioFile1 = ViewBindings.findChildViewById(rootView, id);
            if (spnAudioFile1 == null) {
                break missingId;
            }

            id = R.id.spnAudioFile2;
            NiceSpinner spnAudioFile2 = ViewBindings.findChildViewById(rootView, id);
            if (spnAudioFile2 == null) {
                break missingId;
            }

            id = R.id.spnAudioFileSiren;
            NiceSpinner spnAudioFileSiren = ViewBindings.findChildViewById(rootView, id);
            if (spnAudioFileSiren == null) {
                break missingId;
            }

            id = R.id.spnLightMode;
            NiceSpinner spnLightMode = ViewBindings.findChildViewById(rootView, id);
            if (spnLightMode == null) {
                break missingId;
            }

            // ssvMotion must be a SnapScrollView from the shared library; a platform ScrollView
            // with this id would fail the cast.
            id = R.id.ssvMotion;
            SnapScrollView ssvMotion = ViewBindings.findChildViewById(rootView, id);
            if (ssvMotion == null) {
                break missingId;
            }

            // Switch here is the library class imported from the switchview package, not
            // android.widget.Switch. A platform Switch with this id would pass the null check but
            // throw at the cast.
            id = R.id.swiAlarmOut;
            Switch swiAlarmOut = ViewBindings.findChildViewById(rootView, id);
            if (swiAlarmOut == null) {
                break missingId;
            }

            id = R.id.swiAudioFile1;
            Switch swiAudioFile1 = ViewBindings.findChildViewById(rootView, id);
            if (swiAudioFile1 == null) {
                break missingId;
            }

            id = R.id.swiAudioFile2;
            Switch swiAudioFile2 = ViewBindings.findChildViewById(rootView, id);
            if (swiAudioFile2 == null) {
                break missingId;
            }

            id = R.id.swiAudioFileSiren;
            Switch swiAudioFileSiren = ViewBindings.findChildViewById(rootView, id);
            if (swiAudioFileSiren == null) {
                break missingId;
            }

            // The switch lookups continue in alphabetical order, from swiBuzzer to swiWhiteLight,
            // each with its own id and null check.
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

            id = R.id.swiMotion;
            Switch swiMotion = ViewBindings.findChildViewById(rootView, id);
            if (swiMotion == null) {
                break missingId;
            }

            id = R.id.swiRecord;
            Switch swiRecord = ViewBindings.findChildViewById(rootView, id);
            if (swiRecord == null) {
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

            id = R.id.swiWhiteLight;
            Switch swiWhiteLight = ViewBindings.findChildViewById(rootView, id);
            if (swiWhiteLight == null) {
                break missingId;
            }

            // titleBar is a TitleBarView. It is checked after all switches purely by alphabetical
            // order.
            id = R.id.titleBar;
            TitleBarView titleBar = ViewBindings.findChildViewById(rootView, id);
            if (titleBar == null) {
                break missingId;
            }

            // The txt text views start here. Like every other lookup, each searches the whole
            // subtree under rootView.
            id = R.id.txtCurrentRegion;
            CustomTextView txtCurrentRegion = ViewBindings.findChildViewById(rootView, id);
            if (txtCurrentRegion == null) {
                break missingId;
            }

            id = R.id.txtDay;
            CustomTextView txtDay = ViewBindings.findChildViewById(rootView, id);
            if (txtDay == null) {
                break missingId;
            }

            id = R.id.txtMotionHeader;
            CustomTextView txtMotionHeader = ViewBindings.findChildViewById(rootView, id);
            if (txtMotionHeader == null) {
                break missingId;
            }

            id = R.id.txtPTZ;
            CustomTextView txtPTZ = ViewBindings.findChildViewById(rootView, id);
            if (txtPTZ == null) {
                break missingId;
            }

            id = R.id.txtSensitivityHeader;
            CustomTextView txtSensitivityHeader = ViewBindings.findChildViewById(rootView, id);
            if (txtSensitivityHeader == null) {
                break missingId;
            }

            id = R.id.txtSensitivityNumber;
            CustomTextView txtSensitivityNumber = ViewBindings.findChildViewById(rootView, id);
            if (txtSensitivityNumber == null) {
                break missingId;
            }

            // The Treshold spelling is part of both the field and the resource id. Changing it in
            // one place without the other would break the lookup at this step.
            id = R.id.txtTresholdHeader;
            CustomTextView txtTresholdHeader = ViewBindings.findChildViewById(rootView, id);
            if (txtTresholdHeader == null) {
                break missingId;
            }

            id = R.id.txtTresholdNumber;
            CustomTextView txtTresholdNumber = ViewBindings.findChildViewById(rootView, id);
            if (txtTresholdNumber == null) {
                break missingId;
            }

            // videoContainer must be a DefaultVideoContainer. The declared type here fixes that
            // class for the layout.
            id = R.id.videoContainer;
            DefaultVideoContainer videoContainer = ViewBindings.findChildViewById(rootView, id);
            if (videoContainer == null) {
                break missingId;
            }

            // The white light group is last in alphabetical order. A missing view here is reported
            // only after every other view was found.
            id = R.id.whiteLightContainer;
            LinearLayout whiteLightContainer = ViewBindings.findChildViewById(rootView, id);
            if (whiteLightContainer == null) {
                break missingId;
            }

            id = R.id.whiteLightHeader;
            CustomTextView whiteLightHeader = ViewBindings.findChildViewById(rootView, id);
            if (whiteLightHeader == null) {
                break missingId;
            }

            id = R.id.whiteLightLayout;
            RelativeLayout whiteLightLayout = ViewBindings.findChildViewById(rootView, id);
            if (whiteLightLayout == null) {
                break missingId;
            }

            // whiteLightTopSymbol is the final lookup. Passing its check is the only way to reach
            // the return below.
            id = R.id.whiteLightTopSymbol;
            CustomImageView whiteLightTopSymbol = ViewBindings.findChildViewById(rootView, id);
            if (whiteLightTopSymbol == null) {
                break missingId;
            }

            // The root cast is checked only at runtime: a rootView that is not a RelativeLayout
            // throws ClassCastException here, after every child lookup has already succeeded. The
            // arguments are positional and must follow the constructor's parameter order exactly.
            return new IpcMotionScreenBinding((RelativeLayout) rootView, alarmOutContainer, alarmOutHeader,
                    alarmOutLayout, alarmOutTopSymbol, audioFile1, audioFile1Container, audioFile1Header,
                    audioFile2, audioFile2Container, audioFile2Header, audioFileSiren,
                    audioFileSirenContainer, audioFileSirenHeader, audioFilesLayout, audioFilesTopSymbol,
                    btlRecordStream, bulLogin, bulStream, cdvDialog, cusPTZIndex, cusPTZType, imbEditRegions,
                    imbEditSchedule, imbLeftDay, imbRegionDown, imbRegionUp, imbRightDay, imgTopSymbol,
                    mainTile, motionContainer, motionLayout, motionTopSymbol, normalLayout, nupAlarmOutLatch,
                    nupAudioFile1Cycles, nupAudioFile1Delay, nupAudioFile2Cycles, nupAudioFile2Delay,
                    nupAudioFileSirenCycles, nupAudioFileSirenDelay, nupInterval, nupPreAlarm,
                    nupRecordDuration, nupRecordLatch, nupWhiteLightDelay, nupWhiteLightDuration, prbQueryData,
                    ptzIndexLayout, ptzLayout, ptzTopSymbol, recordContainer, recordHeader, recordLayout,
                    recordTopSymbol, regionColorLayout, regionListLayout, regionsContainer, regionsLayout,
                    scheduleLayout, schedulesContainerLayout, sebSensitivity, sebTreshold, sliderLayout,
                    spnAudioFile1, spnAudioFile2, spnAudioFileSiren, spnLightMode, ssvMotion, swiAlarmOut,
                    swiAudioFile1, swiAudioFile2, swiAudioFileSiren, swiBuzzer, swiEMail, swiLogEntry,
                    swiMotion, swiRecord, swiSnapshot, swiUpload, swiWhiteLight, titleBar, txtCurrentRegion,
                    txtDay, txtMotionHeader, txtPTZ, txtSensitivityHeader, txtSensitivityNumber,
                    txtTresholdHeader, txtTresholdNumber, videoContainer, whiteLightContainer, whiteLightHeader,
                    whiteLightLayout, whiteLightTopSymbol);
        }
        // This point is reachable only through a break, because the block ends in a return.
        // getResourceName turns the integer id into a full name of the form package:id/entry, so a
        // missing txtDay yields a name ending in id/txtDay.
        String missingId = rootView.getResources().getResourceName(id);
        // A NullPointerException is the exception this method documents for a missing view. Its
        // message is the fixed prefix followed by the resource name, and it is thrown before any
        // binding object exists.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Returns the root view of the layout.
     *
     * @return The root view.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        // Returns the same RelativeLayout that bind received. The return type is narrower than the
        // View that ViewBinding declares, which Java allows as a covariant override.
        return root;
    }
}
