package de.quadato.dahua.fragments.recorder.recordings;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.FragmentInteraction;
import de.quadato.common.LupusFragment;
import de.quadato.common.Strings;
import de.quadato.common.threading.Predicate;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.types.DisposableClass;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.types.profile.settings.appconfigs.RecorderAppConfig;
import de.quadato.common.views.autosizebutton.AutoSizeImageButton;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.calendarview.CalendarDay;
import de.quadato.common.views.calendarview.CalendarView;
import de.quadato.common.views.calendarview.DayViewDecorator;
import de.quadato.common.views.calendarview.DayViewFacade;
import de.quadato.common.views.checkableimagebutton.CheckableImageButton;
import de.quadato.common.views.customspinner.CustomSpinner;
import de.quadato.common.views.recordingstimelineview.RecordingsTimelineView;
import de.quadato.common.views.spinningimagebutton.SpinningImageButton;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.dahua.R;
import de.quadato.dahua.SnapshotDownloadInterface;
import de.quadato.dahua.sdk.DahuaTime;
import de.quadato.dahua.sdk.FileRecord;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class RecorderRecordingsFragment extends LupusFragment implements FragmentInteraction.OnFragmentInteractionInterceptionListener,
    CamView.ConfigChangedListener,
    CamView.Playback.EndedCallback,
    CamView.CamEventListener,
    SnapshotDownloadInterface {
    public enum MediaFilter {
        ALLMEDIA(0),
        RECORDS(1),
        SNAPSHOTS(2);

        private final int value;
        MediaFilter(int value){
            this.value = value;
        }

        public int getValue(){
            return value;
        }

        /**
         * Any value other than 1 or 2 falls back to ALLMEDIA, so getValue and fromValue round-trip
         * for all three constants.
         */
        public static MediaFilter fromValue(int value){
            switch(value){
                case 1:
                    return RECORDS;
                case 2:
                    return SNAPSHOTS;
                case 0:
                default:
                    return ALLMEDIA;
            }
        }

        @Override
        @NonNull
        public String toString() {
            switch(this){
                case RECORDS:
                    return Strings.Get(R.string.recording_title);
                case SNAPSHOTS:
                    return Strings.Get(R.string.snapshot_title);
                default:
                case ALLMEDIA: {
                    return Strings.Get(R.string.recording_title) + " & " + Strings.Get(R.string.snapshot_title);
                }
            }
        }
    }
    public enum IVSSupport {
        MIGHT_SUPPORT,
        CONFIRMED,
        NONE
    }

    public static final String TAG = RecorderRecordingsFragment.class.getSimpleName();

    /**
     * Each step doubles or halves the speed, from 1/16x at index 0 to 16x at index 8. The middle
     * entry is index 4, between 1/2x and 2x.
     */
    public static final String[] PLAYBACK_SPEEDS = {
        "1/16x" ,
        "1/8x",
        "1/4x",
        "1/2x",
        "",
        "2x",
        "4x",
        "8x",
        "16x"
    };

    public ChannelSelectedListener channelSelectedListener;
    public PreChannelSelectedListener preChannelSelectedListener;
    public ChannelPredicate[] channelFilters = null;
    public SelectionDecorator selectionDecorator;
    public RecordingRowArrayAdapter recordingRowAdapter;
    public TimelineClickListener timelineClickListener;
    public RecordingDecorator recordingDecorator;
    public RecordingsTimelineView timelineView;
    public RetrieveRecordingsTask retrieveRecordingsTask;

    public LinearLayout mainLayout;
    public RelativeLayout controlsLayout;
    public ImageButton nextButton;
    public View channelFilterLayout;
    public ImageButton nextButton2;
    public View controlsLayout2;
    public AutoSizeImageButton autoSizeButton;
    public ImageButton fasterButton;
    public ImageButton slowerButton;
    public CheckableImageButton muteButton;
    public CheckableImageButton playPauseButton;
    public CheckableImageButton optionsButton;
    public ImageButton shareButton;
    public CustomSpinner channelSpinner;
    public CustomSpinner aspectSpinner;
    public CustomSpinner mediaSpinner;
    public View contentView;
    public TextView emptyText;
    public TextView channelLabel;
    public TextView channelInfoText;
    public TextView dateText;
    public TextView statusText;
    public TextView timeText;
    public TextView footerText;
    public TextView channelLabel2;
    public BusyLayout busyLayout;
    public BusyLayout busyLayout2;
    public BusyLayout connectionBusyLayout;
    public SpinningImageButton refreshButton;
    public CalendarView calendarView;
    public TitleBarView titleBar;

    /**
     * -1 means no channel has been chosen yet.
     */
    public int selectedChannel = -1;
    public int channel;
    public int selectedChannelIndex;
    public boolean inPlayback = false;
    public int channelIndex;
    public RecorderAppConfig appConfig;
    /**
     * Starts as an empty array rather than null.
     */
    public FileRecord[] fileRecords = new FileRecord[0];
    public CamTouchListener camTouchListener;
    public CamView camView;
    /**
     * Index 4 is the middle entry of PLAYBACK_SPEEDS.
     */
    public int defaultSpeedIndex = 4;
    public ChannelPredicate channelFilter = new ChannelPredicate();
    public MediaFilter mediaFilter = MediaFilter.ALLMEDIA;
    public File downloadDirectory = null;
    public boolean refreshPending = false;
    public final AtomicBoolean loadingFlag = new AtomicBoolean(false);
    public final AtomicBoolean recordInProgress = new AtomicBoolean(false);
    public final AtomicBoolean loadInProgress = new AtomicBoolean(false);
    public int currentRecordIndex = 0;
    public float playbackSpeed = 0.0f;
    public boolean pendingRefresh = false;
    public boolean recordingsLoaded = false;
    public boolean sharingEnabled;
    public boolean autoPlayEnabled;
    public boolean busy = false;
    public IVSSupport ivsSupport = IVSSupport.MIGHT_SUPPORT;

    /**
     * Matches FileRecords by their ch field. A null record never matches.
     */
    public static class ChannelPredicate implements Predicate<FileRecord> {
        public final int channel;

        public ChannelPredicate() {
            this.channel = -1;
        }

        public ChannelPredicate(int channel) {
            this.channel = channel;
        }

        public static int getChannel(ChannelPredicate p){
            return p.channel;
        }

        @Override
        public boolean evaluate(FileRecord record) {
            // -1 means all channels, so any non-null record passes.
            if(channel == -1){
                return record != null;
            } else {
                return record != null && channel == record.ch;
            }
        }

        @NonNull
        @Override
        public String toString() {
            // Channels are zero-based internally and shown one-based, so channel 0 is labelled
            // with the channel prefix followed by 1.
            return channel == -1 ? Strings.Get(R.string.all_channels) : Strings.Get(R.string.channel_) + (this.channel + 1);
        }
    }

    public static class SelectionDecorator extends DisposableClass implements DayViewDecorator {
        public Drawable background;
        public CalendarDay selectedDay;

        public SelectionDecorator(Drawable background) {
            this.background = background;
        }

        @Override
        public void dispose() {
            background = null;
            super.dispose();
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            // While no day is selected, selectedDay is null and no day is decorated.
            return day.equals(selectedDay);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.setBackgroundDrawable(background);
        }

        public void setSelectedDay(@Nullable CalendarDay day){
            this.selectedDay = day;
        }
    }

    /**
     * Does nothing while channelFilters is null; selectedChannelIndex must be a valid index into
     * it. A result of -1 means no matching record, and currentRecordIndex then stays unchanged.
     */
    public final void moveToChannelRecord(boolean next){
        if(channelFilters != null){
            int newId = indexOfChannelSnapshots(channelFilters[selectedChannelIndex],next);
            // Any positive playback speed is dropped back to 0 before moving, even when no record
            // is found.
            if(this.playbackSpeed > 0.0f) {
                this.playbackSpeed = 0.0f;
            }
            if(newId != -1) {
                this.currentRecordIndex = newId;
                // Moving forward starts playback of the found record; moving back only shows its
                // details.
                if(next){
                    playRecording(this.fileRecords[newId],null);
                }else {
                    showRecordingInfo(this.fileRecords[newId]);
                }
            }
        }
    }

    /**
     * Each view is optional and is only touched when its visibility differs from the target.
     */
    public final void hideTimelineViews(){
        if(timelineView != null && timelineView.getVisibility() != View.GONE) {
            timelineView.setVisibility(View.GONE);
        }
        if(controlsLayout2 != null && controlsLayout2.getVisibility() != View.GONE) {
            controlsLayout2.setVisibility(View.GONE);
        }
        if(contentView != null && contentView.getVisibility() != View.GONE) {
            contentView.setVisibility(View.GONE);
        }
        if(emptyText != null && emptyText.getVisibility() != View.GONE) {
            emptyText.setVisibility(View.GONE);
        }
        if(autoSizeButton != null && autoSizeButton.getVisibility() != View.VISIBLE){
            autoSizeButton.setVisibility(View.VISIBLE);
        }
    }

    public final void showBrowseControls(){
        if(timelineView != null && timelineView.getVisibility() != View.GONE) {
            timelineView.setVisibility(View.GONE);
        }
        if(controlsLayout2 != null && controlsLayout2.getVisibility() != View.GONE) {
            controlsLayout2.setVisibility(View.GONE);
        }
        if(muteButton != null && muteButton.getVisibility() != View.VISIBLE){
            muteButton.setVisibility(View.VISIBLE);
        }
        if(contentView != null && contentView.getVisibility() != View.GONE) {
            contentView.setVisibility(View.GONE);
        }
        if(emptyText != null && emptyText.getVisibility() != View.GONE) {
            emptyText.setVisibility(View.GONE);
        }
        if(slowerButton != null && slowerButton.getVisibility() != View.VISIBLE){
            slowerButton.setVisibility(View.VISIBLE);
        }
        if(fasterButton != null && fasterButton.getVisibility() != View.VISIBLE){
            fasterButton.setVisibility(View.VISIBLE);
        }
        if(playPauseButton != null && playPauseButton.getVisibility() != View.VISIBLE){
            playPauseButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every view here except timelineView is used without a null check, so all of them must be set
     * before this is called. It also clears the busy flag.
     */
    public final void resetSharingControls(){
        busy = false;
        shareButton.setActivated(false);
        if(timelineView != null) {
            timelineView.leaveSharingState();
        }
        footerText.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        nextButton.setVisibility(View.VISIBLE);
        nextButton2.setVisibility(View.VISIBLE);
        muteButton.setVisibility(View.VISIBLE);
        autoSizeButton.setVisibility(View.GONE);
        refreshButton.setVisibility(View.VISIBLE);
        fasterButton.setVisibility(View.VISIBLE);
        slowerButton.setVisibility(View.VISIBLE);
        // The options button is shown again only when a refresh is pending; otherwise its
        // visibility is left as it was.
        if (pendingRefresh) {
            optionsButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The busy indicator is cleared only when getRecordedDays returns non-null; otherwise it stays
     * busy.
     */
    public final void loadSelectedDay() {
        if(calendarView != null) {
            CalendarDay selectedDate = calendarView.getSelectedDate();
            if ( selectedDate != null && recordingDecorator != null) {

                if(busyLayout2 != null) {
                    busyLayout2.setBusy(true);
                }

                if(recordingDecorator.getRecordedDays( selectedDate.getYear(),
                    selectedDate.getMonth(),
                    ChannelPredicate.getChannel(channelFilter)
                ) != null) {
                    if(busyLayout2 != null){
                        busyLayout2.setBusy(false);
                    }
                    // Auto-play is skipped while sharing is enabled.
                    if(autoPlayEnabled && !sharingEnabled) {
                        updateDate(new DahuaTime(selectedDate.getDate()));
                    }
                }
            }
        }
    }

    /**
     * getAndSet lets only one retrieval run at a time; a call made while one is loading is
     * ignored. The same flag is handed to the task, and nothing here clears it.
     */
    public final void startRetrieveTask(final DahuaTime day){
        if(!loadInProgress.getAndSet(true)) {
            if(recordingRowAdapter != null){
                recordingRowAdapter.clear();
            }
            // Unlike the other views, calendarView is used without a null check, so it must be set
            // before this runs.
            calendarView.setEnabled(false);
            retrieveRecordingsTask = new RetrieveRecordingsTask(this, loadInProgress);
            retrieveRecordingsTask.executeOnExecutor(Executors.ASYNC_EXECUTOR, day);
        }
    }


}
