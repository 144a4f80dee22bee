/*
 * A KCP-over-UDP client built from an ICE connection's socket, endpoints and cryptography
 * provider, running in one of three modes fixed at construction. In stream mode, received bytes
 * feed an input stream. In file-transfer mode, they go to the current process taken from the
 * shared FileTransferManager queue. In plain mode, each datagram is parsed as a JSON object for a
 * callback. Outgoing bytes are sent directly in file-transfer mode and through a BusDispatcher
 * otherwise. An AsyncHandler, when present, drives a 30-second XMPP keep-alive; close and dispose
 * each run their bodies once.
 */
package de.quadato.common.p2p;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ReleaseConfig;
import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.core.log.Log;
import de.quadato.common.p2p.kcp4udp.KcpClient19;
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

class KcpClient19Implementation extends KcpClient19 implements CombinedKcpClient, FileTransferClient, ChannelKeyOwner {

    /**
     * Shared by every instance; keep-alive results go to onKeepAliveError, which ignores them.
     */
    public static final AsyncRequestCallback keepAliveCallback = (State, Response) -> KcpClient19Implementation.onKeepAliveError(State, Response);
    /**
     * Static, so numbering continues across all clients: the third keep-alive sent by any client
     * on channel "abc" gets UID "KEEPALIVE#abc-3".
     */
    public static final AtomicInteger keepAliveCounter = new AtomicInteger(0);

    /**
     * getAndSet makes the close and dispose bodies run once, even under repeated or concurrent
     * calls.
     */
    public final AtomicBoolean     closed = new AtomicBoolean(),
            disposed = new AtomicBoolean();

    /**
     * Set by startNextFileTransfer and cleared by fileTransferFinished; while it is non-null, no
     * other process is started.
     */
    public final AtomicReference<FileTransferProcess> currentProcess = new AtomicReference<FileTransferProcess>();

    public final ChannelKey channelKey;
    public final BusDispatcher dispatcher;
    public final KcpOutputStream outputStream;
    public final KcpInputStream inputStream;
    public final boolean fileTransferMode;
    /**
     * Non-null only in stream mode; when true, receiveData drops incoming bytes instead of writing
     * them to inputStream.
     */
    public final AtomicBoolean ignoreData;

    /**
     * Null unless in file-transfer mode, or in plain mode with the downgrade setting on; only then
     * does the keep-alive run.
     */
    public final AsyncHandler asyncHandler;

    /**
     * In stream and plain modes, isConnected stays false until the first datagram sets this.
     */
    public volatile boolean receivedData;

    private final Runnable keepAliveTask = this::sendKeepAlive;

    public KcpJsonClient.ConnectionLostCallback connectionLostCallback;
    public KcpJsonClient.JsonReceiptCallback jsonReceiptCallback;

    public KcpClient19Implementation(@NonNull IceConnectionImplementation ice, boolean streamMode, boolean fileTransferMode) throws IOException, SecurityException {
        super(ice.getUdpSocket(),
                ice.getLocalEndpoint(),
                ice.getRemoteEndpoint(),
                ice.getCryptographyProvider(),
                ice.getCryptographyProvider());

        // Tuning is applied to the base client before register and before any start call.
        super.wndSize(128, 128);
        super.setMtu(1024);
        super.noDelay(0, 40, 0, 0);
        super.setTimeout(5 * 1000);
        super.setStream(false);

        this.register("KCP");

        this.channelKey = ice.getIce().getKey();

        this.dispatcher = new BusDispatcher();
        this.fileTransferMode = fileTransferMode;
        // streamMode takes precedence over fileTransferMode; the remaining fields are null when
        // their mode does not use them.
        if (streamMode) {
            outputStream = new KcpOutputStream(this);
            inputStream = new KcpInputStream(this);
            ignoreData = new AtomicBoolean();
            asyncHandler = null;
        } else if (fileTransferMode) {
            inputStream = null;
            outputStream = null;
            ignoreData = null;
            asyncHandler = new AsyncHandler();
        } else {
            inputStream = null;
            outputStream = null;
            ignoreData = null;
            asyncHandler = PersistentSettings.GetDowngrade() ? new AsyncHandler() : null;
        }

        // KeepAliveRunnable waits for the handler, then schedules the first keep-alive;
        // sendKeepAlive reschedules each later one.
        if (asyncHandler != null) Async.Start(new KeepAliveRunnable(this));
    }

    @Nullable
    public static KcpClient19Implementation createSendClient(IceConnectionImplementation Instance) {
        if (Instance == null) throw new IllegalArgumentException("instance is null.");
        KcpClient19Implementation Result = null;
        try {
            Result = new KcpClient19Implementation(Instance, false, true);
            Result.start(Instance.getChannel());

           Result.startNextFileTransfer();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return Result;
    }

    @Nullable
    public static KcpClient19Implementation createPlainClient(IceConnectionImplementation Instance) {
        if (Instance == null) throw new IllegalArgumentException("instance is null.");
        KcpClient19Implementation Result = null;
        try {
            Result = new KcpClient19Implementation(Instance, false, false);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Result;
    }

    @Nullable
    public static KcpClient19Implementation createReceiveClient(IceConnectionImplementation Instance) {
        if (Instance == null) throw new IllegalArgumentException("instance is null.");

        KcpClient19Implementation Result = null;
        try {
            Result = new KcpClient19Implementation(Instance, true, false);
            Result.start(Instance.getChannel());

        } catch (IOException e) {
            e.printStackTrace();
        }

        return Result;
    }

    /**
     * Runs after a transfer ends: it first tries the next transfer, then closes only if the app is
     * paused in the background and the queue is empty.
     */
    private void checkBackgroundClose() {
        startNextFileTransfer();
        if (XMPPAdapter.PauseIfActivityInBackground()) {
            if (FileTransferManager.Size() == 0) {
                close();
            }
        }
    }
    @Override
    public void close() {
        // Removes the pending keep-alive and disposes its handler before closing the base, then
        // reports the loss once.
        if (!closed.getAndSet(true)) {
            if (asyncHandler != null) {
                asyncHandler.removeCallbacks(keepAliveTask);
                asyncHandler.dispose();
            }
            super.close();
            if (connectionLostCallback != null) connectionLostCallback.onConnectionLost();
        }
    }

    @Override
    public void dispose() {
        // Stream close errors are swallowed so that the dispatcher and base are still disposed;
        // close is not called from here.
        if (!disposed.getAndSet(true)) {
            try {
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
            } catch (Exception e) {
            }
            dispatcher.dispose();
            super.dispose();
        }
    }

    @Override
    public synchronized void enqueue(FileTransfer Transfer) {
        FileTransferManager.enqueue(Transfer);
        startNextFileTransfer();
    }

    @Override
    public void fileTransferFinished() {
        // Clearing the current process lets checkBackgroundClose start the next one, off the
        // caller's thread.
        if (fileTransferMode) {
            FileTransferManager.logQueue();
            FileTransferProcess Current = currentProcess.getAndSet(null);
            if (Current == null) Log.i("FTP", "current was null!");
            Async.Start(() -> checkBackgroundClose());
        }
    }

    @Override
    public boolean getIgnoreData() {
        if (ignoreData != null) return ignoreData.get();
        else
            return false;
    }

    @Override
    public void handleException(@NonNull KcpOnUdp Handler, Throwable exception) {
        exception.printStackTrace();
        Handler.close();
    }

    @Override
    public void receiveData(@NonNull byte[] Data) {
        receivedData = true;
        if (fileTransferMode) {
            FileTransferProcess Process = currentProcess.get();
            if (Process != null) Process.receiveData(Data);
            else {
                if (ReleaseConfig.DEBUG)
                    Log.w(this, getKey() + " | Undelivered data: %d bytes", Data.length);

            }
        } else if (inputStream != null) {
            if (ignoreData.get()) return;
            try {
                // A failed write closes the whole client.
                inputStream.write(Data);
            } catch (IOException e) {
                e.printStackTrace();
                close();
            }
        } else if (jsonReceiptCallback != null) {
            String Line = null;
            try {
                // Each datagram must hold one complete JSON object, decoded in the platform
                // default charset and trimmed; a parse failure logs the text and closes the
                // client.
                Line = new String(Data).trim();
                jsonReceiptCallback.onReceive(new JSONObject(Line));
            } catch (JSONException e) {
                Log.e(this, Line);
                e.printStackTrace();
                close();
            }
        } else {
            if (ReleaseConfig.DEBUG) {
                Log.w(this, "Undelivered data: %d bytes", Data.length);
                try {
                    Log.w(this, new String(Data).trim());
                } catch (Exception e) {
                    Log.e(this, e);
                }
            }
        }
    }

    @Override
    public final void send(byte[] Bytes, int Offset, int Length) {
        if (Bytes == null) throw new IllegalArgumentException("bytes is null");
        if (Offset < 0 || Offset > Bytes.length || Length < 0 || Offset + Length > Bytes.length || Offset + Length < 0)
            throw new IndexOutOfBoundsException();

        if (Length == 0) return;

        // The copy lets the caller reuse its buffer while a deferred dispatch is still pending.
        byte[] Copy = new byte[Length];

        System.arraycopy(Bytes, Offset, Copy, 0, Length);

        // File-transfer mode sends on the caller's thread; other modes queue the send on the
        // dispatcher.
        if (fileTransferMode) sendData(Copy);
        else
            dispatcher.dispatchDeferred(() -> sendRaw(Copy), true);
    }

    @Override
    public void setCallbacks(KcpJsonClient.JsonReceiptCallback JsonCallback, KcpJsonClient.ConnectionLostCallback ConnectionLostCallback) {
        jsonReceiptCallback = JsonCallback;
        connectionLostCallback = ConnectionLostCallback;
        start(channelKey.getChannel());
    }

    @Override
    public void setIgnoreData(boolean Ignore) {
        if (ignoreData != null) ignoreData.set(Ignore);
    }

    @Override
    public synchronized void startNextFileTransfer() {
        if (fileTransferMode) {
            FileTransferManager.logQueue();
            Log.d("FTP", "startNextFileTransfer() invoked");
            FileTransferProcess Process = currentProcess.get();
            FileTransfer PendingCurrent = FileTransferManager.takeCurrent(true);
            if (Process == null && PendingCurrent == null) {
                Process = FileTransferManager.createProcess(this);
                if (Process != null) {
                    Log.i("FTP", "starting next: %s", String.valueOf(Process.getTransfer()));
                    currentProcess.set(Process);
                    Process.start();
                }
            } else if (PendingCurrent != null) Log.i("FTP", "pendingCurrent != null");
            else Log.i("FTP", "localProcess != null");
            FileTransferManager.logQueue();
        }
    }

    /**
     * Does nothing once the client has stopped or closed. A message is sent only outside a P2P
     * profile, or in file-transfer mode with queued transfers, and send errors are ignored.
     */
    public final void sendKeepAlive() {
        if (isRunning() && !closed.get()) {

            String Token = XMPPAdapter.VerifyToken();
            if (!ProfilesManager.IsP2P() || (fileTransferMode && FileTransferManager.Size() > 0)) {
                JSONObject Command = new JSONObject();

                try {
                    Command.put("UID", "KEEPALIVE#" + getKey().getChannel() + "-" + keepAliveCounter.incrementAndGet());
                    Command.put("action", "jcmd/keep_alive_p2p");
                    Command.put("channel", getKey().getChannel());
                    Command.put("token", Token);
                    XMPPAdapter.SendAsync(getKey().getProfile(), Command, !fileTransferMode, XMPPAdapter.DEFAULT_TIMEOUT, keepAliveCallback);

                } catch (Throwable e) {
                }
            }

            if (!closed.get()) {
                // Removing the task before posting keeps a single keep-alive pending, 30 seconds
                // ahead.
                asyncHandler.removeCallbacks(keepAliveTask);
                asyncHandler.postDelayed(keepAliveTask, 1000 * 30);
            }
        }
    }

    @Override
    public boolean send(JSONObject JsonObject) {
        if (JsonObject != null) {
            try {
                sendData(JsonObject.toString().getBytes());
            } catch (Exception e) {
                return false;
            }
            return true;
        }
        return false;
    }

    public static AsyncHandler getAsyncHandler(KcpClient19Implementation Client) {
        return Client.asyncHandler;
    }

    public static void triggerKeepAlive(KcpClient19Implementation Client) {
        Client.sendKeepAlive();
    }

    private void sendRaw(byte[] Copy) {
        sendData(Copy);
    }

    /**
     * Keep-alive failures are ignored.
     */
    public static void onKeepAliveError(String State, Exception Response) {}

    @NonNull
    @Override
    public ReadOnlyCollection<FileTransfer> getFileTransfers() {
        return FileTransferManager.GetFileTransfers();
    }

    @NonNull
    @Override
    public TimeoutInputStream getInputStream() {
        // Returns the stream only in stream mode; the field is null in the other modes.
        return inputStream;
    }

    @NonNull
    @Override
    public ChannelKey getKey() {
        return channelKey;
    }

    @NonNull
    @Override
    public AutoClosableOutputStream getOutputStream() {
        return outputStream;
    }

    @Override
    public boolean isClosed() {
        // Reads the base client's running state rather than the closed flag.
        return !super.isRunning();
    }

    @Override
    public boolean isConnected() {
        // File-transfer clients count as connected until closed; the other modes only after the
        // first datagram.
        return !closed.get() && (fileTransferMode || receivedData);
    }

    @Override
    public synchronized int size() {
        return FileTransferManager.Size();
    }

    /**
     * Run through Async.Start; awaitReadiness blocks until the handler is ready, then the first
     * keep-alive is posted 30 seconds later.
     */
    public static class KeepAliveRunnable implements Runnable {
        public final KcpClient19Implementation owner;

        public KeepAliveRunnable(KcpClient19Implementation owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            // If the handler is missing or never becomes ready, no keep-alive is ever scheduled.
            if (owner != null && getAsyncHandler(owner) != null && getAsyncHandler(owner).awaitReadiness()) {

                getAsyncHandler(owner).postDelayed(() -> sendKeepAliveNow(owner), 1000 * 30);
            }
        }

        public static void sendKeepAliveNow(KcpClient19Implementation Client) {
            KcpClient19Implementation.triggerKeepAlive(Client);
        }
    }
}
