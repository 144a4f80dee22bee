/*
 * Runs a KCP session over a Netty UDP channel on Android, and leaves what to do with received
 * bytes and errors to subclasses. The constructors bind a datagram channel and build a
 * ClientOutput that encrypts and sends KCP segments. start creates the KcpOnUdp session and hands
 * this object to KcpOnUdpImplementation.execute; its run loop calls update at the configured
 * interval. Inbound datagrams pass through the pipeline adapter, which drops STUN/ICE packets,
 * then onPacket decrypts them and feeds the session, and decoded data returns through
 * handleReceive to receiveData. The running flag gates delivery and the loop, and the shared lock
 * lets sends, arrivals and close wake the loop early.
 */
package de.quadato.common.p2p.kcp4udp;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.StrictMode;
import android.os.SystemClock;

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
import de.quadato.common.types.Disposable;
import de.quadato.lupusec.LogGroupUtil;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.PooledByteBufAllocator;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.DatagramPacket;
import io.netty.channel.socket.nio.NioDatagramChannel;
import io.netty.util.ReferenceCountUtil;

import java.io.Closeable;
import java.net.InetSocketAddress;

public abstract class KcpClient24 implements KcpOnUdpListener, Runnable, KcpOptions, LogLevelOwner, Closeable, Disposable {

    public static final String TAG = KcpClient24.class.getSimpleName();

    /**
     * Monitor the run loop waits on between updates; sendData, decryptAndDeliver and close notify
     * it so the next update does not wait out the whole interval.
     */
    public final Object lock = new Object();
    public final DecryptionProvider decryption;
    public final EncryptionProvider encryption;
    public final InetSocketAddress localAddress;
    public final NioDatagramChannel channel;
    public final NioEventLoopGroup eventLoopGroup;
    public final Output output;

    @Nullable
    public KcpOnUdp kcpOnUdp;
    public InetSocketAddress remoteAddress;
    private Thread shutdownHook;

    /**
     * Conversation id given to the session in start; only the port-based constructors and
     * start(int) set it.
     */
    public int conv;
    /**
     * Set by start and cleared by close; the run loop, onPacket and the channel adapter only act
     * while it is true.
     */
    public boolean running;
    /**
     * Milliseconds between update calls in run; noDelay replaces it.
     */
    public int updateInterval = 100;
    public int sendWindowSize = 32;
    public int receiveWindowSize = 32;
    public int noDelayMode;
    public int mtu = 1400;
    public int minRto = 100;
    public int fastResend;
    public int congestionControl;
    public long timeout = 5000;
    public boolean stream;

    /**
     * Binds to port 0, so the OS picks a free local port; the remote address must later be given
     * to connect.
     */
    public KcpClient24(int conv) {
        this(0, conv, null, null);
    }

    public KcpClient24(InetSocketAddress localAddress, InetSocketAddress remoteAddress) {
        this(localAddress, remoteAddress, null, null);
    }

    public KcpClient24(int localPort, int conv) {
        this(localPort, conv, null, null);
    }

    @SuppressLint("ObsoleteSdkInt")
    public KcpClient24(InetSocketAddress localAddress, InetSocketAddress remoteAddress, @Nullable EncryptionProvider encryption, @Nullable DecryptionProvider decryption) {
        if (localAddress == null) {
            throw new IllegalArgumentException("localAddress is null");
        }
        if (remoteAddress == null) {
            throw new IllegalArgumentException("remoteAddress is null");
        }
        this.register("KCP");
        this.localAddress = localAddress;
        this.remoteAddress = remoteAddress;
        this.decryption = decryption;
        this.encryption = encryption;

        // On Android P and later the VM policy is relaxed to permit non-SDK API usage while Netty
        // sets up the channel, and the previous policy is restored in the finally block even if
        // binding throws.
        StrictMode.VmPolicy vmPolicy = null;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            vmPolicy = StrictMode.getVmPolicy();
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .permitNonSdkApiUsage()
                .build());
        }

        try {
            this.eventLoopGroup = new NioEventLoopGroup();
            final var bootstrap = new Bootstrap();
            bootstrap.channel(NioDatagramChannel.class);
            bootstrap.group(this.eventLoopGroup);

            final var handler = new ChannelHandler(this);

            bootstrap.handler(handler);
            final var optionBootstrap = bootstrap.option(ChannelOption.SO_REUSEADDR, true);

            final var bindChannelFuture = awaitBind(optionBootstrap.bind(localAddress));
            this.channel = (NioDatagramChannel) bindChannelFuture.channel();

            // The client passes itself as the KcpOptions, so the output's option getters read this
            // object's current fields.
            this.output = new ClientOutput(localAddress, this.channel, this, encryption);

            // The hook shuts the event loop down if the JVM exits while the client is still open;
            // run removes it when the loop ends.
            this.shutdownHook = new BackgroundThread(() -> this.eventLoopGroup.shutdownGracefully());
            Runtime.getRuntime().addShutdownHook(this.shutdownHook);
        } finally {
            if (vmPolicy != null) {
                StrictMode.setVmPolicy(vmPolicy);
            }
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    public KcpClient24(int localPort, int conv, @Nullable EncryptionProvider encryption, @Nullable DecryptionProvider decryption) {
        // remoteAddress stays null here, so connect needs an address argument before the channel
        // can be connected.
        this.register("KCP");
        this.conv = conv;
        this.decryption = decryption;
        this.encryption = encryption;

        StrictMode.VmPolicy vmPolicy = null;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            vmPolicy = StrictMode.getVmPolicy();
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .permitNonSdkApiUsage()
                .build());
        }

        try {
            this.eventLoopGroup = new NioEventLoopGroup();
            final var bootstrap = new Bootstrap();
            bootstrap.channel(NioDatagramChannel.class);
            bootstrap.group(this.eventLoopGroup);

            final var handler = new ChannelHandler(this);

            bootstrap.handler(handler);
            final var optionBootstrap = bootstrap.option(ChannelOption.SO_REUSEADDR, true);

            final var bindChannelFuture = awaitBind(optionBootstrap.bind(localPort));
            this.channel = (NioDatagramChannel) bindChannelFuture.channel();
            // Reads the actual bound address back from the channel, which gives the real port when
            // localPort is 0.
            this.localAddress = this.channel.localAddress();

            this.output = new ClientOutput(this.localAddress, this.channel, this, encryption);

            this.shutdownHook = new BackgroundThread(() -> this.eventLoopGroup.shutdownGracefully());
            Runtime.getRuntime().addShutdownHook(this.shutdownHook);
        } finally {
            if (vmPolicy != null) {
                StrictMode.setVmPolicy(vmPolicy);
            }
        }
    }

    // Blocks until the bind completes; a bind failure shuts the event loop down and is thrown on.
    private ChannelFuture awaitBind(final ChannelFuture bind) {
        try {
            return bind.syncUninterruptibly();
        } catch (Throwable throwable) {
            this.eventLoopGroup.shutdownGracefully();
            throw throwable;
        }
    }

    /**
     * Tells STUN/ICE control datagrams apart from KCP data by reading two unsigned 16-bit fields,
     * type and length. A datagram counts as STUN when a 20-byte header plus length equals its
     * readable size, for example length 8 in a 28-byte datagram. Null input, missing content or
     * fewer than 4 bytes return false. For KCP data the reader index is reset so the content is
     * read from its start again; debug builds also log each case.
     */
    public static boolean isProtocolPacket(DatagramPacket packet) {
        if (packet != null) {
            final var content = packet.content();
            if (content != null) {
                final int n = content.readableBytes();
                if (n >= 4) {
                    content.markReaderIndex();
                    final int type = content.readUnsignedShort();
                    final int length = content.readUnsignedShort();

                    if (ReleaseConfig.DEBUG) {
                        if (20 + length == n) {
                            switch (type) {
                                case 0x0101: //Binding-Success-Response
                                    Log.v("KCP", "Received Stun Binding-Success-Response");
                                    return true;
                                case 0x0011: //Binding-Indication
                                    Log.v("KCP", "Received Stun Binding-Indication");
                                    return true;
                                default:
                                    Log.v("KCP", "Received ICE-Packet");
                                    return true;
                            }
                        } else {
                            Log.v("KCP", "Received KCP-Packet (%d bytes)", n);
                            content.resetReaderIndex();
                            return false;
                        }
                    } else {
                        if (20 + length == n) {
                            return true;
                        }
                        content.resetReaderIndex();
                    }
                }
            }
        }
        return false;
    }

    public static KcpOnUdp getKcpOnUdp(KcpClient24 client) {
        return client.kcpOnUdp;
    }

    public static void dispatchPacket(KcpClient24 client, DatagramPacket packet) {
        client.onPacket(packet);
    }

    public static boolean shouldSkip(DatagramPacket packet) {
        return isProtocolPacket(packet);
    }

    /**
     * Decrypts the whole readable content in place from index 0 and passes it to the session. A
     * SecurityException or a missing session releases every reference on the buffer and closes the
     * client. The closing notify wakes the run loop so update runs without waiting for the rest of
     * the interval.
     */
    private void decryptAndDeliver(ByteBuf content) {
        if (content != null) {
            if (this.decryption != null) {
                try {
                    final byte[] encrypted = new byte[content.readableBytes()];
                    content.getBytes(0, encrypted);
                    // setBytes writes the decrypted bytes over the start of the buffer without
                    // moving its reader or writer index.
                    content.setBytes(0, this.decryption.decrypt(encrypted));
                } catch (SecurityException securityException) {
                    Log.e(this, "Decryption failed");
                    securityException.printStackTrace();

                    if (content.refCnt() > 0) {
                        content.release(content.refCnt());
                    }
                    this.close();
                    return;
                }
            }

            final KcpOnUdp current = this.kcpOnUdp;
            if (current != null) {
                current.receive(content);
            } else {
                if (content.refCnt() > 0) {
                    content.release(content.refCnt());
                }
                this.close();
            }

            synchronized (lock) {
                lock.notify();
            }
        }
    }

    @Override
    public void close() {
        if (running) {
            running = false;
            synchronized (lock) {
                lock.notify();
            }
        }

        this.dispose();
    }

    public void connect() {
        this.connect(null);
    }

    /**
     * An address already set by a constructor or an earlier call takes precedence, and the
     * argument is then ignored. With neither, IllegalStateException is thrown. Blocks until the
     * channel is connected.
     */
    public void connect(InetSocketAddress remoteAddress) {
        if (this.remoteAddress == null) {
            if (remoteAddress == null) {
                throw new IllegalStateException("remoteAddress not set.");
            }
            this.remoteAddress = remoteAddress;
        }
        channel.connect(this.remoteAddress).awaitUninterruptibly();
    }

    @Override
    public void dispose() {
        this.close();

        Disposable disposable = this.kcpOnUdp;
        if (disposable != null) {
            disposable.dispose();
            this.kcpOnUdp = null;
        }
    }

    @Override
    public final int getCongestionControl() {
        return congestionControl;
    }

    @Override
    public final int getFastResend() {
        return fastResend;
    }

    @Override
    public LogLevel getLogLevel() {
        return LogGroupUtil.getLogLevel(this);
    }

    @Override
    public final int getMinRto() {
        return this.minRto;
    }

    public void setMinRto(int minRto) {
        this.minRto = minRto;
    }

    @Override
    public final int getMtu() {
        return this.mtu;
    }

    public final void setMtu(int mtu) {
        this.mtu = mtu;
    }

    @Override
    public final int getNoDelay() {
        return noDelayMode;
    }

    @Override
    public final int getReceiveWindowSize() {
        return this.receiveWindowSize;
    }

    @Override
    public final int getSendWindowSize() {
        return sendWindowSize;
    }

    @Override
    public final long getTimeout() {
        return this.timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    @Override
    public final int getUpdateInterval() {
        return updateInterval;
    }

    @Override
    @CallSuper
    public void handleClose(@NonNull KcpOnUdp kcpOnUdp) {
        this.close();
    }

    @Override
    public abstract void handleException(@NonNull KcpOnUdp kcpOnUdp, Throwable ex);

    @Override
    public void handleReceive(@NonNull KcpOnUdp kcpOnUdp, ByteBuf buf) {
        if (buf != null) {
            final int size = buf.readableBytes();
            try {
                final byte[] bytes = new byte[size];
                buf.getBytes(0, bytes);
                receiveData(bytes);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                kcpOnUdp.close();
            }
        }
    }

    /**
     * Packets that arrive before start or after close are not delivered.
     */
    public final void onPacket(DatagramPacket packet) {
        if (this.kcpOnUdp != null && running) {
            if (packet != null) {
                final var content = packet.content();
                this.decryptAndDeliver(content);
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public final boolean isStream() {
        return this.stream;
    }

    public void setStream(boolean stream) {
        this.stream = stream;
    }

    /**
     * Sets the four KCP tuning values together; the interval also paces run.
     */
    public void noDelay(final int nodelay, final int interval, final int resend, final int nc) {
        this.noDelayMode = nodelay;
        this.updateInterval = interval;
        this.fastResend = resend;
        this.congestionControl = nc;
    }

    @Override
    public void register(String primaryGroup) {
        LogGroupUtil.joinGroup(this, primaryGroup);
    }

    @Override
    public void run() {
        System.currentTimeMillis();

        if (running) {
            // Expects start to have created the session already.
            kcpOnUdp.update();
            SystemClock.sleep(updateInterval);

            while (running) {
                final KcpOnUdp current = kcpOnUdp;
                if (current == null) {
                    break;
                }
                if (current.isClosed()) {
                    break;
                }
                final long started;
                try {
                    started = System.currentTimeMillis();
                    current.update();
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                    this.close();
                    break;
                }
                final long finished = System.currentTimeMillis();

                // If elapsed reaches or passes the interval, no wait happens and the next update
                // runs at once.
                final long elapsed = finished - started;
                if (elapsed < updateInterval) {
                    // Wait for the rest of the interval unless woken by new data
                    synchronized (lock) {
                        try {
                            final long millis = updateInterval - elapsed;
                            // An interrupt is swallowed and only cuts the wait short; the loop
                            // goes on while running is true.
                            lock.wait(millis);
                        } catch (InterruptedException ex) {
                        }
                    }
                }
            }
        }

        this.dispose();

        eventLoopGroup.shutdownGracefully();
        channel.close();
        // removeShutdownHook throws IllegalStateException once JVM shutdown has begun, which is
        // ignored here.
        try {
            Runtime.getRuntime().removeShutdownHook(shutdownHook);
        } catch (IllegalStateException ignored) {
        }
    }

    @CallSuper
    public void sendData(final byte[] datas) {

        if (kcpOnUdp != null) {
            if (datas != null) {
                final ByteBuf buffer = PooledByteBufAllocator.DEFAULT.buffer(datas.length);
                buffer.writeBytes(datas);
                kcpOnUdp.send(buffer);
                synchronized (lock) {
                    lock.notify();
                }
            }
        }
    }

    /**
     * Receives each decoded message from handleReceive; an exception thrown here closes the
     * session.
     */
    public abstract void receiveData(@NonNull final byte[] datas);

    @Override
    public void setLogLevel(LogLevel logLevel) {
        LogGroupUtil.setLogLevel(this, logLevel);
    }

    /**
     * The conversation id only changes when the client is not yet running; otherwise the call does
     * nothing.
     */
    public void start(final int conv) {
        if (!running) {
            this.conv = conv;
            this.start();
        }
    }

    /**
     * Synchronized so two concurrent calls cannot both create a session. Builds the session from
     * the output, both addresses and the client itself, sets its conversation id, and hands this
     * Runnable, whose run method is the update loop, to KcpOnUdpImplementation.execute.
     */
    public synchronized void start() {
        if (!running) {
            running = true;

            kcpOnUdp = new KcpOnUdpImplementation(this.output, this.remoteAddress, this.localAddress, this);

            kcpOnUdp.setConv(conv);
            KcpOnUdpImplementation.execute(this);
        }
    }

    /**
     * Sets the send and receive window sizes that the KcpOptions getters return.
     */
    public void wndSize(final int sndwnd, final int rcvwnd) {
        this.sendWindowSize = sndwnd;
        this.receiveWindowSize = rcvwnd;
    }

    @Override
    public void unregister() {
        LogGroupUtil.leaveOwner(this);
    }

    /**
     * Sends KCP output as UDP datagrams and answers option queries from the given options. When
     * options is null it falls back to fixed defaults (MTU 1024, windows 128, timeout 30000,
     * interval 40), which differ from the client's own field defaults.
     */
    public static class ClientOutput implements Output, KcpOptions {

        public final InetSocketAddress localAddress;
        public final NioDatagramChannel channel;
        public final KcpOptions options;
        public final EncryptionProvider encryption;

        public ClientOutput(@NonNull InetSocketAddress localAddress, NioDatagramChannel channel, @Nullable KcpOptions options, @Nullable EncryptionProvider encryption) {
            this.localAddress = localAddress;
            this.channel = channel;
            this.options = options;
            this.encryption = encryption;
        }

        @Override
        public int getCongestionControl() {
            return this.options != null ? this.options.getCongestionControl() : 0;
        }

        @Override
        public int getFastResend() {
            return this.options != null ? this.options.getFastResend() : 0;
        }

        @Override
        public int getMinRto() {
            return this.options != null ? this.options.getMinRto() : 100;
        }

        @Override
        public int getMtu() {
            return this.options != null ? this.options.getMtu() : 1024;
        }

        @Override
        public int getNoDelay() {
            return this.options != null ? this.options.getNoDelay() : 0;
        }

        @Override
        public int getReceiveWindowSize() {
            return this.options != null ? this.options.getReceiveWindowSize() : 128;
        }

        @Override
        public int getSendWindowSize() {
            return this.options != null ? this.options.getSendWindowSize() : 128;
        }

        @Override
        public long getTimeout() {
            return this.options != null ? this.options.getTimeout() : 30000;
        }

        @Override
        public int getUpdateInterval() {
            return this.options != null ? this.options.getUpdateInterval() : 40;
        }

        @Override
        public boolean isStream() {
            return this.options != null ? this.options.isStream() : false;
        }

        @Override
        public void out(final ByteBuf msg, final Kcp kcp, final InetSocketAddress remoteAddress) {
            if (this.channel != null) {
                if (msg != null) {
                    final int size = msg.readableBytes();

                    if (this.encryption != null) {
                        try {
                            final byte[] raw = new byte[size];
                            msg.getBytes(0, raw);
                            final byte[] encrypted = this.encryption.encrypt(raw);
                            msg.setBytes(0, encrypted);
                        } catch (SecurityException securityException) {
                            Log.e(kcp, "Encryption failed");
                            securityException.printStackTrace();
                            msg.release();
                            return;
                        }
                    }

                    channel.writeAndFlush(new DatagramPacket(msg, remoteAddress, localAddress));
                }
            }
        }
    }

    /**
     * Adds the shared inbound adapter to each channel it initialises; with a null client nothing
     * is added.
     */
    public static class ChannelHandler extends ChannelInitializer<NioDatagramChannel> {
        public final ChannelInboundHandlerAdapter adapter;

        public ChannelHandler(KcpClient24 client) {
            this.adapter = client != null ? new KcpChannelInboundHandlerAdapter(client) : null;
        }

        @Override
        public void initChannel(@NonNull NioDatagramChannel ch) {
            if (adapter != null) {
                ch.pipeline().addLast(this.adapter);
            }
        }

        public static class KcpChannelInboundHandlerAdapter extends ChannelInboundHandlerAdapter {
            public final KcpClient24 client;

            public KcpChannelInboundHandlerAdapter(KcpClient24 client) {
                this.client = client;
            }

            @Override
            public void channelRead(@NonNull ChannelHandlerContext ctx, @NonNull Object message) {
                if (this.client != null) {
                    if (this.client.isRunning()) {
                        if (message instanceof DatagramPacket) {
                            if (ctx.channel().isActive()) {

                                final var packet = (DatagramPacket) message;
                                if (shouldSkip(packet)) {
                                    ReferenceCountUtil.release(message);
                                    return;
                                }

                                dispatchPacket(this.client, packet);
                                return;
                            } else {
                                Log.w(this.client, "Channel not connected");
                            }
                        }
                    }
                }
                ReferenceCountUtil.release(message);
            }

            @Override
            public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
                if (this.client != null) {
                    this.client.handleException(KcpClient24.getKcpOnUdp(this.client), cause);
                }
            }
        }
    }
}
