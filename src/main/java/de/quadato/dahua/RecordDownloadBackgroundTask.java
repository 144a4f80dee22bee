/*
 * Downloads a time range of recorded video from a device through INetSDK into a cached .dav file,
 * remuxes it to .mp4 with FFmpeg, and then either saves it to the movies folder or hands it to a
 * share chooser. The static enqueue methods validate a request: the running-task limit, the order
 * and length of the range, free space and credentials. They then queue a OneTimeWorkRequest tagged
 * for download or for sharing. doWork logs in, picks an unused file name, starts DownloadByTime
 * with this object as the progress callback, and then blocks on finishedEvent. invoke and
 * onStopped run on other threads and move the download on to conversion, error or cancel;
 * DownloadResponseHandler sets finishedEvent once FFmpeg reports back. Progress, error, cancel and
 * finish states appear as notifications, whose retry and cancel actions are broadcast to the two
 * nested receivers, which re-enqueue or cancel the work.
 */
package de.quadato.dahua;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.work.Data;
import androidx.work.ForegroundInfo;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.FFmpegExecution;
import com.company.NetSDK.CB_fTimeDownLoadPosCallBack;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.ModuleLoader;
import de.quadato.common.Strings;
import de.quadato.common.permission.AppPermissions;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.ManualResetEvent;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.util.FileSystemUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.NetworkUtil;
import de.quadato.common.util.SimpleNotification;
import de.quadato.common.util.StringUtil;
import de.quadato.dahua.devicelogin.DahuaLogin;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.dahua.sdk.DateUtil;

import java.io.File;
import java.nio.file.FileSystem;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * WorkManager creates one instance per queued request. The same instance is also the INetSDK
 * download callback, so its public fields are written and read from the worker thread, the SDK
 * callback thread, Async background tasks and the FFmpeg callback.
 */
public class RecordDownloadBackgroundTask extends Worker implements CB_fTimeDownLoadPosCallBack {

    public static final String LOG_TAG = RecordDownloadBackgroundTask.class.getSimpleName();
    /**
     * The single FFmpeg callback bound to this task. convertToMp4 receives it, so the conversion
     * result updates this task's resultFailure and finishedEvent.
     */
    public final DownloadResponseHandler responseHandler;
    /**
     * Bound to the main looper. postToast uses it so that toasts are shown on the main thread
     * whichever thread asks for them.
     */
    public final Handler mainHandler;
    /**
     * Set to true in the constructor and cleared only by a successful save or share in
     * DownloadResponseHandler, so every other path makes doWork return Result.failure().
     */
    public boolean resultFailure;

    /**
     * Time of the latest invoke callback. doWork's wait loop compares it with SERVER_SLEEP_TIME to
     * detect a download that has gone silent.
     */
    public long lastDataTime;
    /**
     * Signalled when the task is over: by the FFmpeg callback, by onDownloadFinished or
     * onDownloadConnectionLost on failure, or by the cancel path in onStopped. doWork blocks on
     * it.
     */
    public ManualResetEvent finishedEvent = null;
    /**
     * Copied from the USEDFORSHARINGTOO input. It selects the cache as output, the share chooser,
     * the shorter conversion timeout and the sharing texts.
     */
    public boolean sharingMode = false;
    /**
     * Handle returned by DownloadByTime. 0 means no download was started, which onDownloadFinished
     * treats as a failure.
     */
    public long downloadHandle = 0;
    /**
     * Cache path of the raw download. doWork chooses it and deletes the file in its finally block.
     */
    public String davPath = "";
    /**
     * Target of the FFmpeg remux: in the cache for sharing and on API 29 and later, otherwise in
     * the movies folder.
     */
    public String mp4Path = "";
    /**
     * True only from the start of DownloadByTime until the end marker, a stop, a timeout or a
     * cancel. While it is false, invoke ignores data, updateProgress draws nothing and the wait
     * loop skips its timeouts.
     */
    public boolean downloading = false;
    /**
     * Created in doWork. It stays null before that, so the notification helpers do nothing for
     * failures that happen earlier.
     */
    public SimpleNotification progressNotification = null;
    /**
     * Replaced on each error; the previous one is cancelled first so that only one error notice is
     * visible.
     */
    public SimpleNotification errorNotification = null;
    /**
     * Keeps progress redraws from interleaving with a cancel or the end of the download:
     * updateProgress, the end-marker branch of invoke and onStopped all synchronize on it.
     */
    public final Object notificationLock = new Object();
    /**
     * Highest percentage drawn so far. showProgress only ever moves it forward, and the end marker
     * resets it to 0.
     */
    public int lastProgress = 0;
    /**
     * Time of the last progress text change, used by showProgress to throttle updates to one per
     * 150 ms.
     */
    public long lastProgressUpdate = 0;
    /**
     * When set, progress is measured against the size estimated from the record file rather than
     * the total the device reports, and the timeout error mentions the old firmware.
     */
    public boolean deprecatedFirmware = false;

    /**
     * downloadInfo, userId and password are loaded from the work input in doWork and packed into
     * the retry intent. showErrorNotification adds a retry action only once all three are
     * non-null.
     */
    public DownloadInfo downloadInfo = null;
    public String userId = "";
    public String password = "";
    /**
     * Serializes the choice of the cache file name across concurrently running workers.
     */
    public static final Object FILE_LOCK = new Object();
    /**
     * Serializes DownloadByTime calls, so two workers never start a download at the same moment.
     */
    public static final Object DOWNLOAD_LOCK = new Object();
    /**
     * Serializes the background cleanup runs started by cleanUpOldFiles.
     */
    public static final Object CLEANUP_LOCK = new Object();
    /**
     * Seeded with the low 32 bits of the current time and incremented for each PendingIntent.
     * Every retry and cancel intent therefore gets its own request code, and FLAG_UPDATE_CURRENT
     * does not overwrite the extras of an earlier one.
     */
    public static final AtomicInteger requestCodes = new AtomicInteger((int)new Date().getTime());

    public RecordDownloadBackgroundTask (@NonNull Context context, @NonNull WorkerParameters parameters) {
        super(context, parameters);

        // The static flag starts as true, so only the first instance calls Looper.prepare on its
        // constructing thread and then clears the flag; later instances skip the call.
        if (looperPrepared) {
            Looper.prepare();
            looperPrepared = false;
        }

        // Starts unsignalled, so doWork's wait loop blocks until one of the finishing paths sets
        // it.
        this.finishedEvent = new ManualResetEvent(false);
        this.responseHandler = new DownloadResponseHandler(this);
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.resultFailure = true;
    }
    public static boolean looperPrepared = true;

    /**
     * Runs its checks in order and returns false with a toast at the first one that fails. True
     * only means the request was handed to WorkManager, not that the download will succeed.
     */
    public static boolean enqueueDownloadTask(int channel, Date starttime, Date endtime, long estimatedDownloadBytes, String userData, String password, boolean usedForSharingToo) {
        // Only RUNNING work is counted, so a request that is merely ENQUEUED does not block a new
        // one.
        int allowedQuantity = 1;
        int currentNumber = countActiveTasks(usedForSharingToo);
        if(currentNumber >= allowedQuantity) {
            Log.i(LOG_TAG, "Currently not more than " + allowedQuantity + " download allowed. Sharing-Mode: " + usedForSharingToo);
            if (usedForSharingToo) {
                makeToast(ApplicationContextProvider.GetContext(), Strings.Get(R.string.sharing_download_max_limit));
            }
            else {
                makeToast(ApplicationContextProvider.GetContext(), Strings.Get(R.string.download_max_limit));
            }
            return false;
        }

        // make sure the start lies before the end
        if(endtime.before(starttime)) {
            Date cpy = starttime;
            starttime = endtime;
            endtime = cpy;
        }
        // Example: a range from 10:00:00.000 to 10:00:01.500 gives 1500 ms and is rejected; a
        // range of exactly 2000 ms passes.
        long downloadLength = endtime.getTime() - starttime.getTime();
        long minimumRecordTimeInMs = 2000;
        if(downloadLength < minimumRecordTimeInMs) {
            makeToast(ApplicationContextProvider.GetContext(), Strings.Get(R.string.sharing_time_too_small));
            return false;
        }

        // Leftover dhu0- files are scheduled for removal before free space is measured.
        cleanUpOldFiles(ApplicationContextProvider.GetContext());
        if(!hasEnoughSpace(usedForSharingToo, estimatedDownloadBytes)) {
            makeToast(ApplicationContextProvider.GetContext(), Strings.Get(R.string.download_no_free_space));
            return false;
        }

        try {
            DownloadInfo downloadInfo = new DownloadInfo(channel, starttime, endtime, estimatedDownloadBytes);
            Data.Builder builder = downloadInfo.buildData();
            // getActiveUserId returns an empty string when no profile is active or when loading it
            // fails. That case lands here and asks the user to log in again.
            if(StringUtil.IsNullOrEmpty(userData) || password == null) {
                makeToast(ApplicationContextProvider.GetContext(), Strings.Get(R.string.download_profile_error_relogin));
                return false;
            }
            // doWork reads these keys back from its input data, and addRetryAction puts the same
            // names into the retry intent.
            builder.putString("USERDATA", userData);
            builder.putString("PASSWORD", password);
            builder.putBoolean("USEDFORSHARINGTOO", usedForSharingToo);

            Data data = builder.build();
            // countRunningByTag later queries this tag, so the limits for download tasks and
            // sharing tasks are counted independently.
            String workTag = usedForSharingToo ? "SHARINGTASKTAG" : "DOWNLOADTASKTAG";
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(RecordDownloadBackgroundTask.class).setInputData(data).addTag(workTag).build();

            WorkManager.getInstance().enqueue(request);

            return true;
        }
        catch(Throwable tr) {
            Log.i(LOG_TAG, "Could not add to queue: " + tr.getMessage());
            tr.printStackTrace();
            makeToast(ApplicationContextProvider.GetContext(), Strings.Get(R.string.download_error_task_queue));
            return false;
        }
    }

    // estimates the download size from the size and duration of the record file
    public static long estimateDownloadBytes(NET_RECORDFILE_INFO fileInfo, Date start, Date end) {
        Date fileStart = DateUtil.NET_TIME2Date(fileInfo.starttime);
        Date fileEnd = DateUtil.NET_TIME2Date(fileInfo.endtime);

        long diff = fileEnd.getTime() - fileStart.getTime();
        float fullSeconds = diff / 1000f;
        float bytesPerSecond = (fileInfo.size * 1024) / fullSeconds;

        diff = end.getTime() - start.getTime();
        float selectedSeconds = diff / 1000f;
        return (long)(bytesPerSecond * selectedSeconds);
    }
    /**
     * Blocks on the WorkInfo future. If the query throws, the count keeps whatever was reached,
     * which is 0 when the call fails at once.
     */
    public static int countRunningByTag(String tag) {
        int workRunning = 0;
        try {
            List<WorkInfo> workInfos = WorkManager.getInstance().getWorkInfosByTag(tag).get();
            for (WorkInfo workInfo : workInfos) {
                if (workInfo.getState() == WorkInfo.State.RUNNING) {
                    workRunning++;
                }
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        if(ApplicationContextProvider.IsDebugable()) {
            Log.i(LOG_TAG, workRunning + " Threads ("+tag+") are still running.");
        }
        return workRunning;
    }
    public static int countActiveTasks(boolean usedForSharingToo) {
        if(usedForSharingToo) {
            return countRunningByTag("SHARINGTASKTAG");
        }
        return countRunningByTag("DOWNLOADTASKTAG");
    }
    /**
     * doWork calls this in its finally block; a value of at most 1 means only the calling worker
     * is still running.
     */
    public static int getCompleteActiveThreadsNumber() {
        return countActiveTasks(true) + countActiveTasks(false);
    }
    /**
     * Runs delayed from convertToMp4. If the execution id still appears in FFmpeg's list, it shows
     * the timeout error and cancels the execution. The cancel ends in the 255 branch of apply,
     * which removes the partial mp4 and releases the wait.
     */
    private void checkConversionTimeout(long executionId) {
        if(isExecutionRunning(executionId)) {
            String message = Strings.Get(R.string.download_error_converting_took_toolong);
            showErrorNotification(message);
            FFmpeg.cancel(executionId);
        }
    }
    /**
     * FFmpeg completion callback for one conversion. It turns the return code into the final file
     * handling, notification and resultFailure of its task.
     */
    public static class DownloadResponseHandler implements ExecuteCallback {

        public RecordDownloadBackgroundTask task;

        public DownloadResponseHandler(@NonNull RecordDownloadBackgroundTask task) {
            this.task = task;
        }

        @Override
        public void apply(long executionId, int returnCode) {

            // 0: success, 255: cancelled
            if(returnCode == 0) {
                printConverterOutput();
                onConversionSuccess();
            }
            else if(returnCode == 255) {
                // The only cancel here comes from checkConversionTimeout, which has already shown
                // its error, so only the partial mp4 is removed.
                deleteVideoFile();
            }
            else {
                printConverterOutput();
                onConversionFailed("Converting failed with return code " + returnCode);
            }

            // Runs for every return code, so doWork's wait always ends after a conversion.
            releaseDownloadLock();
        }

        /**
         * Dumps FFmpeg's last output to the log, in debuggable builds only.
         */
        public final void printConverterOutput() {
            if (ApplicationContextProvider.IsDebugable()) {
                Config.printLastCommandOutput(Log.INFO);
            }
        }

        /**
         * Removes the broken mp4 and shows the conversion error. resultFailure stays true.
         */
        public final void onConversionFailed(String message) {
            deleteVideoFile();
            Log.i(LOG_TAG, "Could not convert to mp4! Error: " + message);
            showErrorFor(task, Strings.Get(R.string.download_error_converting));
        }

        /**
         * Replaces the progress notification with the result. The sharing path sets resultFailure
         * inside shareVideo; the download path sets it below.
         */
        public final void onConversionSuccess() {
            if(ApplicationContextProvider.IsDebugable()) {
                Log.i(LOG_TAG, "Converting succeeded --> now there is a full movie in cache.");
            }

            if(getProgressNotification() != null) {
                getProgressNotification().cancelNotification();
            }

            String message = "";
            boolean failed = false;
            if(isSharingMode()) {
                shareVideo();
            }
            else {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // The raw file is no longer needed; doWork's finally block would delete it
                    // too.
                    FileSystemUtil.DeleteFile(getDavPath());
                    try {
                        // the converted video lies in the cache and has to be copied out of it
                        File convertedFile = new File(getMp4Path());
                        // A null result from CopyTo counts as a failed copy.
                        failed = FileSystemUtil.CopyTo(convertedFile, FileSystemUtil.MOVIES) == null;
                    } catch (Throwable tr) {
                        tr.printStackTrace();
                        Log.i(LOG_TAG, "Unexpected error: " + tr.getMessage());
                        failed = true;
                    }
                    // The cache copy is removed whether the copy succeeded or not, so a failed
                    // copy leaves no mp4 behind.
                    deleteVideoFile();

                    if (failed) {
                        Log.i(LOG_TAG, "Could not move file to external storage!");
                        showErrorFor(task, Strings.Get(R.string.download_error_copying_movie));
                    } else {
                        message = Strings.Get(R.string.download_finished_message_record);
                    }
                } else {
                    // Below API 29, getDefaultOutputDir already pointed mp4Path at the movies
                    // folder, so no copy is needed.
                    message = Strings.Get(R.string.download_finished_message_record);
                }

                if(!failed) {
                    SimpleNotification notification = new SimpleNotification(task.getApplicationContext(), 0, true, false, "Download Finished");
                    String title = Strings.Get(R.string.download_finished_title);

                    notification.buildAndShowNotification(title, message, R.drawable.ic_notification, "event", null);

                    // On API 20 and older, the finished notice is also shown as a toast.
                    if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
                        String toastMessage = Strings.Get(R.string.download_finished_toast);
                        task.postToast(toastMessage);
                    }
                    setResultFailure(false);
                } else {
                    setResultFailure(true);
                }
            }
        }

        /**
         * Opens a share chooser for the mp4 straight away and posts a notification whose tap
         * reopens the same chooser. On any exception it shows the sharing error and deletes the
         * mp4.
         */
        public final void shareVideo() {
            Context context = task.getApplicationContext();
            Intent intent = new Intent(Intent.ACTION_SEND);
            boolean failed = false;
            String errorMessage = "";
            try {
                intent.setType("video/mp4");

                File convertedFile = new File(getMp4Path());
                // The content URI comes from FileProvider with the package name plus .provider as
                // authority, which has to match a FileProvider declared for the app.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", convertedFile));

                Intent chintent = Intent.createChooser(intent, Strings.Get(R.string.sharing_title_video));
                // The read grant lets the chosen app open the content URI. NEW_TASK is needed
                // because the chooser is started from the application context rather than an
                // activity.
                chintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                chintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                chintent.addFlags(Intent.FLAG_FROM_BACKGROUND);
                chintent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                chintent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                context.startActivity(chintent);

                int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                // From API 31, a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
                // added there.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                    flags |= PendingIntent.FLAG_IMMUTABLE;
                }

                PendingIntent shareIntent = PendingIntent.getActivity(context, 0, chintent, flags);
                SimpleNotification notification = new SimpleNotification(context,
                        11,
                        false,
                        false,
                        "Sharing Finished");

                String title = Strings.Get(R.string.sharing_finished_title);
                String content = Strings.Get(R.string.sharing_finished_message);

                notification.buildAndShowNotification(title, content, R.drawable.ic_notification, "social", shareIntent);
            }
            catch (Exception e) {
                errorMessage = e.getMessage();
                failed = true;
            }

            // On failure, resultFailure stays true and the mp4 is removed.
            if(failed) {
                String message = Strings.Get(R.string.sharing_error_video);
                Log.i(LOG_TAG, "Could not start Sharing: " + errorMessage);
                showErrorFor(task, message);
                deleteVideoFile();
            }
            else {
                // On success, the mp4 stays in the cache for the receiving app. Its dhu0- prefix
                // lets a later cleanUpOldFiles run remove it.
                setResultFailure(false);
            }
        }

        /**
         * Unblocks doWork's wait loop, which then deletes the raw file, logs out and returns the
         * result.
         */
        public final void releaseDownloadLock() {
            getFinishedEvent().set();
        }

        public final void deleteVideoFile() {
            FileSystemUtil.DeleteFile(getMp4Path());
        }

        /**
         * These accessors read the task's fields at call time, so the handler sees the paths and
         * notifications that doWork set after the handler was constructed.
         */
        private boolean isSharingMode() {
            return task.sharingMode;
        }

        private SimpleNotification getProgressNotification() {
            return task.progressNotification;
        }

        private String getDavPath() {
            return task.davPath;
        }

        private String getMp4Path() {
            return task.mp4Path;
        }

        private ManualResetEvent getFinishedEvent() {
            return task.finishedEvent;
        }

        private void setResultFailure(boolean failed) {
            task.resultFailure = failed;
        }
    }
    /**
     * Linear scan of FFmpeg's current executions for the given id.
     */
    public final boolean isExecutionRunning(long executionId) {
        boolean isRunning = false;
        for(FFmpegExecution execution : FFmpeg.listExecutions()) {
            long otherId = execution.getExecutionId();
            if(otherId == executionId) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * Only runs ModuleLoader.CleanUp when ModuleLoader allows it.
     */
    public static void cleanUpModules() {
        if(ModuleLoader.CanCleanUp()) {
            ModuleLoader.CleanUp();
        }
    }
    /**
     * Runs on an Async thread after the end marker. It stops the SDK download and starts the
     * conversion, or reports a failure.
     */
    private void onDownloadFinished() {
        boolean failure = true;
        try {
            if (downloadHandle != 0) {
                // The download is stopped before FFmpeg reads the file. If StopDownload returns
                // false, no conversion starts.
                boolean result = INetSDK.StopDownload(downloadHandle);
                if (result) {
                    // convert video - last part of download
                    String message = Strings.Get(sharingMode ? R.string.sharing_download_converting_title : R.string.download_converting_title);
                    showOngoingNotification(message, false);
                    convertToMp4(davPath, mp4Path, responseHandler);
                    // From here on, setting finishedEvent is left to the FFmpeg callback.
                    failure = false;
                }
            }
        } catch (Exception ex) {
            ex.getMessage();
            ex.printStackTrace();
        }

        // downloading is already false at this point, so the wait loop's timeouts no longer fire.
        // Setting the event here keeps doWork from waiting forever.
        if (failure) {
            showErrorNotification(Strings.Get(R.string.download_error_finalize));
            finishedEvent.set();
        }
    }

    /**
     * Reached when invoke reports a total size of 0 or less. It stops the download, shows the
     * connection error and releases doWork.
     */
    private void onDownloadConnectionLost() {
        INetSDK.StopDownload(downloadHandle);
        showErrorNotification(Strings.Get(R.string.download_error_unexpected_connection_problems));
        finishedEvent.set();
    }

    /**
     * Integer percent, clamped to 0..100. Example: 512 of 2048 KB gives 25; a part larger than the
     * total gives 100. invoke never calls it with a total of 0 or less.
     */
    private void updateProgress (int partsize, int totalSize) {
        int percent = (partsize * 100) / totalSize;
        if(percent < 0) {
            percent = 0;
        }
        else if (percent > 100) percent = 100;

        if (progressNotification != null) {
            synchronized (notificationLock) {
                // After a cancel or the end marker, downloading is false, so a late progress
                // update cannot redraw over the cancelled or converting notification.
                if(downloading) {
                    final int progress = percent;
                    showProgress(progress);
                }
            }
        }
    }

    /**
     * Derives the size estimate from the record file and takes the user id and password of the
     * active profile before handing everything to enqueueDownloadTask.
     */
    public static boolean enqueueWork(NET_RECORDFILE_INFO fileInfo, Date start, Date end, boolean usedForSharingToo) {
        long estimatedBytes = estimateDownloadBytes(fileInfo, start, end);
        String userId = getActiveUserId();
        String password = ProfilesManager.GetPass();

        return enqueueDownloadTask(fileInfo.ch, start, end, estimatedBytes, userId, password, usedForSharingToo);
    }
    /**
     * From API 26 the FileSystem objects of the two paths are compared as well. On every level, two
     * paths count as the same storage only when their volumes report equal total space.
     */
    public static boolean isSameStorage(String path1, String path2) {
        long totalSpace1 = new File(path1).getTotalSpace();
        long totalSpace2 = new File(path2).getTotalSpace();
        boolean isSame = totalSpace1 == totalSpace2;
        // Below API 26, only total space decides; for example, two different volumes of equal
        // capacity count as the same storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            FileSystem fx1 = new File(path1).toPath().getFileSystem();
            FileSystem fx2 = new File(path2).toPath().getFileSystem();

            if(ApplicationContextProvider.IsDebugable()) {
                Log.i(LOG_TAG, "Path1 on storage: " + fx1);
                Log.i(LOG_TAG, "Path2 on storage: " + fx2);
            }

            isSame = fx1.equals(fx2) && isSame;
        } else {
            if(ApplicationContextProvider.IsDebugable()) {
                Log.i(LOG_TAG, "Path1 total space: " + totalSpace1);
                Log.i(LOG_TAG, "Path2 total space: " + totalSpace2);
            }
        }

        return isSame;
    }
    /**
     * Example: for an estimate of 104857600 bytes (100 MiB), sharing or a shared volume needs 220
     * MiB free in the cache, while separate volumes each need 110 MiB.
     */
    public static boolean hasEnoughSpace(boolean usedForSharingToo, long expectedSize) {
        boolean result;

        // sizes are checked in mebibytes
        if (usedForSharingToo) {
            // In sharing mode, both the .dav and the .mp4 are written to the cache, so room for
            // both plus a margin is required there.
            float megaBytesNeeded = expectedSize * 2.2f / 1048576f;
            result = FileSystemUtil.CheckForFreeDiskSpace(getCacheDirectory(ApplicationContextProvider.GetContext()), megaBytesNeeded);
        }
        else {
            String direcPath = getDefaultOutputDir();
            String cachePath = getCacheDirectory(ApplicationContextProvider.GetContext());

            // When the output folder lies on the cache's volume, that volume holds both files at
            // once.
            if (isSameStorage(direcPath, cachePath)) {
                float megaBytesNeeded = expectedSize * 2.2f / 1048576f;
                result = FileSystemUtil.CheckForFreeDiskSpace(getCacheDirectory(ApplicationContextProvider.GetContext()), megaBytesNeeded);
            }
            else {
                // On separate volumes, each holds only one of the two files, so each needs the
                // size plus a margin.
                float megaBytesNeeded = expectedSize * 1.1f / 1048576f;
                result = FileSystemUtil.CheckForFreeDiskSpace(direcPath, megaBytesNeeded) && FileSystemUtil.CheckForFreeDiskSpace(cachePath, megaBytesNeeded);
            }
        }

        return result;
    }
    // deletes leftover dhu0- files from the cache directory in the background
    public static void cleanUpOldFiles(Context context) {
        // With a null context, nothing is scheduled.
        if (context != null) {
            Async.Start(new SelfDisposingWeakRunnable<Context>(context) {
                @Override
                public void run(@NonNull Context context) {
                    synchronized (CLEANUP_LOCK) {
                        Date date = new Date();
                        // setMinutes with a value below zero rolls back into the previous hour,
                        // e.g. 10:05 becomes 09:55. This gives a cutoff ten minutes in the past.
                        date.setMinutes(date.getMinutes() - 10);
                        String cachePath = getCacheDirectory(context);
                        // The raw and the converted files both carry the dhu0- prefix that doWork
                        // gives them, so leftovers of either stage match.
                        FileSystemUtil.DeleteAllFilesWith(cachePath, "dhu0-", ".dav", null, date);
                        FileSystemUtil.DeleteAllFilesWith(cachePath, "dhu0-", ".mp4", null, date);
                    }
                }
            });
        }
    }
    @NonNull
    public static String getActiveUserId() {
        try {
            Profile profile = ProfilesManager.GetActiveUser();
            if (profile != null) {
                return profile.getUId().toString();
            }
        }
        catch(Exception ex) {}

        return "";
    }
    /**
     * From API 29, the mp4 is first written to the cache and copied to the movies folder by
     * onConversionSuccess; below that, it goes straight to the movies folder.
     */
    public static String getDefaultOutputDir() {
        String outputDir;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            outputDir = getCacheDirectory(ApplicationContextProvider.GetContext());
        }
        else {
            outputDir = FileSystemUtil.GetMoviesDir();
        }

        return outputDir;
    }
    @Nullable
    public static String getCacheDirectory(Context context) {
        if (context != null) {
            return FileSystemUtil.GetCacheDir();
        }
        return null;
    }

    /**
     * Adds a retry button, also used as the tap action, that broadcasts the stored request to
     * NewErrorRetryReceiver, which enqueues it again.
     */
    public final void addRetryAction(NotificationCompat.Builder builder) {
        Intent intent = new Intent(getApplicationContext(), NewErrorRetryReceiver.class);
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra("PASSWORD", this.password);
        intent.putExtra("USERDATA", this.userId);
        // NewErrorRetryReceiver reads this extra back with getSerializableExtra.
        intent.putExtra("DOWNLOADINFO", this.downloadInfo);
        intent.putExtra("USEDFORSHARINGTOO", this.sharingMode);

        int retryFlags = PendingIntent.FLAG_UPDATE_CURRENT;

        // this flag need to be present
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            retryFlags |= PendingIntent.FLAG_IMMUTABLE;
        }
        int currentRequestCode = requestCodes.incrementAndGet();
        PendingIntent retryIntent = PendingIntent.getBroadcast(getApplicationContext(), currentRequestCode, intent, retryFlags);
        builder.setContentIntent(retryIntent);

        String retry = Strings.Get(R.string.download_retry_button);
        NotificationCompat.Action retryAction = new NotificationCompat.Action(R.drawable.trans1x1, retry, retryIntent);
        builder.addAction(retryAction);
    }

    /**
     * -y overwrites an existing target, the two copy codecs remux the streams without re-encoding,
     * and +faststart places the index at the start of the mp4. The command runs asynchronously,
     * and responseHandler receives the return code.
     */
    public final void convertToMp4(String davPath, String mp4Path, DownloadResponseHandler responseHandler) {
        String[] commandParameters = new String[]{"-y", "-i", davPath, "-vcodec", "copy", "-acodec", "copy", "-movflags", "+faststart", mp4Path};

        long executionId = FFmpeg.executeAsync(commandParameters, responseHandler);

        // The timeout is 40 s for sharing and 140 s for downloads. After that,
        // checkConversionTimeout cancels the execution if it is still listed.
        int timeOut = sharingMode ? 40000 : 140000;
        Async.StartDelayed(() -> checkConversionTimeout(executionId), timeOut);
    }

    /**
     * Reuses the progress notification to replace the progress bar with a cancel notice that
     * carries a retry action. It does nothing if the progress notification was never created.
     */
    public final void showCancelledNotification() {
        String contentText;
        String title;

        if(this.progressNotification != null) {
            this.progressNotification.cancelNotification();

            contentText = Strings.Get(R.string.download_cancel_message);
            title = Strings.Get(sharingMode ? R.string.sharing_download_cancel_title : R.string.download_cancel_title);

            NotificationCompat.Builder builder = this.progressNotification.buildNotification(title, contentText, R.drawable.ic_notification, "progress", null);

            addRetryAction(builder);
            this.progressNotification.showNotification();
        }
    }
    /**
     * Cancels the progress notification and any earlier error notice, then shows a fresh error
     * notice.
     */
    public final void showErrorNotification(String message) {
        if(this.progressNotification != null)
            this.progressNotification.cancelNotification();
        if(this.errorNotification != null) {
            this.errorNotification.cancelNotification();
        }

        this.errorNotification = new SimpleNotification(getApplicationContext(), 10, true, true, "Error");

        String title = Strings.Get(sharingMode ? R.string.sharing_download_error_title : R.string.download_error_title);
        NotificationCompat.Builder builder = this.errorNotification.buildNotification(title, message, R.drawable.ic_notification, "err", null);
        // Errors raised before doWork has loaded its input, such as the missing-permission check,
        // get no retry button.
        if(downloadInfo != null && userId != null && password != null) {
            addRetryAction(builder);
        }

        this.errorNotification.showNotification();

        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            String toastMessage = Strings.Get(R.string.download_error_try_again);
            postToast(toastMessage);
        }
    }
    /**
     * Rebuilds the progress notification with a new title. It does nothing before doWork has
     * created the notification.
     */
    public final void showOngoingNotification(String title, boolean addCancelAction) {
        if(this.progressNotification != null) {
            this.progressNotification.cancelNotification();
            String contentOngoing = "";
            NotificationCompat.Builder builder = this.progressNotification.buildNotification(title, contentOngoing, R.drawable.ic_notification, "service", null);

            // indeterminate progress bar until the download delivers data
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
                // Only on API 27 and older is the bar set to indeterminate here.
                builder.setProgress(0, 0, true);
            }

            if(addCancelAction) {
                // dismissing the notification cancels the work
                UUID taskId = getId();
                // The task's UUID travels as a string, and NewestCancelReceiver parses it back.
                Intent cancelIntent = new Intent(getApplicationContext(), NewestCancelReceiver.class);
                cancelIntent.setAction(Intent.ACTION_SEND);
                cancelIntent.putExtra("TASKID", taskId.toString());
                Log.i(LOG_TAG, "task-uuid before: " + taskId);

                int cancelFlags = PendingIntent.FLAG_UPDATE_CURRENT;

                // this flag need to be present
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                    cancelFlags |= PendingIntent.FLAG_IMMUTABLE;
                }
                // A fresh request code keeps this delete intent separate from earlier ones.
                PendingIntent cancelIntentSend = PendingIntent.getBroadcast(getApplicationContext(), requestCodes.incrementAndGet(), cancelIntent, cancelFlags);
                builder.setDeleteIntent(cancelIntentSend);

                // Only downloads are promoted to a foreground service; sharing tasks keep running
                // in the background.
                if(!sharingMode) {
                    Notification notification = this.progressNotification.getNotification();
                    setForegroundAsync(new ForegroundInfo(progressNotification.getNotification_ID(), notification));
                }
            }
            this.progressNotification.showNotification();
            // A toast repeats the title on API 20 and older, and when a download starts.
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH || (!sharingMode && addCancelAction)) {
                postToast(title);
            }
        }
    }
    /**
     * The percentage only moves forward, and the text changes at most every 150 ms. Example: with
     * lastProgress at 40, a value of 38 is ignored, and 41 arriving within 150 ms of the last
     * change is ignored too. The notification is still reposted on every call.
     */
    public final void showProgress(int progress) {
        NotificationCompat.Builder progressBuilder = progressNotification.getBuilder();

        if (progressBuilder != null) {
            if (lastProgress < progress) {
                long currentProgressUpdate = System.currentTimeMillis();
                long threshold = 150;
                // update the progress text only every few milliseconds
                if(currentProgressUpdate - lastProgressUpdate >= threshold) {
                    lastProgressUpdate = currentProgressUpdate;

                    lastProgress = progress;
                    progressBuilder.setContentText(" " + progress + "%");
                    progressBuilder.setProgress(100, progress, false);
                    if(ApplicationContextProvider.IsDebugable()) {
                        Log.i(LOG_TAG, "progressBar: " + progress + "%");
                    }
                }
            }
            this.progressNotification.showNotification();
        }
    }
    /**
     * Posts the toast to the main handler, wrapping the application context in a
     * SelfDisposingWeakRunnable that passes it to run.
     */
    public final void postToast(CharSequence message) {
        final CharSequence toastMessage = message;
        mainHandler.post(new SelfDisposingWeakRunnable<Context>(getApplicationContext()) {
            @Override
            public void run(@NonNull Context context) {
                makeToast(context, toastMessage);
            }
        });
    }

    @NonNull
    @Override
    public Result doWork() {
        if(!AppPermissions.HasPermission(getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
            String message = Strings.Get(R.string.download_error_write_access);
            showErrorNotification(message);
            return Result.failure();
        }

        boolean usedForSharingToo = getInputData().getBoolean("USEDFORSHARINGTOO", false);
        // The count includes this worker itself, since it is already RUNNING, so 2 or more means
        // another task with the same tag is running.
        int otherThreads = countActiveTasks(usedForSharingToo);
        if(otherThreads >= 2) {
            return Result.failure();
        }

        DahuaLogin threadLogin = null;

        try {
            // load download settings
            Data inputData = getInputData();
            this.downloadInfo = DownloadInfo.getDownloadInfoFrom(inputData);
            this.userId = inputData.getString("USERDATA");
            this.password = inputData.getString("PASSWORD");
            // A null result ends the work with a relogin notice before any notification or login
            // is created.
            UserProfile profile = UserProfile.Clone(ProfilesManager.GetByUId(this.userId));
            if(profile == null) {
                String message = Strings.Get(R.string.download_profile_loading_error_relogin);
                showErrorNotification(message);
                return Result.failure();
            }

            this.sharingMode = usedForSharingToo;

            this.deprecatedFirmware = profile.getDeviceType().isDeprecated20xFirmware();
            if (this.sharingMode) {
                // Sharing and download progress use different notification ids.
                this.progressNotification = new SimpleNotification(getApplicationContext(), 9, true, false, "Sharing Progress");
            } else {
                this.progressNotification = new SimpleNotification(getApplicationContext(), 0, false, false, "Download Progress");
            }

            // temporarily update stored password
            if(this.password != null) {
                profile.setPass(this.password);
            }

            String message = Strings.Get(R.string.download_connecting);
            String printToastConnect = message;
            postToast(printToastConnect);

            boolean isNetworkreached = NetworkUtil.IsNetworkAvailable();
            if (!isNetworkreached) {
                message = Strings.Get(R.string.download_error_no_network);
                showErrorNotification(message);
                return Result.failure();
            }

            // A separate login for this worker only; the finally block logs it out.
            threadLogin = (DahuaLogin) DahuaSdk.GetIndependentLogin(profile, true);
            if (threadLogin == null || !threadLogin.isLoggedIn() || threadLogin.isLoggingOut()) {
                message = Strings.Get(R.string.download_error_connecting_failed);
                showErrorNotification(message);
                return Result.failure();
            }
            // A null handle becomes 0 and is rejected.
            Long loginHandle = MiscUtil.GetValueOrDefault(threadLogin.getLoginHandle(), 0L);
            if (loginHandle == 0) {
                message = Strings.Get(R.string.download_error_connecting_could_not);
                showErrorNotification(message);
                return Result.failure();
            }

            // configure download
            String baseName = downloadInfo.getStarttime() + "-" + downloadInfo.getEndtime() + "_" + profile.getName().hashCode() % 1000;
            // The (0) suffix is what the loop below replaces when the name is taken.
            String initialFileName = "dhu0-ch" + downloadInfo.channel + "-" + baseName + " (0)";
            int counter = 1;
            synchronized (FILE_LOCK) {
                // count up the number in brackets until the cached file name is unused
                while (true) {
                    File videoFile = new File(getCacheDirectory(getApplicationContext()), initialFileName + ".dav");
                    this.davPath = videoFile.getAbsolutePath();
                    if (videoFile.exists()) {
                        // Example: if "...(0).dav" exists, the last two characters are cut off and
                        // the counter is appended, which gives "...(1)"; the next collision gives
                        // "...(2)".
                        initialFileName = initialFileName.substring(0, initialFileName.length() - 2) + counter + ")";
                        if(ApplicationContextProvider.IsDebugable()) {
                            Log.i(LOG_TAG, "Video-File already exists: " + this.davPath);
                        }
                        counter++;
                        continue;
                    }
                    break;
                }
                // Sharing keeps the mp4 in the cache; downloads use getDefaultOutputDir. Both use
                // the same base name as the .dav file.
                String finalDirPath = this.sharingMode ? getCacheDirectory(getApplicationContext()) : getDefaultOutputDir();
                mp4Path = new File(finalDirPath, initialFileName + ".mp4").getAbsolutePath();

                if(ApplicationContextProvider.IsDebugable()) {
                    Log.i(LOG_TAG, "Cached dav-File will be: " + davPath);
                    Log.i(LOG_TAG, "Video-File will be: " + this.mp4Path);
                }
            }

            if(StringUtil.IsNullOrEmpty(this.davPath)) {
                message = Strings.Get(R.string.download_error_file_creation);
                showErrorNotification(message);
                return Result.failure();
            }

            INetSDK.SetDeviceMode(loginHandle, 6, 0);

            // The allowed time is six times the clip length plus 5 s, and at least 42 s. Example:
            // a 10 s clip gives 65000 ms, and a 5 s clip gives 35000 ms, which is raised to 42000.
            long estimatedDownloadTime = downloadInfo.getEndtimeAsLong() - downloadInfo.getStarttimeAsLong();
            int timepassed = (int)(estimatedDownloadTime * 6.0f);
            int downloadTimeout = 42000;
            downloadTimeout = Math.max(timepassed + 5000, downloadTimeout);

            if(ApplicationContextProvider.IsDebugable()) {
                Log.i(LOG_TAG, "DOWNLOADTIMEOUT was set to " + downloadTimeout + " milliseconds");
            }
            try {
                // Reset before the start so that the silence check measures from now.
                this.lastDataTime = System.currentTimeMillis();
                this.downloading = true;

                NET_TIME nStartTime = DateUtil.Date2NET_TIME(this.downloadInfo.getStarttime());
                NET_TIME nEndTime = DateUtil.Date2NET_TIME(this.downloadInfo.getEndtime());

                // startTime anchors the overall timeout, and lastProgressUpdate restarts the 150
                // ms progress throttle.
                long startTime = lastProgressUpdate = System.currentTimeMillis();
                if (this.sharingMode) {
                    final String title = Strings.Get(R.string.sharing_download_title);
                    showOngoingNotification(title, true);
                } else {
                    final String title = Strings.Get(R.string.download_title);

                    showOngoingNotification(title, true);
                }

                synchronized (DOWNLOAD_LOCK) {
                    // Passing this makes invoke receive the progress callbacks for this download.
                    downloadHandle = INetSDK.DownloadByTime(loginHandle, this.downloadInfo.channel, 0, nStartTime, nEndTime, davPath, this);
                }
                if (downloadHandle != 0) {
                    try {
                        // wait until the download finished, the connection got lost or it took too long
                        while (true) {
                            // Polls every 2 s, so the timeouts below are checked at most that
                            // often.
                            boolean finished = this.finishedEvent.waitOne(2000);
                            if(finished) {
                                break;
                            }
                            long curr = System.currentTimeMillis();
                            // Example: if no callback has arrived for more than 40 s while still
                            // downloading, the download is stopped as lost.
                            if (this.downloading && SERVER_SLEEP_TIME < (curr - this.lastDataTime)) {
                                INetSDK.StopDownload(downloadHandle);
                                this.downloading = false;
                                message = Strings.Get(R.string.download_error_connection_lost);
                                showErrorNotification(message);
                                break;
                            } else if (this.downloading && downloadTimeout < (curr - startTime)) {
                                Log.i(LOG_TAG, "Download too slow. Tooks longer than: " + downloadTimeout +" milliseconds.");
                                INetSDK.StopDownload(downloadHandle);
                                this.downloading = false;
                                message = Strings.Get(this.deprecatedFirmware ? R.string.download_error_took_too_long_old_firmware : R.string.download_error_took_too_long);
                                showErrorNotification(message);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        Log.i(LOG_TAG, "Wait for downloading finishes interrupted! " + e.getMessage());
                        INetSDK.StopDownload(this.downloadHandle);
                        this.downloading = false;

                        message = Strings.Get(R.string.download_unexpected_error);
                        showErrorNotification(message);
                    }
                } else {
                    // A handle of 0 means the device did not start the download.
                    message = Strings.Get(R.string.download_error_connecting_refused);
                    showErrorNotification(message);
                }
            } finally {
                // Clears the flag on every exit, so late invoke callbacks are ignored.
                this.downloading = false;
            }
        }
        catch(Throwable tr) {
            Log.i(LOG_TAG, "Error: " + tr.getMessage());
            tr.printStackTrace();

            String message = Strings.Get(R.string.download_unexpected_error);
            showErrorNotification(message);
        }
        finally {
            // The raw file is deleted in every case, after the conversion has finished, because
            // the event is only set once FFmpeg has reported back.
            FileSystemUtil.DeleteFile(this.davPath);

            if(threadLogin != null) {
                threadLogin.logOut();
            }

            // clean up modules if no activity is shown and no other threads are running
            if(ApplicationContextProvider.GetCurrentActivity() == null && getCompleteActiveThreadsNumber() <= 1) {
                // The delay of 500 ms lets this worker finish before the modules are cleaned up.
                Async.StartDelayed(() -> {cleanUpModules();}, 500);
            }
        }

        return this.resultFailure ? Result.failure() : Result.success();
    }

    @Override
    public void invoke(long lFileHandle, int dwTotalSize, int dwDownLoadSize, int index, NET_RECORDFILE_INFO ninfo) {
        // Updated before the checks, so even ignored callbacks count as signs of life for the
        // silence check.
        this.lastDataTime = System.currentTimeMillis();
        try {
            // The WorkManager query blocks on each callback until the state is known.
            if (!this.downloading ||
                    WorkManager.getInstance().getWorkInfoById(getId()).get().getState() == WorkInfo.State.CANCELLED ||
                    isStopped()) {
                return;
            }
        }
        catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            return;
        }

        // Example: an estimate of 3145728 bytes gives 3072 KB. An estimate under 1024 bytes gives
        // 0, which with old firmware falls into the connection-lost branch.
        int expectedSize = (int)(this.downloadInfo.estimatedDownloadBytes / 1024);
        if(ApplicationContextProvider.IsDebugable()) {
            Log.i(LOG_TAG, "Invoke from dahua-downloader - totalsize: " + dwTotalSize + " KB (my estimate: " + expectedSize + " KB), partsize: " + dwDownLoadSize + " KB");
        }

        // With old firmware, the device's own total is not used.
        int totalSize = this.deprecatedFirmware ? expectedSize : dwTotalSize;

        // a part size of -1 marks the end of the download
        if(dwDownLoadSize == -1) {
            synchronized (this.notificationLock) {
                this.downloading = false;
                lastProgress = 0;
                // The stop and the conversion run on an Async thread, outside the SDK's callback.
                Async.Start(() -> {
                    onDownloadFinished();
                });
            }
        }
        else if(totalSize <= 0) {
            this.downloading = false;
            Async.Start(() -> {
                onDownloadConnectionLost();
            });
        }
        else {
            // Progress is drawn on an Async thread, so the callback returns at once.
            Async.Start(() -> {
                final int partsize = dwDownLoadSize;
                updateProgress(partsize, totalSize);
            });
        }
    }

    @Override
    public void onStopped() {
        synchronized (this.notificationLock) {
            if(downloading) {
                this.downloading = false;
                showCancelledNotification();

                // The SDK stop and the short pauses run off the calling thread. Setting
                // finishedEvent at the end lets doWork leave its wait loop.
                Async.Start(new SelfDisposingWeakRunnable<RecordDownloadBackgroundTask>(this) {
                    @Override
                    public void run(@NonNull RecordDownloadBackgroundTask task) {
                        INetSDK.StopDownload(downloadHandle);

                        SystemClock.sleep(100);

                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // show the cancel message again if it did not appear
                            if (!getProgressNotification(task).wasLastShownReallyShown()) {
                                showCancelledFor(task);
                                SystemClock.sleep(100);
                            }
                        }

                        getFinishedEvent(task).set();
                    }
                });
            }
        }
    }

    private static void showCancelledFor(RecordDownloadBackgroundTask task) {
        task.showCancelledNotification();
    }

    /**
     * Longest allowed gap between two invoke callbacks before the wait loop treats the download as
     * lost.
     */
    private final static long SERVER_SLEEP_TIME = 40 * 1000;

    private static void showErrorFor(RecordDownloadBackgroundTask task, String message) {
        task.showErrorNotification(message);
    }

    private static SimpleNotification getProgressNotification(RecordDownloadBackgroundTask task) {
        return task.progressNotification;
    }

    private static ManualResetEvent getFinishedEvent(RecordDownloadBackgroundTask task) {
        return task.finishedEvent;
    }

    /**
     * Does nothing for a null context or message.
     */
    public static void makeToast(Context context, CharSequence message) {
        if(context != null && message != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Used by NewErrorRetryReceiver so that a retry passes through the same checks as a new
     * request.
     */
    private static boolean enqueueDownload(int channel, Date start, Date end, long estimatedBytes, String userId, String password, boolean usedForSharingToo) {
        return enqueueDownloadTask(channel, start, end, estimatedBytes, userId, password, usedForSharingToo);
    }

    /**
     * Receives the retry action from error and cancel notifications and re-enqueues the download
     * stored in its extras.
     */
    public static class NewErrorRetryReceiver extends BroadcastReceiver {

        public static final String TAG = NewErrorRetryReceiver.class.getSimpleName();
        @SuppressLint("UnsafeProtectedBroadcastReceiver")
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                DownloadInfo downloadInfo = (DownloadInfo) intent.getSerializableExtra("DOWNLOADINFO");
                String userId = intent.getStringExtra("USERDATA");
                String password = intent.getStringExtra("PASSWORD");
                boolean usedForSharingToo = intent.getBooleanExtra("USEDFORSHARINGTOO", false);

                // Without a DownloadInfo extra, nothing is enqueued.
                if(downloadInfo != null) {
                    // The result is ignored; any rejection is reported by the toasts inside
                    // enqueueDownloadTask.
                    enqueueDownload(downloadInfo.channel, downloadInfo.getStarttime(), downloadInfo.getEndtime(), downloadInfo.estimatedDownloadBytes, userId, password, usedForSharingToo);
                }
            }
            catch(Exception e) {
                Log.i(TAG, "Unexpected Error occured: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }
    /**
     * Receives the delete intent of the ongoing notification and cancels the matching work.
     */
    public static class NewestCancelReceiver extends BroadcastReceiver {
        @SuppressLint("UnsafeProtectedBroadcastReceiver")
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String taskId = intent.getStringExtra("TASKID");
                if(!StringUtil.IsNullOrEmpty(taskId)) {
                    // A malformed string makes UUID.fromString throw, which the catch below logs.
                    UUID taskUUID = UUID.fromString(taskId);
                    if(taskUUID != null) {
                        Log.i(LOG_TAG, "task-uuid after:" + taskUUID);

                        Future<WorkInfo> workInfo = WorkManager.getInstance().getWorkInfoById(taskUUID);
                        // Blocks until WorkManager returns the work's state.
                        WorkInfo info = workInfo.get();
                        boolean cancelled = info != null && info.getState() == WorkInfo.State.CANCELLED;
                        boolean done = info != null && info.getState().isFinished();

                        // Only work that is still active is cancelled; the cancel leads
                        // WorkManager to call onStopped on the running worker.
                        if (!cancelled && !done) {
                            WorkManager.getInstance().cancelWorkById(taskUUID);
                        }
                    }
                }
            }
            catch(Exception e) {
                Log.i("Cancel_Receiver", "Unexpected Error occured: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }
}
