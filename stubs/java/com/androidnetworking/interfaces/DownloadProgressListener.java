/*
 * Stand-in for com.androidnetworking.interfaces.DownloadProgressListener (Fast Android
 * Networking), which no registry here serves: told how many bytes of a download have arrived.
 */
package com.androidnetworking.interfaces;

public interface DownloadProgressListener {
    void onProgress(long bytesDownloaded, long totalBytes);
}
