/*
 * Shows a recorder's stored recordings and snapshots for one calendar day and plays or displays
 * them. A LoginTask connects and builds the channel filters, a RetrieveRecordingsTask queries
 * every channel in scope for the chosen day, and the merged, time-sorted FileRecords fill the
 * list, the timeline and the calendar marks. Choosing an item either starts video through
 * StartRecordRunnable or downloads and shows a snapshot through StartSnapshotRunnable, while a
 * timer polls the playback position every 333 ms to move the timeline indicator. The nested
 * listeners and tasks reach the fragment through weak wrappers and its static accessors. The
 * fields fileRecords, currentRecordIndex, channelFilters and selectedChannelIndex are shared by
 * the list, the timeline and next/previous navigation, and the atomic flags loadInProgress,
 * recordInProgress and loadingFlag keep searches, record starts and snapshot starts from
 * overlapping.
 */
package de.quadato.dahua.fragments.recorder.recordings;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.MEDIAFILE_IVS_EVENT_INFO;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;

import de.quadato.common.FragmentInteraction;
import de.quadato.common.LupusFragment;
import de.quadato.common.Strings;
import de.quadato.common.TransientSettings;
import de.quadato.common.collections.Comparators;
import de.quadato.common.collections.SortedList;
import de.quadato.common.collections.concurrency.ConcurrentSortedList;
import de.quadato.common.events.OrientationLockEvent;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.gesture.GenericGestureListener;
import de.quadato.common.permission.AppPermissions;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.CancellationToken;
import de.quadato.common.threading.Predicate;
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
import de.quadato.common.types.DisposableClass;
import de.quadato.common.types.PersistentSettings;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.types.profile.DeviceLogin;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.settings.SettingsManager;
import de.quadato.common.types.profile.settings.appconfigs.RecorderAppConfig;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.DebugUtil;
import de.quadato.common.util.FileSystemUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.autosizebutton.AutoSizeImageButton;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.calendarview.CalendarDay;
import de.quadato.common.views.calendarview.CalendarView;
import de.quadato.common.views.calendarview.DayViewDecorator;
import de.quadato.common.views.calendarview.DayViewFacade;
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
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.common.views.videocontainer.DefaultVideoContainer;
import de.quadato.dahua.DownloadSnapshotRunnable;
import de.quadato.dahua.R;
import de.quadato.dahua.RecordDownloadBackgroundTask;
import de.quadato.dahua.SnapshotDownloadInterface;
import de.quadato.dahua.camera.ipc.IPCPlaybackView;
import de.quadato.dahua.camera.recorder.RecorderPlaybackView;
import de.quadato.dahua.devicelogin.recorder.DahuaRecorderLogin;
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
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

/**
 * The recorder's recording browser with timeline, playback, filtering and sharing.
 * Recording playback screen for a recorder: lists recordings of the selected day per channel and
 * plays them in a CamView.
 * Fragment to show recordings of a media-server
 */
public class RecorderRecordingsFragment extends LupusFragment
    implements
      FragmentInteraction.OnFragmentInteractionInterceptionListener,
      CamView.ConfigChangedListener,
      CamView.Playback.EndedCallback,
      CamView.CamEventListener,
      SnapshotDownloadInterface {
	/**
	 * Opens the channel spinner when the channel text is clicked; the text stays disabled until
	 * LoginTask has built the channel filters, and a released fragment arrives as null and ends
	 * the click.
	 */
	public static class ChannelClickListener extends WeakOnClickListener<RecorderRecordingsFragment> {

		public ChannelClickListener(RecorderRecordingsFragment parent) {
			super(parent);
		}

		@Override
		public void onClick(@NonNull View v, @Nullable RecorderRecordingsFragment parent) {
			if (parent == null)
				return;

			if (RecorderRecordingsFragment.getChannelSpinner(parent) != null) {
				RecorderRecordingsFragment.getChannelSpinner(parent).expand();
			}

		}

	}

	/**
	 * Maps the spinning aspect button to the keep-aspect setting: position 1 keeps the aspect
	 * ratio, any other position stretches. The choice is applied to the current CamView when it
	 * supports CamView.AspectRatio and is stored in the app config, where StartRecordRunnable and
	 * StartSnapshotRunnable read it back.
	 */
	public static class AspectClickListener
		extends WeakOnSelectionChangedListener<RecorderRecordingsFragment> {

		public AspectClickListener(RecorderRecordingsFragment parent) {
			super(parent);
		}

		@Override
		public void onSelectionChanged(@NonNull RecorderRecordingsFragment parent, int oldPosition,
		    int newPosition) {
			// Example: moving the button from 0 to 1 gives true; from 1 to 0 gives false.
			boolean keepAspectRatio = newPosition == 1;
			if (RecorderRecordingsFragment.getCamView(parent) instanceof CamView.AspectRatio) {
				((CamView.AspectRatio) RecorderRecordingsFragment.getCamView(parent)).setKeepAspect(keepAspectRatio);
			}

			// The view is updated even without an app config; only the stored setting is skipped
			// then.
			if (RecorderRecordingsFragment.getAppConfig(parent) == null)
				return;
			RecorderRecordingsFragment.getAppConfig(parent).setKeepAspect(keepAspectRatio);
		}

	}

	/**
	 * Forwards every check change of the play/pause button to togglePause and ignores isChecked,
	 * so the button's checked state is not the source of truth; UpdateTimerTask sets it silently
	 * from isPaused on every tick.
	 */
	public static class PlayPauseChangeListener
		extends WeakOnCheckedChangeListener<RecorderRecordingsFragment> {

		public PlayPauseChangeListener(RecorderRecordingsFragment parent) {
			super(parent);
		}

		@Override
		public void onCheckedChanged(@NonNull CheckableImageButton buttonView, boolean isChecked,
		    @Nullable RecorderRecordingsFragment parent) {
			if (parent == null)
				return;
			if (RecorderRecordingsFragment.getCamView(parent) instanceof CamView.Playback) {
				((CamView.Playback) RecorderRecordingsFragment.getCamView(parent)).togglePause();
			}
		}

	}

	/**
	 * Paints the selection background on the single calendar day held in selectedDay;
	 * DateChangedListener moves that day and onViewCreated starts it at today's date.
	 */
	public static class SelectionDecorator extends DisposableClass implements DayViewDecorator {

		public CalendarDay selectedDay;
		public Drawable drawable;

		public SelectionDecorator(Drawable drawable) {
			this.drawable = drawable;
		}

		@Override
		public void dispose() {
			// The drawable reference is dropped before the base disposal, so the decorator no
			// longer holds the resource.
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

		@Override
		public boolean shouldDecorate(CalendarDay day) {
			// CalendarDay.equals with a null selectedDay matches no day, so a deselected calendar
			// shows no highlight.
			return day.equals(selectedDay);
		}

	}

	/**
	 * Shows or hides the search area through toggleList when the search button is clicked.
	 */
	public static class SearchExpandCollapseListener
		extends WeakOnClickListener<RecorderRecordingsFragment> {

		public SearchExpandCollapseListener(RecorderRecordingsFragment parent) {
			super(parent);
		}

		@Override
		public void onClick(@NonNull View v, @Nullable RecorderRecordingsFragment parent) {
			if (parent == null)
				return;
			RecorderRecordingsFragment.toggleSearchLayout(parent);
		}

	}

    /**
     * Stores the snapshots checkbox state in the fragment and persists it when an app config
     * exists. The value is read by the next RetrieveRecordingsTask, where it decides whether
     * snapshots are queried and whether the media filter applies.
     */
    public static class SnapshotsActivatedOnCheckedChangeListener extends DisposableCallback<RecorderRecordingsFragment> implements CompoundButton.OnCheckedChangeListener {

        public SnapshotsActivatedOnCheckedChangeListener(RecorderRecordingsFragment parent) {
            super(parent);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            RecorderRecordingsFragment f = getReference();
            if (f != null) {
                setSnapshotsActivated(f, isChecked);
                if(getAppConfig(f) != null)
                    getAppConfig(f).setSnapshotsActivated(isSnapshotsActivated(f));
            }
        }
    }

    /**
     * Reacts when the recording decorator reports data for a month: for the month the calendar
     * shows, it redraws the decorators if the data changed and clears the calendar busy layout in
     * either case.
     */
    public static class DecoratorDataChangeListener extends DisposableCallback<RecorderRecordingsFragment>
            implements RecordingDecorator.OnDataChangedListener {
        @Override
        public void onDataChanged(boolean changed, int year, int month) {
            RecorderRecordingsFragment reference = getReference();
            // Only react to data of the month currently shown
            if (reference != null && RecorderRecordingsFragment.getMonth(reference) == month
                    && year == RecorderRecordingsFragment.getYear(reference)) {
                // With changed false the marks are already correct, so redrawing is skipped while
                // the busy state is still cleared below.
                if (changed && RecorderRecordingsFragment.getCalendarView(reference) != null) {
                    RecorderRecordingsFragment.getCalendarView(reference).invalidateDecorators();
                }
                if (RecorderRecordingsFragment.getSearchExpandedLayout(reference) != null) {
                    RecorderRecordingsFragment.getSearchExpandedLayout(reference).setBusy(false);
                }
            }
        }

        public DecoratorDataChangeListener(RecorderRecordingsFragment fragment) {
            super(fragment);
        }
    }

	/**
	 * Tracks whether the recorder answers event (IVS) searches: MIGHT_SUPPORT until a channel
	 * decides it, CONFIRMED once an event search returned records, and NONE once the plain record
	 * or snapshot search returned any, after which event searches are no longer tried.
	 */
	public static enum IVSSupport {

		MIGHT_SUPPORT, CONFIRMED, NONE;
	}

    /**
     * Filters FileRecords by channel; the no-argument constructor gives channel -1, which matches
     * every non-null record and is the all-channels entry at index 0 of the channel filters.
     */
    public static class ChannelPredicate implements Predicate<FileRecord> {
        /**
         * Zero-based channel number, or -1 for all channels.
         */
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
            // Example: with channel 2 a record with ch 2 passes and one with ch 0 fails; a null
            // record fails for every channel value.
            return channel == -1 ? (record != null) : (record != null && channel == record.ch);
        }

        /**
         * The predicate must not be null; callers pass the fragment's channelFilter, which starts
         * as the all-channels predicate.
         */
        public static int getChannel(ChannelPredicate predicate) {
            return predicate.channel;
        }

        @NonNull
        @Override
        public String toString() {
            // The label is one-based: channel 0 shows as the channel_ string followed by 1.
            return channel == -1 ? Strings.Get(R.string.all_channels) : Strings.Get(R.string.channel_) + (channel + 1);
        }
    }

    /**
     * Which kind of media the record list shows. Each value equals the constant's position in the
     * media filter spinner, which onViewCreated fills in declaration order, and it is the number
     * stored in the app config.
     */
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

        /**
         * Any value other than 1 or 2, including a negative or unknown stored value, falls back to
         * ALLMEDIA.
         */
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

        @NonNull
        @Override
        public String toString() {
            // ALLMEDIA joins both titles with " & ", the same text the title bar shows for the
            // list screen.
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

    /**
     * Marks every calendar day as disabled; onViewCreated adds it before the recording, selection
     * and out-of-month decorators, so every day starts out disabled.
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

    /**
     * Applies a newly chosen media filter: a repeat of the current filter or a position outside
     * the spinner items is ignored, otherwise the filter is stored in the fragment and the config,
     * and a posted selectChannel rebuilds the list while the search busy layout is shown.
     */
    public static class MediaFilterOnItemSelectedListener extends DisposableCallback<RecorderRecordingsFragment> implements CustomSpinner.OnItemSelectedListener {

        public MediaFilterOnItemSelectedListener(RecorderRecordingsFragment parent) {
            super(parent);
        }

        @Override
        public void onItemSelected(CustomSpinner parent, int position, long id, Object item) {
            RecorderRecordingsFragment f = getReference();
            if(f != null) {
                if (getMediaFilter(f).getValue() == position)
                    return;

                // Valid positions are 0 to 2, matching MediaFilter values, because the spinner
                // holds exactly the enum constants.
                if (position < 0 || position >= getMediaFilterSpinner(f).getItems().size())
                    return;

                // The filter only affects the rows while recordingsLoaded is false, which
                // RetrieveRecordingsTask sets whenever snapshots are activated.
                setMediaFilter(f, MediaFilter.fromValue(position));

                if(getAppConfig(f) != null)
                    getAppConfig(f).setMediaFilter(position);

                // The busy layout goes up before the post and comes down inside the posted
                // runnable, so it stays visible until the list has been refilled.
                getSearchBusyLayout(f).setBusy(true);
                f.postSafe(new WeakRunnable<RecorderRecordingsFragment>(f) {
                    @Override
                    public void run(@NonNull RecorderRecordingsFragment recorderRecordingsFragment) {
                        if (getChannelSpinner(recorderRecordingsFragment) != null)
                            selectChannel(recorderRecordingsFragment, getSelectedChannelIndex(recorderRecordingsFragment));
                        if (getSearchBusyLayout(recorderRecordingsFragment) != null)
                            getSearchBusyLayout(recorderRecordingsFragment).setBusy(false);
                    }
                });
            }
        }
    }

    /**
     * Steps the channel spinner one entry down or up with wraparound and re-filters the list in a
     * posted runnable, with the search busy layout shown meanwhile.
     */
    public static class ChannelUpDownClickListener extends WeakOnClickListener<RecorderRecordingsFragment> {

        @Override
        public void onClick(@NonNull View v, @Nullable RecorderRecordingsFragment parent) {
            if (parent != null) {
                // Starts from selectedChannelIndex; a view that is neither arrow leaves the index
                // as it is and just re-applies the current channel.
                int nextChannel = getSelectedChannelIndex(parent);

                if (v.getId() == R.id.imbChannelDown)
                    nextChannel--;
                else if (v.getId() == R.id.imbChannelUp)
                    nextChannel++;

                // Ends the click before touching the spinner while the channel filters are not
                // built yet, that is before LoginTask has finished.
                if (getChannelFilters(parent) == null)
                    return;

                // Wraps around: with 5 filters (all channels plus 4), down from 0 gives 4 and up
                // from 4 gives 0.
                if (nextChannel < 0)
                    nextChannel = getChannelFilters(parent).length - 1;
                else if (nextChannel >= getChannelFilters(parent).length)
                    nextChannel = 0;

                if (getChannelSpinner(parent) != null)
                    getChannelSpinner(parent).setSelectedIndex(nextChannel);
                getSearchBusyLayout(parent).setBusy(true);

                // Copied into a final local so the posted runnable sees the wrapped index.
                final int selectedIndex = nextChannel;
                parent.postSafe(new WeakRunnable<RecorderRecordingsFragment>(parent) {
                    @Override
                    public void run(@NonNull RecorderRecordingsFragment recorderRecordingsFragment) {
                        if (getChannelSpinner(recorderRecordingsFragment) != null)
                            selectChannel(recorderRecordingsFragment, selectedIndex);
                        if (getSearchBusyLayout(recorderRecordingsFragment) != null)
                            getSearchBusyLayout(recorderRecordingsFragment).setBusy(false);
                    }
                });
            }
        }

        public ChannelUpDownClickListener(RecorderRecordingsFragment parent){
            super(parent);
        }
    }

    /**
     * Rebuilds the record list for the chosen channel spinner position, deferred through postSafe
     * with the search busy layout shown until the rows are refilled.
     */
    public static class ChannelSelectedListener extends DisposableCallback<RecorderRecordingsFragment> implements CustomSpinner.OnItemSelectedListener {
        public ChannelSelectedListener(RecorderRecordingsFragment parent){
            super(parent);
        }

        @Override
        public void onItemSelected(CustomSpinner parent, int position, long id, Object mSelectedItem) {
            RecorderRecordingsFragment f = getReference();
            if (f != null) {
                getSearchBusyLayout(f).setBusy(true);
                // The position indexes channelFilters, where 0 is all channels and n is channel n
                // - 1; selectChannel ignores positions outside that array.
                final int selectedIndex = position;
                f.postSafe(new WeakRunnable<RecorderRecordingsFragment>(f) {
                    @Override
                    public void run(@NonNull RecorderRecordingsFragment recorderRecordingsFragment) {
                        if (getChannelSpinner(recorderRecordingsFragment) != null)
                            selectChannel(recorderRecordingsFragment, selectedIndex);
                        if (getSearchBusyLayout(recorderRecordingsFragment) != null)
                            getSearchBusyLayout(recorderRecordingsFragment).setBusy(false);
                    }
                });
            }
        }
    }

    /**
     * Sets which channel the next day search queries (channelFilter) from the pre-channel spinner,
     * and shows the calendar busy layout until the recording decorator has data for the shown
     * month and that channel.
     */
    public static class PreChannelSelectedListener extends DisposableCallback<RecorderRecordingsFragment> implements CustomSpinner.OnItemSelectedListener {
        public PreChannelSelectedListener(RecorderRecordingsFragment parent){
            super(parent);
        }

        @Override
        public void onItemSelected(CustomSpinner parent, int position, long id, Object mSelectedItem) {
            RecorderRecordingsFragment f = getReference();
            if (f != null && getPreChannelSpinner(f) != null) {
                // Reads the spinner's selected item rather than the position, so only
                // ChannelPredicate items change the filter.
                Object item = getPreChannelSpinner(f).getSelectedItem();
                if(item instanceof ChannelPredicate) {
                    setChannelFilter(f, (ChannelPredicate) item);
                    if(getRecordingDecorator(f) != null){
                        // A null result is treated as data not yet available, so the layout stays
                        // busy; DecoratorDataChangeListener clears it when the decorator reports
                        // data for the shown month.
                        if(getRecordingDecorator(f).getRecordedDays(getYear(f), getMonth(f), ChannelPredicate.getChannel(getChannelFilter(f))) == null){
                            if(getSearchExpandedLayout(f) != null)
                                getSearchExpandedLayout(f).setBusy(true);
                        }
                        else if(getSearchExpandedLayout(f) != null)
                            getSearchExpandedLayout(f).setBusy(false);
                    }
                }
            }
        }
    }

    /**
     * Handles the share/download button in two modes. In snapshot mode it shares the displayed
     * snapshot file; in record mode a first click enters the sharing state, where the timeline
     * selects a range, and a second click enqueues a download of that range and leaves the state.
     */
    public static class SharingClickListener extends WeakOnClickListener<RecorderRecordingsFragment> {

        @Override
        public void onClick(@NonNull View v, @Nullable RecorderRecordingsFragment parent) {
            if(parent == null)
                return;

            View composite = parent.getView();
            if(getShareButton(parent) == null || composite == null)
                return;

            // Every click clears the persistent new-sharing flag and hides both badge views,
            // before the permission check, so the badge goes away even if permission is refused.
            PersistentSettings.SetSharingNew(false);
            MiscUtil.UpdateVisibility(composite.findViewById(R.id.imgSharingNotify), false);
            MiscUtil.UpdateVisibility(composite.findViewById(R.id.imgSharingNotifyBackground), false);

            // Stops here unless the call reports the storage permission as granted.
            if (!AppPermissions.RequestPermissionsWithDialog(parent, Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_write_storage, AppPermissions.WRITE_EXTERNAL_STORAGE_PERMISSION))
                return;

            if (getRecordInfo(parent) == null || getTimelineView(parent) == null)
                return;

            // Snapshot mode: a snapshot still loading (loadingFlag set) is reported first, and
            // only a displayed snapshot (refreshPending) with a known file can be shared.
            if (!getTimelineView(parent).isInRecordMode()) {
                if(getLoadingFlag(parent).get()){
                    Toast.makeText(parent.getContext(), Strings.Get(R.string.snapshot_still_loading), Toast.LENGTH_SHORT).show();
                }
                else if (isSnapshotChosen(parent)) {
                    if (getSnapshotFile(parent) != null)
                        shareImage(parent.getContext(), getSnapshotFile(parent).getAbsolutePath());
                }
                else {
                    Toast.makeText(parent.getContext(), Strings.Get(R.string.no_snapshot_chosen), Toast.LENGTH_SHORT).show();
                }
            } else if (getFileRecords(parent).length > 0) {
                // busy is the sharing state set by startSharing; outside it the click enters that
                // state, because reloadRecordings calls startSharing.
                if(isSharingActive(parent)) {
                    Context context = parent.getContext();
                    Date start = getTimelineView(parent).getSharingStartDate();
                    Date end = getTimelineView(parent).getSharingEndDate();

                    // A negative current channel, or a missing start or end date, ends the
                    // click silently with no toast.
                    if (start != null && end != null && getCurrentChannel(parent) >= 0) {
                        // The record is looked up by the range start first and then by its end, so
                        // a range that begins in a gap but ends inside a record still finds one.
                        FileRecord firstRecord = parent.getRecordByDate(start, getCurrentChannel(parent));

                        if (firstRecord == null)
                            firstRecord = parent.getRecordByDate(end, getCurrentChannel(parent));

                        if (firstRecord != null) {
                            // The download gets the selected start and end and true as its last
                            // flag; only when the task was enqueued does the screen leave the
                            // sharing state and pause playback. The cast requires the current
                            // CamView to be a Playback view.
                            if (RecordDownloadBackgroundTask.enqueueWork(firstRecord, start, end, true)) {
                                resetSharingControls(parent);
                                ((CamView.Playback) getCamView(parent)).pause();
                                if(getPlayPauseButton(parent) != null)
                                    getPlayPauseButton(parent).setCheckedSilently(true);
                            }
                        }
                        else{
                            Toast.makeText(context, Strings.Get(R.string.sharing_invalid_record), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else {
                    reloadRecordings(parent);
                }
            }
        }

        /**
         * Shares an image through the system chooser using a FileProvider content URI whose
         * authority is the package name plus ".provider". Returns true once the chooser was
         * started; any exception is logged, reported through a ToastEvent, and returns false.
         */
        public final boolean shareImage(Context context, String imagePath){
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            try {
                shareIntent.setType("image/jpg");
                File media = new File(imagePath);
                Uri uri = FileProvider.getUriForFile(
                        context,
                        context.getApplicationContext()
                                .getPackageName() + ".provider", media);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                Intent chooserIntent = Intent.createChooser(shareIntent, Strings.Get(R.string.sharing_title_picture));
                // FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read the content URI without
                // file access of its own; FLAG_ACTIVITY_NEW_TASK allows the start from a context
                // that is not an activity.
                chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                chooserIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(chooserIntent);
            }
            catch(Exception e){
                Log.e(getLogTag(), "Could not start Sharing: " + e.getMessage());
                EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.sharing_error_picture)));
                // On failure the image file is deleted, so a failed share also discards the
                // downloaded snapshot.
                FileSystemUtil.DeleteFile(imagePath);
                return false;
            }
            return true;
        }

        public SharingClickListener(RecorderRecordingsFragment parent){
            super(parent);
        }
    }

    /**
     * Moves to the next or previous record of the current mode, then recomputes from the new
     * position whether each button stays enabled.
     */
    public static class NextPrevClickListener extends WeakOnClickListener<RecorderRecordingsFragment> {

        @Override
        public void onClick(@NonNull View v, @Nullable RecorderRecordingsFragment parent) {
            if(parent != null && getTimelineView(parent) != null) {
                boolean inRecordMode = getTimelineView(parent).isInRecordMode();

                // Next goes through showChannelRecord and previous through moveToChannelRecord;
                // each runs only when the matching can-move check passes, so a disabled direction
                // is a no-op.
                if (v.getId() == R.id.imbNext && canMoveNext(parent, inRecordMode))
                    moveToNext(parent, inRecordMode);
                else if (v.getId() == R.id.imbPrevious && canMovePrevious(parent, inRecordMode))
                    moveToPrevious(parent, inRecordMode);

                // Enable states are computed after the move, from the new currentRecordIndex.
                if(getNextButton(parent) != null)
                    getNextButton(parent).setEnabled(canMoveNext(parent, inRecordMode));
                if(getPreviousButton(parent) != null)
                    getPreviousButton(parent).setEnabled(canMovePrevious(parent, inRecordMode));
            }
        }

        public NextPrevClickListener(RecorderRecordingsFragment parent){
            super(parent);
        }
    }

    /**
     * Copies the displayed snapshot into the pictures area on a background thread and reports the
     * result through a ToastEvent; a snapshot still loading or none displayed is reported with a
     * direct toast instead.
     */
    public static class SaveSnapshotClickListener extends WeakOnClickListener<RecorderRecordingsFragment> {

        @Override
        public void onClick(@NonNull View v, @Nullable RecorderRecordingsFragment parent) {
            if(parent == null)
                return;

            if(getLoadingFlag(parent).get()){
                Toast.makeText(parent.getContext(), Strings.Get(R.string.snapshot_still_loading), Toast.LENGTH_SHORT).show();
            }
            else if (isSnapshotChosen(parent)) {
                if (getSnapshotFile(parent) != null) {
                    Async.Start(new WeakRunnable<RecorderRecordingsFragment>(parent) {
                        @Override
                        public void run(@NonNull RecorderRecordingsFragment recorderRecordingsFragment) {
                            boolean success = false;

                            // From Android Q the file is copied with FileSystemUtil.CopyTo to the
                            // PICTURES target, and a non-null result is success; earlier versions
                            // re-encode the RecorderPlaybackView's bitmap as JPEG at quality 85
                            // into the pictures directory under the snapshot file's name.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                try {
                                    success = FileSystemUtil.CopyTo(getSnapshotFile(recorderRecordingsFragment), FileSystemUtil.PICTURES) != null;
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                    Log.e(getLogTag(), "Unexpected error: " + t.getMessage());
                                }
                            } else if (getCamView(recorderRecordingsFragment) instanceof RecorderPlaybackView) {
                                File pDir = new File(FileSystemUtil.GetPicturesDir());
                                File cpyPath = new File(pDir, getSnapshotFile(recorderRecordingsFragment).getName());
                                try (FileOutputStream out = new FileOutputStream(cpyPath)) {
                                    Bitmap bmp = ((RecorderPlaybackView) getCamView(recorderRecordingsFragment)).getBitmap();
                                    // A null bitmap or a failed compress counts as failure;
                                    // try-with-resources closes the stream in every case.
                                    success = bmp != null && bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
                                }
                                catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Below Q any CamView other than RecorderPlaybackView has no
                                // bitmap to write, so the error toast is shown.
                                success = false;
                            }

                            // Toast.makeText needs a Looper thread, so from this background thread
                            // the result is posted as a ToastEvent.
                            if (!success) {
                                EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.download_error_copying_picture)));
                            } else {
                                EventBus.getDefault().post(ToastEvent.Create(Strings.Get(R.string.download_finished_message_snapshot)));
                            }
                        }
                    });
                }
            }
            else {
                Toast.makeText(parent.getContext(), Strings.Get(R.string.no_snapshot_chosen), Toast.LENGTH_SHORT).show();
            }
        }

        public SaveSnapshotClickListener(RecorderRecordingsFragment parent){
            super(parent);
        }
    }

    /**
     * Turns timeline interaction into playback: when the indicator is moved it seeks the record or
     * snapshot at that time on the timeline's tagged channel and record type, and it shows the
     * length of a sharing selection.
     */
    public static class TimelineClickListener extends DisposableCallback<RecorderRecordingsFragment> implements RecordingsTimelineView.OnChangedListener {

        public TimelineClickListener(RecorderRecordingsFragment target) {
            super(target);
        }

        @Override
        public void indicatorChanged(Date value) {
            RecorderRecordingsFragment fragment = getReference();
            if (fragment != null && getTimelineView(fragment) != null) {
                // The channel and record type are view tags set by updateTimeline; before the
                // timeline has been built for a record nothing happens.
                if (getTimelineView(fragment).getTag(R.id.recorder_recordings_channel) != null &&
                        getTimelineView(fragment).getTag(R.id.recorder_recordings_channel) instanceof Integer) {
                    if (getTimelineView(fragment).getTag(R.id.recorder_recordings_recordType) != null &&
                            getTimelineView(fragment).getTag(R.id.recorder_recordings_recordType) instanceof Integer) {
                        int channelID = (int) getTimelineView(fragment).getTag(R.id.recorder_recordings_channel);
                        // When seekToTime finds nothing at that time, selectRecordAt still moves
                        // currentRecordIndex to the first matching record after it, so next and
                        // previous work from there.
                        if (!findRecordInRange(fragment, channelID, (int) getTimelineView(fragment).getTag(R.id.recorder_recordings_recordType), value, getTimelineView(fragment).isInRecordMode())) {
                            loadRecordsForDay(fragment, channelID, value, getTimelineView(fragment).isInRecordMode());
                        }
                    }
                }
            }
        }

        @Override
        public void sharingTimeChanged(int currentSeconds, boolean maxReached) {
            RecorderRecordingsFragment fragment = getReference();
            if (fragment != null) {
                if (maxReached)
                    getShareSecondsText(fragment).setText(Strings.Get(R.string.sharing_max));
                else {
                    getShareSecondsText(fragment).setText(String.format(Locale.ROOT, "%d %s", currentSeconds, Strings.Get(R.string.sharing_seconds)));
                }
            }
        }
    }

    /**
     * Scheduled on a java.util.Timer every 333 ms by startTimer. In record mode it posts a UI
     * update of position, status, speed and indicator; otherwise it stops playback, which also
     * cancels this timer.
     */
    public static class UpdateTimerTask extends WeakTimerTask<RecorderRecordingsFragment> {

        public UpdateTimerTask(RecorderRecordingsFragment target) {
            super(target);
        }

        @Override
        public void run(@NonNull final RecorderRecordingsFragment fragment) {
            if (getCamView(fragment) instanceof CamView.Playback) {
                if (getTimelineView(fragment) != null && getTimelineView(fragment).isInRecordMode()) {
                    // Views are touched only inside the posted runnable because this task runs on
                    // the timer's thread.
                    fragment.postSafe(new WeakRunnable<RecorderRecordingsFragment>(fragment) {
                        @Override
                        public void run(@NonNull RecorderRecordingsFragment fragment) {
                            if (getCamView(fragment) != null) {
                                TimeSpan time = ((CamView.Playback) getCamView(fragment)).getTime();
                                if (time != null) {
                                    // The total milliseconds from getTime are used as epoch
                                    // milliseconds, so the playback time is an absolute date that
                                    // the indicator and time label can show directly.
                                    long millis = (long) time.getTotalMilliseconds();
                                    Date date = new Date(millis);
                                    if (getTimeText(fragment) != null) {
                                        getTimeText(fragment).setText(DateUtil.ToTimeString(date));
                                    }
                                    if (getStatusText(fragment) != null) {
                                        // An ended playback shows only the ended text. The speed
                                        // label and the play/pause button are left untouched.
                                        if (((CamView.Playback) getCamView(fragment)).hasEnded()) {
                                            getStatusText(fragment).setText(Strings.Get(R.string.ended));
                                        } else {
                                            String status = Strings.Get(R.string.playing);
                                            if (((CamView.Playback) getCamView(fragment)).isPaused()) {
                                                status = Strings.Get(R.string.paused);
                                                // The play/pause button mirrors the paused state on
                                                // every tick.
                                                if (getPlayPauseButton(fragment) != null) {
                                                    getPlayPauseButton(fragment).setCheckedSilently(true);
                                                }
                                            } else {
                                                if (getPlayPauseButton(fragment) != null) {
                                                    getPlayPauseButton(fragment).setCheckedSilently(false);
                                                }
                                            }
                                            // The speed index indexes the speed labels, so it must
                                            // stay within 0 to length - 1. The faster and slower
                                            // listeners keep it in that range.
                                            String infoText = status + " " + getSpeedLabels()[getSpeedIndex(fragment)];
                                            getStatusText(fragment).setText(infoText);
                                        }
                                    }
                                    if (getTimelineView(fragment) != null) {
                                        getTimelineView(fragment).setIndicator(date);
                                    }
                                }
                            }
                        }
                    });
                } else {
                    // Snapshot mode: the playback is stopped, and stopPlayback cancels the timer
                    // that runs this task.
                    resetPlayback(fragment);
                }
            }
        }
    }

    /**
     * Applies the mute toggle to the CamView, then reads isMuted back; if the view did not take
     * the new state, the button is reverted silently and the config stores the state the view
     * actually has.
     */
    public static class MuteClickListener extends WeakOnCheckedChangeListener<RecorderRecordingsFragment> {
        public MuteClickListener(RecorderRecordingsFragment target) {
            super(target);
        }

        @Override
        public void onCheckedChanged(@NonNull final CheckableImageButton view, boolean isChecked, @Nullable RecorderRecordingsFragment fragment) {
            if (fragment != null) {
                if (isChecked) {
                    ((CamView.Audio) getCamView(fragment)).mute();
                } else {
                    ((CamView.Audio) getCamView(fragment)).unMute();
                }
                // Example: checking mute (true) on a view that stays unmuted gives currentState
                // false, so the button goes back to unchecked and false is saved. The cast
                // requires an Audio view; onConfigChanged disables the button for views without
                // audio.
                final boolean currentState = ((CamView.Audio) getCamView(fragment)).isMuted();
                if (currentState != isChecked) {
                    getMuteButton(fragment).setCheckedSilently(!isChecked);
                    if (getAppConfig(fragment) != null) {
                        getAppConfig(fragment).setMute(!isChecked);
                    }
                } else {
                    if (getAppConfig(fragment) != null) {
                        getAppConfig(fragment).setMute(isChecked);
                    }
                }
            }
        }
    }

    /**
     * Switches the timeline between records (checked) and snapshots, stops current playback, lays
     * the controls out for the new mode and seeks the item at the current indicator in that mode.
     */
    public static class RecordTypeCheckedChangedListener extends WeakOnCheckedChangeListener<RecorderRecordingsFragment> {
        public RecordTypeCheckedChangedListener(RecorderRecordingsFragment target) {
            super(target);
        }

        @Override
        public void onCheckedChanged(@NonNull CheckableImageButton view, boolean isChecked, @Nullable RecorderRecordingsFragment fragment) {
            if (fragment != null && getTimelineView(fragment) != null) {
                getTimelineView(fragment).setInRecordMode(isChecked);
                Date value = getTimelineView(fragment).getIndicatorDate();
                // Without an indicator date there is nothing to seek, so only the timeline mode
                // changes.
                if (value != null) {
                    setShowingVideo(fragment, getTimelineView(fragment).isInRecordMode());
                    // refreshPending false means no snapshot counts as chosen after the switch, so
                    // save and share ask for a new one until showImageFromFile sets it again.
                    setRefreshPending(fragment, false);
                    resetPlayback(fragment);
                    if (getTimelineView(fragment).getTag(R.id.recorder_recordings_channel) != null &&
                            getTimelineView(fragment).getTag(R.id.recorder_recordings_channel) instanceof Integer) {
                        if (getTimelineView(fragment).getTag(R.id.recorder_recordings_recordType) != null &&
                                getTimelineView(fragment).getTag(R.id.recorder_recordings_recordType) instanceof Integer) {
                            int channelID = (int) getTimelineView(fragment).getTag(R.id.recorder_recordings_channel);
                            // isChecked is passed as the mode, which equals the timeline's new
                            // isInRecordMode value.
                            if (!findRecordInRange(fragment, channelID, (int) getTimelineView(fragment).getTag(R.id.recorder_recordings_recordType), value, isChecked)) {
                                loadRecordsForDay(fragment, channelID, value, isChecked);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Gesture handler for the video view that holds the fragment in a WeakReference; swipes and
     * taps act only in landscape, where the title bar is hidden and the controls can be toggled.
     */
    public static class CamTouchListener extends GenericGestureListener implements Disposable {

        public WeakReference<RecorderRecordingsFragment> fragmentRef;

        public CamTouchListener(@NonNull RecorderRecordingsFragment fragment) {
            super(fragment.getContext(), 1, false);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void dispose() {
            // Clearing and nulling the reference makes getFragment return null, so gestures after
            // disposal are ignored.
            if (this.fragmentRef != null) {
                fragmentRef.clear();
                this.fragmentRef = null;
            }
        }

        @Override
        public void finalize() throws Throwable {
            dispose();
            super.finalize();
        }

        @Nullable
        public final RecorderRecordingsFragment getFragment() {
            return (this.fragmentRef != null) ? fragmentRef.get() : null;
        }

        @Override
        public void onSwipe(@NonNull View sender, final int direction, @IntRange(from = 1) final int distance) {
            RecorderRecordingsFragment fragment = getFragment();
            if (fragment != null && fragment.isLandscape()) {
                // Direction 1 goes to the previous record and -1 to the next. The enabled button
                // is clicked in a posted runnable, so the normal NextPrevClickListener path runs,
                // including its enable updates.
                if (direction == 1) {
                    if (getPreviousButton(fragment) != null && getPreviousButton(fragment).isEnabled()) {
                        fragment.postSafe(new WeakRunnable<RecorderRecordingsFragment>(fragment) {
                            @Override
                            public void run(@NonNull RecorderRecordingsFragment fragment) {
                                getPreviousButton(fragment).performClick();
                            }
                        });
                    }
                } else if (direction == -1) {
                    if (getNextButton(fragment) != null && getNextButton(fragment).isEnabled()) {
                        fragment.postSafe(new WeakRunnable<RecorderRecordingsFragment>(fragment) {
                            @Override
                            public void run(@NonNull RecorderRecordingsFragment fragment) {
                                getNextButton(fragment).performClick();
                            }
                        });
                    }
                }
            }
        }

        @Override
        public void onTap(@NonNull View sender) {
            RecorderRecordingsFragment fragment = getFragment();
            // Taps only act while playback is shown and in landscape.
            if (fragment != null && isPlaybackActive(fragment) && fragment.isLandscape()) {
                if (getTimelineView(fragment) != null) {
                    boolean isVisible = getTimelineView(fragment).getVisibility() == View.VISIBLE;
                    // A visible timeline gets hidden: snapshot mode keeps play, speed and mute
                    // buttons through showBrowseControls, while record mode hides timeline and
                    // controls and shows save-snapshot through hideTimelineViews. SHOW_UI false
                    // lets updateLayout keep this after a rotation.
                    if (isVisible) {
                        if (!getTimelineView(fragment).isInRecordMode()) {
                            invokeShowBrowseControls(fragment);
                        } else {
                            invokeHideTimelineViews(fragment);
                        }
                        TransientSettings.Set(fragment, "SHOW_UI", Boolean.FALSE);
                    } else {
                        // A hidden timeline comes back with the control set of the mode:
                        // hideControls for snapshots and showControls for records, both reached
                        // through the accessors named refreshCalendar and clearDaySelection.
                        if (!getTimelineView(fragment).isInRecordMode()) {
                            refreshCalendar(fragment);
                        } else {
                            clearDaySelection(fragment);
                        }
                        TransientSettings.Set(fragment, "SHOW_UI", Boolean.TRUE);
                    }
                }
            }
        }

        @Override
        public void onDoubleTap(@NonNull View sender) {
            RecorderRecordingsFragment fragment = getFragment();
            // Double tap resets the zoom, but only for a view that is scalable and exposes zoom
            // control.
            if (fragment != null && getCamView(fragment) != null &&
                    getCamView(fragment).isScalable() && getCamView(fragment) instanceof CamView.Scalable.Controllable) {
                ((CamView.Scalable.Controllable) getCamView(fragment)).resetZoom();
            }
        }
    }

    /**
     * Steps playback one speed level up when no record start is pending and the view supports
     * speed control; speedIndex only moves when playFaster reports success, otherwise an error
     * toast is posted.
     */
    public static class FasterClickListener extends WeakOnClickListener<RecorderRecordingsFragment> {
        public FasterClickListener(RecorderRecordingsFragment target) {
            super(target);
        }

        @Override
        public void onClick(@NonNull View view, @Nullable RecorderRecordingsFragment fragment) {
            // Example: from index 4 (normal, empty label) a success gives 5, labelled 2x; at index
            // 8 (16x) the range check fails and the click is ignored.
            if (fragment != null && getCamView(fragment) != null && !getRecordRequestPending(fragment).get() && getSpeedIndex(fragment) < getSpeedLabels().length - 1) {
                if (getCamView(fragment) instanceof CamView.Playback) {
                    if (((CamView.Playback) getCamView(fragment)).canControlSpeed()) {
                        if (getCamView(fragment) instanceof CamView.Playback.SpeedControl) {
                            if (((CamView.Playback.SpeedControl) getCamView(fragment)).playFaster()) {
                                setSpeedIndex(fragment, getSpeedIndex(fragment) + 1);
                                if (getSlowerButton(fragment) != null) {
                                    getSlowerButton(fragment).setEnabled(true);
                                }
                                // At the top level the faster button is disabled, and it is
                                // re-enabled by the slower listener.
                                if (getFasterButton(fragment) != null && getSpeedIndex(fragment) == getSpeedLabels().length - 1) {
                                    getFasterButton(fragment).setEnabled(false);
                                }
                            } else {
                                EventBus.getDefault().post(ToastEvent.CreateError(R.string.fail, new Object[0]));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Steps playback one speed level down under the same conditions as the faster listener;
     * speedIndex only moves when playSlower reports success.
     */
    public static class SlowerClickListener extends WeakOnClickListener<RecorderRecordingsFragment> {
        public SlowerClickListener(RecorderRecordingsFragment target) {
            super(target);
        }

        @Override
        public void onClick(@NonNull View view, @Nullable RecorderRecordingsFragment fragment) {
            // Example: from index 4 a success gives 3, labelled 1/2x; at index 0 (1/16x) the range
            // check fails and the click is ignored.
            if (fragment != null && getCamView(fragment) != null && !getRecordRequestPending(fragment).get() && getSpeedIndex(fragment) > 0) {
                if (getCamView(fragment) instanceof CamView.Playback) {
                    if (((CamView.Playback) getCamView(fragment)).canControlSpeed()) {
                        if (getCamView(fragment) instanceof CamView.Playback.SpeedControl) {
                            if (((CamView.Playback.SpeedControl) getCamView(fragment)).playSlower()) {
                                setSpeedIndex(fragment, getSpeedIndex(fragment) - 1);
                                if (getFasterButton(fragment) != null) {
                                    getFasterButton(fragment).setEnabled(true);
                                }
                                // At level 0 the slower button is disabled, and the faster
                                // listener enables it again.
                                if (getSlowerButton(fragment) != null && getSpeedIndex(fragment) == 0) {
                                    getSlowerButton(fragment).setEnabled(false);
                                }
                            } else {
                                EventBus.getDefault().post(ToastEvent.CreateError(R.string.fail, new Object[0]));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles the title bar back button: during playback it first leaves the sharing state, and
     * outside it closes playback and returns to the list; without playback it navigates back.
     */
    public static class TitleBarClickListener extends WeakOnTitlebarClickListener<RecorderRecordingsFragment> {
        public TitleBarClickListener(RecorderRecordingsFragment target) {
            super(target);
        }

        // Back
        @Override
        public void onBackClick(@NonNull View v, @Nullable RecorderRecordingsFragment fragment) {
            if (fragment != null) {
                if (isPlaybackActive(fragment)) {
                    if (isSharingActive(fragment)) {
                        resetSharingControls(fragment);
                    } else {
                        resetPlayback(fragment);
                        setRefreshPending(fragment, false);
                        // OrientationLockEvent(true) locks the orientation again for the list, the
                        // counterpart of the unlock posted when playback is opened.
                        EventBus.getDefault().post(new OrientationLockEvent(true));
                        setPlaybackVisible(fragment, false);
                        if (getTitleBar(fragment) != null) {
                            getTitleBar(fragment).setText(Strings.Get(R.string.recording_title) + " & " + Strings.Get(R.string.snapshot_title));
                        }
                        if (getVideoContainer(fragment) != null) {
                            // camView is dropped before the container is cleared, so the next
                            // start creates a fresh RecorderPlaybackView.
                            setCamView(fragment, null);
                            getVideoContainer(fragment).clear();
                        }
                        if (getPlaybackLayout(fragment) != null) {
                            getPlaybackLayout(fragment).setVisibility(View.GONE);
                        }
                        if (getListLayout(fragment) != null) {
                            getListLayout(fragment).setVisibility(View.VISIBLE);
                        }
                        if (getTitleBar(fragment) != null && getTitleBar(fragment).getVisibility() != View.VISIBLE) {
                            getTitleBar(fragment).setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    fragment.invokeAction("GoBackwards");
                }
            }
        }
    }

    /**
     * Begins a snapshot for one record, posted through postSafeDelayed by queueSnapshot or
     * startQueuedIfExists. For SHOW it switches to the playback layout in snapshot mode, prepares
     * a RecorderPlaybackView and starts the download; other usages only start the download.
     */
    public static class StartSnapshotRunnable extends WeakRunnable<RecorderRecordingsFragment> {
        /**
         * The record whose snapshot is fetched; its starttime sets the view period and its ch and
         * bRecType choose channel and stream.
         */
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
            if (usage == DownloadSnapshotRunnable.SnapshotUsage.SHOW) {
                // SHOW is honoured only in snapshot mode; in record mode the loading flag is
                // cleared so queueSnapshot accepts the next request.
                if (RecorderRecordingsFragment.getTimelineView(fragment) != null
                        && !RecorderRecordingsFragment.getTimelineView(fragment).isInRecordMode()) {
                    RecorderRecordingsFragment.setRefreshPending(fragment, false);
                    // The playback layout replaces the list.
                    if (RecorderRecordingsFragment.getPlaybackLayout(fragment) != null
                            && RecorderRecordingsFragment.getPlaybackLayout(fragment).getVisibility() != View.VISIBLE) {
                        RecorderRecordingsFragment.getPlaybackLayout(fragment).setVisibility(View.VISIBLE);
                    }
                    if (RecorderRecordingsFragment.getListLayout(fragment) != null
                            && RecorderRecordingsFragment.getListLayout(fragment).getVisibility() != View.GONE) {
                        RecorderRecordingsFragment.getListLayout(fragment).setVisibility(View.GONE);
                    }
                    RecorderRecordingsFragment.setPlaybackVisible(fragment, true);
                    RecorderRecordingsFragment.setShowingVideo(fragment, false);
                    // Playback allows rotation, so an existing orientation lock is released.
                    if (fragment.isOrientationLocked()) {
                        EventBus.getDefault().post(new OrientationLockEvent(false));
                    }
                    if (RecorderRecordingsFragment.getTimelineView(fragment) != null) {
                        // The indicator is centred on the snapshot time only if none is set yet.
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
                    if (RecorderRecordingsFragment.getVideoContainer(fragment) == null) {
                        // Without a video container there is nowhere to show it, so the loading
                        // flag is released and no download starts.
                        RecorderRecordingsFragment.getLoadingFlag(fragment).set(false);
                        return;
                    }
                    if (RecorderRecordingsFragment.getCamView(fragment) == null) {
                        RecorderRecordingsFragment.getVideoContainer(fragment).clear();
                        RecorderRecordingsFragment.setCamView(fragment, new RecorderPlaybackView(fragment.getContext()));
                        RecorderRecordingsFragment.getVideoContainer(fragment)
                                .addView(RecorderRecordingsFragment.getCamView(fragment), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    }
                    RecorderRecordingsFragment.getCamView(fragment)
                            .setOnTouchListener(RecorderRecordingsFragment.getCamTouchListener(fragment));
                    if (RecorderRecordingsFragment.getCamView(fragment) instanceof RecorderPlaybackView) {
                        IPCPlaybackView view = (RecorderPlaybackView) RecorderRecordingsFragment.getCamView(fragment);
                        NET_TIME starttime = info.starttime;
                        // Start and end are the same instant because a snapshot has no duration.
                        view.setPeriod(starttime, starttime);
                        ((RecorderPlaybackView) RecorderRecordingsFragment.getCamView(fragment)).setChannel(info.ch);
                        ((RecorderPlaybackView) RecorderRecordingsFragment.getCamView(fragment)).setStream(info.bRecType);
                    }
                    // Applies the stored keep-aspect choice: 1 on the aspect button means keep, 0
                    // stretch, set silently so AspectClickListener does not write it back.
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
                    // The title is one-based: ch 0 with bRecType 0 gives the channel_ string, "1,
                    // " and the mainstream string; any nonzero type names substream.
                    String title = new StringBuilder().append(Strings.Get(de.quadato.dahua.R.string.channel_))
                            .append(info.ch + 1).append(", ")
                            .append(Strings.Get(info.bRecType == 0 ? de.quadato.dahua.R.string.mainstream
                            : de.quadato.dahua.R.string.substream)).toString();
                    if (RecorderRecordingsFragment.getTitleBar(fragment) != null) {
                        RecorderRecordingsFragment.getTitleBar(fragment).setText(title);
                    }
                    if (RecorderRecordingsFragment.getLandscapeHeaderText(fragment) != null) {
                        RecorderRecordingsFragment.getLandscapeHeaderText(fragment).setText(title);
                    }
                    // The download runs through Async.Start with the "jpg" extension; the fragment
                    // is passed as the object that shows the image.
                    Async.Start(new DownloadSnapshotRunnable(fragment, info, usage, "jpg"));
                } else {
                    RecorderRecordingsFragment.getLoadingFlag(fragment).set(false);
                }
            } else {
                // DOWNLOAD and other usages skip every view change and only fetch the file.
                Async.Start(new DownloadSnapshotRunnable(fragment, info, usage, "jpg"));
            }
        }
    }

    /**
     * Starts video playback of one period on a channel and stream, posted 500 ms after
     * playRecording. It switches to the playback layout in record mode, creates the
     * RecorderPlaybackView if needed, applies the stored mute and aspect choices and starts the
     * view after a further 250 ms.
     */
    public static class StartRecordRunnable extends WeakRunnable<RecorderRecordingsFragment> {
        public final DahuaTime startTime;
        public final DahuaTime endTime;
        public final int channel;
        public final int stream;

        public StartRecordRunnable(RecorderRecordingsFragment fragment, int channel, int stream, DahuaTime start,
                DahuaTime end) {
            super(fragment);
            startTime = new DahuaTime(start);
            endTime = new DahuaTime(end);
            this.channel = channel;
            this.stream = stream;
        }

        @Override
        public void run(@NonNull RecorderRecordingsFragment fragment) {
            // If record mode was left before this ran, nothing starts and recordInProgress is
            // cleared so a new request can begin.
            if (RecorderRecordingsFragment.getTimelineView(fragment) != null
                    && RecorderRecordingsFragment.getTimelineView(fragment).isInRecordMode()) {
                RecorderRecordingsFragment.setRefreshPending(fragment, false);
                if (RecorderRecordingsFragment.getPlaybackLayout(fragment) != null
                        && RecorderRecordingsFragment.getPlaybackLayout(fragment).getVisibility() != View.VISIBLE) {
                    RecorderRecordingsFragment.getPlaybackLayout(fragment).setVisibility(View.VISIBLE);
                }
                if (RecorderRecordingsFragment.getListLayout(fragment) != null
                        && RecorderRecordingsFragment.getListLayout(fragment).getVisibility() != View.GONE) {
                    RecorderRecordingsFragment.getListLayout(fragment).setVisibility(View.GONE);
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
                // The date label uses a fixed pattern in German: weekday name, then day, month and
                // year.
                if (RecorderRecordingsFragment.getRecordDateText(fragment) != null) {
                    RecorderRecordingsFragment.getRecordDateText(fragment)
                            .setText(DateUtil.ToString(DateUtil.NET_TIME2Date(this.startTime), "EEEE, dd.MM. yyyy",
                            Locale.GERMANY));
                }
                if (RecorderRecordingsFragment.getTimeText(fragment) != null) {
                    RecorderRecordingsFragment.getTimeText(fragment)
                            .setText(DateUtil.ToTimeString(DateUtil.NET_TIME2Date(this.startTime)));
                }
                // An empty period means there is nothing to play
                if (!this.startTime.equals(endTime)) {
                    fragment.onCamRequestStart();
                    if (RecorderRecordingsFragment.getVideoContainer(fragment) != null) {
                        if (RecorderRecordingsFragment.getCamView(fragment) == null) {
                            RecorderRecordingsFragment.getVideoContainer(fragment).clear();
                            RecorderRecordingsFragment.setCamView(fragment,
                                    new RecorderPlaybackView(fragment.getContext()));
                            RecorderRecordingsFragment.getVideoContainer(fragment)
                                    .addView(RecorderRecordingsFragment.getCamView(fragment), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        }
                        // The fragment listens for the view's connect, first-picture and failure
                        // events, which end the record start.
                        RecorderRecordingsFragment.getCamView(fragment).setCamEventListener(fragment);
                        RecorderRecordingsFragment.getCamView(fragment)
                                .setOnTouchListener(RecorderRecordingsFragment.getCamTouchListener(fragment));
                        ((RecorderPlaybackView) RecorderRecordingsFragment.getCamView(fragment)).setChannel(channel);
                        ((RecorderPlaybackView) RecorderRecordingsFragment.getCamView(fragment)).setStream(stream);
                        ((RecorderPlaybackView) RecorderRecordingsFragment.getCamView(fragment))
                                .setPeriod(this.startTime, endTime);
                        // The stored mute choice is applied only when the mute button is present
                        // and enabled and a config exists.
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
                        String title = new StringBuilder().append(Strings.Get(de.quadato.dahua.R.string.channel_))
                                .append(channel + 1).append(", ")
                                .append(Strings.Get(stream == 0 ? de.quadato.dahua.R.string.mainstream
                                : de.quadato.dahua.R.string.substream)).toString();
                        final String finalTitle = title;
                        // The start is delayed 250 ms after the view is configured; the posted
                        // runnable reads camView again, so a view cleared in between is not
                        // started.
                        fragment.postSafeDelayed(new WeakRunnable<RecorderRecordingsFragment>(fragment) {
                            @Override
                            public void run(@NonNull RecorderRecordingsFragment fragment1) {
                                if (RecorderRecordingsFragment.getTitleBar(fragment1) != null) {
                                    RecorderRecordingsFragment.getTitleBar(fragment1).setText(finalTitle);
                                }
                                if (RecorderRecordingsFragment.getLandscapeHeaderText(fragment1) != null) {
                                    RecorderRecordingsFragment.getLandscapeHeaderText(fragment1).setText(finalTitle);
                                }
                                if (RecorderRecordingsFragment.getCamView(fragment1) != null) {
                                    RecorderRecordingsFragment.getCamView(fragment1).start();
                                }
                            }
                        }, 250);
                    } else {
                        // Without a video container nothing plays, so the pending flag is cleared.
                        RecorderRecordingsFragment.getRecordRequestPending(fragment).set(false);
                    }
                } else {
                    // Equal start and end: the flag is released and the connect-failed path stops
                    // playback and shows the error status.
                    RecorderRecordingsFragment.getRecordRequestPending(fragment).set(false);
                    fragment.onCamConnectFailed();
                }
            } else {
                RecorderRecordingsFragment.getRecordRequestPending(fragment).set(false);
            }
        }
    }

    /**
     * When the calendar pages to another month it updates the out-of-month decorator and the
     * stored month and year, and shows the calendar busy layout until the recording decorator has
     * data for that month and the current channel filter.
     */
    public static class MonthChangedListener extends DisposableCallback<RecorderRecordingsFragment>
            implements OnMonthChangedListener {
        @Override
        public void onMonthChanged(CalendarView view, CalendarDay day) {
            RecorderRecordingsFragment reference = getReference();
            if (reference != null) {
                if (RecorderRecordingsFragment.getOutOfMonthDecorator(reference) != null) {
                    RecorderRecordingsFragment.getOutOfMonthDecorator(reference).setMonth(day);
                    // The decorators are redrawn in a posted runnable, after the month change
                    // itself has been handled.
                    reference.postSafe(new WeakRunnable<RecorderRecordingsFragment>(reference) {
                        @Override
                        public void run(@NonNull RecorderRecordingsFragment fragment) {
                            RecorderRecordingsFragment.getCalendarView(fragment).invalidateDecorators();
                        }
                    });
                }
                if (RecorderRecordingsFragment.getRecordingDecorator(reference) != null) {
                    // selectedMonth and selectedYear are what DecoratorDataChangeListener compares
                    // incoming data against.
                    RecorderRecordingsFragment.setMonth(reference, day.getMonth());
                    RecorderRecordingsFragment.setYear(reference, day.getYear());
                    // Stay busy until the month's data has been loaded
                    if (RecorderRecordingsFragment.getRecordingDecorator(reference)
                            .getRecordedDays(day.getYear(), day.getMonth(),
                            ChannelPredicate.getChannel(RecorderRecordingsFragment.getChannelFilter(reference))) != null) {
                        if (RecorderRecordingsFragment.getSearchExpandedLayout(reference) != null) {
                            RecorderRecordingsFragment.getSearchExpandedLayout(reference).setBusy(false);
                        }
                    } else if (RecorderRecordingsFragment.getSearchExpandedLayout(reference) != null) {
                        RecorderRecordingsFragment.getSearchExpandedLayout(reference).setBusy(true);
                    }
                }
            }
        }

        public MonthChangedListener(RecorderRecordingsFragment fragment) {
            super(fragment);
        }
    }

    /**
     * Handles a calendar tap: only days that the recording decorator reports as having recordings
     * react. It moves the selection highlight and passes the day to updateDate, which hides the
     * list and starts the search for that day.
     */
    public static class DateChangedListener extends DisposableCallback<RecorderRecordingsFragment>
            implements OnDateSelectedListener {
        @Override
        public void onDateSelected(@NonNull CalendarView view, @NonNull CalendarDay day, boolean selected) {
            RecorderRecordingsFragment reference = getReference();
            if (reference != null && RecorderRecordingsFragment.getRecordingDecorator(reference) != null
                    && RecorderRecordingsFragment.getRecordingDecorator(reference).hasRecording(day)) {
                SelectionDecorator decorator = RecorderRecordingsFragment.getSelectionDecorator(reference);
                Date date = null;
                if (decorator != null) {
                    RecorderRecordingsFragment.getSelectionDecorator(reference).setSelectedDay(selected ? day : null);
                }
                if (RecorderRecordingsFragment.getCalendarView(reference) != null) {
                    RecorderRecordingsFragment.getCalendarView(reference).invalidateDecorators();
                }
                // date stays null, so a deselect passes a DahuaTime built from a null Date.
                RecorderRecordingsFragment.selectDate(reference, new DahuaTime(selected ? day.getDate() : date));
            }
        }

        public DateChangedListener(RecorderRecordingsFragment fragment) {
            super(fragment);
        }
    }

    /**
     * Handles the long-press popup: the download entry enqueues a background download of a whole
     * record from start to end, or for a snapshot queues a snapshot fetch with DOWNLOAD usage.
     */
    public static class ContextMenuClickListener extends DisposableCallback<RecorderRecordingsFragment>
            implements Popup.OnItemSelectedListener<String> {
        @Override
        public void onItemSelected(String item, @Nullable Object data) {
            // The item is matched by its shown text, the same string RecordClickListener put into
            // the popup.
            if (item.equals(Strings.Get(de.quadato.dahua.R.string.download_record_contextMenu))) {
                FileRecord record = (FileRecord) data;
                if (record != null) {
                    Date start = DateUtil.NET_TIME2Date(record.starttime);
                    Date end = DateUtil.NET_TIME2Date(record.endtime);
                    if (!record.isSnapshot()) {
                        // false as the last argument, where the sharing path passes true.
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

    /**
     * Searches one day in the background: for each channel in scope it queries event (IVS)
     * recordings, plain recordings and optionally snapshots, merging everything into a time-sorted
     * list and reporting progress. On completion it hands the distinct records to the fragment and
     * re-applies the channel selection; completion and cancellation both clear the shared running
     * flag so startRetrieveTask can start another search.
     */
    public static class RetrieveRecordingsTask extends ReportingSimpleAsyncTask<RecorderRecordingsFragment, DahuaTime, Integer> implements de.quadato.common.threading.Runnable<Integer>
    {
        /**
         * Channels whose queries failed; compared with channelCount to decide overall success.
         */
        public short channelErrorCount;
        /**
         * True when the pre-channel filter names one channel; the reported value then drives the
         * primary progress directly.
         */
        public boolean singleChannel;
        /**
         * With all channels the loop runs channelIndex from 0 to channelCount - 1; with one
         * channel n, channelCount is n + 1 and channelIndex starts at n, so the loop runs once.
         */
        public int channelCount;
        public int channelIndex;
        /**
         * Sorted by start, then end, record type and channel through NET_RECORDFILE_INFO_TimeComp.
         */
        public final SortedList<FileRecord> records;
        /**
         * The fragment's loadInProgress flag, cleared here when the search ends.
         */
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
            // Setup before the search: hides the channel and media filter controls, resets and
            // shows the progress bar, shows the search busy layout and blocks calendar selection;
            // returns false when the fragment is gone.
            if (recorder != null)
            {
                // autoPlayEnabled true and the suppress flag false mark a search in progress;
                // runOnMainThread sets both the other way.
                setAutoPlayEnabled(recorder, true);
                setSuppressAutoPlay(recorder, false);
                if (getChannelFilterLayout(recorder) != null)
                    getChannelFilterLayout(recorder).setVisibility(View.GONE);
                if (getShowPreChannelText(recorder) != null)
                    getShowPreChannelText(recorder).setVisibility(View.GONE);
                if (getProgressBar(recorder) != null)
                {
                    getProgressBar(recorder).setProgress(0);
                    getProgressBar(recorder).setSecondaryProgress(1);
                    getProgressBar(recorder).setVisibility(View.VISIBLE);
                }
                if (getMediaFilterLayout(recorder) != null)
                    getMediaFilterLayout(recorder).setVisibility(View.GONE);
                if (getRecordTypeButton(recorder) != null)
                    getRecordTypeButton(recorder).setVisibility(View.GONE);
                if (getSearchBusyLayout(recorder) != null)
                    getSearchBusyLayout(recorder).setBusy(true);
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
                // A single-channel search has no channel steps, so the reported value drives the
                // primary bar.
                if (singleChannel)
                    getProgressBar(recorder).setProgress(value);
                else
                {
                    getProgressBar(recorder).setSecondaryProgress(value);
                    // Example: with 4 channels on channelIndex 1 the primary bar shows round(100 /
                    // 4 * 2) = 50, while the secondary bar shows the current query's value.
                    if (channelCount != 0 && channelIndex + 1 != getProgressBar(recorder).getSecondaryProgress())
                        getProgressBar(recorder).setProgress(Math.round(100 / (float) channelCount * (channelIndex + 1)));
                }
                getProgressBar(recorder).invalidate();
            }
        }

        @Override
        public boolean runInBackground(@Nullable RecorderRecordingsFragment recorder, @NonNull DahuaTime... values)
        {
            // Exactly one DahuaTime, the day to search, is expected; a forced cancel before the
            // start returns false.
            if (recorder != null && values.length == 1 && !isForcedCancelled())
            {
                DahuaTime startDate, endDate;
                // The range covers the whole day, from its date-only start to 23:59:59 on the same
                // date.
                startDate = DahuaTime.Clone(values[0].getDateOnly());
                endDate = DahuaTime.Clone(values[0].getDateOnly());
                endDate.dwHour = 23;
                endDate.dwMinute = 59;
                endDate.dwSecond = 59;
                channelErrorCount = 0;
                getLogTag();
                new StringBuilder().append("Retrieving from ").append(startDate.toString()).append(" to ").append(endDate.toString());
                DeviceLogin login = DahuaSdk.GetLogin(ProfilesManager.GetActiveUser());
                // Both SetDeviceMode calls (modes 6 and 8, value 0) must succeed on the login
                // handle, and the login must be logged in, or the search returns false.
                if (login != null && login.isLoggedIn() && INetSDK.SetDeviceMode(DahuaSdk.GetLoginHandle(), 6, 0) &&
                        INetSDK.SetDeviceMode(DahuaSdk.GetLoginHandle(), 8, 0))
                {
                    {
                        // A channel below 0 means all channels, counted from the login.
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
                            // run(0) reports zero progress at the start of each channel.
                            run(0);
                            if (isForcedCancelled())
                            {
                                break;
                            }
                            getLogTag();
                            new StringBuilder().append("Retrieving channel ").append(channelIndex);

                            boolean checkRecords = true;
                            Boolean result = false;
                            // Event search is tried unless an earlier plain search has set support
                            // to NONE.
                            if (getIvsSupport(recorder) == IVSSupport.MIGHT_SUPPORT || getIvsSupport(recorder) == IVSSupport.CONFIRMED)
                            {
                                // While support is still unknown and the recorder cannot search
                                // recordings, a quick check skips channels without records (and
                                // without snapshots when those are activated); a null check result
                                // ends the whole task as a failure.
                                if (getIvsSupport(recorder) == IVSSupport.MIGHT_SUPPORT && !login.getCapabilities().getCanSearchRecordings())
                                {
                                    Boolean anyRecords = NetSDK.CheckForAnyRecord(handle, channelIndex, startDate, endDate, 20000);
                                    if (anyRecords == null)
                                        return false;
                                    boolean skipChannel = false;
                                    if (!anyRecords)
                                    {
                                        if (isSnapshotsActivated(recorder))
                                        {
                                            Boolean anySnapshots = NetSDK.CheckForAnySnapshots(handle, channelIndex, startDate, endDate, 20000);
                                            if (anySnapshots == null)
                                                return false;
                                            skipChannel = !anySnapshots;
                                        } else
                                            skipChannel = true;
                                    }

                                    if (skipChannel)
                                    {
                                        getLogTag();
                                        continue;
                                    }
                                }
                                // result is null when the query failed, otherwise whether event
                                // records were found; with snapshots activated both answers are
                                // OR-ed, and a failed snapshot query makes the combined result
                                // null.
                                result = queryEventRecordings(handle, channelIndex, false, startDate, endDate, getCancellationToken());
                                if (result != null && isSnapshotsActivated(recorder))
                                {
                                    Boolean snapshotsResult = queryEventRecordings(handle, channelIndex, true, startDate, endDate, getCancellationToken());
                                    result = snapshotsResult == null ? null : (result || snapshotsResult);
                                }
                            }

                            // Until event search is confirmed, a channel without event results
                            // falls back to the plain record and snapshot query; checkRecords
                            // turns false when that query answered, so the channel is not counted
                            // as an error.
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
                                    checkRecords = !queryRecordings(recorder, handle, channelIndex, isSnapshotsActivated(recorder), startDate, endDate, getCancellationToken());
                                }
                            }
                            getLogTag();
                            new StringBuilder().append(records.size()).append(" records and snapshots found yet.");

                            // A channel counts as failed when the event query failed and no plain
                            // query answered instead.
                            if (result == null && checkRecords)
                                channelErrorCount++;
                        }
                        // All channels: at least one channel must not have failed, e.g. 4 channels
                        // with 3 errors succeeds and with 4 errors fails. One channel: it must not
                        // have failed.
                        return !singleChannel && channelErrorCount < channelCount || singleChannel && channelErrorCount == 0;
                    }
                }
            }
            return false;
        }

        @Override
        public void runOnMainThread(boolean success, @Nullable RecorderRecordingsFragment recorder)
        {
            // Both flags set below decide whether loadSelectedDay calls updateDate: only while
            // autoPlayEnabled is true and the suppress flag is false.
            super.runOnMainThread(success, recorder);
            if (recorder != null)
            {
                setAutoPlayEnabled(recorder, false);
                setSuppressAutoPlay(recorder, success && !isCancelled());
                // Recordings are flagged as loaded only when snapshots are not activated.
                setRecordingsLoaded(recorder, !isSnapshotsActivated(recorder));
                if (isSnapshotsActivated(recorder))
                {
                    if (getMediaFilterLayout(recorder) != null)
                        getMediaFilterLayout(recorder).setVisibility(View.VISIBLE);
                    if (getRecordTypeButton(recorder) != null)
                        getRecordTypeButton(recorder).setVisibility(View.VISIBLE);
                }
                if (success)
                {
                    // Failures on some channels still count as success but raise an error toast.
                    if (channelErrorCount > 0)
                        EventBus.getDefault().post(ToastEvent.CreateError(R.string.record_recorder_channel_error));
                    // A cancelled run empties the rows instead of applying the found records.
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
                    // On failure an empty list still replaces the records unless the run was
                    // cancelled, so results of an earlier day are not left on screen.
                    EventBus.getDefault().post(ToastEvent.CreateError(R.string.operation_failed));
                    if (!this.isCancelled())
                        applyFileRecords(recorder, new ArrayList<FileRecord>());
                }
                if (getSearchBusyLayout(recorder) != null)
                    getSearchBusyLayout(recorder).setBusy(false);
                if (getCalendarView(recorder) != null)
                    getCalendarView(recorder).setAllowUserSelection(true);
                if (getProgressBar(recorder) != null)
                    getProgressBar(recorder).setVisibility(View.INVISIBLE);

                // With all channels searched the channel row is shown and the spinner's current
                // index re-applied; for one channel its spinner index is channel + 1, because
                // index 0 is all channels.
                if (ChannelPredicate.getChannel(getChannelFilter(recorder)) <= -1)
                {
                    if (getChannelFilterLayout(recorder) != null)
                        getChannelFilterLayout(recorder).setVisibility(View.VISIBLE);
                    if (getChannelSpinner(recorder) != null)
                        selectChannel(recorder, getChannelSpinner(recorder).getSelectedIndex());
                } else
                {
                    if (getShowPreChannelText(recorder) != null)
                    {
                        getShowPreChannelText(recorder).setVisibility(View.VISIBLE);
                        getShowPreChannelText(recorder).setText(getChannelFilter(recorder).toString());
                    }
                    selectChannel(recorder, ChannelPredicate.getChannel(getChannelFilter(recorder)) + 1);
                }
            }
            // Releases the loadInProgress flag shared with startRetrieveTask.
            running.set(false);
        }

        @Override
        public void onCancelled()
        {
            getLogTag();
            // forceCancel stops the running queries, and the running flag is released at once
            // rather than after runOnMainThread.
            forceCancel();
            running.set(false);
            RecorderRecordingsFragment recorder = getReference();
            // The filter controls stay hidden, as no results were applied.
            if (recorder != null)
            {
                if (getCalendarView(recorder) != null)
                    getCalendarView(recorder).setAllowUserSelection(true);
                if (getProgressBar(recorder) != null)
                    getProgressBar(recorder).setVisibility(View.INVISIBLE);
                if (getMediaFilterLayout(recorder) != null)
                    getMediaFilterLayout(recorder).setVisibility(View.GONE);
                if (getRecordTypeButton(recorder) != null)
                    getRecordTypeButton(recorder).setVisibility(View.GONE);
                if (getChannelFilterLayout(recorder) != null)
                    getChannelFilterLayout(recorder).setVisibility(View.GONE);
                if (getShowPreChannelText(recorder) != null)
                    getShowPreChannelText(recorder).setVisibility(View.GONE);
            }
            super.onCancelled();
        }

        @Override
        public void run(Integer input)
        {
            // Progress callback: the NetSDK queries receive this task as their reporter, and each
            // value reaches progressChanged through report.
            report(input);
        }

        public final boolean queryRecordings(RecorderRecordingsFragment recorder, long handle, int channel, boolean retrieveSnapshots, DahuaTime startDate, DahuaTime endDate, CancellationToken cancellationToken)
        {
            // Plain record search for one channel with a 20000 timeout and this task as progress
            // reporter.
            FileRecord[] records = NetSDK.QueryRecordings(handle, channel, startDate, endDate, 20000, cancellationToken, this, 100);
            if (records != null)
            {
                List<FileRecord> list = CollectionsUtil.GetList(records);
                // Overlaps are closed before the records join the sorted list, and any non-empty
                // answer sets event support to NONE.
                closeRecordGaps(list);
                this.records.addAll(list);
                if (records.length > 0)
                    setIvsSupport(recorder, IVSSupport.NONE);
            }
            FileRecord[] snapshots = null;
            if (retrieveSnapshots)
            {
                // Snapshots are merged as they are; closeRecordGaps skips snapshots anyway.
                snapshots = NetSDK.QuerySnapshots(handle, channel, startDate, endDate, 20000, cancellationToken, this, 100);
                if (snapshots != null)
                {
                    this.records.addAll(CollectionsUtil.GetList(snapshots));
                    if (snapshots.length > 0)
                        setIvsSupport(recorder, IVSSupport.NONE);
                }
            }
            // True when either query answered, even with zero results, which keeps the channel
            // from counting as an error.
            return records != null || snapshots != null;
        }

        public final Boolean queryEventRecordings(long handle, int channel, boolean retrieveSnapshots, DahuaTime startDate, DahuaTime endDate, CancellationToken cancellationToken)
        {
            // Event search whose type argument is 1 for snapshots and 2 for records; the channel
            // is the task's channelIndex field, which the caller also passes as channel.
            MEDIAFILE_IVS_EVENT_INFO[] result = NetSDK.QueryEventRecordings(handle, channelIndex, retrieveSnapshots ? 1 : 2, startDate, endDate, 20000, cancellationToken, this, 100);
            if (result != null && result.length > 0)
            {
                ArrayList<FileRecord> list = new ArrayList<>();
                for (int i = 0; i < result.length; i++)
                {
                    DahuaTime start = new DahuaTime(result[i].stuStartTime);
                    DahuaTime end = new DahuaTime(result[i].stuEndTime);

                    // Entries of nMediaType 0 or 2 whose start equals end have no length and are
                    // skipped.
                    if ((result[i].nMediaType == 0 || result[i].nMediaType == 2) && start.equals(end))
                        continue;

                    // Entries longer than 24 hours (86,400,000 ms) are skipped.
                    long timeDifference = end.toDate().getTime() - start.toDate().getTime();
                    if (timeDifference > (long) 60 * 60 * 24 * 1000)
                        continue;

                    list.add(new FileRecord(result[i]));
                }
                // Overlaps are closed for records only, before they join the sorted list.
                if (!retrieveSnapshots)
                    closeRecordGaps(list);
                records.addAll(CollectionsUtil.GetList(list));
            }
            if (result == null || result.length <= 0)
            {
                getLogTag();
                new StringBuilder().append("No ").append(retrieveSnapshots ? "snapshots" : "records").append(" found (Result: ").append(result == null ? "null" : "0").append(").");
            }
            // Null when the query failed, otherwise true for a non-empty answer, even if every
            // entry was filtered out above.
            return result == null ? null : result.length > 0;
        }

        // Moves a record's start to the previous record's end when both overlap by at most 15 seconds.
        public final void closeRecordGaps(List<FileRecord> records)
        {
            // Works in list order, comparing each record with the previous non-snapshot record
            // only.
            FileRecord lastRecord = null;
            for (FileRecord fileRecord : records)
            {
                // Snapshots are skipped and never become lastRecord.
                if (fileRecord.isSnapshot())
                    continue;
                if (lastRecord != null)
                {
                    long lastEnd = DateUtil.NET_TIME2Date(lastRecord.endtime).getTime();
                    long lastStart = DateUtil.NET_TIME2Date(lastRecord.starttime).getTime();
                    long currentRecordStart = DateUtil.NET_TIME2Date(fileRecord.starttime).getTime();
                    long currentRecordEnd = DateUtil.NET_TIME2Date(fileRecord.endtime).getTime();

                    // Example: previous 10:00:00 to 10:05:10 and next 10:05:00 to 10:10:00 both
                    // increase and overlap by 10 s, so the next start becomes 10:05:10; an overlap
                    // of 20 s, or a next record inside the previous one, is left as it is.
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
         * Orders nulls first, then by start time, end time, record type and channel, so two
         * entries compare equal only when all four match.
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

    /**
     * Starts the clicked row's item: records play from their start and snapshots are shown, with
     * the timeline mode, the record type button and the next/previous buttons following the item's
     * kind. A long press opens a one-entry download popup.
     */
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
                    // currentRecordIndex becomes the record's position in fileRecords, and speed 0
                    // makes a following next skip this record.
                    setCurrentRecordIndex(recorder, CollectionsUtil.IndexOf(getFileRecords(recorder), record));
                    setPlaybackSpeed(recorder, 0);
                    boolean isSnapshot = record.isSnapshot();
                    if (getTimelineView(recorder) != null)
                    {
                        // The mode button is set silently, so RecordTypeCheckedChangedListener
                        // does not also seek.
                        getTimelineView(recorder).setInRecordMode(!isSnapshot);
                        if (getRecordTypeButton(recorder) != null)
                            getRecordTypeButton(recorder).setCheckedSilently(!isSnapshot);
                    }

                    if (getPreviousButton(recorder) != null)
                        getPreviousButton(recorder).setEnabled(canMovePrevious(recorder, !isSnapshot));
                    if (getNextButton(recorder) != null)
                        getNextButton(recorder).setEnabled(canMoveNext(recorder, !isSnapshot));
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
                    // The record goes along as the popup's data and comes back to
                    // ContextMenuClickListener.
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

    /**
     * Connects to the recorder in the background, waiting for any login already in progress, then
     * builds the channel filters once and either resumes playback at the timeline indicator or
     * loads the selected day.
     */
    public static class LoginTask extends SimpleAsyncTask<RecorderRecordingsFragment, Void> {
        public final boolean needsChannelInit;
        public DahuaRecorderLogin login;
        public boolean canSearchRecordings;

        public ChannelPredicate[] channelPredicates = null;
        public LoginTask(RecorderRecordingsFragment referencer) {
            super(referencer);
            // Captured at construction: true only if channel filters were never built, so a later
            // login keeps the existing spinners.
            needsChannelInit = getChannelFilters(referencer) == null;
        }

        @Override
        public boolean initialize(@Nullable RecorderRecordingsFragment parent) {
            if (parent != null) {
                // Only the connection busy layout marks the login; runOnMainThread clears it
                // whatever the result.
                if (getConnectionBusyLayout(parent) != null)
                    getConnectionBusyLayout(parent).setBusy(true);
                return true;
            }
            return false;
        }

        @Override
        public boolean runInBackground(@Nullable RecorderRecordingsFragment parent, @NonNull Void... params) {
            if (parent == null)
                return false;
            login = (DahuaRecorderLogin) DahuaSdk.GetLogin(false);
            if (login == null)
                return false;

            // Polls every 100 ms while another login is in progress, then logs in itself only if
            // still not logged in.
            if (!login.isLoggedIn() && !isCancelled()) {
                while (login.isLoggingIn() && !isCancelled()) {
                    SystemClock.sleep(100);
                }

                if (!login.isLoggedIn() && !isCancelled()) {
                    login.logIn();
                }
            }

            if (login.isLoggedIn() && !isCancelled()) {
                canSearchRecordings = login.getCapabilities().getCanSearchRecordings();

                if (needsChannelInit){
                    // Add one virtual channel that loads all files
                    channelPredicates = new ChannelPredicate[login.getNumChannels() + 1];
                    // Example: with 4 channels the array holds all, 0, 1, 2 and 3, so spinner
                    // index i maps to channel i - 1.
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
                // a failed login does not leave the connection busy layout shown.
                if (getConnectionBusyLayout(parent) != null){
                    getConnectionBusyLayout(parent).setBusy(false);
                    resetTimeline(parent);
                }
                if (backgroundResult && !isCancelled())
                {

                    // Filters and spinner listeners are installed only on the first successful
                    // login.
                    if (needsChannelInit && channelPredicates != null) {

                        setChannelFilters(parent, channelPredicates);
                        if (getChannelText(parent) != null) {
                            getChannelText(parent).setText(channelPredicates[0].toString());
                            getChannelText(parent).setEnabled(true);
                        }
                        if (getPreChannelSpinner(parent) != null) {
                            setPreChannelSelectedListener(parent, new PreChannelSelectedListener(parent));
                            getPreChannelSpinner(parent).setOnItemSelectedListener(getPreChannelSelectedListener(parent));
                            getPreChannelSpinner(parent).setItems(getChannelFilters(parent));
                            getPreChannelSpinner(parent).setSelectedIndex(0);
                        }
                        if (getChannelSpinner(parent) != null) {
                            setChannelSelectedListener(parent, new ChannelSelectedListener(parent));
                            getChannelSpinner(parent).setOnItemSelectedListener(getChannelSelectedListener(parent));

                            getChannelSpinner(parent).setItems(channelPredicates);
                            getChannelSpinner(parent).setSelectedIndex(getSelectedChannelIndex(parent));
                        }
                    }

                    if (getRecordingDecorator(parent) != null) {
                        // Days are marked and out-of-month days enabled only when the recorder can
                        // search recordings.
                        getRecordingDecorator(parent).setEnabled(canSearchRecordings);
                        getOutOfMonthDecorator(parent).setDisabled(!canSearchRecordings);

                        getCalendarView(parent).invalidateDecorators();
                    }
                    // During playback the timeline listener is fired again at the current
                    // indicator, so the item there is sought again; otherwise the selected day is
                    // loaded.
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
            // A login still running is cancelled so the background wait loop can end.
            if (login != null && login.isLoggingIn())
                login.cancelLogin();
            super.onCancelled();
        }
    }

	public static final String TAG = RecorderRecordingsFragment.class.getSimpleName();
	// Labels of the playback speeds; the empty entry is normal speed
	// Playback speed labels; the empty entry stands for normal speed
	public static final String[] PLAYBACK_SPEEDS = new String[] {"1/16x", "1/8x", "1/4x", "1/2x",
			"", "2x", "4x", "8x", "16x",};
	public View fullscreenLayout;
	public Button dateButton;
	public ImageButton nextButton;
	public LinearLayout mainLayout;
	public RelativeLayout playerLayout;
	public TextView emptyText;
	/**
	 * The playback view; null until a record or snapshot is first started, and set back to null
	 * when playback closes so the next start creates a new view.
	 */
	public CamView camView;
	/**
	 * Active app config from onCreate; holds mute, aspect, media filter and snapshot settings and
	 * is saved in onPause.
	 */
	public RecorderAppConfig appConfig;
	public AutoSizeImageButton autoSizeButton;
	public BusyLayout busyLayout;
	public CalendarView calendarView;
	public CheckableImageButton playPauseButton;
	public ColorProgressBar progressBar;
	public CustomSpinner channelSpinner;
	public RecordingsTimelineView timelineView;
	public SnapListView snapListView;
	public SpinningImageButton refreshButton;
	public TitleBarView titleBar;
	public DefaultVideoContainer videoContainer;
	public DisableOutOfMonthDecorator disableOutOfMonthDecorator;
	public AspectClickListener aspectClickListener;
	public CamTouchListener camTouchListener;
	public ChannelClickListener channelClickListener;
	public ChannelSelectedListener channelSelectedListener;
	public ChannelUpDownClickListener channelUpDownClickListener;
	public DateChangedListener dateChangedListener;
	public DecoratorDataChangeListener decoratorDataChangeListener;
	public FasterClickListener fasterClickListener;
	/**
	 * Set in onResume and dropped in onPause and on a Login action.
	 */
	public LoginTask loginTask;
	public MediaFilterOnItemSelectedListener mediaFilterListener;
	public MonthChangedListener monthChangedListener;
	public MuteClickListener muteClickListener;
	public NextPrevClickListener nextPrevClickListener;
	public PlayPauseChangeListener playPauseChangeListener;
	public PreChannelSelectedListener preChannelSelectedListener;
	public RecordClickListener recordClickListener;
	public RecordTypeCheckedChangedListener recordTypeCheckedChangedListener;
	/**
	 * The running day search, force-cancelled in onPause and on a Login action.
	 */
	public RetrieveRecordingsTask retrieveRecordingsTask;
	public SaveSnapshotClickListener saveSnapshotClickListener;
	public SearchExpandCollapseListener searchExpandCollapseListener;
	public SelectionDecorator selectionDecorator;
	public SharingClickListener sharingClickListener;
	public SlowerClickListener slowerClickListener;
	public SnapshotsActivatedOnCheckedChangeListener snapshotsActivatedListener;
	public TimelineClickListener timelineClickListener;

	public TitleBarClickListener titleBarClickListener;
	/**
	 * Scheduled by startTimer, disposed and nulled by stopTimer.
	 */
	public UpdateTimerTask updateTimerTask;
	public RecordingDecorator recordingDecorator;
	public RecordingRowArrayAdapter recordingRowAdapter;
	/**
	 * One Timer per playback, cancelled and replaced in startTimer.
	 */
	public Timer timer;
	public int displayedYear;
	public View searchView;
	public ImageButton prevButton;
	public RelativeLayout searchLayout;
	public TextView channelLabel;
	public BusyLayout listBusyLayout;
	public CheckableImageButton muteButton;
	public CustomSpinner mediaSpinner;
	public int displayedMonth;
	public View controlsLayout;
	public ImageButton slowerButton;
	public TextView timeText;
	public BusyLayout videoBusyLayout;
    public ImageButton shareButton;
	public CustomSpinner preChannelSpinner;
	public View contentView;
	public ImageButton fasterButton;
	public TextView dateText;
	public int channelCount;
    public AutoSizeImageButton saveSnapshotButton;
	public TextView statusText;
	/**
	 * True only while a day search runs: set in initialize, cleared in runOnMainThread.
	 */
	public boolean autoPlayEnabled;
	public TextView speedText;
	/**
	 * Loaded from the config in onViewCreated; decides whether snapshots are searched and whether
	 * the record type button shows.
	 */
	public boolean snapshotsActivated;
	public TextView titleText;
	public TextView durationText;
	/**
	 * Channel of the last record started or shown, -1 before that; the share path needs it at 0 or
	 * above.
	 */
	public int currentChannel = -1;
	/**
	 * False when snapshots are activated; the media filter is applied to the rows only while this
	 * is false.
	 */
	public boolean recordingsLoaded = false;
	/**
	 * True while the playback layout is shown instead of the list.
	 */
	public boolean inPlayback = false;
	/**
	 * Starts as an empty array, not null, so code can iterate it before anything loads.
	 * Starts as an empty array rather than null.
	 * Starts as an empty array, so length checks work before any records are loaded.
	 */
	public FileRecord[] fileRecords = new FileRecord[0];
	/**
	 * Last record passed to playRecording or showRecordingInfo; the share click requires it.
	 */
	public NET_RECORDFILE_INFO currentRecord = null;
	// index into PLAYBACK_SPEEDS, starting at normal speed
	public int speedIndex = 4;
	/**
	 * Channel the next day search queries; the default matches all channels.
	 */
	public ChannelPredicate channelFilter = new ChannelPredicate();
	/**
	 * Stays null until filters are assigned; selectChannel does nothing while it is null.
	 * Null counts as not ready: onResume starts a LoginTask whenever this is null, even if the
	 * recorder login is already logged in.
	 * Stays null until channel filters are built. Channel navigation and the next and previous
	 * checks do nothing while it is null.
	 */
	public ChannelPredicate[] channelFilters = null;
	public MediaFilter mediaFilter = MediaFilter.ALLMEDIA;
	/**
	 * At most one snapshot waits here; a newer request replaces an older one, and
	 * startQueuedIfExists posts it.
	 */
	public StartSnapshotRunnable pendingSnapshot = null;
	public File downloadDirectory = null;
	/**
	 * Set when a snapshot image was decoded and shown; save and share read it as "snapshot
	 * chosen".
	 */
	public boolean refreshPending = false;
	public final AtomicBoolean snapshotInProgress = new AtomicBoolean(false);
	/**
	 * Set from playRecording until the first picture, a failure or stopPlayback; it blocks
	 * record-mode seeks, new record starts and speed changes.
	 */
	public final AtomicBoolean recordInProgress = new AtomicBoolean(false);
	/**
	 * Passed to RetrieveRecordingsTask as its running flag, so only one day search runs at a time.
	 */
	public final AtomicBoolean loadInProgress = new AtomicBoolean(false);
	/**
	 * Position in fileRecords that next and previous searches start from.
	 */
	public int currentRecordIndex = 0;
	/**
	 * Read only as a marker by findNextRecordIndex: at 0 or below the search starts after
	 * currentRecordIndex, above 0 (selectRecordAt sets 0.5) it starts at it.
	 */
	public float playbackSpeed = 0.0F;
	/**
	 * Holds the flag written by setSuppressAutoPlay; the sharing state itself is busy.
	 */
	public boolean sharingEnabled = false;
	// Last known landscape state, used to detect orientation changes
	public boolean keepAspectRatio = false;
	public boolean muted = false;
	public boolean fullscreen = false;
	public IVSSupport ivsSupport = IVSSupport.MIGHT_SUPPORT;
    public TextView footerText;
    public boolean listVisible = false;
    public TextView channelLabel2;
    public TextView channelInfoText;
    public int channel;
    public int channelIndex;
    public int selectedChannelIndex;
    public BusyLayout busyLayout2;
    public RelativeLayout busyContainer;
    public CheckableImageButton optionsButton;
    public ImageButton nextButton2;
    /**
     * True in the sharing state, from startSharing until resetSharingControls.
     */
    public boolean busy = false;
    public Button searchButton;
    public RelativeLayout mediaFilterLayout;
    public TextView landscapeHeaderText;
    public BusyLayout searchBusyLayout;
    public SpinningImageButton aspectButton;
    /**
     * Month shown by the calendar, as CalendarDay reports it; kept in step by
     * MonthChangedListener.
     */
    public int selectedMonth;
    public View channelFilterLayout;
    public ImageButton previousButton;
    public RelativeLayout snapshotsActivatedLayout;
    public TextView showPreChannelText;
    public BusyLayout searchExpandedLayout;
    public int selectedYear;
    public BusyLayout connectionBusyLayout;
    public CheckableImageButton recordTypeButton;
    public CustomSpinner mediaFilterSpinner;
    public View legendLayout;
    public TextView channelText;
    public TextView shareText;
    public TextView shareSecondsText;
    /**
     * Last snapshot file shown by showImageFromFile, used by save and share.
     */
    public File currentImageFile = null;
    public boolean landscape = false;
    public View controlsLayout2;
    public CustomSpinner aspectSpinner;
    public int selectedChannel = -1;
    public int defaultSpeedIndex = 4;
    /**
     * Set while a snapshot start is running; queueSnapshot claims it with getAndSet, so only one
     * StartSnapshotRunnable is posted at a time.
     */
    public final AtomicBoolean loadingFlag = new AtomicBoolean(false);
    public boolean pendingRefresh = false;
    public ImageButton secondaryButton;
    public TextView infoText;
    public TextView detailText;
    public boolean active = false;
    public View filterView;
    public View headerView;
    public boolean isPlayback = false;
    // Labels for the playback speed steps; the empty entry is normal speed
    public static final String[] PLAYBACK_SPEED_LABELS = {"1/16x", "1/8x", "1/4x", "1/2x", "", "2x", "4x", "8x", "16x"};

	public static RecorderRecordingsFragment newInstance() {
		// The fragment is created with an empty arguments bundle.
		RecorderRecordingsFragment fragment = new RecorderRecordingsFragment();

		fragment.setArguments(new Bundle());

		return fragment;
	}

	// Starts the snapshot right away, or keeps it as the next one while another is running
	public final void queueSnapshot(NET_RECORDFILE_INFO record, DownloadSnapshotRunnable.SnapshotUsage usage) {
		// getAndSet checks and claims the flag in one atomic step; the start is posted 10 ms
		// later.
		if (!loadingFlag.getAndSet(true)) {
			postSafeDelayed(new StartSnapshotRunnable(this, record, usage), 10);
		} else {
			// Replaces any waiting snapshot, so of several quick requests only the last is started
			// next.
			pendingSnapshot = new StartSnapshotRunnable(this, record, usage);
		}
	}

	/**
	 * Arranges the playback screen for the current orientation; playbackControls true selects the
	 * record layout, false the snapshot layout, and nothing beyond the basic visibilities changes
	 * while playback is not shown.
	 */
	public final void updateLayout(boolean playbackControls) {
		boolean landscape = isLandscape();
		if (videoContainer != null) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
			if (landscape) {
				// In landscape the video fills the height; in portrait it sits above the controls
				// layout.
				layoutParams.removeRule(RelativeLayout.ABOVE);
			} else {
				layoutParams.addRule(RelativeLayout.ABOVE, R.id.controlsLayout);
			}
			videoContainer.setLayoutParams(layoutParams);
		}
		if (titleBar != null) {
			titleBar.setVisibility(landscape ? View.GONE : View.VISIBLE);
		}
		if (landscapeHeaderText != null) {
			landscapeHeaderText.setVisibility(isLandscape() ? View.VISIBLE : View.GONE);
		}
		if (controlsLayout != null) {
			controlsLayout.setVisibility(!landscape ? View.VISIBLE : View.GONE);
		}
		if (inPlayback) {
			// in landscape the controls follow the user's last show/hide choice
			if (playbackControls) {
				if (landscape) {
					if (TransientSettings.Get(this, "SHOW_UI", Boolean.TRUE).booleanValue()) {
						showControls();
					} else {
						hideTimelineViews();
					}
				} else {
					showControls();
				}
			} else if (landscape) {
				if (TransientSettings.Get(this, "SHOW_UI", Boolean.TRUE).booleanValue()) {
					hideControls();
				} else {
					showBrowseControls();
				}
			} else {
				hideControls();
			}
		}
	}

	public final void updateDate(@Nullable DahuaTime time) {
		// A non-null time hides the list, puts the long date on the search button and starts the
		// search for that day; null clears the rows.
		if (time != null) {
			hideList();
			if (searchButton != null) {
				searchButton.setText(DateUtil.ToLongDateString(time.toDate(), Locale.getDefault()));
			}
			startRetrieveTask(time);
		} else {
			if (recordingRowAdapter != null) {
				recordingRowAdapter.clear();
			}
			if (mainLayout != null) {
				mainLayout.requestLayout();
			}
		}
	}

	/**
	 * Record-mode control set: timeline, controls, legend, mute, speed and play buttons visible,
	 * save-snapshot gone, and the header only in landscape. Each view is changed only when its
	 * visibility differs.
	 */
	public final void showControls() {
		if (timelineView != null) {
			if (timelineView.getVisibility() != View.VISIBLE)
				timelineView.setVisibility(View.VISIBLE);
		}
		if (controlsLayout != null) {
			if (controlsLayout.getVisibility() != View.VISIBLE)
				controlsLayout.setVisibility(View.VISIBLE);
		}
		if (legendLayout != null) {
			if (legendLayout.getVisibility() != View.VISIBLE)
				legendLayout.setVisibility(View.VISIBLE);
		}
		if (landscapeHeaderText != null) {
			if (landscapeHeaderText.getVisibility() != View.VISIBLE && isLandscape())
				landscapeHeaderText.setVisibility(View.VISIBLE);
		}
		if (saveSnapshotButton != null) {
			if (saveSnapshotButton.getVisibility() != View.GONE)
				saveSnapshotButton.setVisibility(View.GONE);
		}

		if (muteButton != null) {
			if (muteButton.getVisibility() != View.VISIBLE)
				muteButton.setVisibility(View.VISIBLE);
		}
		if (slowerButton != null) {
			if (slowerButton.getVisibility() != View.VISIBLE)
				slowerButton.setVisibility(View.VISIBLE);
		}
		if (fasterButton != null) {
			if (fasterButton.getVisibility() != View.VISIBLE)
				fasterButton.setVisibility(View.VISIBLE);
		}
		if (playPauseButton != null) {
			if (playPauseButton.getVisibility() != View.VISIBLE)
				playPauseButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Snapshot-mode control set: timeline, controls and legend stay visible, mute is gone,
	 * save-snapshot is visible, and the speed and play buttons become INVISIBLE so they keep their
	 * space.
	 */
	public final void hideControls() {
		if (timelineView != null) {
			if (timelineView.getVisibility() != View.VISIBLE)
				timelineView.setVisibility(View.VISIBLE);
		}
		if (controlsLayout != null) {
			if (controlsLayout.getVisibility() != View.VISIBLE)
				controlsLayout.setVisibility(View.VISIBLE);
		}
		if (muteButton != null) {
			if (muteButton.getVisibility() != View.GONE)
				muteButton.setVisibility(View.GONE);
		}
		if (saveSnapshotButton != null) {
			if (saveSnapshotButton.getVisibility() != View.VISIBLE)
				saveSnapshotButton.setVisibility(View.VISIBLE);
		}
		if (legendLayout != null) {
			if (legendLayout.getVisibility() != View.VISIBLE)
				legendLayout.setVisibility(View.VISIBLE);
		}
		if (landscapeHeaderText != null) {
			if (landscapeHeaderText.getVisibility() != View.VISIBLE && isLandscape())
				landscapeHeaderText.setVisibility(View.VISIBLE);
		}
		if (slowerButton != null) {
			if (slowerButton.getVisibility() != View.INVISIBLE)
				slowerButton.setVisibility(View.INVISIBLE);
		}
		if (fasterButton != null) {
			if (fasterButton.getVisibility() != View.INVISIBLE)
				fasterButton.setVisibility(View.INVISIBLE);
		}
		if (playPauseButton != null) {
			if (playPauseButton.getVisibility() != View.INVISIBLE)
				playPauseButton.setVisibility(View.INVISIBLE);
		}
	}

	public final void playRecording(NET_RECORDFILE_INFO record, @Nullable NET_TIME setTime) {
		// Starts playing record from setTime or its start unless a record start is already in
		// progress; the timeline indicator moves first and StartRecordRunnable is posted 500 ms
		// later.
		if (!recordInProgress.getAndSet(true)) {
			stopPlayback();
			// A null record returns here with recordInProgress already cleared by stopPlayback.
			if (record == null)
				return;
			// Set again because stopPlayback cleared it.
			recordInProgress.set(true);

			currentRecord = record;
			currentChannel = record.ch;
			// a seek position close to the record's start plays from the start
			if (setTime != null && TimeSpan
			    .FromMilliseconds(DateUtil.NET_TIME2Date(setTime).getTime()
			        - DateUtil
			            .NET_TIME2Date(
			                record.starttime)
			            .getTime())
			    .getTotalSeconds() < 10) {
				// Example: a record starting at 10:00:00 sought to 10:00:07 is 7 s in, under 10,
				// so it plays from 10:00:00; a seek before the start also gives a value under 10.
				setTime = record.starttime;
			}

			final DahuaTime startTime =
			    setTime == null ? new DahuaTime(record.starttime) : new DahuaTime(setTime);
			final DahuaTime endTime = new DahuaTime(record.endtime);

			// When the timeline already shows this record's channel and type, only the indicator
			// moves before the start is posted.
			if (timelineView != null
			    && timelineView.getTag(
			        R.id.recorder_recordings_channel) != null
			    && timelineView.getTag(
			        R.id.recorder_recordings_channel) instanceof Integer
			    && timelineView.getTag(
			        R.id.recorder_recordings_recordType) != null
			    && timelineView.getTag(
			        R.id.recorder_recordings_recordType) instanceof Integer) {
				final int channel = (Integer) timelineView.getTag(R.id.recorder_recordings_channel);
				final int recordType = (Integer) timelineView
				    .getTag(R.id.recorder_recordings_recordType);

				if (channel == record.ch
				    && recordType == record.bRecType) {
					if (!timelineView.isVisible(startTime.toDate()))
						timelineView.centerIndicator(startTime.toDate());

					timelineView.setIndicator(startTime.toDate());
					postSafeDelayed(new StartRecordRunnable(this, channel, recordType, startTime,
					    endTime), 500);
					return;
				}

			}
			// Otherwise the indicator is set on the current intervals and the timeline is rebuilt
			// for the record's channel and type before the start.
			if (timelineView != null) {
				if (!timelineView.isVisible(startTime.toDate()))
					timelineView.centerIndicator(startTime.toDate());

				timelineView.setIndicator(startTime.toDate());
			}

			final NET_RECORDFILE_INFO record_ = record;
			// The rebuild runs through Async.Start, and the start is then posted back with the
			// same 500 ms delay.
			Async.Start(new WeakRunnable<RecorderRecordingsFragment>(this) {

				@Override
				public void run(@NonNull RecorderRecordingsFragment reference) {
					RecorderRecordingsFragment.seekTimeline(reference, record_.ch, record_.bRecType);

					reference.postSafeDelayed(new StartRecordRunnable(reference, record_.ch,
					    record_.bRecType, startTime,
					    endTime), 500);
				}
			});
		}
	}

	public final void showRecordingInfo(NET_RECORDFILE_INFO record) {
		// Snapshot counterpart of playRecording: it stops playback, shows the record's date and
		// time, moves the timeline to it and queues a SHOW snapshot.
		stopPlayback();
		if (record == null)
			return;
		final NET_RECORDFILE_INFO record_ = record;
		currentRecord = record;
		currentChannel = record.ch;

		if (dateText != null) {
			dateText.setText(
			    DateUtil.ToString(
			        DateUtil.NET_TIME2Date(
			            record.starttime),
			        "EEEE, dd.MM. yyyy", Locale.GERMANY));
		}
		if (timeText != null) {
			timeText.setText(
			    DateUtil.ToTimeString(
			        DateUtil.NET_TIME2Date(
			            record.starttime)));
		}

		// When the timeline already shows this channel and type the snapshot is queued at once;
		// otherwise the timeline is rebuilt first through Async.Start.
		if (timelineView != null) {
			DahuaTime scrollTime = new DahuaTime(record.starttime);
			if (timelineView.getTag(
			        R.id.recorder_recordings_channel) != null
			    && timelineView.getTag(
			        R.id.recorder_recordings_channel) instanceof Integer
			    && timelineView.getTag(
			        R.id.recorder_recordings_recordType) != null
			    && timelineView.getTag(
			        R.id.recorder_recordings_recordType) instanceof Integer) {
				int channel = (Integer) timelineView.getTag(R.id.recorder_recordings_channel);
				int recordType = (Integer) timelineView
				    .getTag(R.id.recorder_recordings_recordType);
				if (channel == record.ch
				    && recordType == record.bRecType) {
					if (!timelineView.isVisible(scrollTime.toDate()))
						timelineView.centerIndicator(scrollTime.toDate());
					timelineView.setIndicator(scrollTime.toDate());
					queueSnapshot(record, DownloadSnapshotRunnable.SnapshotUsage.SHOW);
					return;
				}

			}
			if (!timelineView.isVisible(scrollTime.toDate()))
				timelineView.centerIndicator(scrollTime.toDate());
			timelineView.setIndicator(scrollTime.toDate());
		}

		Async.Start(new WeakRunnable<RecorderRecordingsFragment>(this) {

			@Override
			public void run(@NonNull RecorderRecordingsFragment reference) {
				RecorderRecordingsFragment.seekTimeline(reference, record_.ch, record_.bRecType);

				RecorderRecordingsFragment.startSnapshot(reference, record_,
				    DownloadSnapshotRunnable.SnapshotUsage.SHOW);
			}
		});
	}

    /**
     * Enters sharing state.
     */
    public final void startSharing() {
        if(timelineView != null) {
            // Sharing needs a record the timeline can share; it then hides navigation, playback
            // and type controls, shows the sharing labels and puts the timeline in its sharing
            // state.
            if (timelineView.canShareRecord()) {
                busy = true;
                shareButton.setActivated(true);
                nextButton.setVisibility(View.GONE);
                previousButton.setVisibility(View.GONE);
                muteButton.setVisibility(View.GONE);
                saveSnapshotButton.setVisibility(View.GONE);
                recordTypeButton.setVisibility(View.GONE);
                aspectButton.setVisibility(View.GONE);
                fasterButton.setVisibility(View.GONE);
                slowerButton.setVisibility(View.GONE);
                shareSecondsText.setVisibility(View.VISIBLE);
                shareText.setVisibility(View.VISIBLE);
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
        // listVisible follows the search layout, as set by showList and hideList.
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
        // The timer is stopped first so no update tick runs against a stopped view.
        stopTimer();
        if(camView != null) {
            camView.stop();
        }
        // The playback buttons stay disabled until onCamFirstPictureReceived enables them again.
        if(playPauseButton != null)
            playPauseButton.setEnabled(false);
        if(slowerButton != null)
            slowerButton.setEnabled(false);
        if(fasterButton != null)
            fasterButton.setEnabled(false);
        if(muteButton != null)
            muteButton.setEnabled(false);
        if(aspectButton != null)
            aspectButton.setEnabled(false);
        // Clears the record-start flag, so an aborted start no longer blocks new requests.
        recordInProgress.set(false);
    }

    /**
     * Sets the channel filter by its index in ListView.
     *
     * @param position the channel's index to rule; refer to adapter to see selected choice for this index
     */
    public final void selectChannel(int position) {
        if (channelFilters != null) {
            // Positions outside channelFilters are ignored.
            if (position >= 0 && position < channelFilters.length) {
                selectedChannelIndex = position;
                // The channel text changes only while the recording decorator exists.
                if (recordingDecorator != null && channelText != null)
                    channelText.setText(channelFilters[position].toString());
                if (recordingDecorator != null) {
                    // The busy state follows the decorator data for the shown month and
                    // channelFilter, the search pre-selection, not the list channel chosen here.
                    if (recordingDecorator.getRecordedDays(selectedYear, selectedMonth, ChannelPredicate.getChannel(channelFilter)) != null) {
                        if (searchExpandedLayout != null)
                            searchExpandedLayout.setBusy(false);
                    } else {
                        if (searchExpandedLayout != null)
                            searchExpandedLayout.setBusy(true);
                    }
                    if (recordingRowAdapter != null && snapListView != null) {
                        recordingRowAdapter.clear();
                        ChannelPredicate channelFilter = channelFilters[selectedChannelIndex];
                        // Rebuilds the rows from fileRecords: each record passing the channel
                        // filter is added, and while recordingsLoaded is false a filter other than
                        // ALLMEDIA also requires a record for RECORDS and a snapshot for
                        // SNAPSHOTS.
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
            // Snapshot mode always runs; record mode is skipped while a record start is pending.
            if((!recording) || (!recordInProgress.get())) {
                final FileRecord[] records = this.fileRecords;
                if (records != null) {
                    int i = 0;
                    for (FileRecord record : records) {
                        // Example: with records of the channel starting at 10:00, 11:00 and 12:00
                        // and time 11:30, the loop stops at the 12:00 record; i counts every
                        // element before it, matching or not, so it is that record's fileRecords
                        // index.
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
                        this.nextButton.setEnabled(hasNextRecord(recording));
                    if(this.previousButton != null)
                        this.previousButton.setEnabled(hasPreviousRecord(recording));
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
            // Returns the first non-snapshot record of the channel whose range contains date, both
            // ends inclusive, or null.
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
        // Record mode plays the record containing date from that moment; snapshot mode shows the
        // nearest snapshot within the zoom range. Returns whether something was found, and false
        // when skipped.
        if(date != null) {
            // A pending record start blocks seeking in record mode only.
            if((!recording) || (!recordInProgress.get())) {
                FileRecord record = null;
                if (this.fileRecords != null) {
                    if(recording)
                        record = findRecordAt(channel, recordType, date);
                    else
                        record = findSnapshotNear(channel, recordType, date);
                    if (record == null) {
                        // With nothing at date, playback stops, the view is cleared and the status
                        // names the missing kind.
                        stopPlayback();
                        this.refreshPending = false;
                        if (this.camView != null)
                            this.camView.clear();
                        if (timeText != null)
                            timeText.setText(DateUtil.ToTimeString(date));
                        if (statusText != null) {
                            if(recording)
                                statusText.setText(Strings.Get(R.string.no_recording));
                            else
                                statusText.setText(Strings.Get(R.string.no_snapshot));
                        }
                    } else {
                        // Speed 0 makes a following next skip the item found here.
                        this.playbackSpeed = 0.0f;
                        currentRecordIndex = CollectionsUtil.IndexOf(fileRecords, record);
                        if(this.previousButton != null)
                            this.previousButton.setEnabled(hasPreviousRecord(recording));
                        if(this.nextButton != null)
                            this.nextButton.setEnabled(hasNextRecord(recording));
                        if(recording)
                            playRecording(record, new DahuaTime(date));
                        else
                            showRecordingInfo(record);
                    }
                }
                // In snapshot mode with a match the indicator snaps to the snapshot's start;
                // otherwise it stays at date.
                if (this.timelineView != null) {
                    if (recording || record == null)
                        timelineView.setIndicator(date);
                    else
                        timelineView.setIndicator(DateUtil.NET_TIME2Date(record.starttime));
                }
                result = record != null;
            }
        }
        return result;
    }

    /**
     * Shows recorder's record list.
     */
    public final void showList() {
        if(searchExpandedLayout != null) {
            // listVisible changes only when the layout actually changes visibility.
            if (this.searchExpandedLayout.getVisibility() == View.GONE) {
                this.searchExpandedLayout.setVisibility(View.VISIBLE);
                listVisible = true;
                if(snapshotsActivatedLayout != null)
                    snapshotsActivatedLayout.setVisibility(View.VISIBLE);
            }
        }
        if(mainLayout != null)
            mainLayout.requestLayout();
    }

    /**
     * Hides recorder's record list.
     */
    public final void hideList()
    {
        if(searchExpandedLayout != null) {
            if (this.searchExpandedLayout.getVisibility() == View.VISIBLE) {
                this.searchExpandedLayout.setVisibility(View.GONE);
                listVisible = false;
            }
        }
        // The snapshots option row is hidden whatever state the list was in.
        if(snapshotsActivatedLayout != null)
            this.snapshotsActivatedLayout.setVisibility(View.GONE);
        if(mainLayout != null)
            mainLayout.requestLayout();
    }

    /**
     * On a login request, stops playback, cancels the running tasks and releases the current recorder login.
     */
    @Override
    public boolean intercept(@NonNull String action, @Nullable String data) {
        // Only a "Login" action triggers the teardown; returning false in every case.
        if (action.equals("Login")) {
            // Playback and both tasks are stopped before the logout, then a login in progress is
            // cancelled and an active one closed.
            stopPlayback();
            if (retrieveRecordingsTask != null) {
                retrieveRecordingsTask.forceCancel();
                retrieveRecordingsTask = null;
            }
            if(loginTask != null) {
                loginTask.cancel(false);
                loginTask = null;
            }
            DahuaRecorderLogin login = (DahuaRecorderLogin) DahuaSdk.GetLogin(false);
            if(login != null) {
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
        // Replaces fileRecords with an array from the list, or an empty array for null, and clears
        // the timeline and rows; nothing changes unless the list view and timeline exist. The rows
        // are refilled later by selectChannel.
        DebugUtil.LogList(fileRecords, TAG);
        if(snapListView != null && timelineView != null) {
            timelineView.clear();
            if(recordingRowAdapter != null)
                recordingRowAdapter.clear();
            if(fileRecords != null) {
                this.fileRecords = fileRecords.toArray(new FileRecord[0]);
                if(mainLayout != null)
                    mainLayout.requestLayout();
            }
            else {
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
        // Redraws the timeline for one channel and record type: tags it, clears it, sets its start
        // from the first record's end time and adds one interval per record of that channel and
        // type, snapshots included.
        if(timelineView != null) {
            if(fileRecords != null) {
                // Tags the timeline with the shown channel and record type.
                timelineView.setTag(R.id.recorder_recordings_channel, channel);
                timelineView.setTag(R.id.recorder_recordings_recordType, type);
                timelineView.clear();
                if(this.fileRecords.length > 0) {
                    timelineView.setStartDate(DateUtil.NET_TIME2Date(this.fileRecords[0].endtime));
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
        // Picks the snapshot of the channel and type whose start is closest to time, among those
        // whose range widened by a zoom-based margin contains time.
        FileRecord result = null;
        // The distance starts at Integer.MAX_VALUE ms, so any snapshot in range beats it.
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
                    // Example: scale 0.5 gives a margin of 0.5 × 5000 × 10 = 25,000 ms, so a
                    // snapshot starting 20 s after time still matches.
                    rangeStart = startTime - margin;
                    endTime += margin;
                }
                else {
                    rangeStart = startTime;
                }
                if(time.getTime() >= rangeStart && time.getTime() <= endTime) {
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
        // Returns the record of the channel and type containing time. After a first hit, each
        // later candidate either replaces it when it also contains time and ends sooner, or stops
        // the search when it does not contain time.
        FileRecord result = null;
        for(FileRecord record: fileRecords) {
            if(channel == record.ch && record.bRecType == type && (!record.isSnapshot())) {
                long startTime = DateUtil.NET_TIME2Date(record.starttime).getTime();
                long endTime = DateUtil.NET_TIME2Date(record.endtime).getTime();
                if(result != null) {
                    if(time.getTime() >= startTime && time.getTime() <= endTime) {
                        long endTime2 = DateUtil.NET_TIME2Date(result.endtime).getTime();
                        // Example: A 10:00 to 10:30 and B 10:20 to 10:25 both contain 10:22; B
                        // ends first and is chosen.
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
        // The record flag is cleared and playback stopped before the error text is posted.
        recordInProgress.set(false);
        stopPlayback();
        // The status text is set in a posted runnable that gets the fragment as its parameter rather
        // than through the outer instance.
        postSafe( new WeakRunnable<RecorderRecordingsFragment>(this) {
            @Override
            public void run(@NonNull RecorderRecordingsFragment fragment) {
                if(RecorderRecordingsFragment.getStatusText(fragment) != null)
                    RecorderRecordingsFragment.getStatusText(fragment).setText(Strings.Get(R.string.error));
            }
        });
    }

    @Override
    public void onCamConnectSuccess() {
        // In record mode the status moves to requesting and the container is laid out again;
        // otherwise, as after a switch to snapshots, the stream is stopped.
        if(this.timelineView != null && this.timelineView.isInRecordMode()) {
            postSafe( new WeakRunnable<RecorderRecordingsFragment>(this) {
                @Override
                public void run(@NonNull RecorderRecordingsFragment fragment) {
                    if (RecorderRecordingsFragment.getStatusText(fragment) != null)
                        RecorderRecordingsFragment.getStatusText(fragment).setText(Strings.Get(R.string.requesting));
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
        // The first frame ends the record start: in record mode it starts the position timer,
        // resets the speed index to 4 (normal), enables the playback buttons and resets zoom 250
        // ms later.
        recordInProgress.set(false);
        if(this.timelineView != null && this.timelineView.isInRecordMode()) {
            postSafe( new WeakRunnable<RecorderRecordingsFragment>(this) {
                @Override
                public void run(@NonNull RecorderRecordingsFragment fragment) {
                    RecorderRecordingsFragment.startRecordTimer(fragment);
                    RecorderRecordingsFragment.setSpeedIndex(fragment, 4);
                    if(RecorderRecordingsFragment.getPlayPauseButton(fragment) != null)
                        RecorderRecordingsFragment.getPlayPauseButton(fragment).setEnabled(true);
                    if(RecorderRecordingsFragment.getSlowerButton(fragment) != null)
                        RecorderRecordingsFragment.getSlowerButton(fragment).setEnabled(true);
                    if(RecorderRecordingsFragment.getFasterButton(fragment) != null)
                        RecorderRecordingsFragment.getFasterButton(fragment).setEnabled(true);
                    if(RecorderRecordingsFragment.getFasterButton(fragment) != null)
                        RecorderRecordingsFragment.getFasterButton(fragment).setEnabled(true);
                    if(RecorderRecordingsFragment.getMuteButton(fragment) != null)
                        RecorderRecordingsFragment.getMuteButton(fragment).setEnabled(true);
                    if(RecorderRecordingsFragment.getAspectButton(fragment) != null)
                        RecorderRecordingsFragment.getAspectButton(fragment).setEnabled(true);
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
        // A failed camera login is handled like a failed connect.
        recordInProgress.set(false);
        stopPlayback();
        postSafe( new WeakRunnable<RecorderRecordingsFragment>(this) {
            @Override
            public void run(@NonNull RecorderRecordingsFragment fragment) {
                if(RecorderRecordingsFragment.getStatusText(fragment) != null)
                    RecorderRecordingsFragment.getStatusText(fragment).setText(Strings.Get(R.string.error));
            }
        });
    }

    @Override
    public void onCamRequestStart() {
        // The status only changes in record mode; snapshot mode keeps its own text.
        if(timelineView != null && timelineView.isInRecordMode()) {
            postSafe( new WeakRunnable<RecorderRecordingsFragment>(this) {
                @Override
                public void run(@NonNull RecorderRecordingsFragment fragment) {
                    if(RecorderRecordingsFragment.getStatusText(fragment) != null)
                        RecorderRecordingsFragment.getStatusText(fragment).setText(Strings.Get(R.string.connecting));
                }
            });
        }
    }

    @Override
    public boolean onBackKeyPressed() {
        // Mirrors the title bar back button and always consumes the key; outside playback it
        // navigates back.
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
        invokeAction("GoBackwards");
        return true;
    }

    @Override
    public void onConfigChanged( @NonNull CamView view ) {
        // Without audio the mute button is forced checked and disabled; with audio it follows the
        // view's muted state.
        if( view.hasAudio() ) {
            final CamView.Audio audio = ( CamView.Audio ) view;
            if( muteButton != null ) {
                muteButton.setEnabled( true );
                muteButton.setChecked( audio.isMuted() );
            }
        } else if( muteButton != null ) {
            muteButton.setChecked( true );
            muteButton.setEnabled( false );
        }

        // A view that can keep its aspect ratio must implement CamView.AspectRatio for the cast
        // below; aspectButton shows that setting as 1 (keep) or 0.
        if( view.canKeepAspectRatio() ) {
            final CamView.AspectRatio aspectRatio = ( CamView.AspectRatio ) view;
            final int value = aspectRatio.getKeepAspect() ? 1 : 0;
            if( aspectButton != null ) {
                aspectButton.setValueSilently( value );
                aspectButton.setVisibility( View.VISIBLE );
            }
        } else if( aspectButton != null ) {
            aspectButton.setEnabled( false );
            aspectButton.setVisibility( View.GONE );
        }

        // Zoom is reset 250 ms later on the camView field as it stands now.
        postSafeDelayed( new WeakRunnable< CamView >( camView ) {

            @Override
            public void run( @NonNull final CamView view ) {
                if( view instanceof CamView.Scalable.Controllable ) {
                    ( ( CamView.Scalable.Controllable ) view ).resetZoom();
                }
            }
        }, 250 );
    }

    @Override
    public void onConfigurationChanged( @NonNull final Configuration newConfig ) {
        super.onConfigurationChanged( newConfig );

        // keepAspectRatio holds the last landscape state here; the layout is rebuilt only when the
        // orientation actually changed and playback is shown.
        final boolean isLandscape = isLandscape();
        if( isLandscape != keepAspectRatio ) {
            keepAspectRatio = isLandscape;

            if( inPlayback && timelineView != null ) {
                updateLayout( timelineView.isInRecordMode() );
            }
        }
    }

    @Override
    public void onCreate( @Nullable final Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // The active app config may be null; the code that uses it checks for that.
        appConfig = ( RecorderAppConfig ) SettingsManager.GetActiveAppConfig();
    }

    @Override
    public void onDestroyView( ) {

        // Disposes each listener and the update task and nulls its field before
        // super.onDestroyView.
        if( preChannelSelectedListener != null ) {
            preChannelSelectedListener.dispose();
            preChannelSelectedListener = null;
        }

        if( channelClickListener != null ) {
            channelClickListener.dispose();
            channelClickListener = null;
        }

        if( channelUpDownClickListener != null ) {
            channelUpDownClickListener.dispose();
            channelUpDownClickListener = null;
        }

        if( nextPrevClickListener != null ) {
            nextPrevClickListener.dispose();
            nextPrevClickListener = null;
        }

        if( sharingClickListener != null ) {
            sharingClickListener.dispose();
            sharingClickListener = null;
        }

        if( recordClickListener != null ) {
            recordClickListener.dispose();
            recordClickListener = null;
        }

        if( aspectClickListener != null ) {
            aspectClickListener.dispose();
            aspectClickListener = null;
        }

        if( muteClickListener != null ) {
            muteClickListener.dispose();
            muteClickListener = null;
        }

        if( saveSnapshotClickListener != null ) {
            saveSnapshotClickListener.dispose();
            saveSnapshotClickListener = null;
        }

        if( recordTypeCheckedChangedListener != null ) {
            recordTypeCheckedChangedListener.dispose();
            recordTypeCheckedChangedListener = null;
        }

        if( slowerClickListener != null ) {
            slowerClickListener.dispose();
            slowerClickListener = null;
        }

        if( fasterClickListener != null ) {
            fasterClickListener.dispose();
            fasterClickListener = null;
        }

        if( timelineClickListener != null ) {
            timelineClickListener.dispose();
            timelineClickListener = null;
        }

        if( playPauseChangeListener != null ) {
            playPauseChangeListener.dispose();
            playPauseChangeListener = null;
        }

        if( updateTimerTask != null ) {
            updateTimerTask.dispose();
            updateTimerTask = null;
        }

        if( searchExpandCollapseListener != null ) {
            searchExpandCollapseListener.dispose();
            searchExpandCollapseListener = null;
        }

        if( dateChangedListener != null ) {
            dateChangedListener.dispose();
            dateChangedListener = null;
        }

        if( monthChangedListener != null ) {
            monthChangedListener.dispose();
            monthChangedListener = null;
        }

        if( decoratorDataChangeListener != null ) {
            decoratorDataChangeListener.dispose();
            decoratorDataChangeListener = null;
        }

        if( titleBarClickListener != null ) {
            titleBarClickListener.dispose();
            titleBarClickListener = null;
        }

        if( camTouchListener != null ) {
            camTouchListener.dispose();
            camTouchListener = null;
        }

        if( mediaFilterListener != null ) {
            mediaFilterListener.dispose();
            mediaFilterListener = null;
        }

        if( snapshotsActivatedListener != null ) {
            snapshotsActivatedListener.dispose();
            snapshotsActivatedListener = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onPause( ) {

        // Stops playback, locks orientation, clears the video, saves the config and cancels the
        // day search and the login; onResume starts them again.
        stopPlayback();
        EventBus.getDefault().post( new OrientationLockEvent( true ) );

        if( videoContainer != null ) {
            videoContainer.clear();

        }

        if( progressBar != null ) {
            progressBar.setVisibility( View.INVISIBLE );
        }

        if( appConfig != null ) {
            appConfig.save();
        }

        if( retrieveRecordingsTask != null ) {
            retrieveRecordingsTask.forceCancel();
            retrieveRecordingsTask = null;
        }

        if( loginTask != null ) {
            loginTask.cancel( false );
            loginTask = null;
        }

        if( camView != null && videoContainer != null ) {
            camView = videoContainer.getCamView();
        }

        super.onPause();
    }

    @Override
    public void onPlaybackEnded( final boolean isActualStop ) {
        // Only an actual stop resets the playback buttons; otherwise nothing changes.
        if( isActualStop ) {
            stopPlayback();

            if( muteButton != null ) {
                muteButton.setCheckedSilently( false );
                muteButton.setEnabled( false );
            }

            if( playPauseButton != null ) {
                playPauseButton.setCheckedSilently( false );
                playPauseButton.setEnabled( false );
            }

            if( slowerButton != null ) {
                slowerButton.setEnabled( false );
            }

            if( fasterButton != null ) {
                fasterButton.setEnabled( false );
            }
        }
    }

    @Override
    public void onRequestPermissionsResult( final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults ) {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );

        // Only results for the storage request code are handled; other codes and a denied
        // permission show nothing.
        if( requestCode == AppPermissions.WRITE_EXTERNAL_STORAGE_PERMISSION ) {
            if( AppPermissions.HasPermission( getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE ) ) {

                postSafe( new WeakRunnable< RecorderRecordingsFragment >( this ) {

                    @Override
                    public void run( @NonNull final RecorderRecordingsFragment fragment ) {
                        EventBus.getDefault().post( ToastEvent.Create( Strings.Get( R.string.access_granted ) ) );
                    }
                } );
            }
        }
    }

    @Override
    public void onResume( ) {
        super.onResume();

        // The list starts hidden; the day load shows it again.
        hideList();

        final DahuaRecorderLogin recorderLogin = ( DahuaRecorderLogin ) DahuaSdk.GetLogin( false );
        if( recorderLogin != null ) {
            // With an active login and built channel filters the selected day is loaded and the
            // list shown; otherwise a LoginTask connects first. Without a recorder login object
            // nothing starts.
            if( recorderLogin.isLoggedIn() && channelFilters != null ) {
                loadSelectedDay();
                showList();
            } else {
                loginTask = new LoginTask( this );
                loginTask.executeOnExecutor( Executors.ASYNC_EXECUTOR );
            }
        }
    }

    @Override
    public void onStart( ) {
        super.onStart();

        // A new touch listener each start, bound to the fragment's current context.
        camTouchListener = new CamTouchListener( this );
    }

    @Override
    public void onStop( ) {
        // Playback stops whenever the fragment leaves the screen.
        stopPlayback();

        if( camView != null ) {
            camView = videoContainer.getCamView();
        }

        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        CheckBox chSnapshotsActivated = (CheckBox) findViewById(R.id.chSnapshotsActivated);
        // The stored snapshots setting is applied silently, so the listener does not write it
        // back.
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

        // One listener serves both buttons and tells them apart by view id.
        if (previousButton != null && nextButton != null) {
            previousButton.setOnClickListener(nextPrevClickListener = new NextPrevClickListener(this));
            nextButton.setOnClickListener(nextPrevClickListener);
        }

        if (mediaFilterSpinner != null) {
            // The items are the MediaFilter constants in declaration order, so the spinner index
            // equals MediaFilter.getValue and the stored config value.
            mediaFilterSpinner.setItems(new ArrayList<>(EnumSet.allOf(MediaFilter.class)));
            mediaFilterSpinner.setOnItemSelectedListener(mediaFilterListener = new MediaFilterOnItemSelectedListener(this));
            if (appConfig != null) {
                int val = appConfig.getMediaFilter();
                mediaFilterSpinner.setSelectedIndex(val);
                mediaFilter = MediaFilter.fromValue(val);
            }
        }

        shareText = (TextView) findViewById(R.id.txtShareText);
        shareSecondsText = (TextView) findViewById(R.id.txtShareSeconds);

        shareButton = (ImageButton) findViewById(R.id.imbDownload);
        if (shareButton != null) {
            shareButton.setOnClickListener(sharingClickListener = new SharingClickListener(this));
            // Both badges show while the persistent new-sharing flag is set; the first share click
            // clears it.
            MiscUtil.UpdateVisibility(findViewById(R.id.imgSharingNotify), PersistentSettings.GetSharingNew());
            MiscUtil.UpdateVisibility(findViewById(R.id.imgSharingNotifyBackground), PersistentSettings.GetSharingNew());
        }

        channelText = (TextView) findViewById(R.id.txtChannel);
        if (channelText != null) {
            // Disabled until LoginTask has built the channel filters.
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
            // Image tinting is applied only above Lollipop.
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

        // The rows are kept sorted with the same comparator as the retrieval task.
        recordingRowAdapter = new RecordingRowArrayAdapter(view.getContext(), R.layout.list_row_rec_recording_row, new ConcurrentSortedList<>(new RetrieveRecordingsTask.NET_RECORDFILE_INFO_TimeComp()));
        recordingRowAdapter.setOnRowClickListener(recordClickListener = new RecordClickListener(this));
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
            selectionDecorator.setSelectedDay(calendarView.getSelectedDate());
            disableOutOfMonthDecorator = new DisableOutOfMonthDecorator(calendarView.getSelectedDate(), ContextCompat.getColor(view.getContext(), R.color.lessWhiteTransparent), ContextCompat.getDrawable(view.getContext(), R.drawable.transparent));
            // Old decorators are removed, then added in this order: disable all, recordings,
            // selection, out-of-month.
            calendarView.removeDecorators();
            calendarView.addDecorator(new DisableAllDecorator());
            calendarView.addDecorator(recordingDecorator);
            calendarView.addDecorator(selectionDecorator);
            calendarView.addDecorator(disableOutOfMonthDecorator);

            // Month and year start at the selected date; MonthChangedListener keeps them in step
            // while paging.
            selectedMonth = calendarView.getSelectedDate().getMonth();
            selectedYear = calendarView.getSelectedDate().getYear();

            if (timelineView != null) {
                timelineView.setChangedListener(timelineClickListener = new TimelineClickListener(this));
                timelineView.setStartDate(calendarView.getSelectedDate().getDate());
            }

            if (searchButton != null) {
                searchButton.setOnClickListener(searchExpandCollapseListener = new SearchExpandCollapseListener(this));
            }
        }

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

        // Example: currentRecordIndex 3 with speed 0 starts at 4; with speed 0.5, as set by
        // selectRecordAt, it starts at 3.
        int startIndex = (currentRecordIndex + ((playbackSpeed <= 0f) ? 1 : 0));

        if (startIndex < fileRecords.length) {
            for (int i = startIndex; i < fileRecords.length; i++) {
                FileRecord fileRecord = fileRecords[i];

                if (channel < 0 || fileRecord.ch == channel) {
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

        // Starts just before currentRecordIndex whatever the speed; with index 0 the loop does not
        // run and -1 is returned.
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
        // Returns false when the timeline is missing, the view is not a RecorderPlaybackView or
        // the image fails to decode.
        boolean failed = false;

        // in record mode nothing is shown, which does not count as a failure
        if (timelineView == null) {
            failed = true;
        } else if (!timelineView.isInRecordMode()) {
            if (camView == null || !(camView instanceof RecorderPlaybackView)) {
                failed = true;
            } else {
                Drawable drawable = null;

                ((CamView.Scalable.Controllable) camView).resetZoom();

                if ((drawable = Drawable.createFromPath(imageFile.getAbsolutePath())) != null) {
                    ((RecorderPlaybackView) camView).setImageDrawable(drawable);
                    // currentImageFile and refreshPending change only after a successful decode.
                    currentImageFile = imageFile;
                    refreshPending = true;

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
                        // With another snapshot queued, time and indicator are left for that one
                        // to set.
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
        // Posts the waiting snapshot 50 ms later and clears the slot; returns whether one was
        // waiting.
        if (pendingSnapshot != null) {
            postSafeDelayed(pendingSnapshot, 50);
            pendingSnapshot = null;
            return true;
        }

        return false;
    }

    public final void startTimer() {
        // Cancels a running timer, then schedules a new UpdateTimerTask at once and every 333 ms
        // on a fresh Timer.
        if (timer != null) {
            timer.cancel();
        }

        timer = new Timer();
        timer.schedule(updateTimerTask = new UpdateTimerTask(this), 0, 333);
    }

    public final void stopTimer() {
        // Both timer and task are dropped, so a later startTimer begins clean.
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
        // Moves to the next item of the selected list channel and starts it; isRecord picks both
        // the kind searched and whether it is played or shown.
        if (channelFilters == null) {
            return;
        }

        // Index 0 of channelFilters is all channels, so the search then ignores the channel.
        int recordIndex = nextRecordIndex(channelFilters[selectedChannelIndex], isRecord);

        // Speed goes back to 0 after the search, so the following next skips the item now current.
        if (playbackSpeed > 0f) {
            playbackSpeed = 0f;
        }

        if (recordIndex != -1) {
            currentRecordIndex = recordIndex;

            if (isRecord) {
                playRecording(fileRecords[recordIndex], null);
            } else {
                showRecordingInfo(fileRecords[recordIndex]);
            }
        }
    }

    public final void moveToChannelRecord(boolean next){
        // Previous-item counterpart: the flag picks the kind searched backwards and whether the
        // found item is played or shown.
        if(channelFilters != null){
            int newId = previousRecordIndex(channelFilters[selectedChannelIndex],next);
            if(this.playbackSpeed > 0.0f) {
                this.playbackSpeed = 0.0f;
            }
            if(newId != -1) {
                this.currentRecordIndex = newId;
                if(next){
                    playRecording(this.fileRecords[newId],null);
                }else {
                    showRecordingInfo(this.fileRecords[newId]);
                }
            }
        }
    }

    public final void hideTimelineViews(){
        // Full-video set for record mode in landscape: timeline, controls, legend and header gone,
        // save-snapshot visible.
        if(timelineView != null && timelineView.getVisibility() != View.GONE) {
            timelineView.setVisibility(View.GONE);
        }
        if(controlsLayout != null && controlsLayout.getVisibility() != View.GONE) {
            controlsLayout.setVisibility(View.GONE);
        }
        if(legendLayout != null && legendLayout.getVisibility() != View.GONE) {
            legendLayout.setVisibility(View.GONE);
        }
        if(landscapeHeaderText != null && landscapeHeaderText.getVisibility() != View.GONE) {
            landscapeHeaderText.setVisibility(View.GONE);
        }
        if(saveSnapshotButton != null && saveSnapshotButton.getVisibility() != View.VISIBLE){
            saveSnapshotButton.setVisibility(View.VISIBLE);
        }
    }

    public final void showBrowseControls(){
        // Hides timeline, controls, legend and header but makes mute, speed and play buttons
        // visible.
        if(timelineView != null && timelineView.getVisibility() != View.GONE) {
            timelineView.setVisibility(View.GONE);
        }
        if(controlsLayout != null && controlsLayout.getVisibility() != View.GONE) {
            controlsLayout.setVisibility(View.GONE);
        }
        if(muteButton != null && muteButton.getVisibility() != View.VISIBLE){
            muteButton.setVisibility(View.VISIBLE);
        }
        if(legendLayout != null && legendLayout.getVisibility() != View.GONE) {
            legendLayout.setVisibility(View.GONE);
        }
        if(landscapeHeaderText != null && landscapeHeaderText.getVisibility() != View.GONE) {
            landscapeHeaderText.setVisibility(View.GONE);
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

    public final void resetSharingControls(){
        // Leaves the sharing state: clears busy, restores the buttons hidden by startSharing and
        // hides the sharing labels; save-snapshot ends up gone, and the record type button returns
        // only with snapshots activated.
        busy = false;
        shareButton.setActivated(false);
        if(timelineView != null) {
            timelineView.leaveSharingState();
        }
        shareSecondsText.setVisibility(View.GONE);
        shareText.setVisibility(View.GONE);
        nextButton.setVisibility(View.VISIBLE);
        previousButton.setVisibility(View.VISIBLE);
        muteButton.setVisibility(View.VISIBLE);
        saveSnapshotButton.setVisibility(View.GONE);
        aspectButton.setVisibility(View.VISIBLE);
        fasterButton.setVisibility(View.VISIBLE);
        slowerButton.setVisibility(View.VISIBLE);
        if (snapshotsActivated) {
            recordTypeButton.setVisibility(View.VISIBLE);
        }
    }

    public final void loadSelectedDay() {
        // Shows the calendar busy state and clears it once the decorator has data for the selected
        // month and channel filter; the day itself is searched only while autoPlayEnabled is true
        // and the suppress flag is false.
        if(calendarView != null) {
            CalendarDay selectedDate = calendarView.getSelectedDate();
            if ( selectedDate != null && recordingDecorator != null) {

                if(searchExpandedLayout != null) {
                    searchExpandedLayout.setBusy(true);
                }

                if(recordingDecorator.getRecordedDays( selectedDate.getYear(),
                    selectedDate.getMonth(),
                    ChannelPredicate.getChannel(channelFilter)
                ) != null) {
                    if(searchExpandedLayout != null){
                        searchExpandedLayout.setBusy(false);
                    }
                    if(autoPlayEnabled && !sharingEnabled) {
                        updateDate(new DahuaTime(selectedDate.getDate()));
                    }
                }
            }
        }
    }

    public final void startRetrieveTask(final DahuaTime day){
        // loadInProgress is claimed atomically and handed to the task, which releases it when done
        // or cancelled; a request while a search runs is dropped.
        if(!loadInProgress.getAndSet(true)) {
            if(recordingRowAdapter != null){
                recordingRowAdapter.clear();
            }
            calendarView.setAllowUserSelection(false);
            retrieveRecordingsTask = new RetrieveRecordingsTask(this, loadInProgress);
            retrieveRecordingsTask.executeOnExecutor(Executors.ASYNC_EXECUTOR, day);
        }
    }

    public static ImageButton getSecondaryButton(RecorderRecordingsFragment fragment) {
        return fragment.secondaryButton;
    }

    public static void setRefreshPending(RecorderRecordingsFragment fragment, boolean refreshPending) {
        fragment.refreshPending = refreshPending;
    }

    public static ImageButton getNextButton(RecorderRecordingsFragment fragment) {
        return fragment.nextButton;
    }

    public static void setSnapshotsActivated(RecorderRecordingsFragment fragment, boolean snapshotsActivated) {
        fragment.snapshotsActivated = snapshotsActivated;
    }

    public final boolean hasNextRecord(boolean recordMode) {
        // True when the next search for the selected list channel finds an index; false before
        // channel filters exist.
        if (fileRecords != null) {
            ChannelPredicate[] channelFilters = this.channelFilters;
            if (channelFilters != null && nextRecordIndex(channelFilters[selectedChannelIndex], recordMode) != -1)
                return true;
        }
        return false;
    }

    public final boolean hasPreviousRecord(boolean recordMode) {
        // True when the backward search for the selected list channel finds an index; false before
        // channel filters exist.
        if (fileRecords != null) {
            ChannelPredicate[] channelFilters = this.channelFilters;
            if (channelFilters != null && previousRecordIndex(channelFilters[selectedChannelIndex], recordMode) != -1)
                return true;
        }
        return false;
    }

    @Override
    public boolean getStartingSnapshot() {
        // Exposes loadingFlag to the snapshot download code.
        return loadingFlag.get();
    }

    @Override
    public void onCamConnectionLost() {
        // A lost connection takes the connect-failed path.
        onCamConnectFailed();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recorder_recordings_screen, container, false);
    }

    // -1 when there is no channel filter
    public final int nextRecordIndex(ChannelPredicate predicate, boolean recordMode) {
        return predicate == null ? -1 : findNextRecordIndex(ChannelPredicate.getChannel(predicate), recordMode);
    }

    public final int previousRecordIndex(ChannelPredicate predicate, boolean recordMode) {
        return predicate == null ? -1 : findPreviousRecordIndex(ChannelPredicate.getChannel(predicate), recordMode);
    }

    @Override
    public void setStartingSnapshot(boolean starting) {
        loadingFlag.set(starting);
    }

    @Override
    public void showErrorForShowMode() {
        // Snapshot display errors reuse the connect-failed path: playback stops and the status
        // shows the error.
        onCamConnectFailed();
    }

    public static String getLogTag() {
        return TAG;
    }

    public static String[] getSpeedLabels() {
        // The nine labels indexed by speedIndex, from 1/16x at 0 to 16x at 8.
        return PLAYBACK_SPEEDS;
    }

    public static RecorderAppConfig getAppConfig(RecorderRecordingsFragment fragment) {
        return fragment.appConfig;
    }

    public static CamView getCamView(RecorderRecordingsFragment fragment) {
        return fragment.camView;
    }

    public static void setCamView(RecorderRecordingsFragment fragment, CamView camView) {
        fragment.camView = camView;
    }

    public static CamTouchListener getCamTouchListener(RecorderRecordingsFragment fragment) {
        return fragment.camTouchListener;
    }

    public static DefaultVideoContainer getVideoContainer(RecorderRecordingsFragment fragment) {
        return fragment.videoContainer;
    }

    public static RecordingsTimelineView getTimelineView(RecorderRecordingsFragment fragment) {
        return fragment.timelineView;
    }

    public static TimelineClickListener getTimelineClickListener(RecorderRecordingsFragment fragment) {
        return fragment.timelineClickListener;
    }

    public static TitleBarView getTitleBar(RecorderRecordingsFragment fragment) {
        return fragment.titleBar;
    }

    /**
     * The landscape header, which repeats the title while the title bar is hidden.
     */
    public static TextView getLandscapeHeaderText(RecorderRecordingsFragment fragment) {
        return fragment.landscapeHeaderText;
    }

    /**
     * The channel text above the list; a click on it opens the channel spinner.
     */
    public static TextView getChannelText(RecorderRecordingsFragment fragment) {
        return fragment.channelText;
    }

    /**
     * The text that names the preselected channel when only that channel was searched.
     */
    public static TextView getShowPreChannelText(RecorderRecordingsFragment fragment) {
        return fragment.showPreChannelText;
    }

    public static TextView getRecordDateText(RecorderRecordingsFragment fragment) {
        return fragment.dateText;
    }

    public static TextView getTimeText(RecorderRecordingsFragment fragment) {
        return fragment.timeText;
    }

    public static TextView getStatusText(RecorderRecordingsFragment fragment) {
        return fragment.statusText;
    }

    public static TextView getShareSecondsText(RecorderRecordingsFragment fragment) {
        return fragment.shareSecondsText;
    }

    /**
     * The layout that holds the video and its controls.
     */
    public static View getPlaybackLayout(RecorderRecordingsFragment fragment) {
        return fragment.fullscreenLayout;
    }

    /**
     * The layout with the calendar and the list of records.
     */
    public static LinearLayout getListLayout(RecorderRecordingsFragment fragment) {
        return fragment.mainLayout;
    }

    public static View getChannelFilterLayout(RecorderRecordingsFragment fragment) {
        return fragment.channelFilterLayout;
    }

    public static RelativeLayout getMediaFilterLayout(RecorderRecordingsFragment fragment) {
        return fragment.mediaFilterLayout;
    }

    /**
     * The calendar's busy layout.
     */
    public static BusyLayout getSearchExpandedLayout(RecorderRecordingsFragment fragment) {
        return fragment.searchExpandedLayout;
    }

    /**
     * The busy layout shown while records are searched.
     */
    public static BusyLayout getSearchBusyLayout(RecorderRecordingsFragment fragment) {
        return fragment.searchBusyLayout;
    }

    /**
     * The busy layout shown while the recorder logs in.
     */
    public static BusyLayout getConnectionBusyLayout(RecorderRecordingsFragment fragment) {
        return fragment.connectionBusyLayout;
    }

    public static ColorProgressBar getProgressBar(RecorderRecordingsFragment fragment) {
        return fragment.progressBar;
    }

    public static CalendarView getCalendarView(RecorderRecordingsFragment fragment) {
        return fragment.calendarView;
    }

    public static RecordingDecorator getRecordingDecorator(RecorderRecordingsFragment fragment) {
        return fragment.recordingDecorator;
    }

    public static SelectionDecorator getSelectionDecorator(RecorderRecordingsFragment fragment) {
        return fragment.selectionDecorator;
    }

    public static DisableOutOfMonthDecorator getOutOfMonthDecorator(RecorderRecordingsFragment fragment) {
        return fragment.disableOutOfMonthDecorator;
    }

    public static int getMonth(RecorderRecordingsFragment fragment) {
        return fragment.selectedMonth;
    }

    public static void setMonth(RecorderRecordingsFragment fragment, int month) {
        fragment.selectedMonth = month;
    }

    public static int getYear(RecorderRecordingsFragment fragment) {
        return fragment.selectedYear;
    }

    public static void setYear(RecorderRecordingsFragment fragment, int year) {
        fragment.selectedYear = year;
    }

    public static RecordingRowArrayAdapter getRecordingAdapter(RecorderRecordingsFragment fragment) {
        return fragment.recordingRowAdapter;
    }

    public static CustomSpinner getChannelSpinner(RecorderRecordingsFragment fragment) {
        return fragment.channelSpinner;
    }

    /**
     * The spinner that preselects the channel to search.
     */
    public static CustomSpinner getPreChannelSpinner(RecorderRecordingsFragment fragment) {
        return fragment.preChannelSpinner;
    }

    public static CustomSpinner getMediaFilterSpinner(RecorderRecordingsFragment fragment) {
        return fragment.mediaFilterSpinner;
    }

    public static ChannelSelectedListener getChannelSelectedListener(RecorderRecordingsFragment fragment) {
        return fragment.channelSelectedListener;
    }

    public static void setChannelSelectedListener(RecorderRecordingsFragment fragment, ChannelSelectedListener listener) {
        fragment.channelSelectedListener = listener;
    }

    public static PreChannelSelectedListener getPreChannelSelectedListener(RecorderRecordingsFragment fragment) {
        return fragment.preChannelSelectedListener;
    }

    public static void setPreChannelSelectedListener(RecorderRecordingsFragment fragment, PreChannelSelectedListener listener) {
        fragment.preChannelSelectedListener = listener;
    }

    public static ChannelPredicate getChannelFilter(RecorderRecordingsFragment fragment) {
        return fragment.channelFilter;
    }

    public static void setChannelFilter(RecorderRecordingsFragment fragment, ChannelPredicate channelFilter) {
        fragment.channelFilter = channelFilter;
    }

    public static ChannelPredicate[] getChannelFilters(RecorderRecordingsFragment fragment) {
        return fragment.channelFilters;
    }

    public static void setChannelFilters(RecorderRecordingsFragment fragment, ChannelPredicate[] channelFilters) {
        fragment.channelFilters = channelFilters;
    }

    public static int getSelectedChannelIndex(RecorderRecordingsFragment fragment) {
        return fragment.selectedChannelIndex;
    }

    public static MediaFilter getMediaFilter(RecorderRecordingsFragment fragment) {
        return fragment.mediaFilter;
    }

    public static void setMediaFilter(RecorderRecordingsFragment fragment, MediaFilter mediaFilter) {
        fragment.mediaFilter = mediaFilter;
    }

    public static IVSSupport getIvsSupport(RecorderRecordingsFragment fragment) {
        return fragment.ivsSupport;
    }

    public static void setIvsSupport(RecorderRecordingsFragment fragment, IVSSupport ivsSupport) {
        fragment.ivsSupport = ivsSupport;
    }

    public static FileRecord[] getFileRecords(RecorderRecordingsFragment fragment) {
        return fragment.fileRecords;
    }

    public static void setCurrentRecordIndex(RecorderRecordingsFragment fragment, int currentRecordIndex) {
        fragment.currentRecordIndex = currentRecordIndex;
    }

    public static void setPlaybackSpeed(RecorderRecordingsFragment fragment, float playbackSpeed) {
        fragment.playbackSpeed = playbackSpeed;
    }

    public static NET_RECORDFILE_INFO getRecordInfo(RecorderRecordingsFragment fragment) {
        return fragment.currentRecord;
    }

    /**
     * The channel of the current record, or -1 before one is chosen.
     */
    public static int getCurrentChannel(RecorderRecordingsFragment fragment) {
        return fragment.currentChannel;
    }

    public static void setRecordingsLoaded(RecorderRecordingsFragment fragment, boolean recordingsLoaded) {
        fragment.recordingsLoaded = recordingsLoaded;
    }

    /**
     * Set while a day's records are being retrieved.
     */
    public static void setAutoPlayEnabled(RecorderRecordingsFragment fragment, boolean autoPlayEnabled) {
        fragment.autoPlayEnabled = autoPlayEnabled;
    }

    /**
     * Set once a retrieval has completed, so loadSelectedDay does not search the day again.
     */
    public static void setSuppressAutoPlay(RecorderRecordingsFragment fragment, boolean suppress) {
        // Writes the sharingEnabled field, which loadSelectedDay reads as the suppress flag.
        fragment.sharingEnabled = suppress;
    }

    public static boolean isSnapshotsActivated(RecorderRecordingsFragment fragment) {
        return fragment.snapshotsActivated;
    }

    public static boolean isSharingActive(RecorderRecordingsFragment fragment) {
        // Returns busy, the sharing state flag.
        return fragment.busy;
    }

    public static boolean isPlaybackActive(RecorderRecordingsFragment fragment) {
        return fragment.inPlayback;
    }

    public static void setPlaybackVisible(RecorderRecordingsFragment fragment, boolean inPlayback) {
        fragment.inPlayback = inPlayback;
    }

    /**
     * True while a snapshot is shown.
     */
    public static boolean isSnapshotChosen(RecorderRecordingsFragment fragment) {
        return fragment.refreshPending;
    }

    public static File getSnapshotFile(RecorderRecordingsFragment fragment) {
        // The file stays set after playback stops, until showImageFromFile shows another.
        return fragment.currentImageFile;
    }

    public static AtomicBoolean getLoadingFlag(RecorderRecordingsFragment fragment) {
        return fragment.loadingFlag;
    }

    public static AtomicBoolean getRecordRequestPending(RecorderRecordingsFragment fragment) {
        // Returns recordInProgress, set while a record start is running.
        return fragment.recordInProgress;
    }

    /**
     * The index into the playback speed labels.
     */
    public static int getSpeedIndex(RecorderRecordingsFragment fragment) {
        return fragment.speedIndex;
    }

    public static void setSpeedIndex(RecorderRecordingsFragment fragment, int speedIndex) {
        // No range check here; the faster and slower listeners keep the index between 0 and 8.
        fragment.speedIndex = speedIndex;
    }

    public static SpinningImageButton getAspectButton(RecorderRecordingsFragment fragment) {
        return fragment.aspectButton;
    }

    public static CheckableImageButton getMuteButton(RecorderRecordingsFragment fragment) {
        return fragment.muteButton;
    }

    public static CheckableImageButton getPlayPauseButton(RecorderRecordingsFragment fragment) {
        return fragment.playPauseButton;
    }

    public static ImageButton getSlowerButton(RecorderRecordingsFragment fragment) {
        return fragment.slowerButton;
    }

    public static ImageButton getFasterButton(RecorderRecordingsFragment fragment) {
        return fragment.fasterButton;
    }

    public static ImageButton getPreviousButton(RecorderRecordingsFragment fragment) {
        return fragment.previousButton;
    }

    public static ImageButton getShareButton(RecorderRecordingsFragment fragment) {
        return fragment.shareButton;
    }

    /**
     * The button that switches the timeline between records and snapshots.
     */
    public static CheckableImageButton getRecordTypeButton(RecorderRecordingsFragment fragment) {
        return fragment.recordTypeButton;
    }

    public static boolean canMoveNext(RecorderRecordingsFragment fragment, boolean recordMode) {
        return fragment.hasNextRecord(recordMode);
    }

    public static boolean canMovePrevious(RecorderRecordingsFragment fragment, boolean recordMode) {
        return fragment.hasPreviousRecord(recordMode);
    }

    public static void moveToNext(RecorderRecordingsFragment fragment, boolean recordMode) {
        fragment.showChannelRecord(recordMode);
    }

    public static void moveToPrevious(RecorderRecordingsFragment fragment, boolean recordMode) {
        // Calls moveToChannelRecord with recordMode as its flag.
        fragment.moveToChannelRecord(recordMode);
    }

    public static boolean findRecordInRange(RecorderRecordingsFragment fragment, int channel, int recordType, Date date, boolean recording) {
        // True only when seekToTime found an item and started or showed it.
        return fragment.seekToTime(channel, recordType, date, recording);
    }

    public static void loadRecordsForDay(RecorderRecordingsFragment fragment, int channel, Date date, boolean recording) {
        // Only repositions currentRecordIndex through selectRecordAt; no records are fetched.
        fragment.selectRecordAt(channel, date, recording);
    }

    public static void playRecordAt(RecorderRecordingsFragment fragment, NET_RECORDFILE_INFO record, @Nullable NET_TIME setTime) {
        fragment.playRecording(record, setTime);
    }

    public static void showRecordAt(RecorderRecordingsFragment fragment, NET_RECORDFILE_INFO record) {
        fragment.showRecordingInfo(record);
    }

    public static void startSnapshot(RecorderRecordingsFragment fragment, NET_RECORDFILE_INFO record, DownloadSnapshotRunnable.SnapshotUsage usage) {
        fragment.queueSnapshot(record, usage);
    }

    public static void seekTimeline(RecorderRecordingsFragment fragment, int channel, int recordType) {
        // Rebuilds the timeline for a channel and type through updateTimeline.
        fragment.updateTimeline(channel, recordType);
    }

    public static void selectDate(RecorderRecordingsFragment fragment, DahuaTime time) {
        fragment.updateDate(time);
    }

    public static void applyFileRecords(RecorderRecordingsFragment fragment, List<FileRecord> fileRecords) {
        fragment.setRecords(fileRecords);
    }

    public static void selectChannel(RecorderRecordingsFragment fragment, int position) {
        fragment.selectChannel(position);
    }

    public static void startRecordTimer(RecorderRecordingsFragment fragment) {
        fragment.startTimer();
    }

    public static void resetPlayback(RecorderRecordingsFragment fragment) {
        fragment.stopPlayback();
    }

    /**
     * Lays the screen out for a record (true) or a snapshot (false).
     */
    public static void setShowingVideo(RecorderRecordingsFragment fragment, boolean video) {
        fragment.updateLayout(video);
    }

    /**
     * Enters the sharing state, in which the next click shares the chosen range.
     */
    public static void reloadRecordings(RecorderRecordingsFragment fragment) {
        fragment.startSharing();
    }

    public static void resetSharingControls(RecorderRecordingsFragment fragment) {
        fragment.resetSharingControls();
    }

    public static void toggleSearchLayout(RecorderRecordingsFragment fragment) {
        fragment.toggleList();
    }

    /**
     * Shows the search area again once the login has finished.
     */
    public static void resetTimeline(RecorderRecordingsFragment fragment) {
        fragment.showList();
    }

    public static void invokeLoadSelectedDay(RecorderRecordingsFragment fragment) {
        fragment.loadSelectedDay();
    }

    public static void invokeHideTimelineViews(RecorderRecordingsFragment fragment) {
        fragment.hideTimelineViews();
    }

    public static void invokeShowBrowseControls(RecorderRecordingsFragment fragment) {
        fragment.showBrowseControls();
    }

    /**
     * Shows the timeline and the controls of the snapshot view.
     */
    public static void refreshCalendar(RecorderRecordingsFragment fragment) {
        fragment.hideControls();
    }

    /**
     * Shows the timeline and the playback controls.
     */
    public static void clearDaySelection(RecorderRecordingsFragment fragment) {
        fragment.showControls();
    }

}
