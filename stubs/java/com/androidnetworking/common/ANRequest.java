/*
 * Stand-in for com.androidnetworking.common.ANRequest (Fast Android Networking), which no
 * registry here serves. Written from its callers: a GET that decodes the body as a bitmap, and a
 * download into a file that reports its progress; both run synchronously on the OkHttp client of
 * AndroidNetworking.
 */
package com.androidnetworking.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.interfaces.DownloadProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Builds either a GET decoded as a bitmap or a download into dirPath/fileName, and runs it
 * synchronously on the client from AndroidNetworking.getClient(). A reply that is not 2xx becomes
 * an IOException in call(). Each execute method returns that or any other failure inside an
 * ANResponse instead of throwing it.
 */
public class ANRequest {
    private final String url;
    private final Bitmap.Config bitmapConfig;
    private final String dirPath;
    private final String fileName;
    private DownloadProgressListener downloadProgressListener;

    private ANRequest(String url, Bitmap.Config bitmapConfig, String dirPath, String fileName) {
        this.url = url;
        this.bitmapConfig = bitmapConfig;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public void setDownloadProgressListener(DownloadProgressListener listener) {
        this.downloadProgressListener = listener;
    }

    private Response call() throws IOException {
        final Response response = AndroidNetworking.getClient().newCall(new Request.Builder().url(url).get().build()).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("HTTP " + response.code() + " for " + url);
        }
        return response;
    }

    /** Fetches the URL and decodes the body as a bitmap in the configured pixel format. */
    public ANResponse<Bitmap> executeForBitmap() {
        try (Response response = call()) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = bitmapConfig != null ? bitmapConfig : Bitmap.Config.ARGB_8888;
            final ResponseBody body = response.body();
            final Bitmap bitmap = body != null ? BitmapFactory.decodeStream(body.byteStream(), null, options) : null;
            if (bitmap == null) return ANResponse.failed(new IOException("no image in the response of " + url));
            return ANResponse.success(bitmap);
        } catch (Exception e) {
            return ANResponse.failed(e);
        }
    }

    /** Writes the body to dirPath/fileName, telling the listener how much has arrived. */
    @SuppressWarnings("rawtypes")
    public ANResponse executeForDownload() {
        final File dir = new File(dirPath);
        final File file = new File(dir, fileName);
        try (Response response = call()) {
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
            final ResponseBody body = response.body();
            if (body == null) throw new IOException("empty response of " + url);
            final long total = body.contentLength();
            long done = 0;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                final byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (downloadProgressListener != null) downloadProgressListener.onProgress(done, total);
                }
            }
            return ANResponse.success(file.getPath());
        } catch (Exception e) {
            file.delete();
            return ANResponse.failed(e);
        }
    }

    /**
     * This builder only takes a bitmap config, unlike the library's GetRequestBuilder, which also
     * takes headers, query parameters, a tag and a priority.
     */
    public static class GetRequestBuilder {
        private final String url;
        private Bitmap.Config bitmapConfig;

        public GetRequestBuilder(String url) {
            this.url = url;
        }

        public GetRequestBuilder setBitmapConfig(Bitmap.Config config) {
            this.bitmapConfig = config;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, bitmapConfig, null, null);
        }
    }

    public static class DownloadBuilder {
        private final String url;
        private final String dirPath;
        private final String fileName;

        public DownloadBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public ANRequest build() {
            return new ANRequest(url, null, dirPath, fileName);
        }
    }
}
