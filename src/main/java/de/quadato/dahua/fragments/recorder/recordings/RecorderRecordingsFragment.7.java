package de.quadato.dahua.fragments.recorder.recordings;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.FragmentInteraction;
import de.quadato.common.LupusFragment;
import de.quadato.common.Strings;
import de.quadato.common.TransientSettings;
import de.quadato.common.events.OrientationLockEvent;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.gesture.GenericGestureListener;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.threading.weak.WeakTimerTask;
import de.quadato.common.threading.weak.view.WeakOnCheckedChangeListener;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.threading.weak.view.WeakOnTitlebarClickListener;
import de.quadato.common.types.Disposable;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.views.checkableimagebutton.CheckableImageButton;
import de.quadato.common.views.recordingstimelineview.RecordingsTimelineView;
import de.quadato.dahua.R;
import de.quadato.dahua.SnapshotDownloadInterface;
import de.quadato.dahua.sdk.DateUtil;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment to show recordings of a media-server
 */

public class RecorderRecordingsFragment extends LupusFragment
        implements FragmentInteraction.OnFragmentInteractionInterceptionListener, CamView.ConfigChangedListener, CamView.Playback.EndedCallback, CamView.CamEventListener, SnapshotDownloadInterface {
    public static final String TAG = RecorderRecordingsFragment.class.getSimpleName();
    public int channel;
    public TextView footerText;
    public boolean busy = false;

    /**
     * Relays timeline changes to the fragment, which it holds only through the DisposableCallback
     * reference. Every callback does nothing once that reference is gone.
     */
    public static class TimelineClickListener extends DisposableCallback<RecorderRecordingsFragment> implements RecordingsTimelineView.OnChangedListener {

        public TimelineClickListener(RecorderRecordingsFragment target) {
            super(target);
        }

        /**
         * Nothing happens unless the timeline carries both a channel tag and a record-type tag as
         * Integer. Records for the day are fetched only when no already-known record covers the
         * new indicator time.
         */
        @Override
        public void indicatorChanged(Date value) {
            RecorderRecordingsFragment fragment = getReference();
            if (fragment != null && getTimelineView(fragment) != null) {
                if (getTimelineView(fragment).getTag(R.id.recorder_recordings_channel) != null &&
                        getTimelineView(fragment).getTag(R.id.recorder_recordings_channel) instanceof Integer) {
                    if (getTimelineView(fragment).getTag(R.id.recorder_recordings_recordType) != null &&
                            getTimelineView(fragment).getTag(R.id.recorder_recordings_recordType) instanceof Integer) {
                        int channelID = (int) getTimelineView(fragment).getTag(R.id.recorder_recordings_channel);
                        // findRecordInRange returning true means the existing data is enough, so
                        // the day load is skipped.
                        if (!findRecordInRange(fragment, channelID, (int) getTimelineView(fragment).getTag(R.id.recorder_recordings_recordType), value, getTimelineView(fragment).isInRecordMode())) {
                            loadRecordsForDay(fragment, channelID, value, getTimelineView(fragment).isInRecordMode());
                        }
                    }
                }
            }
        }

        /**
         * Once the maximum is reached, the fixed message replaces the seconds counter.
         */
        @Override
        public void sharingTimeChanged(int currentSeconds, boolean maxReached) {
            RecorderRecordingsFragment fragment = getReference();
            if (fragment != null) {
                if (maxReached)
                    getMessageText(fragment).setText(Strings.Get(R.string.sharing_max));
                else {
                    // Locale.ROOT keeps the number in plain digits whatever the device locale. For
                    // example, 15 seconds gives "15 " followed by the localized seconds label.
                    getMessageText(fragment).setText(String.format(Locale.ROOT, "%d %s", currentSeconds, Strings.Get(R.string.sharing_seconds)));
                }
            }
        }
    }

    /**
     * Periodic refresh of the playback status. It does work only while the cam view is a Playback.
     * The view updates are posted to the fragment through postSafe rather than done in run itself.
     */
    public static class UpdateTimerTask extends WeakTimerTask<RecorderRecordingsFragment> {

        public UpdateTimerTask(RecorderRecordingsFragment target) {
            super(target);
        }

        @Override
        public void run(@NonNull final RecorderRecordingsFragment fragment) {
            if (getCamView(fragment) instanceof CamView.Playback) {
                // Outside record mode, or without a timeline, playback is reset instead of
                // refreshed.
                if (getTimelineView(fragment) != null && getTimelineView(fragment).isInRecordMode()) {
                    fragment.postSafe(new WeakRunnable<RecorderRecordingsFragment>(fragment) {
                        @Override
                        public void run(@NonNull RecorderRecordingsFragment fragment) {
                            if (getCamView(fragment) != null) {
                                TimeSpan time = ((CamView.Playback) getCamView(fragment)).getTime();
                                if (time != null) {
                                    // The position is passed to Date as epoch milliseconds, so it
                                    // is shown and set on the timeline as an absolute time, not an
                                    // offset into the clip.
                                    long millis = (long) time.getTotalMilliseconds();
                                    Date date = new Date(millis);
                                    if (getStatusText(fragment) != null) {
                                        getStatusText(fragment).setText(DateUtil.ToTimeString(date));
                                    }
                                    if (getHintText(fragment) != null) {
                                        // An ended playback shows only the ended text. The speed
                                        // label and the filter button are left untouched.
                                        if (((CamView.Playback) getCamView(fragment)).hasEnded()) {
                                            getHintText(fragment).setText(Strings.Get(R.string.ended));
                                        } else {
                                            String status = Strings.Get(R.string.playing);
                                            if (((CamView.Playback) getCamView(fragment)).isPaused()) {
                                                status = Strings.Get(R.string.paused);
                                                // The filter button mirrors the paused state on
                                                // every tick.
                                                if (getFilterButton(fragment) != null) {
                                                    getFilterButton(fragment).setCheckedSilently(true);
                                                }
                                            } else {
                                                if (getFilterButton(fragment) != null) {
                                                    getFilterButton(fragment).setCheckedSilently(false);
                                                }
                                            }
                                            // The zoom level indexes the speed labels, so it must
                                            // stay within 0 to length - 1. The faster and slower
                                            // listeners keep it in that range.
                                            String infoText = status + " " + getSpeedLabels()[getZoomLevel(fragment)];
                                            getHintText(fragment).setText(infoText);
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
                    resetPlayback(fragment);
                }
            }
        }
    }

    public static class MuteClickListener extends WeakOnCheckedChangeListener<RecorderRecordingsFragment> {
        public MuteClickListener(RecorderRecordingsFragment target) {
            super(target);
        }

        /**
         * The view is muted or unmuted first, then read back. If the audio view did not take the
         * requested state, the mode button is set to the opposite of isChecked, and that opposite
         * value is stored in the app config. If it did, isChecked itself is stored.
         */
        @Override
        public void onCheckedChanged(@NonNull final CheckableImageButton view, boolean isChecked, @Nullable RecorderRecordingsFragment fragment) {
            if (fragment != null) {
                if (isChecked) {
                    ((CamView.Audio) getCamView(fragment)).mute();
                } else {
                    ((CamView.Audio) getCamView(fragment)).unMute();
                }
                final boolean currentState = ((CamView.Audio) getCamView(fragment)).isMuted();
                if (currentState != isChecked) {
                    getModeButton(fragment).setCheckedSilently(!isChecked);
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

    public static class RecordTypeCheckedChangedListener extends WeakOnCheckedChangeListener<RecorderRecordingsFragment> {
        public RecordTypeCheckedChangedListener(RecorderRecordingsFragment target) {
            super(target);
        }

        /**
         * The record mode is set on the timeline first, so that isInRecordMode already holds the
         * new value when the busy state is set. Without an indicator date nothing else happens.
         * Otherwise snapshots are turned off and playback is reset before records are looked up or
         * loaded for the new mode.
         */
        @Override
        public void onCheckedChanged(@NonNull CheckableImageButton view, boolean isChecked, @Nullable RecorderRecordingsFragment fragment) {
            if (fragment != null && getTimelineView(fragment) != null) {
                getTimelineView(fragment).setInRecordMode(isChecked);
                Date value = getTimelineView(fragment).getIndicatorDate();
                if (value != null) {
                    setBusyState(fragment, getTimelineView(fragment).isInRecordMode());
                    setSnapshotsActivated2(fragment, false);
                    resetPlayback(fragment);
                    if (getTimelineView(fragment).getTag(R.id.recorder_recordings_channel) != null &&
                            getTimelineView(fragment).getTag(R.id.recorder_recordings_channel) instanceof Integer) {
                        if (getTimelineView(fragment).getTag(R.id.recorder_recordings_recordType) != null &&
                                getTimelineView(fragment).getTag(R.id.recorder_recordings_recordType) instanceof Integer) {
                            int channelID = (int) getTimelineView(fragment).getTag(R.id.recorder_recordings_channel);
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
     * Gesture handling on the camera view. The fragment is held weakly; dispose drops the
     * reference, and every handler then does nothing.
     */
    public static class CamTouchListener extends GenericGestureListener implements Disposable {

        public WeakReference<RecorderRecordingsFragment> fragmentRef;

        public CamTouchListener(@NonNull RecorderRecordingsFragment fragment) {
            super(fragment.getContext(), 1, false);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void dispose() {
            if (this.fragmentRef != null) {
                fragmentRef.clear();
                this.fragmentRef = null;
            }
        }

        /**
         * dispose is safe to run twice because the reference is nulled after clearing.
         */
        @Override
        public void finalize() throws Throwable {
            dispose();
            super.finalize();
        }

        @Nullable
        public final RecorderRecordingsFragment getFragment() {
            return (this.fragmentRef != null) ? fragmentRef.get() : null;
        }

        /**
         * Swipes count only in landscape. Direction 1 clicks the record/play button and -1 clicks
         * the next button, in each case only if it exists and is enabled. Any other direction is
         * ignored.
         */
        @Override
        public void onSwipe(@NonNull View sender, final int direction, @IntRange(from = 1) final int distance) {
            RecorderRecordingsFragment fragment = getFragment();
            if (fragment != null && isLandscapeOrientation(fragment)) {
                if (direction == 1) {
                    if (getRecordPlayButton(fragment) != null && getRecordPlayButton(fragment).isEnabled()) {
                        fragment.postSafe(new WeakRunnable<RecorderRecordingsFragment>(fragment) {
                            @Override
                            public void run(@NonNull RecorderRecordingsFragment fragment) {
                                getRecordPlayButton(fragment).performClick();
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

        /**
         * Acts only while playback is active in the landscape layout. A visible timeline is hidden
         * and a hidden one is brought back. The choice of view depends on the record mode, and the
         * result is saved as SHOW_UI.
         */
        @Override
        public void onTap(@NonNull View sender) {
            RecorderRecordingsFragment fragment = getFragment();
            if (fragment != null && isPlaybackActive(fragment) && isLandscapeLayout(fragment)) {
                if (getTimelineView(fragment) != null) {
                    boolean isVisible = getTimelineView(fragment).getVisibility() == View.VISIBLE;
                    if (isVisible) {
                        if (!getTimelineView(fragment).isInRecordMode()) {
                            invokeShowBrowseControls(fragment);
                        } else {
                            invokeHideTimelineViews(fragment);
                        }
                        TransientSettings.Set(fragment, "SHOW_UI", Boolean.FALSE);
                    } else {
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

        /**
         * Zoom is reset only when the view reports itself scalable and also implements
         * Controllable.
         */
        @Override
        public void onDoubleTap(@NonNull View sender) {
            RecorderRecordingsFragment fragment = getFragment();
            if (fragment != null && getCamView(fragment) != null &&
                    getCamView(fragment).isScalable() && getCamView(fragment) instanceof CamView.Scalable.Controllable) {
                ((CamView.Scalable.Controllable) getCamView(fragment)).resetZoom();
            }
        }
    }

    public static class FasterClickListener extends WeakOnClickListener<RecorderRecordingsFragment> {
        public FasterClickListener(RecorderRecordingsFragment target) {
            super(target);
        }

        /**
         * Ignored while retrieving or already at the highest speed label. The level rises only
         * when playFaster succeeds; a refusal shows an error toast and leaves the level unchanged.
         */
        @Override
        public void onClick(@NonNull View view, @Nullable RecorderRecordingsFragment fragment) {
            if (fragment != null && getCamView(fragment) != null && !getRetrievingFlag(fragment).get() && getZoomLevel(fragment) < getSpeedLabels().length - 1) {
                if (getCamView(fragment) instanceof CamView.Playback) {
                    if (((CamView.Playback) getCamView(fragment)).canControlSpeed()) {
                        if (getCamView(fragment) instanceof CamView.Playback.SpeedControl) {
                            if (((CamView.Playback.SpeedControl) getCamView(fragment)).playFaster()) {
                                setZoomLevel(fragment, getZoomLevel(fragment) + 1);
                                if (getSnapshotButton(fragment) != null) {
                                    getSnapshotButton(fragment).setEnabled(true);
                                }
                                // At the top level the previous button is disabled, and it is
                                // re-enabled by the slower listener.
                                if (getPreviousButton(fragment) != null && getZoomLevel(fragment) == getSpeedLabels().length - 1) {
                                    getPreviousButton(fragment).setEnabled(false);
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

    public static class SlowerClickListener extends WeakOnClickListener<RecorderRecordingsFragment> {
        public SlowerClickListener(RecorderRecordingsFragment target) {
            super(target);
        }

        /**
         * Mirror of the faster listener: ignored at level 0 or while retrieving, and the level
         * falls only when playSlower succeeds.
         */
        @Override
        public void onClick(@NonNull View view, @Nullable RecorderRecordingsFragment fragment) {
            if (fragment != null && getCamView(fragment) != null && !getRetrievingFlag(fragment).get() && getZoomLevel(fragment) > 0) {
                if (getCamView(fragment) instanceof CamView.Playback) {
                    if (((CamView.Playback) getCamView(fragment)).canControlSpeed()) {
                        if (getCamView(fragment) instanceof CamView.Playback.SpeedControl) {
                            if (((CamView.Playback.SpeedControl) getCamView(fragment)).playSlower()) {
                                setZoomLevel(fragment, getZoomLevel(fragment) - 1);
                                if (getPreviousButton(fragment) != null) {
                                    getPreviousButton(fragment).setEnabled(true);
                                }
                                // At level 0 the snapshot button is disabled, and the faster
                                // listener enables it again.
                                if (getSnapshotButton(fragment) != null && getZoomLevel(fragment) == 0) {
                                    getSnapshotButton(fragment).setEnabled(false);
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

    public static class PlayPauseChangeListener extends WeakOnCheckedChangeListener<RecorderRecordingsFragment> {
        public PlayPauseChangeListener(RecorderRecordingsFragment target) {
            super(target);
        }

        /**
         * isChecked is not used. Every change simply toggles pause on the player.
         */
        @Override
        public void onCheckedChanged(@NonNull CheckableImageButton view, boolean isChecked, @Nullable RecorderRecordingsFragment fragment) {
            if (fragment != null && getCamView(fragment) instanceof CamView.Playback) {
                ((CamView.Playback) getCamView(fragment)).togglePause();
            }
        }
    }

    public static class TitleBarClickListener extends WeakOnTitlebarClickListener<RecorderRecordingsFragment> {
        public TitleBarClickListener(RecorderRecordingsFragment target) {
            super(target);
        }

        // Back
        @Override
        public void onBackClick(@NonNull View v, @Nullable RecorderRecordingsFragment fragment) {
            // While playback is active, back first leaves sharing if it is on. Only a second back
            // leaves playback and restores the overview UI. Without active playback the fragment
            // navigates backwards.
            if (fragment != null) {
                if (isPlaybackActive(fragment)) {
                    if (isSharingActive(fragment)) {
                        invokeResetSharingControls(fragment);
                    } else {
                        resetPlayback(fragment);
                        setSnapshotsActivated2(fragment, false);
                        EventBus.getDefault().post(new OrientationLockEvent(true));
                        setPlaybackActive(fragment, false);
                        if (getTitleBar(fragment) != null) {
                            getTitleBar(fragment).setText(Strings.Get(R.string.recording_title) + " & " + Strings.Get(R.string.snapshot_title));
                        }
                        if (getVideoContainer(fragment) != null) {
                            // The cam view reference is dropped before the container is cleared,
                            // so the timer task and the listeners no longer find a view to act on.
                            setCamView(fragment, null);
                            getVideoContainer(fragment).clear();
                        }
                        if (getHeaderView(fragment) != null) {
                            getHeaderView(fragment).setVisibility(View.GONE);
                        }
                        if (getControlsLayout(fragment) != null) {
                            getControlsLayout(fragment).setVisibility(View.VISIBLE);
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

}
