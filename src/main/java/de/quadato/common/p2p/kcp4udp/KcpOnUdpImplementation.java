/*
 * Wraps one Kcp session bound to a remote UDP endpoint. Incoming datagrams and outgoing payloads
 * wait in two unbounded queues, so callers on other threads only enqueue while update() performs
 * all Kcp work. Each update() drains received buffers into Kcp, hands reassembled messages to the
 * listener, pushes queued sends into Kcp, flushes when anything was enqueued, and runs Kcp's timer
 * once its scheduled time is reached. Input errors, send errors and inactivity close the session
 * and notify the listener. close() and those error paths free the Kcp state and the still-queued
 * buffers.
 */
package de.quadato.common.p2p.kcp4udp;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import de.quadato.common.core.kcp.Kcp;
import de.quadato.common.core.kcp.KcpOptions;
import de.quadato.common.core.kcp.Output;
import de.quadato.common.threading.executors.ExecutorServiceFactory;
import de.quadato.common.threading.executors.ExecutorServices;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.PooledByteBufAllocator;

import java.net.InetSocketAddress;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;

class KcpOnUdpImplementation implements KcpOnUdp {

    public static final String LOG_TAG = KcpOnUdpImplementation.class.getSimpleName();

    /**
     * Shared by all instances: a daemon pool with at least two threads named with the prefix KCP,
     * built once when the class loads.
     */
    public static final ExecutorService EXECUTOR;
    public final KcpOnUdpListener listener;

    public final InetSocketAddress remoteEndpoint, localEndpoint;

    /**
     * Datagrams handed to receive(). update() feeds them to Kcp and releases each one after input;
     * release() frees any left when the session ends.
     */
    public final Queue<ByteBuf> receiveQueue;

    /**
     * Payloads handed to send(), which update() moves into Kcp in arrival order.
     */
    public final Queue<ByteBuf> sendQueue;

    public final Kcp kcp;

    /**
     * Volatile because send() and receive() set these from caller threads while update() reads and
     * clears flushRequested. Once closed is set, later receive() and send() calls return without
     * queueing their buffer.
     */
    public volatile boolean flushRequested, closed;

    static {
        ExecutorServiceFactory.Builder builder = ExecutorServices.newBuilder();
        builder.setNamePrefix("KCP").setDaemon(true);
        builder.setMinThreadCount(2);
        builder.setPrivileged(true).setPriority(Thread.NORM_PRIORITY);
        EXECUTOR = builder.build().createExecutorService();
    }

    /**
     * Runs work on the shared KCP pool. A null runnable throws IllegalArgumentException instead of
     * reaching the executor.
     */
    public static void execute(Runnable runnable) {
        if (runnable == null) throw new IllegalArgumentException("runnable is null");
        EXECUTOR.execute(runnable);
    }

    public KcpOnUdpImplementation(Output output, InetSocketAddress remoteEndpoint, InetSocketAddress localEndpoint, KcpOnUdpListener listener) {
        this.listener = listener;
        this.remoteEndpoint = remoteEndpoint;
        this.localEndpoint = localEndpoint;
        this.receiveQueue = new LinkedBlockingQueue<>();
        this.sendQueue = new LinkedBlockingQueue<>();
        this.kcp = new Kcp(output, remoteEndpoint);
        // When the output sink also carries KcpOptions, its settings are applied here, before any
        // update() runs.
        if (output instanceof KcpOptions) {
            setOptions((KcpOptions) output);
        }
    }

    @Override
    public void close() {
        // Returns early after the first call, so release() and handleClose run once. update()'s
        // error and timeout paths also set closed, so close() does nothing after update() has
        // ended the session.
        if (this.closed) return;
        this.closed = true;
        release();
        listener.handleClose(this);
    }

    @Override
    public void receive(@NonNull ByteBuf buf) {
        if (closed) return;
        // A LinkedBlockingQueue built without a capacity accepts each offer, so this sets
        // flushRequested to true and the next update() flushes.
        flushRequested = receiveQueue.offer(buf);
    }

    /**
     * Closes Kcp and releases one reference of every buffer still queued in either direction. The
     * queues themselves are iterated, not emptied.
     */
    public void release() {
        kcp.close();
        for (ByteBuf buf : receiveQueue) {
            buf.release();
        }
        for (ByteBuf buf : sendQueue) {
            buf.release();
        }
    }

    @Override
    public @CallSuper
    void send(@NonNull final ByteBuf buf) {
        if (closed) return;
        // As in receive(), the accepted offer sets flushRequested so the next update() flushes.
        flushRequested = sendQueue.offer(buf);
    }

    @Override
    public void setOptions(KcpOptions options) {
        final StringBuilder sb = new StringBuilder();
        sb.append("Local endpoint: ").append(localEndpoint);
        sb.append("Remote endpoint: ").append(remoteEndpoint);
        // Applies stream mode, timeout, minimum RTO, send and receive window sizes, MTU, and then
        // the nodelay, interval, fast-resend and congestion settings, in this order. The timeout
        // is kept on this object rather than in Kcp.
        kcp.setStream(options.isStream());
        sb.append("Stream: ").append(options.isStream());
        setTimeout(options.getTimeout());
        sb.append("Timeout: ").append(options.getTimeout());
        kcp.setMinRto(options.getMinRto());
        sb.append("MinRto: ").append(options.getMinRto());
        kcp.setWindowSize(options.getSendWindowSize(), options.getReceiveWindowSize());
        sb.append("SndWnd/RecvWnd: ").append(options.getSendWindowSize()).append('/').append(options.getReceiveWindowSize());
        kcp.setMtu(options.getMtu());
        sb.append("Mtu: ").append(options.getMtu());
        kcp.noDelay(options.getNoDelay(), options.getUpdateInterval(), options.getFastResend(), options.getCongestionControl());
        sb.append("Nodelay=").append(options.getNoDelay()).append(", Interval=").append(options.getUpdateInterval())
                .append(", FastResend: ").append(options.getFastResend()).append(", noCongestionControl=").append(options.getCongestionControl());
    }

    @Override
    public void update() {
        while (!receiveQueue.isEmpty()) {
            ByteBuf buf = receiveQueue.poll();
            if (buf == null) continue;
            // Each datagram is released right after Kcp has read it, whatever the result. A
            // non-zero code ends the session, frees what is still queued, and calls
            // handleException before handleClose, so the listener sees the cause first.
            final int code = kcp.input(buf);
            buf.release();
            if (code != 0) {
                closed = true;
                release();
                listener.handleException(this, new IllegalStateException("input error! code: " + code));
                listener.handleClose(this);
                return;
            }
        }

        // Drains every complete message and stops once peekSize() is no longer positive.
        for (int size; (size = kcp.peekSize()) > 0; ) {
            // Allocates exactly the peeked size from Netty's pooled heap allocator.
            ByteBuf buf = PooledByteBufAllocator.DEFAULT.heapBuffer(size);
            try {
                if (kcp.receive(buf) > 0) {
                    listener.handleReceive(this, buf);
                }
            } finally {
                // Drops every reference left after the listener returns, including ones the
                // listener retained, so a listener must copy any bytes it needs beyond
                // handleReceive.
                if (buf.refCnt() > 0) {
                    buf.release(buf.refCnt());
                }
            }
        }

        // Moves queued payloads into Kcp one by one. A non-zero result closes the session like an
        // input error, and release() frees the payloads still queued behind it.
        while (!sendQueue.isEmpty()) {
            ByteBuf buf = sendQueue.poll();
            if (buf == null) continue;
            final int code = kcp.send(buf);
            if (code != 0) {
                closed = true;
                release();
                listener.handleException(this, new IllegalStateException("send error : " + code));
                listener.handleClose(this);
                return;
            }
        }

        // Makes Kcp emit pending segments now when anything was enqueued since the last flush,
        // instead of waiting for the timer.
        if (flushRequested) {
            kcp.flush();
            flushRequested = false;
        }

        // Kcp's update() runs only once the scheduled time is reached, and check() then sets the
        // next time. For example, with nextUpdate 1000, a tick of 990 skips the update, and a tick
        // of 1005 updates and reschedules.
        final long tick = System.currentTimeMillis();
        if (tick >= kcp.getNextUpdate()) {
            kcp.update(tick);
            kcp.setNextUpdate(kcp.check(tick));
        }

        // Inactivity closes the session only when both timeout and lastActiveTime are positive,
        // and the listener gets only handleClose. With timeout 30000 and lastActiveTime 1000, a
        // call at 31001 (elapsed 30001) closes the session; a call at 31000 does not.
        if (timeout > 0 && lastActiveTime > 0 && System.currentTimeMillis() - lastActiveTime > timeout) {
            closed = true;
            release();
            listener.handleClose(this);
        }
    }

    /**
     * Both are milliseconds, because they are compared with System.currentTimeMillis(). A zero in
     * either field disables the inactivity check.
     */
    public long timeout, lastActiveTime;

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /**
     * Delegates to close(), so repeated calls have no further effect.
     */
    @Override
    public void dispose() {
        close();
    }

    @Override
    public int getCongestionControl() {
        return kcp.getCongestionControl();
    }

    @Override
    public int getConv() {
        return kcp.getConv();
    }

    @Override
    public int getFastResend() {
        return kcp.getFastResend();
    }

    @Override
    public @NonNull
    final InetSocketAddress getLocalEndpoint() {
        return localEndpoint;
    }

    @Override
    public int getMinRto() {
        return kcp.getMinRto();
    }

    @Override
    public int getMtu() {
        return kcp.getMtu();
    }

    @Override
    public int getNoDelay() {
        return kcp.getNoDelay();
    }

    @Override
    public int getReceiveWindowSize() {
        return kcp.getReceiveWindowSize();
    }

    @Override
    public @NonNull
    final InetSocketAddress getRemoteEndpoint() {
        return remoteEndpoint;
    }

    @Override
    public int getSendWindowSize() {
        return kcp.getSendWindowSize();
    }

    @Override
    public long getTimeout() {
        return timeout;
    }

    @Override
    public int getUpdateInterval() {
        return kcp.getUpdateInterval();
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public boolean isStream() {
        return kcp.isStream();
    }

    @Override
    public void setConv(int conv) {
        kcp.setConv(conv);
    }

    @Override
    public @NonNull
    String toString() {
        return "local: " + localEndpoint + ", remote: " + remoteEndpoint;
    }
}
