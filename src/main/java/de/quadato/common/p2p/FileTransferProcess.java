package de.quadato.common.p2p;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.core.log.Log;
import de.quadato.common.util.FileSystemUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.FileTransferUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one {@link FileTransfer} over the file-transfer KCP client. Each KCP message is one frame:
 * <ul>
 * <li>the app opens with a request frame, a JSON object with "action", "post-data" (when the
 * transfer has parameters) and, for an upload, "filename", "size" and "md5" of the file;</li>
 * <li>a download is answered with a header frame {"result":1,"filename":..,"size":n}, followed by
 * data frames that together hold exactly n bytes; the download ends with its n-th byte;</li>
 * <li>an upload sends its n bytes as data frames of at most {@link #ChunkSize} bytes right after
 * the request; the panel answers with a reply frame {"result":1,...}.</li>
 * </ul>
 * A header or reply whose "result" is not 1 fails the transfer with its "message". The panel's
 * "file_transfer" notifications reach the process as {@link #setProgress}, {@link #update} (the
 * panel is done) and {@link #setError}.
 */
public class FileTransferProcess {

    public static final int ChunkSize = 1000;
    public static final String OK = "{\n \"result\" : 1,\n \"message\" : \"{WEB_MSG_SUBMIT_SUCCESS}\"\n}";

    @NonNull
    public final KcpFtpClient client;
    @NonNull
    public final FileTransfer transfer;
    public final AtomicBoolean ended = new AtomicBoolean();
    /**
     * Bytes announced by the download header or sent by the upload; -1 until known.
     */
    public long size = -1;
    public long transferred;
    /**
     * The panel's answer: the download header or the upload reply.
     */
    @Nullable
    public String reply;
    @Nullable
    public FileSystemUtil.IntelliFile file;
    @Nullable
    public OutputStream output;
    private final Object streamLock = new Object();

    public FileTransferProcess(@NonNull KcpFtpClient client, @NonNull FileTransfer transfer) {
        if (client == null) {
            throw new IllegalArgumentException("client is null");
        }
        if (transfer == null) {
            throw new IllegalArgumentException("transfer is null");
        }
        this.client = client;
        this.transfer = transfer;
    }

    @NonNull
    public FileTransfer getTransfer() {
        return transfer;
    }

    /**
     * Sends the request and, for an upload, the file.
     */
    public void start() {
        final FileTransferCallback callback = FileTransferUtils.getCallback(transfer);
        if (callback != null) {
            callback.onStart(transfer);
        }
        try {
            final JSONObject request = new JSONObject();
            request.put("action", StringUtil.TrimStart(transfer.getAction(), '/'));
            if (!StringUtil.IsNullOrEmpty(transfer.getParameters())) {
                request.put("post-data", transfer.getParameters());
            }
            if (transfer instanceof FileUpload) {
                final Uri uri = ((FileUpload) transfer).getFileUri();
                if (uri == null) {
                    throw new IceFtpException("The upload has no file.");
                }
                final byte[] content = readAll(uri);
                request.put("filename", MiscUtil.GetValueOrDefault(uri.getLastPathSegment(), ""));
                request.put("size", content.length);
                request.put("md5", StringUtil.GetHexString(MessageDigest.getInstance("MD5").digest(content)));
                synchronized (this) {
                    size = content.length;
                }
                sendFrame(request);
                for (int offset = 0; offset < content.length && !ended.get(); offset += ChunkSize) {
                    final int length = Math.min(ChunkSize, content.length - offset);
                    client.send(content, offset, length);
                    synchronized (this) {
                        transferred += length;
                    }
                    notifyProgress(transferred, content.length);
                }
            } else {
                sendFrame(request);
            }
        } catch (Exception e) {
            setError(e);
        }
    }

    /**
     * Takes one frame from the panel.
     */
    public synchronized void receiveData(@NonNull byte[] data) {
        if (ended.get()) {
            return;
        }
        try {
            if (transfer instanceof FileDownload && output != null) {
                if (transferred + data.length > size) {
                    throw new IceFtpException("The panel sent more data than announced.");
                }
                synchronized (streamLock) {
                    if (ended.get()) {
                        return;
                    }
                    output.write(data);
                }
                transferred += data.length;
                notifyProgress(transferred, size);
                if (transferred == size) {
                    complete();
                }
                return;
            }
            final String text = new String(data, StandardCharsets.UTF_8).trim();
            final JSONObject answer;
            try {
                answer = new JSONObject(text);
            } catch (JSONException e) {
                throw new IceFtpException("Unexpected frame from the panel.");
            }
            reply = text;
            if (answer.optInt("result", 0) != 1) {
                throw new IceFtpException(answer.optString("message", "The panel rejected the transfer."));
            }
            if (transfer instanceof FileDownload) {
                final FileDownload download = (FileDownload) transfer;
                size = answer.getLong("size");
                final String filename = answer.optString("filename");
                if (!StringUtil.IsNullOrWhitespace(filename)) {
                    download.applyInheritedFilename(filename);
                }
                synchronized (streamLock) {
                    if (ended.get()) {
                        return;
                    }
                    file = FileSystemUtil.IntelliFile.createFileInDirectory(download.getDirectory(), download.getFilename());
                    output = new FileSystemUtil.IntelliOutputStream(file, false);
                }
                if (size == 0) {
                    complete();
                }
            } else {
                complete();
            }
        } catch (Exception e) {
            setError(e);
        }
    }

    /**
     * Progress reported by the panel, in percent.
     */
    public void setProgress(int progress) {
        final FileTransferCallback callback = FileTransferUtils.getCallback(transfer);
        if (callback != null && !ended.get()) {
            callback.onPercentageChanged(transfer, Math.max(0, Math.min(100, progress)));
        }
    }

    /**
     * The panel reports its side as finished: an upload whose bytes all went out ends here when no
     * reply frame has ended it before.
     */
    public synchronized void update() {
        if (!ended.get() && transfer instanceof FileUpload && size >= 0 && transferred == size) {
            try {
                complete();
            } catch (IOException e) {
                setError(e);
            }
        }
    }

    public void setError(@NonNull Exception exception) {
        final IceFtpException error = exception instanceof IceFtpException ? (IceFtpException) exception : new IceFtpException(exception);
        if (ended.getAndSet(true)) {
            return;
        }
        Log.w("FTP", "%s failed: %s", String.valueOf(transfer), String.valueOf(error.getMessage()));
        // Only the stream lock here: the manager calls this while holding its own lock.
        synchronized (streamLock) {
            closeOutput();
            if (file != null) {
                file.delete();
            }
        }
        if (reply != null) {
            FileTransferUtils.setTransferTarget(transfer, reply);
        }
        FileTransferUtils.failTransfer(transfer, error);
        client.fileTransferFinished();
    }

    public void sendFrame(@NonNull JSONObject frame) {
        final byte[] bytes = frame.toString().getBytes(StandardCharsets.UTF_8);
        client.send(bytes, 0, bytes.length);
    }

    public void notifyProgress(long done, long total) {
        if (total > 0) {
            setProgress((int) (done * 100 / total));
        }
    }

    public void complete() throws IOException {
        synchronized (streamLock) {
            if (output != null) {
                output.close();
                output = null;
            }
        }
        if (ended.getAndSet(true)) {
            return;
        }
        FileTransferUtils.setTransferTarget(transfer, MiscUtil.GetValueOrDefault(reply, OK));
        final FileTransferCallback callback = FileTransferUtils.getCallback(transfer);
        if (callback != null) {
            callback.onFinished(transfer);
        }
        client.fileTransferFinished();
    }

    public void closeOutput() {
        if (output != null) {
            try {
                output.close();
            } catch (IOException ignored) {
            }
            output = null;
        }
    }

    @NonNull
    public static byte[] readAll(@NonNull Uri uri) throws IOException {
        try (InputStream input = ApplicationContextProvider.GetContext().getContentResolver().openInputStream(uri)) {
            if (input == null) {
                throw new IOException("Cannot open " + uri);
            }
            final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            final byte[] chunk = new byte[8192];
            int read;
            while ((read = input.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            return buffer.toByteArray();
        }
    }
}
