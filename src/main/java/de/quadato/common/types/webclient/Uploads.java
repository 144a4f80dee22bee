/*
 * Keeps a process-wide registry of upload URIs in a single static concurrent map keyed by name.
 * Files and file URIs are keyed by file name. Content URIs are keyed by the display name from the
 * first row of a content resolver query. Lookups return null for an empty registry or a null name,
 * and other URI schemes are rejected with false.
 */
package de.quadato.common.types.webclient;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.annotation.Nullable;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.collections.concurrency.ConcurrentDoubleLinkedHashMap;

import java.io.File;

final class Uploads {

//region MEMBERS

    public static final ConcurrentDoubleLinkedHashMap<String,Uri> uploadsByName = new ConcurrentDoubleLinkedHashMap<>();

//endregion

//region HELPER

    public static boolean addFile(File file) {
        if(file != null) {
            uploadsByName.put(file.getName(), Uri.fromFile(file));
            return true;
        } else {
            return false;
        }
    }
    public static boolean addUri(Uri uri) {
        if(uri != null) {
            // The scheme is matched by prefix. File URIs go through addFile with their path,
            // content URIs are resolved for a display name, and anything else returns false.
            if(uri.getScheme().startsWith("file")) {
                return addFile(new File(uri.getPath()));
            } else if(uri.getScheme().startsWith("content")) {
                ContentResolver cr = ApplicationContextProvider.GetContext().getContentResolver();
                if(cr != null) {
                    // The cursor is closed by try-with-resources, and any exception while reading
                    // it returns false without storing anything.
                    try (Cursor returnCursor = cr.query(uri, null, null, null, null)) {
                        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        // Only the first row's display name is used as the key.
                        returnCursor.moveToFirst();
                        uploadsByName.put(returnCursor.getString(nameIndex), uri);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public static void clearUploads() {
        uploadsByName.clear();
    }

    public static Uri getFirstUpload() {
        // Returns null when the registry is empty, otherwise the value stored at index 0.
        if(uploadsByName.size() > 0) {
            return uploadsByName.getValueAt(0);
        } else {
            return null;
        }
    }

    @Nullable
    public static Uri getUploadByName(String name) {
        // A null name returns null without touching the map.
        return name != null ? uploadsByName.get(name) : null;
    }
//endregion
}
