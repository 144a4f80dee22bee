/*
 * Runs file transfers one at a time over a single peer-to-peer connection. Callers enqueue
 * transfers, and a KCP client takes the head of the queue through createProcess, which makes it
 * the current FileTransferProcess. Queue and current-process access goes through one static
 * reentrant lock, so Size, GetFileTransfers and the cancel paths see the queue and the current
 * slot together. Start checks the link and, if it is down, fails any running transfer and starts
 * connect once. On success connect installs the client and schedules the next transfer; on failure
 * it cancels the whole queue. Await blocks callers on a ManualResetEvent kept in awaiters, which
 * releaseEvent disposes when takeCurrent(true) clears a transfer that has stopped running.
 */
package de.quadato.common.p2p;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ReleaseConfig;
import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.collections.concurrency.ConcurrentDoubleLinkedHashMap;
import de.quadato.common.collections.concurrency.ConcurrentLinkedHashMap;
import de.quadato.common.core.adapter.XTAdapter;
import de.quadato.common.core.log.Log;
import de.quadato.common.core.log.LogLevel;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.Awaiter;
import de.quadato.common.threading.ManualResetEvent;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.lupusec.AwaiterUtils;
import de.quadato.lupusec.ChannelKeyEquality;
import de.quadato.lupusec.FileTransferUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

import lombok.SneakyThrows;

public class FileTransferManager {

    /**
     * Debug builds log the "FTP" group at Info, and other builds silence it through the static
     * block below.
     */
    public static final LogLevel logLevel = ReleaseConfig.DEBUG ? LogLevel.Info : LogLevel.None;

    /**
     * Reentrant because locked methods call other locked ones, for example GetFileTransfers
     * calling GetCurrent, or cancelQueue calling GetFileTransfers.
     */
    public static final ReentrantLock lock = new ReentrantLock();
    public static final ConcurrentLinkedQueue<FileTransfer> queue = new ConcurrentLinkedQueue<>();
    /**
     * Holds only transfers that an Await call is currently waiting on; each entry is removed in
     * that call's finally block.
     */
    public static final ConcurrentLinkedHashMap<FileTransfer, Awaiter> awaiters = new ConcurrentDoubleLinkedHashMap<>();
    public static final AtomicReference<FileTransferProcess> currentProcess = new AtomicReference<>();

    static {
        LogLevel.SetGroupLevel("FTP", logLevel);
    }

    /**
     * iceConnection and ftpClient are set together by connect, and are cleared together on a
     * failed connect or in onConnectionClosed.
     */
    public static IceConnection iceConnection;
    public static KcpFtpClient ftpClient;
    /**
     * True while a connect attempt runs; Start uses getAndSet on it so that only one attempt is
     * launched at a time.
     */
    public static final AtomicBoolean connecting = new AtomicBoolean();

    /**
     * SetNotifyingStep keeps this within 1 to 20.
     */
    public static int notifyingStep = 5;

    @Nullable
    public static String Await(FileTransfer transfer) {
        return Await(transfer, -1);
    }

    @Nullable
    public static String Await(FileTransfer transfer, long timeout) {
        if(transfer == null)
            throw new IllegalArgumentException("transfer is null");
        // A transfer in state None that is not queued is started here, so Await can be called
        // without Start. Finished or Error returns at once, and any other state goes straight to
        // waiting.
        switch(transfer.getState()) {
            case None: {
                boolean queued;
                lock.lock();
                try {
                    queued = queue.contains(transfer);
                } finally {
                    lock.unlock();
                }
                if(!queued)
                    Start(transfer);
                break;
            }
            case Finished:
            case Error: {
                return transfer.getResult();
            }
        }
        final ConcurrentLinkedHashMap<FileTransfer, Awaiter> awaiters = FileTransferManager.awaiters;
        // A second waiter reuses the first waiter's awaiter and waits on it without a timeout, so
        // the timeout applies only to the waiter that registered the event.
        Awaiter awaiter = awaiters.get(transfer);
        if(awaiter != null) {
            AwaiterUtils.awaitForever(awaiter);
        }
        else {
            // The event is registered so that releaseEvent can find and dispose it.
            // Try-with-resources closes it when the wait ends.
            try (ManualResetEvent event = new ManualResetEvent()) {
                awaiters.put(transfer, event);
                AwaiterUtils.awaitTimeout(event, timeout);
            } catch (Exception e) {
                // Catching InterruptedException clears the thread's interrupt flag, so it is set
                // again here. Other exceptions are swallowed and the current result is returned.
                if(e instanceof InterruptedException)
                    Thread.currentThread().interrupt();
            } finally {
                awaiters.remove(transfer);
            }
        }
        // After a timeout the transfer may still be running, so this may not be its final result.
        return transfer.getResult();
    }

    @Nullable
    public static FileTransfer CancelCurrent() {
        // Passing false only reads the current transfer; the current slot keeps its process.
        FileTransfer transfer = takeCurrent(false);
        if(transfer != null)
            transfer.cancel();
        return transfer;
    }

    @NonNull
    public static ReadOnlyCollection<FileTransfer> CancelAll() {
        // The snapshot is taken before cancelling, so the returned collection lists the affected
        // transfers with the current one first.
        ReadOnlyCollection<FileTransfer> transfers = GetFileTransfers();
        if(transfers.size() > 0)
            cancelQueue("Canceled all transfers");
        return transfers;
    }

    @NonNull
    public static ReadOnlyCollection<FileTransfer> GetFileTransfers() {
        List<FileTransfer> transfers;
        lock.lock();
        try {
            // The queue is copied in order and the current transfer is put at index 0; for
            // example, current A with queue [B, C] gives [A, B, C].
            transfers = new ArrayList<>(queue);
            FileTransfer current = GetCurrent();
            if(current != null)
                transfers.add(0, current);
        } finally {
            lock.unlock();
        }
        return ReadOnlyCollection.fromIterable(transfers);
    }

    @IntRange(from = 1, to = 20)
    public static int GetNotifyingStep() {
        return notifyingStep;
    }

    public static void Retry(FileTransfer transfer) {
        // Only failed transfers are retried. takeCurrent(true) frees the slot if its transfer has
        // stopped running, and the transfer is started again unless it is still current or queued.
        if(transfer.getState() == FileTransfer.State.Error) {
            takeCurrent(true);
            ReadOnlyCollection<FileTransfer> transfers = GetFileTransfers();
            if(!transfers.contains(transfer))
                Start(transfer);
        }
    }

    public static void SetNotifyingStep(@IntRange(from = 1, to = 20) int step) {
        // Out-of-range values are clamped rather than rejected: 0 becomes 1, 25 becomes 20, and 7
        // stays 7.
        step = Math.min(20, Math.max(1,step));
        if(step != notifyingStep) {
            notifyingStep = step;
        }
    }

    @IntRange(from = 0)
    public static int Size() {
        lock.lock();
        try {
            int current = 0;
            // The running process counts as one entry, on top of the queued transfers.
            if(currentProcess.get() != null)
                current++;
            return queue.size() + current;
        } finally {
            lock.unlock();
        }
    }

    public static void Start(FileTransfer transfer) {
        if(transfer == null)
            throw new IllegalArgumentException("value is null");
        // A client opened for a profile other than the active user is closed, so that the connect
        // below uses the current user.
        if(ftpClient != null && !Objects.equals(ftpClient.getKey().getProfile(),
                ProfilesManager.GetActiveUser()))
        {
            try {
                ftpClient.close();
            } catch (IOException ignored) { }
            ftpClient = null;
        }
        // The transfer is enqueued before the connection check, so a later connect or the client's
        // next-transfer call can find it.
        enqueue(transfer);
        // If any part of the link is missing or dead, a transfer still marked current cannot
        // finish, so it is failed. Then connect runs asynchronously unless an attempt is already
        // in progress.
        if(iceConnection == null || !iceConnection.isConnected() ||
                ftpClient == null || !ftpClient.isConnected() || ftpClient.isClosed())
        {
            final FileTransfer current = GetCurrent();
            if(current != null) {
                Log.v("FTP", "No connection, but still a transfer running. Canceling...");
                FileTransferUtils.failTransfer(current, new IceFtpException("The connection was lost."));
            }
            if(!connecting.getAndSet(true))
                Async.Start(FileTransferManager::connect);
        }
        else {
            // When the link is up, the client is asked asynchronously to pick up the next queued
            // transfer.
            Async.Start(ftpClient::startNextFileTransfer);
        }
    }

    public static void cancelTransfer(@NonNull FileTransfer transfer) {
        lock.lock();
        try {
            // A running transfer is failed through its process by setError, and a queued one is
            // removed and failed directly. Any other transfer is only logged.
            final FileTransferProcess currentProcess = getProcess();
            if(currentProcess != null && transfer.equals(currentProcess.getTransfer()))
                setError(
                        new CancellationException(
                                transfer.getClass().getSimpleName() + " was canceled by user"));
            else {
                if(queue.remove(transfer))
                    FileTransferUtils.failTransfer(transfer, new CancellationException(
                            transfer.getClass().getSimpleName() + " was canceled by user"));
                else
                    Log.w("FTP", transfer.getClass().getSimpleName() +
                            " was not in queue.");
            }
        } finally {
            lock.unlock();
        }
    }

    public static void cancelQueue(@NonNull String reason) {
        lock.lock();
        try {
            FileTransferProcess currentProcess = getProcess();
            FileTransfer current = currentProcess == null ? null : currentProcess.getTransfer();
            // The snapshot lists the current transfer first and then the queued ones.
            final ReadOnlyCollection<FileTransfer> transfers = GetFileTransfers();
            final IceFtpException error = new IceFtpException(reason);
            // The running transfer receives the error through its process. Queued transfers are
            // failed with it before the clear below.
            for(FileTransfer transfer : transfers)
                if(FileTransferUtils.isSameTransfer(current, transfer)) {
                    if(currentProcess != null)
                        currentProcess.setError(error);
                    else
                        Log.e("FTP", "Current FileTransferProcess not found!");
                }
                else
                    FileTransferUtils.failTransfer(transfer, error);
            queue.clear();
        }
        catch (Exception e) {
            // Exceptions are printed and swallowed, so callers such as connect and
            // onConnectionClosed continue and the finally block still releases the lock.
            e.printStackTrace();
        }
        finally {
            lock.unlock();
        }
    }

    @SneakyThrows
    public static void connect() {
        IceConnection connection = null;
        try {
            // A connection is tried only for a logged-in, originally-P2P profile with no adapter
            // error; otherwise control falls through to the failure path below.
            if(ProfilesManager.IsLoggedIn() &&
                    ProfilesManager.IsOriginallyP2P() &&
                    !XTAdapter.HasError())
            {
                connection = ICE4J.ConnectFileTransfer(ProfilesManager.GetActiveUser(), 100000, null);
                // The connection is accepted only if it is connected, has no recorded exception
                // and yields a client. The static fields are assigned only after all three checks
                // pass.
                if(connection != null && connection.isConnected() && connection.getException() == null) {
                    final KcpFtpClient client = connection.createKcpFtpClient();
                    if(client != null) {
                        ftpClient = client;
                        iceConnection = connection;
                        // The next queued transfer is started from a delayed task, and the return
                        // skips the failure path.
                        Async.StartDelayed(client::startNextFileTransfer, 100);
                        return;
                    }
                }
            }
            // Failure path: a half-open connection is closed, both fields are cleared, and every
            // queued or running transfer is failed so that its waiters can return.
            if(connection != null) {
                try {
                    connection.close();
                } catch (IOException ignored) { }
            }
            iceConnection = null;
            ftpClient = null;
            cancelQueue("The connection could not have been established.");
        }
        finally {
            // Cleared in finally so that a later Start can try again even if this attempt threw.
            connecting.set(false);
        }
    }

    public static void logQueue() {
        if(!ReleaseConfig.DEBUG)
            return;
        final ReadOnlyCollection<FileTransfer> transfers = GetFileTransfers();
        if(transfers.size() == 0) {
            Log.i("FTP", "Current: none");
        } else {
            final FileTransfer current = GetCurrent();
            // The first entry is shown as current only when it matches GetCurrent; queued entries
            // are then numbered from 1, and otherwise from 0.
            if (current != null && Objects.equals(transfers.get(0), current)) {
                Log.i("FTP", "Current: %s", String.valueOf(transfers.get(0)));
                Log.i("FTP", "Queue: %d items", transfers.size() - 1);
                if(transfers.size() > 1) {
                    for (int i = 1; i < transfers.size(); i++) {
                        Log.i("FTP", "%d:%s", i, String.valueOf(transfers.get(i)));
                    }
                }
            } else {
                Log.i("FTP", "Queue: %d items", transfers.size());
                if(transfers.size() > 0) {
                    for (int i = 0; i < transfers.size(); i++) {
                        Log.i("FTP", "%d:%s", i, String.valueOf(transfers.get(i)));
                    }
                }
            }
        }
    }

    public static void enqueue(@NonNull FileTransfer transfer) {
        lock.lock();
        try {
            queue.add(transfer);
        } finally {
            lock.unlock();
        }
    }

    @Nullable
    public static FileTransfer takeCurrent(boolean removeFinished) {
        lock.lock();
        try {
            final FileTransferProcess currentProcess = getProcess();
            FileTransfer result = null;
            if (currentProcess != null) {
                if (removeFinished) {
                    switch (currentProcess.getTransfer().getState()) {
                        case None:
                        case Started:
                            result = currentProcess.getTransfer();
                            break;
                        default: {
                            // a transfer that is no longer running frees the slot and releases its awaiters
                            FileTransfer finished = currentProcess.getTransfer();
                            FileTransferManager.currentProcess.set(null);
                            FileTransferManager.releaseEvent(finished);
                            break;
                        }
                    }
                } else
                    result = currentProcess.getTransfer();
            }
            return result;
        } finally {
            lock.unlock();
        }
    }

    @Nullable
    public static FileTransfer GetCurrent() {
        return takeCurrent(false);
    }

    @Nullable
    public static FileTransferProcess getProcess() {
        lock.lock();
        try {
            return currentProcess.get();
        } finally {
            lock.unlock();
        }
    }

    @Nullable
    public static FileTransferProcess createProcess(@NonNull KcpFtpClient client) {
        lock.lock();
        try {
            FileTransferProcess process = null;
                // A process is created only when no transfer is current and the queue is not
                // empty, taking its head. Checking and setting under the lock keeps two callers
                // from both starting a transfer.
                if(GetCurrent() == null) {
                    if(queue.size() > 0) {
                        process = new FileTransferProcess(client, queue.poll());
                        currentProcess.set(process);
                    }
                }
            return process;
        } finally {
            lock.unlock();
        }
    }

    @Nullable
    public static ChannelKey getConnectionKey() {
        // Returns null unless both the ICE connection and the client are live.
        if (iceConnection == null || !iceConnection.isConnected() || ftpClient == null ||
                !ftpClient.isConnected() || ftpClient.isClosed())
            return null;
        return iceConnection.getKey();
    }

    @SneakyThrows
    public static void onConnectionClosed(@NonNull ChannelKey key) {
        final ChannelKey connectionChannelKey = getConnectionKey();
        Log.d("FTP", FileTransferManager.class.getSimpleName() + "::OnConnectionClosed invoked");
        Log.d("FTP", FileTransferManager.class.getSimpleName() + ": %s", String.valueOf(connectionChannelKey));
        Log.d("FTP", IceConnection.class.getSimpleName() + ": %s", String.valueOf(key));
        // Closing events for any channel other than the live one are ignored, so a stale
        // connection closing does not tear down the current one.
        if (!ChannelKeyEquality.channelKeysEqual(connectionChannelKey, key))
            return;
        Log.d("FTP", FileTransferManager.class.getSimpleName() + " is closing its client...");
        if (ftpClient != null) {
            try {
                ftpClient.close();
            } catch (IOException ignored) { }
            ftpClient = null;
        }
        if (iceConnection != null) {
            try {
                iceConnection.close();
            } catch (IOException ignored) { }
            iceConnection = null;
        }
        Log.d("FTP", FileTransferManager.class.getSimpleName() + " is clearing its queue...");
        // Closing the link does not fail transfers by itself, so the queue and the running
        // transfer are failed here.
        cancelQueue("The connection has been closed.");
        logQueue();
    }

    public static void setError(@NonNull Exception e) {
        // The exception is wrapped unless it is already an IceFtpException, so the process always
        // receives that type.
        IceFtpException error = e instanceof IceFtpException ? (IceFtpException) e :
                                new IceFtpException(e);
        final FileTransferProcess process = getProcess();
        if(process != null)
            process.setError(error);
        else {
            // With no running process, the error is dropped and only logged along with the queue.
            Log.w("FTP", "\"SetError\" invoked, put no process currently running");
            logQueue();
        }
    }

    public static void setProgress(int progress) {
        final FileTransferProcess process = getProcess();
        if (process != null) {
            process.setProgress(progress);
        }
    }

    public static void updateProcess() {
        final FileTransferProcess process = getProcess();
        if (process != null) {
            process.update();
        }
    }

    /**
     * Only a ManualResetEvent is disposed, and the map entry stays until the matching Await call
     * removes it in its finally block.
     */
    public static void releaseEvent(@NonNull FileTransfer transfer) {
        lock.lock();
        try {
            Awaiter awaiter = awaiters.get(transfer);
            if(awaiter instanceof ManualResetEvent)
                ((ManualResetEvent) awaiter).dispose();
        } finally {
            lock.unlock();
        }
    }
}
