/*
 * Receives a download's progress fraction on the UI thread.
 */
package de.quadato.common.download;

public interface ProgressCallback {

    void onDownloadProgressChanged(float progress);
}
