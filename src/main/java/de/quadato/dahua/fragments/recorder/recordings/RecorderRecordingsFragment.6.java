package de.quadato.dahua.fragments.recorder.recordings;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import de.quadato.common.FragmentInteraction;
import de.quadato.common.LupusFragment;
import de.quadato.common.Strings;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.permission.AppPermissions;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.Predicate;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.PersistentSettings;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.util.FileSystemUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.views.customspinner.CustomSpinner;
import de.quadato.common.views.spinningimagebutton.weak.WeakOnSelectionChangedListener;
import de.quadato.dahua.R;
import de.quadato.dahua.RecordDownloadBackgroundTask;
import de.quadato.dahua.SnapshotDownloadInterface;
import de.quadato.dahua.camera.recorder.RecorderPlaybackView;
import de.quadato.dahua.sdk.FileRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public class RecorderRecordingsFragment extends LupusFragment implements
        FragmentInteraction.OnFragmentInteractionInterceptionListener,
        CamView.ConfigChangedListener, CamView.Playback.EndedCallback, CamView.CamEventListener, SnapshotDownloadInterface {

    public static final String TAG = RecorderRecordingsFragment.class.getSimpleName();

    public ImageButton nextButton;
    public int channel;
    public View contentView;
    public ImageButton secondaryButton;
    public int selectedChannelIndex;
    public TextView infoText;
    public TextView detailText;

    /**
     * Starts as an empty array, so length checks work before any records are loaded.
     */
    public FileRecord[] fileRecords = new FileRecord[0];

    /**
     * Stays null until channel filters are built. Channel navigation and the next and previous
     * checks do nothing while it is null.
     */
    public ChannelPredicate[] channelFilters = null;

    public boolean refreshPending = false;

    /**
     * Set and read through setStartingSnapshot and getStartingSnapshot. The share and save buttons
     * refuse to act while it is true.
     */
    public final AtomicBoolean loadingFlag = new AtomicBoolean(false);

    public boolean snapshotsActivated = false;
    public boolean active = false;


    /**
     * Each value is also the media filter spinner position and the number stored in the app
     * config.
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
        @Override
        public String toString() {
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
        /**
         * Any value other than 1 or 2, including negative ones, falls back to ALLMEDIA.
         */
        public static MediaFilter fromValue(int mode) {
            switch(mode) {
                case 1:
                    return RECORDS;

                case 2:
                    return SNAPSHOTS;

                default:
                    return ALLMEDIA;
            }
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
        if (fileRecords != null) {
            ChannelPredicate[] channelFilters = this.channelFilters;
            // selectedChannelIndex must be a valid index into channelFilters. A null filter at
            // that index makes the lookup return -1, which counts as no record.
            if (channelFilters != null && nextRecordIndex(channelFilters[selectedChannelIndex], recordMode) != -1)
                return true;
        }
        return false;
    }

    public final boolean hasPreviousRecord(boolean recordMode) {
        if (fileRecords != null) {
            ChannelPredicate[] channelFilters = this.channelFilters;
            if (channelFilters != null && previousRecordIndex(channelFilters[selectedChannelIndex], recordMode) != -1)
                return true;
        }
        return false;
    }

    @Override
    public boolean getStartingSnapshot() {
        return loadingFlag.get();
    }

    /**
     * A lost connection is handled exactly like a failed connect.
     */
    @Override
    public void onCamConnectionLost() {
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

    /**
     * As with nextRecordIndex, a null predicate gives -1.
     */
    public final int previousRecordIndex(ChannelPredicate predicate, boolean recordMode) {
        return predicate == null ? -1 : findPreviousRecordIndex(ChannelPredicate.getChannel(predicate), recordMode);
    }

    @Override
    public void setStartingSnapshot(boolean starting) {
        loadingFlag.set(starting);
    }

    /**
     * Show mode errors reuse the connect-failure handling.
     */
    @Override
    public void showErrorForShowMode() {
        onCamConnectFailed();
    }


    /**
     * Stores the toggle on the fragment and persists it to the app config when one is present.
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

    public static class MediaFilterOnItemSelectedListener extends DisposableCallback<RecorderRecordingsFragment> implements CustomSpinner.OnItemSelectedListener {

        public MediaFilterOnItemSelectedListener(RecorderRecordingsFragment parent) {
            super(parent);
        }

        @Override
        public void onItemSelected(CustomSpinner parent, int position, long id, Object item) {
            RecorderRecordingsFragment f = getReference();
            if(f != null) {
                // Reselecting the current filter changes nothing and does not show the busy state.
                if (getMediaFilter(f).getValue() == position)
                    return;

                // Positions outside the spinner's items are ignored before anything is stored. The
                // config therefore only receives positions that exist in the list.
                if (position < 0 || position >= getMediaFilterSpinner(f).getItems().size())
                    return;

                // The spinner position is used directly as the enum value, so the item order must
                // match ALLMEDIA, RECORDS, SNAPSHOTS.
                setMediaFilter(f, MediaFilter.fromValue(position));

                if(getAppConfig(f) != null)
                    getAppConfig(f).setMediaFilter(position);

                // Busy is set here and cleared only inside the posted runnable, so it stays shown
                // until the channel is selected again.
                getProgressLayout(f).setBusy(true);
                f.postSafe(new WeakRunnable<RecorderRecordingsFragment>(f) {
                    @Override
                    public void run(@NonNull RecorderRecordingsFragment recorderRecordingsFragment) {
                        // The views are checked again because this runs later than the click. The
                        // unchanged channel index is reselected after the media filter changed.
                        if (getChannelSpinner(recorderRecordingsFragment) != null)
                            selectChannel(recorderRecordingsFragment, getSelectedChannelIndex(recorderRecordingsFragment));
                        if (getProgressLayout(recorderRecordingsFragment) != null)
                            getProgressLayout(recorderRecordingsFragment).setBusy(false);
                    }
                });
            }
        }
    }


    public static class ChannelPredicate implements Predicate<FileRecord> {
        public final int channel;

        public ChannelPredicate(int channel) {
            this.channel = channel;
        }

        public ChannelPredicate() {
            this.channel = -1;
        }

        public static int getChannel(ChannelPredicate obj){
            return obj.channel;
        }

        // -1 matches every channel
        @Override
        public boolean evaluate(FileRecord object){
            // A null record never matches, even when the channel is -1.
            return channel == -1 ? object != null : object != null && channel == object.ch;
        }
        @NonNull
        @Override
        public String toString() {
            // Channels are shown 1-based. Channel 0 is labelled with the channel prefix followed
            // by 1.
            return channel == -1 ? Strings.Get(R.string.all_channels) : Strings.Get(R.string.channel_) + (channel + 1);
        }
    }


    /**
     * Steps the selected channel filter down or up, then reselects it in a posted runnable.
     */
    public static class ChannelUpDownClickListener extends WeakOnClickListener<RecorderRecordingsFragment> {

        @Override
        public void onClick(@NonNull View v, @Nullable RecorderRecordingsFragment parent) {
            if (parent != null) {
                int nextChannel = getSelectedChannelIndex(parent);

                // Clicks from any other view leave the index as it was, and only wrapping and
                // reselection happen.
                if (v.getId() == R.id.imbChannelDown)
                    nextChannel--;
                else if (v.getId() == R.id.imbChannelUp)
                    nextChannel++;

                // With no filters built yet, the click does nothing, and the busy state is never
                // set.
                if (getChannelFilters(parent) == null)
                    return;

                // The index wraps around. With 4 filters, going down from 0 gives 3 and going up
                // from 3 gives 0.
                if (nextChannel < 0)
                    nextChannel = getChannelFilters(parent).length - 1;
                else if (nextChannel >= getChannelFilters(parent).length)
                    nextChannel = 0;

                // The spinner shows the new index immediately, while the actual selection waits
                // for the posted runnable.
                if (getChannelSpinner(parent) != null)
                    getChannelSpinner(parent).setSelectedIndex(nextChannel);
                getProgressLayout(parent).setBusy(true);

                final int selectedIndex = nextChannel;
                parent.postSafe(new WeakRunnable<RecorderRecordingsFragment>(parent) {
                    @Override
                    public void run(@NonNull RecorderRecordingsFragment recorderRecordingsFragment) {
                        if (getChannelSpinner(recorderRecordingsFragment) != null)
                            selectChannel(recorderRecordingsFragment, selectedIndex);
                        if (getProgressLayout(recorderRecordingsFragment) != null)
                            getProgressLayout(recorderRecordingsFragment).setBusy(false);
                    }
                });
            }
        }

        public ChannelUpDownClickListener(RecorderRecordingsFragment parent){
            super(parent);
        }
    }

    public static class ChannelSelectedListener extends DisposableCallback<RecorderRecordingsFragment> implements CustomSpinner.OnItemSelectedListener {
        public ChannelSelectedListener(RecorderRecordingsFragment parent){
            super(parent);
        }

        @Override
        public void onItemSelected(CustomSpinner parent, int position, long id, Object mSelectedItem) {
            RecorderRecordingsFragment f = getReference();
            if (f != null) {
                getProgressLayout(f).setBusy(true);
                final int selectedIndex = position;
                f.postSafe(new WeakRunnable<RecorderRecordingsFragment>(f) {
                    @Override
                    public void run(@NonNull RecorderRecordingsFragment recorderRecordingsFragment) {
                        if (getChannelSpinner(recorderRecordingsFragment) != null)
                            selectChannel(recorderRecordingsFragment, selectedIndex);
                        if (getProgressLayout(recorderRecordingsFragment) != null)
                            getProgressLayout(recorderRecordingsFragment).setBusy(false);
                    }
                });
            }
        }
    }


    public static class PreChannelSelectedListener extends DisposableCallback<RecorderRecordingsFragment> implements CustomSpinner.OnItemSelectedListener {
        public PreChannelSelectedListener(RecorderRecordingsFragment parent){
            super(parent);
        }

        @Override
        public void onItemSelected(CustomSpinner parent, int position, long id, Object mSelectedItem) {
            RecorderRecordingsFragment f = getReference();
            if (f != null && getPreChannelSpinner(f) != null) {
                // The filter is read from the spinner's selected item, not from the position
                // argument. Items that are not a ChannelPredicate are ignored.
                Object item = getPreChannelSpinner(f).getSelectedItem();
                if(item instanceof ChannelPredicate) {
                    setChannelFilter(f, (ChannelPredicate) item);
                    if(getRecordingDecorator(f) != null){
                        // A null result from getRecordedDays keeps the busy layout showing. Any
                        // non-null result, even an empty one, hides it.
                        if(getRecordingDecorator(f).getRecordedDays(getRetrieveOffset(f), getListPosition(f), ChannelPredicate.getChannel(getChannelFilter(f))) == null){
                            if(getBusyLayout(f) != null)
                                getBusyLayout(f).setBusy(true);
                        }
                        else if(getBusyLayout(f) != null)
                            getBusyLayout(f).setBusy(false);
                    }
                }
            }
        }
    }


    public static class ChannelClickListener extends WeakOnClickListener<RecorderRecordingsFragment> {

        @Override
        public void onClick(@NonNull View v, @Nullable RecorderRecordingsFragment parent) {
            if(parent != null && getChannelSpinner(parent) != null)
                getChannelSpinner(parent).expand();
        }

        public ChannelClickListener(RecorderRecordingsFragment parent){
            super(parent);
        }
    }


    public static class SharingClickListener extends WeakOnClickListener<RecorderRecordingsFragment> {

        @Override
        public void onClick(@NonNull View v, @Nullable RecorderRecordingsFragment parent) {
            if(parent == null)
                return;

            View composite = parent.getView();
            if(getShareButton(parent) == null || composite == null)
                return;

            // The sharing badge is cleared before the permission check, so it hides even when the
            // permission is refused.
            PersistentSettings.SetSharingNew(false);
            MiscUtil.UpdateVisibility(composite.findViewById(R.id.imgSharingNotify), false);
            MiscUtil.UpdateVisibility(composite.findViewById(R.id.imgSharingNotifyBackground), false);

            // Stops here unless the call reports the storage permission as granted. 1151 is the
            // request code passed with this request.
            if (!AppPermissions.RequestPermissionsWithDialog(parent, Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_write_storage, 1151))
                return;

            if (getRecordInfo(parent) == null || getTimelineView(parent) == null)
                return;

            // Snapshot mode and record mode take separate paths. In snapshot mode nothing is
            // shared while a snapshot is still loading.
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
                // When sharing is not active, the click reloads the recordings instead of sharing.
                if(isSharingActive(parent)) {
                    Context context = parent.getContext();
                    Date start = getTimelineView(parent).getSharingStartDate();
                    Date end = getTimelineView(parent).getSharingEndDate();

                    // A negative selected record index, or a missing start or end date, ends the
                    // click silently with no toast.
                    if (start != null && end != null && getSelectedRecordIndex(parent) >= 0) {
                        // The record is looked up by the start date first and then by the end
                        // date. A range that starts where there is no record can still resolve
                        // through its end.
                        FileRecord firstRecord = parent.getRecordByDate(start, getSelectedRecordIndex(parent));

                        if (firstRecord == null)
                            firstRecord = parent.getRecordByDate(end, getSelectedRecordIndex(parent));

                        if (firstRecord != null) {
                            // The controls are reset and playback paused only when the work was
                            // accepted. This cast requires the cam view to be a CamView.Playback.
                            if (RecordDownloadBackgroundTask.enqueueWork(firstRecord, start, end, true)) {
                                resetSharingControls(parent);
                                ((CamView.Playback) getCamView(parent)).pause();
                                if(getFilterButton(parent) != null)
                                    getFilterButton(parent).setCheckedSilently(true);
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

        public final boolean shareImage(Context context, String imagePath){
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            try {
                shareIntent.setType("image/jpg");
                File media = new File(imagePath);
                // The authority is the package name plus ".provider", and it must match the
                // FileProvider declared for the app.
                Uri uri = FileProvider.getUriForFile(
                        context,
                        context.getApplicationContext()
                                .getPackageName() + ".provider", media);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                Intent shareIntent2 = Intent.createChooser(shareIntent, Strings.Get(R.string.sharing_title_picture));
                // Lets the chosen app read the content URI. FLAG_ACTIVITY_NEW_TASK allows starting
                // from a context that is not an activity.
                shareIntent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent2.addFlags(Intent.FLAG_FROM_BACKGROUND);
                shareIntent2.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                shareIntent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(shareIntent2);
            }
            catch(Exception e){
                Log.e(getLogTag(), "Could not start Sharing: " + e.getMessage());
                EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.sharing_error_picture)));
                // If sharing could not start, the image file is deleted and the method returns
                // false.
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
     * Moves to the next or previous item only when a move is possible in the current timeline
     * mode.
     */
    public static class NextPrevClickListener extends WeakOnClickListener<RecorderRecordingsFragment> {

        @Override
        public void onClick(@NonNull View v, @Nullable RecorderRecordingsFragment parent) {
            if(parent != null && getTimelineView(parent) != null) {
                boolean inRecordMode = getTimelineView(parent).isInRecordMode();

                if (v.getId() == R.id.imbNext && canMoveNext(parent, inRecordMode))
                    moveToNext(parent, inRecordMode);
                else if (v.getId() == R.id.imbPrevious && canMovePrevious(parent, inRecordMode))
                    moveToPrevious(parent, inRecordMode);

                // Both buttons are re-evaluated after every click, even when no move happened.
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


    public static class AspectClickListener extends WeakOnSelectionChangedListener<RecorderRecordingsFragment> {

        @Override
        public void onSelectionChanged(@NonNull RecorderRecordingsFragment parent, int oldIndex, int newIndex) {
            // Index 1 turns keeping the aspect ratio on, and every other index turns it off.
            boolean selected = (newIndex == 1);
            if (getCamView(parent) instanceof CamView.AspectRatio)
                ((CamView.AspectRatio) getCamView(parent)).setKeepAspect(selected);
            if(getAppConfig(parent) != null)
                getAppConfig(parent).setKeepAspect(selected);
        }

        public AspectClickListener(RecorderRecordingsFragment parent){
            super(parent);
        }
    }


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
                    // Saving runs through Async.Start. The outcome is reported through ToastEvent
                    // on the EventBus, not through Toast directly.
                    Async.Start(new WeakRunnable<RecorderRecordingsFragment>(parent) {
                        @Override
                        public void run(@NonNull RecorderRecordingsFragment recorderRecordingsFragment) {
                            boolean success = false;

                            // From Android 10 (Q) on, the snapshot file itself is copied. On older
                            // versions, the playback view's current bitmap is re-encoded into the
                            // pictures directory.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                try {
                                    // Any Throwable is caught, so a failed copy ends as the error
                                    // toast and not as a crash.
                                    success = FileSystemUtil.CopyTo(getSnapshotFile(recorderRecordingsFragment), 2) != null;
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                    Log.e(getLogTag(), "Unexpected error: " + t.getMessage());
                                }
                            } else if (getCamView(recorderRecordingsFragment) instanceof RecorderPlaybackView) {
                                File pDir = new File(FileSystemUtil.GetPicturesDir());
                                File cpyPath = new File(pDir, getSnapshotFile(recorderRecordingsFragment).getName());
                                try (FileOutputStream out = new FileOutputStream(cpyPath)) {
                                    Bitmap bmp = ((RecorderPlaybackView) getCamView(recorderRecordingsFragment)).getBitmap();
                                    // JPEG quality 85. A null bitmap counts as a failed save.
                                    success = bmp != null && bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
                                }
                                catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                success = true;
                            }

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
}
