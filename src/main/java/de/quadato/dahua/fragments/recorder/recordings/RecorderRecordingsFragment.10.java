package de.quadato.dahua.fragments.recorder.recordings;

import android.os.SystemClock;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.FragmentInteraction;
import de.quadato.common.LupusFragment;
import de.quadato.common.Strings;
import de.quadato.common.threading.Predicate;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.types.camera.CamView;
import de.quadato.dahua.R;
import de.quadato.dahua.SnapshotDownloadInterface;
import de.quadato.dahua.devicelogin.recorder.DahuaRecorderLogin;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.dahua.sdk.DateUtil;
import de.quadato.dahua.sdk.FileRecord;
import java.util.Date;

public class RecorderRecordingsFragment extends LupusFragment implements
        FragmentInteraction.OnFragmentInteractionInterceptionListener, CamView.ConfigChangedListener,
        CamView.Playback.EndedCallback, CamView.CamEventListener, SnapshotDownloadInterface {
    public static final String TAG = RecorderRecordingsFragment.class.getSimpleName();
    // Labels for the playback speed steps; the empty entry is normal speed
    public static final String[] PLAYBACK_SPEED_LABELS = {"1/16x", "1/8x", "1/4x", "1/2x", "", "2x", "4x", "8x", "16x"};

    public enum MediaFilter {
        ALLMEDIA(0),
        RECORDS(1),
        SNAPSHOTS(2);

        /**
         * Any value other than 1 or 2 falls back to ALLMEDIA.
         */
        public static MediaFilter fromValue(int v){
            switch (v){
                case 1:
                    return MediaFilter.RECORDS;
                case 2:
                    return MediaFilter.SNAPSHOTS;

                case 0:
                default:
                    return MediaFilter.ALLMEDIA;


            }
        }

        @NonNull
        @Override
        public String toString() {
            switch (this)
            {
                case SNAPSHOTS:
                    return Strings.Get(R.string.snapshot_title);
                case RECORDS:
                    return Strings.Get(R.string.recording_title);
                default:
                    // ALLMEDIA has no title of its own and joins both titles with an ampersand.
                    return Strings.Get(R.string.recording_title) + " & " + Strings.Get(R.string.snapshot_title);

            }
        }

        private final int value;

        public int getValue() {
            return value;
        }

        MediaFilter(int v)
        {
            value = v;
        }
    }

    public static class ChannelPredicate implements Predicate<FileRecord> {

        public final int channel;

        public ChannelPredicate() {
            channel = -1;
        }

        public ChannelPredicate(int channel) {
            this.channel = channel;
        }



        @Override
        public boolean evaluate(FileRecord fileRecord) {
            // -1 means all channels; a null record never matches, with or without a channel.
            if (channel == -1)
                return fileRecord != null;

            return fileRecord != null && channel == fileRecord.ch;
        }

        public static int getChannel(ChannelPredicate channelPredicate) {
            return channelPredicate.channel;
        }

        @NonNull
        @Override
        public String toString() {
            // Channels are stored zero-based but shown one-based, so channel 0 is labelled with
            // number 1.
            return channel == -1 ? Strings.Get(R.string.all_channels) : Strings.Get(R.string.channel_) + (channel + 1);
        }
    }

    public int selectedChannelIndex;

    public boolean busy = false;
    public TextView statusText;

    public TextView channelLabel2;


    /**
     * Logs in to the recorder in the background, then on the main thread wires up the channel
     * filters and spinners and reloads the visible recordings.
     */
    public static class LoginTask extends SimpleAsyncTask<RecorderRecordingsFragment, Void> {
        public final boolean needsChannelInit;
        public DahuaRecorderLogin login;
        public boolean canSearchRecordings;

        public ChannelPredicate[] channelPredicates = null;
        public LoginTask(RecorderRecordingsFragment referencer) {
            super(referencer);
            // Decided once, at construction: if the fragment already has channel filters, the
            // predicates are neither rebuilt nor reassigned to the spinners.
            needsChannelInit = getChannelFilters(referencer) == null;
        }

        @Override
        public boolean initialize(@Nullable RecorderRecordingsFragment parent) {
            if (parent != null) {
                if (getListBusyLayout(parent) != null)
                    getListBusyLayout(parent).setBusy(true);
                return true;
            }
            return false;
        }

        @Override
        public boolean runInBackground(@Nullable RecorderRecordingsFragment parent, @NonNull Void... params) {
            // The fragment may already be gone by the time this runs, and then nothing is done.
            if (parent == null)
                return false;
            login = (DahuaRecorderLogin) DahuaSdk.GetLogin(false);
            if (login == null)
                return false;

            // Waits for a login already in progress instead of starting a second one, polling
            // every 100 ms until it ends or the task is cancelled.
            if (!login.isLoggedIn() && !isCancelled()) {
                while (login.isLoggingIn() && !isCancelled()) {
                    SystemClock.sleep(100);
                }

                // Only logs in here if the waited-for login did not succeed.
                if (!login.isLoggedIn() && !isCancelled()) {
                    login.logIn();
                }
            }

            if (login.isLoggedIn() && !isCancelled()) {
                // Read only after a successful login, so it stays false whenever the login fails.
                canSearchRecordings = login.getCapabilities().getCanSearchRecordings();

                if (needsChannelInit){
                    // Add one virtual channel that loads all files
                    channelPredicates = new ChannelPredicate[login.getNumChannels() + 1];
                    channelPredicates[0] = new ChannelPredicate();
                    for (int i = 1; i <= login.getNumChannels(); ++i) {
                        channelPredicates[i] = new ChannelPredicate(i - 1);
                    }
                }
                return true;
            }

            return false;
        }

        @Override
        public void runOnMainThread(boolean backgroundResult, @Nullable RecorderRecordingsFragment parent) {
            if (parent != null){
                // Busy state is cleared and the timeline reset whatever the background result, so
                // a failed login does not leave the list busy.
                if (getListBusyLayout(parent) != null){
                    getListBusyLayout(parent).setBusy(false);
                    resetTimeline(parent);
                }
                if (backgroundResult && !isCancelled())
                {

                    if (needsChannelInit && channelPredicates != null) {

                        setChannelFilters(parent, channelPredicates);
                        if (getTitleText(parent) != null) {
                            getTitleText(parent).setText(channelPredicates[0].toString());
                            getTitleText(parent).setEnabled(true);
                        }
                        if (getModeSpinner(parent) != null) {
                            setPreChannelSelectedListener(parent, new PreChannelSelectedListener(parent));
                            getModeSpinner(parent).setOnItemSelectedListener(getPreChannelSelectedListener(parent));
                            getModeSpinner(parent).setItems(getChannelFilters(parent));
                            getModeSpinner(parent).setSelectedIndex(0);
                        }
                        if (getChannelSpinner(parent) != null) {
                            setChannelSelectedListener(parent, new ChannelSelectedListener(parent));
                            getChannelSpinner(parent).setOnItemSelectedListener(getChannelSelectedListener(parent));

                            getChannelSpinner(parent).setItems(channelPredicates);
                            // Restores the previously selected channel instead of the all-channels
                            // entry.
                            getChannelSpinner(parent).setSelectedIndex(getSelectedChannelIndex(parent));
                        }
                    }


                    if (getRecordingDecorator(parent) != null) {
                        getRecordingDecorator(parent).setEnabled(canSearchRecordings);
                        getOutOfMonthDecorator(parent).setDisabled(!canSearchRecordings);

                        getCalendarView(parent).invalidateDecorators();
                    }
                    // While playback runs over loaded records, it restarts at the current
                    // indicator time rather than reloading the whole day.
                    if (isPlaybackActive(parent) && getFileRecords(parent) != null) {
                        if (getTimelineClickListener(parent) != null) {
                            Date restartAt = getTimelineView(parent).getIndicatorDate();
                            // Log message is built but not printed
                            getLogTag();
                            new StringBuilder().append("Restarting at:").append(DateUtil.ToTimeString(restartAt));
                            getTimelineClickListener(parent).indicatorChanged(restartAt);
                        }
                    } else {
                        invokeLoadSelectedDay(parent);
                    }
                }
            }
        }

        @Override
        public void onCancelled() {
            // Only an unfinished login is cancelled; a completed one is left in place.
            if (login != null && login.isLoggingIn())
                login.cancelLogin();
            super.onCancelled();
        }
    }

    public enum IVSSupport {
        MIGHT_SUPPORT,
        CONFIRMED,
        NONE
    }

}
