package de.quadato.dahua.fragments.recorder.videolossdetection;

import android.os.AsyncTask;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.company.NetSDK.CFG_VIDEOLOST_INFO;

import de.quadato.common.FragmentInteraction;
import de.quadato.common.LupusFragment;
import de.quadato.common.Strings;
import de.quadato.common.events.FragmentInteractionEvent;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.threading.Predicate;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.threading.weak.view.WeakCompoundButtonOnCheckedChangeListener;
import de.quadato.common.threading.weak.view.WeakFillListViewSelectionChangedListener;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.threading.weak.view.WeakOnTitlebarClickListener;
import de.quadato.common.types.DisposableClass;
import de.quadato.common.types.profile.Capabilities;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.commondialogview.CommonDialogView;
import de.quadato.common.views.commondialogview.WeakCommonDialogSaveListener;
import de.quadato.common.views.customspinner.CustomSpinner;
import de.quadato.common.views.filllistview.FillListView;
import de.quadato.common.views.scrollnumberpicker.ScrollNumberPicker;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.common.views.switchview.Switch;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.dahua.R;
import de.quadato.dahua.devicelogin.recorder.DahuaRecorderLogin;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.dahua.types.AlarmChannel;
import de.quadato.dahua.types.RecorderChannel;
import de.quadato.dahua.types.SchedulesDataSet;
import de.quadato.dahua.views.SimpleScheduleRow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

/**
 * Screen for editing a recorder's video loss detection per channel. It holds the actions, record
 * and alarm outputs, and the weekly schedule. Data is loaded and saved on background tasks, and
 * every listener holds the fragment weakly.
 */
public class RecorderVideolossFragment extends LupusFragment implements FragmentInteraction.OnFragmentInteractionInterceptionListener
{
    public static final String TAG = RecorderVideolossFragment.class.getSimpleName();

    /** Channel selectors for all channels of the recorder */
    private ChannelPredicate[] channelPredicates;
    /** Currently selected channel */
    private int channelIndex;
    /** Settings for currently selected channel */
    private VideoLossSettings settings;
    /** Video loss info of currently selected channel */
    private CFG_VIDEOLOST_INFO videoLossInfo;
    /** Recorder channels */
    private RecorderChannel[] recorderChannels;
    /** Alarm channels */
    private AlarmChannel[] alarmChannels;
    /** Selected day of week, within scheduling */
    private int dayOfWeek;
    /** Indicate scheduling active */
    private boolean scheduleEditing;
    /** Log in operation wrapping */
    private LoginTask loginTask;
    /** Async operation of querying data */
    private QueryDataTask queryDataTask;
    /** When user tries to leave the screen */
    private boolean pendingExit = false;
    /** Indicate that query of data is in progress */
    private final AtomicBoolean queryInProgress = new AtomicBoolean(false);

    /** Title bar at the top of the fragment */
    private TitleBarView titleBar;
    /** Common busy layout that covers the whole client area */
    private BusyLayout busyLayout;
    /** Save dialog */
    private CommonDialogView saveDialog;
    /** Main tile */
    private View mainTile;
    /** Main area of the fragment */
    private RelativeLayout normalLayout;
    /** Scroll view that wraps other controls */
    private SnapScrollView scrollView;
    /** Container for video loss detection controls */
    private RelativeLayout videolossLayout;
    /** Video loss detection container */
    private View videolossContainer;
    /** Video loss detection enabling switch */
    public Switch videolossSwitch;
    /** Video loss detection buzzer switch */
    public Switch buzzerSwitch;
    /** Video loss detection upload switch */
    public Switch uploadSwitch;
    /** Video loss detection email switch */
    public Switch emailSwitch;
    /** Video loss detection log entry switch */
    public Switch logEntrySwitch;
    /** Video loss detection snapshot switch */
    public Switch snapshotSwitch;
    /** Video loss detection recorder container layout */
    private RelativeLayout recordLayout;
    /** Video loss detection recorder container */
    private View recordContainer;
    /** Video loss detection recorder enabling switch */
    public Switch recordSwitch;
    /** Video loss detection recorder latch picker */
    public ScrollNumberPicker recordLatchPicker;
    /** Video loss detection recorder channel list */
    public FillListView recordChannelsList;
    /** Video loss detection alarm container layout */
    private RelativeLayout alarmLayout;
    /** Video loss detection alarm container  */
    private View alarmContainer;
    /** Video loss detection alarm enabling switch */
    public Switch alarmSwitch;
    /** Video loss detection alarm latch picker */
    public ScrollNumberPicker alarmLatchPicker;
    /** Video loss detection alarm channel list */
    public FillListView alarmChannelsList;
    /** Scheduling area  */
    private RelativeLayout scheduleLayout;
    /** Scheduling integrated area */
    private LinearLayout schedulesContainer;
    /** Day this video loss detection is valid for */
    private TextView dayText;
    /** Predicate combo box to select the current configurable channel */
    private CustomSpinner channelSpinner;
    /** Channel name to select the channel configuration */
    private TextView channelText;
    /** Scroll up of channel name */
    private ImageButton channelUpButton;
    /** Scroll down of channel name */
    private ImageButton channelDownButton;
    /** Query data progress bar */
    private ProgressBar queryProgress;

    //<editor-fold defaultstate="collapsed" desc="Listeners">
    /** On click listener of channel letters */
    private ChannelClickListener channelClickListener;
    /** ItemSelected listener of channel selector */
    private ChannelSelectedListener channelSelectedListener;
    /** Click listener of channel up and down buttons */
    private ChannelUpDownClickListener channelUpDownListener;
    /** On checked changed listener of {@see #videolossSwitch} */
    private SwitchVideoLossDetectionListener videolossSwitchListener;
    /** On checked changed listener of {@see #recordSwitch} */
    private SwitchRecordListener recordSwitchListener;
    /** On checked changed listener of {@see #alarmSwitch} */
    private SwitchAlarmListener alarmSwitchListener;
    /** Selection changed listener of {@see #recordChannelsList} and {@see #alarmChannelsList} */
    private SelectionChangedListener selectionChangedListener;
    /** Click listener of the edit schedule button */
    private EditScheduleClickListener editScheduleListener;
    /** On click listener of {@see #schedulesContainer} elements */
    private ScheduleRowOnClickListener scheduleRowListener;
    /** Click listener of left and right selector of day */
    private ScheduleDayClickListener scheduleDayListener;
    /** Title bar listener */
    private TitleBarClickListener titleBarListener;
    /** Save dialog listener */
    private SaveDialogClickListener saveDialogListener;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Fragment creation">
    public static RecorderVideolossFragment newInstance() {
        RecorderVideolossFragment fragment = new RecorderVideolossFragment();
        // An empty argument bundle is attached, so getArguments() is not null.
        fragment.setArguments(new Bundle());
        return fragment;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Channel handling">
    private void selectChannel(int index) {
        // The new index is stored before the unsaved-changes check, so after the save dialog is
        // confirmed or declined, selectChannel(item.channelIndex) loads the channel the user asked
        // for. The pending save still targets the old channel through settings.getChannel().
        channelIndex = index;
        if (settings != null && settings.hasChanges(this)) {
            showSaveDialog();
            return;
        }

        settings = null;
        if (channelText != null) {
            channelText.setText(channelPredicates[channelIndex].toString());
        }
        queryChannelData(index);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Scheduling">
    private void closeScheduleEditor() {
        if (scheduleEditing) {
            if (schedulesContainer != null) {
                SchedulesDataSet schedule = settings.getSchedules()[dayOfWeek];
                // Row i is written to period i, so schedulesContainer must hold only
                // SimpleScheduleRow children, in period order, as showSchedulesForDay builds them.
                for (int i = 0; i < schedulesContainer.getChildCount(); i++) {
                    View child = schedulesContainer.getChildAt(i);
                    if (child instanceof SimpleScheduleRow) {
                        boolean enabled = child.isEnabled();
                        SimpleScheduleRow row = (SimpleScheduleRow) child;
                        int startHour = row.getHourFrom();
                        int sartMin = row.getMinuteFrom();
                        schedule.setStartHour(i, startHour);
                        schedule.setStartMin(i, sartMin);
                        int hour = row.getHourTo();
                        int min = row.getMinuteTo();
                        // An end of 00:00 is stored as 24:00, as in showSchedulesForDay.
                        if (min == 0 && hour == 0) {
                            hour = 24;
                            min = 0;
                        }
                        schedule.setEnabled(i, enabled);
                        schedule.setEndHour(i, hour);
                        schedule.setEndMin(i, min);
                    }
                }
                // The rows are removed once their values are stored. showSchedulesForDay rebuilds
                // them from settings the next time the editor opens.
                schedulesContainer.removeAllViews();
            }
            scheduleEditing = false;
            if (normalLayout != null) {
                normalLayout.setVisibility(View.VISIBLE);
            }
            if (scheduleLayout != null) {
                scheduleLayout.setVisibility(View.GONE);
            }
            if (titleBar != null) {
                titleBar.setSaveButtonVisible(true);
            }
        }
    }

    private void updateScrollStopViews() {
        List<View> stopViews = new ArrayList<>();

        // Stop views are collected only while detection is enabled. When it is off, the scroll
        // view gets an empty list.
        if (videolossSwitch.isChecked()) {
            if (mainTile != null) {
                stopViews.add(mainTile);
            }
            if (recordLayout != null) {
                stopViews.add(recordLayout);
            }
            // The record and alarm containers follow their own switches here. Their channel rows
            // become stop views only while shown.
            if (recordSwitch != null && recordSwitch.isChecked()) {
                if (recordContainer != null) {
                    recordContainer.setVisibility(View.VISIBLE);
                }
                if (recordChannelsList != null) {
                    stopViews.addAll(Arrays.asList(recordChannelsList.getRows()));
                }
            } else {
                if (recordContainer != null) {
                    recordContainer.setVisibility(View.GONE);
                }
            }

            if (alarmLayout != null) {
                stopViews.add(alarmLayout);
            }

            if (alarmSwitch != null && alarmSwitch.isChecked()) {
                if (alarmContainer != null) {
                    alarmContainer.setVisibility(View.VISIBLE);
                }
                if (alarmChannelsList != null) {
                    stopViews.addAll(Arrays.asList(alarmChannelsList.getRows()));
                }
            } else {
                if (alarmContainer != null) {
                    alarmContainer.setVisibility(View.GONE);
                }
            }
        }

        if (scrollView != null) {
            // requestLayout lays the scroll view out again; the new stop views take effect in that
            // pass.
            scrollView.setStopViews(stopViews.toArray(new View[0]));
            scrollView.requestLayout();
        }
        if (saveDialog != null) {
            saveDialog.setVisibility(View.GONE);
            saveDialog.setVisibility(View.VISIBLE);
        }
    }

    private void showSchedulesForDay(int day) {
        if (schedulesContainer != null) {
            // The rows still on screen belong to the previous day, so dayOfWeek is read before it
            // is reassigned below. This writes the old day's edits back before the new day's rows
            // are built.
            SchedulesDataSet schedule = settings.getSchedules()[dayOfWeek];
            for (int i = 0; i < schedulesContainer.getChildCount(); i++) {
                View child = schedulesContainer.getChildAt(i);
                if (child instanceof SimpleScheduleRow) {
                    SimpleScheduleRow row = (SimpleScheduleRow) child;

                    int startHour = row.getHourFrom();
                    int sartMin = row.getMinuteFrom();
                    schedule.setStartHour(i, startHour);
                    schedule.setStartMin(i, sartMin);
                    int hour = row.getHourTo();
                    int min = row.getMinuteTo();
                    // An end of 00:00 is stored as 24:00, so a period that runs to midnight ends
                    // at the end of the day, not at its start.
                    if (min == 0 && hour == 0) {
                        hour = 24;
                        min = 0;
                    }
                    schedule.setEnabled(i, child.isEnabled());
                    schedule.setEndHour(i, hour);
                    schedule.setEndMin(i, min);
                }
            }
        }

        dayOfWeek = day;
        if (dayText != null) {
            dayText.setText(Strings.GetDayOfWeek(day));
        }
        if (schedulesContainer != null) {
            schedulesContainer.removeAllViews();
            SchedulesDataSet schedule = settings.getSchedules()[dayOfWeek];
            // Each day has 6 schedule periods, and one row is built for each.
            for (int i = 0; i < 6; i++) {
                SimpleScheduleRow row = new SimpleScheduleRow(getContext(), schedule.getStartHour(i), schedule.getStartMin(i), schedule
                        .getEndHour(i), schedule.getEndMin(i));
                row.setEnabled(schedule.getEnabled(i));
                // All rows share one listener, which keeps at most one row expanded.
                row.setOnClickListener(scheduleRowListener);

                schedulesContainer.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        SnapScrollView parent = ViewUtil.GetParentViewInheriting(SnapScrollView.class, schedulesContainer);
        if (parent != null) {
            parent.forceLayout();
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Query data">
    private void showSaveDialog() {
        if (saveDialog != null) {
            saveDialog.showSaveDialog();
        }
    }

    /** Open the editor for scheduling */
    private void openScheduleEditor() {
        // The editor opens only once, and only after a channel's settings have loaded, because the
        // rows read from settings.
        if (scheduleEditing || settings == null) {
            return;
        }
        scheduleEditing = true;
        if (normalLayout != null) {
            normalLayout.setVisibility(View.GONE);
        }
        // The editor always starts on day 1.
        dayOfWeek = 1;
        showSchedulesForDay(dayOfWeek);
        if (scheduleLayout != null) {
            scheduleLayout.setVisibility(View.VISIBLE);
        }
        if (titleBar != null) {
            // The save button is hidden while editing schedules. closeScheduleEditor shows it
            // again, so saving happens only from the main layout.
            titleBar.setSaveButtonVisible(false);
        }
    }

    /** Query data in context of the selected channel.
     * @param channel Channel index */
    private void queryChannelData(int channel) {
        // Only one query may run at a time. A request made while another is in flight is dropped,
        // not queued. The flag is set back to false by QueryDataTask, both when it finishes and
        // when it is cancelled.
        if (queryInProgress.compareAndSet(false, true)) {
            this.channelIndex = channel;
            if (channelText != null && channelPredicates != null) {
                channelText.setText(channelPredicates[channel].toString());
            }
            if (channelSpinner != null) {
                channelSpinner.setSelectedIndex(channel);
            }
            // Channel navigation stays disabled until the query finishes, so the user cannot start
            // a second query.
            if (channelDownButton != null) {
                channelDownButton.setEnabled(false);
            }
            if (channelUpButton != null) {
                channelUpButton.setEnabled(false);
            }
            if (channelText != null) {
                channelText.setEnabled(false);
            }

            // Old info is dropped before the query, so the previous channel's data is never
            // applied to the new one.
            videoLossInfo = null;
            queryDataTask = new QueryDataTask(this, queryInProgress);
            queryDataTask.executeOnExecutor(Executors.ASYNC_EXECUTOR, channel);
        }
    }

    /** Apply {@see #videoLossInfo} to controls and set up {@see #settings} */
    private void applyVideoLossInfo() {
        if (videoLossInfo != null) {
            if (videolossSwitch != null) {
                videolossSwitch.setCheckedSilently(videoLossInfo.bEnable);
                videolossSwitch.setEnabled(true);
            }

            int visibility = videoLossInfo.bEnable ? View.VISIBLE : View.GONE;

            if (videolossContainer != null) {
                videolossContainer.setVisibility(visibility);
            }
            if (recordLayout != null) {
                recordLayout.setVisibility(visibility);
            }
            if (alarmLayout != null) {
                alarmLayout.setVisibility(visibility);
            }

            if (buzzerSwitch != null) {
                buzzerSwitch.setCheckedSilently(videoLossInfo.stuEventHandler.bBeepEnable);
            }
            if (uploadSwitch != null) {
                uploadSwitch.setCheckedSilently(videoLossInfo.stuEventHandler.bMessageEnable);
            }
            if (snapshotSwitch != null) {
                snapshotSwitch.setCheckedSilently(videoLossInfo.stuEventHandler.bSnapshotEn);
            }
            if (emailSwitch != null) {
                emailSwitch.setCheckedSilently(videoLossInfo.stuEventHandler.bMailEnable);
            }
            if (logEntrySwitch != null) {
                // The log entry switch is enabled only while abLogEnable is set. Its checked state
                // is still taken from bLogEnable either way.
                if (videoLossInfo.stuEventHandler.abLogEnable) {
                    if (!logEntrySwitch.isEnabled()) {
                        logEntrySwitch.setEnabled(true);
                    }
                } else {
                    if (logEntrySwitch.isEnabled()) {
                        logEntrySwitch.setEnabled(false);
                    }
                }
                logEntrySwitch.setCheckedSilently(videoLossInfo.stuEventHandler.bLogEnable);
            }
            if (recordSwitch != null) {
                recordSwitch.setCheckedSilently(videoLossInfo.stuEventHandler.bRecordEnable);
            }
            if (recordChannelsList != null) {
                List<?> items = recordChannelsList.getItems();
                List<RecorderChannel> selChannels = new ArrayList<>();
                int[] mask = VideoLossSettings.bitsToIndices(videoLossInfo.stuEventHandler.dwRecordMask);
                for (int index : mask) {
                    // Mask indices past the end of the list are ignored, so a mask wider than the
                    // channel count cannot index out of range.
                    if (index < items.size()) {
                        selChannels.add((RecorderChannel) items.get(index));
                    }
                }
                recordChannelsList.setSelection(selChannels);
            }
            if (recordLatchPicker != null) {
                recordLatchPicker.setValue(videoLossInfo.stuEventHandler.nRecordLatch);
            }
            if (alarmSwitch != null) {
                alarmSwitch.setCheckedSilently(videoLossInfo.stuEventHandler.bAlarmOutEn);
            }
            if (alarmChannelsList != null) {
                List<?> alarmItems = alarmChannelsList.getItems();
                List<AlarmChannel> alarmChannels = new ArrayList<>();
                List<Integer> alarmChannelIndices = new ArrayList<>();
                int[] mask = VideoLossSettings.bitsToIndices(videoLossInfo.stuEventHandler.dwAlarmOutMask);
                for (int index : mask) {
                    if (index < alarmItems.size()) {
                        alarmChannels.add((AlarmChannel) alarmItems.get(index));
                        alarmChannelIndices.add(index);
                    }
                }
                // Drop channels from the mask that the recorder does not have
                if (alarmChannelIndices.size() != mask.length) {
                    List<AlarmChannel> sortedAlarmChannels = CollectionsUtil.Sort(alarmChannels, AlarmChannel.GetComparator());
                    int[] sortedChannelIndices = new int[sortedAlarmChannels.size()];
                    for (int i = 0; i < sortedChannelIndices.length; i++) {
                        sortedChannelIndices[i] = sortedAlarmChannels.get(i).getChannel();
                    }
                    // This rewrites the loaded info itself, before VideoLossSettings is built from
                    // it below. The settings therefore start from the trimmed mask.
                    videoLossInfo.stuEventHandler.dwAlarmOutMask = VideoLossSettings.indicesToBits(sortedChannelIndices);
                }
                alarmChannelsList.setSelection(alarmChannels);
            }
            if (alarmLatchPicker != null) {
                alarmLatchPicker.setValue(videoLossInfo.stuEventHandler.nAlarmOutLatch);
            }

            if (videolossSwitch != null && videolossSwitch.isChecked()) {
                if (recordLayout != null) {
                    recordLayout.setVisibility(View.VISIBLE);
                }
                if (alarmLayout != null) {
                    alarmLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (recordLayout != null) {
                    recordLayout.setVisibility(View.GONE);
                }
                if (alarmLayout != null) {
                    alarmLayout.setVisibility(View.GONE);
                }
            }

            // The latch limits are the overlap of both pickers' ranges. For example, alarm 10..300
            // and record 0..600 give 10..300. If either picker is missing, the range stays
            // unbounded.
            int min = Integer.MIN_VALUE;
            int max = Integer.MAX_VALUE;
            if (alarmLatchPicker != null && recordLatchPicker != null) {
                min = Math.max(alarmLatchPicker.getMinValue(), recordLatchPicker.getMinValue());
                max = Math.min(alarmLatchPicker.getMaxValue(), recordLatchPicker.getMaxValue());
            }

            settings = new VideoLossSettings(channelIndex, videoLossInfo, min, max);
        } else {
            // With no info loaded, settings stay null. The back and save paths then see no unsaved
            // changes.
            settings = null;
        }

        updateScrollStopViews();

        // This runs even when no info was loaded, so visibility always follows the switch's
        // current state.
        int visibility = videolossSwitch.isChecked() ? View.VISIBLE : View.GONE;
        if (videolossContainer != null) {
            videolossContainer.setVisibility(visibility);
        }
        if (recordLayout != null) {
            recordLayout.setVisibility(visibility);
        }
        if (alarmLayout != null) {
            alarmLayout.setVisibility(visibility);
        }
        // Hiding and showing the dialog view again requests a new layout pass for it after the
        // content above has changed size.
        if (saveDialog != null) {
            saveDialog.setVisibility(View.GONE);
            saveDialog.setVisibility(View.VISIBLE);
        }
    }
    //</editor-fold>

    /** Action interception. On login action, running tasks are cancelled and the recorder is logged out.
     * @param action {@inheritDoc}
     * @return {@inheritDoc} */
    @Override
    public boolean intercept(@NonNull String action, @Nullable String param) {
        // On "Login", the running tasks are cancelled and any login in progress or active session
        // is ended. The method returns false in every case.
        switch (action) {
            case "Login":
                if (queryDataTask != null) {
                    // cancel(false) does not interrupt a background step that is already running.
                    // Its main-thread part checks isCancelled() instead.
                    queryDataTask.cancel(false);
                    queryDataTask = null;
                }
                if (loginTask != null) {
                    loginTask.cancel(false);
                    loginTask = null;
                }

                DahuaRecorderLogin login = (DahuaRecorderLogin) DahuaSdk.GetLogin(false);
                if (login != null) {
                    if (login.isLoggingIn()) {
                        login.cancelLogin();
                    }
                    if (login.isLoggedIn()) {
                        login.logOut();
                    }
                }
                break;
        }

        return false;
    }

    /** Back key press.
     * @return {@inheritDoc} */
    @Override
    public boolean onBackKeyPressed() {
        // Priority order: close an open save dialog first, then the schedule editor, then ask
        // about unsaved changes, and only then leave. The key is always reported as handled.
        boolean handled = false;
        if (saveDialog != null && saveDialog.isSaveDialogShown()) {
            saveDialog.hideSaveDialog();
            pendingExit = false;
            handled = true;
        } else if (scheduleEditing) {
            closeScheduleEditor();
            handled = true;
        } else if (settings != null && settings.hasChanges(this)) {
            // pendingExit makes a confirmed or declined save leave the screen afterwards.
            pendingExit = true;
            showSaveDialog();
            handled = true;
        } else {
            invokeAction("GoBackwards");
            handled = true;
        }
        return handled;
    }

    //<editor-fold defaultstate="collapsed" desc="Lifecycle">
    /** Called when the fragment is created.
     * @param savedInstanceState {@inheritDoc} */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /** Return description of fragment layout.
     * @param inflater {@inheritDoc}
     * @param container {@inheritDoc}
     * @param savedInstanceState {@inheritDoc}
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recorder_signalloss_screen, container, false);
    }

    /** Called after {@see #onCreateView} was called and the view was returned.
     * @param view {@inheritDoc}
     * @param savedInstanceState {@inheritDoc} */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if ((titleBar = findViewById(R.id.titleBar)) != null) {
            titleBarListener = new TitleBarClickListener(this);
            titleBar.setTitlebarCallback(titleBarListener);
        }

        busyLayout = findViewById(R.id.bulLogin);

        //<editor-fold defaultstate="collapsed" desc="Save dialog">
        saveDialog = findViewById(R.id.cdvDialog);
        if (saveDialog != null) {
            saveDialogListener = new SaveDialogClickListener(this);
            saveDialog.setSaveListener(saveDialogListener);
        }
        //</editor-fold>

        normalLayout = findViewById(R.id.normalLayout);
        scrollView = findViewById(R.id.ssvVideoloss);

        mainTile = findViewById(R.id.mainTile);

        //<editor-fold defaultstate="collapsed" desc="Video Loss Detection">
        videolossLayout = findViewById(R.id.videolossLayout);
        videolossContainer = findViewById(R.id.videolossContainer);
        if (videolossContainer != null) {
            // The detection areas start hidden and are shown only once a channel's info has been
            // applied.
            videolossContainer.setVisibility(View.GONE);
        }
        videolossSwitch = findViewById(R.id.swiVideoloss);
        if (videolossSwitch != null) {
            videolossSwitchListener = new SwitchVideoLossDetectionListener(this);
            videolossSwitch.setOnCheckedChangeListener(videolossSwitchListener);
        }

        buzzerSwitch = findViewById(R.id.swiBuzzer);
        uploadSwitch = findViewById(R.id.swiUpload);
        emailSwitch = findViewById(R.id.swiEMail);
        logEntrySwitch = findViewById(R.id.swiLogEntry);
        snapshotSwitch = findViewById(R.id.swiSnapshot);
        //</editor-fold>

        //<editor-fold defaultstate="collapsed" desc="Video Loss Detection > Recording">
        recordLayout = findViewById(R.id.recordLayout);
        if (recordLayout != null) {
            recordLayout.setVisibility(View.GONE);
        }
        recordContainer = findViewById(R.id.recordContainer);
        recordSwitch = findViewById(R.id.swiRecord);
        recordLatchPicker = findViewById(R.id.nupRecord);
        if (recordSwitch != null) {
            recordSwitchListener = new SwitchRecordListener(this);
            recordSwitch.setOnCheckedChangeListener(recordSwitchListener);
        }
        if ((recordChannelsList = findViewById(R.id.fllRecordChannels)) != null) {
            selectionChangedListener = new SelectionChangedListener(this);
            recordChannelsList.setSelectionChangedListener(selectionChangedListener);
        }
        //</editor-fold>

        //<editor-fold defaultstate="collapsed" desc="Video Loss Detection > Alarm">
        alarmContainer = findViewById(R.id.alarmContainer);

        alarmLayout = findViewById(R.id.alarmLayout);
        if (alarmLayout != null) {
            alarmLayout.setVisibility(View.GONE);
        }
        alarmLatchPicker = findViewById(R.id.nupAlarm);
        if ((alarmSwitch = findViewById(R.id.swiAlarm)) != null) {
            alarmSwitchListener = new SwitchAlarmListener(this);
            alarmSwitch.setOnCheckedChangeListener(alarmSwitchListener);
        }
        if ((alarmChannelsList = findViewById(R.id.fllAlarmChannels)) != null) {
            selectionChangedListener = new SelectionChangedListener(this);
            alarmChannelsList.setSelectionChangedListener(selectionChangedListener);
        }
        //</editor-fold>

        //<editor-fold defaultstate="collapsed" desc="Scheduling">
        ImageButton editScheduleButton = findViewById(R.id.imbEditSchedule);
        if (editScheduleButton != null) {
            editScheduleListener = new EditScheduleClickListener(this);
            editScheduleButton.setOnClickListener(editScheduleListener);
        }

        scheduleLayout = findViewById(R.id.scheduleLayout);
        schedulesContainer = findViewById(R.id.schedulesContainerLayout);
        dayText = findViewById(R.id.txtDay);
        // The row and day listeners are created even when their views are missing.
        // showSchedulesForDay attaches the row listener to each new row.
        scheduleRowListener = new ScheduleRowOnClickListener(this);
        scheduleDayListener = new ScheduleDayClickListener(this);

        ImageButton leftDayButton = findViewById(R.id.imbLeftDay);
        if (leftDayButton != null) {
            leftDayButton.setOnClickListener(scheduleDayListener);
        }
        ImageButton rightDayButton = findViewById(R.id.imbRightDay);
        if (rightDayButton != null) {
            rightDayButton.setOnClickListener(scheduleDayListener);
        }
        //</editor-fold>

        queryProgress = findViewById(R.id.prbQueryData);

        // Channel selection stays disabled and shows a "requesting" text until LoginTask has built
        // the channel list.
        if ((channelText = findViewById(R.id.txtChannel)) != null) {
            channelText.setEnabled(false);
            channelText.setText(Strings.Get(R.string.requesting));
            channelClickListener = new ChannelClickListener(this);
            channelText.setOnClickListener(channelClickListener);
        }
        channelSpinner = findViewById(R.id.spnChannel);

        channelUpDownListener = new ChannelUpDownClickListener(this);
        // The up and down buttons stay disabled until the first query finishes.
        if ((channelUpButton = findViewById(R.id.imbChannelUp)) != null) {
            channelUpButton.setEnabled(false);
            channelUpButton.setOnClickListener(channelUpDownListener);
        }
        if ((channelDownButton = findViewById(R.id.imbChannelDown)) != null) {
            channelDownButton.setEnabled(false);
            channelDownButton.setOnClickListener(channelUpDownListener);
        }

        ViewUtil.AutoGenerateViewIds(view);
    }

    /** When the fragment is no longer visible. */
    @Override
    public void onPause() {
        if (saveDialog != null && saveDialog.isSaveDialogShown()) {
            saveDialog.hideSaveDialog();
        }
        // Both tasks are dropped when the screen is paused. onResume starts a fresh LoginTask,
        // which queries again when needed.
        if (queryDataTask != null) {
            queryDataTask.cancel(false);
            queryDataTask = null;
        }
        if (loginTask != null) {
            loginTask.cancel(false);
            loginTask = null;
        }

        if (saveDialog != null && saveDialog.isSaveDialogShown()) {
            saveDialog.hideSaveDialog();
        }
        super.onPause();
    }

    /** When the fragment is visible again */
    @Override
    public void onResume() {
        super.onResume();

        // A new login task runs on every resume, so returning to the screen logs in again if the
        // session was ended.
        loginTask = new LoginTask(this);
        loginTask.executeOnExecutor(Executors.ASYNC_EXECUTOR); //login and query data from recorder
    }

    /** Releases the listeners when the view is destroyed. */
    @Override
    public void onDestroyView() {
        if (titleBarListener != null) {
            titleBarListener.dispose();
            titleBarListener = null;
        }

        if (channelClickListener != null) {
            channelClickListener.dispose();
            channelClickListener = null;
        }

        if (channelUpDownListener != null) {
            channelUpDownListener.dispose();
            channelUpDownListener = null;
        }
        if (videolossSwitchListener != null) {
            videolossSwitchListener.dispose();
            videolossSwitchListener = null;
        }
        if (recordSwitchListener != null) {
            recordSwitchListener.dispose();
            recordSwitchListener = null;
        }
        if (alarmSwitchListener != null) {
            alarmSwitchListener.dispose();
            alarmSwitchListener = null;
        }
        if (selectionChangedListener != null) {
            selectionChangedListener.dispose();
            selectionChangedListener = null;
        }
        if (editScheduleListener != null) {
            editScheduleListener.dispose();
            editScheduleListener = null;
        }
        if (scheduleDayListener != null) {
            scheduleDayListener.dispose();
            scheduleDayListener = null;
        }
        if (saveDialogListener != null) {
            saveDialogListener.dispose();
            saveDialogListener = null;
        }

        super.onDestroyView();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Login-Task">
    /** Logs in to the recorder, if necessary, and prepares the channel lists. */
    public static class LoginTask extends SimpleAsyncTask<RecorderVideolossFragment, Void> {
        /**
         * The task builds these on a background thread. runOnMainThread then hands them to the
         * fragment.
         */
        private ChannelPredicate[] channelPredicates = null;
        private RecorderChannel[] recorderChannels = null;
        private AlarmChannel[] alarmChannels = null;
        private boolean hasFlash = false;
        private DahuaRecorderLogin login;

        /** Create instance and connect to given fragment.
         * @param owner Fragment to work with */
        public LoginTask(RecorderVideolossFragment owner) {
            super(owner);
        }

        /** Check for state.
         * @param item Item to initialize with, might be null
         * @return Succeeded */
        @Override
        public boolean initialize(@Nullable RecorderVideolossFragment item) {
            // The busy overlay is shown before logging in and hidden again in runOnMainThread.
            boolean succeeded = false;
            if (item != null) {
                if (item.busyLayout != null) {
                    item.busyLayout.setBusy(true);
                }
                succeeded = true;
            }
            return succeeded;
        }

        /** Running on background. Log in, if necessary, and create the channel lists.
         * @param item Item to work with, might be null
         * @param params No parameters used
         * @return Succeeded */
        @Override
        public boolean runInBackground(@Nullable RecorderVideolossFragment item, @NonNull Void... params) {
            boolean succeeded = false;

            if (item != null) {
                login = (DahuaRecorderLogin) DahuaSdk.GetLogin(false);
                if (login != null) {
                    if (!login.isLoggedIn() && !isCancelled()) {
                        // Another login is already running, so this polls every 100 ms until it
                        // ends or the task is cancelled, and only then tries to log in itself.
                        while (login.isLoggingIn() && !isCancelled()) {
                            SystemClock.sleep(100); // let it log in
                        }
                        if (!login.isLoggedIn() && !isCancelled()) {
                            login.logIn();
                        }
                    }

                    if (login.isLoggedIn() && !isCancelled()) {
                        succeeded = true;

                        // The lists are built only on the first successful login of this fragment.
                        // Later resumes reuse the fragment's arrays, and the task's own fields
                        // stay null.
                        if (item.channelPredicates == null) {
                            channelPredicates = new ChannelPredicate[login.getNumChannels()];
                            for (int i = 0; i < login.getNumChannels(); i++) {
                                channelPredicates[i] = new ChannelPredicate(i);
                            }
                        }
                        if (item.recorderChannels == null) {
                            recorderChannels = new RecorderChannel[login.getNumChannels()];
                            for (int i = 0; i < login.getNumChannels(); i++) {
                                recorderChannels[i] = new RecorderChannel(i);
                            }
                        }
                        if (item.alarmChannels == null) {
                            int numAlarmOut = login.getCapabilities().getNumAlarmOutChannels();
                            alarmChannels = new AlarmChannel[numAlarmOut];
                            for (int i = 0; i < numAlarmOut; i++) {
                                alarmChannels[i] = new AlarmChannel(i);
                            }
                        }

                        Capabilities caps = DahuaSdk.GetCaps();
                        if (caps != null) {
                            // hasFlash is read from the capabilities but is not passed to the
                            // fragment.
                            hasFlash = caps.getHasFlash() != 0;
                        }
                    }
                }
            }

            return succeeded;
        }

        /** Work on main thread (assigning listeners etc.).
         * @param result Indicate that background task succeeded successfully
         * @param item Item to work with, might be null */
        @Override
        public void runOnMainThread(boolean result, @Nullable RecorderVideolossFragment item) {
            if (item != null) {
                if (item.busyLayout != null) {
                    item.busyLayout.setBusy(false);
                }
                if (result && !isCancelled()) {
                    // Only arrays built by this run are handed over. Null means the fragment
                    // already has them.
                    if (channelPredicates != null) {
                        item.channelPredicates = channelPredicates;

                        if (item.channelText != null) {
                            // channelIndex is 0 on first use, so the first channel is shown and
                            // queried.
                            item.channelText.setText(item.channelPredicates[item.channelIndex].toString());
                            item.channelText.setEnabled(true);
                        }
                        if (item.channelSpinner != null) {
                            item.channelSelectedListener = new ChannelSelectedListener(item);
                            item.channelSpinner.setOnItemSelectedListener(item.channelSelectedListener);
                            item.channelSpinner.setItems(item.channelPredicates);
                            item.channelSpinner.setSelectedIndex(item.channelIndex);
                        }
                    }
                    if (item.videolossLayout != null) {
                        item.videolossLayout.setVisibility(View.VISIBLE);
                    }
                    if (recorderChannels != null) {
                        item.recorderChannels = recorderChannels;

                        if (item.recordChannelsList != null) {
                            item.recordChannelsList.setItems(Arrays.asList(recorderChannels), RecorderChannel.GetComparator());
                            item.recordChannelsList.setBusy(false);
                        }
                    }
                    if (alarmChannels != null) {
                        item.alarmChannels = alarmChannels;

                        if (item.alarmChannelsList != null) {
                            item.alarmChannelsList.setItems(Arrays.asList(alarmChannels), AlarmChannel.GetComparator());
                            item.alarmChannelsList.setBusy(false);
                        }
                    }

                    // A query starts when any channel list was just built, or when no data has
                    // been loaded yet. On a resume where the lists already exist and data is
                    // present, no query runs.
                    if (channelPredicates != null || recorderChannels != null || alarmChannels != null ||
                            item.videoLossInfo == null) {
                        item.queryChannelData(item.channelIndex);
                    }
                }
            }
        }

        @Override
        public void onCancelled() {
            // A login started by this task is aborted along with it.
            if (login != null && login.isLoggingIn()) {
                login.cancelLogin();
            }
            super.onCancelled();
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Query-Task">
    /** Wraps query data. */
    public static class QueryDataTask extends SimpleAsyncTask<RecorderVideolossFragment, Integer> {
        /**
         * This is shared with the fragment, and the task clears it when it ends.
         */
        private final AtomicBoolean inProgress;
        private CFG_VIDEOLOST_INFO info = null;

        /** Create instance and connect to given fragment.
         * @param owner Fragment to work with
         * @param inProgress Flag that is reset when the task ends */
        public QueryDataTask(RecorderVideolossFragment owner, AtomicBoolean inProgress) {
            super(owner);
            this.inProgress = inProgress;
        }

        /** Check for state.
         * @param item Item to initialize with, might be null
         * @return Succeeded */
        @Override
        public boolean initialize(@Nullable RecorderVideolossFragment item) {
            // Content is hidden while loading. The switch is made INVISIBLE rather than GONE so it
            // keeps its place next to the progress bar.
            boolean passing = false;
            if (item != null && !isCancelled()) {
                if (item.queryProgress != null) {
                    item.queryProgress.setVisibility(View.VISIBLE);
                }
                if (item.videolossSwitch != null) {
                    item.videolossSwitch.setVisibility(View.INVISIBLE);
                }
                if (item.videolossContainer != null) {
                    item.videolossContainer.setVisibility(View.GONE);
                }
                if (item.recordLayout != null) {
                    item.recordLayout.setVisibility(View.GONE);
                }
                if (item.alarmLayout != null) {
                    item.alarmLayout.setVisibility(View.GONE);
                }
                passing = true;
            }
            return passing;
        }

        /** Running on background. Query data.
         * @param item Item to work with, might be null
         * @param params Channel of recorder to query data
         * @return Succeeded to load data, otherwise false (cancelled) */
        @Override
        public boolean runInBackground(@Nullable RecorderVideolossFragment item, @NonNull Integer... params) {
            boolean succeeded = false;

            if (item != null && params.length == 1 && params[0] != null) {
                DahuaRecorderLogin login = (DahuaRecorderLogin) DahuaSdk.GetLogin(false);
                // A query needs an active session with a non-zero handle. If the handle is
                // missing, it is treated as 0 and the query fails.
                if (login != null && login.isLoggedIn() && !isCancelled() && MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L) != 0) {
                    info = DahuaSdk.GetVideoLossInfo(login, params[0]);
                    if (info != null) {
                        succeeded = true;
                    }
                }
            }

            return succeeded;
        }

        /** Work on main thread (assigning listeners etc.).
         * @param result Indicate that background task succeeded successfully
         * @param item Item to work with, might be null */
        @Override
        public void runOnMainThread(boolean result, @Nullable RecorderVideolossFragment item) {
            if (item != null) {
                if (result) {
                    // A cancelled task with a result discards it but still re-enables the channel
                    // controls below.
                    if (!isCancelled()) {
                        item.videoLossInfo = info;
                        if (item.videolossSwitch != null) {
                            item.videolossSwitch.setVisibility(View.VISIBLE);
                        }
                        item.applyVideoLossInfo();
                    }
                } else {
                    // On failure the switch is shown unchecked and disabled, so detection cannot
                    // be toggled for a channel whose data never arrived.
                    if (item.videolossSwitch != null) {
                        item.videolossSwitch.setVisibility(View.VISIBLE);
                        item.videolossSwitch.setCheckedSilently(false);
                        item.videolossSwitch.setEnabled(false);
                    }
                    EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.querying_error)));
                }

                // These steps run on success and on failure alike, undoing what queryChannelData
                // disabled.
                if (item.queryProgress != null) {
                    item.queryProgress.setVisibility(View.GONE);
                }
                if (item.channelDownButton != null) {
                    item.channelDownButton.setEnabled(true);
                }
                if (item.channelUpButton != null) {
                    item.channelUpButton.setEnabled(true);
                }
                if (item.channelText != null) {
                    item.channelText.setEnabled(true);
                }
            }
            // The flag is cleared even when the fragment is gone, so later queries are not
            // blocked.
            if (inProgress != null) {
                inProgress.set(false);
            }
        }

        @Override
        public void onCancelled() {
            // A cancelled task never reaches runOnMainThread, so the flag must be cleared here
            // too.
            if (inProgress != null) {
                inProgress.set(false);
            }
            super.onCancelled();
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Onclick handling">
    //<editor-fold defaultstate="collapsed" desc="Listener create and destroy of titlebar">
    /** Listener for title bar presses. */
    public static class TitleBarClickListener extends WeakOnTitlebarClickListener<RecorderVideolossFragment> {

        /** {@inheritDoc}
         * @param weak {@inheritDoc} */
        public TitleBarClickListener(RecorderVideolossFragment weak) {
            super(weak);
        }

        /** Back (exit) clicked.
         * @param view {@inheritDoc}
         * @param item Item to work with, might be null */
        @Override
        public void onBackClick(@NonNull View view, @Nullable RecorderVideolossFragment item) {
            if (item != null) {
                // Same order as onBackKeyPressed, minus the save dialog step.
                if (item.scheduleEditing) {
                    item.closeScheduleEditor();
                } else if (item.settings != null && item.settings.hasChanges(item)) {
                    item.pendingExit = true;
                    item.showSaveDialog();
                } else {
                    item.invokeAction("GoBackwards");
                }
            }
        }

        /** Save clicked.
         * @param view {@inheritDoc}
         * @param item Item to work with, might be null */
        @Override
        public void onSaveClick(@NonNull View view, @Nullable RecorderVideolossFragment item) {
            if (item != null) {
                // A save from the title bar keeps the screen open, so SaveDataTask reloads the
                // channel afterwards instead of leaving.
                item.pendingExit = false;
                item.showSaveDialog();
            }
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Save-Task">
    /** Wraps saving data. */
    public static class SaveDataTask extends SimpleAsyncTask<RecorderVideolossFragment, CFG_VIDEOLOST_INFO> {
        private final int channelIndex;
        private CFG_VIDEOLOST_INFO info = null;

        /** Create instance and connect to given fragment.
         * @param channel Channel of recorder to save settings for
         * @param owner Fragment to work with */
        public SaveDataTask(RecorderVideolossFragment owner, int channel) {
            super(owner);
            channelIndex = channel;
        }

        /** Running on background. Save data.
         * @param item Item to work with, might be null
         * @param params Info to save
         * @return Succeeded to save data, otherwise false
         */
        @Override
        public boolean runInBackground(@Nullable RecorderVideolossFragment item, @NonNull CFG_VIDEOLOST_INFO... params) {
            boolean succeeded = false;

            DahuaRecorderLogin login = (DahuaRecorderLogin) DahuaSdk.GetLogin(false);
            // Exactly one non-null info is required. Anything else reports failure without
            // contacting the recorder.
            if (params.length == 1 && params[0] != null) {
                info = params[0];
                succeeded = DahuaSdk.SetVideoLossInfo(login, channelIndex, info);
            }

            return succeeded;
        }

        /** Work on main thread (assigning listeners etc.).
         * @param result Indicate that background task succeeded successfully
         * @param item Item to work with, might be null */
        @Override
        public void runOnMainThread(boolean result, @Nullable RecorderVideolossFragment item) {
            // The error toast is posted even when the fragment is gone.
            if (!result) {
                EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.send_failed)));
            }
            if (item != null) {
                if (result) {
                    if (item.pendingExit) {
                        // channelIndex is set to -1 because the fragment is leaving and no channel
                        // should be reloaded.
                        item.channelIndex = -1;
                        item.pendingExit = false;
                        EventBus.getDefault().post(new FragmentInteractionEvent("GoBackwards"));
                    } else {
                        // After saving, the channel is read again from the recorder, so the
                        // controls show what the device stored.
                        item.selectChannel(item.channelIndex);
                    }
                } else {
                    // On failure the channel is reloaded from the recorder. Settings were already
                    // cleared, so the edits that failed to save are not kept.
                    item.selectChannel(item.channelIndex);
                }
            }
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Save dialog create and destroy">
    /** Listener for the save dialog buttons. */
    public static class SaveDialogClickListener extends WeakCommonDialogSaveListener<RecorderVideolossFragment> {
        /** {@inheritDoc}
         * @param weak {@inheritDoc} */
        public SaveDialogClickListener(RecorderVideolossFragment weak) {
            super(weak);
        }

        /** Save the video loss detection changes.
         * @param view {@inheritDoc}
         * @param item Item to work with, might be null
         * @param purpose Purpose of saving*/
        @Override
        public void confirmSave(@NonNull CommonDialogView view, @Nullable RecorderVideolossFragment item, @NonNull CommonDialogView.SavePurpose purpose) {
            if (item != null && item.settings != null) {
                // The channel comes from settings, not from item.channelIndex, because
                // selectChannel may already have moved channelIndex to the channel the user is
                // switching to.
                AsyncTask<CFG_VIDEOLOST_INFO, Void, Boolean> saveTask = new SaveDataTask(item, item.settings.getChannel());
                CFG_VIDEOLOST_INFO sinfo = item.settings.applyFragment(item);
                // Settings are cleared before the task starts, so the selectChannel call in
                // SaveDataTask.runOnMainThread finds no changes and does not open the dialog
                // again.
                item.settings = null;
                saveTask.executeOnExecutor(Executors.ASYNC_EXECUTOR, sinfo);
            }
            view.hideSaveDialog();
        }

        @Override
        public void cancelSave(@NonNull CommonDialogView view, @Nullable RecorderVideolossFragment item, @NonNull CommonDialogView.SavePurpose purpose) {
            view.hideSaveDialog();
            if (item != null) {
                // Cancelling keeps the screen open and keeps the current edits on their channel.
                item.pendingExit = false;
                if (item.settings != null) {
                    item.channelIndex = item.settings.getChannel();
                }
            }
            super.cancelSave(view, item, purpose);
        }

        /** Discard changes and exit the fragment or reload the channel.
         * @param view {@inheritDoc}
         * @param item Item to work with, might be null
         * @param purpose Purpose of saving */
        @Override
        public void declineSave(@NonNull CommonDialogView view, @Nullable RecorderVideolossFragment item, @NonNull CommonDialogView.SavePurpose purpose) {
            if (item != null) {
                //release settings, to prevent asking again to save them
                item.settings = null;
                // pendingExit tells apart the two ways into the dialog: leaving the screen, or
                // switching channel.
                if (item.pendingExit) {
                    item.channelIndex = -1;
                    EventBus.getDefault().post(new FragmentInteractionEvent("GoBackwards"));
                } else {
                    item.selectChannel(item.channelIndex);
                }
            }
            view.hideSaveDialog();
        }
    }
    //</editor-fold>

    /** Listener for selection changes. */
    public static class SelectionChangedListener extends WeakFillListViewSelectionChangedListener<RecorderVideolossFragment> {
        /** {@inheritDoc}
         * @param weak {@inheritDoc} */
        public SelectionChangedListener(RecorderVideolossFragment weak) {
            super(weak);
        }

        /** Selection changed event.
         * @param view {@inheritDoc}
         * @param item Item to work with
         * @param selectedItems {@inheritDoc}
         * @param deselectedItems {@inheritDoc}
         */
        @Override
        public void onSelectionChanged(@NonNull View view, @NonNull RecorderVideolossFragment item, @NonNull List<Object> selectedItems, @NonNull List<Object> deselectedItems) {
            // A change in either channel list changes the number of rows, so the stop views are
            // rebuilt.
            if (item.scrollView != null) {
                item.updateScrollStopViews();
            }
        }
    }

    /** Listener for record switch. */
    public static class SwitchRecordListener extends WeakCompoundButtonOnCheckedChangeListener<RecorderVideolossFragment> {
        /** {@inheritDoc}
         * @param weak {@inheritDoc} */
        public SwitchRecordListener(RecorderVideolossFragment weak) {
            super(weak);
        }

        /** Check changed event.
         * @param item Item to work with
         * @param buttonView {@inheritDoc}
         * @param isChecked {@inheritDoc}
         */
        @Override
        public void onCheckedChanged(@NonNull RecorderVideolossFragment item, @NonNull CompoundButton buttonView, boolean isChecked) {
            // The stop views are refreshed only when the container exists.
            if (item.recordContainer != null) {
                item.recordContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                item.updateScrollStopViews();
            }
        }
    }

    /** Listener for alarm switch. */
    public static class SwitchAlarmListener extends WeakCompoundButtonOnCheckedChangeListener<RecorderVideolossFragment> {
        /** {@inheritDoc}
         * @param weak {@inheritDoc} */
        public SwitchAlarmListener(RecorderVideolossFragment weak) {
            super(weak);
        }

        /** Check changed event.
         * @param item Item to work with
         * @param buttonView {@inheritDoc}
         * @param isChecked {@inheritDoc}
         */
        @Override
        public void onCheckedChanged(@NonNull RecorderVideolossFragment item, @NonNull CompoundButton buttonView, boolean isChecked) {
            if (item.alarmContainer != null) {
                item.alarmContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                item.updateScrollStopViews();
            }
        }
    }

    /** Listener for video loss detection switch. */
    public static class SwitchVideoLossDetectionListener extends WeakCompoundButtonOnCheckedChangeListener<RecorderVideolossFragment> {
        /** {@inheritDoc}
         * @param weak {@inheritDoc} */
        public SwitchVideoLossDetectionListener(RecorderVideolossFragment weak) {
            super(weak);
        }

        /** Check changed event.
         * @param item Item to work with
         * @param buttonView {@inheritDoc}
         * @param isChecked {@inheritDoc}
         */
        @Override
        public void onCheckedChanged(@NonNull RecorderVideolossFragment item, @NonNull CompoundButton buttonView, boolean isChecked) {
            // Turning detection on or off shows or hides all detection sub-areas together.
            int visibility = isChecked ? View.VISIBLE : View.GONE;
            if (item.videolossContainer != null) {
                item.videolossContainer.setVisibility(visibility);
            }
            if (item.recordLayout != null) {
                item.recordLayout.setVisibility(visibility);
            }
            if (item.alarmLayout != null) {
                item.alarmLayout.setVisibility(visibility);
            }
            item.updateScrollStopViews();
            if (item.saveDialog != null) {
                item.saveDialog.setVisibility(View.GONE);
                item.saveDialog.setVisibility(View.VISIBLE);
            }
        }
    }

    /** Listener for left or right day buttons of scheduling. */
    public static class ScheduleDayClickListener extends WeakOnClickListener<RecorderVideolossFragment> {
        /** {@inheritDoc}
         * @param weak {@inheritDoc} */
        public ScheduleDayClickListener(RecorderVideolossFragment weak) {
            super(weak);
        }

        /** Click on view.
         * @param view {@inheritDoc}
         * @param item {@inheritDoc}
         */
        @Override
        public void onClick(@NonNull View view, @Nullable RecorderVideolossFragment item) {
            if (item != null) {
                int day = item.dayOfWeek;
                if (view.getId() == R.id.imbLeftDay) {
                    day--;
                } else if (view.getId() == R.id.imbRightDay) {
                    day++;
                }
                // Days wrap within 0..6: left from 0 goes to 6, right from 6 goes to 0.
                if (day > 6) {
                    day = 0;
                } else if (day < 0) {
                    day = 6;
                }

                item.showSchedulesForDay(day);
            }
        }
    }

    /** Listener for rows in scheduling. */
    public static class ScheduleRowOnClickListener extends WeakOnClickListener<RecorderVideolossFragment> {

        /** {@inheritDoc}
         * @param weak {@inheritDoc} */
        public ScheduleRowOnClickListener(RecorderVideolossFragment weak) {
            super(weak);
        }

        /** Click on view.
         * @param view {@inheritDoc}
         * @param item {@inheritDoc}
         */
        @Override
        public void onClick(@NonNull View view, @Nullable RecorderVideolossFragment item) {
            // Clicking an expanded row collapses it. Clicking any other row expands that row and
            // collapses the rest.
            if (view instanceof SimpleScheduleRow && ((SimpleScheduleRow) view).isExpanded()) {
                ((SimpleScheduleRow) view).collapse();
            } else if (item != null) {
                for (int i = 0; i < item.schedulesContainer.getChildCount(); i++) {
                    View child = item.schedulesContainer.getChildAt(i);
                    if (child instanceof SimpleScheduleRow) {
                        SimpleScheduleRow row = (SimpleScheduleRow) child;
                        if (child == view) {
                            row.expand();
                        } else {
                            row.collapse();
                        }
                    }
                }

                SnapScrollView parent = ViewUtil.GetParentViewInheriting(SnapScrollView.class, item.schedulesContainer);
                if (parent != null) {
                    parent.forceLayout();
                }
            }
        }
    }

    /** Listener for edit schedule button click. */
    public static class EditScheduleClickListener extends WeakOnClickListener<RecorderVideolossFragment> {
        /** {@inheritDoc}
         * @param item */
        public EditScheduleClickListener(RecorderVideolossFragment item) {
            super(item);
        }

        /** Click on view.
         * @param view {@inheritDoc}
         * @param item {@inheritDoc}
         */
        @Override
        public void onClick(@NonNull View view, @Nullable RecorderVideolossFragment item) {
            if (item != null) {
                item.openScheduleEditor();
            }
        }
    }

    /** Listener for channel up and down buttons click. */
    public static class ChannelUpDownClickListener extends WeakOnClickListener<RecorderVideolossFragment> {
        /** {@inheritDoc}
         * @param weak {@inheritDoc} */
        public ChannelUpDownClickListener(RecorderVideolossFragment weak) {
            super(weak);
        }

        /** Click on view.
         * @param item Item to work with
         * @param view Clicked view
         */
        @Override
        public void onClick(@NonNull View view, @Nullable RecorderVideolossFragment item) {
            if (item != null) {
                int index = item.channelIndex;
                if (view.getId() == R.id.imbChannelDown) {
                    index--;
                } else if (view.getId() == R.id.imbChannelUp) {
                    index++;
                }
                if (item.channelPredicates != null) {
                    // Channel indices wrap: down from the first channel goes to the last, and up
                    // from the last goes to the first. Nothing happens before the channel list
                    // exists.
                    if (index < 0) {
                        index = item.channelPredicates.length - 1;
                    } else if (index >= item.channelPredicates.length) {
                        index = 0;
                    }

                    item.selectChannel(index);
                }
            }
        }
    }

    /** Listener for channel selection. */
    public static class ChannelSelectedListener extends DisposableClass implements CustomSpinner.OnItemSelectedListener<ChannelPredicate> {
        private WeakReference<RecorderVideolossFragment> fragmentRef;

        /** Create instance and connect to given {@code fragment}.
         * @param fragment Fragment to work with */
        public ChannelSelectedListener(RecorderVideolossFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void dispose() {
            // Clearing the reference makes later selection events no-ops.
            if (fragmentRef != null) {
                fragmentRef.clear();
                fragmentRef = null;
            }

            super.dispose();
        }

        @Override
        public void onItemSelected(@NonNull CustomSpinner parent, int index, long id, @NonNull ChannelPredicate predicate) {
            // The fragment is held weakly. After dispose, or once the fragment is collected,
            // selections are ignored.
            RecorderVideolossFragment fragment = currentFragment();
            if (fragment != null) {
                fragment.selectChannel(index);
            }
        }

        @Nullable
        public final RecorderVideolossFragment currentFragment() {
            return fragmentRef == null ? null : fragmentRef.get();
        }
    }

    /** Listener for channel handling. */
    public static class ChannelClickListener extends WeakOnClickListener<RecorderVideolossFragment> {
        /** {@inheritDoc}
         * @param weak {@inheritDoc} */
        public ChannelClickListener(RecorderVideolossFragment weak) {
            super(weak);
        }

        /** Click on view.
         * @param view {@inheritDoc}
         * @param item {@inheritDoc}
         */
        @Override
        public void onClick(@NonNull View view, @Nullable RecorderVideolossFragment item) {
            if (item != null && item.channelSpinner != null) {
                item.channelSpinner.expand();
            }
        }
    }
    //</editor-fold>

    /** Predicate for a channel index. Implemented to get specific string in list selector. */
    public static class ChannelPredicate implements Predicate<Integer> {
        public final int channel;

        /** Create instance with given {@code channel}.
         * @param channel Channel index */
        public ChannelPredicate(int channel) {
            this.channel = channel;
        }

        /** Check if the {@code object} equals the channel index.
         * @param object Object to check
         * @return If object equals the channel index */
        @Override
        public boolean evaluate(Integer object) {
            // A null index never matches.
            return object != null && this.channel == object;
        }

        /** Returns a string representation of the object.
         * @return A string representation of the object. */
        @Override
        @NonNull
        public String toString() {
            // Channels are 0-based internally and shown 1-based. Channel 0 is displayed with the
            // suffix 1.
            return Strings.Get(R.string.channel_) + (channel + 1);
        }
    }
}
