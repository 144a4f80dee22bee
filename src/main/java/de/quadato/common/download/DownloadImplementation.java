/*
 * Downloads one URL into a local file on its own thread. A download call validates the URL,
 * deletes any old file, opens the HTTP connection on the caller's thread and, only on a 200
 * response, starts the thread. The run method then streams the body to the file. Progress passes
 * from updateProgress through Async.Start and notifyProgress to the UI thread, where
 * dispatchProgress calls the callback. The connection field is shared between the caller's
 * download call and run, and stopThread joins the thread before clearing the callback.
 */
package de.quadato.common.download;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.StoppableThread;
import de.quadato.common.types.BitConverter;
import de.quadato.common.types.web.Uri;
import de.quadato.common.util.FileSystemUtil;
import de.quadato.common.util.NetworkUtil;
import de.quadato.common.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicLong;

final class DownloadImplementation extends StoppableThread implements Download, DownloadManager.DownloadController {

    public static final String TAG = DownloadImplementation.class.getSimpleName();

    /**
     * Starts at Long.MIN_VALUE and is reset to it before each download, so the first progress
     * value is always posted.
     */
    public final AtomicLong lastProgress = new AtomicLong(Long.MIN_VALUE);

    public String url;

    public HttpURLConnection connection = null;

    public final FileSystemUtil.IntelliFile file;
    public ProgressCallback callback;
    public boolean complete;

    public DownloadImplementation(String filename) {

        super();

        if (filename == null) {

            throw new IllegalArgumentException("filename is null");
        }

        // Only the last path segment is kept, so "fw/sub/image.bin" becomes "image.bin"; a null
        // name throws before this.
        this.file = FileSystemUtil.CreateFile(-1, (filename.contains("/")) ? StringUtil.AfterLast(filename, "/") : filename);
    }

    public DownloadImplementation(int device, String filename) {

        super();

        if (filename == null) {

            throw new IllegalArgumentException("filename is null");
        }

        this.file = FileSystemUtil.CreateFile(device, (filename.contains("/")) ? StringUtil.AfterLast(filename, "/") : filename);
    }

    /**
     * Basic authentication is added only when both user and password are non-empty. Timeouts and
     * keep-alive come from NetworkUtil, and caching is off, so each request goes to the server.
     */
    public static HttpURLConnection createConnection(URL u, String user, String pass) throws IOException {

        HttpURLConnection ucon = (HttpURLConnection) u.openConnection();

        if (!StringUtil.IsNullOrEmpty(user) && !StringUtil.IsNullOrEmpty(pass)) {

            ucon.setRequestProperty("Authorization", "Basic " + StringUtil.GetBasicAuthentification(user, pass));
        }

        ucon.setRequestProperty("Connection", NetworkUtil.GetKeepAlive() ? "keep-alive" : "close");
        ucon.setConnectTimeout(NetworkUtil.GetHttpConnectionTimeout());
        ucon.setReadTimeout(NetworkUtil.GetHttpReadTimeout());
        ucon.setUseCaches(false);
        ucon.setDoInput(true);
        ucon.setInstanceFollowRedirects(true);

        return ucon;
    }

    @Override
    public void abort() {

        // Removing first keeps the manager from handing out a download that is being stopped.
        DownloadManager.GetInstance().remove(this);

        // stopThread joins this thread, so it runs through Async.Start to avoid blocking the
        // caller until the transfer ends.
        Async.Start(this::stopThread);
    }

    @WorkerThread
    public final void notifyProgress(final float progress) {


        if (callback != null) {

            // The callback is checked again in dispatchProgress because it can be cleared before
            // the UI thread runs.
            ApplicationContextProvider.RunOnUiThread(() -> dispatchProgress(progress));
        }
    }

    @Override
    public boolean download(String url) {

        if (url == null) {

            throw new IllegalArgumentException("url is null");
        }

        if (!Uri.IsValid(url)) {

            throw new IllegalArgumentException("url is invalid.");
        }

        lastProgress.set(Long.MIN_VALUE);

        if (this.file.exists() && !this.file.delete()) {

            return false;
        }

        final URL u;

        try {

            u = new URL(url);

        } catch (MalformedURLException e) {

            return false;
        }

        final String userinfo = u.getUserInfo();

        final String user, pass;

        if (StringUtil.IsNullOrEmpty(userinfo)) {

            user = "";
            pass = "";

        } else {

            String[] ui = userinfo.split(":");

            if (ui == null) {

                user = "";
                pass = "";

            } else {

                user = (ui.length < 1 || ui[0] == null) ? "" : ui[0];
                pass = (ui.length < 2 || ui[1] == null) ? "" : ui[1];
            }
        }

        // getPort returns -1 when the URL names no port, so the port is added only when it is
        // positive.
        return this.download((u.getPort() > 0) ? u.getProtocol() + "://" + u.getHost() + ":" + u.getPort() + u.getFile() : u.getProtocol() + "://" + u.getHost() + u.getFile(), user, pass);
    }

    /**
     * Returns true once the transfer thread has started, not when the file is finished. False
     * means the old file could not be deleted, the URL could not be parsed, the connection failed
     * or the response was not 200.
     */
    @Override
    public boolean download(String url, String user, String pass) {

        if (url == null) {

            throw new IllegalArgumentException("url is null");
        }

        if (!Uri.IsValid(url)) {

            throw new IllegalArgumentException("url is invalid.");
        }

        if (user == null) {

            throw new IllegalArgumentException("user is null");
        }

        if (pass == null) {

            throw new IllegalArgumentException("pass is null");
        }

        lastProgress.set(Long.MIN_VALUE);

        if (this.file.exists() && !this.file.delete()) {

            return false;
        }

        final URL u;

        try {

            u = new URL(url);

        } catch (MalformedURLException e) {

            e.printStackTrace();

            return false;
        }

        try {

            connection = createConnection(u, user, pass);
            connection.connect();

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {

                throw new IOException();
            }

            // The URL is recorded only after a successful response, so getUrl keeps the previous
            // value after a failed attempt.
            this.url = url;

            super.start();
            return true;

        } catch (IOException e) {

            e.printStackTrace();

            if (connection != null) {

                try {

                    if (connection.getInputStream() != null) {

                        connection.getInputStream().close();
                    }

                    connection.disconnect();

                } catch (IOException ex) {

                    ex.printStackTrace();
                }
            }

            if (connection != null) {

                connection.disconnect();
            }

            // Clearing the field makes run, if it were started, skip the transfer.
            connection = null;

            return false;
        }
    }

    /**
     * Only strictly increasing byte counts post progress, because getAndSet compares with the last
     * value seen. For example, value 250 of count 1000 posts 0.25, while a count of -1 posts -1.0
     * to signal unknown length.
     */
    public final void updateProgress(long value, long count) {

        if (value > lastProgress.getAndSet(value)) {

            final float percentage = (count == -1) ? -1.0f : (float) value / (float) count;

            Async.Start(() -> postProgress(percentage));
        }
    }

    @Override
    public void run() {

        // With no connection or file, run only calls the parent's run and leaves complete false.
        HttpURLConnection current = this.connection;

        if (current == null || file == null) {

            super.run();
            return;
        }

        boolean failed = false;

        try {

            // getContentLength gives -1 when the server sends no length, which selects the header
            // path below.
            long count = current.getContentLength();

            try (FileOutputStream out = this.file.openWrite()) {

                InputStream in = this.connection.getInputStream();

                long value;

                if (count <= 0) {

                    // Without a content length the stream starts with an 8 byte header;
                    // its second little-endian int plus 4 gives the total length.
                    byte[] idbuffer = new byte[8];

                    int idbytesreaded = 0;

                    // A single read may return fewer than 8 bytes, so reading continues until the
                    // header is full or the stream ends.
                    do {

                        int r = in.read(idbuffer, idbytesreaded, idbuffer.length - idbytesreaded);

                        if (r == -1) {

                            throw new IOException();
                        }

                        idbytesreaded += r;

                    } while (idbytesreaded != idbuffer.length);

                    // The header belongs to the file content, so it is written before the body.
                    out.write(idbuffer, 0, idbuffer.length);

                    // For example, a second int of 996 gives a count of 1000, and after the 8
                    // header bytes the first progress is 0.008.
                    count = BitConverter.ToInt32(idbuffer, 4, ByteOrder.LITTLE_ENDIAN) + 4;

                    value = idbuffer.length;

                    updateProgress(value, count);

                } else {

                    value = 0;
                }

                if (count <= 0) {

                    updateProgress(value, -1);
                }

                byte[] buffer = new byte[4096];

                int readed;

                // running is checked each pass, so a stop request ends the copy after the current
                // 4096-byte block.
                while (-1 != (readed = in.read(buffer)) && running) {

                    out.write(buffer, 0, readed);

                    value += readed;

                    if (count > 0) {

                        updateProgress(value, count);
                    }
                }

                if (count == -1) {

                    updateProgress(-1, -1);
                }
            }

        } catch (IOException e) {

            e.printStackTrace();

            failed = true;

        } finally {

            if (connection != null) {

                try {

                    if (connection.getInputStream() != null) {

                        connection.getInputStream().close();
                    }

                    connection.disconnect();

                } catch (IOException ex) {

                    ex.printStackTrace();
                }
            }
        }

        if (connection != null) {

            connection.disconnect();
        }

        connection = null;

        // A stopped or failed transfer is marked incomplete and its partial file is removed.
        complete = running && !failed;

        if (!complete && file.exists()) {

            file.delete();
        }

        super.run();
    }

    /**
     * Reading the callback once into a local keeps a concurrent setCallback(null) from taking
     * effect between the check and the call.
     */
    private void dispatchProgress(float progress) {

        ProgressCallback cb = callback;

        if (cb != null) {

            cb.onDownloadProgressChanged(progress);
        }
    }

    private void postProgress(float progress) {

        notifyProgress(progress);
    }

    /**
     * Waits for run to finish before clearing the callback and resetting the progress marker, so
     * the next download starts from a fresh state.
     */
    @Override
    public void stopThread() {

        super.stopThread();

        waitForCompletition();

        callback = null;

        lastProgress.set(Long.MIN_VALUE);
    }

    @Override
    public File getFile() {

        return file;
    }

    @Override
    public String getUrl() {

        return url;
    }

    @Override
    public boolean isComplete() {

        return complete;
    }

    @Override
    public void setCallback(@Nullable ProgressCallback callback) {

        this.callback = callback;
    }

    /**
     * Retries join after each interrupt, so it returns only once the thread has ended and swallows
     * the interrupt. A thread that never started is not alive, so join returns at once.
     */
    @Override
    public void waitForCompletition() {

        boolean retry;

        do {

            try {

                this.join();

                retry = false;

            } catch (InterruptedException e) {

                retry = true;
            }

        } while (retry);
    }
}
