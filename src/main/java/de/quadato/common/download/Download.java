/*
 * Declares the operations a file download exposes: starting, aborting, waiting, progress callbacks
 * and its result.
 */
package de.quadato.common.download;

import androidx.annotation.Nullable;

import java.io.File;

public interface Download {

    File getFile();

    String getUrl();

    boolean isComplete();

    void setCallback(@Nullable ProgressCallback callback);

    void abort();

    boolean download(String url);

    boolean download(String url, String user, String pass);

    void waitForCompletition();
}
