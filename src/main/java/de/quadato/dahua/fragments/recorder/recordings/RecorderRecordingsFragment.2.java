package de.quadato.dahua.fragments.recorder.recordings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.FragmentInteraction;
import de.quadato.common.LupusFragment;
import de.quadato.common.Strings;
import de.quadato.common.events.OrientationLockEvent;
import de.quadato.common.threading.Predicate;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.DebugUtil;
import de.quadato.common.views.autosizebutton.AutoSizeImageButton;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.checkableimagebutton.CheckableImageButton;
import de.quadato.common.views.recordingstimelineview.RecordingsTimelineView;
import de.quadato.common.views.snaplistview.SnapListView;
import de.quadato.common.views.spinningimagebutton.SpinningImageButton;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.common.views.videocontainer.DefaultVideoContainer;
import de.quadato.dahua.R;
import de.quadato.dahua.SnapshotDownloadInterface;
import de.quadato.dahua.devicelogin.recorder.DahuaRecorderLogin;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.dahua.sdk.DahuaTime;
import de.quadato.dahua.sdk.DateUtil;
import de.quadato.dahua.sdk.FileRecord;
import de.quadato.dahua.types.DahuaRecordingInterval;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

/**
 * The recorder's recording browser with timeline, playback, filtering and sharing.
 */
public class RecorderRecordingsFragment extends LupusFragment implements
        FragmentInteraction.OnFragmentInteractionInterceptionListener,
        CamView.ConfigChangedListener, CamView.Playback.EndedCallback, CamView.CamEventListener, SnapshotDownloadInterface {
    public static final String TAG = RecorderRecordingsFragment.class.getSimpleName();

    public TextView footerText;
    public TextView statusText;
    public AutoSizeImageButton autoSizeButton;
    public CheckableImageButton muteButton;

    public CheckableImageButton playPauseButton;

    public ImageButton nextButton;
    public ImageButton fasterButton;
    public ImageButton slowerButton;

    public View fullscreenLayout;

    public boolean listVisible = false;
    public boolean inPlayback = false;


    public static class ChannelPredicate implements Predicate<FileRecord> {
        public final int channel;

        public ChannelPredicate() {
            this.channel = -1;
        }

        public ChannelPredicate(int channel) {
            this.channel = channel;
        }

        /**
         * Controls whether the given file record should be returned by the predicate.
         *
         * @param record the file record to evaluate
         * @return true if the given file record is matched by the predicate; false otherwise
         */
        @Override
        public boolean evaluate(FileRecord record) {
            // A channel of -1 matches every non-null record; null records never match any filter.
            return channel == -1 ? (record != null) : (record != null && channel == record.ch);
        }

        public static int getChannel(ChannelPredicate predicate) {
            return predicate.channel;
        }

        @NonNull
        @Override
        public String toString() {
            // Channel numbers are shown one-based, so channel 0 is labelled with 1.
            return channel == -1 ? Strings.Get(R.string.all_channels) : Strings.Get(R.string.channel_) + (channel + 1);
        }
    }

    public enum MediaFilter {

        ALLMEDIA(0),
        RECORDS( 1),
        SNAPSHOTS( 2);

        private final int value;

        MediaFilter(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static MediaFilter fromValue(int value) {
            switch (value) {
                case 1:
                    return RECORDS;
                case 2:
                    return SNAPSHOTS;
                // Any value other than 1 or 2 falls back to ALLMEDIA.
                default:
                    return ALLMEDIA;
            }
        }

        @NonNull
        @Override
        public String toString() {
            switch (value) {
                case 1:
                    return Strings.Get(R.string.recording_title);
                case 2:
                    return Strings.Get(R.string.snapshot_title);
                default:
                    return Strings.Get(R.string.recording_title) + " & " + Strings.Get(R.string.snapshot_title);
            }
        }
    }

    public TextView channelLabel2;
    public TextView channelInfoText;
    public RecordingDecorator recordingDecorator;
    public RecordingRowArrayAdapter recordingRowAdapter;

    public SnapListView snapListView;
    public TextView timeText;
    public RecordingsTimelineView timelineView;

    public int channel;
    public int channelIndex;

    public FileRecord[] fileRecords = new FileRecord[0];
    public DefaultVideoContainer videoContainer;
    public ChannelPredicate channelFilter = new ChannelPredicate();
    /**
     * Stays null until filters are assigned; selectChannel does nothing while it is null.
     */
    public ChannelPredicate[] channelFilters = null;

    public int selectedChannelIndex;
    public MediaFilter mediaFilter = MediaFilter.ALLMEDIA;
    public BusyLayout busyLayout2;
    public RelativeLayout busyContainer;
    public LoginTask loginTask;
    public boolean refreshPending = false;
    public RetrieveRecordingsTask retrieveRecordingsTask;
    public TitleBarView titleBar;
    public final AtomicBoolean recordInProgress = new AtomicBoolean(false);
    public LinearLayout mainLayout;
    public ImageButton shareButton;
    public CheckableImageButton optionsButton;
    public SpinningImageButton refreshButton;
    public CamView camView;
    /**
     * May equal fileRecords.length after selectRecordAt finds no later record.
     */
    public int currentRecordIndex = 0;
    public ImageButton nextButton2;
    public float playbackSpeed = 0.0f;
    public boolean recordingsLoaded = false;
    public boolean busy = false;

    /**
     * Enters sharing state.
     */
    public final void startSharing() {
        if(timelineView != null) {
            // Sharing starts only when the timeline has a record to share; otherwise a toast is
            // shown and no state changes.
            if (timelineView.canShareRecord()) {
                // busy makes the back key reset the sharing controls instead of leaving playback.
                busy = true;
                shareButton.setActivated(true);
                nextButton.setVisibility(View.GONE);
                nextButton2.setVisibility(View.GONE);
                muteButton.setVisibility(View.GONE);
                autoSizeButton.setVisibility(View.GONE);
                optionsButton.setVisibility(View.GONE);
                refreshButton.setVisibility(View.GONE);
                fasterButton.setVisibility(View.GONE);
                slowerButton.setVisibility(View.GONE);
                footerText.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                timelineView.enterSharingState();
            } else {
                Toast.makeText(getContext(), Strings.Get(R.string.sharing_no_record_chosen), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Toggles record list.
     */
    public final void toggleList() {
        if(listVisible) {
            hideList();
        }
        else {
            showList();
        }
    }

    /**
     * Stops playing and destroys timer.
     */
    public final void stopPlayback() {
        // The timer stops before the view so it cannot fire against a stopped stream. Clearing
        // recordInProgress lets the next recording seek through.
        stopTimer();
        if(camView != null) {
            camView.stop();
        }
        if(playPauseButton != null)
            playPauseButton.setEnabled(false);
        if(slowerButton != null)
            slowerButton.setEnabled(false);
        if(fasterButton != null)
            fasterButton.setEnabled(false);
        if(muteButton != null)
            muteButton.setEnabled(false);
        if(refreshButton != null)
            refreshButton.setEnabled(false);
        recordInProgress.set(false);
    }

    /**
     * Sets the channel filter by its index in ListView.
     *
     * @param position the channel's index to rule; refer to adapter to see selected choice for this index
     */
    public final void selectChannel(int position) {
        if (channelFilters != null) {
            // Positions outside channelFilters are ignored and leave the current selection as it
            // was.
            if (position >= 0 && position < channelFilters.length) {
                selectedChannelIndex = position;
                if (recordingDecorator != null && channelLabel2 != null)
                    channelLabel2.setText(channelFilters[position].toString());
                if (recordingDecorator != null) {
                    if (recordingDecorator.getRecordedDays(channel, channelIndex, ChannelPredicate.getChannel(channelFilter)) != null) {
                        if (busyLayout2 != null)
                            busyLayout2.setBusy(false);
                    } else {
                        if (busyLayout2 != null)
                            busyLayout2.setBusy(true);
                    }
                    if (recordingRowAdapter != null && snapListView != null) {
                        recordingRowAdapter.clear();
                        // This local variable shadows the channelFilter field: the list is filled
                        // with the selected filter, while the busy check above uses the field.
                        ChannelPredicate channelFilter = channelFilters[selectedChannelIndex];
                        for (FileRecord record : fileRecords) {
                            boolean append = channelFilter.evaluate(record);
                            if (append && !recordingsLoaded) {
                                if (mediaFilter != MediaFilter.ALLMEDIA)
                                    append = record.isSnapshot() == (mediaFilter == MediaFilter.SNAPSHOTS);
                            }
                            if (append) {
                                recordingRowAdapter.add(record);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the next record index.
     *
     * @param channel the channel
     * @param time the time
     * @param recording true when searching for recordings; otherwise searches for snapshots
     */
    public final void selectRecordAt(int channel, Date time, boolean recording) {
        if(time != null) {
            // Snapshot requests are always served; recording requests are ignored while a
            // recording is still being started.
            if((!recording) || (!recordInProgress.get())) {
                final FileRecord[] records = this.fileRecords;
                if (records != null) {
                    // The index counts every record, not only those of the given channel and kind,
                    // so it is a position in the full fileRecords array. If no matching record
                    // starts after the time, it ends equal to records.length.
                    int i = 0;
                    for (FileRecord record : records) {
                        // A record is a candidate only when its kind matches the request:
                        // snapshots when recording is false, recordings when it is true.
                        if (channel == record.ch && record.isSnapshot() != recording) {
                            long recordTime = DateUtil.NET_TIME2Date(record.starttime).getTime();
                            if (time.getTime() < recordTime)
                                break;
                        }
                        ++i;
                    }
                    // After the loop, the index i now has the position in the fileRecords array where the given time is right before a record time.
                    this.playbackSpeed = .5f;
                    this.currentRecordIndex = i;
                    if(this.nextButton != null)
                        this.nextButton.setEnabled(hasChannelRecords(recording));
                    if(this.nextButton2 != null)
                        this.nextButton2.setEnabled(hasChannelSnapshots(recording));
                }
            }
        }
    }

    /**
     * Gets the recording object at the given time.
     *
     * @param date the date
     * @param channel the channel
     * @return the recording
     */
    public FileRecord getRecordByDate(Date date, int channel) {
        if(fileRecords != null) {
            // The date must be non-null. Start and end bounds are both inclusive, and the first
            // matching recording in array order is returned.
            long datetime = date.getTime();
            for(FileRecord record : fileRecords) {
                if(record.ch == channel && (!record.isSnapshot())) {
                    long startTime = DateUtil.NET_TIME2Date(record.starttime).getTime();
                    long endTime = DateUtil.NET_TIME2Date(record.endtime).getTime();
                    if(startTime <= datetime && datetime <= endTime)
                        return record;
                }
            }
        }
        return null;
    }

    /**
     * Sets video playback to specified time and plays record.
     *
     * @param date the date to seek video to
     * @param channel the channel of the current loading record
     * @param recordType the type of the current loading record
     * @param recording true to play the recording at the given time; false to show the snapshot near it
     * @return true if recording is found
     */
    public final boolean seekToTime(int channel, int recordType, Date date, boolean recording) {
        boolean result = false;
        if(date != null) {
            // Only recording seeks are blocked by recordInProgress; snapshot seeks go ahead during
            // a pending start.
            if((!recording) || (!recordInProgress.get())) {
                FileRecord record = null;
                if (this.fileRecords != null) {
                    if(recording)
                        record = findRecordAt(channel, recordType, date);
                    else
                        record = findSnapshotNear(channel, recordType, date);
                    // With nothing found, playback stops, the video is cleared and the time and a
                    // "no recording" or "no snapshot" text are shown instead.
                    if (record == null) {
                        stopPlayback();
                        this.refreshPending = false;
                        if (this.camView != null)
                            this.camView.clear();
                        if (timeText != null)
                            timeText.setText(DateUtil.ToTimeString(date));
                        if (channelInfoText != null) {
                            if(recording)
                                channelInfoText.setText(Strings.Get(R.string.no_recording));
                            else
                                channelInfoText.setText(Strings.Get(R.string.no_snapshot));
                        }
                    } else {
                        this.playbackSpeed = 0.0f;
                        currentRecordIndex = CollectionsUtil.IndexOf(fileRecords, record);
                        if(this.nextButton2 != null)
                            this.nextButton2.setEnabled(hasChannelSnapshots(recording));
                        if(this.nextButton != null)
                            this.nextButton.setEnabled(hasChannelRecords(recording));
                        if(recording)
                            playRecording(record, new DahuaTime(date));
                        else
                            showRecordingInfo(record);
                    }
                }
                if (this.timelineView != null) {
                    // For recordings, or when nothing was found, the indicator stays at the
                    // requested time; a found snapshot moves it to the snapshot's own start time.
                    if (recording || record == null)
                        timelineView.setIndicator(date);
                    else
                        timelineView.setIndicator(DateUtil.NET_TIME2Date(record.starttime));
                }
                // True only when a record was found; false also for a null date or a blocked
                // recording seek.
                result = record != null;
            }
        }
        return result;
    }

    /**
     * Shows recorder's record list.
     */
    public final void showList() {
        if(busyLayout2 != null) {
            // Only acts when the list is GONE; an INVISIBLE list is left as it is and listVisible
            // keeps its value.
            if (this.busyLayout2.getVisibility() == View.GONE) {
                this.busyLayout2.setVisibility(View.VISIBLE);
                listVisible = true;
                if(busyContainer != null)
                    busyContainer.setVisibility(View.VISIBLE);
            }
        }
        if(mainLayout != null)
            mainLayout.forceLayout();
    }


    /**
     * Hides recorder's record list.
     */
    public final void hideList()
    {
        if(busyLayout2 != null) {
            if (this.busyLayout2.getVisibility() == View.VISIBLE) {
                this.busyLayout2.setVisibility(View.GONE);
                listVisible = false;
            }
        }
        // The container is hidden even when the list was not VISIBLE.
        if(busyContainer != null)
            this.busyContainer.setVisibility(View.GONE);
        if(mainLayout != null)
            mainLayout.forceLayout();
    }

    /**
     * On a login request, stops playback, cancels the running tasks and releases the current recorder login.
     */
    @Override
    public boolean intercept(@NonNull String invokedSender, @Nullable String callContext) {
        // Only a "Login" sender triggers the teardown; returning false in every case.
        if (invokedSender.equals("Login")) {
            // Playback stops first so no stream is running while the tasks are cancelled and the
            // login is released.
            stopPlayback();
            if (retrieveRecordingsTask != null) {
                retrieveRecordingsTask.forceCancel();
                retrieveRecordingsTask = null;
            }
            if(loginTask != null) {
                loginTask.cancel(false);
                loginTask = null;
            }
            // The current login is cast to DahuaRecorderLogin; a login of another type would throw
            // here.
            DahuaRecorderLogin login = (DahuaRecorderLogin) DahuaSdk.GetLogin(false);
            if(login != null) {
                // A login still in progress is cancelled before an established one is logged out.
                if (login.isLoggingIn()) {
                    login.cancelLogin();
                }
                if (login.isLoggedIn()) {
                    login.logOut();
                }
            }
        }
        return false;
    }

    /**
     * Sets the given file records to the recorder. Set fileRecords to non-null.
     *
     * @param fileRecords the file records
     */
    public final void setRecords(List<FileRecord> fileRecords) {
        DebugUtil.LogList(fileRecords, TAG);
        // Records are replaced only when both the list and the timeline exist; otherwise
        // fileRecords keeps its previous content.
        if(snapListView != null && timelineView != null) {
            timelineView.clear();
            if(recordingRowAdapter != null)
                recordingRowAdapter.clear();
            if(fileRecords != null) {
                this.fileRecords = fileRecords.toArray(new FileRecord[0]);
                if(mainLayout != null)
                    mainLayout.forceLayout();
            }
            else {
                // A null list becomes an empty array, so the search loops never see a null
                // fileRecords.
                this.fileRecords = new FileRecord[0];
            }
        }
    }

    /**
     * Updates time indexes of recordings in current timeline.
     *
     * @param channel the channel to view
     * @param type the record type to view
     */
    public final void updateTimeline(int channel, int type) {
        if(timelineView != null) {
            if(fileRecords != null) {
                // Tags the timeline with the shown channel and record type.
                timelineView.setTag(R.id.recorder_recordings_channel, channel);
                timelineView.setTag(R.id.recorder_recordings_recordType, type);
                timelineView.clear();
                if(this.fileRecords.length > 0) {
                    // The timeline start is taken from the end time of the first record in the
                    // array.
                    timelineView.setStartDate(DateUtil.NET_TIME2Date(this.fileRecords[0].endtime));
                    // Only records of the given channel whose record type matches exactly are
                    // drawn; a channel of -1 would admit all channels.
                    ChannelPredicate channelFilter = new ChannelPredicate(channel);
                    List<FileRecord> list = CollectionsUtil.Where(Arrays.asList(fileRecords), channelFilter);
                    List<DahuaRecordingInterval> newIntervals = new ArrayList<>();
                    for(FileRecord info : list) {
                        if(type == info.bRecType) {
                            newIntervals.add(new DahuaRecordingInterval(info));
                        }
                    }
                    timelineView.addAllAfter(newIntervals, false);
                }
            }
        }
    }

    /**
     * Finds snapshot near specified time within time zoom range.
     */
    @Nullable
    public final FileRecord findSnapshotNear(int channel, int type, Date time) {
        FileRecord result = null;
        // Integer.MAX_VALUE milliseconds is about 24.8 days, so a snapshot whose start lies
        // further than that from the time is never chosen, even inside the widened range.
        long distance = Integer.MAX_VALUE;
        for(FileRecord record: fileRecords) {
            if(channel == record.ch && record.bRecType == type && record.isSnapshot()) {
                long startTime = DateUtil.NET_TIME2Date(record.starttime).getTime();
                long endTime = DateUtil.NET_TIME2Date(record.endtime).getTime();
                long rangeStart;
                if(timelineView != null)
                {
                    // Widens the matching range by the timeline's zoom scale.
                    long margin = (int)(timelineView.getScale() * 5000.0F * 10.0F);
                    rangeStart = startTime - margin;
                    endTime += margin;
                }
                else {
                    rangeStart = startTime;
                }
                if(time.getTime() >= rangeStart && time.getTime() <= endTime) {
                    // Distance is measured to the start time only. With the strict comparison
                    // below, a tie keeps the record that comes first in the array.
                    long gap = Math.abs(time.getTime() - startTime);
                    if(gap < distance) {
                        distance = gap;
                        result = record;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Finds recording at specified time.
     */
    @Nullable
    public final FileRecord findRecordAt(int channel, int type, Date time) {
        FileRecord result = null;
        for(FileRecord record: fileRecords) {
            if(channel == record.ch && record.bRecType == type && (!record.isSnapshot())) {
                long startTime = DateUtil.NET_TIME2Date(record.starttime).getTime();
                long endTime = DateUtil.NET_TIME2Date(record.endtime).getTime();
                // Once a covering record is found, the first later record of the same channel and
                // type that does not cover the time ends the search. Covering records must
                // therefore sit together in the array for all of them to be compared.
                if(result != null) {
                    if(time.getTime() >= startTime && time.getTime() <= endTime) {
                        long endTime2 = DateUtil.NET_TIME2Date(result.endtime).getTime();
                        // Among covering records the one that ends earliest wins; on equal end
                        // times the first one found stays.
                        if(endTime < endTime2) {
                            result = record;
                        }
                    }
                    else {
                        break;
                    }
                }
                else if(time.getTime() >= startTime && time.getTime() <= endTime) {
                    result = record;
                }
            }
        }
        return result;
    }

    @Override
    public void onCamConnectFailed() {
        // The flag is cleared before stopPlayback so a new recording seek is accepted right away.
        recordInProgress.set(false);
        stopPlayback();
        // The hint text is set in a posted runnable that gets the fragment as its parameter rather
        // than through the outer instance.
        postSafe( new WeakRunnable<RecorderRecordingsFragment>(this) {
            @Override
            public void run(@NonNull RecorderRecordingsFragment fragment) {
                if(RecorderRecordingsFragment.getHintText(fragment) != null)
                    RecorderRecordingsFragment.getHintText(fragment).setText(Strings.Get(R.string.error));
            }
        });
    }

    @Override
    public void onCamConnectSuccess() {
        // Connection success only matters in record mode; otherwise the pending start is dropped
        // and playback stops.
        if(this.timelineView != null && this.timelineView.isInRecordMode()) {
            postSafe( new WeakRunnable<RecorderRecordingsFragment>(this) {
                @Override
                public void run(@NonNull RecorderRecordingsFragment fragment) {
                    if (RecorderRecordingsFragment.getHintText(fragment) != null)
                        RecorderRecordingsFragment.getHintText(fragment).setText(Strings.Get(R.string.requesting));
                    if(RecorderRecordingsFragment.getVideoContainer(fragment) != null)
                        RecorderRecordingsFragment.getVideoContainer(fragment).forceLayout();
                }
            });
        }
        else {
            recordInProgress.set(false);
            stopPlayback();
        }
    }

    @Override
    public void onCamFirstPictureReceived() {
        // The first picture ends the start phase, so recording seeks are accepted again from here
        // on.
        recordInProgress.set(false);
        if(this.timelineView != null && this.timelineView.isInRecordMode()) {
            postSafe( new WeakRunnable<RecorderRecordingsFragment>(this) {
                @Override
                public void run(@NonNull RecorderRecordingsFragment fragment) {
                    RecorderRecordingsFragment.startRecordTimer(fragment);
                    RecorderRecordingsFragment.setZoomLevel(fragment, 4);
                    if(RecorderRecordingsFragment.getFilterButton(fragment) != null)
                        RecorderRecordingsFragment.getFilterButton(fragment).setEnabled(true);
                    if(RecorderRecordingsFragment.getSnapshotButton(fragment) != null)
                        RecorderRecordingsFragment.getSnapshotButton(fragment).setEnabled(true);
                    if(RecorderRecordingsFragment.getPreviousButton(fragment) != null)
                        RecorderRecordingsFragment.getPreviousButton(fragment).setEnabled(true);
                    if(RecorderRecordingsFragment.getPreviousButton(fragment) != null)
                        RecorderRecordingsFragment.getPreviousButton(fragment).setEnabled(true);
                    if(RecorderRecordingsFragment.getModeButton(fragment) != null)
                        RecorderRecordingsFragment.getModeButton(fragment).setEnabled(true);
                    if(RecorderRecordingsFragment.getRefreshButton(fragment) != null)
                        RecorderRecordingsFragment.getRefreshButton(fragment).setEnabled(true);
                    // The parameter named fragment here is the CamView. The zoom reset waits 250
                    // ms and applies only to cam views that are Scalable.Controllable.
                    fragment.postSafeDelayed( new WeakRunnable<CamView>(RecorderRecordingsFragment.getCamView(fragment)) {
                        @Override
                        public void run(@NonNull CamView fragment) {
                            if (fragment instanceof CamView.Scalable.Controllable)
                                ((CamView.Scalable.Controllable) fragment).resetZoom();
                        }
                    }, 250);
                }
            });
        }
        else {
            stopPlayback();
        }
    }

    @Override
    public void onCamLoginFailed() {
        recordInProgress.set(false);
        stopPlayback();
        postSafe( new WeakRunnable<RecorderRecordingsFragment>(this) {
            @Override
            public void run(@NonNull RecorderRecordingsFragment fragment) {
                if(RecorderRecordingsFragment.getHintText(fragment) != null)
                    RecorderRecordingsFragment.getHintText(fragment).setText(Strings.Get(R.string.error));
            }
        });
    }

    @Override
    public void onCamRequestStart() {
        if(timelineView != null && timelineView.isInRecordMode()) {
            postSafe( new WeakRunnable<RecorderRecordingsFragment>(this) {
                @Override
                public void run(@NonNull RecorderRecordingsFragment fragment) {
                    if(RecorderRecordingsFragment.getHintText(fragment) != null)
                        RecorderRecordingsFragment.getHintText(fragment).setText(Strings.Get(R.string.connecting));
                }
            });
        }
    }

    @Override
    public boolean onBackKeyPressed() {
        // During playback the back key is always consumed. While sharing, it only resets the
        // sharing controls and stays in playback.
        if(inPlayback) {
            if(busy) {
                resetSharingControls();
            }
            else {
                stopPlayback();
                refreshPending = false;
                EventBus.getDefault().post(new OrientationLockEvent(true));
                if(titleBar != null)
                    titleBar.setText(Strings.Get(R.string.recording_title) +  " & " + Strings.Get(R.string.snapshot_title));
                inPlayback = false;
                if(videoContainer != null) {
                    // camView is dropped before the container is cleared, and only when a
                    // container exists.
                    camView = null;
                    videoContainer.clear();
                }
                if(fullscreenLayout != null)
                    fullscreenLayout.setVisibility(View.GONE);
                if(mainLayout != null)
                    mainLayout.setVisibility(View.VISIBLE);
                if (titleBar != null && titleBar.getVisibility() != View.VISIBLE)
                    titleBar.setVisibility(View.VISIBLE);
            }
            return true;
        }
        // Outside playback the back key is passed on as a "GoBackwards" action and still reported
        // as handled.
        invokeAction("GoBackwards");
        return true;
    }

}
