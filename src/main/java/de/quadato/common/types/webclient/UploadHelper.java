/*
 * Thin static wrappers over the Uploads registry: adding a Uri or File turns a false result from
 * Uploads into an IllegalArgumentException, while clearing and the first-upload or by-name lookups
 * pass straight through, so the lookups may return null.
 */
package de.quadato.common.types.webclient;

import android.net.Uri;

import androidx.annotation.Nullable;

import java.io.File;

public final class UploadHelper {

    /**
     * Throws on a false return from Uploads.addUri, so a caller that gets no exception knows the
     * Uri was accepted.
     */
    public static void checkUri(UploadHolder uploadHolder, Uri uri) {
        if (!Uploads.addUri(uri)) {
            throw new IllegalArgumentException("Invalid file.");
        }
    }

    public static void checkFile(UploadHolder uploadHolder, File file) {
        if (!Uploads.addFile(file)) {
            throw new IllegalArgumentException("Invalid file.");
        }
    }

    public static void clearUploads(UploadHolder uploadHolder) {
        Uploads.clearUploads();
    }

    @Nullable
    public static Uri getUri(UploadHolder uploadHolder) {
        return Uploads.getFirstUpload();
    }

    @Nullable
    public static Uri getUriByName(UploadHolder uploadHolder, String name) {
        return Uploads.getUploadByName(name);
    }
}
