package de.quadato.dahua.fragments.recorder.recordings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.MEDIAFILE_IVS_EVENT_INFO;
import com.company.NetSDK.NET_RECORDFILE_INFO;

import de.quadato.common.FragmentInteraction;
import de.quadato.common.LupusFragment;
import de.quadato.common.Strings;
import de.quadato.common.collections.Comparators;
import de.quadato.common.collections.SortedList;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.threading.CancellationToken;
import de.quadato.common.threading.Predicate;
import de.quadato.common.threading.weak.ReportingSimpleAsyncTask;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.types.profile.DeviceLogin;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.views.popup.Popup;
import de.quadato.dahua.R;
import de.quadato.dahua.SnapshotDownloadInterface;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.dahua.sdk.DahuaTime;
import de.quadato.dahua.sdk.DateUtil;
import de.quadato.dahua.sdk.FileRecord;
import de.quadato.dahua.sdk.NetSDK;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public class RecorderRecordingsFragment extends LupusFragment implements FragmentInteraction.OnFragmentInteractionInterceptionListener, CamView.ConfigChangedListener, CamView.Playback.EndedCallback, CamView.CamEventListener, SnapshotDownloadInterface
{
    public static final String TAG = RecorderRecordingsFragment.class.getSimpleName();

    public int channel;
    public int channelIndex;
    public TextView channelLabel2;
    public Button dateButton;
    public View contentView;
    public TextView statusText;
    public ImageButton nextButton;

    public RelativeLayout controlsLayout;

    public boolean busy = false;

    public enum IVSSupport
    {
        MIGHT_SUPPORT,
        CONFIRMED,
        NONE
    }

    /**
     * A channel of -1 matches every non-null record. Any other value matches records with that
     * zero-based channel. Null records never match.
     */
    public static class ChannelPredicate implements Predicate<FileRecord>
    {
        public final int channel;

        public ChannelPredicate()
        {
            channel = -1;
        }

        @Override
        public boolean evaluate(FileRecord object)
        {
            if (channel == -1)
                return object != null;
            return object != null && channel == object.ch;
        }

        @NonNull
        @Override
        public String toString()
        {
            if (channel == -1)
                return Strings.Get(R.string.all_channels);
            // Labels are one-based, so channel 0 is shown as 1.
            return Strings.Get(R.string.channel_) + (channel + 1);
        }

        public ChannelPredicate(int channel)
        {
            this.channel = channel;
        }

        public static int getChannel(ChannelPredicate predicate)
        {
            return predicate.channel;
        }
    }

    public static class RetrieveRecordingsTask extends ReportingSimpleAsyncTask<RecorderRecordingsFragment, DahuaTime, Integer> implements de.quadato.common.threading.Runnable<Integer>
    {
        public short channelErrorCount;
        public boolean singleChannel;
        public int channelCount;
        public int channelIndex;
        public final SortedList<FileRecord> records;
        public final AtomicBoolean running;

        public RetrieveRecordingsTask(RecorderRecordingsFragment reference, AtomicBoolean running)
        {
            super(reference);
            records = new SortedList<>(new NET_RECORDFILE_INFO_TimeComp());
            singleChannel = false;
            channelErrorCount = 0;
            this.running = running;
        }

        @Override
        public boolean initialize(@Nullable RecorderRecordingsFragment recorder)
        {
            // Returning false when the fragment is gone makes the task not start. Calendar
            // selection stays disabled until completion or cancellation re-enables it.
            if (recorder != null)
            {
                setAutoPlayEnabled(recorder, true);
                setSuppressAutoPlay(recorder, false);
                if (getContentView(recorder) != null)
                    getContentView(recorder).setVisibility(View.GONE);
                if (getDateText(recorder) != null)
                    getDateText(recorder).setVisibility(View.GONE);
                if (getProgressBar(recorder) != null)
                {
                    getProgressBar(recorder).setProgress(0);
                    getProgressBar(recorder).setSecondaryProgress(1);
                    getProgressBar(recorder).setVisibility(View.VISIBLE);
                }
                if (getTimelineLayout(recorder) != null)
                    getTimelineLayout(recorder).setVisibility(View.GONE);
                if (getSharingButton(recorder) != null)
                    getSharingButton(recorder).setVisibility(View.GONE);
                if (getProgressLayout(recorder) != null)
                    getProgressLayout(recorder).setBusy(true);
                if (getCalendarView(recorder) != null)
                    getCalendarView(recorder).setAllowUserSelection(false);
                return true;
            }
            return false;
        }

        @Override
        public void progressChanged(@Nullable RecorderRecordingsFragment recorder, @Nullable Integer value)
        {
            if (recorder != null && getProgressBar(recorder) != null && value != null)
            {
                // In single-channel mode the reported value drives the main bar directly.
                // Otherwise the secondary bar shows the current channel and the main bar shows
                // overall share. For example, with 4 channels at index 1 it shows round(25 * 2) =
                // 50.
                if (singleChannel)
                    getProgressBar(recorder).setProgress(value);
                else
                {
                    getProgressBar(recorder).setSecondaryProgress(value);
                    if (channelCount != 0 && channelIndex + 1 != getProgressBar(recorder).getSecondaryProgress())
                        getProgressBar(recorder).setProgress(Math.round(100 / (float) channelCount * (channelIndex + 1)));
                }
                getProgressBar(recorder).invalidate();
            }
        }

        @Override
        public boolean runInBackground(@Nullable RecorderRecordingsFragment recorder, @NonNull DahuaTime... values)
        {
            // The day of the single given date is searched, from its start to 23:59:59. Any other
            // number of dates, a lost fragment or a forced cancel fails the task before any device
            // call.
            if (recorder != null && values.length == 1 && !isForcedCancelled())
            {
                DahuaTime startDate, endDate;
                startDate = DahuaTime.Clone(values[0].getDateOnly());
                endDate = DahuaTime.Clone(values[0].getDateOnly());
                endDate.dwHour = 23;
                endDate.dwMinute = 59;
                endDate.dwSecond = 59;
                channelErrorCount = 0;
                getLogTag();
                new StringBuilder().append("Retrieving from ").append(startDate.toString()).append(" to ").append(endDate.toString());
                DeviceLogin login = DahuaSdk.GetLogin(ProfilesManager.GetActiveUser());
                // Both device modes must be set before searching. If either call fails, or there
                // is no logged-in session, the task reports failure.
                if (login != null && login.isLoggedIn() && INetSDK.SetDeviceMode(DahuaSdk.GetLoginHandle(), 6, 0) &&
                        INetSDK.SetDeviceMode(DahuaSdk.GetLoginHandle(), 8, 0))
                {
                    {
                        // A filter of -1 or lower means all channels. Otherwise channelCount is
                        // set to channel + 1 and channelIndex to channel, so the loop below runs
                        // exactly once. For channel 2 that gives channelIndex 2 and channelCount
                        // 3.
                        if (ChannelPredicate.getChannel(getChannelFilter(recorder)) <= -1)
                        {
                            channelIndex = 0;
                            channelCount = login.getNumChannels();
                        } else
                        {
                            singleChannel = true;
                            channelCount = ChannelPredicate.getChannel(getChannelFilter(recorder)) + 1;
                            channelIndex = channelCount - 1;
                        }
                        final long handle = DahuaSdk.GetLoginHandle();
                        for (; channelIndex < channelCount; channelIndex++)
                        {
                            // Resets the per-channel progress to 0 before each channel is queried.
                            run(0);
                            if (isForcedCancelled())
                            {
                                break;
                            }
                            getLogTag();
                            new StringBuilder().append("Retrieving channel ").append(channelIndex);

                            boolean checkRecords = true;
                            Boolean result = false;
                            if (getIvsSupport(recorder) == IVSSupport.MIGHT_SUPPORT || getIvsSupport(recorder) == IVSSupport.CONFIRMED)
                            {
                                // A quick existence check runs only while IVS support is
                                // unconfirmed and the device cannot search recordings. A null
                                // answer aborts the whole task, not just this channel.
                                if (getIvsSupport(recorder) == IVSSupport.MIGHT_SUPPORT && !login.getCapabilities().getCanSearchRecordings())
                                {
                                    Boolean anyRecords = NetSDK.CheckForAnyRecord(handle, channelIndex, startDate, endDate, 20000);
                                    if (anyRecords == null)
                                        return false;
                                    boolean skipChannel = false;
                                    if (!anyRecords)
                                    {
                                        if (isSharingEnabled(recorder))
                                        {
                                            Boolean anySnapshots = NetSDK.CheckForAnySnapshots(handle, channelIndex, startDate, endDate, 20000);
                                            if (anySnapshots == null)
                                                return false;
                                            skipChannel = !anySnapshots;
                                        } else
                                            skipChannel = true;
                                    }

                                    // A channel with nothing to show is skipped and never counts
                                    // as an error.
                                    if (skipChannel)
                                    {
                                        getLogTag();
                                        continue;
                                    }
                                }
                                result = queryEventRecordings(handle, channelIndex, false, startDate, endDate, getCancellationToken());
                                if (result != null && isSharingEnabled(recorder))
                                {
                                    Boolean snapshotsResult = queryEventRecordings(handle, channelIndex, true, startDate, endDate, getCancellationToken());
                                    // The combined result is null if the snapshot query failed,
                                    // otherwise true if either query found something.
                                    result = snapshotsResult == null ? null : (result || snapshotsResult);
                                }
                            }

                            // Once a channel has confirmed IVS support, later channels use only
                            // the event query. The plain query runs as a fallback while support is
                            // unconfirmed or none.
                            if (getIvsSupport(recorder) != IVSSupport.CONFIRMED)
                            {
                                if (result != null && result)
                                    setIvsSupport(recorder, IVSSupport.CONFIRMED);
                                else
                                {
                                    if (getIvsSupport(recorder) == IVSSupport.NONE)
                                        getLogTag();
                                    else
                                        getLogTag();
                                    checkRecords = !queryRecordings(recorder, handle, channelIndex, isSharingEnabled(recorder), startDate, endDate, getCancellationToken());
                                }
                            }
                            getLogTag();
                            new StringBuilder().append(records.size()).append(" records and snapshots found yet.");

                            // A channel counts as an error only when the event result is null and
                            // the fallback query was not run or returned nothing non-null.
                            if (result == null && checkRecords)
                                channelErrorCount++;
                        }
                        // With all channels, the task succeeds unless every channel failed. With a
                        // single channel, it succeeds only if that channel had no error.
                        return !singleChannel && channelErrorCount < channelCount || singleChannel && channelErrorCount == 0;
                    }
                }
            }
            return false;
        }

        @Override
        public void runOnMainThread(boolean success, @Nullable RecorderRecordingsFragment recorder)
        {
            super.runOnMainThread(success, recorder);
            if (recorder != null)
            {
                setAutoPlayEnabled(recorder, false);
                // Autoplay is suppressed only after a successful, uncancelled load.
                setSuppressAutoPlay(recorder, success && !isCancelled());
                // Recordings are flagged as loaded only when sharing is disabled.
                setRecordingsLoaded(recorder, !isSharingEnabled(recorder));
                if (isSharingEnabled(recorder))
                {
                    if (getTimelineLayout(recorder) != null)
                        getTimelineLayout(recorder).setVisibility(View.VISIBLE);
                    if (getSharingButton(recorder) != null)
                        getSharingButton(recorder).setVisibility(View.VISIBLE);
                }
                if (success)
                {
                    if (channelErrorCount > 0)
                        EventBus.getDefault().post(ToastEvent.CreateError(R.string.record_recorder_channel_error));
                    // Success with cancellation clears the list instead of showing partial
                    // results.
                    if (this.isCancelled())
                    {
                        if (getRecordingAdapter(recorder) != null)
                            getRecordingAdapter(recorder).clear();
                        if (getProgressBar(recorder) != null)
                            getProgressBar(recorder).setVisibility(View.INVISIBLE);
                    } else
                        applyFileRecords(recorder, CollectionsUtil.Distinct(records.toList(FileRecord.class)));
                } else
                {
                    EventBus.getDefault().post(ToastEvent.CreateError(R.string.operation_failed));
                    // On failure, an empty list is shown unless the task was cancelled.
                    if (!this.isCancelled())
                        applyFileRecords(recorder, new ArrayList<FileRecord>());
                }
                if (getProgressLayout(recorder) != null)
                    getProgressLayout(recorder).setBusy(false);
                if (getCalendarView(recorder) != null)
                    getCalendarView(recorder).setAllowUserSelection(true);
                if (getProgressBar(recorder) != null)
                    getProgressBar(recorder).setVisibility(View.INVISIBLE);

                if (ChannelPredicate.getChannel(getChannelFilter(recorder)) <= -1)
                {
                    if (getContentView(recorder) != null)
                        getContentView(recorder).setVisibility(View.VISIBLE);
                    if (getChannelSpinner(recorder) != null)
                        selectChannel(recorder, getChannelSpinner(recorder).getSelectedIndex());
                } else
                {
                    if (getDateText(recorder) != null)
                    {
                        getDateText(recorder).setVisibility(View.VISIBLE);
                        getDateText(recorder).setText(getChannelFilter(recorder).toString());
                    }
                    // The index passed is one more than the zero-based channel number.
                    selectChannel(recorder, ChannelPredicate.getChannel(getChannelFilter(recorder)) + 1);
                }
            }
            // Clearing the shared flag last lets a new retrieval start only after all UI updates
            // are done.
            running.set(false);
        }

        @Override
        public void onCancelled()
        {
            getLogTag();
            // Forcing cancellation makes the loop in runInBackground stop at its next channel
            // check.
            forceCancel();
            running.set(false);
            RecorderRecordingsFragment recorder = getReference();
            if (recorder != null)
            {
                if (getCalendarView(recorder) != null)
                    getCalendarView(recorder).setAllowUserSelection(true);
                if (getProgressBar(recorder) != null)
                    getProgressBar(recorder).setVisibility(View.INVISIBLE);
                if (getTimelineLayout(recorder) != null)
                    getTimelineLayout(recorder).setVisibility(View.GONE);
                if (getSharingButton(recorder) != null)
                    getSharingButton(recorder).setVisibility(View.GONE);
                if (getContentView(recorder) != null)
                    getContentView(recorder).setVisibility(View.GONE);
                if (getDateText(recorder) != null)
                    getDateText(recorder).setVisibility(View.GONE);
            }
            super.onCancelled();
        }

        @Override
        public void run(Integer input)
        {
            // Passed as the progress callback to the NetSDK queries, so each call reports into the
            // progress bar.
            report(input);
        }

        public final boolean queryRecordings(RecorderRecordingsFragment recorder, long handle, int channel, boolean retrieveSnapshots, DahuaTime startDate, DahuaTime endDate, CancellationToken cancellationToken)
        {
            // Plain recordings found here set IVS support to NONE, and only a non-empty result
            // does that. The method returns true if either query returned a non-null array, even
            // an empty one.
            FileRecord[] records = NetSDK.QueryRecordings(handle, channel, startDate, endDate, 20000, cancellationToken, this, 100);
            if (records != null)
            {
                List<FileRecord> list = CollectionsUtil.GetList(records);
                closeRecordGaps(list);
                this.records.addAll(list);
                if (records.length > 0)
                    setIvsSupport(recorder, IVSSupport.NONE);
            }
            FileRecord[] snapshots = null;
            if (retrieveSnapshots)
            {
                snapshots = NetSDK.QuerySnapshots(handle, channel, startDate, endDate, 20000, cancellationToken, this, 100);
                if (snapshots != null)
                {
                    this.records.addAll(CollectionsUtil.GetList(snapshots));
                    if (snapshots.length > 0)
                        setIvsSupport(recorder, IVSSupport.NONE);
                }
            }
            return records != null || snapshots != null;
        }

        public final Boolean queryEventRecordings(long handle, int channel, boolean retrieveSnapshots, DahuaTime startDate, DahuaTime endDate, CancellationToken cancellationToken)
        {
            // Type 1 requests snapshots and type 2 requests recordings. The result is tri-state:
            // null on failure, false when nothing was found, true when entries were found.
            MEDIAFILE_IVS_EVENT_INFO[] result = NetSDK.QueryEventRecordings(handle, channelIndex, retrieveSnapshots ? 1 : 2, startDate, endDate, 20000, cancellationToken, this, 100);
            if (result != null && result.length > 0)
            {
                ArrayList<FileRecord> list = new ArrayList<>();
                for (int i = 0; i < result.length; i++)
                {
                    DahuaTime start = new DahuaTime(result[i].stuStartTime);
                    DahuaTime end = new DahuaTime(result[i].stuEndTime);

                    // Zero-length entries of media type 0 or 2 are dropped.
                    if ((result[i].nMediaType == 0 || result[i].nMediaType == 2) && start.equals(end))
                        continue;

                    long timeDifference = end.toDate().getTime() - start.toDate().getTime();
                    // Entries spanning more than 24 hours (86,400,000 ms) are dropped.
                    if (timeDifference > (long) 60 * 60 * 24 * 1000)
                        continue;

                    list.add(new FileRecord(result[i]));
                }
                // Only video records get their gaps closed; snapshots are added as returned.
                if (!retrieveSnapshots)
                    closeRecordGaps(list);
                records.addAll(CollectionsUtil.GetList(list));
            }
            if (result == null || result.length <= 0)
            {
                getLogTag();
                new StringBuilder().append("No ").append(retrieveSnapshots ? "snapshots" : "records").append(" found (Result: ").append(result == null ? "null" : "0").append(").");
            }
            return result == null ? null : result.length > 0;
        }

        // Moves a record's start to the previous record's end when both overlap by at most 15 seconds.
        public final void closeRecordGaps(List<FileRecord> records)
        {
            FileRecord lastRecord = null;
            for (FileRecord fileRecord : records)
            {
                if (fileRecord.isSnapshot())
                    continue;
                if (lastRecord != null)
                {
                    long lastEnd = DateUtil.NET_TIME2Date(lastRecord.endtime).getTime();
                    long lastStart = DateUtil.NET_TIME2Date(lastRecord.starttime).getTime();
                    long currentRecordStart = DateUtil.NET_TIME2Date(fileRecord.starttime).getTime();
                    long currentRecordEnd = DateUtil.NET_TIME2Date(fileRecord.endtime).getTime();

                    if (lastStart < currentRecordStart && lastEnd < currentRecordEnd)
                    {
                        if (lastEnd > currentRecordStart && lastEnd - currentRecordStart <= 15000)
                            fileRecord.starttime = lastRecord.endtime;
                    }
                }
                lastRecord = fileRecord;
            }
        }

        /**
         * Nulls sort first. Records order by start time, then end time, then record type, then
         * channel, so they compare equal only when all four match.
         */
        public static class NET_RECORDFILE_INFO_TimeComp implements Comparator<NET_RECORDFILE_INFO>
        {
            @Override
            public int compare(NET_RECORDFILE_INFO lhs, NET_RECORDFILE_INFO rhs)
            {
                if (lhs == null)
                    return rhs == null ? 0 : -1;
                if (rhs == null)
                    return 1;
                de.quadato.common.collections.Comparator<Date> dateComparator = Comparators.DateComparator;
                int result = dateComparator.compare(DateUtil.NET_TIME2Date(lhs.starttime), DateUtil.NET_TIME2Date(rhs.starttime));
                if (result == 0)
                {
                    result = dateComparator.compare(DateUtil.NET_TIME2Date(lhs.endtime), DateUtil.NET_TIME2Date(rhs.endtime));
                    if (result == 0)
                    {
                        result = Comparators.ByteComparator.compare(lhs.bRecType, rhs.bRecType);
                        if(result == 0)
                            result = Comparators.IntegerComparator.compare(lhs.ch, rhs.ch);
                    }
                }
                return result;
            }

            public NET_RECORDFILE_INFO_TimeComp()
            {
            }
        }
    }

    public static class RecordClickListener extends WeakOnClickListener<RecorderRecordingsFragment> implements RecordingRowArrayAdapter.OnRowClickListener
    {
        @Override
        public void onClick(@NonNull View v, @Nullable RecorderRecordingsFragment recorder)
        {
            if (recorder != null)
            {
                FileRecord record = (FileRecord) v.getTag();
                if (record != null)
                {
                    // The index is looked up in the fragment's current record list. Playback speed
                    // is reset to 0 before the record is opened.
                    setCurrentRecordIndex(recorder, CollectionsUtil.IndexOf(getFileRecords(recorder), record));
                    setPlaybackSpeed(recorder, 0);
                    boolean isSnapshot = record.isSnapshot();
                    if (getTimelineView(recorder) != null)
                    {
                        getTimelineView(recorder).setInRecordMode(!isSnapshot);
                        if (getSharingButton(recorder) != null)
                            getSharingButton(recorder).setCheckedSilently(!isSnapshot);
                    }

                    if (getRecordPlayButton(recorder) != null)
                        getRecordPlayButton(recorder).setEnabled(isSharingAllowed(recorder, !isSnapshot));
                    if (getNextButton(recorder) != null)
                        getNextButton(recorder).setEnabled(isRecordingAvailable(recorder, !isSnapshot));
                    // Video records are played, while snapshots are only shown.
                    if (!isSnapshot)
                        playRecordAt(recorder, record, null);
                    else
                        showRecordAt(recorder, record);
                }
            }
        }

        @Override
        public boolean onLongClick(@NonNull View v)
        {
            FileRecord record = (FileRecord) v.getTag();
            if (record != null)
            {
                RecorderRecordingsFragment target = getReference();
                if (target != null)
                {
                    List<String> items = new ArrayList<>();
                    items.add(Strings.Get(R.string.download_record_contextMenu));
                    // The popup offers a single download entry. The long click is consumed only
                    // when the popup is shown.
                    Popup.Show(v, true, record, 16, android.R.color.white, items, new ContextMenuClickListener(target));
                    return true;
                }
            }
            return false;
        }

        public RecordClickListener(RecorderRecordingsFragment recorder)
        {
            super(recorder);
        }
    }
}
