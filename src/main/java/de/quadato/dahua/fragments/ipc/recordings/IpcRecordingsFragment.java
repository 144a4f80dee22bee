/*
 * Lets the user search a camera's stored recordings and snapshots for a calendar day and time
 * range, lists the results next to a timeline, and either plays a recording or downloads and shows
 * a snapshot full-screen. A background query task fills two sorted lists, one for records and one
 * for snapshots, and these lists drive the list adapter, the timeline and next/previous
 * navigation. The static nested listeners and tasks reach the fragment only through weak or
 * disposable references and read its fields directly, and onDestroyView disposes them. Atomic
 * flags reject or queue a second retrieval, playback start or snapshot download while one is still
 * running. A login task started in every onResume must succeed before queries and playback can
 * work.
 */
package de.quadato.dahua.fragments.ipc.recordings;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.FileProvider;

import com.company.NetSDK.MEDIAFILE_IVS_EVENT_INFO;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;

import de.quadato.common.FragmentInteraction;
import de.quadato.common.LupusFragment;
import de.quadato.common.Strings;
import de.quadato.common.TransientSettings;
import de.quadato.common.collections.concurrency.ConcurrentSortedList;
import de.quadato.common.collections.concurrency.LockableList;
import de.quadato.common.events.OrientationLockEvent;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.gesture.GenericGestureListener;
import de.quadato.common.permission.AppPermissions;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.CancellationToken;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.ReportingSimpleAsyncTask;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.threading.weak.WeakTimerTask;
import de.quadato.common.threading.weak.view.WeakOnCheckedChangeListener;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.threading.weak.view.WeakOnTitlebarClickListener;
import de.quadato.common.types.Disposable;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.PersistentSettings;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.profile.settings.SettingsManager;
import de.quadato.common.types.profile.settings.appconfigs.IPCAppConfig;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.FileSystemUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.autosizebutton.AutoSizeImageButton;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.calendarview.CalendarDay;
import de.quadato.common.views.calendarview.CalendarView;
import de.quadato.common.views.calendarview.OnDateSelectedListener;
import de.quadato.common.views.calendarview.OnMonthChangedListener;
import de.quadato.common.views.checkableimagebutton.CheckableImageButton;
import de.quadato.common.views.checkbox.CheckBox;
import de.quadato.common.views.colorprogressbar.ColorProgressBar;
import de.quadato.common.views.customspinner.CustomSpinner;
import de.quadato.common.views.popup.Popup;
import de.quadato.common.views.recordingstimelineview.RecordingsTimelineView;
import de.quadato.common.views.snaplistview.SnapListView;
import de.quadato.common.views.spinningimagebutton.SpinningImageButton;
import de.quadato.common.views.spinningimagebutton.weak.WeakOnSelectionChangedListener;
import de.quadato.common.views.timepicker.TimePicker24h;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.common.views.videocontainer.DefaultVideoContainer;
import de.quadato.dahua.DownloadSnapshotRunnable;
import de.quadato.dahua.R;
import de.quadato.dahua.RecordDownloadBackgroundTask;
import de.quadato.dahua.SnapshotDownloadInterface;
import de.quadato.dahua.camera.ipc.IPCPlaybackView;
import de.quadato.dahua.devicelogin.DahuaLogin;
import de.quadato.dahua.devicelogin.ipc.DahuaIPCLogin;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.dahua.sdk.DahuaTime;
import de.quadato.dahua.sdk.DateUtil;
import de.quadato.dahua.sdk.FileRecord;
import de.quadato.dahua.sdk.NetSDK;
import de.quadato.dahua.types.DahuaRecordingInterval;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the camera view's event, configuration-change and playback-end callbacks, the
 * snapshot download interface and action interception. The views and download runnables it creates
 * therefore report straight back into the methods at the end of this class.
 */
public class IpcRecordingsFragment extends LupusFragment implements CamView.ConfigChangedListener, CamView.Playback.EndedCallback, CamView.CamEventListener, SnapshotDownloadInterface, FragmentInteraction.OnFragmentInteractionInterceptionListener {
    /**
     * The arguments bundle is empty, and no argument is read anywhere in this class.
     */
    public static IpcRecordingsFragment newInstance() {
        IpcRecordingsFragment fragment = new IpcRecordingsFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    private static final String TAG = IpcRecordingsFragment.class.getSimpleName();
    /**
     * Indexed by playbackSpeedIndex, from slowest at 0 up to normal speed at index 4, whose label
     * is empty. UpdateTimerTask appends the label to the status text. For example, index 2 adds
     * "1/4x", while index 4 adds only a trailing space.
     */
    private static final String playbackSpeedLabels[] = new String[]{"1/16x", "1/8x", "1/4x", "1/2x", ""};
    /**
     * Captured once at construction from the then-active user. Login lookups and device-type
     * checks use this profile even if the active user changes later.
     */
    private final UserProfile userProfile;
    private RetrieveRecordingsTask retrieveTask;
    private LoginTask loginTask;
    /**
     * Sorted by RecordFileResult.COMPARATOR and filled only through distributeResults, so it holds
     * only real recordings and never markers, the empty placeholder or snapshots. recordIndex
     * points into this list.
     */
    private final LockableList<RecordFileResult> recordResults;
    /**
     * The snapshot counterpart of recordResults, sorted the same way and indexed by snapshotIndex.
     */
    private final LockableList<RecordFileResult> snapshotResults;

    private ImageButton nextButton;
    private ImageButton previousButton;
    private RecordingsTimelineView timelineView;
    private TextView dateText;
    private TextView positionText;
    private TextView statusText;
    private ImageButton slowerButton;
    private ImageButton fasterButton;
    private CheckableImageButton playPauseButton;
    private CheckableImageButton muteButton;
    private CheckableImageButton recordTypeButton;
    private AutoSizeImageButton saveSnapshotButton;
    private SpinningImageButton aspectButton;
    private ImageButton downloadButton;
    private DefaultVideoContainer videoContainer;
    private CamView camView;
    private TimePicker24h fromTimePicker;
    private TimePicker24h toTimePicker;
    private View fullscreenLayout;
    private Button searchButton;
    private ColorProgressBar progressBar;
    private CalendarView calendarView;
    private RecordingDecorator recordingDecorator;
    private SelectionDecorator selectionDecorator;
    /**
     * Month and year currently shown by the calendar. MonthChangedListener updates them, and
     * DecoratorDataChangeListener compares against them so that data arriving for a month the user
     * has already left is ignored.
     */
    private int selectedMonth;
    private int selectedYear;
    private SnapListView resultsList;
    private BusyLayout searchExpandedLayout;
    private View timeLayout;
    private RecordingRowArrayAdapter recordingAdapter;
    private View searchLayout;
    private RelativeLayout mediaFilterLayout;
    private CustomSpinner mediaFilterSpinner;
    private BusyLayout searchBusyLayout;
    private BusyLayout connectionBusyLayout;
    private Button goButton;
    private Button lastHourButton;
    private View controlsLayout;
    private View legendLayout;
    private View noRecordingsLayout;
    private TextView shareText;
    private TextView shareSecondsText;
    private DateChangedListener dateChangedListener;
    private MonthChangedListener monthChangedListener;
    private TimelineClickListener timelineListener;
    private DecoratorDataChangeListener decoratorDataListener;
    private RecordClickListener recordClickListener;
    private LastHourClickListener lastHourListener;
    private GoClickListener goListener;
    private SharingClickListener sharingListener;
    private TitleBarView titleBar;
    private RelativeLayout snapshotsActivatedLayout;
    private TitleBarClickListener titleBarListener;
    private CamTouchListener camTouchListener;
    private NextPrevClickListener nextPrevListener;
    private AspectClickListener aspectListener;
    private SaveSnapshotClickListener saveSnapshotListener;
    private RecordTypeCheckedChangedListener recordTypeListener;
    private SlowerClickListener slowerListener;
    private FasterClickListener fasterListener;
    private MuteClickListener muteListener;
    private PlayPauseChangeListener playPauseListener;
    private SearchExpandCollapseListener searchToggleListener;
    private MediaFilterOnItemSelectedListener mediaFilterListener;
    private SnapshotsActivatedOnCheckedChangeListener snapshotsActivatedListener;

    private IPCAppConfig appConfig;

    /**
     * The numeric values match the spinner positions, because the spinner items come from
     * EnumSet.allOf, which iterates in declaration order: 0 for all media, 1 for records and 2 for
     * snapshots.
     */
    public enum MediaFilter {
        ALLMEDIA(0),
        RECORDS(1),
        SNAPSHOTS(2);

        private final int value;

        MediaFilter(int value) {
            this.value = value;
        }

        @NonNull
        public static MediaFilter fromValue(int value) {
            switch (value) {
                case 1:
                    return RECORDS;
                case 2:
                    return SNAPSHOTS;
                default:
                    return ALLMEDIA;
            }
        }

        @Override
        @NonNull
        public String toString() {
            // Gives the localized label shown for each filter. ALLMEDIA joins the recording and
            // snapshot titles with " & ", which is the same text the title bar shows in list mode.
            switch (this) {
                case SNAPSHOTS:
                    return Strings.Get(R.string.snapshot_title);
                case RECORDS:
                    return Strings.Get(R.string.recording_title);
                default:
                    return Strings.Get(R.string.recording_title) + " & " + Strings.Get(R.string.snapshot_title);
            }
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Applied to the result list by refreshResultList. It is restored from appConfig in
     * onViewCreated and persisted by the spinner listener.
     */
    private MediaFilter mediaFilter = MediaFilter.ALLMEDIA;

    /**
     * Holds at most one pending show or download request made while another snapshot was loading.
     * A newer request replaces it, and startQueuedIfExists posts it and clears it.
     */
    private StartSnapshotRunnable queuedSnapshot = null;
    /**
     * The last snapshot file that was successfully displayed. The save and share actions use it
     * only while snapshotShown is true.
     */
    private File snapshotFile = null;
    private boolean snapshotShown = false;
    /**
     * Starts at the last index, which is normal speed. onCamFirstPictureReceived resets it to 4
     * for each new playback.
     */
    private int playbackSpeedIndex = playbackSpeedLabels.length - 1;

    /**
     * Timer that drives UpdateTimerTask. startTimer and stopTimer keep at most one of them alive.
     */
    private Timer timer;
    private UpdateTimerTask updateTimerTask;

    private boolean searchExpanded = false;
    private boolean fullscreen = false;
    private boolean wasLandscape = false;
    /**
     * Stays null until the first retrieval asks the device for its audio input configuration.
     * After that it is reused for the rest of the fragment's life.
     */
    private Boolean audioEnabled;

    /**
     * Set while a recording playback is being started. It is cleared by stopPlayback, by a failure
     * callback or by the first received picture. While it is set, playAtDate, selectIndexForDate
     * and the speed buttons ignore record-mode requests.
     */
    private final AtomicBoolean connecting = new AtomicBoolean(false);
    /**
     * Set while a snapshot is being fetched. Requests made meanwhile go to queuedSnapshot, and the
     * save and share buttons show a "still loading" toast instead of acting.
     */
    private final AtomicBoolean snapshotPending = new AtomicBoolean(false);
    /**
     * Passed to RetrieveRecordingsTask as its busy flag. retrieveForDate and retrieveSpan claim it
     * with getAndSet(true), and the task clears it when it finishes or is cancelled.
     */
    private final AtomicBoolean retrievingRecordings = new AtomicBoolean(false);

    /**
     * 0 means the current index sits exactly on an entry, and 0.5 means it sits between the entry
     * before it and the entry at the index. Only selectIndexForDate sets it to 0.5, and the
     * has/next/previous methods subtract it.
     */
    private float indexOffset = 0f;
    /**
     * Index into recordResults. It is -1 after a new date search starts and 0 once results load.
     */
    private int recordIndex = -1;
    private int snapshotIndex = -1;
    private boolean timeSelectionShown = false;
    private CheckBox snapshotsActivatedCheckBox;
    private boolean snapshotsActivated = false;
    private boolean sharing = false;
    /**
     * retrievalActive is true between a task's initialize and its main-thread completion, and
     * retrieveCompleted is true only after a successful, uncancelled run. reloadSelectedDate uses
     * the pair to repeat a search that was interrupted, for example by leaving the screen.
     */
    private boolean retrieveCompleted;
    private boolean retrievalActive;

    public IpcRecordingsFragment() {
        super();
        // Both result lists are concurrent sorted lists, because the retrieval task runs off the
        // main thread.
        this.recordResults = new ConcurrentSortedList<>(RecordFileResult.COMPARATOR);
        this.snapshotResults = new ConcurrentSortedList<>(RecordFileResult.COMPARATOR);
        this.userProfile = ProfilesManager.GetActiveUser();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.ipc_recordings_screen, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Views are looked up by id, and listeners are attached only to views the layout provides,
        // so every later use null-checks them. appConfig was already loaded in onCreate, which
        // Android runs before onViewCreated, so the saved snapshot, filter, mute and aspect
        // settings are available here.
        super.onViewCreated(view, savedInstanceState);

        this.snapshotsActivatedCheckBox = findViewById(R.id.chSnapshotsActivated);
        // setCheckedSilently restores the saved state without firing the listener, so the value is
        // not written straight back to appConfig.
        if (this.snapshotsActivatedCheckBox != null && this.appConfig != null) {
            this.snapshotsActivated = this.appConfig.getSnapshotsActivated();
            this.snapshotsActivatedCheckBox.setCheckedSilently(this.snapshotsActivated);
            this.snapshotsActivatedListener = new SnapshotsActivatedOnCheckedChangeListener(this);
            this.snapshotsActivatedCheckBox.setOnCheckedChangeListener(this.snapshotsActivatedListener);
        }
        this.snapshotsActivatedLayout = findViewById(R.id.snapshotsActivatedLayout);

        this.titleBar = findViewById(R.id.titleBar);
        if (this.titleBar != null) {
            titleBar.setText(Strings.Get(R.string.recording_title) + " & " + Strings.Get(R.string.snapshot_title));
            this.titleBarListener = new TitleBarClickListener(this);
            this.titleBar.setTitlebarCallback(this.titleBarListener);
        }

        findViewById(R.id.noMediaLayout);

        this.progressBar = findViewById(R.id.cpbProgress);
        this.controlsLayout = findViewById(R.id.controlsLayout);
        this.legendLayout = findViewById(R.id.legendLayout);
        this.searchBusyLayout = findViewById(R.id.bulSearch);
        this.connectionBusyLayout = findViewById(R.id.bulConnection);
        this.videoContainer = findViewById(R.id.videoContainer);
        this.fullscreenLayout = findViewById(R.id.fullscreenLayout);

        this.searchButton = findViewById(R.id.btnSearch);
        this.searchLayout = findViewById(R.id.searchlayout);
        this.timeLayout = findViewById(R.id.timeLayout);

        this.searchExpandedLayout = findViewById(R.id.searchExpandedLayout);
        if (this.searchExpandedLayout != null) {
            this.searchExpandedLayout.setBusy(false);
        }

        this.calendarView = findViewById(R.id.calSelection);
        this.resultsList = findViewById(R.id.resultsContainer);
        this.timelineView = findViewById(R.id.tlvRecordings);
        this.positionText = findViewById(R.id.txtPosition);
        this.dateText = findViewById(R.id.txtDate);
        this.statusText = findViewById(R.id.txtStatus);
        this.slowerButton = findViewById(R.id.imbSlower);
        this.fasterButton = findViewById(R.id.imbFaster);
        this.muteButton = findViewById(R.id.cibMute);
        this.saveSnapshotButton = findViewById(R.id.imbSaveSnapshot);
        this.recordTypeButton = findViewById(R.id.cibRecordType);
        this.aspectButton = findViewById(R.id.sibAspect);
        this.previousButton = findViewById(R.id.imbPrevious);
        this.nextButton = findViewById(R.id.imbNext);
        this.noRecordingsLayout = findViewById(R.id.noRecordingsLayout);
        this.mediaFilterSpinner = findViewById(R.id.spnMediaFilter);
        this.mediaFilterLayout = findViewById(R.id.mediaFilterLayout);

        if (previousButton != null && nextButton != null) {
            this.nextPrevListener = new NextPrevClickListener(this);
            this.previousButton.setOnClickListener(nextPrevListener);
            this.nextButton.setOnClickListener(nextPrevListener);
        }
        if (mediaFilterSpinner != null) {
            // The items are the enum constants in declaration order, so a spinner position equals
            // MediaFilter.getValue().
            mediaFilterSpinner.setItems(new ArrayList<>(EnumSet.allOf(IpcRecordingsFragment.MediaFilter.class)));
            this.mediaFilterListener = new MediaFilterOnItemSelectedListener(this);
            mediaFilterSpinner.setOnItemSelectedListener(this.mediaFilterListener);
            // The selection is restored before any results exist. The filter takes effect the next
            // time refreshResultList runs.
            if (appConfig != null) {
                int index = appConfig.getMediaFilter();
                mediaFilterSpinner.setSelectedIndex(index);
                this.mediaFilter = MediaFilter.fromValue(index);
            }
        }
        this.shareText = findViewById(R.id.txtShareText);
        this.shareSecondsText = findViewById(R.id.txtShareSeconds);
        this.downloadButton = findViewById(R.id.imbDownload);
        if (downloadButton != null) {
            // Sharing depends on the logged-in device type. When it is unsupported the button is
            // removed from the layout entirely rather than disabled.
            if (ProfilesManager.GetDeviceType().supportsSharing()) {
                this.sharingListener = new SharingClickListener(this);
                downloadButton.setOnClickListener(this.sharingListener);
                MiscUtil.UpdateVisibility(findViewById(R.id.imgSharingNotify), PersistentSettings.GetSharingNew());
                MiscUtil.UpdateVisibility(findViewById(R.id.imgSharingNotifyBackground), PersistentSettings.GetSharingNew());
            } else {
                downloadButton.setVisibility(View.GONE);
            }
        }
        if (aspectButton != null) {
            this.aspectListener = new AspectClickListener(this);
            aspectButton.setOnChangedListener(this.aspectListener);
        }
        if (slowerButton != null) {
            this.slowerListener = new SlowerClickListener(this);
            slowerButton.setOnClickListener(this.slowerListener);
        }
        if (fasterButton != null) {
            this.fasterListener = new FasterClickListener(this);
            fasterButton.setOnClickListener(this.fasterListener);
        }
        this.playPauseButton = findViewById(R.id.cibPlayPause);
        if (this.playPauseButton != null) {
            this.playPauseListener = new PlayPauseChangeListener(this);
            playPauseButton.setOnCheckedChangedListener(this.playPauseListener);
        }
        if (this.muteButton != null) {
            // Starts disabled. It is enabled only after a retrieval has found audio input, or by
            // onConfigChanged and onCamFirstPictureReceived during playback.
            this.muteButton.setEnabled(false);
            this.muteListener = new MuteClickListener(this);
            muteButton.setOnCheckedChangedListener(this.muteListener);
        }
        if (this.saveSnapshotButton != null) {
            this.saveSnapshotListener = new SaveSnapshotClickListener(this);
            this.saveSnapshotButton.setOnClickListener(this.saveSnapshotListener);
        }
        if (recordTypeButton != null) {
            this.recordTypeListener = new RecordTypeCheckedChangedListener(this);
            recordTypeButton.setOnCheckedChangedListener(this.recordTypeListener);
            // The tint API is used only above API 21. On older versions the button keeps its
            // untinted image.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                recordTypeButton.setImageTintMode(PorterDuff.Mode.SRC_IN);
                recordTypeButton.setImageTintList(MiscUtil.InflateColorStateList(view.getContext(), R.color.transparent_gray_pressable));
            }
            // The record/snapshot toggle exists only when snapshots are part of the search. With
            // snapshots off, the timeline stays in whatever mode it has.
            if (snapshotsActivated) {
                recordTypeButton.setVisibility(View.VISIBLE);
            } else {
                recordTypeButton.setVisibility(View.GONE);
            }
        }

        ImageButton fullscreenButton = findViewById(R.id.imbFullscreen);
        if (fullscreenButton != null) {
            fullscreenButton.setVisibility(View.GONE);
        }

        this.fromTimePicker = findViewById(R.id.tipFrom);
        this.toTimePicker = findViewById(R.id.tipTo);

        this.lastHourButton = findViewById(R.id.btnLastHour);
        if (this.lastHourButton != null) {
            this.lastHourListener = new LastHourClickListener(this);
            lastHourButton.setOnClickListener(this.lastHourListener);
        }
        this.goButton = findViewById(R.id.btnGo);
        if (this.goButton != null) {
            this.goListener = new GoClickListener(this);
            goButton.setOnClickListener(this.goListener);
        }
        // The adapter keeps its own sorted list, separate from recordResults and snapshotResults,
        // because it also holds backward and forward markers, the empty placeholder and both media
        // types together.
        recordingAdapter = new RecordingRowArrayAdapter(view.getContext(), R.layout.list_row_ipc_recording_row, new ConcurrentSortedList<>(RecordFileResult.COMPARATOR));
        this.recordClickListener = new RecordClickListener(this);
        recordingAdapter.setRowClickListener(this.recordClickListener);

        this.resultsList.setAdapter(recordingAdapter);

        if (this.calendarView != null) {
            this.calendarView.setSelectionMode(1);
            this.calendarView.setSelectedDate(new Date(System.currentTimeMillis()));
            this.dateChangedListener = new DateChangedListener(this);
            this.calendarView.setOnDateChangedListener(this.dateChangedListener);
            this.monthChangedListener = new MonthChangedListener(this);
            this.calendarView.setOnMonthChangedListener(this.monthChangedListener);

            this.decoratorDataListener = new DecoratorDataChangeListener(this);

            // Day marking queries the camera month by month, and its listener redraws the calendar
            // when month data arrives.
            this.recordingDecorator = new RecordingDecorator(AppCompatResources.getDrawable(view.getContext(), R.drawable.calendar_marked_background));
            this.recordingDecorator.setQueryDisabled(false);
            this.recordingDecorator.setListener(this.decoratorDataListener);
            this.selectionDecorator = new SelectionDecorator(AppCompatResources.getDrawable(view.getContext(), R.drawable.calendar_selection_background));
            // Marks the calendar's initially selected day. DateChangedListener later moves the
            // mark or clears it on deselection.
            this.selectionDecorator.setSelectedDay(this.calendarView.getSelectedDate());
            this.calendarView.removeDecorators();
            this.calendarView.addDecorator(this.recordingDecorator);
            this.calendarView.addDecorator(this.selectionDecorator);

            // Recorded so that month data from the decorator is accepted only for the month shown
            // at start.
            this.selectedMonth = this.calendarView.getSelectedDate().getMonth();
            this.selectedYear = this.calendarView.getSelectedDate().getYear();
            if (this.timelineView != null) {
                this.timelineListener = new TimelineClickListener(this);
                this.timelineView.setChangedListener(this.timelineListener);
                // The timeline is anchored to the selected day. loadSearchResults re-anchors it to
                // whichever day is selected when results arrive.
                this.timelineView.setStartDate(this.calendarView.getSelectedDate().getDate());
            }
            if (searchButton != null) {
                this.searchToggleListener = new SearchExpandCollapseListener(this);
                this.searchButton.setOnClickListener(this.searchToggleListener);
            }
        }
        this.wasLandscape = this.isLandscape();

        // Unlike LastHourClickListener, no time-zone offset is added here. In addition,
        // showSearchPanel below resets both pickers to 00:00–23:59 whenever the panel starts out
        // hidden.
        TimeSpan rightNow = TimeSpan.FromMilliseconds(System.currentTimeMillis());
        int currentHour = rightNow.getHours();
        int currentMinute = rightNow.getMinutes();
        if (this.toTimePicker != null) {
            toTimePicker.setCurrentHour(currentHour);
            toTimePicker.setCurrentMinute(currentMinute);
        }
        if (this.fromTimePicker != null) {
            fromTimePicker.setCurrentHour(0);
            fromTimePicker.setCurrentMinute(0);
        }
        ViewUtil.AutoGenerateViewIds(view);
        // Opens the search panel so the screen begins with the calendar and time range visible.
        showSearchPanel();
    }

    @Override
    public void onStart() {
        // A new gesture listener is created on every start. The playback and snapshot runnables
        // attach it to each camera view they create.
        super.onStart();
        this.camTouchListener = new CamTouchListener(this);
    }

    @Override
    public void onStop() {
        // Playback is stopped when the fragment leaves the screen. onResume's login task restarts
        // it from the timeline position if the fragment is still full-screen.
        stopPlayback();
        if (this.camView != null) {
            this.camView = this.videoContainer.getCamView();
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        if (this.recordClickListener != null) {
            this.recordClickListener.dispose();
            this.recordClickListener = null;
        }
        if (this.aspectListener != null) {
            this.aspectListener.dispose();
            this.aspectListener = null;
        }
        if (this.muteListener != null) {
            this.muteListener.dispose();
            this.muteListener = null;
        }
        if (this.saveSnapshotListener != null) {
            this.saveSnapshotListener.dispose();
            this.saveSnapshotListener = null;
        }
        if (this.recordTypeListener != null) {
            this.recordTypeListener.dispose();
            this.recordTypeListener = null;
        }
        if (this.slowerListener != null) {
            this.slowerListener.dispose();
            this.slowerListener = null;
        }
        if (this.fasterListener != null) {
            this.fasterListener.dispose();
            this.fasterListener = null;
        }
        if (this.timelineListener != null) {
            this.timelineListener.dispose();
            this.timelineListener = null;
        }
        if (this.playPauseListener != null) {
            this.playPauseListener.dispose();
            this.playPauseListener = null;
        }
        if (this.nextPrevListener != null) {
            this.nextPrevListener.dispose();
            this.nextPrevListener = null;
        }
        if (this.sharingListener != null) {
            this.sharingListener.dispose();
            this.sharingListener = null;
        }
        if (this.updateTimerTask != null) {
            this.updateTimerTask.dispose();
            this.updateTimerTask = null;
        }
        if (this.searchToggleListener != null) {
            this.searchToggleListener.dispose();
            this.searchToggleListener = null;
        }
        if (this.dateChangedListener != null) {
            this.dateChangedListener.dispose();
            this.dateChangedListener = null;
        }
        if (this.monthChangedListener != null) {
            this.monthChangedListener.dispose();
            this.monthChangedListener = null;
        }
        if (this.decoratorDataListener != null) {
            this.decoratorDataListener.dispose();
            this.decoratorDataListener = null;
        }
        if (this.lastHourListener != null) {
            this.lastHourListener.dispose();
            this.lastHourListener = null;
        }
        if (this.goListener != null) {
            this.goListener.dispose();
            this.goListener = null;
        }
        if (this.titleBarListener != null) {
            this.titleBarListener.dispose();
            this.titleBarListener = null;
        }
        if (this.camTouchListener != null) {
            this.camTouchListener.dispose();
            this.camTouchListener = null;
        }
        if (this.mediaFilterListener != null) {
            this.mediaFilterListener.dispose();
            this.mediaFilterListener = null;
        }
        if (this.snapshotsActivatedListener != null) {
            this.snapshotsActivatedListener.dispose();
            this.snapshotsActivatedListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Logs in again on every resume, because onPause cancels any running login. The login
        // task's completion resumes playback or the interrupted search.
        super.onResume();
        this.loginTask = new LoginTask(this);
        this.loginTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);
    }

    @Override
    public void onPause() {
        stopPlayback();
        if (this.retrieveTask != null) {
            this.retrieveTask.forceCancel();
            this.retrieveTask = null;
        }
        if (this.loginTask != null) {
            this.loginTask.cancel(false);
            this.loginTask = null;
        }
        EventBus.getDefault().post(new OrientationLockEvent(true));
        if (this.videoContainer != null) {
            this.videoContainer.clear();
        }
        // Persists the mute, keep-aspect, media-filter and snapshots-activated choices that the
        // listeners wrote into appConfig.
        if (appConfig != null) {
            appConfig.save();
        }
        if (this.camView != null) {
            this.camView = null;
        }
        super.onPause();
    }

    /**
     * Matches the storage request code from the sharing button, and only confirms a granted
     * permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == AppPermissions.WRITE_EXTERNAL_STORAGE_PERMISSION && AppPermissions.HasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            postSafe(new WeakRunnable<IpcRecordingsFragment>(this) {
                @Override
                public void run(@NonNull IpcRecordingsFragment fragment) {
                    EventBus.getDefault().post(ToastEvent.Create(Strings.Get(R.string.access_granted)));
                }
            });
        }
    }

    @Override
    public boolean intercept(@NonNull String action, @Nullable String payload) {
        switch (action) {
            case "Login":
                stopPlayback();
                DahuaIPCLogin login = (DahuaIPCLogin) DahuaSdk.GetLogin(this.userProfile, false);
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

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        boolean landscape = this.isLandscape();
        if (landscape != this.wasLandscape) {
            this.wasLandscape = landscape;
            if (this.fullscreen) {
                if (this.timelineView != null) {
                    applyOrientationLayout(this.timelineView.isInRecordMode());
                }
            } else {
                if (this.titleBar != null && this.titleBar.getVisibility() != View.VISIBLE) {
                    this.titleBar.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    //region Listeners
    private final static class CamTouchListener extends GenericGestureListener implements Disposable {
        /**
         * Gesture handler for the camera view. Double tap resets zoom, a single tap in landscape
         * toggles the overlay controls, and a horizontal swipe in landscape steps to the previous
         * or next entry.
         */
        private WeakReference<IpcRecordingsFragment> fragmentRef;

        public CamTouchListener(@NonNull IpcRecordingsFragment fragment) {
            // Takes the fragment's context at creation, which is why it is built in onStart, when
            // the fragment is attached.
            super(fragment.getContext(), 1, false);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void dispose() {
            if (this.fragmentRef != null) {
                this.fragmentRef.clear();
                this.fragmentRef = null;
            }
        }

        @Override
        public void finalize() throws Throwable {
            this.dispose();
            super.finalize();
        }

        @Override
        public void onDoubleTap(@NonNull View v) {
            IpcRecordingsFragment fragment = this.getFragment();
            if (fragment != null && fragment.camView != null &&
                    fragment.camView.isScalable() && fragment.camView instanceof CamView.Scalable.Controllable) {
                ((CamView.Scalable.Controllable) fragment.camView).resetZoom();
            }
        }

        @Override
        public void onTap(@NonNull View v) {
            IpcRecordingsFragment fragment = this.getFragment();
            if (fragment != null && fragment.isLandscape() && fragment.timelineView != null) {
                if (fragment.timelineView.getVisibility() == View.VISIBLE) {
                    if (!fragment.timelineView.isInRecordMode()) {
                        fragment.hideTimelineUi();
                    } else {
                        fragment.hideRecordingUi();
                    }
                    TransientSettings.Set(fragment, "SHOW_UI", false);
                } else {
                    if (!fragment.timelineView.isInRecordMode()) {
                        fragment.showSnapshotUi();
                    } else {
                        fragment.showRecordingUi();
                    }
                    TransientSettings.Set(fragment, "SHOW_UI", true);
                }
            }
        }

        @Override
        public void onSwipe(@NonNull final View v, final int direction, @IntRange(from = 1) final int touchesCount) {
            final IpcRecordingsFragment fragment = this.getFragment();
            if (fragment != null && fragment.isLandscape()) {
                // Direction 1 goes to the previous entry and -1 goes to the next one. Other
                // directions do nothing.
                if (direction == 1) {
                    if (fragment.previousButton != null && fragment.previousButton.isEnabled()) {
                        fragment.postSafe(new WeakRunnable<IpcRecordingsFragment>(fragment) {
                            @Override
                            public void run(@NonNull IpcRecordingsFragment fragment) {
                                fragment.previousButton.performClick();
                            }
                        });
                    }
                } else if (direction == -1) {
                    if (fragment.nextButton != null && fragment.nextButton.isEnabled()) {
                        fragment.postSafe(new WeakRunnable<IpcRecordingsFragment>(fragment) {
                            @Override
                            public void run(@NonNull IpcRecordingsFragment fragment) {
                                fragment.nextButton.performClick();
                            }
                        });
                    }
                }
            }
        }

        @Nullable
        private IpcRecordingsFragment getFragment() {
            return this.fragmentRef != null ? this.fragmentRef.get() : null;
        }
    }

    private final static class TitleBarClickListener extends WeakOnTitlebarClickListener<IpcRecordingsFragment> {
        public TitleBarClickListener(IpcRecordingsFragment reference) {
            super(reference);
        }

        @Override
        public void onBackClick(@NonNull View view, @Nullable IpcRecordingsFragment fragment) {
            if (fragment != null) {
                if (fragment.fullscreen) {
                    if (fragment.sharing) {
                        fragment.exitSharingMode();
                    } else {
                        fragment.stopPlayback();
                        fragment.snapshotShown = false;
                        EventBus.getDefault().post(new OrientationLockEvent(true));
                        if (fragment.titleBar != null) {
                            fragment.titleBar.setText(Strings.Get(R.string.recording_title) + " & " + Strings.Get(R.string.snapshot_title));
                        }
                        if (fragment.videoContainer != null) {
                            fragment.camView = null;
                            fragment.videoContainer.clear();
                        }
                        if (fragment.fullscreenLayout != null) {
                            fragment.fullscreenLayout.setVisibility(View.GONE);
                            fragment.fullscreen = false;
                        }
                    }
                } else {
                    fragment.invokeAction("GoBackwards");
                }
            }
        }
    }

    private final static class GoClickListener extends WeakOnClickListener<IpcRecordingsFragment> {
        public GoClickListener(IpcRecordingsFragment reference) {
            super(reference);
        }

        @Override
        public void onClick(@NonNull View v, @Nullable IpcRecordingsFragment fragment) {
            if (fragment != null && fragment.goButton != null && fragment.goButton.getTag() instanceof DahuaTime && fragment.searchButton != null) {
                DahuaTime time = (DahuaTime) fragment.goButton.getTag();
                fragment.hideSearchPanel();
                // The search button then shows the chosen day as a long date in the German locale,
                // so the user can see which day the collapsed panel holds.
                fragment.searchButton.setText(DateUtil.ToLongDateString(time.toDate(), Locale.GERMANY));
                fragment.retrieveForDate((DahuaTime) v.getTag());
            }
        }
    }

    private final static class LastHourClickListener extends WeakOnClickListener<IpcRecordingsFragment> {
        public LastHourClickListener(IpcRecordingsFragment reference) {
            super(reference);
        }

        @Override
        public void onClick(@NonNull View v, @Nullable IpcRecordingsFragment fragment) {
            if (fragment != null) {
                long curr = System.currentTimeMillis();
                // Adds the default zone's offset so the pickers show local time. For example, at
                // 14:35 local time "to" becomes 14:35 and "from" becomes 13:35.
                final int offset = TimeZone.getDefault().getOffset(curr);
                TimeSpan rightNow = TimeSpan.FromMilliseconds(curr + offset);
                int currentHour = rightNow.getHours();
                int currentMinute = rightNow.getMinutes();
                if (fragment.toTimePicker != null) {
                    fragment.toTimePicker.setCurrentHour(currentHour);
                    fragment.toTimePicker.setCurrentMinute(currentMinute);
                }
                if (fragment.fromTimePicker != null) {
                    // The range never goes before midnight. At 00:20 the range is 00:00 to 00:20,
                    // because both hour and minute of "from" drop to 0.
                    fragment.fromTimePicker.setCurrentHour(currentHour < 1 ? 0 : currentHour - 1);
                    fragment.fromTimePicker.setCurrentMinute(currentHour < 1 ? 0 : currentMinute);
                }
                if (fragment.goButton != null) {
                    // performClick runs GoClickListener, which needs the go button's tag, so this
                    // works only after a date has been selected.
                    fragment.goButton.performClick();
                }
            }
        }
    }

    private final static class RecordClickListener extends WeakOnClickListener<IpcRecordingsFragment> implements RecordingRowArrayAdapter.OnRowClickListener {
        public RecordClickListener(IpcRecordingsFragment reference) {
            super(reference);
        }

        @Override
        public void onClick(@NonNull View v, @Nullable IpcRecordingsFragment fragment) {
            if (fragment != null && v.getTag() instanceof RecordFileResult) {
                final RecordFileResult entry = (RecordFileResult) v.getTag();
                if (entry != null) {
                    if (entry.isBackward()) {
                        if (entry.hasReachedLimit()) {
                            fragment.hideSearchPanel();
                            // The span is negative, and one hour longer than the marker's expand
                            // interval. For example, an interval of 2 gives a 3-hour span that
                            // ends at the marker's current time.
                            int backwardSpanHours = -entry.getExpandInterval() - 1;
                            fragment.retrieveSpan(entry.getCurrent(), TimeSpan.FromHours(backwardSpanHours));
                        }
                    } else if (entry.isForward()) {
                        if (entry.hasReachedLimit()) {
                            fragment.hideSearchPanel();
                            int forwardSpanHours = entry.getExpandInterval() + 1;
                            fragment.retrieveSpan(entry.getCurrent(), TimeSpan.FromHours(forwardSpanHours));
                        }
                    } else {
                        // The mode button is updated silently, so its own listener does not
                        // restart playback a second time.
                        final boolean isSnapshot = entry.isSnapshot();
                        if (fragment.timelineView != null) {
                            fragment.timelineView.setInRecordMode(!isSnapshot);
                            if (fragment.recordTypeButton != null) {
                                fragment.recordTypeButton.setCheckedSilently(!isSnapshot);
                            }
                        }
                        fragment.indexOffset = 0f;
                        if (!isSnapshot) {
                            fragment.recordIndex = fragment.recordResults.indexOf(entry);
                            if (fragment.previousButton != null) {
                                fragment.previousButton.setEnabled(fragment.hasPreviousRecord());
                            }
                            if (fragment.nextButton != null) {
                                fragment.nextButton.setEnabled(fragment.hasNextRecord());
                            }
                            fragment.startRecordPlayback(entry, null);
                        } else {
                            fragment.snapshotIndex = fragment.snapshotResults.indexOf(entry);
                            if (fragment.previousButton != null) {
                                fragment.previousButton.setEnabled(fragment.hasPreviousSnapshot());
                            }
                            if (fragment.nextButton != null) {
                                fragment.nextButton.setEnabled(fragment.hasNextSnapshot());
                            }
                            fragment.showSnapshot(entry);
                        }
                    }
                }
            }
        }

        @Override
        public boolean onLongClick(@NonNull View v) {
            final RecordFileResult entry = (RecordFileResult) v.getTag();
            if (entry != null && !entry.isBackward() && !entry.isForward()) {
                IpcRecordingsFragment fragment = this.getReference();
                if (fragment != null) {
                    List<String> items = new ArrayList<>();
                    items.add(Strings.Get(R.string.download_record_contextMenu));

                    Popup.Show(v, true, entry, 16.0F, android.R.color.white, items, new ContextMenuClickListener(fragment));
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Queries the device for recordings and optionally snapshots, in one of two modes. In date
     * mode it covers a whole picked day range; in span mode it extends an existing result list
     * backwards or forwards. Results collect in foundRecords off the main thread and are applied
     * in runOnMainThread.
     */
    private final static class RetrieveRecordingsTask extends ReportingSimpleAsyncTask<IpcRecordingsFragment, DahuaTime, Integer> implements de.quadato.common.threading.Runnable<Integer> {
        /**
         * Checked in initialize, so a task built without a fragment or a busy flag never runs.
         */
        private final boolean invalidArgs;
        private final AtomicBoolean busyFlag;
        private final List<FileRecord> foundRecords = new ArrayList<>();
        private int startHour;
        private int startMinute;
        private int endHour;
        private int endMinute;
        /**
         * Null selects date mode. true means the span is negative and reaches into the past from
         * the start time; false means it reaches forward.
         */
        private final Boolean reverseSpan;
        private TimeSpan span;
        private DahuaTime spanStart;
        private DahuaTime rangeStart;
        private DahuaTime rangeEnd;

        /**
         * Date-mode constructor. The time range is read from the pickers in initialize.
         */
        public RetrieveRecordingsTask(IpcRecordingsFragment reference, AtomicBoolean busyFlag) {
            super(reference);
            this.invalidArgs = reference == null || busyFlag == null;
            this.busyFlag = busyFlag;
            this.reverseSpan = null;
        }

        /**
         * Span-mode constructor. A zero span counts as forward, because only a negative total sets
         * reverseSpan.
         */
        public RetrieveRecordingsTask(IpcRecordingsFragment reference, AtomicBoolean busyFlag, @NonNull TimeSpan span) {
            super(reference);
            this.invalidArgs = reference == null || busyFlag == null;
            this.busyFlag = busyFlag;
            this.span = span;
            this.reverseSpan = span.getTotalMilliseconds() < 0;
        }

        @Override
        public boolean initialize(@Nullable IpcRecordingsFragment reference) {
            if (reference == null || this.invalidArgs) {
                return false;
            }
            reference.retrievalActive = true;
            reference.retrieveCompleted = false;

            if (this.reverseSpan == null) {
                if (reference.fromTimePicker != null) {
                    this.startHour = reference.fromTimePicker.getCurrentHour();
                    this.startMinute = reference.fromTimePicker.getCurrentMinute();
                }
                if (reference.toTimePicker != null) {
                    this.endHour = reference.toTimePicker.getCurrentHour();
                    this.endMinute = reference.toTimePicker.getCurrentMinute();
                }
            }

            if (reference.searchBusyLayout != null) {
                reference.searchBusyLayout.setBusy(true);
            }
            if (reference.calendarView != null) {
                reference.calendarView.setAllowUserSelection(false);
            }
            if (reference.progressBar != null) {
                // Starts at 1 rather than 0, so the bar shows something before the first progress
                // report.
                reference.progressBar.setProgress(1);
                reference.progressBar.setVisibility(View.VISIBLE);
            }
            if (reference.mediaFilterLayout != null) {
                reference.mediaFilterLayout.setVisibility(View.GONE);
            }
            if (reference.recordTypeButton != null) {
                reference.recordTypeButton.setVisibility(View.GONE);
            }
            if (reference.noRecordingsLayout != null) {
                reference.noRecordingsLayout.setVisibility(View.GONE);
            }
            return true;
        }

        @Override
        public void progressChanged(@Nullable IpcRecordingsFragment reference, @Nullable Integer progressPercent) {
            if (reference != null && reference.progressBar != null && progressPercent != null) {
                reference.progressBar.setProgress(progressPercent);
                reference.progressBar.invalidate();
            }
        }

        @Override
        public boolean runInBackground(@Nullable IpcRecordingsFragment fragment, @NonNull final DahuaTime... args) {
            if (fragment == null || args.length != 1 || this.isForcedCancelled()) {
                return false;
            }

            DahuaTime startTime, endTime;

            if (this.reverseSpan == null) {
                // Start takes the given day with the "from" picker's hour and minute. End keeps
                // the argument's other fields but takes the "to" hour and minute, with second 59
                // so the whole final minute is included.
                startTime = DahuaTime.Clone(args[0].getDateOnly());
                endTime = DahuaTime.Clone(args[0]);

                startTime.dwHour = this.startHour;
                startTime.dwMinute = this.startMinute;

                endTime.dwHour = this.endHour;
                endTime.dwMinute = this.endMinute;
                endTime.dwSecond = 59;

                // A reversed range is swapped rather than rejected. For example, "from" 18:00 and
                // "to" 06:00 search 06:00 to 18:00:59, since the end keeps second 59.
                if (startTime.isAfter(endTime)) {
                    endTime.dwHour = this.startHour;
                    endTime.dwMinute = this.startMinute;

                    startTime.dwHour = this.endHour;
                    startTime.dwMinute = this.endMinute;
                }
            } else {
                // Forward spans run from the argument to argument plus span. Negative spans end at
                // the argument and start span earlier, so start stays before end in both cases.
                if (this.span.getTotalMilliseconds() > 0) {
                    startTime = DahuaTime.Clone(args[0]);
                    endTime = DahuaTime.Clone(args[0]).add(this.span);
                } else {
                    endTime = DahuaTime.Clone(args[0]);
                    startTime = DahuaTime.Clone(args[0]).add(this.span);
                }
            }

            DahuaLogin login = (DahuaLogin) DahuaSdk.GetLogin(fragment.userProfile, false);

            if (login != null && login.isLoggedIn()) {
                // Audio capability is asked only once per fragment. runOnMainThread and
                // onConfigChanged gate the mute button on it.
                if (fragment.audioEnabled == null) {
                    fragment.audioEnabled = login.getDeviceConfig("AudioInput", null, 0, 1024);
                }
            } else {
                return false;
            }

            // A missing handle is treated as 0 and aborts the query.
            final Long loginHandle = MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
            if (loginHandle == 0) {
                return false;
            }

            MEDIAFILE_IVS_EVENT_INFO[] events = null;
            List<FileRecord> eventRecords = null;
            boolean success = false;
            // Devices without event query support use the plain record query. Devices with it try
            // the event query first and fall back to the plain query when it returns nothing.
            if (!fragment.userProfile.getDeviceType().supportsIVSQuery()) {
                success = queryRecordsAndSnapshots(loginHandle, fragment.snapshotsActivated, startTime, endTime, this.getCancellationToken());
            } else {
                if ((events = NetSDK.QueryEventRecordings(loginHandle, 0, fragment.snapshotsActivated ? 0 : 2, startTime, endTime, 20000, this.getCancellationToken(), this, 25)) != null && events.length > 0) {
                    eventRecords = new ArrayList<>();
                    if (events.length > 0) {
                        for (int j = 0; j < events.length; j++) {
                            DahuaTime st = new DahuaTime(events[j].stuStartTime);
                            DahuaTime et = new DahuaTime(events[j].stuEndTime);
                            // Entries of media type 0 or 2 whose start equals their end have no
                            // duration and are skipped.
                            if ((events[j].nMediaType == 0 || events[j].nMediaType == 2) && st.equals(et)) {
                                continue;
                            }
                            // Entries longer than one day (86,400,000 ms) are dropped; only
                            // entries up to exactly one day are kept.
                            if (et.toDate().getTime() - st.toDate().getTime() <= 86400000L) {
                                eventRecords.add(new FileRecord(events[j]));
                            }
                        }
                        // Overlapping neighbours are trimmed before the entries reach the results.
                        joinAdjacentRecords(eventRecords);
                        this.foundRecords.addAll(CollectionsUtil.GetList(eventRecords));
                    }
                    success = true;
                } else {
                    success = queryRecordsAndSnapshots(loginHandle, fragment.snapshotsActivated, startTime, endTime, this.getCancellationToken());
                    eventRecords = null;
                }
            }
            new StringBuilder().append(this.foundRecords.size()).append(" records and snapshots found.");
            // A non-null eventRecords means the event query returned entries. Those count as success
            // even if every entry was filtered out.
            if (eventRecords != null) {
                success = true;
            }
            if (success) {
                if (this.reverseSpan != null) {
                    // The new outer edge of the loaded range is the start for a backward span and
                    // the end for a forward span. mergeRetrievedRecords moves the matching marker
                    // to it.
                    this.spanStart = MiscUtil.GetValueOrDefault(this.reverseSpan, false) ? startTime : endTime;
                } else {
                    this.rangeStart = startTime;
                    this.rangeEnd = endTime;
                }
            }
            return success;
        }

        @Override
        public void runOnMainThread(boolean result, @Nullable IpcRecordingsFragment reference) {
            super.runOnMainThread(result, reference);

            if (reference != null) {
                reference.retrievalActive = false;
                // Counts as completed only when successful and not cancelled. reloadSelectedDate
                // relies on this to repeat an interrupted search.
                reference.retrieveCompleted = result && !this.isCancelled();
                if (reference.muteButton != null) {
                    // Only a confirmed TRUE enables muting. Without audio the button is checked
                    // and disabled. With audio but no saved config, it starts checked, that is,
                    // muted.
                    if (Boolean.TRUE.equals(reference.audioEnabled)) {
                        reference.muteButton.setEnabled(true);
                        reference.muteButton.setCheckedSilently(reference.appConfig == null || reference.appConfig.getMute());
                    } else {
                        reference.muteButton.setEnabled(false);
                        reference.muteButton.setCheckedSilently(true);
                    }
                }
                // The filter and the record/snapshot toggle reappear only when snapshots were part
                // of the search.
                if (reference.snapshotsActivated) {
                    if (reference.mediaFilterLayout != null) {
                        reference.mediaFilterLayout.setVisibility(View.VISIBLE);
                    }
                    if (reference.recordTypeButton != null) {
                        reference.recordTypeButton.setVisibility(View.VISIBLE);
                    }
                }
                // Date mode replaces the whole list, while span mode merges into it.
                if (result && !this.isForcedCancelled()) {
                    if (this.reverseSpan == null) {
                        reference.loadSearchResults(this.foundRecords, this.rangeStart, this.rangeEnd);
                    } else {
                        reference.mergeRetrievedRecords(this.foundRecords, this.reverseSpan, this.spanStart);
                    }
                    // The adapter receives every entry first, so a non-default filter is
                    // re-applied afterwards.
                    if (reference.snapshotsActivated && reference.mediaFilter != MediaFilter.ALLMEDIA) {
                        reference.refreshResultList(reference.mediaFilter.getValue());
                    }
                } else {
                    EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.operation_failed)));
                }
                if (reference.searchBusyLayout != null) {
                    reference.searchBusyLayout.setBusy(false);
                }
                if (reference.progressBar != null) {
                    reference.progressBar.setVisibility(View.INVISIBLE);
                }
                if (reference.calendarView != null) {
                    reference.calendarView.setAllowUserSelection(true);
                }
            }
            // Released last, so a new retrieval can start only after the UI has been restored.
            this.busyFlag.set(false);
        }

        @Override
        public void onCancelled() {
            this.forceCancel();
            this.busyFlag.set(false);
            IpcRecordingsFragment fragment = this.getReference();
            if (fragment != null) {
                if (fragment.searchBusyLayout != null) {
                    fragment.searchBusyLayout.setBusy(false);
                }
                if (fragment.calendarView != null) {
                    fragment.calendarView.setAllowUserSelection(true);
                }
                if (fragment.progressBar != null) {
                    fragment.progressBar.setVisibility(View.INVISIBLE);
                }
                if (fragment.mediaFilterLayout != null) {
                    fragment.mediaFilterLayout.setVisibility(View.GONE);
                }
                if (fragment.recordTypeButton != null) {
                    fragment.recordTypeButton.setVisibility(View.GONE);
                }
            }
            super.onCancelled();
        }

        @Override
        public void run(Integer value) {
            this.report(value);
        }

        /**
         * Runs the record query and, when snapshots are activated, the snapshot query. Both add to
         * foundRecords. It returns true when either query produced a non-null result, even an
         * empty one.
         */
        private boolean queryRecordsAndSnapshots(final long loginHandle, boolean snapshotActivated, @NonNull DahuaTime start, @NonNull DahuaTime end, @Nullable final CancellationToken ct) {
            FileRecord[] records, snapshots;

            records = NetSDK.QueryRecordings(loginHandle, 0, start, end, 20000, ct, this, 25);
            if (records != null) {
                List<FileRecord> events = CollectionsUtil.GetList(records);
                joinAdjacentRecords(events);
                this.foundRecords.addAll(events);
            }

            if (snapshotActivated) {
                if ((snapshots = NetSDK.QuerySnapshots(loginHandle, 0, start, end, 20000, ct, this, 25)) != null) {
                    this.foundRecords.addAll(CollectionsUtil.GetList(snapshots));
                }
            } else {
                snapshots = null;
            }
            return records != null || snapshots != null;
        }

        /**
         * Walks the list in order, skipping snapshots without resetting prev. When a recording
         * starts before the previous recording ends, and the overlap is at most 15 s, its start
         * moves to the previous end. Example: prev 10:00:00–10:05:10 and next 10:05:00–10:10:00
         * overlap by 10 s, so the next starts at 10:05:10. Larger overlaps are left as they are.
         */
        private void joinAdjacentRecords(List<FileRecord> eventRecords) {
            FileRecord prev = null;
            for (FileRecord r : eventRecords) {
                if (r.isSnapshot()) {
                    continue;
                }
                if (prev != null) {
                    long et1 = DateUtil.NET_TIME2Date(prev.endtime).getTime();
                    long st1 = DateUtil.NET_TIME2Date(prev.starttime).getTime();
                    long st2 = DateUtil.NET_TIME2Date(r.starttime).getTime();
                    long et2 = DateUtil.NET_TIME2Date(r.endtime).getTime();
                    if (st1 < st2 && et1 < et2 && et1 > st2 && et1 - st2 <= 15000) {
                        r.starttime = prev.endtime;
                    }
                }
                prev = r;
            }
        }
    }

    /**
     * Reacts to the timeline's indicator and sharing-range changes.
     */
    private final static class TimelineClickListener extends DisposableCallback<IpcRecordingsFragment> implements RecordingsTimelineView.OnChangedListener {
        public TimelineClickListener(IpcRecordingsFragment reference) {
            super(reference);
        }

        @Override
        public void indicatorChanged(Date selection) {
            IpcRecordingsFragment fragment = this.getReference();
            new StringBuilder().append("Clicked at: ").append(DateUtil.ToTimeString(selection));
            if (fragment != null && fragment.timelineView != null) {
                if (!fragment.playAtDate(selection, fragment.timelineView.isInRecordMode())) {
                    fragment.selectIndexForDate(selection, fragment.timelineView.isInRecordMode());
                }
            }
        }

        @Override
        public void sharingTimeChanged(int seconds, boolean isMax) {
            IpcRecordingsFragment fragment = this.getReference();
            new StringBuilder().append("Sharing-Time changed to ").append(seconds).append(" sec.");
            if (fragment != null) {
                if (isMax) {
                    fragment.shareSecondsText.setText(Strings.Get(R.string.sharing_max));
                } else {
                    fragment.shareSecondsText.setText(seconds + " " + Strings.Get(R.string.sharing_seconds));
                }
            }
        }
    }

    private final static class DecoratorDataChangeListener extends DisposableCallback<IpcRecordingsFragment> implements RecordingDecorator.OnDataChangedListener {
        public DecoratorDataChangeListener(IpcRecordingsFragment reference) {
            super(reference);
        }

        @Override
        public void onDataChanged(boolean recordsAvailable, int year, int month) {
            IpcRecordingsFragment fragment = this.getReference();
            if (fragment == null || fragment.selectedMonth != month || year != fragment.selectedYear) {
                return;
            }
            if (recordsAvailable && fragment.calendarView != null) {
                fragment.calendarView.invalidateDecorators();
            }
        }
    }

    private static final class DateChangedListener extends DisposableCallback<IpcRecordingsFragment> implements OnDateSelectedListener {
        public DateChangedListener(IpcRecordingsFragment reference) {
            super(reference);
        }

        @Override
        public void onDateSelected(@NonNull CalendarView widget, @NonNull CalendarDay date, boolean selected) {
            IpcRecordingsFragment fragment = this.getReference();
            if (fragment == null || fragment.recordingDecorator == null || !fragment.recordingDecorator.isRecorded(date)) {
                return;
            }
            if (fragment.selectionDecorator != null) {
                fragment.selectionDecorator.setSelectedDay(selected ? date : null);
            }
            if (fragment.calendarView != null) {
                fragment.calendarView.setAllowUserSelection(false);
                fragment.calendarView.invalidateDecorators();
            }
            // When the month's data is cached and the day has no recordings, the results are
            // cleared and the empty notice is shown without querying the device.
            if (selected && fragment.recordingDecorator.hasCachedMonth(date.getYear(), date.getMonth()) && !fragment.recordingDecorator.isRecorded(date.getYear(), date.getMonth(), date.getDay())) {
                fragment.hideSearchPanel();
                if (fragment.searchButton != null) {
                    fragment.searchButton.setText(DateUtil.ToLongDateString(new DahuaTime(date.getDate()).toDate(), Locale.GERMANY));
                }
                if (fragment.recordingAdapter != null) {
                    fragment.recordingAdapter.clear();
                }
                if (fragment.recordResults != null) {
                    fragment.recordResults.clear();
                }
                if (fragment.snapshotResults != null) {
                    fragment.snapshotResults.clear();
                }
                if (fragment.noRecordingsLayout != null) {
                    fragment.noRecordingsLayout.setVisibility(View.VISIBLE);
                }
                return;
            }
            // A deselection passes null, which clears the results and resets the search button
            // text.
            fragment.applySearchTime(selected ? new DahuaTime(date.getDate()) : null);
        }
    }

    private static final class MonthChangedListener extends DisposableCallback<IpcRecordingsFragment> implements OnMonthChangedListener {
        public MonthChangedListener(IpcRecordingsFragment reference) {
            super(reference);
        }

        @Override
        public void onMonthChanged(CalendarView widget, CalendarDay date) {
            IpcRecordingsFragment fragment = this.getReference();
            if (fragment == null || fragment.recordingDecorator == null) {
                return;
            }
            fragment.selectedMonth = date.getMonth();
            fragment.selectedYear = date.getYear();

            fragment.recordingDecorator.getMonthRecords(date.getYear(), date.getMonth());
        }
    }

    private final static class SearchExpandCollapseListener extends WeakOnClickListener<IpcRecordingsFragment> {
        public SearchExpandCollapseListener(IpcRecordingsFragment reference) {
            super(reference);
        }

        @Override
        public void onClick(@NonNull View view, @Nullable IpcRecordingsFragment reference) {
            if (reference != null) {
                reference.toggleSearchExpanded();
            }
        }
    }

    private final static class SnapshotsActivatedOnCheckedChangeListener extends DisposableCallback<IpcRecordingsFragment> implements CompoundButton.OnCheckedChangeListener {
        public SnapshotsActivatedOnCheckedChangeListener(IpcRecordingsFragment reference) {
            super(reference);
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            IpcRecordingsFragment fragment = this.getReference();
            if (fragment != null && fragment.appConfig != null) {
                fragment.appConfig.setSnapshotsActivated(checked);
            }
        }
    }

    private final static class RecordTypeCheckedChangedListener extends WeakOnCheckedChangeListener<IpcRecordingsFragment> {
        public RecordTypeCheckedChangedListener(IpcRecordingsFragment reference) {
            super(reference);
        }

        @Override
        public void onCheckedChanged(@NonNull CheckableImageButton view, boolean checked, @Nullable IpcRecordingsFragment fragment) {
            if (fragment != null && fragment.timelineView != null) {
                fragment.timelineView.setInRecordMode(checked);
                Date selection = fragment.timelineView.getIndicatorDate();
                if (selection == null) {
                    return;
                }
                fragment.applyOrientationLayout(fragment.timelineView.isInRecordMode());
                fragment.snapshotShown = false;
                fragment.stopPlayback();
                if (!fragment.playAtDate(selection, checked)) {
                    fragment.selectIndexForDate(selection, checked);
                }
            }
        }
    }

    private final static class NextPrevClickListener extends WeakOnClickListener<IpcRecordingsFragment> {
        public NextPrevClickListener(IpcRecordingsFragment reference) {
            super(reference);
        }

        @Override
        public void onClick(@NonNull View v, @Nullable IpcRecordingsFragment fragment) {
            if (fragment != null && fragment.timelineView != null) {
                if (fragment.timelineView.isInRecordMode()) {
                    if (v.getId() == R.id.imbNext && fragment.hasNextRecord()) {
                        fragment.nextRecord();
                    } else if (v.getId() == R.id.imbPrevious && fragment.hasPreviousRecord()) {
                        fragment.previousRecord();
                    }
                    if (fragment.nextButton != null) {
                        fragment.nextButton.setEnabled(fragment.hasNextRecord());
                    }
                    if (fragment.previousButton != null) {
                        fragment.previousButton.setEnabled(fragment.hasPreviousRecord());
                    }
                } else {
                    if (v.getId() == R.id.imbNext && fragment.hasNextSnapshot()) {
                        fragment.nextSnapshot();
                    } else if (v.getId() == R.id.imbPrevious && fragment.hasPreviousSnapshot()) {
                        fragment.previousSnapshot();
                    }
                    if (fragment.nextButton != null) {
                        fragment.nextButton.setEnabled(fragment.hasNextSnapshot());
                    }
                    if (fragment.previousButton != null) {
                        fragment.previousButton.setEnabled(fragment.hasPreviousSnapshot());
                    }
                }
            }
        }
    }

    private final static class PlayPauseChangeListener extends WeakOnCheckedChangeListener<IpcRecordingsFragment> {
        public PlayPauseChangeListener(IpcRecordingsFragment reference) {
            super(reference);
        }

        @Override
        public void onCheckedChanged(@NonNull CheckableImageButton view, boolean checked, @Nullable IpcRecordingsFragment fragment) {
            if (fragment != null && fragment.camView instanceof CamView.Playback) {
                ((CamView.Playback) fragment.camView).togglePause();
            }
        }
    }

    private final static class MuteClickListener extends WeakOnCheckedChangeListener<IpcRecordingsFragment> {
        public MuteClickListener(IpcRecordingsFragment reference) {
            super(reference);
        }

        @Override
        public void onCheckedChanged(@NonNull CheckableImageButton view, boolean checked, @Nullable IpcRecordingsFragment fragment) {
            if (fragment != null && fragment.camView instanceof CamView.Audio) {
                if (checked) {
                    ((CamView.Audio) fragment.camView).mute();
                } else {
                    ((CamView.Audio) fragment.camView).unMute();
                }
                if (((CamView.Audio) fragment.camView).isMuted() != checked) {
                    fragment.muteButton.setCheckedSilently(!checked);
                    if (fragment.appConfig != null) {
                        fragment.appConfig.setMute(!checked);
                    }
                } else {
                    if (fragment.appConfig != null) {
                        fragment.appConfig.setMute(checked);
                    }
                }
            }
        }
    }

    private final static class FasterClickListener extends WeakOnClickListener<IpcRecordingsFragment> {
        public FasterClickListener(IpcRecordingsFragment reference) {
            super(reference);
        }

        @Override
        public void onClick(@NonNull View v, @Nullable IpcRecordingsFragment fragment) {
            if (fragment != null && fragment.camView != null && !fragment.connecting.get() && fragment.playbackSpeedIndex < playbackSpeedLabels.length - 1 && fragment.camView instanceof CamView.Playback && ((CamView.Playback) fragment.camView).canControlSpeed() && fragment.camView instanceof CamView.Playback.SpeedControl) {
                if (((CamView.Playback.SpeedControl) fragment.camView).playFaster()) {
                    fragment.playbackSpeedIndex++;
                    if (fragment.slowerButton != null) {
                        fragment.slowerButton.setEnabled(true);
                    }
                    if (fragment.fasterButton != null && fragment.playbackSpeedIndex == playbackSpeedLabels.length - 1) {
                        fragment.fasterButton.setEnabled(false);
                    }
                } else {
                    EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.fail)));
                }
            }
        }
    }

    private final static class SlowerClickListener extends WeakOnClickListener<IpcRecordingsFragment> {
        public SlowerClickListener(IpcRecordingsFragment reference) {
            super(reference);
        }

        @Override
        public void onClick(@NonNull View v, @Nullable IpcRecordingsFragment fragment) {
            if (fragment != null && fragment.camView != null && !fragment.connecting.get() && fragment.playbackSpeedIndex > 0 && fragment.camView instanceof CamView.Playback && ((CamView.Playback) fragment.camView).canControlSpeed() && fragment.camView instanceof CamView.Playback.SpeedControl) {
                if (((CamView.Playback.SpeedControl) fragment.camView).playSlower()) {
                    fragment.playbackSpeedIndex--;
                    if (fragment.fasterButton != null) {
                        fragment.fasterButton.setEnabled(true);
                    }
                    if (fragment.slowerButton != null && fragment.playbackSpeedIndex == 0) {
                        fragment.slowerButton.setEnabled(false);
                    }
                } else {
                    EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.fail)));
                }
            }
        }
    }

    private final static class SaveSnapshotClickListener extends WeakOnClickListener<IpcRecordingsFragment> {
        public SaveSnapshotClickListener(IpcRecordingsFragment reference) {
            super(reference);
        }

        @Override
        public void onClick(@NonNull View v, @Nullable IpcRecordingsFragment fragment) {
            if (fragment != null) {
                if (!fragment.snapshotPending.get()) {
                    if (fragment.snapshotShown) {
                        if (fragment.snapshotFile != null) {
                            // The copy runs on a background thread. The result is reported through
                            // EventBus toasts, not directly on views.
                            Async.Start(new WeakRunnable<IpcRecordingsFragment>(fragment) {
                                @Override
                                public void run(@NonNull IpcRecordingsFragment fragment) {
                                    boolean error = false;
                                    // From Android 10 (API 29), the downloaded file is copied into
                                    // the pictures collection, and a null result counts as an
                                    // error. Below that, the bitmap currently shown is re-encoded
                                    // as JPEG at quality 85 into the pictures directory, under the
                                    // downloaded file's name.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        try {
                                            error = FileSystemUtil.CopyTo(fragment.snapshotFile, FileSystemUtil.PICTURES) == null;
                                        } catch (Throwable th) {
                                            th.printStackTrace();
                                            error = true;
                                            new StringBuilder().append("Unexpected error: ").append(th.getMessage());
                                        }
                                    } else {
                                        if (fragment.camView instanceof IPCPlaybackView) {
                                            String dir = FileSystemUtil.GetPicturesDir();
                                            File target = new File(dir, fragment.snapshotFile.getName());
                                            boolean success = false;

                                            try (FileOutputStream fos = new FileOutputStream(target)) {
                                                success = ((IPCPlaybackView) fragment.camView).getBitmap().compress(Bitmap.CompressFormat.JPEG, 85, fos);
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            error = !success;
                                        }
                                    }
                                    if (error) {
                                        EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.download_error_copying_picture)));
                                    } else {
                                        EventBus.getDefault().post(ToastEvent.Create(Strings.Get(R.string.download_finished_message_snapshot)));
                                    }
                                }
                            });
                        }
                    } else {
                        Toast.makeText(fragment.getContext(), Strings.Get(R.string.no_snapshot_chosen), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(fragment.getContext(), Strings.Get(R.string.snapshot_still_loading), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private final static class AspectClickListener extends WeakOnSelectionChangedListener<IpcRecordingsFragment> {
        public AspectClickListener(IpcRecordingsFragment reference) {
            super(reference);
        }

        @Override
        public void onSelectionChanged(@NonNull IpcRecordingsFragment fragment, int oldValue, int newValue) {
            boolean active = newValue == 1;
            if (fragment.camView instanceof CamView.AspectRatio) {
                ((CamView.AspectRatio) fragment.camView).setKeepAspect(active);
            }
            if (fragment.appConfig != null) {
                fragment.appConfig.setKeepAspect(active);
            }
        }
    }

    private final static class MediaFilterOnItemSelectedListener extends DisposableCallback<IpcRecordingsFragment> implements CustomSpinner.OnItemSelectedListener<Object> {
        public MediaFilterOnItemSelectedListener(IpcRecordingsFragment reference) {
            super(reference);
        }

        @Override
        public void onItemSelected(CustomSpinner view, final int position, long id, Object item) {
            IpcRecordingsFragment reference = this.getReference();
            if (reference != null && reference.mediaFilter.getValue() != position && position >= 0 && position < reference.mediaFilterSpinner.getItems().size()) {
                reference.mediaFilter = MediaFilter.fromValue(position);
                if (reference.appConfig != null) {
                    reference.appConfig.setMediaFilter(position);
                }
                reference.searchBusyLayout.setBusy(true);
                reference.postSafe(new WeakRunnable<IpcRecordingsFragment>(reference) {
                    @Override
                    public void run(@NonNull IpcRecordingsFragment fragment) {
                        fragment.refreshResultList(position);
                        fragment.searchBusyLayout.setBusy(false);
                    }
                });
            }
        }
    }

    private final static class SharingClickListener extends WeakOnClickListener<IpcRecordingsFragment> {
        public SharingClickListener(IpcRecordingsFragment reference) {
            super(reference);
        }

        @Override
        public void onClick(@NonNull final View v, @Nullable final IpcRecordingsFragment fragment) {
            if (fragment != null) {
                View root = fragment.getView();
                if (fragment.downloadButton != null && root != null) {
                    // Any tap clears the "new feature" badge for good, even when the permission is
                    // then refused.
                    PersistentSettings.SetSharingNew(false);
                    MiscUtil.UpdateVisibility(root.findViewById(R.id.imgSharingNotify), false);
                    MiscUtil.UpdateVisibility(root.findViewById(R.id.imgSharingNotifyBackground), false);
                    // The request code is the one checked in onRequestPermissionsResult.
                    // Without the permission the tap ends here and has to be repeated after it is
                    // granted.
                    if (!AppPermissions.RequestPermissionsWithDialog(fragment, Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_write_storage, AppPermissions.WRITE_EXTERNAL_STORAGE_PERMISSION)) {
                        return;
                    }
                    if (fragment.timelineView != null) {
                        if (fragment.timelineView.isInRecordMode()) {
                            if (!fragment.recordResults.isEmpty()) {
                                if (!fragment.sharing) {
                                    fragment.enterSharingMode();
                                } else {
                                    final Context context = fragment.getContext();
                                    Date start = fragment.timelineView.getSharingStartDate();
                                    Date end = fragment.timelineView.getSharingEndDate();
                                    if (start != null && end != null) {
                                        // The download is tied to the recording that contains the
                                        // range start, or else the one containing its end. A range
                                        // lying completely in a gap is refused with a toast.
                                        RecordFileResult record = fragment.findRecordContaining(start);
                                        if (record == null) {
                                            record = fragment.findRecordContaining(end);
                                        }
                                        if (record != null) {
                                            // The final true argument asks for a sharing download,
                                            // unlike the context-menu download. Sharing mode is
                                            // left and playback paused only when the work was
                                            // accepted.
                                            if (RecordDownloadBackgroundTask.enqueueWork(record, start, end, true)) {
                                                fragment.exitSharingMode();
                                                if (fragment.camView != null) {
                                                    ((CamView.Playback) fragment.camView).pause();
                                                    if (fragment.playPauseButton != null) {
                                                        fragment.playPauseButton.setCheckedSilently(true);
                                                    }
                                                }
                                            }
                                        } else {
                                            Toast.makeText(context, Strings.Get(R.string.sharing_invalid_record), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                        } else {
                            // Sharing a snapshot needs a finished download that is still
                            // displayed.
                            if (fragment.snapshotPending.get()) {
                                Toast.makeText(fragment.getContext(), Strings.Get(R.string.snapshot_still_loading), Toast.LENGTH_SHORT).show();
                            } else {
                                if (fragment.snapshotShown) {
                                    if (fragment.snapshotFile != null) {
                                        this.shareSnapshot(fragment.getContext(), fragment.snapshotFile.getAbsolutePath());
                                    }
                                } else {
                                    Toast.makeText(fragment.getContext(), Strings.Get(R.string.no_snapshot_chosen), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Shares through the app's FileProvider, whose authority is the package name plus
         * ".provider", and grants the receiver read access to the URI. If anything fails, the file
         * at path is deleted and false is returned.
         */
        private boolean shareSnapshot(Context context, String path) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            try {
                shareIntent.setType("image/jpg");
                File file = new File(path);
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file));
                Intent chooser = Intent.createChooser(shareIntent, Strings.Get(R.string.sharing_title_picture));
                chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                chooser.addFlags(Intent.FLAG_FROM_BACKGROUND);
                chooser.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                chooser.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(chooser);
                return true;
            } catch (Exception e) {
                new StringBuilder().append("Could not start Sharing: ").append(e.getMessage());
                EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.sharing_error_picture)));
                FileSystemUtil.DeleteFile(path);
                return false;
            }
        }
    }

    private final static class UpdateTimerTask extends WeakTimerTask<IpcRecordingsFragment> {
        public UpdateTimerTask(IpcRecordingsFragment reference) {
            super(reference);
        }

        @Override
        public void run(@NonNull IpcRecordingsFragment fragment) {
            if (fragment.camView instanceof CamView.Playback) {
                if (fragment.timelineView != null && fragment.timelineView.isInRecordMode()) {
                    fragment.postSafe(new WeakRunnable<IpcRecordingsFragment>(fragment) {
                        @Override
                        public void run(@NonNull IpcRecordingsFragment fragment) {
                            if (fragment.camView != null) {
                                TimeSpan curTime = ((CamView.Playback) fragment.camView).getTime();
                                if (curTime != null) {
                                    // The view reports its playback time as a span, and the total
                                    // milliseconds are read as an absolute date.
                                    Date date = new Date((long) curTime.getTotalMilliseconds());
                                    if (fragment.positionText != null) {
                                        fragment.positionText.setText(DateUtil.ToTimeString(date));
                                    }
                                    if (fragment.statusText != null) {
                                        if (((CamView.Playback) fragment.camView).hasEnded()) {
                                            fragment.statusText.setText(Strings.Get(R.string.ended));
                                        } else {
                                            String statusText = Strings.Get(R.string.playing);
                                            if (((CamView.Playback) fragment.camView).isPaused()) {
                                                statusText = Strings.Get(R.string.paused);
                                                if (fragment.playPauseButton != null) {
                                                    fragment.playPauseButton.setCheckedSilently(true);
                                                }
                                            } else {
                                                if (fragment.playPauseButton != null) {
                                                    fragment.playPauseButton.setCheckedSilently(false);
                                                }
                                            }
                                            // Normal speed adds an empty label, so only slowed
                                            // playback shows a rate.
                                            statusText += " " + playbackSpeedLabels[fragment.playbackSpeedIndex];
                                            fragment.statusText.setText(statusText);
                                        }
                                    }
                                    if (fragment.timelineView != null) {
                                        fragment.timelineView.setIndicator(date);
                                    }
                                }
                            }
                        }
                    });
                } else {
                    fragment.postSafe(new WeakRunnable<IpcRecordingsFragment>(fragment) {
                        @Override
                        public void run(@NonNull IpcRecordingsFragment fragment) {
                            if (fragment.timelineView == null || !fragment.timelineView.isInRecordMode()) {
                                fragment.stopPlayback();
                            }
                        }
                    });
                }
            }
        }
    }

    private final static class ContextMenuClickListener extends DisposableCallback<IpcRecordingsFragment> implements Popup.OnItemSelectedListener<String> {
        public ContextMenuClickListener(IpcRecordingsFragment reference) {
            super(reference);
        }

        @Override
        public void onItemSelected(String item, @Nullable Object payload) {
            if (item.equals(Strings.Get(R.string.download_record_contextMenu))) {
                final RecordFileResult record = (RecordFileResult) payload;
                if (record != null) {
                    Date start = DateUtil.NET_TIME2Date(record.starttime);
                    Date end = DateUtil.NET_TIME2Date(record.endtime);
                    if (!record.isSnapshot()) {
                        RecordDownloadBackgroundTask.enqueueWork(record, start, end, false);
                    } else {
                        final IpcRecordingsFragment fragment = this.getReference();
                        if (fragment != null) {
                            fragment.queueSnapshot(record, DownloadSnapshotRunnable.SnapshotUsage.DOWNLOAD);
                        }
                    }
                }
            }
        }
    }

    //endregion Listeners

    public void startTimer() {
        // Any previous timer is cancelled first, so at most one timer ticks. The first tick runs
        // immediately, with no initial delay.
        if (this.timer != null) {
            this.timer.cancel();
        }
        this.timer = new Timer();
        this.updateTimerTask = new UpdateTimerTask(this);

        timer.schedule(this.updateTimerTask, 0, 333);
    }

    public void stopTimer() {
        // Disposing the task as well clears its fragment reference, in case a tick was already
        // queued.
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        if (this.updateTimerTask != null) {
            this.updateTimerTask.dispose();
            this.updateTimerTask = null;
        }
    }

    /**
     * Landscape lets the video fill the screen without the title bar. Portrait keeps the video
     * above the controls with the title visible. In landscape, the overlay follows the saved
     * "SHOW_UI" choice, defaulting to shown; in portrait the overlay is always shown.
     */
    private void applyOrientationLayout(boolean record) {
        boolean landscape = this.isLandscape();
        if (this.videoContainer != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
            if (landscape) {
                params.removeRule(RelativeLayout.ABOVE);
            } else {
                params.addRule(RelativeLayout.ABOVE, R.id.controlsLayout);
            }
            videoContainer.setLayoutParams(params);
        }
        if (this.titleBar != null) {
            this.titleBar.setVisibility(landscape ? View.GONE : View.VISIBLE);
        }
        if (record) {
            if (landscape) {
                if (TransientSettings.Get(this, "SHOW_UI", true)) {
                    showRecordingUi();
                } else {
                    hideRecordingUi();
                }
            } else {
                showRecordingUi();
            }
        } else {
            if (landscape) {
                if (TransientSettings.Get(this, "SHOW_UI", true)) {
                    showSnapshotUi();
                } else {
                    hideTimelineUi();
                }
            } else {
                showSnapshotUi();
            }
        }
    }

    /**
     * Hides the timeline, controls and legend for landscape recording playback, but shows the
     * save-snapshot button.
     */
    private void hideRecordingUi() {
        if (this.timelineView != null && this.timelineView.getVisibility() != View.GONE) {
            this.timelineView.setVisibility(View.GONE);
        }

        if (this.controlsLayout != null && this.controlsLayout.getVisibility() != View.GONE) {
            this.controlsLayout.setVisibility(View.GONE);
        }
        if (this.legendLayout != null && this.legendLayout.getVisibility() != View.GONE) {
            this.legendLayout.setVisibility(View.GONE);
        }
        if (this.saveSnapshotButton != null && this.saveSnapshotButton.getVisibility() != View.VISIBLE) {
            this.saveSnapshotButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the full recording controls and hides save-snapshot, which only applies to snapshots.
     * The title changes to the recording title.
     */
    private void showRecordingUi() {
        if (this.timelineView != null && this.timelineView.getVisibility() != View.VISIBLE) {
            this.timelineView.setVisibility(View.VISIBLE);
        }

        if (this.controlsLayout != null && this.controlsLayout.getVisibility() != View.VISIBLE) {
            this.controlsLayout.setVisibility(View.VISIBLE);
        }
        if (this.legendLayout != null && this.legendLayout.getVisibility() != View.VISIBLE) {
            this.legendLayout.setVisibility(View.VISIBLE);
        }
        if (this.titleBar != null) {
            this.titleBar.setText(R.string.recording_title);
        }
        if (this.saveSnapshotButton != null && this.saveSnapshotButton.getVisibility() != View.GONE) {
            this.saveSnapshotButton.setVisibility(View.GONE);
        }
        if (this.muteButton != null && this.muteButton.getVisibility() != View.VISIBLE) {
            this.muteButton.setVisibility(View.VISIBLE);
        }
        if (this.slowerButton != null && this.slowerButton.getVisibility() != View.VISIBLE) {
            this.slowerButton.setVisibility(View.VISIBLE);
        }
        if (this.fasterButton != null && this.fasterButton.getVisibility() != View.VISIBLE) {
            this.fasterButton.setVisibility(View.VISIBLE);
        }
        if (this.playPauseButton != null && this.playPauseButton.getVisibility() != View.VISIBLE) {
            this.playPauseButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the timeline, controls and legend. The playback buttons stay visible, so they reappear
     * when the controls are shown again.
     */
    private void hideTimelineUi() {
        if (this.timelineView != null && this.timelineView.getVisibility() != View.GONE) {
            this.timelineView.setVisibility(View.GONE);
        }

        if (this.controlsLayout != null && this.controlsLayout.getVisibility() != View.GONE) {
            this.controlsLayout.setVisibility(View.GONE);
        }
        if (this.muteButton != null && this.muteButton.getVisibility() != View.VISIBLE) {
            this.muteButton.setVisibility(View.VISIBLE);
        }

        if (this.legendLayout != null && this.legendLayout.getVisibility() != View.GONE) {
            this.legendLayout.setVisibility(View.GONE);
        }

        if (this.slowerButton != null && this.slowerButton.getVisibility() != View.VISIBLE) {
            this.slowerButton.setVisibility(View.VISIBLE);
        }
        if (this.fasterButton != null && this.fasterButton.getVisibility() != View.VISIBLE) {
            this.fasterButton.setVisibility(View.VISIBLE);
        }
        if (this.playPauseButton != null && this.playPauseButton.getVisibility() != View.VISIBLE) {
            this.playPauseButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Snapshot layout: playback buttons become invisible rather than gone, so the controls keep
     * their positions. Mute is removed, save-snapshot is shown, and the title switches to the
     * snapshot title.
     */
    private void showSnapshotUi() {
        if (this.timelineView != null && this.timelineView.getVisibility() != View.VISIBLE) {
            this.timelineView.setVisibility(View.VISIBLE);
        }
        if (this.controlsLayout != null && this.controlsLayout.getVisibility() != View.VISIBLE) {
            this.controlsLayout.setVisibility(View.VISIBLE);
        }
        if (this.muteButton != null && this.muteButton.getVisibility() != View.GONE) {
            this.muteButton.setVisibility(View.GONE);
        }
        if (this.saveSnapshotButton != null && this.saveSnapshotButton.getVisibility() != View.VISIBLE) {
            this.saveSnapshotButton.setVisibility(View.VISIBLE);
        }
        if (this.legendLayout != null && this.legendLayout.getVisibility() != View.VISIBLE) {
            this.legendLayout.setVisibility(View.VISIBLE);
        }
        if (this.slowerButton != null && this.slowerButton.getVisibility() != View.INVISIBLE) {
            this.slowerButton.setVisibility(View.INVISIBLE);
        }
        if (this.fasterButton != null && this.fasterButton.getVisibility() != View.INVISIBLE) {
            this.fasterButton.setVisibility(View.INVISIBLE);
        }
        if (this.playPauseButton != null && this.playPauseButton.getVisibility() != View.INVISIBLE) {
            this.playPauseButton.setVisibility(View.INVISIBLE);
        }
        if (this.titleBar != null) {
            this.titleBar.setText(R.string.snapshot_title);
        }
    }

    /**
     * Repeats the search for the selected day only when a retrieval had started but not completed,
     * and when the decorator returns month data for that day's month.
     */
    private void reloadSelectedDate() {
        if (this.calendarView != null) {
            final CalendarDay date = this.calendarView.getSelectedDate();
            if (date != null && this.recordingDecorator != null &&
                    this.recordingDecorator.getMonthRecords(date.getYear(), date.getMonth()) != null
                    && this.retrievalActive && !this.retrieveCompleted) {
                this.applySearchTime(new DahuaTime(date.getDate()));
            }
        }
    }

    /**
     * Requires a recording selected on the timeline, or else shows a toast. All the hidden buttons
     * and texts are used without null checks, so this assumes the layout provides every one of
     * them.
     */
    private void enterSharingMode() {
        if (this.timelineView != null) {
            if (this.timelineView.canShareRecord()) {
                this.sharing = true;
                this.downloadButton.setActivated(true);
                this.nextButton.setVisibility(View.GONE);
                this.previousButton.setVisibility(View.GONE);
                this.muteButton.setVisibility(View.GONE);
                this.saveSnapshotButton.setVisibility(View.GONE);
                this.recordTypeButton.setVisibility(View.GONE);
                this.aspectButton.setVisibility(View.GONE);
                this.fasterButton.setVisibility(View.GONE);
                this.slowerButton.setVisibility(View.GONE);
                this.shareSecondsText.setVisibility(View.VISIBLE);
                this.shareText.setVisibility(View.VISIBLE);
                this.timelineView.enterSharingState();
            } else {
                Toast.makeText(getContext(), Strings.Get(R.string.sharing_no_record_chosen), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Always shows the navigation and playback buttons again. Save-snapshot stays gone because
     * sharing happens only in record mode, and the type toggle comes back only when snapshots are
     * activated.
     */
    private void exitSharingMode() {
        this.sharing = false;
        this.downloadButton.setActivated(false);
        if (this.timelineView != null) {
            this.timelineView.leaveSharingState();
        }
        this.shareSecondsText.setVisibility(View.GONE);
        this.shareText.setVisibility(View.GONE);
        this.nextButton.setVisibility(View.VISIBLE);
        this.previousButton.setVisibility(View.VISIBLE);
        this.muteButton.setVisibility(View.VISIBLE);
        this.saveSnapshotButton.setVisibility(View.GONE);
        this.aspectButton.setVisibility(View.VISIBLE);
        this.fasterButton.setVisibility(View.VISIBLE);
        this.slowerButton.setVisibility(View.VISIBLE);
        if (snapshotsActivated) {
            this.recordTypeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A selected day opens the time row. A deselected day clears all result lists and resets the
     * search button text.
     */
    private void applySearchTime(@Nullable DahuaTime time) {
        if (time != null) {
            showTimeSelection(time);
        } else {
            if (this.searchButton != null) {
                this.searchButton.setText(Strings.Get(R.string.search));
            }
            if (this.recordingAdapter != null) {
                this.recordingAdapter.clear();
            }
            if (this.recordResults != null) {
                this.recordResults.clear();
            }
            if (this.snapshotResults != null) {
                this.snapshotResults.clear();
            }
            if (this.noRecordingsLayout != null) {
                this.noRecordingsLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the adapter from the two result lists for the given filter position, keeping
     * backward and forward markers whose hasReachedLimit is true. With no entries but a marker
     * present, the empty placeholder row is added so the list still offers expansion.
     */
    private void refreshResultList(int position) {
        if (position < 0) {
            return;
        }
        if (this.recordingAdapter != null) {
            RecordFileResult record = this.recordingAdapter.getFirstLoadMarker();
            RecordFileResult snapshot = this.recordingAdapter.getLastLoadMarker();
            this.recordingAdapter.clear();
            if (record != null && record.hasReachedLimit()) {
                this.recordingAdapter.add(record);
            }
            if (snapshot != null && snapshot.hasReachedLimit()) {
                this.recordingAdapter.add(snapshot);
            }
            if (this.recordResults.isEmpty() && this.snapshotResults.isEmpty()) {
                if (record == null && snapshot == null) {
                    if (this.noRecordingsLayout != null) {
                        this.noRecordingsLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (this.noRecordingsLayout != null) {
                        this.noRecordingsLayout.setVisibility(View.GONE);
                    }
                    this.recordingAdapter.add(RecordFileResult.EMPTY);
                }
            } else {
                if (this.noRecordingsLayout != null) {
                    this.noRecordingsLayout.setVisibility(View.GONE);
                }
                if (position == MediaFilter.ALLMEDIA.getValue()) {
                    this.recordingAdapter.addAll(this.recordResults);
                    this.recordingAdapter.addAll(this.snapshotResults);
                } else if (position == MediaFilter.RECORDS.getValue()) {
                    this.recordingAdapter.addAll(this.recordResults);
                } else if (position == MediaFilter.SNAPSHOTS.getValue()) {
                    this.recordingAdapter.addAll(this.snapshotResults);
                }
            }
        }
    }

    /**
     * Flips the search panel between open and closed, following the searchExpanded flag.
     */
    private void toggleSearchExpanded() {
        if (this.searchExpanded) {
            hideSearchPanel();
        } else {
            showSearchPanel();
        }
    }

    /**
     * Closes both the expanded search and the time row. Hiding the time row also unlocks calendar
     * selection, which DateChangedListener locked, and allows showTimeSelection to run again.
     */
    private void hideSearchPanel() {
        if (this.searchExpandedLayout != null && this.searchExpandedLayout.getVisibility() == View.VISIBLE) {
            this.searchExpandedLayout.setVisibility(View.GONE);
            this.searchExpanded = false;
        }
        if (this.timeLayout != null && this.timeLayout.getVisibility() == View.VISIBLE) {
            this.timeLayout.setVisibility(View.GONE);
            this.timeSelectionShown = false;
            this.calendarView.setAllowUserSelection(true);
        }
        if (this.snapshotsActivatedLayout != null) {
            this.snapshotsActivatedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only acts when the panel is hidden. Opening it resets the range to the whole day, 00:00 to
     * 23:59.
     */
    private void showSearchPanel() {
        if (this.searchExpandedLayout != null && this.searchExpandedLayout.getVisibility() == View.GONE) {
            if (this.fromTimePicker != null) {
                this.fromTimePicker.setCurrentHour(0);
                this.fromTimePicker.setCurrentMinute(0);
            }
            if (this.toTimePicker != null) {
                this.toTimePicker.setCurrentHour(23);
                this.toTimePicker.setCurrentMinute(59);
            }
            this.searchExpandedLayout.setVisibility(View.VISIBLE);
            this.searchExpanded = true;
        }
    }

    /**
     * Runs once until hideSearchPanel resets timeSelectionShown, so later calls while the row is
     * open change neither the stored date nor the Last hour button. The date is kept in the Go
     * button's tag for GoClickListener.
     */
    private void showTimeSelection(@NonNull DahuaTime time) {
        if (!this.timeSelectionShown) {
            this.timeSelectionShown = true;
            if (this.timeLayout != null) {
                this.timeLayout.setVisibility(View.VISIBLE);
            }
            if (this.snapshotsActivatedLayout != null) {
                this.snapshotsActivatedLayout.setVisibility(View.VISIBLE);
            }
            if (this.goButton != null) {
                this.goButton.setTag(time);
            }
            if (lastHourButton != null) {
                // Last hour is offered only when the chosen day is today, compared with
                // DateUtil.GetDate on both dates.
                boolean today = DateUtil.GetDate(time.toDate()) == DateUtil.GetDate(CalendarDay.today().getDate());
                lastHourButton.setVisibility(today ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Points the index at the gap before the first entry that starts after when, and sets a
     * half-step offset. Example: entries start at 10:00, 11:00 and 12:00, and when is 11:30, so
     * the index becomes 2 with offset 0.5. "Next" then goes to 12:00 and "previous" to 11:00.
     */
    private void selectIndexForDate(Date when, boolean isRecord) {
        if (when == null) {
            return;
        }
        if (isRecord && this.connecting.get()) {
            return;
        }
        int index = 0;
        List<RecordFileResult> searchList = isRecord ? this.recordResults : this.snapshotResults;
        if (searchList != null) {
            for (RecordFileResult record : searchList) {
                long startMS = DateUtil.NET_TIME2Date(record.starttime).getTime();
                if (when.getTime() < startMS) {
                    break;
                }
                index++;
            }
            this.indexOffset = 0.5f;
            if (isRecord) {
                this.recordIndex = index;
                if (this.nextButton != null) {
                    this.nextButton.setEnabled(this.hasNextRecord());
                }
                if (this.previousButton != null) {
                    this.previousButton.setEnabled(this.hasPreviousRecord());
                }
            } else {
                this.snapshotIndex = index;
                if (this.nextButton != null) {
                    this.nextButton.setEnabled(this.hasNextSnapshot());
                }
                if (this.previousButton != null) {
                    this.previousButton.setEnabled(this.hasPreviousSnapshot());
                }
            }
        }
    }

    /**
     * Finds the recording or snapshot at the given time. It plays or shows it and returns true, or
     * clears the view, shows a "no recording/snapshot" status and returns false. In snapshot mode
     * the indicator snaps to the snapshot's own time.
     */
    private boolean playAtDate(Date when, boolean isRecord) {
        if (when == null) {
            return false;
        }
        if (isRecord && this.connecting.get()) {
            return false;
        }
        RecordFileResult result = isRecord ? this.findRecordAt(when) : this.findSnapshotAt(when);
        if (result == null) {
            this.stopPlayback();
            this.snapshotShown = false;
            if (this.camView != null) {
                this.camView.clear();
            }
            if (this.positionText != null) {
                this.positionText.setText(DateUtil.ToTimeString(when));
            }
            if (this.statusText != null) {
                if (isRecord) {
                    this.statusText.setText(Strings.Get(R.string.no_recording));
                } else {
                    this.statusText.setText(Strings.Get(R.string.no_snapshot));
                }
            }
        } else {
            this.indexOffset = 0f;
            if (isRecord) {
                this.recordIndex = this.recordResults.indexOf(result);
                if (this.nextButton != null) {
                    this.nextButton.setEnabled(this.hasNextRecord());
                }
                if (this.previousButton != null) {
                    this.previousButton.setEnabled(this.hasPreviousRecord());
                }
                this.startRecordPlayback(result, new DahuaTime(when));
            } else {
                this.snapshotIndex = this.snapshotResults.indexOf(result);
                if (this.nextButton != null) {
                    this.nextButton.setEnabled(this.hasNextSnapshot());
                }
                if (this.previousButton != null) {
                    this.previousButton.setEnabled(this.hasPreviousSnapshot());
                }
                this.showSnapshot(result);
            }
        }
        if (this.timelineView != null) {
            if (isRecord || result == null) {
                this.timelineView.setIndicator(when);
            } else {
                this.timelineView.setIndicator(DateUtil.NET_TIME2Date(result.starttime));
            }
        }
        return result != null;
    }

    /**
     * Replaces all results with a new date search. Backward and forward markers built from the
     * queried range appear only when their hasReachedLimit is true. With no records, the
     * placeholder row appears when a marker exists, and otherwise the empty notice.
     */
    private void loadSearchResults(List<FileRecord> records, DahuaTime rangeStart, DahuaTime rangeEnd) {
        if (this.resultsList == null || this.timelineView == null) {
            return;
        }
        this.timelineView.clear();
        if (this.recordingAdapter != null) {
            this.recordingAdapter.clear();
        }
        if (this.recordResults != null) {
            this.recordResults.clear();
        }
        if (this.snapshotResults != null) {
            this.snapshotResults.clear();
        }
        if (records == null || this.recordingAdapter == null || this.recordResults == null || this.snapshotResults == null) {
            return;
        }
        RecordFileResult previousSpan = RecordFileResult.createBackward(rangeStart);
        RecordFileResult nextSpan = RecordFileResult.createForward(rangeEnd);

        List<RecordFileResult> results = new ArrayList<>();
        if (previousSpan.hasReachedLimit()) {
            results.add(previousSpan);
        }
        if (nextSpan.hasReachedLimit()) {
            results.add(nextSpan);
        }

        View noRecordsLayout = this.noRecordingsLayout;
        if (records.isEmpty()) {
            if (!results.isEmpty()) {
                if (noRecordsLayout != null) {
                    noRecordsLayout.setVisibility(View.GONE);
                }
                results.add(RecordFileResult.EMPTY);
                this.recordingAdapter.addAll(results);
            } else {
                if (noRecordsLayout != null) {
                    noRecordsLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Navigation starts at the first entry of each list.
            this.recordIndex = 0;
            this.snapshotIndex = 0;
            if (noRecordsLayout != null) {
                noRecordsLayout.setVisibility(View.GONE);
            }
            for (FileRecord r : records) {
                results.add(RecordFileResult.copyFrom(r));
            }
            this.recordingAdapter.addAll(results);
            this.distributeResults(results);
            if (this.timelineView != null && this.calendarView != null) {
                // The timeline is re-anchored to the calendar's selected day before the intervals
                // are added.
                this.timelineView.setStartDate(this.calendarView.getSelectedDate().getDate());
                List<DahuaRecordingInterval> intervals = new ArrayList<>();
                for (FileRecord r : records) {
                    intervals.add(new DahuaRecordingInterval(r));
                }
                this.timelineView.addAllAfter(intervals, false);
            }
        }
    }

    /**
     * Adds the results of a span retrieval to the existing list. The marker on the extended side
     * moves to the new edge and stays listed only while its hasReachedLimit holds. Entries are
     * added to the adapter, the lists and the timeline, and the indices then follow the entries
     * that were current before.
     */
    private void mergeRetrievedRecords(List<FileRecord> records, boolean before, DahuaTime marker) {
        if (this.resultsList == null || this.timelineView == null || records == null || this.recordingAdapter == null) {
            return;
        }
        RecordFileResult oldFirst = this.recordingAdapter.getFirstLoadMarker();
        RecordFileResult oldLast = this.recordingAdapter.getLastLoadMarker();
        RecordFileResult conRecord = null, conSnapshot = null;

        // Remembers the current entries themselves, because inserting into the sorted lists shifts
        // the numeric indices.
        if (this.recordIndex >= 0 && this.recordIndex < this.recordResults.size()) {
            conRecord = this.recordResults.get(this.recordIndex);
        }
        if (this.snapshotIndex >= 0 && this.snapshotIndex < this.snapshotResults.size()) {
            conSnapshot = this.snapshotResults.get(this.snapshotIndex);
        }

        if (before) {
            if (oldFirst != null) {
                this.recordingAdapter.remove(oldFirst);
                oldFirst.updateCurrent(marker);
                if (oldFirst.hasReachedLimit()) {
                    this.recordingAdapter.add(oldFirst);
                }
            }
        } else {
            if (oldLast != null) {
                this.recordingAdapter.remove(oldLast);
                oldLast.updateCurrent(marker);
                if (oldLast.hasReachedLimit()) {
                    this.recordingAdapter.add(oldLast);
                }
            }
        }
        // An empty batch only updates the marker. The empty notice appears only when nothing at
        // all is left in the adapter.
        if (records.size() <= 0) {
            if (this.recordingAdapter.getFirstLoadMarker() == null && this.recordingAdapter.getLastLoadMarker() == null &&
                    this.recordingAdapter.isEmpty()) {
                this.recordingAdapter.clear();
                this.recordResults.clear();
                this.snapshotResults.clear();
                if (this.noRecordingsLayout != null) {
                    this.noRecordingsLayout.setVisibility(View.VISIBLE);
                }
            }
            return;
        }
        // The placeholder is dropped, because real entries are about to arrive.
        if (!this.recordingAdapter.isEmpty() && this.recordingAdapter.indexOf(RecordFileResult.EMPTY) != -1) {
            this.recordingAdapter.remove(RecordFileResult.EMPTY);
        }

        List<RecordFileResult> results = new ArrayList<>();
        // A recording that continues an existing one has only been merged into it, so it is not
        // added a second time.
        FileRecord boundaryRecord = this.mergeBoundaryRecord(records, before);
        for (FileRecord r : records) {
            if (r != boundaryRecord) {
                results.add(RecordFileResult.copyFrom(r));
            }
        }
        this.recordingAdapter.addAll(results);
        this.distributeResults(results);

        if (this.timelineView != null) {
            List<DahuaRecordingInterval> intervals = new ArrayList<>();
            for (FileRecord r : records) {
                intervals.add(new DahuaRecordingInterval(r));
            }
            // The timeline receives every interval, including the merged boundary recording,
            // before or after its current content.
            if (before) {
                this.timelineView.addAllBefore(intervals, true);
            } else {
                this.timelineView.addAllAfter(intervals, true);
            }
        }
        if (conRecord != null) {
            this.recordIndex = this.recordResults.indexOf(conRecord);
        } else {
            this.recordIndex = 0;
        }
        if (conSnapshot != null) {
            this.snapshotIndex = this.snapshotResults.indexOf(conSnapshot);
        } else {
            this.snapshotIndex = 0;
        }
        // After loading later entries, the list scrolls to its last record.
        if (this.resultsList != null && !before) {
            this.resultsList.smoothScrollToPosition(this.recordingAdapter.getRecordCount() - 1);
        }
    }

    /**
     * Picks the new batch's recording nearest the join: the last non-snapshot when loading
     * earlier, the first when loading later. If its file name equals the adapter's or
     * recordResults' edge recording, that edge entry's start (earlier) or end (later) is widened
     * to match. The batch record is returned only when such a merge happened.
     */
    private FileRecord mergeBoundaryRecord(final List<FileRecord> records, final boolean before) {
        boolean success = false;
        FileRecord boundaryRecord = null;

        if (before) {
            for (int i = records.size() - 1; i >= 0; i--) {
                if (!records.get(i).isSnapshot()) {
                    boundaryRecord = records.get(i);
                    break;
                }
            }
        } else {
            for (FileRecord record : records) {
                if (!record.isSnapshot()) {
                    boundaryRecord = record;
                    break;
                }
            }
        }

        if (boundaryRecord != null) {
            NET_RECORDFILE_INFO compareRecord;
            if (this.recordingAdapter.getRecordCount() > 0) {
                if (before) {
                    compareRecord = this.recordingAdapter.findFirstRecord();
                } else {
                    compareRecord = this.recordingAdapter.findLastRecord();
                }
                if (compareRecord != null) {
                    if (Arrays.equals(boundaryRecord.filename, compareRecord.filename)) {
                        if (before) {
                            compareRecord.starttime = boundaryRecord.starttime;
                        } else {
                            compareRecord.endtime = boundaryRecord.endtime;
                        }
                        success = true;
                    }
                }
            }
            if (this.recordResults.size() > 0) {
                if (before) {
                    compareRecord = this.recordResults.get(0);
                } else {
                    compareRecord = this.recordResults.get(this.recordResults.size() - 1);
                }
                if (Arrays.equals(boundaryRecord.filename, compareRecord.filename)) {
                    if (before) {
                        compareRecord.starttime = boundaryRecord.starttime;
                    } else {
                        compareRecord.endtime = boundaryRecord.endtime;
                    }
                    success = true;
                }
            }
        }

        // Null tells the caller nothing was merged and every record is added.
        return success ? boundaryRecord : null;
    }

    /**
     * Starts a full-day search unless a retrieval is already running. Indices go to -1, results
     * are cleared, and the snapshots checkbox is read now, so the query uses the current choice.
     */
    private void retrieveForDate(final DahuaTime date) {
        if (!this.retrievingRecordings.getAndSet(true)) {
            this.recordIndex = -1;
            this.snapshotIndex = -1;
            if (this.calendarView != null) {
                this.calendarView.setAllowUserSelection(false);
            }
            if (this.recordingAdapter != null) {
                this.recordingAdapter.clear();
            }
            if (this.recordResults != null) {
                this.recordResults.clear();
            }
            if (this.snapshotResults != null) {
                this.snapshotResults.clear();
            }
            if (this.snapshotsActivatedCheckBox != null) {
                this.snapshotsActivated = this.snapshotsActivatedCheckBox.isChecked();
            }

            this.retrieveTask = new RetrieveRecordingsTask(this, this.retrievingRecordings);
            this.retrieveTask.executeOnExecutor(Executors.ASYNC_EXECUTOR, date);
        }
    }

    /**
     * Extends the results from start by span, unless a retrieval is running. Null arguments are
     * ignored.
     */
    private void retrieveSpan(final DahuaTime start, TimeSpan span) {
        if (start == null || span == null) {
            return;
        }
        if (!this.retrievingRecordings.getAndSet(true)) {
            if (this.calendarView != null) {
                this.calendarView.setAllowUserSelection(false);
            }
            DahuaTime end = start.add(span);
            // A span crossing midnight is cut at the day boundary
            if (!end.getDateOnly().equals(start.getDateOnly())) {
                if (span.isPositive()) {
                    // Example: start 22:30 with +3 h ends past midnight, so the end becomes
                    // 23:59:59 and the span 1:29:59. Start 01:00 with -3 h is cut at 00:00:00,
                    // giving a span of -1:00:00.
                    end = DahuaTime.Clone(start);
                    end.dwHour = 23;
                    end.dwMinute = 59;
                    end.dwSecond = 59;
                    span = end.substract(start);
                } else {
                    end = DahuaTime.Clone(start);
                    end.dwHour = 0;
                    end.dwMinute = 0;
                    end.dwSecond = 0;
                    span = start.substract(end).negate();
                }
            }
            this.retrieveTask = new RetrieveRecordingsTask(this, this.retrievingRecordings, span);
            this.retrieveTask.executeOnExecutor(Executors.ASYNC_EXECUTOR, start);
        }
    }

    /**
     * Puts each real entry into the record or snapshot list. Placeholders and markers are skipped,
     * and contains prevents an entry from being added twice.
     */
    private void distributeResults(@NonNull Collection<? extends RecordFileResult> results) {
        for (RecordFileResult r : results) {
            if (r.isEmpty()) {
                continue;
            }
            if (r.isBackward() || r.isForward()) {
                continue;
            }
            if (r.isSnapshot()) {
                if (!this.snapshotResults.contains(r)) {
                    this.snapshotResults.add(r);
                }
            } else {
                if (!this.recordResults.contains(r)) {
                    this.recordResults.add(r);
                }
            }
        }
    }

    /**
     * Finds the snapshot whose start lies closest to when, among snapshots whose time window
     * contains when once it has been widened by a margin on each side.
     */
    @Nullable
    private RecordFileResult findSnapshotAt(Date when) {
        long diff = 0;
        long shortest = Integer.MAX_VALUE;
        RecordFileResult closest = null;
        for (RecordFileResult record : this.snapshotResults) {
            long start = DateUtil.NET_TIME2Date(record.starttime).getTime();
            long end = DateUtil.NET_TIME2Date(record.endtime).getTime();
            if (this.timelineView != null) {
                // The margin grows with the timeline scale as scale × 50,000 ms, so at scale 1 a
                // snapshot can be hit 50 s before or after it.
                long margin = (int) (this.timelineView.getScale() * 5000.0F * 10.0F);
                start -= margin;
                end += margin;
            }
            if (when.getTime() < start || when.getTime() > end) {
                continue;
            }
            diff = Math.abs(when.getTime() - DateUtil.NET_TIME2Date(record.starttime).getTime());
            if (diff < shortest) {
                shortest = diff;
                closest = record;
            }
        }
        return closest;
    }

    /**
     * Walks the records in list order. The first record containing when is a match, and among the
     * records directly following it that also contain when, the one ending earliest wins. The
     * search stops at the first record after a match that does not contain when.
     */
    @Nullable
    private RecordFileResult findRecordAt(Date when) {
        RecordFileResult bestMatch = null;
        for (RecordFileResult record : this.recordResults) {
            long start = DateUtil.NET_TIME2Date(record.starttime).getTime();
            long end = DateUtil.NET_TIME2Date(record.endtime).getTime();
            if (bestMatch == null) {
                if (when.getTime() < start || when.getTime() > end) {
                    continue;
                }
                bestMatch = record;
            } else {
                if (when.getTime() >= start && when.getTime() <= end) {
                    long bestMS = DateUtil.NET_TIME2Date(bestMatch.endtime).getTime();
                    if (end < bestMS) {
                        bestMatch = record;
                    }
                } else {
                    return bestMatch;
                }
            }
        }
        return bestMatch;
    }

    /**
     * Returns the first record, in list order, whose start and end both include when, edges
     * counting. This version is used for sharing ranges.
     */
    private RecordFileResult findRecordContaining(Date when) {
        if (this.recordResults != null) {
            long ms = when.getTime();
            for (RecordFileResult record : this.recordResults) {
                long start = DateUtil.NET_TIME2Date(record.starttime).getTime();
                long end = DateUtil.NET_TIME2Date(record.endtime).getTime();
                if (start <= ms && ms <= end) {
                    return record;
                }
            }
        }
        return null;
    }

    /**
     * After a half-step, stepping back clears the offset and decrements the index. Example: index
     * 2 with offset 0.5 shows entry 1. The caller checks hasPreviousSnapshot first, so the index
     * never drops below 0.
     */
    private void previousSnapshot() {
        if (this.indexOffset > 0f) {
            this.indexOffset = 0f;
        }
        this.showSnapshot(this.snapshotResults.get(--this.snapshotIndex));
    }

    /**
     * After a half-step, the entry at the current index is already the next one, so only the
     * offset is cleared. Otherwise the index advances by one.
     */
    private void nextSnapshot() {
        if (this.indexOffset > 0f) {
            this.indexOffset = 0f;
        } else {
            this.snapshotIndex++;
        }
        this.showSnapshot(this.snapshotResults.get(this.snapshotIndex));
    }

    private void previousRecord() {
        if (this.indexOffset > 0f) {
            this.indexOffset = 0f;
        }
        this.startRecordPlayback(this.recordResults.get(--this.recordIndex), null);
    }

    /**
     * Same stepping as nextSnapshot. Example: index 2 with offset 0.5 plays entry 2 and leaves the
     * offset at 0.
     */
    private void nextRecord() {
        if (this.indexOffset > 0f) {
            this.indexOffset = 0f;
        } else {
            this.recordIndex++;
        }
        this.startRecordPlayback(this.recordResults.get(this.recordIndex), null);
    }

    /**
     * The offset counts as half an entry. Index 0 with offset 0.5 gives -0.5, so there is no
     * previous entry before the first.
     */
    private boolean hasPreviousSnapshot() {
        return this.snapshotIndex - this.indexOffset > 0;
    }

    private boolean hasNextSnapshot() {
        return this.snapshotIndex - this.indexOffset < this.snapshotResults.size() - 1;
    }

    private boolean hasPreviousRecord() {
        return this.recordIndex - this.indexOffset > 0;
    }

    /**
     * Example: three records at index 2 with no offset gives 2 < 2, which is false, so the last
     * record has no next.
     */
    private boolean hasNextRecord() {
        return this.recordIndex - this.indexOffset < this.recordResults.size() - 1;
    }

    /**
     * Ignored while connecting is set. It stops current playback, moves the timeline indicator to
     * the start point, and starts the view 500 ms later through StartRecordRunnable.
     */
    private void startRecordPlayback(FileRecord recording, @Nullable NET_TIME time) {
        if (this.connecting.getAndSet(true)) {
            return;
        }
        this.stopPlayback();
        if (recording != null) {
            // A requested time less than 10 s after the record start, or before it, starts at the
            // record start instead. For example, a tap at 10:00:07 on a record starting at
            // 10:00:00 plays from 10:00:00.
            if (time != null && TimeSpan.FromMilliseconds(DateUtil.NET_TIME2Date(time).getTime() - DateUtil.NET_TIME2Date(recording.starttime).getTime()).getTotalSeconds() < 10.0) {
                time = recording.starttime;
            }
            DahuaTime startTime;
            if (time == null) {
                startTime = new DahuaTime(recording.starttime);
            } else {
                startTime = new DahuaTime(time);
            }
            if (this.timelineView != null) {
                if (!this.timelineView.isVisible(startTime.toDate())) {
                    this.timelineView.centerIndicator(startTime.toDate());
                }
                this.timelineView.setIndicator(startTime.toDate());
            }
            this.postSafeDelayed(new StartRecordRunnable(this, recording, startTime), 500);
        }
    }

    /**
     * Delayed step that opens full-screen playback of a recording between the chosen start and the
     * record's end.
     */
    private final static class StartRecordRunnable extends WeakRunnable<IpcRecordingsFragment> {
        private final DahuaTime startTime;
        private final DahuaTime endTime;

        public StartRecordRunnable(IpcRecordingsFragment reference, FileRecord recording, DahuaTime startTime) {
            super(reference);
            // Copies both times, so later changes to the caller's objects cannot move the period.
            this.startTime = new DahuaTime(startTime);
            this.endTime = new DahuaTime(recording.endtime);
        }

        @Override
        public void run(@NonNull IpcRecordingsFragment fragment) {
            // The user may have switched to snapshots during the 500 ms delay. In that case
            // nothing starts and the connecting flag is released.
            if (fragment.timelineView == null || !fragment.timelineView.isInRecordMode()) {
                fragment.connecting.set(false);
                return;
            }
            fragment.snapshotShown = false;
            if (fragment.fullscreenLayout != null && fragment.fullscreenLayout.getVisibility() != View.VISIBLE) {
                fragment.fullscreenLayout.setVisibility(View.VISIBLE);
            }
            fragment.applyOrientationLayout(true);
            fragment.fullscreen = true;
            // While orientation is locked, the container is rebuilt with a new view, since the
            // layout is about to be allowed to rotate.
            if (fragment.isOrientationLocked()) {
                EventBus.getDefault().post(new OrientationLockEvent(false));
                fragment.videoContainer.clear();
                fragment.camView = new IPCPlaybackView(fragment.getContext());
                fragment.videoContainer.addView(fragment.camView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            if (fragment.timelineView != null) {
                if (fragment.timelineView.getIndicator() == null) {
                    fragment.timelineView.centerIndicator(DateUtil.NET_TIME2Date(this.startTime));
                }
                new StringBuilder().append("Scale=").append(fragment.timelineView.getScale());
            }
            if (fragment.dateText != null) {
                fragment.dateText.setText(DateUtil.ToString(DateUtil.NET_TIME2Date(this.startTime), "EEEE, dd.MM. yyyy", Locale.GERMANY));
            }
            if (fragment.positionText != null) {
                fragment.positionText.setText(DateUtil.ToTimeString(DateUtil.NET_TIME2Date(this.startTime)));
            }

            if (!this.startTime.equals(this.endTime)) {
                fragment.onCamRequestStart();
                if (fragment.videoContainer == null) {
                    fragment.connecting.set(false);
                    return;
                }
                if (fragment.camView == null) {
                    fragment.videoContainer.clear();
                    fragment.camView = new IPCPlaybackView(fragment.getContext());
                    fragment.videoContainer.addView(fragment.camView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                fragment.camView.setCamEventListener(fragment);
                if (fragment.camView instanceof IPCPlaybackView) {
                    ((IPCPlaybackView) fragment.camView).setEndedCallback(fragment);
                }
                fragment.camView.setOnTouchListener(fragment.camTouchListener);
                ((IPCPlaybackView) fragment.camView).setPeriod(this.startTime, this.endTime);
                if (fragment.muteButton != null && fragment.appConfig != null) {
                    if (fragment.appConfig.getMute()) {
                        fragment.muteButton.setCheckedSilently(true);
                        ((IPCPlaybackView) fragment.camView).mute();
                    } else {
                        fragment.muteButton.setCheckedSilently(false);
                        ((IPCPlaybackView) fragment.camView).unMute();
                    }
                }
                if (fragment.aspectButton != null && fragment.appConfig != null) {
                    if (fragment.appConfig.getKeepAspect()) {
                        ((IPCPlaybackView) fragment.camView).setKeepAspect(true);
                        fragment.aspectButton.setValueSilently(1);
                    } else {
                        fragment.aspectButton.setValueSilently(0);
                        ((IPCPlaybackView) fragment.camView).setKeepAspect(false);
                    }
                }
                fragment.postSafeDelayed(new WeakRunnable<IpcRecordingsFragment>(fragment) {
                    @Override
                    public void run(@NonNull IpcRecordingsFragment fragment) {
                        if (fragment.camView != null) {
                            fragment.camView.start();
                        }
                    }
                }, 250);
            } else {
                fragment.connecting.set(false);
                fragment.onCamConnectFailed();
            }
        }
    }

    /**
     * Cancels the update timer, stops the view, disables all playback controls and releases the
     * connecting flag. Callers that start playback call this first.
     */
    private void stopPlayback() {
        stopTimer();
        if (this.camView != null) {
            this.camView.stop();
        }
        if (this.playPauseButton != null) {
            this.playPauseButton.setEnabled(false);
        }
        if (this.slowerButton != null) {
            this.slowerButton.setEnabled(false);
        }
        if (this.fasterButton != null) {
            this.fasterButton.setEnabled(false);
        }
        if (this.muteButton != null) {
            this.muteButton.setEnabled(false);
        }
        if (this.aspectButton != null) {
            this.aspectButton.setEnabled(false);
        }
        this.connecting.set(false);
    }

    /**
     * Only one snapshot loads at a time. A request made while another is pending is kept as the
     * single queued one, replacing any earlier queued request. The first request starts after 10
     * ms.
     */
    private void queueSnapshot(FileRecord snapshot, DownloadSnapshotRunnable.SnapshotUsage usage) {
        if (!this.snapshotPending.getAndSet(true)) {
            this.postSafeDelayed(new StartSnapshotRunnable(this, snapshot, usage), 10);
        } else {
            this.queuedSnapshot = new StartSnapshotRunnable(this, snapshot, usage);
        }
    }

    /**
     * Stops playback, labels date and position with the snapshot time, and centres the timeline on
     * it only when that time is off screen. The download is then queued for display.
     */
    private void showSnapshot(FileRecord snapshot) {
        stopPlayback();
        if (snapshot != null) {
            if (this.dateText != null) {
                this.dateText.setText(DateUtil.ToString(DateUtil.NET_TIME2Date(snapshot.starttime), "EEEE, dd.MM. yyyy", Locale.GERMANY));
            }
            if (this.positionText != null) {
                this.positionText.setText(DateUtil.ToTimeString(DateUtil.NET_TIME2Date(snapshot.starttime)));
            }
            if (this.timelineView != null) {
                DahuaTime snapTime = new DahuaTime(snapshot.starttime);
                if (!this.timelineView.isVisible(snapTime.toDate())) {
                    this.timelineView.centerIndicator(snapTime.toDate());
                }
                this.timelineView.setIndicator(snapTime.toDate());
            }
            this.queueSnapshot(snapshot, DownloadSnapshotRunnable.SnapshotUsage.SHOW);
        }
    }

    /**
     * Starts a snapshot download. For display use, it first sets up the full-screen playback view
     * as a still-image surface.
     */
    private final static class StartSnapshotRunnable extends WeakRunnable<IpcRecordingsFragment> {
        private final FileRecord record;
        private final DownloadSnapshotRunnable.SnapshotUsage usage;

        public StartSnapshotRunnable(IpcRecordingsFragment reference, @NonNull FileRecord record, DownloadSnapshotRunnable.SnapshotUsage usage) {
            super(reference);
            this.record = record;
            this.usage = usage;
        }

        @Override
        public void run(@NonNull IpcRecordingsFragment fragment) {
            if (this.usage == DownloadSnapshotRunnable.SnapshotUsage.SHOW) {
                if (fragment.timelineView == null || fragment.timelineView.isInRecordMode()) {
                    fragment.snapshotPending.set(false);
                    return;
                }
                fragment.snapshotShown = false;
                if (fragment.fullscreenLayout != null && fragment.fullscreenLayout.getVisibility() != View.VISIBLE) {
                    fragment.fullscreenLayout.setVisibility(View.VISIBLE);
                }
                fragment.applyOrientationLayout(false);
                fragment.fullscreen = true;
                if (fragment.isOrientationLocked()) {
                    EventBus.getDefault().post(new OrientationLockEvent(false));
                    fragment.videoContainer.clear();
                    fragment.camView = new IPCPlaybackView(fragment.getContext());
                    fragment.videoContainer.addView(fragment.camView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                if (fragment.timelineView != null) {
                    if (fragment.timelineView.getIndicator() == null) {
                        fragment.timelineView.centerIndicator(DateUtil.NET_TIME2Date(this.record.starttime));
                    }
                    new StringBuilder().append("Scale=").append(fragment.timelineView.getScale());
                }
                if (fragment.statusText != null) {
                    fragment.statusText.setText(Strings.Get(R.string.requesting));
                }
                if (fragment.videoContainer == null) {
                    fragment.snapshotPending.set(false);
                    return;
                }
                if (fragment.camView == null) {
                    fragment.videoContainer.clear();
                    fragment.camView = new IPCPlaybackView(fragment.getContext());
                    fragment.videoContainer.addView(fragment.camView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                fragment.camView.setOnTouchListener(fragment.camTouchListener);
                // Start and end are the same instant, which makes the playback view a still-image
                // period.
                if (fragment.camView instanceof IPCPlaybackView) {
                    ((IPCPlaybackView) fragment.camView).setPeriod(this.record.starttime, this.record.starttime);
                }
                if (fragment.aspectButton != null && fragment.appConfig != null) {
                    if (fragment.appConfig.getKeepAspect()) {
                        ((IPCPlaybackView) fragment.camView).setKeepAspect(true);
                        fragment.aspectButton.setValueSilently(1);
                    } else {
                        fragment.aspectButton.setValueSilently(0);
                        ((IPCPlaybackView) fragment.camView).setKeepAspect(false);
                    }
                }
                Async.Start(new DownloadSnapshotRunnable(fragment, this.record, this.usage, "jpg"));
            } else {
                Async.Start(new DownloadSnapshotRunnable(fragment, this.record, this.usage, "jpg"));
            }
        }
    }

    /**
     * Loads the active IPC app configuration before the view is created. onViewCreated and the
     * listeners read and write it, and onPause saves it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.appConfig = (IPCAppConfig) SettingsManager.GetActiveAppConfig();
    }

    /**
     * Makes sure the device is logged in before any query or playback, and then resumes what the
     * screen was doing.
     */
    private final static class LoginTask extends SimpleAsyncTask<IpcRecordingsFragment, Void> {
        private DahuaIPCLogin login;

        public LoginTask(IpcRecordingsFragment reference) {
            super(reference);
        }

        @Override
        public boolean initialize(@Nullable IpcRecordingsFragment reference) {
            if (reference != null) {
                if (reference.connectionBusyLayout != null) {
                    reference.connectionBusyLayout.setBusy(true);
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean runInBackground(@Nullable IpcRecordingsFragment fragment, @NonNull Void... args) {
            if (fragment == null) {
                return false;
            }
            this.login = (DahuaIPCLogin) DahuaSdk.GetLogin(fragment.userProfile, false);
            if (this.login == null) {
                return false;
            }

            if (!this.login.isLoggedIn() && !this.isCancelled()) {
                while (this.login.isLoggingIn() && !this.isCancelled()) {
                    SystemClock.sleep(100);
                }
                if (!this.login.isLoggedIn() && !this.isCancelled()) {
                    this.login.logIn();
                }
            }

            return this.login.isLoggedIn() && !this.isCancelled();
        }

        @Override
        public void runOnMainThread(boolean result, @Nullable IpcRecordingsFragment reference) {
            if (reference != null) {
                if (reference.connectionBusyLayout != null) {
                    reference.connectionBusyLayout.setBusy(false);
                }

                if (!result || this.isCancelled()) {
                    if (!this.isCancelled()) {
                        EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.connectionFailed)));
                    }
                } else {
                    if (reference.recordResults.isEmpty() && reference.snapshotResults.isEmpty()) {
                        reference.showSearchPanel();
                        reference.reloadSelectedDate();
                    } else if (reference.fullscreen && reference.timelineView != null) {
                        Date selection = reference.timelineView.getIndicatorDate();
                        new StringBuilder().append("Restarting at:").append(DateUtil.ToTimeString(selection));
                        if (!reference.playAtDate(selection, reference.timelineView.isInRecordMode())) {
                            reference.applyOrientationLayout(reference.timelineView.isInRecordMode());
                        }
                    }
                }

                reference.loginTask = null;
            }
        }

        @Override
        public void onCancelled() {
            if (this.login != null && this.login.isLoggingIn()) {
                this.login.cancelLogin();
            }
            super.onCancelled();
        }
    }

    /**
     * Lets the snapshot downloader set and read the pending flag that queueSnapshot and the save
     * and share buttons check.
     */
    @Override
    public void setStartingSnapshot(boolean started) {
        this.snapshotPending.set(started);
    }

    @Override
    public boolean getStartingSnapshot() {
        return this.snapshotPending.get();
    }

    /**
     * Displays a downloaded snapshot in the playback view. In record mode it returns true without
     * showing anything. It returns false when there is no timeline, no playback view, or the file
     * cannot be decoded.
     */
    @Override
    public boolean showImageFromFile(File bitmapFile, NET_RECORDFILE_INFO recordInfo) {
        if (this.timelineView == null) {
            return false;
        }
        if (this.timelineView.isInRecordMode()) {
            return true;
        }
        if (!(this.camView instanceof IPCPlaybackView)) {
            return false;
        }

        ((CamView.Scalable.Controllable) this.camView).resetZoom();
        Drawable drawable = Drawable.createFromPath(bitmapFile.getAbsolutePath());
        if (drawable != null) {
            ((IPCPlaybackView) this.camView).setImageDrawable(drawable);
            this.snapshotFile = bitmapFile;
            this.snapshotShown = true;
            // While another snapshot is queued, the status text, position and indicator are left
            // for that later one, so an intermediate image does not overwrite them.
            if (this.statusText != null && this.queuedSnapshot == null) {
                this.statusText.setText(Strings.Get(R.string.successful));
            }
            if (this.aspectButton != null) {
                this.aspectButton.setEnabled(true);
            }
            if (this.videoContainer != null) {
                this.videoContainer.forceLayout();
            }
            if (this.queuedSnapshot == null) {
                Date recordDate = DateUtil.NET_TIME2Date(recordInfo.starttime);
                if (this.positionText != null) {
                    this.positionText.setText(DateUtil.ToTimeString(recordDate));
                }
                if (this.timelineView != null) {
                    this.timelineView.setIndicator(recordDate);
                }
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void showErrorForShowMode() {
        this.onCamConnectFailed();
    }

    @Override
    public void onCamConnectFailed() {
        connecting.set(false);
        stopPlayback();
        postSafe(new WeakRunnable<IpcRecordingsFragment>(this) {
            @Override
            public void run(@NonNull IpcRecordingsFragment fragment) {
                if (fragment.statusText != null) {
                    fragment.statusText.setText(Strings.Get(R.string.error));
                }
            }
        });
    }

    @Override
    public void onCamRequestStart() {
        if (this.timelineView != null && this.timelineView.isInRecordMode()) {
            postSafe(new WeakRunnable<IpcRecordingsFragment>(this) {
                @Override
                public void run(@NonNull IpcRecordingsFragment fragment) {
                    if (fragment.statusText != null) {
                        fragment.statusText.setText(Strings.Get(R.string.connecting));
                    }
                }
            });
        }
    }

    @Override
    public void onCamConnectSuccess() {
        if (this.timelineView != null && this.timelineView.isInRecordMode()) {
            postSafe(new WeakRunnable<IpcRecordingsFragment>(this) {
                @Override
                public void run(@NonNull IpcRecordingsFragment fragment) {
                    if (fragment.statusText != null) {
                        fragment.statusText.setText(Strings.Get(R.string.requesting));
                    }
                    if (fragment.videoContainer != null) {
                        fragment.videoContainer.forceLayout();
                    }
                }
            });
        } else {
            connecting.set(false);
            stopPlayback();
        }
    }

    @Override
    public void onCamFirstPictureReceived() {
        connecting.set(false);
        if (this.timelineView != null && this.timelineView.isInRecordMode()) {
            postSafe(new WeakRunnable<IpcRecordingsFragment>(this) {
                @Override
                public void run(@NonNull IpcRecordingsFragment fragment) {
                    fragment.startTimer();
                    fragment.playbackSpeedIndex = 4;
                    if (fragment.playPauseButton != null) {
                        fragment.playPauseButton.setEnabled(true);
                    }
                    if (fragment.slowerButton != null) {
                        fragment.slowerButton.setEnabled(true);
                    }
                    if (fragment.muteButton != null) {
                        // The mute button follows the audio capability found by the retrieval.
                        fragment.muteButton.setEnabled(fragment.audioEnabled);
                    }
                    if (fragment.aspectButton != null) {
                        fragment.aspectButton.setEnabled(true);
                    }
                    IpcRecordingsFragment.this.postSafeDelayed(new WeakRunnable<CamView>(IpcRecordingsFragment.this.camView) {
                        @Override
                        public void run(@NonNull CamView camView) {
                            if (camView instanceof CamView.Scalable && fragment.camView instanceof CamView.Scalable.Controllable) {
                                ((CamView.Scalable.Controllable) camView).resetZoom();
                            }
                        }
                    }, 250);
                }
            });
        } else {
            stopPlayback();
        }
    }

    @Override
    public void onCamLoginFailed() {
        connecting.set(false);
        stopPlayback();
        postSafe(new WeakRunnable<IpcRecordingsFragment>(this) {
            @Override
            public void run(@NonNull IpcRecordingsFragment fragment) {
                if (fragment.statusText != null) {
                    fragment.statusText.setText(Strings.Get(R.string.error));
                }
            }
        });
    }

    @Override
    public void onPlaybackEnded(boolean ended) {
        if (ended) {
            stopPlayback();
            if (this.playPauseButton != null) {
                this.playPauseButton.setCheckedSilently(false);
                this.playPauseButton.setEnabled(false);
            }
            if (this.muteButton != null) {
                this.muteButton.setEnabled(false);
            }
            if (this.slowerButton != null) {
                this.slowerButton.setEnabled(false);
            }
            if (this.fasterButton != null) {
                this.fasterButton.setEnabled(false);
            }
        }
    }

    @Override
    public boolean onBackKeyPressed() {
        if (this.fullscreen) {
            if (this.sharing) {
                this.exitSharingMode();
            } else {
                this.stopPlayback();
                this.snapshotShown = false;
                EventBus.getDefault().post(new OrientationLockEvent(true));
                if (this.titleBar != null) {
                    this.titleBar.setText(Strings.Get(R.string.recording_title) + " & " + Strings.Get(R.string.snapshot_title));
                }
                if (this.videoContainer != null) {
                    this.camView = null;
                    this.videoContainer.clear();
                }
                if (this.fullscreenLayout != null) {
                    this.fullscreenLayout.setVisibility(View.GONE);
                    this.fullscreen = false;
                }
            }
            return true;
        } else if (this.retrievingRecordings.getAndSet(false)) {
            if (this.retrieveTask != null) {
                this.retrieveTask.forceCancel();
                this.retrieveTask = null;
            }
            if (this.searchLayout != null) {
                this.searchLayout.setVisibility(View.VISIBLE);
            }
            if (this.progressBar != null) {
                this.progressBar.setVisibility(View.GONE);
            }
            return true;
        }
        this.invokeAction("GoBackwards");
        return true;
    }

    @Override
    public void onCamConnectionLost() {
        this.onCamConnectFailed();
    }

    @Override
    public void onConfigChanged(@NonNull CamView view) {
        if (view.hasAudio() && this.audioEnabled) {
            CamView.Audio audioView = (CamView.Audio) view;
            if (this.muteButton != null) {
                this.muteButton.setEnabled(true);
                this.muteButton.setChecked(audioView.isMuted());
            }
        } else {
            if (this.muteButton != null) {
                this.muteButton.setChecked(true);
                this.muteButton.setEnabled(false);
            }
        }
        if (view.canKeepAspectRatio()) {
            boolean isKeepingAspect = ((CamView.AspectRatio) view).getKeepAspect();
            int oldValue = isKeepingAspect ? 1 : 0;
            if (this.aspectButton != null) {
                this.aspectButton.setValueSilently(oldValue);
                this.aspectButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (this.aspectButton != null) {
                this.aspectButton.setEnabled(false);
                this.aspectButton.setVisibility(View.GONE);
            }
        }
        this.postSafeDelayed(new WeakRunnable<CamView>(this.camView) {
            @Override
            public void run(@NonNull CamView view) {
                if (view instanceof CamView.Scalable.Controllable) {
                    ((CamView.Scalable.Controllable) view).resetZoom();
                }
            }
        }, 250);
    }

    @Override
    public boolean startQueuedIfExists() {
        if (this.queuedSnapshot != null) {
            postSafeDelayed(this.queuedSnapshot, 50);
            this.queuedSnapshot = null;
            return true;
        } else {
            return false;
        }
    }
}
