/*
 * Runs a KCP session over a DatagramSocket that is already bound, with optional encryption and
 * decryption. start(conv) creates a KcpOnUdpImplementation session and schedules this Runnable.
 * run() updates the session, hands the Listener to a single-thread executor, then repeats
 * update-and-wait every updateInterval ms; sendData, receiveInput and close wake it early by
 * notifying lock. The Listener reads datagrams, drops STUN-shaped control packets and passes the
 * rest through receiveInput (decrypt, then session.receive). The session returns payloads through
 * handleReceive to receiveData, and sends through ClientOutput. close/dispose stop the loop,
 * dispose the session and shut down the executor; run() then closes the socket.
 */
package de.quadato.common.p2p.kcp4udp;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ReleaseConfig;
import de.quadato.common.core.kcp.Kcp;
import de.quadato.common.core.kcp.KcpOptions;
import de.quadato.common.core.kcp.Output;
import de.quadato.common.core.log.Log;
import de.quadato.common.core.log.LogLevel;
import de.quadato.common.core.log.LogLevelOwner;
import de.quadato.common.threading.executors.ExecutorServiceFactory;
import de.quadato.common.threading.executors.ExecutorServices;
import de.quadato.common.types.BitConverter;
import de.quadato.common.types.Disposable;
import de.quadato.lupusec.LogGroupUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.PooledByteBufAllocator;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteOrder;
import java.util.concurrent.ExecutorService;

/**
 * Base class of a KCP client on top of a UDP {@link DatagramSocket socket}.
 */
public abstract class KcpClient19
        implements KcpOnUdpListener, Runnable, KcpOptions, LogLevelOwner, Closeable, Disposable {

    public static final ExecutorServiceFactory executorFactory;

    static {
        // Every executor built from this factory is a daemon with exactly one thread named with
        // "KCP.Listener", privileged, at normal priority. Each client creates its own executor
        // from it when the instance is constructed.
        ExecutorServiceFactory.Builder builder = ExecutorServices.newBuilder();
        builder.setNamePrefix("KCP.Listener").setDaemon(true);
        builder.setMinThreadCount(1).setMaxThreadCount(1);
        builder.setPrivileged(true).setPriority(Thread.NORM_PRIORITY);
        executorFactory = builder.build();
    }

    public static final String TAG = KcpClient19.class.getSimpleName();
    /**
     * Shared by the Listener (receive) and ClientOutput (send); run() disconnects and closes it
     * when the update loop ends.
     */
    public final DatagramSocket socket;
    public final DecryptionProvider decryptionProvider;
    public final Listener listener;
    public final InetSocketAddress localAddress;
    public final InetSocketAddress remoteAddress;
    /**
     * Built once in the constructor and passed into every session that start creates.
     */
    public final Output output;
    public int fastResend;
    public int congestionControl;
    /**
     * Gates the update loop, the Listener loop and receiveInput. start sets it; close and dispose
     * clear it.
     */
    public boolean running;
    /**
     * Runs the Listener; dispose sets it to null after shutdownNow.
     */
    public ExecutorService executor = executorFactory.createExecutorService();

    /**
     * Null until start, and set back to null under lock by dispose.
     */
    public KcpOnUdp kcpOnUdp;
    /**
     * Monitor used for the timed waits in run() and for the notify calls that wake them.
     */
    public final Object lock = new Object();
    
    /**
     * Instantiation Constructor (including encryption
     * & decryption).
     *
     * @param datagramSocket the datagramSocket.
     * @param localAddress the {@link InetSocketAddress local-address}.
     * @param remoteAddress the {@link InetSocketAddress remote-address}.
     * @param encryptionProvider the encryption-provider.
     * @param decryptionProvider the decryption-provider.
     */
    public KcpClient19(DatagramSocket datagramSocket, InetSocketAddress localAddress,
            InetSocketAddress remoteAddress, @Nullable EncryptionProvider encryptionProvider,
            @Nullable DecryptionProvider decryptionProvider) {
        // Socket and addresses are required; either provider may be null, which skips that step.
        if (datagramSocket == null) {
            throw new IllegalArgumentException("datagramSocket is null");
        }
        if (localAddress == null) {
            throw new IllegalArgumentException("localAddress is null");
        }
        if (remoteAddress == null) {
            throw new IllegalArgumentException("remoteAddress is null");
        }
        // Joins the "KCP" log group before the Log.d calls that pass this client as owner.
        register("KCP");
        Log.d(this, "Local Address: %s", String.valueOf(localAddress));
        Log.d(this, "Remote Address: %s", String.valueOf(remoteAddress));
        Log.d(this, "Socket: %s", String.valueOf(datagramSocket));
        this.socket = datagramSocket;
        this.localAddress = localAddress;
        this.remoteAddress = remoteAddress;
        this.decryptionProvider = decryptionProvider;
        // ClientOutput gets null options, so its own getters return its defaults, such as MTU
        // 1024, not this client's settings.
        this.output = new ClientOutput(datagramSocket, encryptionProvider);
        this.listener = new Listener(this);
    }

    /**
     * Treats the first four bytes as big-endian UInt16 type and length, and calls the datagram a
     * control packet when length + 20 equals the datagram length. Example: bytes 00 01 00 08 in a
     * 28-byte datagram give length 8, and 8 + 20 = 28, so the result is true. Null, missing data
     * or fewer than four bytes give false.
     */
    public static boolean isControlPacketFormat(DatagramPacket datagramPacket) {
        boolean result = false;
        if (datagramPacket != null) {
            int packetLength = datagramPacket.getLength();
            byte[] bytes = datagramPacket.getData();
            if (bytes != null && packetLength >= 4) {
                ByteOrder order = ByteOrder.BIG_ENDIAN;
                int packetType = BitConverter.ToUInt16(bytes, 0, order);
                int payloadLength = BitConverter.ToUInt16(bytes, 2, order);

                // Same decision as the release branch. Every type whose length matches yields
                // true; the switch only picks the verbose log text, and a mismatch is logged as a
                // KCP packet.
                if (ReleaseConfig.DEBUG) {
                    String packetTypeMessage;

                    payloadLength += 20; // STUN header: 20 bytes
                    if (payloadLength == packetLength) { // Length field matches a complete STUN/ICE packet
                        // We take a look on the packet-type field.
                        switch (packetType) {
                            case 0x0011:
                                packetTypeMessage = "Received Stun Binding-Indication";
                                result = true;
                                break;

                            case 0x0101:
                                packetTypeMessage = "Received Stun Binding-Success-Response";
                                result = true;
                                break;

                            default:
                                packetTypeMessage = "Received ICE-Packet";
                                result = true;
                                break;
                        }
                        Log.v("KCP", packetTypeMessage);
                    } else {
                        Log.v("KCP", "Received KCP-Packet (%d bytes)", packetLength);
                    }
                } else {
                    // Release builds make the same length check without logging.
                    if (payloadLength + 20 == packetLength) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * @return true, if this client is running.
     */
    public boolean isRunning() {
        return running;
    }

    @Override
    public void close() {
        // Clears running and wakes the waiting loop, then disposes. The check in dispose then
        // finds running already false.
        if (running) {
            running = false;
            synchronized (lock) {
                lock.notify();
            }
        }
        dispose();
    }

    public static boolean isControlPacket(DatagramPacket datagramPacket) {
        return isControlPacketFormat(datagramPacket);
    }

    @Override
    public void dispose() {
        // Stop the update loop; close() delegates to this method.
        if (running) {
            running = false;
            synchronized (lock) {
                lock.notify();
            }
        }

        // Cleared before disposal, so the update loop and receiveInput see null and stop using the
        // session.
        final KcpOnUdp session;
        // The swap under lock lets only one caller obtain and dispose the session, while run() and
        // receiveInput see null afterwards.
        synchronized (lock) {
            session = kcpOnUdp;
            kcpOnUdp = null;
        }
        if (null != session) {
            session.dispose();
        }

        // shutdownNow runs once; the null assignment makes later dispose calls skip this block.
        if ((executor != null) && !executor.isShutdown() && !executor.isTerminated()) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * Handle an exception
     *
     * @param kcpOnUdp
     *            the {@link KcpOnUdp}
     * @param throwable
     *            the {@link Throwable}
     */
    @Override
    public abstract void handleException(@NonNull KcpOnUdp kcpOnUdp, Throwable throwable);

    /**
     * Handle receive of data.
     *
     * @param kcpOnUdp
     *            The {@link KcpOnUdp} that provides data
     * @param data
     *            The data
     */
    @Override
    public void handleReceive(@NonNull KcpOnUdp kcpOnUdp, ByteBuf data) {
        // Copies the buffer into a new array for receiveData. Any Throwable from the subclass is
        // printed and closes the session, which in turn reaches handleClose.
        if (data != null) {
            try {
                int length = data.readableBytes();
                byte[] receivedData = new byte[length];

                data.getBytes(0, receivedData);
                this.receiveData(receivedData);
            } catch (Throwable tr) {
                tr.printStackTrace();
                kcpOnUdp.close();
            }
        }
    }

    public final void receiveInput(ByteBuf byteInBuf) {
        // Input is acted on only after start and while running; decryption replaces the buffer's
        // bytes from index 0 with the provider's output.
        if ((byteInBuf != null) && (kcpOnUdp != null) && running) {
            // Decrypt KCP-data (if any decryption-provider is available).
            if (null != this.decryptionProvider) {
                try {
                    byte[] byteInput = new byte[byteInBuf.readableBytes()];

                    byteInBuf.getBytes(0, byteInput);
                    byteInBuf.setBytes(0, this.decryptionProvider.decrypt(byteInput));
                } catch (SecurityException s) {
                    Log.e(this, "Decryption failed");
                    s.printStackTrace();
                    if (byteInBuf.refCnt() > 0) {
                        byteInBuf.release(byteInBuf.refCnt());
                    }
                    this.close();
                    return;
                }
            }
            // Checked again because dispose may have cleared the session meanwhile; in that case
            // the buffer is released and the client closed.
            if (kcpOnUdp != null) {
                kcpOnUdp.receive(byteInBuf);
            } else {
                // Release buffer
                if (byteInBuf.refCnt() > 0) {
                    byteInBuf.release(byteInBuf.refCnt());
                }
                this.close();
            }

            // Wake-up for an immediate update.
            synchronized (lock) {
                lock.notify();
            }
        }
    }

    /**
     * Only stores the values. updateInterval also sets the wait time in run(), and the rest are
     * reported through the KcpOptions getters.
     */
    public void noDelay(int noDelay, int interval, int fastResend, int congestionControl) {
        this.noDelay = noDelay;
        this.updateInterval = interval;
        this.fastResend = fastResend;
        this.congestionControl = congestionControl;
    }

    @Override
    public void run() {
        boolean isSleep;
        long startTime = System.currentTimeMillis();

        // The first pass updates the session before the Listener is started on the executor.
        // Example: with updateInterval 100 and an update taking 30 ms, the thread waits up to 70
        // ms, or less if notified.
        if (running) {
            this.kcpOnUdp.update();
            executor.execute(listener);
            long usedTime = System.currentTimeMillis() - startTime;
            boolean hasTimeForSleep = (usedTime < (long) updateInterval);

            if (hasTimeForSleep) {
                synchronized (lock) {
                    try {
                        lock.wait((long) updateInterval - usedTime);
                    } catch (InterruptedException e) {
                    }
                }
            }

            KcpOnUdp current;
            // The session is read into a local on each pass, so a concurrent dispose ends the loop
            // instead of causing a null dereference. A closed session also ends it.
            while (running && ((current = kcpOnUdp) != null) && !current.isClosed()) {
                try {
                    startTime = System.currentTimeMillis();
                    current.update();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    close();
                    break;
                }
                usedTime = System.currentTimeMillis() - startTime;
                isSleep = (usedTime < (long) updateInterval);

                if (isSleep) {
                    synchronized (lock) {
                        try {
                            lock.wait((long) updateInterval - usedTime);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
        }

        // Closing the socket also makes a Listener blocked in receive fail with an IOException,
        // which ends that thread.
        dispose();
        if (null != socket) {
            socket.disconnect();
            socket.close();
        }
    }

    @CallSuper
    @Override
    public void handleClose(@NonNull KcpOnUdp kcpOnUdp) {
        // When the session closes, the whole client closes; overrides must call super.
        this.close();
    }


    /**
     * Receive data.
     * This is intended to be overwritten to react on incoming data.
     *
     * @param data the data
     */
    public abstract void receiveData(@NonNull byte[] data);

    /**
     * Enqueue data for sending.
     *
     * @param data the data
     */
    @CallSuper
    public void sendData(byte[] data) {
        // Ignored before start, after dispose, or for null data. The bytes are copied into a
        // pooled buffer sized to the array and handed to the session's send.
        if ((kcpOnUdp != null) && (data != null)) {
            ByteBuf input = PooledByteBufAllocator.DEFAULT.buffer(data.length);
            input.writeBytes(data);
            kcpOnUdp.send(input);

            // Wake-up for an immediate update.
            synchronized (lock) {
                lock.notify();
            }
        }
    }
    
    /**
     * Start this kcp-client.
     *
     * @param conv conversation-identifier.
     */
    public synchronized void start(int conv) {
        // Now, we start our task
        if (!this.running) {
            // The synchronized method and the running guard prevent a second session on repeated
            // calls; conv is set before the client is scheduled.
            this.running = true;
            this.kcpOnUdp = new KcpOnUdpImplementation(output, remoteAddress, localAddress, this);
            this.kcpOnUdp.setConv(conv);
            KcpOnUdpImplementation.execute(this);
        }
    }

    /**
     * Set the send- and receive-window-sizes
     *
     * @param sndwnd the send-window
     * @param rcvwnd the receive-window
     */
    public void wndSize(int sndwnd, int rcvwnd) {
        // Only stores the sizes, which are reported through the getters.
        this.sendWindowSize = sndwnd;
        this.receiveWindowSize = rcvwnd;
    }

    /**
     * This method is intended for setting the log-level.
     *
     * @param logLevel the log-level.
     */
    @Override
    public void setLogLevel(LogLevel logLevel) {
        // Delegates to LogGroupUtil with this client as owner.
        LogGroupUtil.setLogLevel(this, logLevel);
    }

    /**
     * Sends each KCP output buffer as one datagram to the given remote address, encrypting first
     * when a provider is present. With null options its getters return fixed defaults.
     */
    public static class ClientOutput
            implements Output, KcpOptions {
        public final KcpOptions options;
        public final DatagramSocket socket;
        public final EncryptionProvider encryptionProvider;

        public ClientOutput(DatagramSocket socket, @Nullable EncryptionProvider encryptionProvider) {
            this(socket, null, encryptionProvider);
        }

        /**
         * Instantiation-Constructor
         *
         * @param socket the {@link DatagramSocket socket}
         * @param options the {@link KcpOptions options}
         * @param encryptionProvider Optional encryption-provider
         */
        public ClientOutput(DatagramSocket socket, @Nullable KcpOptions options,
                @Nullable EncryptionProvider encryptionProvider) {
            this.socket = socket;
            this.options = options;
            this.encryptionProvider = encryptionProvider;
        }

        @Override
        public void out(ByteBuf byteBuf, Kcp kcp, InetSocketAddress remoteAddress) {
            // Output the datagram into its corresponding socket.
            if ((socket != null) && (byteBuf != null)) {
                // The bytes are copied from index 0 before encryption, so the buffer can be fully
                // released before sending.
                byte[] data = new byte[byteBuf.readableBytes()];
                byteBuf.getBytes(0, data);

                // Encrypt data if an encryption-provider is available.
                if (this.encryptionProvider != null) {
                    try {
                        data = this.encryptionProvider.encrypt(data);
                    } catch (SecurityException e) {
                        Log.e("KCP", "Encryption failed");
                        e.printStackTrace();
                        // On encryption failure the buffer is released and the segment dropped
                        // without sending.
                        int pendingRefCount = byteBuf.refCnt();
                        if (pendingRefCount > 0) {
                            byteBuf.release(pendingRefCount);
                        }
                        return;
                    }
                }
                // Clean pending ByteBuf.
                int refCount = byteBuf.refCnt();
                // Releases every outstanding reference, not just one, since the data now lives in
                // the array.
                if (refCount > 0) {
                    byteBuf.release(refCount);
                }
                DatagramPacket packet = new DatagramPacket(data, data.length, remoteAddress);
                try {
                    // A send IOException is printed and that segment is lost.
                    socket.send(packet);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Defaults when options is null: congestion control 0, fast resend 0, min RTO 100, MTU
         * 1024, no-delay 0, both windows 128, timeout 30000, interval 40, not a stream.
         */
        @Override
        public int getCongestionControl() {
            return (null != this.options) ? options.getCongestionControl() : 0;
        }

        @Override
        public int getFastResend() {
            return (null != this.options) ? options.getFastResend() : 0;
        }

        @Override
        public int getMinRto() {
            return (null != this.options) ? options.getMinRto() : 100;
        }

        @Override
        public int getMtu() {
            return (null != this.options) ? options.getMtu() : 1024;
        }

        @Override
        public int getNoDelay() {
            return (null != this.options) ? options.getNoDelay() : 0;
        }

        @Override
        public int getReceiveWindowSize() {
            return (null != this.options)
                    ? options.getReceiveWindowSize()
                    : 128;
        }

        @Override
        public int getSendWindowSize() {
            return (null != this.options)
                    ? options.getSendWindowSize()
                    : 128;
        }

        @Override
        public long getTimeout() {
            return (null != this.options) ? options.getTimeout() : 30000L;
        }

        @Override
        public int getUpdateInterval() {
            return (null != this.options)
                    ? options.getUpdateInterval()
                    : 40;
        }

        @Override
        public boolean isStream() {
            return (this.options != null) && this.options.isStream();
        }
    }

    /**
     * This client's own defaults differ from ClientOutput's: interval 100, windows 32, MTU 1400,
     * min RTO 100, timeout 5000.
     */
    public int noDelay;
    public int updateInterval = 100;
    public int sendWindowSize = 32;
    public int receiveWindowSize = 32;
    public int mtu = 1400;
    public int minRto = 100;
    public long timeout = 5000;
    public boolean stream;

    @Override
    public final boolean isStream() {
        return stream;
    }

    public void setStream(boolean stream) {
        this.stream = stream;
    }

    public final void setMtu(int mtu) {
        this.mtu = mtu;
    }

    public void setMinRto(int minRto) {
        this.minRto = minRto;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    @Override
    public final int getNoDelay() {
        return noDelay;
    }

    @Override
    public final int getUpdateInterval() {
        return updateInterval;
    }

    @Override
    public final int getSendWindowSize() {
        return sendWindowSize;
    }

    @Override
    public final int getReceiveWindowSize() {
        return receiveWindowSize;
    }

    @Override
    public final int getMtu() {
        return mtu;
    }

    @Override
    public final int getMinRto() {
        return minRto;
    }

    @Override
    public final long getTimeout() {
        return timeout;
    }

    @Override
    public final int getFastResend() {
        return fastResend;
    }

    @Override
    public final int getCongestionControl() {
        return congestionControl;
    }

    /**
     * Receive loop run on the client's executor. It reuses one MTU-sized array and copies each
     * accepted datagram into a new pooled ByteBuf, so the array can be overwritten by the next
     * receive.
     */
    public static class Listener
            implements Runnable {
        public final KcpClient19 client;

        public Listener(KcpClient19 client) {
            this.client = client;
        }

        @Override
        public void run() {
            // MTU is read once, so a later setMtu does not resize a running listener; longer
            // datagrams are truncated by DatagramPacket to the buffer length.
            int MTU = client.getMtu();
            byte[] buffer = new byte[MTU];
            DatagramPacket datagramPacket;

            // We now are using a reusable buffer.
            while ((KcpClient19.getSocket(client) != null) && client.isRunning()) {
                datagramPacket = new DatagramPacket(buffer, 0, MTU);
                try {
                    KcpClient19.getSocket(client).receive(datagramPacket);
                    int packetLength = datagramPacket.getLength();

                    // Empty datagrams and STUN-shaped control packets are skipped.
                    if ((packetLength > 0) && !KcpClient19.isControlPacket(datagramPacket)) {
                        ByteBuf byteBuf = PooledByteBufAllocator.DEFAULT.buffer(packetLength);

                        byteBuf.writeBytes(buffer, 0, packetLength);
                        KcpClient19.deliverBuffer(client, byteBuf);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
            }
            Log.d(client, "Listener exited.");
            // Exiting the listener closes the whole client, which stops the update loop.
            client.close();
        }
    }
    /**
     * @return the {@link DatagramSocket datagram-socket}
     */
    public static DatagramSocket getSocket(KcpClient19 client) {
        // Static helpers used by the Listener to reach the socket and receiveInput.
        return client.socket;
    }
    public static void deliverBuffer(KcpClient19 client, ByteBuf byteBuf) {
        client.receiveInput(byteBuf);
    }

    @Override
    public LogLevel getLogLevel() {
        return LogGroupUtil.getLogLevel(this);
    }

    @Override
    public void unregister() {
        // Removes this client from its log group.
        LogGroupUtil.leaveOwner(this);
    }

    @Override
    public void register(String groupName) {
        // Joins the named group through LogGroupUtil; the constructor calls it with "KCP".
        LogGroupUtil.joinGroup(this, groupName);
    }

}
