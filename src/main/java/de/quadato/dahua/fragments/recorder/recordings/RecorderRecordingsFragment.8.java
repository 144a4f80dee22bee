package de.quadato.dahua.fragments.recorder.recordings;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;

import de.quadato.common.FragmentInteraction;
import de.quadato.common.LupusFragment;
import de.quadato.common.Strings;
import de.quadato.common.events.OrientationLockEvent;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.Predicate;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.DisposableClass;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.views.calendarview.CalendarDay;
import de.quadato.common.views.calendarview.CalendarView;
import de.quadato.common.views.calendarview.DayViewDecorator;
import de.quadato.common.views.calendarview.DayViewFacade;
import de.quadato.common.views.calendarview.OnDateSelectedListener;
import de.quadato.common.views.calendarview.OnMonthChangedListener;
import de.quadato.common.views.popup.Popup;
import de.quadato.dahua.DownloadSnapshotRunnable;
import de.quadato.dahua.RecordDownloadBackgroundTask;
import de.quadato.dahua.SnapshotDownloadInterface;
import de.quadato.dahua.camera.ipc.IPCPlaybackView;
import de.quadato.dahua.camera.recorder.RecorderPlaybackView;
import de.quadato.dahua.sdk.DahuaTime;
import de.quadato.dahua.sdk.DateUtil;
import de.quadato.dahua.sdk.FileRecord;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class RecorderRecordingsFragment extends LupusFragment
        implements FragmentInteraction.OnFragmentInteractionInterceptionListener, CamView.ConfigChangedListener,
        CamView.Playback.EndedCallback, CamView.CamEventListener, SnapshotDownloadInterface {
    public static final String TAG = RecorderRecordingsFragment.class.getSimpleName();
    // Playback speed labels; the empty entry stands for normal speed
    public static final String[] PLAYBACK_SPEEDS = {"1/16x", "1/8x", "1/4x", "1/2x", "", "2x", "4x", "8x", "16x"};
    public View filterView;
    public int channel;
    public View headerView;
    public TextView emptyText;
    public TextView footerText;
    public boolean isPlayback = false;

    /**
     * Filters file records by channel, with -1 matching any channel.
     */
    public static class ChannelPredicate implements Predicate<FileRecord> {
        public final int channel;

        /**
         * The default filter uses channel -1, which matches all channels.
         */
        public ChannelPredicate() {
            channel = -1;
        }

        public ChannelPredicate(int channel) {
            this.channel = channel;
        }

        public static int getChannel(ChannelPredicate self) {
            return self.channel;
        }

        // -1 matches records of every channel
        @Override
        public boolean evaluate(FileRecord object) {
            // Null records never match, even when the filter matches every channel.
            return channel == -1 ? object != null : object != null && channel == object.ch;
        }

        @NonNull
        @Override
        public String toString() {
            // Channels are shown 1-based, so channel 0 is labelled with the channel text followed
            // by 1.
            return channel == -1 ? Strings.Get(de.quadato.dahua.R.string.all_channels)
                    : Strings.Get(de.quadato.dahua.R.string.channel_) + (channel + 1);
        }
    }

    /**
     * Fetches a record's snapshot as a jpg. For SHOW it first switches the fragment to the
     * playback layout.
     */
    public static class StartSnapshotRunnable extends WeakRunnable<RecorderRecordingsFragment> {
        public final NET_RECORDFILE_INFO info;
        public final DownloadSnapshotRunnable.SnapshotUsage usage;

        public StartSnapshotRunnable(RecorderRecordingsFragment fragment, @NonNull NET_RECORDFILE_INFO info,
                DownloadSnapshotRunnable.SnapshotUsage usage) {
            super(fragment);
            this.info = info;
            this.usage = usage;
        }

        @Override
        public void run(@NonNull RecorderRecordingsFragment fragment) {
            // Only SHOW changes the layout. Any other usage, such as DOWNLOAD from the context
            // menu, starts the download directly and leaves the screen as it is.
            if (usage == DownloadSnapshotRunnable.SnapshotUsage.SHOW) {
                // Snapshots are shown only while the timeline is not in record mode.
                // StartRecordRunnable requires the opposite.
                if (RecorderRecordingsFragment.getTimelineView(fragment) != null
                        && !RecorderRecordingsFragment.getTimelineView(fragment).isInRecordMode()) {
                    RecorderRecordingsFragment.setSearchExpanded(fragment, false);
                    // Visibility 0 is View.VISIBLE and 8 is View.GONE, so the playback layout
                    // replaces the list.
                    if (RecorderRecordingsFragment.getPlaybackLayout(fragment) != null
                            && RecorderRecordingsFragment.getPlaybackLayout(fragment).getVisibility() != 0) {
                        RecorderRecordingsFragment.getPlaybackLayout(fragment).setVisibility(0);
                    }
                    if (RecorderRecordingsFragment.getListLayout(fragment) != null
                            && RecorderRecordingsFragment.getListLayout(fragment).getVisibility() != 8) {
                        RecorderRecordingsFragment.getListLayout(fragment).setVisibility(8);
                    }
                    RecorderRecordingsFragment.setPlaybackVisible(fragment, true);
                    // A snapshot marks the playback area as not showing video; a recording marks
                    // it as showing video.
                    RecorderRecordingsFragment.setShowingVideo(fragment, false);
                    // An orientation lock event with false is posted only while the fragment
                    // reports a locked orientation.
                    if (fragment.isOrientationLocked()) {
                        EventBus.getDefault().post(new OrientationLockEvent(false));
                    }
                    if (RecorderRecordingsFragment.getTimelineView(fragment) != null) {
                        // The indicator is centred on the start time only when none exists, so an
                        // existing indicator keeps its position.
                        if (RecorderRecordingsFragment.getTimelineView(fragment).getIndicator() == null) {
                            RecorderRecordingsFragment.getTimelineView(fragment)
                                    .centerIndicator(DateUtil.NET_TIME2Date(info.starttime));
                        }
                        RecorderRecordingsFragment.getLogTag();
                        new StringBuilder().append("Scale=")
                                .append(RecorderRecordingsFragment.getTimelineView(fragment).getScale());
                    }
                    if (RecorderRecordingsFragment.getStatusText(fragment) != null) {
                        RecorderRecordingsFragment.getStatusText(fragment)
                                .setText(Strings.Get(de.quadato.dahua.R.string.requesting));
                    }
                    // Without a video container no snapshot is requested and the pending flag is
                    // cleared.
                    if (RecorderRecordingsFragment.getVideoContainer(fragment) == null) {
                        RecorderRecordingsFragment.getSnapshotRequestPending(fragment).set(false);
                        return;
                    }
                    // The cam view is created once and reused. The container is cleared first, so
                    // the new view is its only content.
                    if (RecorderRecordingsFragment.getCamView(fragment) == null) {
                        RecorderRecordingsFragment.getVideoContainer(fragment).clear();
                        RecorderRecordingsFragment.setCamView(fragment, new RecorderPlaybackView(fragment.getContext()));
                        RecorderRecordingsFragment.getVideoContainer(fragment)
                                .addView(RecorderRecordingsFragment.getCamView(fragment), -1, -1);
                    }
                    RecorderRecordingsFragment.getCamView(fragment)
                            .setOnTouchListener(RecorderRecordingsFragment.getCamTouchListener(fragment));
                    if (RecorderRecordingsFragment.getCamView(fragment) instanceof RecorderPlaybackView) {
                        IPCPlaybackView view = (RecorderPlaybackView) RecorderRecordingsFragment.getCamView(fragment);
                        NET_TIME starttime = info.starttime;
                        // A snapshot uses a zero-length period that begins and ends at the
                        // record's start time.
                        view.setPeriod(starttime, starttime);
                        ((RecorderPlaybackView) RecorderRecordingsFragment.getCamView(fragment)).setChannel(info.ch);
                        ((RecorderPlaybackView) RecorderRecordingsFragment.getCamView(fragment)).setStream(info.bRecType);
                    }
                    // The aspect button and the view follow the keepAspect setting, with button
                    // value 1 for keep aspect and 0 otherwise. Nothing changes unless both the
                    // button and the config exist.
                    if (RecorderRecordingsFragment.getAspectButton(fragment) != null
                            && RecorderRecordingsFragment.getAppConfig(fragment) != null) {
                        if (RecorderRecordingsFragment.getAppConfig(fragment).getKeepAspect()) {
                            ((RecorderPlaybackView) RecorderRecordingsFragment.getCamView(fragment)).setKeepAspect(true);
                            RecorderRecordingsFragment.getAspectButton(fragment).setValueSilently(1);
                        } else {
                            RecorderRecordingsFragment.getAspectButton(fragment).setValueSilently(0);
                            ((RecorderPlaybackView) RecorderRecordingsFragment.getCamView(fragment)).setKeepAspect(false);
                        }
                    }
                    // The title combines the 1-based channel and the stream. For example, ch 2
                    // with bRecType 0 gives the channel label, "3, " and the mainstream label; any
                    // non-zero bRecType gives the substream label.
                    String title = new StringBuilder().append(Strings.Get(de.quadato.dahua.R.string.channel_))
                            .append(info.ch + 1).append(", ")
                            .append(Strings.Get(info.bRecType == 0 ? de.quadato.dahua.R.string.mainstream
                            : de.quadato.dahua.R.string.substream)).toString();
                    if (RecorderRecordingsFragment.getTitleBarView(fragment) != null) {
                        RecorderRecordingsFragment.getTitleBarView(fragment).setText(title);
                    }
                    if (RecorderRecordingsFragment.getChannelText(fragment) != null) {
                        RecorderRecordingsFragment.getChannelText(fragment).setText(title);
                    }
                    // The download starts only after the cam view, aspect and title have been set
                    // up.
                    Async.Start(new DownloadSnapshotRunnable(fragment, info, usage, "jpg"));
                } else {
                    // Every SHOW path that ends without starting a download clears the snapshot
                    // pending flag.
                    RecorderRecordingsFragment.getSnapshotRequestPending(fragment).set(false);
                }
            } else {
                // Non-SHOW usages go straight to the download, with no mode check and no UI
                // changes.
                Async.Start(new DownloadSnapshotRunnable(fragment, info, usage, "jpg"));
            }
        }
    }

    /**
     * Plays a recorded period of one channel and stream on the recorder playback view.
     */
    public static class StartRecordRunnable extends WeakRunnable<RecorderRecordingsFragment> {
        public final DahuaTime startTime;
        public final DahuaTime endTime;
        public final int channel;
        public final int stream;

        public StartRecordRunnable(RecorderRecordingsFragment fragment, int channel, int stream, DahuaTime start,
                DahuaTime end) {
            super(fragment);
            // The runnable keeps its own DahuaTime instances rather than the caller's objects.
            startTime = new DahuaTime(start);
            endTime = new DahuaTime(end);
            this.channel = channel;
            this.stream = stream;
        }

        @Override
        public void run(@NonNull RecorderRecordingsFragment fragment) {
            if (RecorderRecordingsFragment.getTimelineView(fragment) != null
                    && RecorderRecordingsFragment.getTimelineView(fragment).isInRecordMode()) {
                RecorderRecordingsFragment.setSearchExpanded(fragment, false);
                if (RecorderRecordingsFragment.getPlaybackLayout(fragment) != null
                        && RecorderRecordingsFragment.getPlaybackLayout(fragment).getVisibility() != 0) {
                    RecorderRecordingsFragment.getPlaybackLayout(fragment).setVisibility(0);
                }
                if (RecorderRecordingsFragment.getListLayout(fragment) != null
                        && RecorderRecordingsFragment.getListLayout(fragment).getVisibility() != 8) {
                    RecorderRecordingsFragment.getListLayout(fragment).setVisibility(8);
                }
                RecorderRecordingsFragment.setPlaybackVisible(fragment, true);
                RecorderRecordingsFragment.setShowingVideo(fragment, true);
                if (fragment.isOrientationLocked()) {
                    EventBus.getDefault().post(new OrientationLockEvent(false));
                }
                if (RecorderRecordingsFragment.getTimelineView(fragment) != null) {
                    if (RecorderRecordingsFragment.getTimelineView(fragment).getIndicator() == null) {
                        RecorderRecordingsFragment.getTimelineView(fragment)
                                .centerIndicator(DateUtil.NET_TIME2Date(this.startTime));
                    }
                    RecorderRecordingsFragment.getLogTag();
                    new StringBuilder().append("Scale=")
                            .append(RecorderRecordingsFragment.getTimelineView(fragment).getScale());
                }
                // The date is formatted in German, with the full weekday name followed by a
                // two-digit day and month and the year.
                if (RecorderRecordingsFragment.getDateText(fragment) != null) {
                    RecorderRecordingsFragment.getDateText(fragment)
                            .setText(DateUtil.ToString(DateUtil.NET_TIME2Date(this.startTime), "EEEE, dd.MM. yyyy",
                            Locale.GERMANY));
                }
                if (RecorderRecordingsFragment.getTimeText(fragment) != null) {
                    RecorderRecordingsFragment.getTimeText(fragment)
                            .setText(DateUtil.ToTimeString(DateUtil.NET_TIME2Date(this.startTime)));
                }
                // An empty period means there is nothing to play
                if (!this.startTime.equals(endTime)) {
                    // The request is announced before the cam view is created or configured.
                    fragment.onCamRequestStart();
                    if (RecorderRecordingsFragment.getVideoContainer(fragment) != null) {
                        if (RecorderRecordingsFragment.getCamView(fragment) == null) {
                            RecorderRecordingsFragment.getVideoContainer(fragment).clear();
                            RecorderRecordingsFragment.setCamView(fragment,
                                    new RecorderPlaybackView(fragment.getContext()));
                            RecorderRecordingsFragment.getVideoContainer(fragment)
                                    .addView(RecorderRecordingsFragment.getCamView(fragment), -1, -1);
                        }
                        // The fragment receives this view's cam events.
                        RecorderRecordingsFragment.getCamView(fragment).setCamEventListener(fragment);
                        RecorderRecordingsFragment.getCamView(fragment)
                                .setOnTouchListener(RecorderRecordingsFragment.getCamTouchListener(fragment));
                        ((RecorderPlaybackView) RecorderRecordingsFragment.getCamView(fragment)).setChannel(channel);
                        ((RecorderPlaybackView) RecorderRecordingsFragment.getCamView(fragment)).setStream(stream);
                        ((RecorderPlaybackView) RecorderRecordingsFragment.getCamView(fragment))
                                .setPeriod(this.startTime, endTime);
                        // The mute setting is applied only while the mute button is enabled and a
                        // config is present.
                        if (RecorderRecordingsFragment.getMuteButton(fragment) != null
                                && RecorderRecordingsFragment.getMuteButton(fragment).isEnabled()
                                && RecorderRecordingsFragment.getAppConfig(fragment) != null) {
                            if (RecorderRecordingsFragment.getAppConfig(fragment).getMute()) {
                                RecorderRecordingsFragment.getMuteButton(fragment).setCheckedSilently(true);
                                ((RecorderPlaybackView) RecorderRecordingsFragment.getCamView(fragment)).mute();
                            } else {
                                RecorderRecordingsFragment.getMuteButton(fragment).setCheckedSilently(false);
                                ((RecorderPlaybackView) RecorderRecordingsFragment.getCamView(fragment)).unMute();
                            }
                        }
                        if (RecorderRecordingsFragment.getAspectButton(fragment) != null
                                && RecorderRecordingsFragment.getAppConfig(fragment) != null) {
                            if (RecorderRecordingsFragment.getAppConfig(fragment).getKeepAspect()) {
                                ((RecorderPlaybackView) RecorderRecordingsFragment.getCamView(fragment))
                                        .setKeepAspect(true);
                                RecorderRecordingsFragment.getAspectButton(fragment).setValueSilently(1);
                            } else {
                                RecorderRecordingsFragment.getAspectButton(fragment).setValueSilently(0);
                                ((RecorderPlaybackView) RecorderRecordingsFragment.getCamView(fragment))
                                        .setKeepAspect(false);
                            }
                        }
                        // Same title rule as for snapshots: stream 0 is mainstream, any other
                        // value is substream.
                        String title = new StringBuilder().append(Strings.Get(de.quadato.dahua.R.string.channel_))
                                .append(channel + 1).append(", ")
                                .append(Strings.Get(stream == 0 ? de.quadato.dahua.R.string.mainstream
                                : de.quadato.dahua.R.string.substream)).toString();
                        // The title is copied into a final local so the delayed runnable can
                        // capture it.
                        final String finalTitle = title;
                        // Playback starts 250 ms later. The cam view is fetched again from the
                        // fragment at that point, so start is skipped if the view is gone by then.
                        fragment.postSafeDelayed(new WeakRunnable<RecorderRecordingsFragment>(fragment) {
                            @Override
                            public void run(@NonNull RecorderRecordingsFragment fragment1) {
                                if (RecorderRecordingsFragment.getTitleBarView(fragment1) != null) {
                                    RecorderRecordingsFragment.getTitleBarView(fragment1).setText(finalTitle);
                                }
                                if (RecorderRecordingsFragment.getChannelText(fragment1) != null) {
                                    RecorderRecordingsFragment.getChannelText(fragment1).setText(finalTitle);
                                }
                                if (RecorderRecordingsFragment.getCamView(fragment1) != null) {
                                    RecorderRecordingsFragment.getCamView(fragment1).start();
                                }
                            }
                        }, 250);
                    } else {
                        // Without a video container nothing is played, but the pending flag is
                        // still cleared.
                        RecorderRecordingsFragment.getRecordRequestPending(fragment).set(false);
                    }
                } else {
                    // Equal start and end times clear the pending flag and are reported as a
                    // failed connection instead of starting playback.
                    RecorderRecordingsFragment.getRecordRequestPending(fragment).set(false);
                    fragment.onCamConnectFailed();
                }
            } else {
                RecorderRecordingsFragment.getRecordRequestPending(fragment).set(false);
            }
        }
    }

    /**
     * Disables every calendar day, since shouldDecorate accepts each one.
     */
    public static class DisableAllDecorator implements DayViewDecorator {
        public DisableAllDecorator() {}

        @Override
        public void decorate(DayViewFacade facade) {
            facade.setDaysDisabled(true);
        }

        @Override
        public boolean shouldDecorate(@NonNull CalendarDay day) {
            return true;
        }
    }

    /**
     * Draws the drawable behind the single selected day only.
     */
    public static class SelectionDecorator extends DisposableClass implements DayViewDecorator {
        public CalendarDay selectedDay;
        public Drawable drawable;

        public SelectionDecorator(Drawable drawable) {
            this.drawable = drawable;
        }

        @Override
        public void dispose() {
            // Dispose drops the drawable reference before the base class disposes.
            drawable = null;
            super.dispose();
        }

        @Override
        public void decorate(DayViewFacade facade) {
            facade.setBackgroundDrawable(drawable);
        }

        public void setSelectedDay(@Nullable CalendarDay selectedDay) {
            this.selectedDay = selectedDay;
        }

        /**
         * With selectedDay null no day is decorated, because equals(null) is false under the
         * equals contract.
         */
        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return day.equals(selectedDay);
        }
    }

    /**
     * Refreshes the calendar when recording data for a month arrives.
     */
    public static class DecoratorDataChangeListener extends DisposableCallback<RecorderRecordingsFragment>
            implements RecordingDecorator.OnDataChangedListener {
        @Override
        public void onDataChanged(boolean changed, int year, int month) {
            RecorderRecordingsFragment reference = getReference();
            // Only react to data of the month currently shown
            if (reference != null && RecorderRecordingsFragment.getMonth(reference) == month
                    && year == RecorderRecordingsFragment.getYear(reference)) {
                // Decorators are redrawn only when the data changed. The busy state is cleared
                // either way once the current month's data arrives.
                if (changed && RecorderRecordingsFragment.getCalendarView(reference) != null) {
                    RecorderRecordingsFragment.getCalendarView(reference).invalidateDecorators();
                }
                if (RecorderRecordingsFragment.getBusyLayout(reference) != null) {
                    RecorderRecordingsFragment.getBusyLayout(reference).setBusy(false);
                }
            }
        }

        public DecoratorDataChangeListener(RecorderRecordingsFragment fragment) {
            super(fragment);
        }
    }

    /**
     * Keeps the decorators and the busy indicator in step with the month the calendar shows.
     */
    public static class MonthChangedListener extends DisposableCallback<RecorderRecordingsFragment>
            implements OnMonthChangedListener {
        @Override
        public void onMonthChanged(CalendarView view, CalendarDay day) {
            RecorderRecordingsFragment reference = getReference();
            if (reference != null) {
                // The out-of-month decorator gets the new month at once. The calendar redraw is
                // posted instead of run inside this callback.
                if (RecorderRecordingsFragment.getOutOfMonthDecorator(reference) != null) {
                    RecorderRecordingsFragment.getOutOfMonthDecorator(reference).setMonth(day);
                    reference.postSafe(new WeakRunnable<RecorderRecordingsFragment>(reference) {
                        @Override
                        public void run(@NonNull RecorderRecordingsFragment fragment) {
                            RecorderRecordingsFragment.getCalendarView(fragment).invalidateDecorators();
                        }
                    });
                }
                if (RecorderRecordingsFragment.getRecordingDecorator(reference) != null) {
                    // Month and year are stored before the lookup, because
                    // DecoratorDataChangeListener only reacts to data whose month and year equal
                    // these stored values.
                    RecorderRecordingsFragment.setMonth(reference, day.getMonth());
                    RecorderRecordingsFragment.setYear(reference, day.getYear());
                    // Stay busy until the month's data has been loaded
                    if (RecorderRecordingsFragment.getRecordingDecorator(reference)
                            .getMonthData(day.getYear(), day.getMonth(),
                            ChannelPredicate.getChannel(RecorderRecordingsFragment.getChannelFilter(reference))) != null) {
                        if (RecorderRecordingsFragment.getBusyLayout(reference) != null) {
                            RecorderRecordingsFragment.getBusyLayout(reference).setBusy(false);
                        }
                    } else if (RecorderRecordingsFragment.getBusyLayout(reference) != null) {
                        RecorderRecordingsFragment.getBusyLayout(reference).setBusy(true);
                    }
                }
            }
        }

        public MonthChangedListener(RecorderRecordingsFragment fragment) {
            super(fragment);
        }
    }

    /**
     * Each click toggles the search area.
     */
    public static class SearchExpandCollapseListener extends WeakOnClickListener<RecorderRecordingsFragment> {
        public SearchExpandCollapseListener(RecorderRecordingsFragment fragment) {
            super(fragment);
        }

        @Override
        public void onClick(@NonNull View view, @Nullable RecorderRecordingsFragment fragment) {
            if (fragment != null) {
                RecorderRecordingsFragment.toggleSearch(fragment);
            }
        }
    }

    /**
     * Turns a calendar selection into the date used for recordings.
     */
    public static class DateChangedListener extends DisposableCallback<RecorderRecordingsFragment>
            implements OnDateSelectedListener {
        @Override
        public void onDateSelected(@NonNull CalendarView view, @NonNull CalendarDay day, boolean selected) {
            RecorderRecordingsFragment reference = getReference();
            // Days without recordings are ignored, so the selection and the selected date stay as
            // they were.
            if (reference != null && RecorderRecordingsFragment.getRecordingDecorator(reference) != null
                    && RecorderRecordingsFragment.getRecordingDecorator(reference).hasRecordings(day)) {
                SelectionDecorator decorator = RecorderRecordingsFragment.getSelectionDecorator(reference);
                Date date = null;
                if (decorator != null) {
                    // Deselecting a day clears the highlighted day.
                    RecorderRecordingsFragment.getSelectionDecorator(reference).setSelectedDay(selected ? day : null);
                }
                if (RecorderRecordingsFragment.getCalendarView(reference) != null) {
                    RecorderRecordingsFragment.getCalendarView(reference).invalidateDecorators();
                }
                // Deselection passes a null Date to DahuaTime.
                RecorderRecordingsFragment.selectDate(reference, new DahuaTime(selected ? day.getDate() : date));
            }
        }

        public DateChangedListener(RecorderRecordingsFragment fragment) {
            super(fragment);
        }
    }

    /**
     * Handles the record context menu, where only the download entry is acted on.
     */
    public static class ContextMenuClickListener extends DisposableCallback<RecorderRecordingsFragment>
            implements Popup.OnItemSelectedListener<String> {
        @Override
        public void onItemSelected(String item, @Nullable Object data) {
            // The menu item is recognised by comparing its localized label.
            if (item.equals(Strings.Get(de.quadato.dahua.R.string.download_record_contextMenu))) {
                FileRecord record = (FileRecord) data;
                // A missing record in the menu data does nothing.
                if (record != null) {
                    Date start = DateUtil.NET_TIME2Date(record.starttime);
                    Date end = DateUtil.NET_TIME2Date(record.endtime);
                    // Video records go to the background download queue with their start and end
                    // times. Snapshot records are fetched through startSnapshot with DOWNLOAD
                    // usage, which does not switch the layout.
                    if (!record.isSnapshot()) {
                        RecordDownloadBackgroundTask.enqueueWork(record, start, end, false);
                    } else {
                        RecorderRecordingsFragment reference = getReference();
                        if (reference != null) {
                            RecorderRecordingsFragment.startSnapshot(reference, record,
                                    DownloadSnapshotRunnable.SnapshotUsage.DOWNLOAD);
                        }
                    }
                }
            }
        }

        public ContextMenuClickListener(RecorderRecordingsFragment fragment) {
            super(fragment);
        }
    }
}
