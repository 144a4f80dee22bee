package de.quadato.dahua.fragments.recorder.recordings;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import com.company.NetSDK.NET_RECORDFILE_INFO;

import de.quadato.common.FragmentInteraction;
import de.quadato.common.LupusFragment;
import de.quadato.common.Strings;
import de.quadato.common.collections.concurrency.ConcurrentSortedList;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.PersistentSettings;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.types.profile.settings.appconfigs.RecorderAppConfig;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.autosizebutton.AutoSizeImageButton;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.calendarview.CalendarDay;
import de.quadato.common.views.calendarview.CalendarView;
import de.quadato.common.views.calendarview.DayViewDecorator;
import de.quadato.common.views.calendarview.DayViewFacade;
import de.quadato.common.views.checkableimagebutton.CheckableImageButton;
import de.quadato.common.views.checkbox.CheckBox;
import de.quadato.common.views.colorprogressbar.ColorProgressBar;
import de.quadato.common.views.customspinner.CustomSpinner;
import de.quadato.common.views.recordingstimelineview.RecordingsTimelineView;
import de.quadato.common.views.snaplistview.SnapListView;
import de.quadato.common.views.spinningimagebutton.SpinningImageButton;
import de.quadato.common.views.spinningimagebutton.weak.WeakOnSelectionChangedListener;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.common.views.videocontainer.DefaultVideoContainer;
import de.quadato.dahua.R;
import de.quadato.dahua.SnapshotDownloadInterface;
import de.quadato.dahua.camera.recorder.RecorderPlaybackView;
import de.quadato.dahua.sdk.DateUtil;
import de.quadato.dahua.sdk.FileRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.Timer;

public class RecorderRecordingsFragment extends LupusFragment implements
        FragmentInteraction.OnFragmentInteractionInterceptionListener,
        CamView.ConfigChangedListener, CamView.Playback.EndedCallback, CamView.CamEventListener, SnapshotDownloadInterface {

    public View fullscreenLayout;
    public Button searchButton;
    public ImageButton nextButton;
    public LinearLayout mainLayout;
    public RelativeLayout mediaFilterLayout;
    public TextView landscapeHeaderText;
    public CamView camView;
    public RecorderAppConfig appConfig;
    public AutoSizeImageButton saveSnapshotButton;
    public BusyLayout searchBusyLayout;
    public CalendarView calendarView;
    public CheckableImageButton playPauseButton;
    public ColorProgressBar progressBar;
    public CustomSpinner channelSpinner;
    public RecordingsTimelineView timelineView;
    public SnapListView snapListView;
    public SpinningImageButton aspectButton;
    public TitleBarView titleBar;
    public DefaultVideoContainer videoContainer;
    public DisableOutOfMonthDecorator disableOutOfMonthDecorator;
    public AspectClickListener aspectClickListener;
    public ChannelClickListener channelClickListener;
    public ChannelUpDownClickListener channelUpDownClickListener;
    public DateChangedListener dateChangedListener;
    public DecoratorDataChangeListener decoratorDataChangeListener;
    public FasterClickListener fasterClickListener;
    public MediaFilterOnItemSelectedListener mediaFilterListener;
    public MonthChangedListener monthChangedListener;
    public MuteClickListener muteClickListener;
    public NextPrevClickListener nextPrevClickListener;
    public PlayPauseChangeListener playPauseChangeListener;
    public RecordClickListener recordClickListener;
    public RecordTypeCheckedChangedListener recordTypeCheckedChangedListener;
    public SaveSnapshotClickListener saveSnapshotClickListener;
    public SearchExpandCollapseListener searchExpandCollapseListener;
    public SelectionDecorator selectionDecorator;
    public SharingClickListener sharingClickListener;
    public SlowerClickListener slowerClickListener;
    public SnapshotsActivatedOnCheckedChangeListener snapshotsActivatedListener;
    public TimelineClickListener timelineClickListener;
    public TitleBarClickListener titleBarClickListener;
    public RecordingDecorator recordingDecorator;
    public RecordingRowArrayAdapter recordingRowAdapter;
    public int selectedMonth;
    public View channelFilterLayout;
    public ImageButton previousButton;
    public RelativeLayout snapshotsActivatedLayout;
    public TextView showPreChannelText;
    public BusyLayout searchExpandedLayout;
    public CheckableImageButton muteButton;
    public CustomSpinner preChannelSpinner;
    public int selectedYear;
    public View controlsLayout;
    public ImageButton slowerButton;
    public TextView timeText;
    public BusyLayout connectionBusyLayout;
    public CheckableImageButton recordTypeButton;
    public CustomSpinner mediaFilterSpinner;
    public View legendLayout;
    public ImageButton fasterButton;
    public TextView dateText;
    public ImageButton shareButton;
    public TextView statusText;
    public TextView channelText;
    public TextView shareText;
    public TextView shareSecondsText;
    public FileRecord[] fileRecords = new FileRecord[0];
    public MediaFilter mediaFilter = MediaFilter.ALLMEDIA;
    public File currentImageFile = null;
    public int currentRecordIndex = 0;
    public float playbackSpeed = 0f;
    public boolean landscape = false;
    public boolean snapshotsActivated = false;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The saved state is applied with setCheckedSilently before the listener is attached, so
        // loading does not write the value back to the config.
        CheckBox chSnapshotsActivated = (CheckBox) findViewById(R.id.chSnapshotsActivated);
        // appConfig must be set before the view is created. Otherwise snapshotsActivated stays
        // false and the record type button is hidden.
        if (chSnapshotsActivated != null && appConfig != null) {
            snapshotsActivated = appConfig.getSnapshotsActivated();
            chSnapshotsActivated.setCheckedSilently(snapshotsActivated);
            chSnapshotsActivated.setOnCheckedChangeListener(snapshotsActivatedListener = new SnapshotsActivatedOnCheckedChangeListener(this));
        }

        snapshotsActivatedLayout = (RelativeLayout) findViewById(R.id.snapshotsActivatedLayout);
        titleBar = (TitleBarView) findViewById(R.id.titleBar);
        if (titleBar != null) {
            String text = Strings.Get(R.string.recording_title) + " & " + Strings.Get(R.string.snapshot_title);
            titleBar.setText(text);
            titleBar.setTitlebarCallback(titleBarClickListener = new TitleBarClickListener(this));
        }

        progressBar = (ColorProgressBar) findViewById(R.id.cpbProgress);
        landscapeHeaderText = (TextView) findViewById(R.id.txtLandscapeHeader);
        controlsLayout = findViewById(R.id.controlsLayout);
        legendLayout = findViewById(R.id.legendLayout);
        searchBusyLayout = (BusyLayout) findViewById(R.id.bulSearch);
        connectionBusyLayout = (BusyLayout) findViewById(R.id.bulConnection);
        videoContainer = (DefaultVideoContainer) findViewById(R.id.videoContainer);
        fullscreenLayout = findViewById(R.id.fullscreenLayout);

        mainLayout = (LinearLayout) findViewById(R.id.ssvMain);
        searchButton = (Button) findViewById(R.id.btnSearch);
        searchExpandedLayout = (BusyLayout) findViewById(R.id.searchExpandedLayout);
        calendarView = (CalendarView) findViewById(R.id.calSelection);
        snapListView = (SnapListView) findViewById(R.id.resultsContainer);
        timelineView = (RecordingsTimelineView) findViewById(R.id.tlvRecordings);

        timeText = (TextView) findViewById(R.id.txtPosition);
        dateText = (TextView) findViewById(R.id.txtDate);
        statusText = (TextView) findViewById(R.id.txtStatus);
        slowerButton = (ImageButton) findViewById(R.id.imbSlower);
        fasterButton = (ImageButton) findViewById(R.id.imbFaster);
        muteButton = (CheckableImageButton) findViewById(R.id.cibMute);
        saveSnapshotButton = (AutoSizeImageButton) findViewById(R.id.imbSaveSnapshot);
        recordTypeButton = (CheckableImageButton) findViewById(R.id.cibRecordType);
        aspectButton = (SpinningImageButton) findViewById(R.id.sibAspect);
        nextButton = (ImageButton) findViewById(R.id.imbNext);
        previousButton = (ImageButton) findViewById(R.id.imbPrevious);
        mediaFilterSpinner = (CustomSpinner) findViewById(R.id.spnMediaFilter);
        mediaFilterLayout = (RelativeLayout) findViewById(R.id.mediaFilterLayout);

        if (previousButton != null && nextButton != null) {
            previousButton.setOnClickListener(nextPrevClickListener = new NextPrevClickListener(this));
            nextButton.setOnClickListener(nextPrevClickListener);
        }

        if (mediaFilterSpinner != null) {
            // The spinner lists every MediaFilter constant in declaration order.
            mediaFilterSpinner.setItems(new ArrayList<>(EnumSet.allOf(MediaFilter.class)));
            mediaFilterSpinner.setOnItemSelectedListener(mediaFilterListener = new MediaFilterOnItemSelectedListener(this));
            if (appConfig != null) {
                int val = appConfig.getMediaFilter();
                // The stored int serves as both the spinner index and the MediaFilter value.
                // Declaration order and values must therefore agree.
                mediaFilterSpinner.setSelectedIndex(val);
                mediaFilter = MediaFilter.fromValue(val);
            }
        }

        shareText = (TextView) findViewById(R.id.txtShareText);
        shareSecondsText = (TextView) findViewById(R.id.txtShareSeconds);

        shareButton = (ImageButton) findViewById(R.id.imbDownload);
        if (shareButton != null) {
            shareButton.setOnClickListener(sharingClickListener = new SharingClickListener(this));
            // The badge and its background both follow the same persistent flag.
            MiscUtil.UpdateVisibility(findViewById(R.id.imgSharingNotify), PersistentSettings.GetSharingNew());
            MiscUtil.UpdateVisibility(findViewById(R.id.imgSharingNotifyBackground), PersistentSettings.GetSharingNew());
        }

        channelText = (TextView) findViewById(R.id.txtChannel);
        if (channelText != null) {
            channelText.setEnabled(false);
            channelText.setOnClickListener(channelClickListener = new ChannelClickListener(this));
        }

        preChannelSpinner = (CustomSpinner) findViewById(R.id.spnPreChannel);
        channelSpinner = (CustomSpinner) findViewById(R.id.spnChannel);
        channelUpDownClickListener = new ChannelUpDownClickListener(this);
        channelFilterLayout = findViewById(R.id.channelFilterLayout);
        showPreChannelText = (TextView) findViewById(R.id.txtShowPreChannel);
        ImageButton channelUp = (ImageButton) findViewById(R.id.imbChannelUp);
        if (channelUp != null) {
            channelUp.setOnClickListener(channelUpDownClickListener);
        }
        ImageButton channelDown = (ImageButton) findViewById(R.id.imbChannelDown);
        if (channelDown != null) {
            channelDown.setOnClickListener(channelUpDownClickListener);
        }

        if (aspectButton != null) {
            aspectButton.setOnChangedListener(aspectClickListener = new AspectClickListener(this));
        }
        if (slowerButton != null) {
            slowerButton.setOnClickListener(slowerClickListener = new SlowerClickListener(this));
        }
        if (fasterButton != null) {
            fasterButton.setOnClickListener(fasterClickListener = new FasterClickListener(this));
        }
        playPauseButton = (CheckableImageButton) findViewById(R.id.cibPlayPause);
        if (playPauseButton != null) {
            playPauseButton.setOnCheckedChangedListener(playPauseChangeListener = new PlayPauseChangeListener(this));
        }
        if (muteButton != null) {
            muteButton.setOnCheckedChangedListener(muteClickListener = new MuteClickListener(this));
        }
        if (saveSnapshotButton != null) {
            saveSnapshotButton.setOnClickListener(saveSnapshotClickListener = new SaveSnapshotClickListener(this));
        }

        if (recordTypeButton != null) {
            recordTypeButton.setOnCheckedChangedListener(recordTypeCheckedChangedListener = new RecordTypeCheckedChangedListener(this));
            // Tinting is applied only above API 21, and on those versions the image stays
            // untinted.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                recordTypeButton.setImageTintMode(PorterDuff.Mode.SRC_IN);
                recordTypeButton.setImageTintList(MiscUtil.InflateColorStateList(view.getContext(), R.color.transparent_gray_pressable));
            }
            // the record type toggle is only shown while snapshots are activated
            if (snapshotsActivated) {
                recordTypeButton.setVisibility(View.VISIBLE);
            } else {
                recordTypeButton.setVisibility(View.GONE);
            }
        }

        // Rows are kept sorted by the time comparator of NET_RECORDFILE_INFO, whatever order they
        // arrive in.
        recordingRowAdapter = new RecordingRowArrayAdapter(view.getContext(), R.layout.list_row_rec_recording_row, new ConcurrentSortedList<>(new RetrieveRecordingsTask.NET_RECORDFILE_INFO_TimeComp()));
        recordingRowAdapter.setOnRowClickListener(recordClickListener = new RecordClickListener(this));
        // Unlike the other views, snapListView is not null-checked, so the layout must contain
        // resultsContainer.
        snapListView.setAdapter(recordingRowAdapter);

        if (calendarView != null) {
            calendarView.setSelectionMode(1);
            calendarView.setSelectedDate(new Date(System.currentTimeMillis()));
            calendarView.setOnDateChangedListener(dateChangedListener = new DateChangedListener(this));
            calendarView.setOnMonthChangedListener(monthChangedListener = new MonthChangedListener(this));

            decoratorDataChangeListener = new DecoratorDataChangeListener(this);
            recordingDecorator = new RecordingDecorator(
                    AppCompatResources.getDrawable(view.getContext(), R.drawable.calendar_marked_background),
                    ContextCompat.getDrawable(view.getContext(), R.drawable.transparent));
            recordingDecorator.setOnDataChangedListener(decoratorDataChangeListener);
            selectionDecorator = new SelectionDecorator(AppCompatResources.getDrawable(view.getContext(), R.drawable.calendar_selection_background));
            // The selection and out-of-month decorators both start from the same selected date as
            // the calendar.
            selectionDecorator.setSelectedDay(calendarView.getSelectedDate());
            disableOutOfMonthDecorator = new DisableOutOfMonthDecorator(calendarView.getSelectedDate(), ContextCompat.getColor(view.getContext(), R.color.lessWhiteTransparent), ContextCompat.getDrawable(view.getContext(), R.drawable.transparent));
            // Existing decorators are removed first so a repeated view creation does not stack
            // them. The four are then added in a fixed order.
            calendarView.removeDecorators();
            calendarView.addDecorator(new DisableAllDecorator());
            calendarView.addDecorator(recordingDecorator);
            calendarView.addDecorator(selectionDecorator);
            calendarView.addDecorator(disableOutOfMonthDecorator);

            selectedMonth = calendarView.getSelectedDate().getMonth();
            selectedYear = calendarView.getSelectedDate().getYear();

            if (timelineView != null) {
                timelineView.setChangedListener(timelineClickListener = new TimelineClickListener(this));
                // The timeline starts on the date selected in the calendar, which defaults to
                // today.
                timelineView.setStartDate(calendarView.getSelectedDate().getDate());
            }

            // The search button is wired only when the calendar exists.
            if (searchButton != null) {
                searchButton.setOnClickListener(searchExpandCollapseListener = new SearchExpandCollapseListener(this));
            }
        }

        // Orientation is captured once per view creation.
        landscape = isLandscape();
        ViewUtil.AutoGenerateViewIds(view);
    }

    /**
     * Searches the records after the current one for the next matching record.
     * While playback is not running, the current record itself is skipped.
     *
     * @param channel    the channel to match, or a negative value for all channels
     * @param recordings true to look for recordings, false to look for snapshots
     * @return the index of the found record, or -1 if there is none
     */
    public final int findNextRecordIndex(int channel, boolean recordings) {
        int nextIndex = -1;

        // When playback is not running forward (speed 0 or below) the current record is skipped.
        // While it runs forward the current record can itself be returned. Example: with
        // currentRecordIndex 3, a paused search starts at 4 and a running one starts at 3.
        int startIndex = (currentRecordIndex + ((playbackSpeed <= 0f) ? 1 : 0));

        // An empty array, or a start at or past the end, leaves the result at -1.
        if (startIndex < fileRecords.length) {
            for (int i = startIndex; i < fileRecords.length; i++) {
                FileRecord fileRecord = fileRecords[i];

                // A negative channel matches every channel.
                if (channel < 0 || fileRecord.ch == channel) {
                    // Passing recordings true matches entries that are not snapshots, and false
                    // matches snapshots.
                    if (fileRecord.isSnapshot() != recordings) {
                        nextIndex = i;
                        break;
                    }
                }
            }
        }

        return nextIndex;
    }

    /**
     * Searches the records before the current one for the previous matching record.
     *
     * @param channel    the channel to match, or a negative value for all channels
     * @param recordings true to look for recordings, false to look for snapshots
     * @return the index of the found record, or -1 if there is none
     */
    public final int findPreviousRecordIndex(int channel, boolean recordings) {
        int nextIndex = -1;

        // The current record is never a candidate here, whatever the playback speed. With
        // currentRecordIndex 0 the loop does not run and -1 is returned.
        for (int i = currentRecordIndex - 1; i >= 0; i--) {
            FileRecord fileRecord = fileRecords[i];

            if (channel < 0 || fileRecord.ch == channel) {
                if (fileRecord.isSnapshot() != recordings) {
                    nextIndex = i;
                    break;
                }
            }
        }

        return nextIndex;
    }

    @Override
    public boolean showImageFromFile(File imageFile, NET_RECORDFILE_INFO fileInfo) {
        // Returns true on success. It fails when there is no timeline, when the cam view is not a
        // RecorderPlaybackView, or when the file cannot be decoded.
        boolean failed = false;

        // in record mode nothing is shown, which does not count as a failure
        if (timelineView == null) {
            failed = true;
        } else if (!timelineView.isInRecordMode()) {
            // This check guards the RecorderPlaybackView casts below.
            if (camView == null || !(camView instanceof RecorderPlaybackView)) {
                failed = true;
            } else {
                // The zoom is reset before decoding, so it is reset even when the file then fails
                // to load.
                Drawable drawable = null;

                ((CamView.Scalable.Controllable) camView).resetZoom();

                // createFromPath yields null when the file cannot be read as an image, and that
                // counts as a failure.
                if ((drawable = Drawable.createFromPath(imageFile.getAbsolutePath())) != null) {
                    ((RecorderPlaybackView) camView).setImageDrawable(drawable);
                    // currentImageFile and imageShown change only after a successful decode.
                    currentImageFile = imageFile;
                    imageShown = true;

                    // put a success message in the status, only if no snapshot is queued
                    if (statusText != null && pendingSnapshot == null) {
                        statusText.setText(Strings.Get(R.string.successful));
                    }
                    if (aspectButton != null) {
                        aspectButton.setEnabled(true);
                    }
                    if (videoContainer != null) {
                        videoContainer.forceLayout();
                    }

                    // update seek time:
                    if (pendingSnapshot == null) {
                        // The time text and the timeline indicator follow the start time of the
                        // shown file. Both are left alone while another snapshot is queued.
                        Date date = DateUtil.NET_TIME2Date(fileInfo.starttime);
                        if (timeText != null) {
                            timeText.setText(DateUtil.ToTimeString(date));
                        }
                        if (timelineView != null) {
                            timelineView.setIndicator(date);
                        }
                    }
                } else {
                    failed = true;
                }
            }
        }

        return !failed;
    }

    @Override
    public boolean startQueuedIfExists() {
        // The queued snapshot runs after 50 ms. The field is cleared right after posting, so each
        // queued snapshot is started only once.
        if (pendingSnapshot != null) {
            postSafeDelayed(pendingSnapshot, 50);
            pendingSnapshot = null;
            return true;
        }

        return false;
    }

    /**
     * Any running timer is cancelled first, so at most one timer drives the updates.
     */
    public final void startTimer() {
        if (timer != null) {
            timer.cancel();
        }

        timer = new Timer();
        // Runs at once and then every 333 ms, about three updates per second. A new
        // UpdateTimerTask replaces the field each time.
        timer.schedule(updateTimerTask = new UpdateTimerTask(this), 0, 333);
    }

    /**
     * This can be called when nothing is running. Afterwards both timer and updateTimerTask are
     * null, and the task is disposed as well as cancelled.
     */
    public final void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (updateTimerTask != null) {
            updateTimerTask.dispose();
            updateTimerTask = null;
        }
    }

    public final void showChannelRecord(boolean isRecord) {
        // Nothing happens until channelFilters exists. selectedChannelIndex must be a valid index
        // into it.
        if (channelFilters == null) {
            return;
        }

        int recordIndex = indexOfChannelRecords(channelFilters[selectedChannelIndex], isRecord);

        // Forward playback is stopped before jumping, even when no matching record is found. A
        // speed of zero or below is kept.
        if (playbackSpeed > 0f) {
            playbackSpeed = 0f;
        }

        // With -1 the current index and the display stay unchanged.
        if (recordIndex != -1) {
            currentRecordIndex = recordIndex;

            // isRecord picks the player: recordings are played and snapshots are shown as images.
            if (isRecord) {
                playRecording(fileRecords[recordIndex], null);
            } else {
                showSnapshot(fileRecords[recordIndex]);
            }
        }
    }

    /**
     * Holds the fragment through a DisposableCallback. Once the reference is gone, clicks do
     * nothing.
     */
    public static class SnapshotsActivatedOnCheckedChangeListener extends DisposableCallback<RecorderRecordingsFragment> implements CompoundButton.OnCheckedChangeListener {

        public SnapshotsActivatedOnCheckedChangeListener(RecorderRecordingsFragment owner) {
            super(owner);
        }

        @Override
        public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
            RecorderRecordingsFragment owner = getReference();

            if (owner != null) {
                setSnapshotsChecked(owner, isChecked);

                if (getAppConfig(owner) != null) {
                    // The config gets the fragment's flag as read after setSnapshotsChecked, not
                    // isChecked directly.
                    getAppConfig(owner).setSnapshotsActivated(isSnapshotsActivated(owner));
                }
            }
        }
    }

    public static class ChannelClickListener extends WeakOnClickListener<RecorderRecordingsFragment> {

        public ChannelClickListener(RecorderRecordingsFragment owner) {
            super(owner);
        }

        @Override
        public void onClick(@NonNull View view, @Nullable RecorderRecordingsFragment owner) {
            // The channel text opens the channel spinner. The text starts disabled in
            // onViewCreated.
            if (owner != null && getChannelSpinner(owner) != null) {
                getChannelSpinner(owner).expand();
            }
        }
    }

    public static class AspectClickListener extends WeakOnSelectionChangedListener<RecorderRecordingsFragment> {
        public AspectClickListener(RecorderRecordingsFragment owner) {
            super(owner);
        }

        @Override
        public void onSelectionChanged(@NonNull RecorderRecordingsFragment owner, int oldSelect, int newSelect) {
            // Only selection index 1 keeps the aspect ratio, and every other index turns it off.
            boolean keepAspect = (newSelect == 1);

            if (getCamView(owner) instanceof CamView.AspectRatio) {
                (((CamView.AspectRatio) getCamView(owner))).setKeepAspect(keepAspect);
            }
            // The choice is saved to the config even when the cam view cannot change its aspect
            // ratio.
            if (getAppConfig(owner) != null) {
                getAppConfig(owner).setKeepAspect(keepAspect);
            }
        }
    }

    /**
     * Marks every day as disabled. It is added first in onViewCreated, and the other decorators
     * follow it.
     */
    public static class DisableAllDecorator implements DayViewDecorator {
        public DisableAllDecorator() {
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.setDaysDisabled(true);
        }

        @Override
        public boolean shouldDecorate(@NonNull CalendarDay day) {
            return true;
        }
    }
}
