/*
 * Declares a holder that collects uploads from URIs or files, clears them, and returns one by name
 * or any one.
 */
package de.quadato.common.types.webclient;

import android.net.Uri;

import androidx.annotation.Nullable;

import java.io.File;

public interface UploadHolder {

    void addUpload(Uri uri);

    void addUpload(File file);

    void clearUploads();

    @Nullable
    Uri getAny();

    @Nullable
    Uri getFileUri(String name);

}
