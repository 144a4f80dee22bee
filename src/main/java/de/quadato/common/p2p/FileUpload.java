/*
 * Describes one upload as an action string, a parameter string and an optional file Uri. It holds
 * its own state and result, and hands callbacks, cancel, retry and equality helpers to
 * FileTransferCallbackImplementation and FileTransferUtils. Object equality combines the creation
 * time with action, arguments and Uri, so uploads built with the same values in the same
 * millisecond compare equal.
 */
package de.quadato.common.p2p;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.util.MiscUtil;
import de.quadato.lupusec.DeepEqualityHelper;
import de.quadato.lupusec.FileTransferUtils;

import java.util.Objects;

public final class FileUpload implements FileTransfer {

    private Uri fileUri;

    @NonNull
    private final String action;
    @NonNull
    private final String arg;
    @Nullable
    private String result;

    private State state = State.None;
    /**
     * Milliseconds taken at construction. It is part of equals and hashCode, so otherwise
     * identical uploads created at different times stay distinct.
     */
    private final long creationTime;
    private final FileTransferCallbackImplementation fileTransferCallback;

    public FileUpload(@NonNull String action,
                      @Nullable String arg) {
        this(action, arg, null, null);
    }

    public FileUpload(String action,
                      Uri fileUri) {
        this(action, null, fileUri, null);
    }

    public FileUpload(String action,
                       @Nullable String arg,
                       @Nullable Uri fileUri,
                       @Nullable FileTransferCallback callback) {
        // Only action is required; a null arg is stored through GetValueOrDefault with an empty
        // default.
        if(action == null)
            throw new IllegalArgumentException("path is null");
        this.action = action;
        this.arg = MiscUtil.GetValueOrDefault(arg, "");
        if(fileUri != null)
            setFileUri(fileUri);
        this.creationTime = System.currentTimeMillis();
        // The wrapper receives this object, and its toString also serves as this upload's text.
        this.fileTransferCallback = new FileTransferCallbackImplementation(this);
        this.fileTransferCallback.setCallback(callback);
    }

    public void setResult(String result) {
        // Once result holds a value, later calls leave it unchanged.
        if(this.result == null)
            this.result = MiscUtil.GetValueOrDefault(result, "");
    }

    public @NonNull
    FileTransferCallback getFileTransferCallback() {
        return fileTransferCallback;
    }

    @Override
    public void cancel() {
        FileTransferUtils.startTransfer(this);
    }

    public void setState(@NonNull State state) {
        this.state = state;
    }

    @Override
    public boolean deepEquals(@Nullable Object x, @Nullable Object y) {
        return DeepEqualityHelper.alwaysEqual(this, x, y);
    }

    @Override
    public boolean equals(@Nullable FileTransfer that, @Nullable FileTransfer other) {
        return FileTransferUtils.isSameTransferPair(this, that, other);
    }

    @Override
    public boolean equals(@Nullable Object that, @Nullable Object other) {
        return FileTransferUtils.isSameTransferObjects(this, that, other);
    }

    @Nullable
    public Uri getFileUri() {
        return fileUri;
    }

    public void setFileUri(@NonNull Uri fileUri) {
        if(fileUri == null)
            throw new IllegalArgumentException("value is null");
        this.fileUri = fileUri;
    }

    @Override
    public @NonNull
    String getAction() {
        return action;
    }

    @Override
    public @NonNull
    String getParameters() {
        return arg;
    }

    @Override
    public @NonNull
    String getResult() {
        // A missing result is reported through GetValueOrDefault with an empty default.
        return MiscUtil.GetValueOrDefault(result, "");
    }

    @Override
    public @NonNull
    State getState() {
        return state;
    }

    @Override
    public int hashCode() {
        // Hashes only creationTime and fileUri, which equals also compares, so equal uploads
        // always get equal hashes.
        return Objects.hash(creationTime, fileUri);
    }

    @Override
    public void retry() {
        FileTransferUtils.retryTransfer(this);
    }

    public void setFileTransferCallback(@Nullable FileTransferCallback callback) {
        this.fileTransferCallback.setCallback(callback);
    }

    @Override
    public @NonNull
    String toString() {
        return fileTransferCallback.toString();
    }

    @Override
    public boolean equals(Object o) {
        if(this == o)
            return true;
        if(!(o instanceof FileUpload))
            return false;
        FileUpload other = (FileUpload) o;
        // All four fields must match; state, result and callback are ignored, so a finished upload
        // still equals its unstarted twin.
        return this.creationTime == other.creationTime &&
                Objects.equals(this.action, other.action) &&
                Objects.equals(this.arg, other.arg) &&
                Objects.equals(this.fileUri, other.fileUri);
    }
}
