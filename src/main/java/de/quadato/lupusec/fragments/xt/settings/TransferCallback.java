/*
 * Tracks file transfers and mirrors each one's progress in a status bar notification.
 * trackTransfer registers a FileTransferProgress, which posts a notification at once; callbacks
 * for a transfer that was not registered this way are ignored, except for the error toast. onStart
 * and onPercentageChanged update that notification. onFinished and onError remove the entry, post
 * a final notification under the same id and dispose the progress object. onError also posts an
 * error toast through the event bus, whether or not the transfer was tracked.
 */
package de.quadato.lupusec.fragments.xt.settings;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.ReleaseConfig;
import de.quadato.common.collections.concurrency.ConcurrentLinkedHashMap;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.p2p.FileDownload;
import de.quadato.common.p2p.FileTransfer;
import de.quadato.common.p2p.FileTransferCallback;
import de.quadato.common.types.Disposable;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.SimpleNotification;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.adapter.language.LanguageAdapter;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

class TransferCallback implements FileTransferCallback {
    /**
     * Concurrent map from each tracked transfer to its progress notification; entries are removed
     * on finish or error.
     */
    public final ConcurrentLinkedHashMap<FileTransfer, FileTransferProgress> progressByTransfer = new ConcurrentLinkedHashMap<>();

    public TransferCallback() {
    }

    @Override
    public void onError(@NonNull FileTransfer transfer, @NonNull Exception e) {
        if (ReleaseConfig.DEBUG) {
            e.printStackTrace();
        }
        FileTransferProgress progress = progressByTransfer.remove(transfer);

        if (progress != null) {
            progress.showError(e);
            progress.dispose();
        }
        // Uses a generic text when the exception has no message and passes it through the language
        // adapter before posting it as an error toast.
        String message = LanguageAdapter.Parse(MiscUtil.GetValueOrDefault(e.getMessage(), "Download failed"));
        EventBus.getDefault().post(ToastEvent.CreateError(message));
    }

    @Override
    public void onFinished(@NonNull FileTransfer transfer) {
        FileTransferProgress progress = progressByTransfer.remove(transfer);

        if (progress != null) {
            progress.showFinished();
            progress.dispose();
        }
    }

    @Override
    public void onPercentageChanged(@NonNull FileTransfer transfer, int percentage) {
        FileTransferProgress progress = progressByTransfer.get(transfer);

        if (progress != null) {
            progress.updateProgress(percentage);
        }
    }

    @Override
    public void onStart(@NonNull FileTransfer transfer) {
        FileTransferProgress progress = progressByTransfer.get(transfer);

        if (progress != null) {
            progress.updateProgress(0);
        }
    }

    public void trackTransfer(FileTransfer transfer, String title, String startCaption
            , String finishText, String errorText) {
        this.progressByTransfer.put(transfer, new FileTransferProgress(transfer, title, startCaption, finishText, errorText));
    }

    /**
     * Progress notification for one transfer; each instance takes the next id from the shared
     * counter, so concurrent transfers get separate notifications.
     */
    public static class FileTransferProgress implements Disposable {
        public static final String TAG = FileTransfer.class.getSimpleName();
        public static final AtomicInteger NOTIFICATION_ID = new AtomicInteger(336);
        public final FileTransfer transfer;
        public final String title;
        public final String progressFormat;
        public final String finishedFormat;
        public final String errorFormat;
        public final SimpleNotification notification;
        /**
         * Starts at -1 so that the first update, even at 0 %, passes the increase check in
         * updateProgress.
         */
        public int lastPercentage = -1;
        public long lastUpdateTime;
        private final int notificationId = NOTIFICATION_ID.getAndIncrement();

        public FileTransferProgress(FileTransfer transfer, String title, String startCaption
                , String finishText, String errorText) {
            notification = new SimpleNotification(ApplicationContextProvider.GetContext(), notificationId, true, false, TAG);
            this.transfer = transfer;
            this.title = title;
            this.progressFormat = startCaption;
            this.finishedFormat = finishText;
            this.errorFormat = errorText;
            NotificationCompat.Builder builder = notification.buildNotification(title, "",
                    R.drawable.ic_notification, "progress", null);
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) { // Android 8.1
                // shows an indeterminate progress bar
                builder.setProgress(0, 0, true);
            }
            builder.setContentText("Warte...");
            notification.showNotification();
        }

        /**
         * Inserts the exception message only when the text contains %s and a message exists, e.g.
         * "Failed: %s" with "timeout" gives "Failed: timeout"; otherwise the text comes back
         * unchanged.
         */
        @NonNull
        public static String formatErrorMessage(FileTransfer transfer, @NonNull String text, Exception e) {
            if (text.contains("%s") && e != null) {
                if (e.getMessage() != null) {
                    return String.format(Locale.ROOT, text, e.getMessage());
                }
            }
            return text;
        }

        /**
         * Example: "%d%% done" with 42 gives "42% done"; a text with further specifiers can throw
         * here, which updateProgress catches.
         */
        @NonNull
        public static String formatPercentMessage(FileTransfer transfer, @NonNull String text,
                                                  int percentage) {
            if (text.contains("%d")) {
                return String.format(Locale.ROOT, text, percentage);
            }
            return text;
        }

        /**
         * Only downloads supply a filename; for other transfers, and for texts without %s, the
         * text is returned unchanged.
         */
        @NonNull
        public static String formatFilenameMessage(FileTransfer transfer, @NonNull String text) {
            if (text.contains("%s") && transfer instanceof FileDownload) {
                return String.format(Locale.ROOT, text, ((FileDownload) transfer).getFilename());
            }
            return text;
        }

        /**
         * Cancels the progress notification and posts the final text as a new notification under
         * the same id, so it takes the place of the progress notification.
         */
        public void showFinished() {
            notification.cancelNotification();
            notification.dispose();
            new SimpleNotification(ApplicationContextProvider.GetContext(), notificationId, true, false, TAG)
                    .buildAndShowNotification(title, formatFilenameMessage(transfer, finishedFormat), R.drawable.ic_notification, "progress", null);
        }

        /**
         * Called by the callback right after showFinished or showError; the final notification
         * there is a separate object and is not cancelled by this.
         */
        @Override
        public void dispose() {
            notification.cancelNotification();
            notification.dispose();
        }

        public void showError(Exception e) {
            notification.cancelNotification();
            notification.dispose();
            new SimpleNotification(ApplicationContextProvider.GetContext(), notificationId, true, false, TAG)
                    .buildAndShowNotification(title, formatErrorMessage(transfer, errorFormat, e), R.drawable.ic_notification, "progress", null);
        }

        /**
         * Only a rising percentage at least 150 ms after the last accepted update changes the text
         * and bar; e.g. 10 % at time t and 20 % at t+100 ms keep only 10 %. The notification is
         * reposted on every call that has a builder, even when the change was skipped.
         */
        public void updateProgress(int progress) {
            NotificationCompat.Builder builder = notification.getBuilder();
            if (builder != null) {
                if (this.lastPercentage < progress) {
                    long currTime = System.currentTimeMillis();
                    if (currTime - this.lastUpdateTime >= 150L) {
                        this.lastUpdateTime = currTime;
                        this.lastPercentage = progress;
                        String text = null;
                        try {
                            text = formatPercentMessage(transfer, progressFormat, progress);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        // If formatting threw, the text stays null and a plain percentage such as
                        // " 42%" is shown instead.
                        builder.setContentText(MiscUtil.GetValueOrDefault(text, " " + progress + "%"));
                        builder.setProgress(100, progress, false);
                    }
                }
                notification.showNotification();
            }
        }
    }
}
