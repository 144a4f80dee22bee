/*
 * Android fragment that shows and edits the motion-detection setup of one recorder channel at a
 * time: the enable switch, the event actions (buzzer, upload, snapshot, e-mail, log entry,
 * recording and alarm output, with channel lists and latch times), detection regions drawn over a
 * live sub-stream, and per-weekday schedules. On every resume a LoginTask makes sure a recorder
 * session exists and builds the channel lists, then starts a QueryDataTask that fetches a
 * CFG_MOTION_INFO for the current channel. applyMotionInfo pushes that data into the widgets and
 * wraps it in a MotionSettings object, which also holds the region and schedule edits. The region
 * and schedule editors each replace the normal layout and write their values back into
 * MotionSettings when closed. When MotionSettings reports changes, switching channel or leaving
 * opens a save dialog; its confirm path runs SaveDataTask, which then either navigates back or
 * reloads the channel.
 */
package de.quadato.dahua.fragments.recorder.motiondetection;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.company.NetSDK.CFG_MOTION_INFO;

import de.quadato.common.FragmentInteraction;
import de.quadato.common.LupusFragment;
import de.quadato.common.Strings;
import de.quadato.common.events.FragmentInteractionEvent;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.threading.Predicate;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable2;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.threading.weak.view.WeakCompoundButtonOnCheckedChangeListener;
import de.quadato.common.threading.weak.view.WeakFillListViewSelectionChangedListener;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.threading.weak.view.WeakOnSeekBarChangeListener;
import de.quadato.common.threading.weak.view.WeakOnTitlebarClickListener;
import de.quadato.common.types.DisposableClass;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.types.profile.Capabilities;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.commondialogview.CommonDialogView;
import de.quadato.common.views.commondialogview.WeakCommonDialogSaveListener;
import de.quadato.common.views.customspinner.CustomSpinner;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.filllistview.FillListView;
import de.quadato.common.views.scrollnumberpicker.ScrollNumberPicker;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.common.views.switchview.Switch;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.common.views.videocontainer.DefaultVideoContainer;
import de.quadato.dahua.R;
import de.quadato.dahua.camera.recorder.RecorderSettingsView;
import de.quadato.dahua.devicelogin.recorder.DahuaRecorderLogin;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.dahua.types.AlarmChannel;
import de.quadato.dahua.types.RecorderChannel;
import de.quadato.dahua.types.SchedulesDataSet;
import de.quadato.dahua.views.MotionView;
import de.quadato.dahua.views.SimpleScheduleRow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public class RecorderMotionFragment extends LupusFragment implements FragmentInteraction.OnFragmentInteractionInterceptionListener,
                                                                     CamView.CamEventListener, CamView.ConfigChangedListener {
    public static final String TAG = RecorderMotionFragment.class.getSimpleName();
    /**
     * Foreground colours for the region overlays, indexed by region number; enterRegionEdit reads
     * statusColors[regionIndex], so the table holds one colour for each of the four region buttons
     * tagged 0 to 3.
     */
    public static final int statusColors[] = {
            R.color.status_red, R.color.status_yellow, R.color.status_cyan, R.color.status_green
    };
    public ScrollNumberPicker alarmLatchPicker;
    private RelativeLayout alarmLayout;
    private LinearLayout schedulesContainer;
    public Switch alarmSwitch;
    public FillListView alarmChannelsList, recordChannelsList;
    private LinearButtonLayout region1Button;
    private ViewGroup regionListLayout;
    private TextView dayText;
    private SeekBar sensitivitySeekBar, thresholdSeekBar;
    private RegionChangeListener regionChangeListener;
    private CustomSpinner channelSpinner;
    private DefaultVideoContainer videoContainer;
    private RecorderSettingsView settingsView;
    /**
     * The channel arrays and channelPredicates are built once by LoginTask and kept on the
     * fragment; later LoginTask runs find them non-null, skip rebuilding them and leave their own
     * copies null.
     */
    private AlarmChannel alarmChannels[];
    private RecorderChannel recorderChannels[];
    private View alarmContainer, recordContainer, regionsLayout, motionContainer, mainTile;
    /**
     * Wrapper around the last applied motionInfo plus the in-progress region and schedule edits.
     * It is null while nothing is loaded and right after a save or discard; while null, the region
     * editor, the schedule editor and the title bar save button do nothing.
     */
    private MotionSettings motionSettings;
    public Switch motionSwitch, buzzerSwitch, uploadSwitch, snapshotSwitch, emailSwitch, logEntrySwitch, recordSwitch;
    public ScrollNumberPicker recordLatchPicker;
    private BusyLayout streamBusy, loginBusy;
    private EditRegionsClickListener editRegionsListener;
    private EditScheduleClickListener editScheduleListener;
    private ChannelClickListener channelClickListener;
    private ChannelSelectedListener channelSelectedListener;
    private ChannelUpDownClickListener channelUpDownListener;
    private SaveDialogListener saveDialogListener;
    private SensitivityOnSeekBarChangeListener sensitivityListener;
    private ThresholdOnSeekBarChangeListener thresholdListener;
    private TitleBarClickListener titleBarListener;
    private ScheduleDayClickListener scheduleDayListener;
    private ScheduleRowOnClickListener scheduleRowListener;
    private SelectionChangedListener selectionChangedListener;
    private SwitchRecordListener switchRecordListener;
    private SwitchAlarmListener switchAlarmListener;
    private SwitchMotionDetectionListener switchMotionListener;
    /**
     * Raw configuration returned by QueryDataTask. queryChannel clears it before each fetch, and
     * LoginTask reads it to decide whether a new query is needed after a login.
     */
    private CFG_MOTION_INFO motionInfo;
    /**
     * One predicate per recorder channel, in channel order, so a spinner position, an array index
     * and a channel number are the same value; the array length is also the wrap-around bound for
     * the up and down buttons.
     */
    private ChannelPredicate channelPredicates[];
    private CommonDialogView saveDialog;
    private ImageButton editRegionsButton, channelDownButton, channelUpButton;
    private TitleBarView titleBar;
    private SnapScrollView scrollView;
    /**
     * landscape holds the orientation last seen, so onConfigurationChanged reacts only to a real
     * flip. editingRegion and editingSchedule mark which editor panel currently replaces
     * normalLayout and decide what the back actions do.
     */
    private boolean landscape, editingRegion, editingSchedule;
    private TextView channelText;
    private CustomTextView sensitivityNumber, thresholdNumber;
    private RelativeLayout regionsContainer, normalLayout, recordLayout, motionLayout, scheduleLayout;
    /**
     * Index of the channel being shown or requested; it indexes channelPredicates, is the argument
     * of QueryDataTask, and is set to -1 when the fragment navigates back after a save or a
     * decline.
     */
    private int channelIndex = 0, selectedDay = 0;
    private MotionView motionViews[];
    private ProgressBar queryProgress;
    /**
     * Set when the save dialog was opened by a back action, so that a successful save or a decline
     * navigates back instead of reloading the channel; it is reset on cancel, on back while the
     * dialog is open, and by an explicit save from the title bar.
     */
    private boolean returnAfterSave = false;

    private LoginTask loginTask;
    private QueryDataTask queryDataTask;
    /**
     * Shared with QueryDataTask: compareAndSet in queryChannel lets only one query run at a time,
     * and the task clears the flag in runOnMainThread or onCancelled. A query requested while one
     * is running is dropped, not queued.
     */
    private final AtomicBoolean queryRunning = new AtomicBoolean(false);


    @Override
    public void onCreate(
            @Nullable
                    Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(
            @NonNull
                    LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.recorder_motion_screen, container, false);
    }

    /**
     * Looks up the widgets by id and attaches the listeners. Each lookup is null-checked, so the
     * code runs with layouts that omit some views. The channel label and the up and down buttons
     * start disabled, with the requesting text shown, until LoginTask and QueryDataTask re-enable
     * them; the motion, record and alarm sections start hidden until data is applied.
     */
    @Override
    public void onViewCreated(
            @NonNull
                    View view,
            @Nullable
                    Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.titleBar = findViewById(R.id.titleBar);
        if (this.titleBar != null) {
            this.titleBarListener = new TitleBarClickListener(this);
            this.titleBar.setTitlebarCallback(this.titleBarListener);
        }

        this.loginBusy = findViewById(R.id.bulLogin);

        this.saveDialog = findViewById(R.id.cdvDialog);
        if (this.saveDialog != null) {
            this.saveDialogListener = new SaveDialogListener(this);
            this.saveDialog.setSaveListener(this.saveDialogListener);
        }

        this.normalLayout = findViewById(R.id.normalLayout);
        this.scrollView = findViewById(R.id.ssvMotion);
        this.mainTile = findViewById(R.id.mainTile);

        this.motionLayout = findViewById(R.id.motionLayout);
        this.motionContainer = findViewById(R.id.motionContainer);
        if (this.motionContainer != null)
            this.motionContainer.setVisibility(View.GONE);

        // Its checked state decides whether the record and alarm sections and the motion container
        // are shown, here and in updateStopViews and applyMotionInfo.
        this.motionSwitch = findViewById(R.id.swiMotion);
        if (this.motionSwitch != null) {
            this.switchMotionListener = new SwitchMotionDetectionListener(this);
            this.motionSwitch.setOnCheckedChangeListener(this.switchMotionListener);
        }
        this.buzzerSwitch = findViewById(R.id.swiBuzzer);
        this.uploadSwitch = findViewById(R.id.swiUpload);
        this.emailSwitch = findViewById(R.id.swiEMail);
        this.logEntrySwitch = findViewById(R.id.swiLogEntry);
        this.snapshotSwitch = findViewById(R.id.swiSnapshot);

        this.recordLayout = findViewById(R.id.recordLayout);
        if (this.recordLayout != null)
            this.recordLayout.setVisibility(View.GONE);

        this.recordContainer = findViewById(R.id.recordContainer);
        this.recordSwitch = findViewById(R.id.swiRecord);
        this.recordLatchPicker = findViewById(R.id.nupRecord);
        if (this.recordSwitch != null) {
            this.switchRecordListener = new SwitchRecordListener(this);
            this.recordSwitch.setOnCheckedChangeListener(this.switchRecordListener);
        }

        // Selection changes in either channel list recompute the scroll stop views, because the
        // rows of a checked list are themselves stop views.
        this.recordChannelsList = findViewById(R.id.fllRecordChannels);
        if (this.recordChannelsList != null) {
            this.selectionChangedListener = new SelectionChangedListener(this);
            this.recordChannelsList.setSelectionChangedListener(this.selectionChangedListener);
        }

        this.alarmContainer = findViewById(R.id.alarmContainer);

        this.alarmLayout = findViewById(R.id.alarmLayout);
        if (this.alarmLayout != null)
            this.alarmLayout.setVisibility(View.GONE);

        this.alarmLatchPicker = findViewById(R.id.nupAlarm);
        this.alarmSwitch = findViewById(R.id.swiAlarm);
        if (this.alarmSwitch != null) {
            this.switchAlarmListener = new SwitchAlarmListener(this);
            this.alarmSwitch.setOnCheckedChangeListener(this.switchAlarmListener);
        }

        this.alarmChannelsList = findViewById(R.id.fllAlarmChannels);
        if (this.alarmChannelsList != null) {
            this.selectionChangedListener = new SelectionChangedListener(this);
            this.alarmChannelsList.setSelectionChangedListener(this.selectionChangedListener);
        }

        this.editRegionsButton = findViewById(R.id.imbEditRegions);
        if (this.editRegionsButton != null) {
            this.editRegionsListener = new EditRegionsClickListener(this);
            this.editRegionsButton.setOnClickListener(this.editRegionsListener);
        }

        ImageButton _editScheduleButton = findViewById(R.id.imbEditSchedule);
        if (_editScheduleButton != null) {
            this.editScheduleListener = new EditScheduleClickListener(this);
            _editScheduleButton.setOnClickListener(this.editScheduleListener);
        }

        this.regionsLayout = findViewById(R.id.regionsLayout);
        this.regionListLayout = findViewById(R.id.regionListLayout);
        this.streamBusy = findViewById(R.id.bulStream);
        this.videoContainer = findViewById(R.id.videoContainer);
        this.regionsContainer = findViewById(R.id.regionsContainer);
        this.sensitivitySeekBar = findViewById(R.id.sebSensitivity);
        this.thresholdSeekBar = findViewById(R.id.sebTreshold);
        this.sensitivityNumber = findViewById(R.id.txtSensitivityNumber);
        this.thresholdNumber = findViewById(R.id.txtTresholdNumber);

        // Each region button carries its region index as its tag, 0 to 3, and one
        // RegionChangeListener serves all four and reads these tags to move the selection. Button
        // 1 is handed to the constructor, which marks it active. If button 1 is missing, no
        // listener is created and the other three buttons get a null click listener.
        this.region1Button = findViewById(R.id.btlRegion1);
        LinearButtonLayout region2Button = findViewById(R.id.btlRegion2);
        LinearButtonLayout region3Button = findViewById(R.id.btlRegion3);
        LinearButtonLayout region4Button = findViewById(R.id.btlRegion4);

        if (this.region1Button != null) {
            this.regionChangeListener = new RegionChangeListener(this, this.region1Button);
            this.region1Button.setTag(0);
            this.region1Button.setOnClickListener(this.regionChangeListener);
        }

        if (region2Button != null) {
            region2Button.setTag(1);
            region2Button.setOnClickListener(this.regionChangeListener);
        }
        if (region3Button != null) {
            region3Button.setTag(2);
            region3Button.setOnClickListener(this.regionChangeListener);
        }
        if (region4Button != null) {
            region4Button.setTag(3);
            region4Button.setOnClickListener(this.regionChangeListener);
        }

        this.scheduleLayout = findViewById(R.id.scheduleLayout);
        this.schedulesContainer = findViewById(R.id.schedulesContainerLayout);
        this.dayText = findViewById(R.id.txtDay);

        this.scheduleRowListener = new ScheduleRowOnClickListener(this);
        this.scheduleDayListener = new ScheduleDayClickListener(this);

        // Both day arrows share one listener, which tells them apart by view id.
        ImageButton _leftDayButton = findViewById(R.id.imbLeftDay);
        if (_leftDayButton != null)
            _leftDayButton.setOnClickListener(this.scheduleDayListener);
        ImageButton _rightDayButton = findViewById(R.id.imbRightDay);
        if (_rightDayButton != null)
            _rightDayButton.setOnClickListener(this.scheduleDayListener);

        this.queryProgress = findViewById(R.id.prbQueryData);

        this.channelText = findViewById(R.id.txtChannel);

        // The label stays disabled and shows the requesting text until a channel is known; tapping
        // it opens the channel spinner.
        if (this.channelText != null) {
            this.channelText.setEnabled(false);
            this.channelText.setText(Strings.Get(R.string.requesting));
            this.channelClickListener = new ChannelClickListener(this);
            this.channelText.setOnClickListener(this.channelClickListener);
        }
        this.channelSpinner = findViewById(R.id.spnChannel);
        // One listener serves both arrow buttons and tells them apart by view id; both start
        // disabled until the first query finishes.
        this.channelUpDownListener = new ChannelUpDownClickListener(this);
        this.channelUpButton = findViewById(R.id.imbChannelUp);
        if (this.channelUpButton != null) {
            this.channelUpButton.setEnabled(false);
            this.channelUpButton.setOnClickListener(this.channelUpDownListener);
        }
        this.channelDownButton = findViewById(R.id.imbChannelDown);
        if (this.channelDownButton != null) {
            this.channelDownButton.setEnabled(false);
            this.channelDownButton.setOnClickListener(this.channelUpDownListener);
        }


        // Stores the orientation at view creation as the baseline for onConfigurationChanged.
        this.landscape = this.isLandscape();

        ViewUtil.AutoGenerateViewIds(view);
    }

    /**
     * Leaves the region editor. It stores the seek bar values as the selected region's sensitivity
     * and threshold, copies every overlay grid back as that region's mask, stops the preview and
     * restores the normal layout and save button. It does nothing unless region editing is active,
     * and it relies on motionSettings and motionViews as enterRegionEdit set them up.
     */
    private void finishRegionEdit() {
        if (this.editingRegion) {
            this.editingRegion = false;

            // Only the selected region takes its values from the seek bars here; the values of the
            // other regions were stored by RegionChangeListener when the selection moved away from
            // them.
            if (this.sensitivitySeekBar != null)
                this.motionSettings.getEditedRegions().setSelectedSensitivity(this.sensitivitySeekBar.getProgress());
            if (this.thresholdSeekBar != null)
                this.motionSettings.getEditedRegions().setSelectedThreshold(this.thresholdSeekBar.getProgress());

            // motionViews holds one view per region, so the view index is also the mask index.
            for (int regionIndex = 0; regionIndex < this.motionViews.length; regionIndex++)
                this.motionSettings.getEditedRegions().setMask(regionIndex, this.motionViews[regionIndex].getRegion());
            // The live preview serves only as the backdrop for the overlays, so it is stopped when
            // the editor closes.
            stopVideo();

            if (this.normalLayout != null)
                this.normalLayout.setVisibility(View.VISIBLE);
            if (this.regionsLayout != null)
                this.regionsLayout.setVisibility(View.GONE);
            if (this.titleBar != null)
                this.titleBar.setSaveButtonVisible(true);
        }
    }

    /**
     * Leaves the schedule editor. The rows of the day on screen are written into the edited
     * schedules at selectedDay, then removed, and the normal layout and save button come back. The
     * child index is used as the slot index because showDay fills the cleared container with its
     * rows in slot order.
     */
    private void finishScheduleEdit() {
        if (this.editingSchedule) {
            if (this.schedulesContainer != null) {
                SchedulesDataSet selectedSchedule = this.motionSettings.getEditedSchedules()[this.selectedDay];
                for (int index = 0; index < this.schedulesContainer.getChildCount(); index++) {
                    View scheduleView = this.schedulesContainer.getChildAt(index);
                    if (scheduleView instanceof SimpleScheduleRow) {
                        // A row's enabled state is stored as the slot's enabled flag.
                        boolean rowSelected = scheduleView.isEnabled();

                        SimpleScheduleRow scheduleRow = (SimpleScheduleRow) scheduleView;
                        int startHour = scheduleRow.getHourFrom(), startMin = scheduleRow.getMinuteFrom();

                        selectedSchedule.setStartHour(index, startHour);
                        selectedSchedule.setStartMin(index, startMin);

                        int endHour = scheduleRow.getHourTo(), endMin = scheduleRow.getMinuteTo();

                        // an end time of 00:00 is stored as 24:00, the end of the day
                        if ((endMin == 0) && (endHour == 0)) {
                            endHour = 24;
                            endMin = 0;
                        }

                        selectedSchedule.setEnabled(index, rowSelected);
                        selectedSchedule.setEndHour(index, endHour);
                        selectedSchedule.setEndMin(index, endMin);
                    }
                }
                // Clearing the container matters: when the editor opens again, enterScheduleEdit
                // sets selectedDay first and showDay then saves whatever rows the container holds
                // into that day.
                this.schedulesContainer.removeAllViews();
            }
            this.editingSchedule = false;

            if (this.normalLayout != null)
                this.normalLayout.setVisibility(View.VISIBLE);
            if (this.scheduleLayout != null)
                this.scheduleLayout.setVisibility(View.GONE);
            if (this.titleBar != null)
                this.titleBar.setSaveButtonVisible(true);
        }
    }

    /**
     * Rebuilds the list of views the SnapScrollView snaps to. With the motion switch on, the list
     * holds the main tile, the record and alarm sections, and every row of a channel list whose
     * switch is checked; with it off, the list is empty. The record and alarm channel containers
     * are shown or hidden to match their switches. It is called after changes to those switches,
     * to list selections and after data is applied, and it reads motionSwitch without a null
     * check.
     */
    private void updateStopViews() {
        List<View> stopViews = new ArrayList<>();
        if (this.motionSwitch.isChecked()) {
            if (this.mainTile != null)
                stopViews.add(this.mainTile);
            if (this.recordLayout != null)
                stopViews.add(this.recordLayout);

            if ((this.recordSwitch != null) && (this.recordSwitch.isChecked())) {
                if (this.recordContainer != null)
                    this.recordContainer.setVisibility(View.VISIBLE);

                if (this.recordChannelsList != null)
                    stopViews.addAll(Arrays.asList(this.recordChannelsList.getRows()));
            } else {
                if (this.recordContainer != null)
                    this.recordContainer.setVisibility(View.GONE);
            }
            if (this.alarmLayout != null)
                stopViews.add(this.alarmLayout);

            if ((this.alarmSwitch != null) && (this.alarmSwitch.isChecked())) {
                if (this.alarmContainer != null)
                    this.alarmContainer.setVisibility(View.VISIBLE);

                if (this.alarmChannelsList != null)
                    stopViews.addAll(Arrays.asList(this.alarmChannelsList.getRows()));
            } else {
                if (this.alarmContainer != null)
                    this.alarmContainer.setVisibility(View.GONE);
            }
        }

        if (this.scrollView != null) {
            // requestLayout lays the scroll view out again so the new stop views take effect.
            this.scrollView.setStopViews(stopViews.toArray(new View[0]));
            this.scrollView.requestLayout();
        }

        if (this.saveDialog != null) {
            this.saveDialog.setVisibility(View.GONE);
            this.saveDialog.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Left empty: the fragment registers itself as this listener in startSubStream but takes no
     * action on a camera configuration change.
     */
    @Override
    public void onConfigChanged(
            @NonNull
                    CamView camView) {

    }

    /**
     * Switches the schedule editor to another day index. It first saves the rows on screen into
     * the current selectedDay, then rebuilds the rows from the edited schedules of day. So
     * selectedDay must name the day whose rows are shown, or the container must be empty. Example:
     * on day 2 the right arrow calls showDay(3), which stores the rows into day 2 and then loads
     * day 3.
     */
    private void showDay(int day) {
        if (this.schedulesContainer != null) {
            // save the changes to the currently selected day
            SchedulesDataSet selectedSchedule = this.motionSettings.getEditedSchedules()[this.selectedDay];

            for (int index = 0; index < this.schedulesContainer.getChildCount(); index++) {
                View scheduleView = this.schedulesContainer.getChildAt(index);
                if (scheduleView instanceof SimpleScheduleRow) {
                    SimpleScheduleRow scheduleRow = (SimpleScheduleRow) scheduleView;
                    int startHour = scheduleRow.getHourFrom(), startMin = scheduleRow.getMinuteFrom();

                    selectedSchedule.setStartHour(index, startHour);
                    selectedSchedule.setStartMin(index, startMin);

                    int endHour = scheduleRow.getHourTo(), endMin = scheduleRow.getMinuteTo();

                    // an end time of 00:00 is stored as 24:00
                    if ((endMin == 0) && (endHour == 0)) {
                        endHour = 24;
                        endMin = 0;
                    }

                    selectedSchedule.setEnabled(index, scheduleView.isEnabled());
                    selectedSchedule.setEndHour(index, endHour);
                    selectedSchedule.setEndMin(index, endMin);
                }
            }
        }

        this.selectedDay = day;
        if (this.dayText != null)
            this.dayText.setText(Strings.GetDayOfWeek(day));
        if (this.schedulesContainer != null) {
            this.schedulesContainer.removeAllViews();
            // create all schedule rows for the selected day
            SchedulesDataSet selectedSchedule = this.motionSettings.getEditedSchedules()[this.selectedDay];
            // Each day is shown as six slots, indices 0 to 5, the same indices that
            // finishScheduleEdit and the save pass above use.
            for (int index = 0; index < 6; index++) {
                SimpleScheduleRow scheduleRow = new SimpleScheduleRow(getContext(), selectedSchedule.getStartHour(index), selectedSchedule.getStartMin(index), selectedSchedule.getEndHour(index), selectedSchedule.getEndMin(index));
                scheduleRow.setEnabled(selectedSchedule.getEnabled(index));
                scheduleRow.setOnClickListener(this.scheduleRowListener);
                this.schedulesContainer.addView(scheduleRow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        // Marks the enclosing SnapScrollView for a fresh layout so that it measures the new rows;
        // nothing happens when no such parent is found.
        SnapScrollView scrollView = ViewUtil.GetParentViewInheriting(SnapScrollView.class, this.schedulesContainer);
        if (scrollView != null)
            scrollView.forceLayout();
    }

    private void showSaveDialog() {
        if (this.saveDialog != null)
            this.saveDialog.showSaveDialog();
    }

    /**
     * Replaces any running preview with a new RecorderSettingsView for the channel of
     * motionSettings, using the sub-stream with the aspect ratio kept, and registers the fragment
     * for camera events so the busy indicator and the overlays follow the stream. motionSettings
     * must be non-null.
     */
    private void startSubStream() {
        // Clearing the container first keeps a single camera view in it.
        stopVideo();

        if (this.videoContainer != null) {
            this.settingsView = new RecorderSettingsView(this.getContext(), this.motionSettings.getChannel());
            this.settingsView.setSubStream(true);
            this.settingsView.setKeepAspect(true);
            this.videoContainer.addView((CamView) this.settingsView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.settingsView.setConfigChangedListener(this);
            this.settingsView.setCamEventListener(this);
            this.settingsView.start();
        }
    }

    /**
     * Opens the region editor for the loaded settings. It enables one region button per region,
     * selects region 0, builds a MotionView per region from its mask and grid size, shows only the
     * selected one, loads its sensitivity and threshold into the seek bars and starts the live
     * sub-stream behind the overlay. The call is ignored while the editor is open or when nothing
     * is loaded.
     */
    private void enterRegionEdit() {
        if ((!this.editingRegion) && (this.motionSettings != null)) {
            this.editingRegion = true;

            if (this.normalLayout != null)
                this.normalLayout.setVisibility(View.GONE);

            int numRegions = this.motionSettings.getEditedRegions().getRegionCount(), numRows = this.motionSettings.getEditedRegions().getRowCount(), numCols = this.motionSettings.getEditedRegions().getColumnCount();

            // All region buttons are first disabled and deactivated; the loop below re-enables
            // only the buttons that have a region. For example, with two regions buttons 1 and 2
            // become usable and buttons 3 and 4 stay disabled.
            if (this.regionListLayout != null) {
                for (int regionIndex = 0; regionIndex < this.regionListLayout.getChildCount(); regionIndex++) {
                    View regionView = this.regionListLayout.getChildAt(regionIndex);
                    if (regionView != null) {
                        regionView.setEnabled(false);
                        regionView.setActivated(false);
                    }
                }

                if (numRegions > 0) {
                    this.motionSettings.getEditedRegions().setSelectedIndex(0);

                    // The shared listener is pointed at button 1 again, since an earlier editing
                    // session may have left it on another button.
                    if (this.regionChangeListener != null)
                        RegionChangeListener.updateLayoutRef(this.regionChangeListener, this.region1Button);

                    if (this.region1Button != null)
                        this.region1Button.setActivated(true);
                }

                this.motionViews = new MotionView[numRegions];

                if (this.regionsContainer != null) {
                    this.regionsContainer.removeAllViews();
                    for (int regionIndex = 0; regionIndex < numRegions; regionIndex++) {
                        View regionView = this.regionListLayout.getChildAt(regionIndex);

                        if (regionView != null)
                            regionView.setEnabled(true);

                        this.motionViews[regionIndex] = new MotionView(this.getContext());
                        this.motionViews[regionIndex].setColumns(numCols);
                        this.motionViews[regionIndex].setRows(numRows);
                        byte regionData[][] = this.motionSettings.getEditedRegions().getMask(regionIndex);
                        this.motionViews[regionIndex].setRegion(regionData);
                        // A transparent background lets the video show through the grid, and each
                        // region draws in its own colour from statusColors.
                        this.motionViews[regionIndex].setBackgroundColor(0x00000000);

                        this.motionViews[regionIndex].setForeColor(this.motionViews[regionIndex].getResources().getColor(statusColors[regionIndex]));
                        // add the active region only
                        if (this.motionSettings.getEditedRegions().getSelectedIndex() == regionIndex)
                            this.regionsContainer.addView(this.motionViews[regionIndex], ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    }
                }
            }
            // These seek bar listeners only mirror the progress into the number labels; the values
            // reach motionSettings when the region changes or the editor closes.
            if (this.sensitivitySeekBar != null) {
                this.sensitivityListener = new SensitivityOnSeekBarChangeListener(this);
                this.sensitivitySeekBar.setOnSeekBarChangeListener(this.sensitivityListener);
                // The listener is attached before the progress is set, so the number label follows
                // the loaded value whenever it differs from the bar's current position.
                this.sensitivitySeekBar.setProgress(this.motionSettings.getEditedRegions().getSelectedSensitivity());
            }
            if (this.thresholdSeekBar != null) {
                this.thresholdListener = new ThresholdOnSeekBarChangeListener(this);
                this.thresholdSeekBar.setOnSeekBarChangeListener(this.thresholdListener);
                this.thresholdSeekBar.setProgress(this.motionSettings.getEditedRegions().getSelectedThreshold());
            }
            if (this.regionsLayout != null)
                this.regionsLayout.setVisibility(View.VISIBLE);
            if (this.titleBar != null)
                this.titleBar.setSaveButtonVisible(false);

            // start sub-stream
            this.startSubStream();
        }
    }

    /**
     * Opens the schedule editor on day index 1 and hides the normal layout and the save button. It
     * is ignored while the editor is open or when nothing is loaded.
     */
    private void enterScheduleEdit() {
        if ((!this.editingSchedule) && (this.motionSettings != null)) {
            this.editingSchedule = true;

            if (this.normalLayout != null)
                this.normalLayout.setVisibility(View.GONE);

            // Set before showDay runs, because showDay saves any rows it finds into selectedDay.
            this.selectedDay = 1;
            this.showDay(this.selectedDay);

            if (this.scheduleLayout != null)
                this.scheduleLayout.setVisibility(View.VISIBLE);
            if (this.titleBar != null)
                this.titleBar.setSaveButtonVisible(false);
        }
    }

    /**
     * Starts fetching the configuration of the given channel unless a query is already running, in
     * which case the call is ignored and channelIndex is not updated. It sets the label and the
     * spinner to the new channel and disables the channel controls, which QueryDataTask re-enables
     * when it finishes.
     */
    private void queryChannel(int channelIndex) {
        if (this.queryRunning.compareAndSet(false, true)) {
            this.channelIndex = channelIndex;
            // Cleared so that data of the previous channel cannot be applied, and so that
            // LoginTask sees that no data is loaded.
            this.motionInfo = null;

            this.queryDataTask = new QueryDataTask(this, this.queryRunning);
            this.queryDataTask.executeOnExecutor(Executors.ASYNC_EXECUTOR, channelIndex);

            if (this.channelText != null) {
                if (this.channelPredicates != null)
                    this.channelText.setText(this.channelPredicates[channelIndex].toString());
            }

            if (this.channelSpinner != null) {
                this.channelSpinner.setSelectedIndex(channelIndex);
            }

            if (this.channelDownButton != null) {
                this.channelDownButton.setEnabled(false);
            }

            if (this.channelUpButton != null) {
                this.channelUpButton.setEnabled(false);
            }

            if (this.channelText != null) {
                this.channelText.setEnabled(false);
            }
        }
    }

    /**
     * Stops and clears the current camera view, empties the video container and turns off the
     * stream busy indicator. Each step is guarded, so with no stream running it only resets the
     * indicator.
     */
    private void stopVideo() {
        if (this.videoContainer != null) {
            CamView camView = this.videoContainer.getCamView();
            if (camView != null) {
                camView.stop();
                camView.clear();
            }
            this.videoContainer.clear();
        }
        if (this.streamBusy != null)
            this.streamBusy.setBusy(false);
    }

    /**
     * Any stream failure only ends the busy indicator; no retry is made.
     */
    @Override
    public void onCamConnectFailed() {
        if (this.streamBusy != null)
            this.streamBusy.setBusy(false);
    }

    @Override
    public void onCamConnectionLost() {
        if (this.streamBusy != null)
            this.streamBusy.setBusy(false);
    }

    /**
     * The busy indicator stays on after connecting, until the first picture arrives.
     */
    @Override
    public void onCamConnectSuccess() {

    }

    /**
     * Once frames arrive the video has a size, so refreshMotionViews can fit the overlays to it.
     */
    @Override
    public void onCamFirstPictureReceived() {
        if (this.streamBusy != null)
            this.streamBusy.setBusy(false);

        this.refreshMotionViews();
    }

    /**
     * Every channel switch goes through here. If the loaded settings have unsaved changes, only
     * the save dialog is shown; channelIndex already holds the requested channel, so confirm or
     * decline then loads it, while cancel restores the old index from motionSettings. Otherwise
     * the settings are dropped and the new channel is queried.
     */
    private void selectChannel(int channelIndex) {
        this.channelIndex = channelIndex;

        if ((this.motionSettings != null) && (this.motionSettings.hasChanged(this)))
            this.showSaveDialog();
        else {
            this.motionSettings = null;

            if (this.channelText != null)
                this.channelText.setText(this.channelPredicates[this.channelIndex].toString());
            this.queryChannel(channelIndex);

        }
    }

    @Override
    public void onCamLoginFailed() {
        if (this.streamBusy != null)
            this.streamBusy.setBusy(false);
    }

    /**
     * The stream busy indicator shows from the start of a camera request until a picture or a
     * failure arrives.
     */
    @Override
    public void onCamRequestStart() {
        if (this.streamBusy != null)
            this.streamBusy.setBusy(true);
    }

    /**
     * Only an orientation flip leads to an overlay refresh; other configuration changes are
     * ignored.
     */
    @Override
    public void onConfigurationChanged(
            @NonNull
                    Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (this.landscape != this.isLandscape()) {
            this.landscape = !this.landscape;
            this.refreshMotionViews();
        }
    }

    /**
     * Disposes the listener objects created for the view and clears their fields before the view
     * is torn down.
     */
    @Override
    public void onDestroyView() {
        if (this.titleBarListener != null) {
            this.titleBarListener.dispose();
            this.titleBarListener = null;
        }

        if (this.channelClickListener != null) {
            this.channelClickListener.dispose();
            this.channelClickListener = null;
        }

        if (this.channelUpDownListener != null) {
            this.channelUpDownListener.dispose();
            this.channelUpDownListener = null;
        }

        if (this.switchMotionListener != null) {
            this.switchMotionListener.dispose();
            this.switchMotionListener = null;
        }

        if (this.switchRecordListener != null) {
            this.switchRecordListener.dispose();
            this.switchRecordListener = null;
        }

        if (this.switchAlarmListener != null) {
            this.switchAlarmListener.dispose();
            this.switchAlarmListener = null;
        }

        if (this.selectionChangedListener != null) {
            this.selectionChangedListener.dispose();
            this.selectionChangedListener = null;
        }

        if (this.editRegionsListener != null) {
            this.editRegionsListener.dispose();
            this.editRegionsListener = null;
        }

        if (this.editScheduleListener != null) {
            this.editScheduleListener.dispose();
            this.editScheduleListener = null;
        }

        if (this.scheduleDayListener != null) {
            this.scheduleDayListener.dispose();
            this.scheduleDayListener = null;
        }

        if (this.saveDialogListener != null) {
            this.saveDialogListener.dispose();
            this.saveDialogListener = null;
        }

        if (this.sensitivityListener != null) {
            this.sensitivityListener.dispose();
            this.sensitivityListener = null;
        }

        if (this.thresholdListener != null) {
            this.thresholdListener.dispose();
            this.thresholdListener = null;
        }

        super.onDestroyView();
    }

    /**
     * Back is always consumed. In order: an open save dialog is closed, which also cancels a
     * pending return; region editing is left; schedule editing is left; unsaved changes open the
     * save dialog with a return afterwards; only then does the fragment navigate back.
     */
    @Override
    public boolean onBackKeyPressed() {
        if ((this.saveDialog != null) && (this.saveDialog.isSaveDialogShown())) {
            this.saveDialog.hideSaveDialog();
            this.returnAfterSave = false;
            return true;
        }

        if (this.editingRegion) {
            this.finishRegionEdit();
            return true;
        }

        if (this.editingSchedule) {
            this.finishScheduleEdit();
            return true;
        }

        if ((this.motionSettings != null) && (this.motionSettings.hasChanged(this))) {
            this.returnAfterSave = true;
            this.showSaveDialog();
        } else {
            this.invokeAction("GoBackwards");
        }
        return true;
    }

    /**
     * Before a Login action the preview is stopped, both background tasks are cancelled, and the
     * current recorder session is cancelled if it is still logging in or logged out if it is
     * logged in. The method always returns false.
     */
    @Override
    public boolean intercept(
            @NonNull
                    String action,
            @Nullable
                    String subject) {
        switch (action) {
            case "Login": {
                if (this.editingRegion)
                    this.stopVideo();

                if (this.queryDataTask != null) {
                    this.queryDataTask.cancel(false);
                    this.queryDataTask = null;
                }

                if (this.loginTask != null) {
                    this.loginTask.cancel(false);
                    this.loginTask = null;
                }

                DahuaRecorderLogin login = (DahuaRecorderLogin) DahuaSdk.GetLogin(false);
                if (login != null) {
                    if (login.isLoggingIn())
                        login.cancelLogin();
                    if (login.isLoggedIn())
                        login.logOut();
                }
                break;
            }
        }
        return false;
    }

    /**
     * Releases everything tied to being on screen: the preview, an open save dialog and both
     * tasks. cancel(false) lets a running background step finish, and the main-thread code of both
     * tasks checks isCancelled before applying results.
     */
    @Override
    public void onPause() {
        if (this.editingRegion)
            this.stopVideo();

        if ((this.saveDialog != null) && (this.saveDialog.isSaveDialogShown()))
            this.saveDialog.hideSaveDialog();

        if (this.queryDataTask != null) {
            this.queryDataTask.cancel(false);
            this.queryDataTask = null;
        }

        if (this.loginTask != null) {
            this.loginTask.cancel(false);
            this.loginTask = null;
        }

        super.onPause();
    }

    /**
     * Each resume starts a fresh LoginTask; when it finishes it either queries the current channel
     * or restarts the region preview, and onPause cancels it.
     */
    @Override
    public void onResume() {
        super.onResume();

        this.loginTask = (LoginTask) new LoginTask(this).executeOnExecutor(Executors.ASYNC_EXECUTOR);

    }

    /**
     * Fits the overlays to the playing video. Each attached MotionView is removed and re-added 333
     * ms later, centred and sized to the video's width and height as read when the delayed code
     * runs. It does nothing unless a preview is playing, settings are loaded and the overlay
     * container exists.
     */
    private void refreshMotionViews() {
        if ((this.settingsView != null) && (this.motionSettings != null) && (this.settingsView.isPlaying()) && (this.regionsContainer != null)) {
            int numRegions = this.motionSettings.getRegionCount();

            for (int viewIndex = 0; viewIndex < numRegions; viewIndex++) {
                if ((this.motionViews[viewIndex] != null) && (this.motionViews[viewIndex].isAttachedToWindow())) {
                    this.regionsContainer.removeView(this.motionViews[viewIndex]);

                    // When the delayed code gets no fragment or no view, nothing is re-added.
                    this.postSafeDelayed(new SelfDisposingWeakRunnable2<RecorderMotionFragment, MotionView>(this, this.motionViews[viewIndex]) {
                        @Override
                        public void run(
                                @Nullable
                                        RecorderMotionFragment fragment,
                                @Nullable
                                        MotionView motionView) {
                            if (fragment != null) {
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                                params.width = fragment.settingsView.getVideoWidth();
                                params.height = fragment.settingsView.getVideoHeight();
                                if ((motionView != null) && (fragment.regionsContainer != null))
                                    fragment.regionsContainer.addView(motionView, params);
                            }
                        }
                    }, 333);
                }
            }
        }
    }

    /**
     * Copies the fetched CFG_MOTION_INFO into the widgets using setCheckedSilently so the change
     * listeners do not fire, then wraps it in a new MotionSettings limited to the latch range both
     * pickers accept. With no motionInfo the settings are cleared. In both cases the stop views
     * and the section visibility are recomputed from the motion switch.
     */
    private void applyMotionInfo() {
        if (this.motionInfo != null) {
            if (this.motionSwitch != null) {
                this.motionSwitch.setCheckedSilently(this.motionInfo.bEnable);
                this.motionSwitch.setEnabled(true);
            }

            int visibility = this.motionInfo.bEnable ? View.VISIBLE : View.GONE;

            if (this.motionContainer != null)
                this.motionContainer.setVisibility(visibility);

            if (this.recordLayout != null)
                this.recordLayout.setVisibility(visibility);

            if (this.alarmLayout != null)
                this.alarmLayout.setVisibility(visibility);

            if (this.editRegionsButton != null)
                this.editRegionsButton.setEnabled(this.motionInfo.abDetectRegion);

            if (this.buzzerSwitch != null)
                this.buzzerSwitch.setCheckedSilently(this.motionInfo.stuEventHandler.bBeepEnable);
            if (this.uploadSwitch != null)
                this.uploadSwitch.setCheckedSilently(this.motionInfo.stuEventHandler.bMessageEnable);
            if (this.snapshotSwitch != null)
                this.snapshotSwitch.setCheckedSilently(this.motionInfo.stuEventHandler.bSnapshotEn);
            if (this.emailSwitch != null)
                this.emailSwitch.setCheckedSilently(this.motionInfo.stuEventHandler.bMailEnable);

            // The enabled state follows abLogEnable and is only changed when it differs; the
            // checked state from bLogEnable is applied either way.
            if (this.logEntrySwitch != null) {
                if (this.motionInfo.stuEventHandler.abLogEnable) {
                    if (!this.logEntrySwitch.isEnabled())
                        this.logEntrySwitch.setEnabled(true);
                } else {
                    if (this.logEntrySwitch.isEnabled())
                        this.logEntrySwitch.setEnabled(false);
                }

                this.logEntrySwitch.setCheckedSilently(this.motionInfo.stuEventHandler.bLogEnable);
            }

            if (this.recordSwitch != null)
                this.recordSwitch.setCheckedSilently(this.motionInfo.stuEventHandler.bRecordEnable);
            if (this.recordChannelsList != null) {
                List<RecorderChannel> recorderChannelList = this.recordChannelsList.getItems();

                List<Object> selectedItems = new ArrayList<>();

                // Every channel from the record mask is looked up directly in the list items;
                // channels at or above the number of recorder channels are skipped.
                int selectedChannels[] = MotionSettings.bitmaskToChannels(this.motionInfo.stuEventHandler.dwRecordMask);

                // Example: if bitmaskToChannels yields 0, 2 and 9 while the list holds eight
                // channels, list items 0 and 2 are selected and 9 is skipped.
                for (int channel : selectedChannels) {
                    if (channel < recorderChannelList.size())
                        selectedItems.add(recorderChannelList.get(channel));
                }

                this.recordChannelsList.setSelection(selectedItems);
            }

            if (this.recordLatchPicker != null)
                this.recordLatchPicker.setValue(this.motionInfo.stuEventHandler.nRecordLatch);

            if (this.alarmSwitch != null) {
                // The alarm switch can be on, and is enabled, only when the list offers at least
                // one alarm output; with none, it is shown off and disabled whatever the mask
                // says.
                this.alarmSwitch.setCheckedSilently(this.motionInfo.stuEventHandler.bAlarmOutEn && (this.alarmChannelsList.getItems().size() > 0));
                this.alarmSwitch.setEnabled(this.alarmChannelsList.getItems().size() > 0);
            }

            if (this.alarmChannelsList != null) {
                List<AlarmChannel> alarmChannelList = this.alarmChannelsList.getItems();

                List<AlarmChannel> selectedItems = new ArrayList<>();

                List<Integer> selected = new ArrayList<>();

                int selectedChannels[] = MotionSettings.bitmaskToChannels(this.motionInfo.stuEventHandler.dwAlarmOutMask);

                for (int channel : selectedChannels) {
                    if (channel < alarmChannelList.size()) {
                        selectedItems.add(alarmChannelList.get(channel));
                        selected.add(channel);
                    }
                }

                // drop channels from the mask which the device does not offer
                if (selected.size() != selectedChannels.length) {
                    // The kept channels are sorted with AlarmChannel's comparator and their
                    // numbers are turned back into a mask, so the mask only holds existing
                    // outputs. For example, a mask listing 1 and 5 with four outputs is rewritten
                    // to hold just 1. This happens before MotionSettings is built from motionInfo.
                    List<AlarmChannel> sorted = CollectionsUtil.Sort(selectedItems, AlarmChannel.GetComparator());
                    int[] channels = new int[sorted.size()];
                    for (int index = 0; index < channels.length; index++)
                        channels[index] = sorted.get(index).getChannel();
                    this.motionInfo.stuEventHandler.dwAlarmOutMask = MotionSettings.channelsToBitmask(channels);
                }

                this.alarmChannelsList.setSelection(selectedItems);
            }

            if (this.alarmLatchPicker != null)
                this.alarmLatchPicker.setValue(this.motionInfo.stuEventHandler.nAlarmOutLatch);

            if ((this.motionSwitch != null) && (this.motionSwitch.isChecked())) {
                if (this.recordLayout != null)
                    this.recordLayout.setVisibility(View.VISIBLE);
                if (this.alarmLayout != null)
                    this.alarmLayout.setVisibility(View.VISIBLE);
            } else {
                if (this.recordLayout != null)
                    this.recordLayout.setVisibility(View.GONE);
                if (this.alarmLayout != null)
                    this.alarmLayout.setVisibility(View.GONE);
            }
            // The latch range is the overlap of both pickers' ranges; for example, alarm 0 to 300
            // and record 10 to 600 give 10 to 300. If either picker is missing, the range stays
            // unbounded.
            int maxLatch = Integer.MAX_VALUE;
            int minLatch = Integer.MIN_VALUE;
            if ((this.alarmLatchPicker != null) && (this.recordLatchPicker != null)) {
                minLatch = Math.max(this.alarmLatchPicker.getMinValue(), this.recordLatchPicker.getMinValue());
                maxLatch = Math.min(this.alarmLatchPicker.getMaxValue(), this.recordLatchPicker.getMaxValue());
            }
            // The new MotionSettings replaces any earlier one, which discards its unsaved region
            // and schedule edits.
            this.motionSettings = new MotionSettings(this.channelIndex, this.motionInfo, minLatch, maxLatch);
        }
        else
            this.motionSettings = null;

        // Runs even with no data, so the stop views and sections still match the motion switch.
        this.updateStopViews();
        int visibility = this.motionSwitch.isChecked() ? View.VISIBLE : View.GONE;

        if (this.motionContainer != null)
            this.motionContainer.setVisibility(visibility);

        if (this.recordLayout != null)
            this.recordLayout.setVisibility(visibility);

        if (this.alarmLayout != null)
            this.alarmLayout.setVisibility(visibility);

        if (this.saveDialog != null) {
            this.saveDialog.setVisibility(View.GONE);
            this.saveDialog.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates the fragment with an empty argument bundle; the channel data is fetched after login
     * on resume.
     */
    public static RecorderMotionFragment newInstance() {
        RecorderMotionFragment fragment = new RecorderMotionFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stands for one zero-based channel: it matches only that index and displays as the channel_
     * string followed by the one-based number, so channel 0 shows with the number 1.
     */
    public static class ChannelPredicate implements Predicate<Integer> {
        private final int channel;
        public ChannelPredicate(int channel) {
            super();

            this.channel = channel;
        }

        @Override
        public boolean evaluate(
                @Nullable
                        Integer testedValue) {
            // A null value never matches; it is rejected before the Integer is unboxed for the
            // comparison.
            return (testedValue != null) && (this.channel == testedValue);
        }

        @NonNull
        @Override
        public String toString() {
            return Strings.Get(R.string.channel_) + (this.channel + 1);
        }
    }

    /**
     * Click handler shared by the four region buttons; it keeps the active button through a weak
     * reference. On a click on another enabled button it saves the seek bar values into the
     * previous region, selects the new region, loads its values and shows only its overlay. The
     * highlight moves to the clicked button whether or not it is enabled; only the data switch
     * requires it to be enabled.
     */
    public static class RegionChangeListener extends DisposableClass implements View.OnClickListener {
        private WeakReference<RecorderMotionFragment> fragmentRef;
        private WeakReference<LinearButtonLayout> layoutRef;

        public RegionChangeListener(RecorderMotionFragment fragment, LinearButtonLayout layout) {
            super();

            this.fragmentRef = new WeakReference<RecorderMotionFragment>(fragment);
            if (layout != null) {
                this.layoutRef = new WeakReference<LinearButtonLayout>(layout);
                // The button passed in starts out highlighted.
                layout.setActivated(true);
            }
        }

        /**
         * Repoints the listener at layout, so the next click is compared against that button.
         */
        public static void updateLayoutRef(RegionChangeListener listener, LinearButtonLayout layout) {
            listener.setLayoutRef(layout);
        }

        /**
         * The reference is only replaced while the listener is not disposed, that is while
         * fragmentRef is non-null.
         */
        private void setLayoutRef(LinearButtonLayout layout) {
            if (this.fragmentRef != null) {
                if (this.layoutRef != null) {
                    this.layoutRef.clear();
                    this.layoutRef = null;
                }

                this.layoutRef = new WeakReference<>(layout);
            }
        }

        @Override
        public void onClick(View v) {
            // Clicks on the active button and on views other than region buttons are ignored.
            if ((v instanceof LinearButtonLayout) && (v != this.getLayout())) {
                ViewGroup currentLayout = this.getLayout();

                if (currentLayout != null) {
                    currentLayout.setActivated(false);

                    if (v.isEnabled()) {
                        RecorderMotionFragment fragment = this.getFragment();
                        // The tags hold the region indices set in onViewCreated.
                        Integer previousSelection = (Integer) currentLayout.getTag();
                        Integer newSelection = (Integer) v.getTag();

                        if ((fragment != null) && (fragment.motionSettings != null)) {
                            // The old region's values are stored by explicit index before
                            // setSelectedIndex moves the selection.
                            if (previousSelection != null) {
                                if (fragment.sensitivitySeekBar != null)
                                    fragment.motionSettings.getEditedRegions().setSensitivity(previousSelection, fragment.sensitivitySeekBar.getProgress());
                                if (fragment.thresholdSeekBar != null)
                                    fragment.motionSettings.getEditedRegions().setThreshold(previousSelection, fragment.thresholdSeekBar.getProgress());
                            }
                            if (newSelection != null) {
                                fragment.motionSettings.getEditedRegions().setSelectedIndex(newSelection);
                                if (fragment.sensitivitySeekBar != null)
                                    fragment.sensitivitySeekBar.setProgress(fragment.motionSettings.getEditedRegions().getSelectedSensitivity());
                                if (fragment.thresholdSeekBar != null)
                                    fragment.thresholdSeekBar.setProgress(fragment.motionSettings.getEditedRegions().getSelectedThreshold());

                                // handle the new selection
                                if ((fragment.motionViews != null) && (fragment.regionsContainer != null)) {
                                    fragment.regionsContainer.removeAllViews();
                                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                    // While the video plays, the overlay is centred and sized to
                                    // the video; otherwise it fills the container.
                                    if ((fragment.settingsView != null) && (fragment.settingsView.isPlaying())) {
                                        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                                        params.width = fragment.settingsView.getVideoWidth();
                                        params.height = fragment.settingsView.getVideoHeight();
                                    }
                                    // The index of motionViews equals the button tag, so
                                    // newSelection picks the overlay of that region.
                                    fragment.regionsContainer.addView(fragment.motionViews[newSelection], params);
                                }
                            }
                        }
                    }
                }

                this.setLayoutRef((LinearButtonLayout) v);
                v.setActivated(true);
            }
        }

        private RecorderMotionFragment getFragment() {
            return this.fragmentRef == null ? null : this.fragmentRef.get();
        }

        private LinearButtonLayout getLayout() {
            return this.layoutRef == null ? null : this.layoutRef.get();
        }

        @Override
        public void dispose() {
            if (this.fragmentRef != null) {
                this.fragmentRef.clear();
                this.fragmentRef = null;
            }
            if (this.layoutRef != null) {
                this.layoutRef.clear();
                this.layoutRef = null;
            }

            super.dispose();
        }
    }

    /**
     * Sends a finished CFG_MOTION_INFO to the recorder for one channel in the background. On the
     * main thread a failure posts an error toast, and the fragment either navigates back or
     * reloads the channel. After a failure the channel is reloaded from the device, so the edits
     * on screen are replaced.
     */
    public static class SaveDataTask extends SimpleAsyncTask<RecorderMotionFragment, CFG_MOTION_INFO> {

        private final int channel;

        public SaveDataTask(RecorderMotionFragment parentInstance, int channel) {
            super(parentInstance);

            this.channel = channel;
        }

        @Override
        public boolean runInBackground(
                @Nullable
                        RecorderMotionFragment parent,
                @NonNull
                        CFG_MOTION_INFO... param) {
            // Exactly one non-null configuration is expected; anything else counts as a failure.
            if ((param.length == 1) && (param[0] != null))
                return DahuaSdk.SetMotionDetectInfo(this.channel, param[0]);
            return false;
        }

        @Override
        public void runOnMainThread(
                boolean success,
                @Nullable
                        RecorderMotionFragment parent) {
            if (!success)
                EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.send_failed)));

            if (parent != null) {
                if (success) {
                    if ((parent.returnAfterSave)) {
                        // Setting -1 marks that the fragment is leaving; clearing returnAfterSave
                        // stops a later save from navigating again.
                        parent.channelIndex = -1;
                        parent.returnAfterSave = false;
                        EventBus.getDefault().post(new FragmentInteractionEvent("GoBackwards"));
                    } else {
                        // Reloads the channel from the device after the save; motionSettings was
                        // cleared in confirmSave, so selectChannel queries straight away.
                        parent.selectChannel(parent.channelIndex);
                    }
                }
                else {
                    parent.selectChannel(parent.channelIndex);
                }
            }
        }
    }

    /**
     * Fetches the motion configuration of one channel in the background. initialize shows the
     * progress bar and hides the switch and sections; runOnMainThread applies the result unless
     * the task was cancelled, or on failure shows the motion switch off and disabled, and then
     * re-enables the channel controls. The shared running flag is cleared on completion and on
     * cancellation, so queryChannel can start the next query.
     */
    public static class QueryDataTask extends SimpleAsyncTask<RecorderMotionFragment, Integer> {
        private CFG_MOTION_INFO motionInfo = null;
        private final AtomicBoolean running;

        public QueryDataTask(RecorderMotionFragment parentInstance, AtomicBoolean running) {
            super(parentInstance);

            this.running = running;
        }

        @Override
        public boolean initialize(
                @Nullable
                        RecorderMotionFragment parent) {
            if (parent != null) {
                if (parent.queryProgress != null)
                    parent.queryProgress.setVisibility(View.VISIBLE);
                if (parent.motionSwitch != null)
                    parent.motionSwitch.setVisibility(View.INVISIBLE);
                if (parent.motionContainer != null)
                    parent.motionContainer.setVisibility(View.GONE);
                if (parent.recordLayout != null)
                    parent.recordLayout.setVisibility(View.GONE);
                if (parent.alarmLayout != null)
                    parent.alarmLayout.setVisibility(View.GONE);

                return true;
            }
            return false;
        }

        @Override
        public boolean runInBackground(
                @Nullable
                        RecorderMotionFragment parent,
                @NonNull
                        Integer... param) {
            // The query needs a session that is already logged in; this task never logs in itself,
            // so without a session it fails.
            if ((parent != null) && (param.length == 1) && (param[0] != null) && (!this.isCancelled())) {
                DahuaRecorderLogin login = (DahuaRecorderLogin) DahuaSdk.GetLogin(false);
                if ((login != null) && (login.isLoggedIn()))
                    this.motionInfo = DahuaSdk.GetMotionDetectInfo(login, param[0]);
            }
            return this.motionInfo != null;
        }

        @Override
        public void runOnMainThread(
                boolean success,
                @Nullable
                        RecorderMotionFragment parent) {
            if (parent != null) {
                if (success) {
                    if (!this.isCancelled()) {
                        parent.motionInfo = this.motionInfo;
                        if (parent.motionSwitch != null)
                            parent.motionSwitch.setVisibility(View.VISIBLE);

                        parent.applyMotionInfo();
                    }
                } else {
                    if (parent.motionSwitch != null) {
                        parent.motionSwitch.setVisibility(View.VISIBLE);
                        parent.motionSwitch.setCheckedSilently(false);
                        parent.motionSwitch.setEnabled(false);
                    }
                }
                if (parent.queryProgress != null)
                    parent.queryProgress.setVisibility(View.GONE);

                if (parent.channelDownButton != null)
                    parent.channelDownButton.setEnabled(true);
                if (parent.channelUpButton != null)
                    parent.channelUpButton.setEnabled(true);
                if (parent.channelText != null)
                    parent.channelText.setEnabled(true);
            }
            // Cleared outside the parent check, so a query whose fragment is gone does not block
            // later queries.
            this.running.set(false);
        }

        @Override
        public void onCancelled() {
            this.running.set(false);
            super.onCancelled();
        }
    }

    /**
     * Makes sure a recorder session exists, waiting for any login already in progress before
     * starting one, and builds the channel predicates and channel objects on the first run. On the
     * main thread it fills the spinner, label and lists, then either queries the current channel
     * or, when nothing new was built and data is loaded, restarts the region preview if that
     * editor is open.
     */
    public static class LoginTask extends SimpleAsyncTask<RecorderMotionFragment, Void> {
        private DahuaRecorderLogin login;
        private RecorderChannel recorderChannels[] = null;
        private AlarmChannel alarmChannels[] = null;
        private ChannelPredicate channelPredicates[] = null;

        public LoginTask(RecorderMotionFragment parentInstance) {
            super(parentInstance);
        }

        @Override
        public boolean initialize(
                @Nullable
                        RecorderMotionFragment parent) {
            if (parent != null) {
                // While the region editor is open, the stream busy indicator is used instead of
                // the login one.
                if (parent.editingRegion && (parent.streamBusy != null))
                    parent.streamBusy.setBusy(true);
                else if (parent.loginBusy != null)
                    parent.loginBusy.setBusy(true);

                return true;
            }
            return false;
        }

        @Override
        public boolean runInBackground(
                @Nullable
                        RecorderMotionFragment fragment,
                @NonNull
                        Void... param) {
            if (fragment != null) {
                this.login = (DahuaRecorderLogin) DahuaSdk.GetLogin(false);
                if (this.login != null) {
                    if ((!this.login.isLoggedIn()) && (!this.isCancelled())) {
                        // Polls every 100 ms until another login finishes or the task is
                        // cancelled, then logs in only if the session is still not logged in.
                        while ((this.login.isLoggingIn()) && (!this.isCancelled()))
                            SystemClock.sleep(100);
                        if ((!this.login.isLoggedIn()) && (!this.isCancelled()))
                            this.login.logIn();
                    }

                    if ((this.login.isLoggedIn()) && (!this.isCancelled())) {
                        // Built only when the fragment has none; otherwise the task's own field
                        // stays null, which tells runOnMainThread there is nothing new to install.
                        if (fragment.channelPredicates == null) {
                            this.channelPredicates = new ChannelPredicate[this.login.getNumChannels()];
                            for (int channel = 0; channel < this.login.getNumChannels(); channel++)
                                this.channelPredicates[channel] = new ChannelPredicate(channel);
                        }

                        if (fragment.recorderChannels == null) {
                            this.recorderChannels = new RecorderChannel[this.login.getNumChannels()];
                            for (int channel = 0; channel < this.login.getNumChannels(); channel++)
                                this.recorderChannels[channel] = new RecorderChannel(channel);
                        }

                        if (fragment.alarmChannels == null) {
                            // The number of alarm outputs comes from the login's capabilities and
                            // may be zero, which leaves an empty alarm list.
                            int numAlarmOutChannels = this.login.getCapabilities().getNumAlarmOutChannels();
                            this.alarmChannels = new AlarmChannel[numAlarmOutChannels];
                            for (int channel = 0; channel < numAlarmOutChannels; channel++)
                                this.alarmChannels[channel] = new AlarmChannel(channel);
                        }

                        Capabilities caps = DahuaSdk.GetCaps();

                        if (caps != null)
                            caps.getHasFlash();

                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public void runOnMainThread(
                boolean success,
                @Nullable
                        RecorderMotionFragment parent) {
            if (parent != null) {
                if (parent.loginBusy != null)
                    parent.loginBusy.setBusy(false);
                // The login busy indicator is hidden whatever the outcome.
                if (success && !this.isCancelled()) {
                    if (parent.channelSpinner != null) {
                        if (this.channelPredicates != null) {
                            parent.channelPredicates = this.channelPredicates;
                            parent.channelSelectedListener = new ChannelSelectedListener(parent);
                            parent.channelSpinner.setOnItemSelectedListener(parent.channelSelectedListener);
                            parent.channelSpinner.setItems(this.channelPredicates);
                            parent.channelSpinner.setSelectedIndex(parent.channelIndex);
                        }
                    }
                    if (parent.channelText != null) {
                        if (parent.channelPredicates != null) {
                            parent.channelText.setText(parent.channelPredicates[parent.channelIndex].toString());
                            parent.channelText.setEnabled(true);
                        }
                    }
                    if (parent.motionLayout != null)
                        parent.motionLayout.setVisibility(View.VISIBLE);
                    if (parent.recordChannelsList != null) {
                        if (this.recorderChannels != null) {
                            parent.recorderChannels = this.recorderChannels;
                            parent.recordChannelsList.setItems(Arrays.asList(this.recorderChannels), RecorderChannel.GetComparator());
                            parent.recordChannelsList.setBusy(false);
                        }
                    }
                    if (parent.alarmChannelsList != null) {
                        if (this.alarmChannels != null) {
                            parent.alarmChannels = this.alarmChannels;
                            parent.alarmChannelsList.setItems(Arrays.asList(this.alarmChannels), AlarmChannel.GetComparator());
                            parent.alarmChannelsList.setBusy(false);
                        }
                    }

                    // A query runs when anything was built on this run, as on the first login, or
                    // when no data is loaded. Otherwise the loaded data is kept: for example,
                    // after a resume with settings still loaded only the region preview restarts,
                    // if that editor is open.
                    if ((this.channelPredicates != null) || (this.recorderChannels != null) || (this.alarmChannels != null) || (parent.motionInfo == null)) {
                        parent.queryChannel(parent.channelIndex);
                    } else {
                        if (parent.editingRegion) {
                            if (parent.streamBusy != null)
                                parent.streamBusy.setBusy(true);
                            parent.startSubStream();
                        }
                    }
                }
                // Cleared so that onPause does not cancel a task that has already finished.
                parent.loginTask = null;
            }
        }

        /**
         * Aborts a login this task may be waiting on or may have started.
         */
        @Override
        public void onCancelled() {
            if ((this.login != null) && (this.login.isLoggingIn()))
                this.login.cancelLogin();
            super.onCancelled();
        }
    }

    /**
     * Tapping the channel label opens the spinner's list.
     */
    public static class ChannelClickListener extends WeakOnClickListener<RecorderMotionFragment> {
        public ChannelClickListener(RecorderMotionFragment parentInstance) {
            super(parentInstance);
        }

        @Override
        public void onClick(
                @NonNull
                        View view,
                @Nullable
                        RecorderMotionFragment parent) {
            if (parent != null) {
                if (parent.channelSpinner != null)
                    parent.channelSpinner.expand();
            }
        }
    }

    /**
     * Steps the channel by one with wrap-around; for example, with eight channels, down from 0
     * goes to 7 and up from 7 goes to 0. Nothing happens until the channel predicates exist.
     */
    public static class ChannelUpDownClickListener extends WeakOnClickListener<RecorderMotionFragment> {
        public ChannelUpDownClickListener(RecorderMotionFragment parentInstance) {
            super(parentInstance);
        }

        @Override
        public void onClick(
                @NonNull
                        View view,
                @Nullable
                        RecorderMotionFragment parent) {
            if (parent != null) {
                int channel = parent.channelIndex;

                if (view.getId() == R.id.imbChannelDown)
                    channel--;
                else if (view.getId() == R.id.imbChannelUp)
                    channel++;

                if (parent.channelPredicates != null) {
                    if (channel < 0)
                        channel = parent.channelPredicates.length - 1;
                    else if (channel >= parent.channelPredicates.length)
                        channel = 0;

                    parent.selectChannel(channel);
                }
            }
        }
    }

    /**
     * The spinner holds channelPredicates in channel order, so the selected position is passed on
     * directly as the channel index.
     */
    public static class ChannelSelectedListener extends DisposableClass implements CustomSpinner.OnItemSelectedListener<ChannelPredicate> {
        private WeakReference<RecorderMotionFragment> fragmentRef;

        public ChannelSelectedListener(RecorderMotionFragment fragment) {
            super();

            this.fragmentRef = new WeakReference<RecorderMotionFragment>(fragment);
        }

        @Override
        public void dispose() {
            if (this.fragmentRef != null) {
                this.fragmentRef.clear();
                this.fragmentRef = null;
            }

            super.dispose();
        }

        private RecorderMotionFragment getFragment() {
            return (this.fragmentRef != null) ? this.fragmentRef.get() : null;
        }

        @Override
        public void onItemSelected(
                CustomSpinner sender,
                int position, long id,
                ChannelPredicate item) {
            RecorderMotionFragment fragment = this.getFragment();

            if (fragment != null)
                fragment.selectChannel(position);
        }
    }

    /**
     * Opens the schedule editor while the fragment is still available.
     */
    public static class EditScheduleClickListener extends WeakOnClickListener<RecorderMotionFragment> {
        public EditScheduleClickListener(RecorderMotionFragment parentInstance) {
            super(parentInstance);
        }

        @Override
        public void onClick(
                @NonNull
                        View view,
                @Nullable
                        RecorderMotionFragment parent) {
            if (parent != null)
                parent.enterScheduleEdit();
        }
    }

    /**
     * Opens the region editor while the fragment is still available.
     */
    public static class EditRegionsClickListener extends WeakOnClickListener<RecorderMotionFragment> {
        public EditRegionsClickListener(RecorderMotionFragment parentInstance) {
            super(parentInstance);
        }

        @Override
        public void onClick(
                @NonNull
                        View view,
                @Nullable
                        RecorderMotionFragment parent) {
            if (parent != null)
                parent.enterRegionEdit();
        }
    }

    /**
     * The left and right arrows step through day indices 0 to 6; for example, left from 0 jumps to
     * 6 and right from 6 jumps to 0.
     */
    public static class ScheduleDayClickListener extends WeakOnClickListener<RecorderMotionFragment> {
        public ScheduleDayClickListener(RecorderMotionFragment parentInstance) {
            super(parentInstance);
        }

        @Override
        public void onClick(
                @NonNull
                        View view,
                @Nullable
                        RecorderMotionFragment parent) {
            if (parent != null) {
                int day = parent.selectedDay;

                if (view.getId() == R.id.imbLeftDay)
                    day--;
                else if (view.getId() == R.id.imbRightDay)
                    day++;

                // wrap around the week
                if (day > 6)
                    day = 0;
                else if (day < 0)
                    day = 6;

                parent.showDay(day);
            }
        }
    }

    /**
     * Accordion behaviour for schedule rows: tapping an expanded row collapses it, and tapping any
     * other row expands it and collapses the rest. Collapsing works even when the fragment is no
     * longer available.
     */
    public static class ScheduleRowOnClickListener extends WeakOnClickListener<RecorderMotionFragment> {
        public ScheduleRowOnClickListener(RecorderMotionFragment parentInstance) {
            super(parentInstance);
        }

        @Override
        public void onClick(
                @NonNull
                        View view,
                @Nullable
                        RecorderMotionFragment parent) {
            if (view instanceof SimpleScheduleRow) {
                SimpleScheduleRow clickedRow = (SimpleScheduleRow) view;
                if (clickedRow.isExpanded()) {
                    clickedRow.collapse();
                    return;
                }
            }

            if (parent != null) {
                // expand the clicked row and collapse all others
                for (int index = 0; index < parent.schedulesContainer.getChildCount(); index++) {
                    View rowView = parent.schedulesContainer.getChildAt(index);
                    if (rowView instanceof SimpleScheduleRow) {
                        if (rowView == view)
                            ((SimpleScheduleRow) rowView).expand();
                        else
                            ((SimpleScheduleRow) rowView).collapse();
                    }
                }

                SnapScrollView scrollView = ViewUtil.GetParentViewInheriting(SnapScrollView.class, parent.schedulesContainer);
                if (scrollView != null)
                    scrollView.forceLayout();
            }
        }
    }

    /**
     * Handles the three dialog outcomes. Cancel keeps the edits and restores channelIndex to the
     * channel of the settings; confirm builds the configuration from the widgets and starts
     * SaveDataTask; decline discards the edits and then navigates back or loads the channel that
     * was asked for.
     */
    public static class SaveDialogListener extends WeakCommonDialogSaveListener<RecorderMotionFragment> {

        public SaveDialogListener(RecorderMotionFragment parent) {
            super(parent);
        }

        @Override
        public void cancelSave(
                @NonNull
                        CommonDialogView view,
                @Nullable
                        RecorderMotionFragment parent,
                @NonNull
                        CommonDialogView.SavePurpose purpose) {
            if (parent != null) {
                parent.returnAfterSave = false;
                if (parent.motionSettings != null)
                    parent.channelIndex = parent.motionSettings.getChannel();
            }
            super.cancelSave(view, parent, purpose);
        }

        @Override
        public void confirmSave(
                @NonNull
                        CommonDialogView view,
                @Nullable
                        RecorderMotionFragment parent,
                @NonNull
                        CommonDialogView.SavePurpose purpose) {
            if ((parent != null) && (parent.motionSettings != null)) {
                SaveDataTask saveDataTask = new SaveDataTask(parent, parent.motionSettings.getChannel());
                // The configuration is taken from the settings before they are cleared; clearing
                // them makes the selectChannel that follows the save query the channel again
                // instead of reopening the dialog.
                CFG_MOTION_INFO motionInfo = parent.motionSettings.applyFragment(parent);

                parent.motionSettings = null;

                saveDataTask.executeOnExecutor(Executors.ASYNC_EXECUTOR, motionInfo);
            }
            view.hideSaveDialog();
        }

        @Override
        public void declineSave(
                @NonNull
                        CommonDialogView view,
                @Nullable
                        RecorderMotionFragment parent,
                @NonNull
                        CommonDialogView.SavePurpose purpose) {
            if (parent != null) {
                parent.motionSettings = null;
                // A decline during a back action leaves without saving; otherwise the channel that
                // triggered the dialog is loaded.
                if ((parent.returnAfterSave)) {
                    parent.channelIndex = -1;
                    EventBus.getDefault().post(new FragmentInteractionEvent("GoBackwards"));
                } else {
                    parent.selectChannel(parent.channelIndex);
                }
            }

            view.hideSaveDialog();
        }
    }

    /**
     * Any selection change in either channel list recomputes the stop views, as long as the scroll
     * view exists.
     */
    public static class SelectionChangedListener extends WeakFillListViewSelectionChangedListener<RecorderMotionFragment> {
        public SelectionChangedListener(RecorderMotionFragment parentInstance) {
            super(parentInstance);
        }

        @Override
        public void onSelectionChanged(
                @NonNull
                        View sender,
                @NonNull
                        RecorderMotionFragment parent,
                @NonNull
                        List<Object> selection,
                @NonNull
                        List<Object> unselection) {
            if (parent.scrollView != null)
                parent.updateStopViews();
        }
    }

    /**
     * Only mirrors the progress into the threshold label; the value reaches motionSettings when
     * the region changes or the editor closes.
     */
    public static class ThresholdOnSeekBarChangeListener extends WeakOnSeekBarChangeListener<RecorderMotionFragment> {
        public ThresholdOnSeekBarChangeListener(RecorderMotionFragment parentInstance) {
            super(parentInstance);
        }

        @Override
        public void onProgressChanged(@NonNull SeekBar seekBar, int progress, boolean fromUser, @Nullable RecorderMotionFragment parent) {
            if ((parent != null) && (parent.thresholdNumber != null))
                parent.thresholdNumber.setText(String.valueOf(progress));
        }

        @Override
        public void onStartTrackingTouch(@NonNull SeekBar seekBar, @Nullable RecorderMotionFragment parent) {

        }

        @Override
        public void onStopTrackingTouch(@NonNull SeekBar seekBar, @Nullable RecorderMotionFragment parent) {

        }
    }

    /**
     * Only mirrors the progress into the sensitivity label; the value reaches motionSettings when
     * the region changes or the editor closes.
     */
    public static class SensitivityOnSeekBarChangeListener extends WeakOnSeekBarChangeListener<RecorderMotionFragment> {
        public SensitivityOnSeekBarChangeListener(RecorderMotionFragment parentInstance) {
            super(parentInstance);
        }

        @Override
        public void onProgressChanged(@NonNull SeekBar seekBar, int progress, boolean fromUser, @Nullable RecorderMotionFragment parent) {
            if ((parent != null) && (parent.sensitivityNumber != null))
                parent.sensitivityNumber.setText(String.valueOf(progress));
        }

        @Override
        public void onStartTrackingTouch(@NonNull SeekBar seekBar, @Nullable RecorderMotionFragment parent) {

        }

        @Override
        public void onStopTrackingTouch(@NonNull SeekBar seekBar, @Nullable RecorderMotionFragment parent) {

        }
    }

    /**
     * Shows or hides the alarm channel list with the switch and refreshes the stop views; without
     * the container nothing happens.
     */
    public static class SwitchAlarmListener extends WeakCompoundButtonOnCheckedChangeListener<RecorderMotionFragment> {
        public SwitchAlarmListener(RecorderMotionFragment parentInstance) {
            super(parentInstance);
        }

        @Override
        public void onCheckedChanged(@NonNull RecorderMotionFragment parent, @NonNull CompoundButton buttonView, boolean isChecked) {
            if (parent.alarmContainer != null) {
                parent.alarmContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                parent.updateStopViews();
            }
        }
    }

    /**
     * Shows or hides the record channel list with the switch and refreshes the stop views; without
     * the container nothing happens.
     */
    public static class SwitchRecordListener extends WeakCompoundButtonOnCheckedChangeListener<RecorderMotionFragment> {
        public SwitchRecordListener(RecorderMotionFragment parentInstance) {
            super(parentInstance);
        }

        @Override
        public void onCheckedChanged(@NonNull RecorderMotionFragment parent, @NonNull CompoundButton buttonView, boolean isChecked) {
            if (parent.recordContainer != null) {
                parent.recordContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                parent.updateStopViews();
            }
        }
    }

    /**
     * The motion switch shows or hides the motion container together with the record and alarm
     * sections, then refreshes the stop views.
     */
    public static class SwitchMotionDetectionListener extends WeakCompoundButtonOnCheckedChangeListener<RecorderMotionFragment> {
        public SwitchMotionDetectionListener(RecorderMotionFragment parentInstance) {
            super(parentInstance);

        }

        @Override
        public void onCheckedChanged(@NonNull RecorderMotionFragment parent, @NonNull CompoundButton buttonView, boolean isChecked) {
            int visibility = isChecked ? View.VISIBLE : View.GONE;

            if (parent.motionContainer != null)
                parent.motionContainer.setVisibility(visibility);

            if (parent.recordLayout != null)
                parent.recordLayout.setVisibility(visibility);

            if (parent.alarmLayout != null)
                parent.alarmLayout.setVisibility(visibility);

            parent.updateStopViews();

            if (parent.saveDialog != null) {
                parent.saveDialog.setVisibility(View.GONE);
                parent.saveDialog.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Title bar back works like the back key without the dialog step: it leaves the schedule
     * editor, then the region editor, then asks to save unsaved changes, and only then navigates
     * back.
     */
    public static class TitleBarClickListener extends WeakOnTitlebarClickListener<RecorderMotionFragment> {

        public TitleBarClickListener(RecorderMotionFragment parentInstance) {
            super(parentInstance);
        }

        @Override
        public void onBackClick(
                @NonNull
                        View view,
                @Nullable
                        RecorderMotionFragment parent) {
            if (parent != null) {
                if (parent.editingSchedule)
                    parent.finishScheduleEdit();
                else if (parent.editingRegion)
                    parent.finishRegionEdit();
                else if ((parent.motionSettings != null) && (parent.motionSettings.hasChanged(parent))) {
                    parent.returnAfterSave = true;
                    parent.showSaveDialog();
                } else
                    parent.invokeAction("GoBackwards");
            }
        }

        @Override
        public void onSaveClick(
                @NonNull
                        View view,
                @Nullable
                        RecorderMotionFragment parent) {
            // An explicit save clears returnAfterSave, so a successful save reloads the channel
            // instead of leaving.
            if ((parent != null) && (parent.motionSettings != null)) {
                parent.returnAfterSave = false;
                parent.showSaveDialog();
            }
        }
    }
}
