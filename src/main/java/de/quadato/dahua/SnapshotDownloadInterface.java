package de.quadato.dahua;

import com.company.NetSDK.NET_RECORDFILE_INFO;

import java.io.File;

/**
 * Implemented by snapshot views: the starting-snapshot flag stays true while a download runs, and
 * startQueuedIfExists launches the next waiting download once the current one finishes.
 */
public interface SnapshotDownloadInterface {
    /**
     * shows a response message for the user on clicking on a snapshot
     */
    void showErrorForShowMode();

    /**
     * Should become false when the file has been downloaded
     *
     * @param finished specifies if the downloading job has finished already
     */
    void setStartingSnapshot(boolean finished);

    /**
     * Is true as long as the download job is running
     *
     * @return true if image is currently loading
     */
    boolean getStartingSnapshot();

    /**
     * Shows the image of the snapshot task
     *
     * @param fileToShow the downloaded file on the hard disk
     * @param nni info about the snapshot
     * @return true if the file is really drawn
     */
    boolean showImageFromFile(File fileToShow, NET_RECORDFILE_INFO nni);

    /**
     * Starts the next downloading task if are waiting in queue
     * @return true if there was someone in the waiting queue, else false
     */
    boolean startQueuedIfExists();
}
