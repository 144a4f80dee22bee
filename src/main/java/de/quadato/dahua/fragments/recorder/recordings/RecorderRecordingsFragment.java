package de.quadato.dahua.fragments.recorder.recordings;

import android.graphics.drawable.Drawable;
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
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;

import de.quadato.common.FragmentInteraction;
import de.quadato.common.LupusFragment;
import de.quadato.common.TransientSettings;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.threading.weak.view.WeakOnCheckedChangeListener;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.DisposableClass;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.types.profile.settings.appconfigs.RecorderAppConfig;
import de.quadato.common.views.autosizebutton.AutoSizeImageButton;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.calendarview.CalendarDay;
import de.quadato.common.views.calendarview.CalendarView;
import de.quadato.common.views.calendarview.DayViewDecorator;
import de.quadato.common.views.calendarview.DayViewFacade;
import de.quadato.common.views.checkableimagebutton.CheckableImageButton;
import de.quadato.common.views.colorprogressbar.ColorProgressBar;
import de.quadato.common.views.customspinner.CustomSpinner;
import de.quadato.common.views.recordingstimelineview.RecordingsTimelineView;
import de.quadato.common.views.snaplistview.SnapListView;
import de.quadato.common.views.spinningimagebutton.SpinningImageButton;
import de.quadato.common.views.spinningimagebutton.weak.WeakOnSelectionChangedListener;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.common.views.videocontainer.DefaultVideoContainer;
import de.quadato.dahua.DownloadSnapshotRunnable;
import de.quadato.dahua.R;
import de.quadato.dahua.SnapshotDownloadInterface;
import de.quadato.dahua.sdk.DahuaTime;
import de.quadato.dahua.sdk.DateUtil;
import de.quadato.dahua.sdk.FileRecord;

import java.io.File;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

public class RecorderRecordingsFragment extends LupusFragment
    implements
      FragmentInteraction.OnFragmentInteractionInterceptionListener,
      CamView.ConfigChangedListener,
      CamView.Playback.EndedCallback,
      CamView.CamEventListener,
      SnapshotDownloadInterface {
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

	public static class AspectClickListener
		extends WeakOnSelectionChangedListener<RecorderRecordingsFragment> {

		public AspectClickListener(RecorderRecordingsFragment parent) {
			super(parent);
		}

		@Override
		public void onSelectionChanged(@NonNull RecorderRecordingsFragment parent, int oldPosition,
		    int newPosition) {
			// Selection position 1 means keep the aspect ratio, and any other position means
			// stretch.
			boolean keepAspectRatio = newPosition == 1;
			// The view is updated first. The setting is then stored only if an app config exists.
			if (RecorderRecordingsFragment.getCamView(parent) instanceof CamView.AspectRatio) {
				((CamView.AspectRatio) RecorderRecordingsFragment.getCamView(parent)).setKeepAspect(keepAspectRatio);
			}

			if (RecorderRecordingsFragment.getAppConfig(parent) == null)
				return;
			RecorderRecordingsFragment.getAppConfig(parent).setKeepAspect(keepAspectRatio);
		}

	}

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
			// The pause state is toggled, not set from isChecked, so the button and player must
			// already agree.
			if (RecorderRecordingsFragment.getCamView(parent) instanceof CamView.Playback) {
				((CamView.Playback) RecorderRecordingsFragment.getCamView(parent)).togglePause();
			}
		}

	}

	public static class SelectionDecorator extends DisposableClass implements DayViewDecorator {

		public CalendarDay selectedDay;
		public Drawable drawable;

		public SelectionDecorator(Drawable drawable) {
			this.drawable = drawable;
		}

		@Override
		public void dispose() {
			// The drawable reference is dropped on dispose, so decorate afterwards sets a null
			// background.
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
			// Exactly one day is decorated. With no selected day, no day matches.
			return day.equals(selectedDay);
		}

	}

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

	public static class SnapshotsActivatedOnCheckedChangeListener
		extends DisposableCallback<RecorderRecordingsFragment>
		implements CompoundButton.OnCheckedChangeListener {

		public SnapshotsActivatedOnCheckedChangeListener(RecorderRecordingsFragment parent) {
			super(parent);
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The fragment may already be released. The callback then does nothing.
			RecorderRecordingsFragment parent = getReference();
			if (parent == null)
				return;
			RecorderRecordingsFragment.setSnapshotsChecked(parent, isChecked);
			if (RecorderRecordingsFragment.getAppConfig(parent) == null)
				return;
			RecorderRecordingsFragment.getAppConfig(parent)
			    .setSnapshotsActivated(RecorderRecordingsFragment.isSharingEnabled(parent));
		}
	}

	public static class DecoratorDataChangeListener
		extends DisposableCallback<RecorderRecordingsFragment>
		implements RecordingDecorator.OnDataChangedListener {

		public DecoratorDataChangeListener(RecorderRecordingsFragment parent) {
			super(parent);
		}

		@Override
		public void onDataChanged(boolean resultAvailable, int channel, int listPosition) {
			RecorderRecordingsFragment parent = getReference();
			if (parent == null)
				return;
			// Results for a list position or channel other than the current ones are stale and
			// dropped. Here the channel is compared with the retrieve offset.
			if (RecorderRecordingsFragment.getListPosition(parent) != listPosition
			    || channel != RecorderRecordingsFragment.getRetrieveOffset(parent))
				return;

			// Decorators are redrawn only when a result exists, but the busy state below is
			// cleared either way.
			if (resultAvailable && RecorderRecordingsFragment.getCalendarView(parent) != null) {
				RecorderRecordingsFragment.getCalendarView(parent).invalidateDecorators();
			}

			if (RecorderRecordingsFragment.getBusyLayout(parent) != null)
				RecorderRecordingsFragment.getBusyLayout(parent).setBusy(false);
		}

	}

	public static enum IVSSupport {

		MIGHT_SUPPORT, CONFIRMED, NONE;
	}

	public static final String TAG = RecorderRecordingsFragment.class.getSimpleName();

	// Labels of the playback speeds; the empty entry is normal speed
	public static final String[] PLAYBACK_SPEEDS = new String[] {"1/16x", "1/8x", "1/4x", "1/2x",
			"", "2x", "4x", "8x", "16x",};

	public View fullscreenLayout;
	public Button dateButton;
	public ImageButton nextButton;
	public LinearLayout mainLayout;
	public RelativeLayout playerLayout;
	public TextView emptyText;
	public CamView camView;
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
	public LoginTask loginTask;
	public MediaFilterOnItemSelectedListener mediaFilterListener;
	public MonthChangedListener monthChangedListener;
	public MuteClickListener muteClickListener;
	public NextPrevClickListener nextPrevClickListener;
	public PlayPauseChangeListener playPauseChangeListener;
	public PreChannelSelectedListener preChannelSelectedListener;
	public RecordClickListener recordClickListener;
	public RecordTypeCheckedChangedListener recordTypeCheckedChangedListener;
	public RetrieveRecordingsTask retrieveRecordingsTask;
	public SaveSnapshotClickListener saveSnapshotClickListener;
	public SearchExpandCollapseListener searchExpandCollapseListener;
	public SelectionDecorator selectionDecorator;
	public SharingClickListener sharingClickListener;
	public SlowerClickListener slowerClickListener;
	public SnapshotsActivatedOnCheckedChangeListener snapshotsActivatedListener;
	public TimelineClickListener timelineClickListener;
	public TitleBarClickListener titleBarClickListener;
	public UpdateTimerTask updateTimerTask;
	public RecordingDecorator recordingDecorator;
	public RecordingRowArrayAdapter recordingRowAdapter;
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
	public CheckableImageButton shareButton;
	public CustomSpinner preChannelSpinner;
	public View contentView;
	public ImageButton fasterButton;
	public TextView dateText;
	public int channelCount;
	public ImageButton saveSnapshotButton;
	public TextView statusText;
	public boolean autoPlayEnabled;
	public TextView speedText;
	public boolean snapshotsActivated;
	public TextView titleText;
	public TextView durationText;
	/**
	 * -1 means no channel has been selected yet.
	 */
	public int currentChannel = -1;
	public boolean recordingsLoaded = false;
	public boolean inPlayback = false;
	/**
	 * Starts as an empty array, not null, so code can iterate it before anything loads.
	 */
	public FileRecord[] fileRecords = new FileRecord[0];
	public NET_RECORDFILE_INFO currentRecord = null;
	// index into PLAYBACK_SPEEDS, starting at normal speed
	public int speedIndex = 4;
	public ChannelPredicate channelFilter = new ChannelPredicate();
	public ChannelPredicate[] channelFilters = null;
	public MediaFilter mediaFilter = MediaFilter.ALLMEDIA;
	public StartSnapshotRunnable pendingSnapshot = null;
	public File downloadDirectory = null;
	public boolean refreshPending = false;
	public final AtomicBoolean snapshotInProgress = new AtomicBoolean(false);
	public final AtomicBoolean recordInProgress = new AtomicBoolean(false);
	public final AtomicBoolean loadInProgress = new AtomicBoolean(false);
	public int currentRecordIndex = 0;
	public float playbackSpeed = 0.0F;
	public boolean sharingEnabled = false;
	public boolean keepAspectRatio = false;
	public boolean muted = false;
	public boolean fullscreen = false;
	/**
	 * IVS support stays undecided until it is confirmed or ruled out.
	 */
	public IVSSupport ivsSupport = IVSSupport.MIGHT_SUPPORT;

	public static RecorderRecordingsFragment newInstance() {
		RecorderRecordingsFragment fragment = new RecorderRecordingsFragment();

		// An empty Bundle means getArguments never returns null for fragments made here.
		fragment.setArguments(new Bundle());

		return fragment;
	}

	// Starts the snapshot right away, or keeps it as the next one while another is running
	public final void queueSnapshot(NET_RECORDFILE_INFO record, DownloadSnapshotRunnable.SnapshotUsage usage) {
		// getAndSet claims the single snapshot slot atomically, so two callers never both start
		// one.
		if (!snapshotInProgress.getAndSet(true)) {
			postSafeDelayed(new StartSnapshotRunnable(this, record, usage), 10);
		} else {
			// Only the latest request is kept. An earlier pending snapshot is replaced, not queued
			// behind.
			pendingSnapshot = new StartSnapshotRunnable(this, record, usage);
		}
	}

	public final void updateLayout(boolean playbackControls) {
		boolean landscape = isLandscape();
		if (videoContainer != null) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
			// In landscape the video fills the layout. In portrait it sits above the controls.
			if (landscape) {
				layoutParams.removeRule(RelativeLayout.ABOVE);
			} else {
				layoutParams.addRule(RelativeLayout.ABOVE, R.id.controlsLayout);
			}
			videoContainer.setLayoutParams(layoutParams);
		}
		if (titleBar != null) {
			titleBar.setVisibility(landscape ? View.GONE : View.VISIBLE);
		}
		if (emptyText != null) {
			// The empty text is shown only in landscape.
			emptyText.setVisibility(isLandscape() ? View.VISIBLE : View.GONE);
		}
		if (controlsLayout != null) {
			controlsLayout.setVisibility(!landscape ? View.VISIBLE : View.GONE);
		}
		// Control visibility is adjusted only during playback. When browsing, only the layout
		// changes above apply.
		if (inPlayback) {
			// in landscape the controls follow the user's last show/hide choice
			if (playbackControls) {
				if (landscape) {
					// "SHOW_UI" defaults to true, so controls show until the user hides them.
					if (TransientSettings.Get(this, "SHOW_UI", Boolean.TRUE).booleanValue()) {
						showControls();
					} else {
						hidePlaybackUi();
					}
				} else {
					showControls();
				}
			} else if (landscape) {
				if (TransientSettings.Get(this, "SHOW_UI", Boolean.TRUE).booleanValue()) {
					hideControls();
				} else {
					hideBrowseUi();
				}
			} else {
				hideControls();
			}
		}
	}

	/**
	 * A null time clears the list and starts no retrieval. A real time clears it, updates the date
	 * button, and fetches recordings for that day.
	 */
	public final void updateDate(@Nullable DahuaTime time) {
		if (time != null) {
			clearRecordings();
			if (dateButton != null) {
				dateButton.setText(DateUtil.ToLongDateString(time.toDate(), Locale.getDefault()));
			}
			startRetrieveTask(time);
		} else {
			if (recordingRowAdapter != null) {
				recordingRowAdapter.clear();
			}
			if (mainLayout != null) {
				mainLayout.forceLayout();
			}
		}
	}

	/**
	 * Each view is changed only when its visibility differs, which avoids needless layout passes.
	 * Playback controls are shown and the auto-size button is hidden.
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
		if (contentView != null) {
			if (contentView.getVisibility() != View.VISIBLE)
				contentView.setVisibility(View.VISIBLE);
		}
		if (emptyText != null) {
			if (emptyText.getVisibility() != View.VISIBLE && isLandscape())
				emptyText.setVisibility(View.VISIBLE);
		}
		if (autoSizeButton != null) {
			if (autoSizeButton.getVisibility() != View.GONE)
				autoSizeButton.setVisibility(View.GONE);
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
	 * The timeline and control bar stay visible. Speed and play buttons become INVISIBLE so they
	 * keep their space, while mute becomes GONE and the auto-size button takes its place.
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
		if (autoSizeButton != null) {
			if (autoSizeButton.getVisibility() != View.VISIBLE)
				autoSizeButton.setVisibility(View.VISIBLE);
		}
		if (contentView != null) {
			if (contentView.getVisibility() != View.VISIBLE)
				contentView.setVisibility(View.VISIBLE);
		}
		if (emptyText != null) {
			if (emptyText.getVisibility() != View.VISIBLE && isLandscape())
				emptyText.setVisibility(View.VISIBLE);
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
		// Only one playback start runs at a time. While recordInProgress is already set, the whole
		// call is ignored, including stopPlayback.
		if (!recordInProgress.getAndSet(true)) {
			// Any running playback is stopped before the null check, so a null record still ends
			// playback.
			stopPlayback();
			if (record == null)
				return;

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
				setTime = record.starttime;
			}

			// With no seek time, playback starts at the record's own start.
			final DahuaTime startTime =
			    setTime == null ? new DahuaTime(record.starttime) : new DahuaTime(setTime);
			final DahuaTime endTime = new DahuaTime(record.endtime);

			// The timeline tags hold the channel and record type of the data it is showing. Both
			// must be Integers before the casts below.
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

				// The timeline already shows this record's channel and type, so it is only moved
				// to the start time and no reload is needed.
				if (channel == record.ch
				    && recordType == record.bRecType) {
					if (!timelineView.isVisible(startTime.toDate()))
						timelineView.centerIndicator(startTime.toDate());

					timelineView.setIndicator(startTime.toDate());
					// Playback starts 500 ms later on the UI thread, the same delay as the reload
					// path below.
					postSafeDelayed(new StartRecordRunnable(this, channel, recordType, startTime,
					    endTime), 500);
					return;
				}

			}
			// The timeline holds other data. Move the indicator now so it responds at once, and
			// reload in the background before playback starts.
			if (timelineView != null) {
				if (!timelineView.isVisible(startTime.toDate()))
					timelineView.centerIndicator(startTime.toDate());

				timelineView.setIndicator(startTime.toDate());
			}

			final NET_RECORDFILE_INFO record_ = record;
			Async.Start(new WeakRunnable<RecorderRecordingsFragment>(this) {

				@Override
				public void run(@NonNull RecorderRecordingsFragment reference) {
					// seekTimeline runs off the UI thread, and the start is posted only after it
					// returns. The weak reference means nothing runs once the fragment is gone.
					RecorderRecordingsFragment.seekTimeline(reference, record_.ch, record_.bRecType);

					reference.postSafeDelayed(new StartRecordRunnable(reference, record_.ch,
					    record_.bRecType, startTime,
					    endTime), 500);
				}
			});
		}
	}

	/**
	 * Stops playback and shows the record's date, time and a snapshot instead of playing it.
	 */
	public final void showRecordingInfo(NET_RECORDFILE_INFO record) {
		stopPlayback();
		if (record == null)
			return;
		// Final copy for use in the anonymous runnable below.
		final NET_RECORDFILE_INFO record_ = record;
		currentRecord = record;
		currentChannel = record.ch;

		if (dateText != null) {
			// The day and date text always uses the German locale and this fixed pattern, whatever
			// the device locale.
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
				// If the timeline already shows this channel and type, its data is reused and the
				// snapshot goes through the queue. Otherwise the background path reloads the
				// timeline and downloads the file directly.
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

				RecorderRecordingsFragment.downloadRecordFile(reference, record_,
				    DownloadSnapshotRunnable.SnapshotUsage.SHOW);
			}
		});
	}

}
