/*
 * Wraps a KCP-over-UDP client built from an ICE connection in one of three roles fixed at
 * construction. A stream client pipes received bytes into a KcpInputStream and writes through a
 * KcpOutputStream. A file transfer client feeds packets to the current FileTransferProcess and
 * starts queued transfers from FileTransferManager one at a time. A plain client parses each
 * packet as JSON for a callback. Clients owning an AsyncHandler send an XMPP keep-alive every 30
 * seconds until closed, and close and dispose each run at most once, guarded by separate flags.
 */
package de.quadato.common.p2p;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ReleaseConfig;
import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.core.log.Log;
import de.quadato.common.p2p.kcp4udp.KcpClient24;
import de.quadato.common.p2p.kcp4udp.KcpOnUdp;
import de.quadato.common.p2p.xmpp.AsyncRequestCallback;
import de.quadato.common.p2p.xmpp.XMPPAdapter;
import de.quadato.common.stream.AutoClosableOutputStream;
import de.quadato.common.stream.TimeoutInputStream;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.AsyncHandler;
import de.quadato.common.threading.BusDispatcher;
import de.quadato.common.types.PersistentSettings;
import de.quadato.common.types.profile.ProfilesManager;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

class KcpClient24Implementation
        extends KcpClient24
        implements CombinedKcpClient, FileTransferClient, ChannelKeyOwner {

    /**
     * Shared by every client's keep-alive request; failures go to onRequestError, which discards
     * them.
     */
    public final static AsyncRequestCallback keepAliveCallback = (profile, e) -> onRequestError(profile, e);
    /**
     * Process-wide counter that keeps keep-alive UIDs distinct across all clients, e.g. if the
     * counter stands at 2, the next keep-alive on channel 7 gets UID KEEPALIVE#7-3.
     */
    public final static AtomicInteger keepAliveCounter = new AtomicInteger(0);
    public final ChannelKey key;

    /**
     * The two streams and ignoreData are set only for stream clients and are null in the other
     * roles.
     */
    public final KcpOutputStream outputStream;
    public final KcpInputStream inputStream;
    public final AtomicBoolean ignoreData;
    public final boolean fileTransfer;
    /**
     * Non-null for file transfer clients, and for plain clients when
     * PersistentSettings.GetDowngrade() holds; its presence enables the keep-alive loop and is
     * checked in close.
     */
    public final AsyncHandler handler;
    /**
     * Runs the deferred sends of clients that are not file transfer clients; disposed in dispose.
     */
    public final BusDispatcher dispatcher;
    /**
     * The closed and disposed flags are independent; each guards the body of its own method so
     * that body runs once.
     */
    public final AtomicBoolean closed = new AtomicBoolean();
    public final AtomicBoolean disposed = new AtomicBoolean();
    /**
     * The transfer receiving data right now; it must be null between transfers for
     * startNextFileTransfer to begin another.
     */
    public final AtomicReference<FileTransferProcess> currentProcess = new AtomicReference<>();
    public KcpJsonClient.JsonReceiptCallback jsonReceiptCallback;
    public KcpJsonClient.ConnectionLostCallback connectionLostCallback;
    /**
     * Set on the first received packet and never cleared; isConnected relies on it for stream and
     * plain clients.
     */
    public volatile boolean receivedData;
    /**
     * A single Runnable instance, so removeCallbacks can find and drop the pending keep-alive
     * before re-posting or on close.
     */
    private final Runnable keepAliveTask = this::sendKeepAlive;

    public KcpClient24Implementation(@NonNull final IceConnectionImplementation ice,
                                     final boolean stream, final boolean fileTransfer)
            throws IOException, SecurityException {
        super(ice.getLocalEndpoint(), ice.getRemoteEndpoint(),
                ice.getCryptographyProvider(), ice.getCryptographyProvider());
        // KCP is configured before registering: 128 for both window sizes, a 1024-byte MTU, and a
        // timeout of 5_000. noDelay(0, 40, 0, 0) follows the usual KCP order of nodelay off, a 40
        // ms update interval, no fast resend and congestion control kept.
        this.wndSize(128, 128);
        this.setMtu(1024);
        this.noDelay(0, 40, 0, 0);
        this.setTimeout(5_000L);
        // Simulate UDP (packet delivery):
        this.setStream(false);
        this.register("KCP");
        this.key = ice.getIce().getKey();
        this.dispatcher = new BusDispatcher();
        this.fileTransfer = fileTransfer;
        // stream takes precedence when both stream and fileTransfer are true, and a plain client
        // with the downgrade setting gets a handler but no streams.
        if (stream) {
            this.outputStream = new KcpOutputStream(this);
            this.inputStream = new KcpInputStream(this);
            this.ignoreData = new AtomicBoolean();
            this.handler = null;
        } else if (fileTransfer) {
            this.outputStream = null;
            this.inputStream = null;
            this.ignoreData = null;
            this.handler = new AsyncHandler();
        } else if (PersistentSettings.GetDowngrade()) {
            this.outputStream = null;
            this.inputStream = null;
            this.ignoreData = null;
            this.handler = new AsyncHandler();
        } else {
            this.outputStream = null;
            this.inputStream = null;
            this.ignoreData = null;
            this.handler = null;
        }
        // The keep-alive loop begins on a background task that waits for the handler to be ready;
        // see KeepAliveRunnable.
        if (this.handler != null) {
            Async.Start(new KeepAliveRunnable(this));
        }
    }

    /**
     * Builds a file transfer client, connects it to the remote endpoint and starts it on the ICE
     * channel. A null ice throws IllegalArgumentException. An IOException from the constructor
     * yields null, while one from connect or start is logged and the already built instance is
     * still returned.
     */
    @Nullable
    public static KcpClient24Implementation createFileTransferClient(final IceConnectionImplementation ice) {
        if (ice == null) {
            throw new IllegalArgumentException("instance is null.");
        }
        KcpClient24Implementation ret = null;
        try {
            ret = new KcpClient24Implementation(ice, false, true);
            ret.connect(ice.getRemoteEndpoint());
            ret.start(ice.getChannel());
        } catch (IOException e) {
            Log.e("KCP", e);
        }
        return ret;
    }

    /**
     * Builds a JSON client without connecting it; connect and start happen later in setCallbacks,
     * after the callbacks are stored.
     */
    @Nullable
    public static KcpClient24Implementation createPlain(final IceConnectionImplementation ice) {
        if (ice == null) {
            throw new IllegalArgumentException("instance is null.");
        }
        KcpClient24Implementation ret = null;
        try {
            ret = new KcpClient24Implementation(ice, false, false);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Same sequence as createFileTransferClient, but for the stream role, and IOExceptions are
     * printed rather than logged.
     */
    @Nullable
    public static KcpClient24Implementation createStreamClient(final IceConnectionImplementation ice) {
        if (ice == null) {
            throw new IllegalArgumentException("instance is null.");
        }
        KcpClient24Implementation ret = null;
        try {
            ret = new KcpClient24Implementation(ice, true, false);
            ret.connect(ice.getRemoteEndpoint());
            ret.start(ice.getChannel());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Runs after a transfer finishes: it tries the next queued transfer, then closes the client
     * when XMPPAdapter.PauseIfActivityInBackground() returns true and the queue is empty.
     */
    private void startOrCloseNext() {
        startNextFileTransfer();
        if (XMPPAdapter.PauseIfActivityInBackground() && FileTransferManager.Size() == 0) {
            close();
        }
    }

    @Override
    public void close() {
        // getAndSet lets only one caller through, even under concurrency. The pending keep-alive
        // is removed and the handler disposed before the transport closes, and the lost-connection
        // callback fires last.
        if (!closed.getAndSet(true)) {
            Log.w(this, KcpClient.class.getSimpleName() + "::close invoked");
            if (this.handler != null) {
                this.handler.removeCallbacks(keepAliveTask);
                this.handler.dispose();
            }
            super.close();
            if (this.connectionLostCallback != null) {
                this.connectionLostCallback.onConnectionLost();
            }
        }
    }

    @Override
    public void dispose() {
        // Stream close errors are swallowed so the dispatcher and base disposal still run. This
        // method does not set closed.
        if (!disposed.getAndSet(true)) {
            try {
                if (this.inputStream != null) {
                    this.inputStream.close();
                }
                if (this.outputStream != null) {
                    this.outputStream.close();
                }
            } catch (Exception ignore) {
            }
            dispatcher.dispose();
            super.dispose();
        }
    }

    /**
     * Synchronized on the client, like startNextFileTransfer and size, so queueing and picking the
     * next transfer do not interleave.
     */
    @Override
    public synchronized void enqueue(FileTransfer fileTransfer) {
        FileTransferManager.enqueue(fileTransfer);
        startNextFileTransfer();
    }

    @Override
    public void fileTransferFinished() {
        // Has no effect on clients outside the file transfer role. currentProcess is cleared
        // before scheduling, because startNextFileTransfer only starts a transfer when it is null;
        // the next start runs on an Async task.
        if (this.fileTransfer) {
            FileTransferManager.logQueue();
            if (null == this.currentProcess.getAndSet(null)) {
                Log.i("FTP", "current was null!");
            }
            Async.Start(this::startOrCloseNext);
        }
    }

    @Override
    public boolean getIgnoreData() {
        // Non-stream clients have no flag and never ignore data.
        if (this.ignoreData != null) {
            return this.ignoreData.get();
        }
        return false;
    }

    @Override
    public void handleException(@NonNull KcpOnUdp kcpOnUdp, Throwable throwable) {
        // Any transport error closes the KcpOnUdp it came from.
        throwable.printStackTrace();
        kcpOnUdp.close();
    }

    @Override
    public void receiveData(@NonNull byte[] data) {
        // Set before dispatch, so even dropped packets count as activity for isConnected.
        this.receivedData = true;
        if (this.fileTransfer) {
            final FileTransferProcess localProcess = this.currentProcess.get();
            // Packets arriving while no process is current are dropped; only debug builds log
            // them.
            if (localProcess != null) {
                localProcess.receiveData(data);
            } else if (ReleaseConfig.DEBUG) {
                Log.w(this, this.getKey() + " | Undelivered data: %d bytes", data.length);
            }
        } else {
            if (this.inputStream != null) {
                // While ignoreData is set, stream bytes are discarded rather than buffered; a
                // failed pipe write closes the client.
                if (this.ignoreData.get()) {
                    return;
                }
                try {
                    this.inputStream.write(data);
                } catch (IOException e) {
                    e.printStackTrace();
                    close();
                }
            } else {
                if (this.jsonReceiptCallback != null) {
                    String json = null;
                    try {
                        // Each packet must hold one complete JSON object: the bytes decode with
                        // the platform default charset and are trimmed, and any parse failure
                        // closes the client.
                        json = new String(data).trim();
                        JSONObject object = new JSONObject(json);
                        this.jsonReceiptCallback.onReceive(object);
                    } catch (JSONException e) {
                        Log.e(this, json);
                        e.printStackTrace();
                        close();
                    }
                } else if (ReleaseConfig.DEBUG) {
                    Log.w(this, "Undelivered data: %d bytes", data.length);
                    try {
                        String msg = new String(data).trim();
                        Log.w(this, msg);
                    } catch (Exception inner) {
                        Log.e(this, inner);
                    }
                }
            }
        }
    }

    @Override
    public final void send(byte[] buffer, int offset, int size) {
        if (buffer == null) {
            throw new IllegalArgumentException("bytes is null");
        }
        // offset + size < 0 catches int overflow, e.g. offset 10 with size Integer.MAX_VALUE wraps
        // negative and would pass every other check.
        if (offset < 0 || offset > buffer.length || size < 0 || offset + size > buffer.length
                || offset + size < 0) {
            throw new IndexOutOfBoundsException();
        }
        if (size == 0) {
            return;
        }
        // The slice is copied because dispatcher sends run later, after the caller may have reused
        // the buffer; file transfers send the copy at once.
        byte[] bytes = new byte[size];
        System.arraycopy(buffer, offset, bytes, 0, size);
        if (this.fileTransfer) {
            sendData(bytes);
        } else {
            this.dispatcher.dispatchDeferred(() -> sendBytes(bytes), true);
        }
    }

    @Override
    public void setCallbacks(KcpJsonClient.JsonReceiptCallback receiptCallback,
                             KcpJsonClient.ConnectionLostCallback lostCallback) {
        // Completes setup for clients from createPlain. Callbacks are stored before connect and
        // start, so the first parsed message and a connection loss both find a receiver.
        this.jsonReceiptCallback = receiptCallback;
        this.connectionLostCallback = lostCallback;
        connect();
        start(this.key.getChannel());
    }

    @Override
    public void setIgnoreData(boolean val) {
        // No-op on non-stream clients.
        if (this.ignoreData != null) {
            this.ignoreData.set(val);
        }
    }

    @Override
    public synchronized void startNextFileTransfer() {
        if (this.fileTransfer) {
            FileTransferManager.logQueue();
            Log.d("FTP", "startNextFileTransfer() invoked");
            final FileTransferProcess localProcess = this.currentProcess.get();
            final FileTransfer pendingCurrent = FileTransferManager.takeCurrent(true);
            // A transfer starts only when no process is current and
            // FileTransferManager.takeCurrent(true) returns null; otherwise this only logs which
            // one blocked it. If createProcess returns null, nothing starts and currentProcess
            // stays null.
            if (localProcess == null && pendingCurrent == null) {
                FileTransferProcess nextTransfer = FileTransferManager.createProcess(this);
                if (nextTransfer != null) {
                    Log.i("FTP", "starting next: %s", String.valueOf(nextTransfer.getTransfer()));
                    this.currentProcess.set(nextTransfer);
                    nextTransfer.start();
                }
            } else {
                if (pendingCurrent != null) {
                    Log.i("FTP", "pendingCurrent != null");
                } else {
                    Log.i("FTP", "localProcess != null");
                }
            }
            FileTransferManager.logQueue();
        }
    }

    public final void sendKeepAlive() {
        // Runs only while the transport is running and the client is open; a closed client ends
        // the loop by not re-posting.
        if (this.isRunning() && !this.closed.get()) {
            final String token = XMPPAdapter.VerifyToken();
            // A request goes out only for non-P2P profiles, or for a file transfer client with
            // queued transfers. Exceptions while building or sending are swallowed so rescheduling
            // still happens.
            if (!ProfilesManager.IsP2P() || (this.fileTransfer && FileTransferManager.Size() > 0)) {
                JSONObject stateCaptureMessage = new JSONObject();
                try {
                    stateCaptureMessage.put("UID", "KEEPALIVE#" + this.key.getChannel() + "-"
                            + keepAliveCounter.incrementAndGet());
                    stateCaptureMessage.put("action", "jcmd/keep_alive_p2p");
                    stateCaptureMessage.put("channel", this.key.getChannel());
                    stateCaptureMessage.put("token", token);
                    XMPPAdapter.SendAsync(this.key.getProfile(), stateCaptureMessage,
                            !fileTransfer, XMPPAdapter.DEFAULT_TIMEOUT, keepAliveCallback);
                } catch (Throwable ignore) {
                }
            }
            if (!this.closed.get()) {
                // Removing before posting keeps at most one pending keepAliveTask on the handler.
                this.handler.removeCallbacks(keepAliveTask);
                this.handler.postDelayed(keepAliveTask, 30_000);
            }
        }
    }

    @Override
    public boolean send(JSONObject object) {
        // Serializes with the platform default charset and sends at once, bypassing the
        // dispatcher. Returns false for null or any exception, and true once sendData returns.
        if (object != null) {
            try {
                final byte[] json = object.toString().getBytes();
                sendData(json);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Static accessors used by KeepAliveRunnable to reach the handler and the keep-alive.
     */
    public static AsyncHandler getHandler(KcpClient24Implementation client) {
        return client.handler;
    }

    public static void keepAlive(KcpClient24Implementation client) {
        client.sendKeepAlive();
    }

    public static void onRequestError(String profile, Exception e) {
        // Silently ignore
    }

    @NonNull
    @Override
    public ReadOnlyCollection<FileTransfer> getFileTransfers() {
        return FileTransferManager.GetFileTransfers();
    }

    /**
     * Null unless the client was built in the stream role.
     */
    @NonNull
    @Override
    public TimeoutInputStream getInputStream() {
        return inputStream;
    }

    @NonNull
    @Override
    public ChannelKey getKey() {
        return key;
    }

    /**
     * Null unless the client was built in the stream role.
     */
    @NonNull
    @Override
    public AutoClosableOutputStream getOutputStream() {
        return outputStream;
    }

    /**
     * Reflects the transport's running state, not the closed flag set by close.
     */
    @Override
    public boolean isClosed() {
        return !super.isRunning();
    }

    @Override
    public boolean isConnected() {
        // File transfer clients count as connected while open; stream and plain clients only after
        // their first packet.
        return !this.closed.get() && (this.fileTransfer || this.receivedData);
    }

    @Override
    public synchronized int size() {
        return FileTransferManager.Size();
    }

    private void sendBytes(byte[] bytes) {
        sendData(bytes);
    }

    /**
     * Delays the first keep-alive. It posts only when the client has a handler and awaitReadiness
     * returns true, then calls sendKeepAlive after 30_000, which re-posts itself from then on.
     */
    public static class KeepAliveRunnable implements Runnable {
        public final KcpClient24Implementation client;

        public KeepAliveRunnable(KcpClient24Implementation client) {
            this.client = client;
        }

        @Override
        public void run() {
            if (this.client != null && getHandler(this.client) != null
                    && getHandler(this.client).awaitReadiness()) {
                getHandler(this.client).postDelayed(() -> keepAlive(this.client), 30_000);
            }
        }
    }
}
