/*
 * Drives one ICE peer connection from pair selection to teardown and hands its UDP socket to a
 * single KCP client. The constructor registers the object as a connection listener under its
 * channel key. start() submits run() to the executor, and run() calls selectAudioPair() to take
 * the socket and endpoints of the selected audio pair. On success connectedEvent is set, either at
 * once when the channel is already active or after waitForConfirmation() sees
 * onConnectionChanged(true); each failure path disposes connectedEvent instead. connect() blocks
 * on that event, records the Connected state with IceConnectionManager, then disposes both events,
 * and close() and dispose() release the client, sockets and agent.
 */
package de.quadato.common.p2p;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.ice4j.ice.Agent;
import org.ice4j.ice.CandidatePair;
import org.ice4j.ice.Component;
import org.ice4j.ice.IceMediaStream;
import org.ice4j.ice.RelayedCandidate;
import org.ice4j.socket.IceSocketWrapper;
import org.ice4j.socket.IceUdpSocketWrapper;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.CancellationToken;
import de.quadato.common.threading.ManualResetEvent;
import de.quadato.common.types.Taggable;
import de.quadato.common.types.TagUtils;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.types.profile.XmppProfile;
import de.quadato.common.util.NetworkUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.AwaiterUtils;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetSocketAddress;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

class IceConnectionImplementation extends CancellationToken
        implements IceConnection,
                    IceConnectionManager.OnConnectionChanged,
                    Runnable, Taggable {

    /**
     * Holds the simple name "IceConnection", used as the log prefix and as the first part of
     * toString().
     */
    public static final String logTag = IceConnection.class.getSimpleName();
    public final Agent agent;
    /**
     * Set when the connection is usable and disposed on every failure path; connect() waits on it
     * with no timeout.
     */
    public final ManualResetEvent connectedEvent;
    /**
     * Set by onConnectionChanged(true); waitForConfirmation() waits up to 5000 ms for it when the
     * channel was not yet active.
     */
    public final ManualResetEvent confirmationEvent;
    public final long startTime;
    public final ExecutorService executor;
    /**
     * Shared counter passed in by the caller and read on each use, so the channel number always
     * reflects its current value.
     */
    public final AtomicInteger channel;
    /**
     * Guards dispose() so its body runs once; once true, isConnected() also returns false.
     */
    public final AtomicBoolean connectionDisposed;
    public final ICE4J ice;
    public IceConnectorImplementation connector;
    public Exception exception;
    /**
     * Taken once from the connector in the constructor, so it stays usable after dispose() clears
     * the connector; equals() and hashCode() depend on it.
     */
    public final ChannelKey key;
    public IceSocketWrapper socketWrapper;
    /**
     * Assigned only in selectAudioPair() when the selected pair's wrapper is an
     * IceUdpSocketWrapper; a non-null value is the first condition of isConnected().
     */
    public DatagramSocket udpSocket;
    public InetSocketAddress localEndpoint;
    public InetSocketAddress remoteEndpoint;

    /**
     * At most one combined client exists per connection; each create method throws once this is
     * set.
     */
    public CombinedKcpClient kcpClient;

    /**
     * These flags record which create method produced kcpClient, so getClient() returns it only
     * when asked for that type.
     */
    public boolean hasStreamClient;
    public boolean hasJsonClient;
    public boolean hasFtpClient;
    /**
     * Set once by close() and never reset; it makes isConnected() false.
     */
    public boolean closed;

    public CryptographyProvider cryptographyProvider;

    public IceConnectionImplementation(@NonNull final IceConnectorImplementation connector,
                                          @NonNull final ExecutorService executor,
                                          @NonNull final ICE4J ice,
                                          @NonNull final Agent agent,
                                          @NonNull final AtomicInteger channel,
                                          final AtomicBoolean disposed,
                                          final long startTime) {
        this.exception = null;
        this.executor = executor;
        this.startTime = startTime;
        this.ice = ice;
        this.agent = agent;
        this.connector = connector;
        this.channel = channel;
        // Starts false; dispose() flips it with getAndSet so that a second call does nothing.
        this.connectionDisposed = new AtomicBoolean();
        this.key = connector.getKey();
        this.connectedEvent = new ManualResetEvent(false);
        this.confirmationEvent = new ManualResetEvent(false);
        // Registered before start(), so onConnectionChanged can fire before or during pair
        // selection.
        IceConnectionManager.addListener(this.key, this);
    }

    /**
     * Returns true for any non-null argument, even when close() threw an IOException, so callers
     * can clear their reference either way; only IOException is caught, other exceptions
     * propagate.
     */
    public static boolean closeQuietly(final Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * A true value releases waitForConfirmation(). A false value disposes both events, so a
     * pending connect() or confirmation wait ends as a failure, then closes the ICE session for
     * this key and notifies FileTransferManager for file-transfer sessions.
     */
    @Override // see: #IceConnectionManager.OnConnectionChanged
    public void onConnectionChanged(boolean isConnected) {
        new StringBuilder().append(logTag)
                .append(".onConnectionChanged() - isConnected = ")
                .append(isConnected).append(".");
        if (isConnected) {
            this.confirmationEvent.set();
        } else {
            this.confirmationEvent.dispose();
            this.connectedEvent.dispose();
            new StringBuilder().append(logTag)
                    .append(".onConnectionChanged() - invoking ICE4J.Close().");
            ICE4J.Close(this.getKey());
            if (this.ice.isFileTransfer()){
                FileTransferManager.onConnectionClosed(this.getKey());
            }
        }
    }

    /**
     * Cancels this token only after the manager's stored state for the key already contains
     * Canceled; before that, the request is forwarded to ICE4J.cancel(), and a repeated call after
     * cancellation does nothing.
     */
    @Override
    public void cancel() {
        // cancel self
        if (getState().containsAnyOf(State.Value.Canceled)) {
            if (!isCanceled()) {
                new StringBuilder().append(logTag)
                        .append(".cancel() invoked");
                super.cancel();
            } else {
                new StringBuilder().append(logTag)
                        .append(".cancel() invoked, but does nothing.");
            }
        } else {
            // redirect to ICE4J
            new StringBuilder().append(logTag)
                    .append(".cancel() invoked, but redirecting to Ice4J.cancel().");
            getIce().cancel();
        }
    }

    /**
     * The closed flag makes the body run once. Steps in order: close a Closeable tag, cancel the
     * token while a confirmation may still be pending, close and clear the KCP client, then close
     * the ICE session for the key on a separate task.
     */
    @Override
    public void close() throws IOException {
        if (!this.closed) {
            this.closed = true;
            new StringBuilder().append(logTag)
                    .append(".close() invoked");
            new StringBuilder().append("Connection #")
                    .append(this.channel.get()).append(" closing.");
            Object tag = this.getTag();
            if (tag instanceof Closeable) {
                try {
                    ((Closeable) tag).close();
                } catch (Throwable exception) {
                    exception.printStackTrace();
                }
            }
            // A disposed confirmationEvent means the handshake is already over, so cancelling is
            // only needed while it is still live.
            if (!this.confirmationEvent.isDisposed() && !isCanceled()) {
                this.cancel();
            }
            // The field is cleared even if close() threw, because closeQuietly() reports true for
            // any non-null client.
            if (IceConnectionImplementation.closeQuietly(this.kcpClient)) {
                this.kcpClient = null;
            }
            Async.Start(this::closeIce);
        }
    }

    /**
     * awaitForever returns true once connectedEvent is set and false once it is disposed. On true,
     * the manager state becomes Connected. The finally block disposes both events whatever the
     * outcome, including when an exception is rethrown.
     */
    @Override // see: #IceConnection.connect()
    public boolean connect() throws Exception {
        boolean result = false;
        try {
            boolean success = AwaiterUtils.awaitForever(this.connectedEvent);
            result = success;
            if (result) {
                new StringBuilder().append("IceConnection #")
                        .append(this.getChannel())
                        .append(": Connection established after ")
                        .append(TimeSpan.FromMilliseconds(System.currentTimeMillis() - this.startTime)
                                      .toShortString());
                // setState leaves everything unchanged and returns State.EMPTY if the key is no
                // longer registered.
                IceConnectionManager.setState(this, State.Value.Connected);
            } else {
                new StringBuilder().append("connect #").append(this.getChannel())
                        .append(": Connection failed after ")
                        .append(TimeSpan.FromMilliseconds(System.currentTimeMillis() - this.startTime)
                                      .toShortString());
            }
        } catch (Exception exception) {
            throw exception;
        } finally {
            this.connectedEvent.dispose();
            this.confirmationEvent.dispose();
        }
        return result;
    }

    /**
     * Throws if a client of any kind already exists. Returns null when the connection is not
     * connected or the factory returns null; in that case kcpClient stays null and a later call
     * may try again.
     */
    @Override
    @Nullable
    public KcpFtpClient createKcpFtpClient() {
        if (this.kcpClient != null) {
            throw new RuntimeException("Already created");
        }
        if (isConnected()) {
            CombinedKcpClient client = KcpClientFactory.createClient(this);
            if (client != null) {
                this.kcpClient = client;
                this.hasFtpClient = true;
            }
          }
        return this.kcpClient;
    }

    /**
     * Uses the factory's relay client as the JSON client; the same single-client rule as the FTP
     * variant applies.
     */
    @Override
    @Nullable
    public KcpJsonClient createKcpJsonClient() {
        if (this.kcpClient != null) {
            throw new RuntimeException("Already created");
        }
        if (isConnected()) {
            CombinedKcpClient client = KcpClientFactory.createRelayClient(this);
            if (client != null) {
                this.kcpClient = client;
                this.hasJsonClient = true;
            }
        }
        return this.kcpClient;
    }

    /**
     * Same single-client rule; the stream flag lets getClient(KcpStreamClient.class) find the
     * result.
     */
    @Override
    @Nullable
    public KcpStreamClient createKcpStreamClient() {
        if (this.kcpClient != null) {
            throw new RuntimeException("Already created");
        }
        if (isConnected()) {
            CombinedKcpClient client = KcpClientFactory.createStreamClient(this);
            if (client != null) {
                this.kcpClient = client;
                this.hasStreamClient = true;
            }
        }
        return this.kcpClient;
    }

    /**
     * Runs once through the atomic flag. It disposes both events so waiters fail, cancels the
     * connector and disposes its connection, closes the socket wrapper and UDP socket, frees the
     * agent, and finally disposes the token.
     */
    @Override
    public void dispose() {
        if (!this.connectionDisposed.getAndSet(true)) {
            new StringBuilder().append(logTag)
                    .append(".dispose() invoked");
            if (this.connectedEvent != null) {
                this.connectedEvent.dispose();
            }
            if (this.confirmationEvent != null) {
                this.confirmationEvent.dispose();
            }
            if (this.connector != null) {
                this.connector.cancel();
                // If the connector's connection is this object, the flag already set above turns
                // the nested call into a no-op.
                this.connector.getConnection().dispose();
                this.connector = null;
            }
            if (this.socketWrapper != null) {
                this.socketWrapper.close();
                this.socketWrapper = null;
            }
            if (this.udpSocket != null) {
                this.udpSocket.close();
                this.udpSocket = null;
            }
            if (this.agent != null) {
                agent.free();
            }
            super.dispose();
        } else {
            new StringBuilder().append(logTag)
                    .append(".dispose() invoked, but does nothing");
        }
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Equality depends on the key alone, so any IceConnection with the same ChannelKey is equal,
     * consistent with hashCode().
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof IceConnection)) return false;
        IceConnection that = (IceConnection) o;
        return this.getKey().equals(that.getKey());
    }

    @Override
    public int getChannel() {
        return this.channel.get();
    }

    /**
     * Example: after createKcpJsonClient() succeeds, getClient(KcpJsonClient.class) returns the
     * combined client, while getClient(KcpStreamClient.class) returns null. The unchecked cast
     * relies on that flag check.
     */
    @Override
    @Nullable
    public <T extends KcpClient> T getClient(Class<T> clientClass) {
        if (clientClass == null) {
            throw new IllegalArgumentException("clientClass is null");
        }
        if (this.kcpClient != null) {
            // return the combined client if it was created for the requested type
            if (clientClass.equals(KcpStreamClient.class)
                    && this.hasStreamClient) {
                return (T)this.kcpClient;
            }
            if (clientClass.equals(KcpJsonClient.class)
                    && this.hasJsonClient) {
                return (T)this.kcpClient;
            }
            if (clientClass.equals(KcpFtpClient.class)
                    && this.hasFtpClient) {
                return (T)this.kcpClient;
            }
        }
        return null;
    }

    @Override
    @Nullable
    public Exception getException() {
        return this.exception;
    }

    @Override
    @NonNull
    public ICE4J getIce() {
        return this.ice;
    }

    @Override
    @NonNull
    public ChannelKey getKey() {
        return this.key;
    }

    /**
     * Returns null unless isConnected() holds, even though the field stays assigned after close or
     * dispose.
     */
    @Override
    @Nullable
    public InetSocketAddress getLocalEndpoint() {
        return this.isConnected() ? this.localEndpoint : null;
    }

    @Override
    @NonNull
    public XmppProfile getProfile() {
        return this.ice.getProfile();
    }

    /**
     * Unlike the local endpoint, this value is not gated by isConnected() and remains readable
     * after close.
     */
    @Override
    @Nullable
    public InetSocketAddress getRemoteEndpoint() {
        return this.remoteEndpoint;
    }

    @Override
    public Object getTag() {
        return TagUtils.getTag(this);
    }

    @Override
    public Object getTag(final Object tag) {
        return TagUtils.getTag(this, tag);
    }

    @Override
    public Object setTag(final Object tag) {
        return TagUtils.getOrPutTag(this, tag);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.getKey());
    }

    /**
     * All four checks must pass: a UDP socket was taken from a selected pair, and the connection
     * is not closed, disposed or cancelled.
     */
    @Override // see: IceConnection.isConnected()
    public boolean isConnected() {
        return this.udpSocket != null && !this.closed && !this.connectionDisposed.get() && !isCanceled();
    }

    /**
     * Returns true only when the remote IP string equals one of the two fixed addresses, and false
     * while no remote endpoint has been selected.
     */
    @Override // see: IceConnection.isRelayed()
    public boolean isRelayed() {
        // compare the remote address against the relay server addresses
        InetSocketAddress remoteEndpoint = getRemoteEndpoint();
        if (remoteEndpoint != null) {
            String IP = NetworkUtil.GetHostAddress(remoteEndpoint.getAddress());
            return StringUtil.Equals(IP, "203.0.113.1") ||
                    StringUtil.Equals(IP, "203.0.113.2");
        }
        return false;
    }

    /**
     * Reports the ICE session's connect permission; the same check decides whether
     * getCryptographyProvider() returns anything.
     */
    @Override // see: IceConnection.isSecure;
    public boolean isSecure() {
        return this.ice.isConnectAllowed();
    }

    @Nullable
    public DatagramSocket getUdpSocket() {
        return udpSocket;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Reads the manager's stored state for this key, or State.EMPTY if the key is not registered.
     */
    @NonNull
    public State getState() {
        return IceConnectionManager.GetState(this.key);
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    /**
     * Returns null while the ICE session does not allow connecting. Otherwise the provider is
     * created once from the connector on first call and reused after that.
     */
    @Nullable
    public CryptographyProvider getCryptographyProvider() {
        if (!this.ice.isConnectAllowed()){
            return null;
        }
        // init if null before.
        if (this.cryptographyProvider == null){
            this.cryptographyProvider = new CryptographyProvider(this.connector);
        }
        return this.cryptographyProvider;
    }

    /**
     * Picks the stream named "audio", or else the first stream whose name contains "audio". From
     * component 1's selected pair it takes the socket wrapper, the UDP socket and both endpoints.
     * Success needs an IPv4 local address and a remote transport address. Every failure disposes
     * connectedEvent so connect() returns false.
     */
    public final void selectAudioPair() {
        String audio = "audio";
        IceMediaStream stream = this.agent.getStream(audio);
        // Fallback for stream names such as "audio0"; the first match in the agent's stream order
        // wins.
        if (stream == null) for (IceMediaStream mediaStream : this.agent.getStreams()) {
            if (mediaStream.getName().contains(audio)) {
                stream = mediaStream;
                break;
            }
        }
        if (stream == null) {
            this.connectedEvent.dispose();
            return;
        }
        // Component 1 is the only component examined.
        Component component = stream.getComponent(1);
        if (component != null) {
            CandidatePair selectedPair = component.getSelectedPair();
            if (selectedPair != null) {
                if (selectedPair.getLocalCandidate() instanceof RelayedCandidate) {
                    new StringBuilder()
                            .append("Connection #")
                            .append(this.channel.get())
                            .append(" using relay-server.");
                }
                this.socketWrapper = selectedPair.getIceSocketWrapper();
                IceSocketWrapper socketWrapper = this.socketWrapper;
                if (socketWrapper instanceof IceUdpSocketWrapper) {
                    this.udpSocket = socketWrapper.getUDPSocket();
                }
            }
        }
        if (this.udpSocket != null) {
            // Only an IPv4 local address fills localEndpoint; with IPv6 it stays null and the
            // check below treats ICE as failed.
            if (this.udpSocket.getLocalAddress() instanceof Inet4Address) {
                this.localEndpoint = new InetSocketAddress(this.udpSocket
                                                                   .getLocalAddress(), this.udpSocket.getLocalPort());
            }
            if (component != null) {
                InetSocketAddress remoteTransportAddress = component
                        .getSelectedPair().getRemoteCandidate().getTransportAddress();
                if (remoteTransportAddress != null) {
                    this.remoteEndpoint = new InetSocketAddress(remoteTransportAddress
                                                                        .getAddress(), remoteTransportAddress.getPort());
                }
            }
            if ((this.localEndpoint != null) && (this.remoteEndpoint != null)) {
                new StringBuilder().append("IceConnection #")
                        .append(this.channel.get())
                        .append(": ICE succeeded after ")
                        .append(TimeSpan.FromMilliseconds(System.currentTimeMillis() - this.startTime));
                // If the adapter already reports the channel as connected, the event is set
                // directly; otherwise a task waits for panel confirmation. Both run on the
                // executor, so this method does not block.
                try {
                    this.executor.execute(IceConnectionManager
                                                  .isChannelActive(this.getChannel()) ? this.connectedEvent
                                                  ::set : this::waitForConfirmation);
                } catch (RejectedExecutionException ex) {
                    this.connectedEvent.dispose();
                }
            } else {
                new StringBuilder().append("ICE failed, although a socket had been allocated, after ")
                        .append(TimeSpan.FromMilliseconds(System.currentTimeMillis() - this.startTime));
                this.connectedEvent.dispose();
            }
        } else {
            new StringBuilder().append("ICE failed, due to no matching candidates, after ")
                    .append(TimeSpan.FromMilliseconds(System.currentTimeMillis() - this.startTime));
            this.connectedEvent.dispose();
        }
    }

    /**
     * Runs on the executor thread. It waits up to 5000 ms for the confirmation event, and for
     * example a confirmation after 3000 ms sets connectedEvent.
     */
    public final void waitForConfirmation() {
        int timeout = 5000;
        new StringBuilder().append("IceConnection #")
                .append(this.channel.get())
                .append(": Waiting ")
                .append(timeout)
                .append("ms for confirmation from panel.");
        // True only if onConnectionChanged(true) sets the event within the timeout. A timeout
        // disposes connectedEvent, so connect() does not succeed.
        if (AwaiterUtils.awaitTimeout(this.confirmationEvent, (long) timeout)) {
            new StringBuilder().append("IceConnection #")
                    .append(this.channel.get())
                    .append(": Got confirmation from panel after ")
                    .append(TimeSpan.FromMilliseconds(System.currentTimeMillis() - this.startTime));
            this.connectedEvent.set();
        } else {
            this.connectedEvent.dispose();
        }
        // Disposed on both outcomes, so onConnectionChanged(true) after this point has no waiter
        // to release.
        this.confirmationEvent.dispose();
    }

    /**
     * Entry point of the task queued by start(). When the wait on this token returns false, both
     * events are disposed so a blocked connect() returns false instead of hanging.
     */
    @Override // see: java.lang.Runnable
    public void run() {
        if (AwaiterUtils.awaitForever(this)) {
            this.selectAudioPair();
        } else {
            this.confirmationEvent.dispose();
            this.connectedEvent.dispose();
        }
    }

    // starts the connection as a task on the executor
    public void start() {
        // Rejection by the executor is rethrown as an IceException, so the caller learns that
        // setup never started.
        try {
            this.executor.execute(this);
        } catch (RejectedExecutionException ex) {
            throw new IceException("Connection setup aborted.", ex);
        }
    }

    /**
     * Passed to Async.Start by close(), so the ICE session for the key is closed off the calling
     * thread.
     */
    private void closeIce() {
        ICE4J.Close(this.key);
    }

    /**
     * Example: channel 3 gives "IceConnection #3"; Locale.ROOT keeps the digits independent of the
     * device locale.
     */
    @Override
    @NonNull
    public String toString() {
        return String.format(Locale.ROOT, "%s #%d", logTag, Integer.valueOf(this.channel.get()));
    }

}
