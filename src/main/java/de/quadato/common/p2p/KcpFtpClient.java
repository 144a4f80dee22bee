package de.quadato.common.p2p;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import de.quadato.common.collections.ReadOnlyCollection;

/**
 * Special KCP client, which is used for file transfer, extends non-blocking
 * {@link KcpClient}.
 */
public interface KcpFtpClient extends KcpClient, FileTransferClient, ChannelKeyOwner {

    /**
     * Adds a {@link FileTransfer} to the queue of {@code KcpFtpClient}.
     *
     * @param fileTransfer The transfer to enqueue.
     */
    void enqueue(FileTransfer fileTransfer);

    /**
     * Called when the running transfer ends so the next queued one can start.
     */
    @Override
    void fileTransferFinished();

    /**
     * Returns a collection of transmissions currently stored in the queue.
     *
     * @return A collection of all cached {@code FileTransfer} instances.
     */
    @NonNull
    ReadOnlyCollection<FileTransfer> getFileTransfers();

    @NonNull
    @Override
    ChannelKey getKey();

    /**
     * Sends length bytes of bytes, starting at offset.
     */
    @Override
    void send(byte[] bytes, int offset, int length);

    /**
     * Gets the current number of {@link FileTransfer}s stored in the queue.
     *
     * @return The occupied size of the {@code KcpFtpClient} queue.
     */
    @IntRange(from = 0)
    int size();

    /**
     * Starts the next queued transfer unless one is already running.
     */
    @Override
    void startNextFileTransfer();
}
