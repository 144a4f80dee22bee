/*
 * Opens and tears down ICE peer-to-peer channels whose signalling goes over XMPP. The static
 * Connect entry points get an XMPP token, refreshing it for some modes, and pass it to
 * connectInternal. That method builds an ICE4J instance, whose constructor registers a connector
 * with IceConnectionManager and receives the ChannelKey used for every later lookup of state,
 * connector and cancellation. close marks the channel Disposing and cancels it. It then either
 * runs a CloseRunnable that sends a stop_p2p request or removes the channel from the manager at
 * once, and finally shuts down the executor. The channelOpen flag is shared by the connector and
 * the CloseRunnable, so the stop request is only attempted while that flag is true.
 */
package de.quadato.common.p2p;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.ReleaseConfig;
import de.quadato.common.core.adapter.RequestSender;
import de.quadato.common.core.adapter.RequestSenderFactory;
import org.ice4j.stack.PacketLogger;
import org.ice4j.stack.StunStack;
import de.javawi.jstun.attribute.MessageAttributeParsingException;
import de.javawi.jstun.header.MessageHeader;
import de.javawi.jstun.header.MessageHeaderParsingException;
import de.quadato.common.events.ProfileLogoutEvent;
import de.quadato.common.p2p.xmpp.InvalidTokenException;
import de.quadato.common.p2p.xmpp.RequestTimedOutException;
import de.quadato.common.p2p.xmpp.TokenExpiredException;
import de.quadato.common.p2p.xmpp.XMPPAdapter;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.CancellationToken;
import de.quadato.common.threading.CustomizableThreadFactory;
import de.quadato.common.threading.ICancelableToken;
import de.quadato.common.threading.ICancellationToken;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.profile.XmppProfile;
import de.quadato.common.types.web.Schemes;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;

import java.io.Closeable;
import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ICE4J implements ChannelKeyOwner, ICancelableToken, ICancellationToken.OnCanceledListener, Closeable {

    public static final String TAG = ICE4J.class.getSimpleName();
    /**
     * A single static instance, installed into the STUN stack by the static block only when XMPP
     * debugging is configured.
     */
    public static final Logger packetLogger = new Logger();
    /**
     * Handed to the connector in the constructor and shut down with shutdownNow in close, so any
     * tasks the connector still has running are interrupted.
     */
    public final ExecutorService executor = Executors.newCachedThreadPool(new CustomizableThreadFactory(true, true));
    /**
     * Guards the Disposing transition and the cancel call in close so they run once per instance,
     * even when close is called again from connectInternal's finally block or from the static
     * Close.
     */
    public final AtomicBoolean closeRequested = new AtomicBoolean(false);
    /**
     * The same AtomicBoolean is passed to the connector and to CloseRunnable as its connected
     * flag. close reads it to decide whether a stop request is needed, and CloseRunnable clears it
     * after a successful send.
     */
    public final AtomicBoolean channelOpen = new AtomicBoolean(false);
    public final XmppProfile profile;
    public final RequestSenderFactory requestSenderFactory;
    public final boolean p2pEnabled;
    public final boolean connectAllowed;
    public final boolean camera;
    public final boolean fileTransfer;
    public final CancellationToken cancellationToken;
    public final ChannelKey channelKey;
    public final CloseRunnable closeRunnable;
    /**
     * Null means closing has not begun. The first call to cancel or to the static Close records
     * the time, and later calls leave it unchanged.
     */
    public Long closeStartMillis = null;

    static {
        // ice4j system properties: no IPv6, use the component socket
        System.setProperty("org.ice4j.ipv6.DISABLED", String.valueOf(true));
        // The static block runs once per class load, before any instance exists, so these
        // properties are set before any connector is created here.
        System.setProperty("org.ice4j.ice.USE_COMPONENT_SOCKET", String.valueOf(true));
        if (ReleaseConfig.XMPP_DEBUG) {
            StunStack.setPacketLogger(packetLogger);
        }
    }

    public ICE4J(@NonNull final Profile userProfile,
                 final boolean p2pEnabled,
                 final boolean connectAllowed,
                 final boolean camera,
                 final boolean fileTransfer,
                 @Nullable final CancellationToken cancellationToken,
                 @Nullable final String emergencyToken,
                 @Nullable RequestSenderFactory requestSenderFactory) {

        if (userProfile == null) {
            throw new IllegalArgumentException("userProfile is null");
        }
        this.profile = UserProfile.Clone(userProfile);
        // The sender factory is chosen in this order: the caller's factory, then the one
        // XMPPAdapter creates, then a DefaultRequestSender.Factory bound to the stored profile.
        this.requestSenderFactory = MiscUtil.GetValueOrDefault(requestSenderFactory,
                MiscUtil.GetValueOrDefault(XMPPAdapter.CreateRequestSenderFactory(), new DefaultRequestSender.Factory(this.profile)));
        this.p2pEnabled = p2pEnabled;
        this.connectAllowed = connectAllowed;
        this.camera = camera;
        this.fileTransfer = fileTransfer;
        this.cancellationToken = cancellationToken;
        if (this.cancellationToken != null) {
            // Registering this object means cancelling the external token calls onCanceled, which
            // cancels the connector as well.
            this.cancellationToken.addOnCanceledCallback(this);
        }
        // These steps must run in this order: register returns the ChannelKey, and the
        // CloseRunnable needs that key. The CloseRunnable also registers itself on the EventBus,
        // so each instance holds an EventBus registration until run or close removes it.
        IceConnector connector = new IceConnectorImplementation(this, executor, channelOpen);
        this.channelKey = IceConnectionManager.register(connector);
        this.closeRunnable = new CloseRunnable(channelKey, channelOpen, emergencyToken);
    }

    /**
     * Does nothing for a null key or for a key with no registered connector. Otherwise it records
     * when closing started, if not already recorded, and closes the owning ICE4J.
     */
    public static void Close(@Nullable final ChannelKey key) {

        if (key != null) {
            IceChild iceChild = IceConnectionManager.getConnector(key);
            if (iceChild != null && iceChild.getIce().closeStartMillis == null) {
                iceChild.getIce().closeStartMillis = System.currentTimeMillis();
            }
            // This local only reflects whether a connector was found for the key; it is not the
            // instance's channelOpen flag.
            boolean channelOpen = iceChild != null;
            if (channelOpen) {
                iceChild.getIce().close();
            }
        }
    }

    /**
     * Validates every argument and then asks for a connection with P2P and connect allowed, but
     * with no camera and no file transfer. The channel argument must match the registered
     * connector's channel for the attempt to go ahead.
     */
    @Nullable
    public static IceConnection Connect(@NonNull final Profile profile,
                                        @NonNull final CancellationToken token,
                                        @NonNull RequestSender.Factory<? extends RequestSender> senderFactory,
                                        @NonNull final String uncryptedXMPPToken,
                                        @IntRange(from = 0) final int channel) throws Exception {
        if (profile == null) {
            throw new IllegalArgumentException("profile is null");
        }
        if (token == null) {
            throw new IllegalArgumentException("cancellationToken is null");
        }
        if (senderFactory == null) {
            throw new IllegalArgumentException("senderFactory is null");
        }
        if (uncryptedXMPPToken == null) {
            throw new IllegalArgumentException("token is null");
        }
        if (channel < 0) {
            throw new IllegalArgumentException("timeout < 0");
        }
        return connectInternal(profile, channel, true, true, false, false,
                token, uncryptedXMPPToken, senderFactory);
    }

    @Nullable
    public static synchronized IceConnection ConnectCamera(@NonNull final Profile profile,
                                                           final int channel,
                                                           @Nullable final CancellationToken token) throws CancellationException {

        // Uses a freshly verified token when XMPPAdapter says a refresh is due, and the cached one
        // otherwise. The null sender factory leaves the choice to the constructor's fallback
        // order.
        String uncryptedXMPPToken = XMPPAdapter.ShouldRefreshToken() ? XMPPAdapter.VerifyToken() : XMPPAdapter.GetToken();
        return connectInternal(profile, channel, true, false,
                true, false, token, uncryptedXMPPToken, null);
    }

    @Nullable
    public static synchronized IceConnection ConnectCameraOnly(@NonNull final Profile profile,
                                                               @NonNull final CancellationToken token,
                                                               @NonNull final RequestSenderFactory requestSenderFactory,
                                                               @IntRange(from = 0) int channel) throws CancellationException {

        // Unlike ConnectCamera, this skips the refresh check and uses the caller's factory. Both
        // modes pass connectAllowed as false and camera as true.
        String uncryptedXMPPToken = XMPPAdapter.GetToken();
        return connectInternal(profile, channel, true, false,
                true, false, token, uncryptedXMPPToken, requestSenderFactory);
    }

    @Nullable
    public static synchronized IceConnection ConnectFileTransfer(@NonNull final Profile profile,
                                                                 final int channel,
                                                                 @Nullable final CancellationToken token) throws CancellationException {

        String uncryptedXMPPToken = XMPPAdapter.ShouldRefreshToken() ? XMPPAdapter.VerifyToken() : XMPPAdapter.GetToken();
        // The file-transfer mode sets connectAllowed and fileTransfer to true and camera to false.
        return connectInternal(profile, channel, true, true,
                false, true, token, uncryptedXMPPToken, null);
    }

    public static void DisconnectAll() {
        IceConnectionManager.closeAll();
    }

    /**
     * Synchronized on the class, as the Connect variants that call it are, so only one connection
     * attempt runs at a time. Every failure, including cancellation, is caught here, and the
     * caller simply receives null.
     */
    @Nullable
    public synchronized static IceConnection connectInternal(@NonNull final Profile userProfile,
                                                             final int channelkey,
                                                             final boolean p2pEnabled,
                                                             final boolean connectAllowed,
                                                             final boolean camera,
                                                             final boolean fileTransfer,
                                                             @Nullable final CancellationToken cancellationToken,
                                                             @Nullable final String uncryptedXMPPToken,
                                                             @Nullable final RequestSenderFactory requestSenderFactory) throws CancellationException {
        // A null profile returns null without building anything.
        if (userProfile != null) {
            ICE4J ice = null;
            Exception lastEx = null;
            try {
                if (cancellationToken == null || !cancellationToken.isCanceled()) {
                    // The XMPP token passed in becomes the constructor's emergencyToken, the last
                    // fallback the CloseRunnable uses when it sends its stop request.
                    ice = new ICE4J(userProfile, p2pEnabled, connectAllowed, camera,
                            fileTransfer, cancellationToken, uncryptedXMPPToken, requestSenderFactory);
                    IceConnector connector = IceConnectionManager.getConnector(ice.getKey());
                    // The attempt goes on only if a connector is registered, nothing is cancelled,
                    // and the connector's channel matches the one requested. Otherwise the
                    // instance is closed here, and lastEx stays null, so the finally block does
                    // not close it again.
                    if (connector != null && !ice.isCanceled() && connector.matchesChannel(channelkey)) {
                        IceConnection connection = connector.getConnection();
                        if (!ice.isCanceled()) {
                            if (connection.getException() == null) {
                                if (connection.connect()) {
                                    return connection;
                                } else {
                                    lastEx = connection.getException();
                                    if (lastEx == null) {
                                        // connect can fail without setting an exception. The
                                        // IOException makes lastEx non-null so that the finally
                                        // block still releases the instance.
                                        lastEx = new IOException("Connection over ICE failed.");
                                    }
                                }
                            } else {
                                // An error the connection already holds is rethrown, caught by the
                                // generic handler below, and leads to the instance being closed in
                                // finally.
                                throw connection.getException();
                            }
                        } else {
                            throw new CancellationException();
                        }
                    } else {
                        ice.close();
                    }
                } else {
                    throw new CancellationException();
                }
            } catch (CancellationException e) {
                lastEx = e;
                if (ice != null) {
                    // cancel runs before the close in finally, so the state first moves to
                    // Canceled and close then sets Disposing.
                    ice.cancel();
                }
            } catch (Exception ex) {
                lastEx = ex;
            } finally {
                // a failed or canceled attempt releases its ICE instance
                if (lastEx != null) {
                    if (ice != null) {
                        ice.close();
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void cancel() {
        // The transition is skipped when the state is already Canceled, Disposing or Disposed, so
        // a late cancel never moves a closing channel back to Canceled.
        State state = IceConnectionManager.GetState(this.channelKey);
        if (state != State.EMPTY && !state.containsAnyOf(State.Value.Canceled, State.Value.Disposing, State.Value.Disposed)) {
            if (closeStartMillis == null) {
                closeStartMillis = System.currentTimeMillis();
            }
            this.getState().transition(State.Value.Canceled);
        }
        // The connector is cancelled regardless of the state check above, unless it already
        // reports being cancelled.
        IceConnector connector = IceConnectionManager.getConnector(channelKey);
        if (connector != null && !connector.isCanceled()) {
            connector.cancel();
        }
    }

    @Override
    public void close() {

        // Only the first close sets Disposing and cancels. The rest of this method runs on every
        // call.
        if (!this.closeRequested.getAndSet(true)) {
            IceConnectionManager.setState(this, State.Value.Disposing);
            cancel();
        }
        // the stop request is only sent for an open, connected channel while the server is reachable
        if (channelOpen.get() && IceConnectionManager.isChannelActive(channelKey.getChannel())) {
            // When the reachability check fails, the channel is removed directly and the
            // runnable's EventBus registration is dropped, because run, which would otherwise
            // unregister it, will never execute.
            if (MiscUtil.CanReachWebsite(Schemes.Https + "server.vendor.example/")) {
                // The current token is stored on the runnable as its second fallback, after the
                // token run fetches for itself.
                CloseRunnable.setToken(closeRunnable, XMPPAdapter.GetToken());
                // The runnable removes the key from the manager itself once its work is done.
                Async.Start(closeRunnable);
            } else {
                IceConnectionManager.remove(channelKey);
                unregisterCloseRunnable();
            }
        } else {
            IceConnectionManager.remove(channelKey);
            unregisterCloseRunnable();
        }

        if (!executor.isShutdown()) {
            executor.shutdownNow();
        }
    }

    private void unregisterCloseRunnable() {
        if (EventBus.getDefault().isRegistered(closeRunnable)) {
            EventBus.getDefault().unregister(closeRunnable);
        }
    }

    @Override
    public boolean isCanceled() {

        // The external token is checked first. Without a cancelled token the connector decides,
        // and an unregistered connector (for example after removal) counts as not cancelled.
        CancellationToken cancellationToken = this.cancellationToken;
        if (cancellationToken != null && cancellationToken.isCanceled()) {
            return true;
        } else {
            IceConnector connector = IceConnectionManager.getConnector(this.channelKey);
            return connector != null ? connector.isCanceled() : false;
        }
    }

    @NonNull
    public RequestSender createRequestSender(@NonNull final JSONObject object) {
        return requestSenderFactory.getRequestSender(object);
    }

    public boolean isCamera() {
        return this.camera;
    }

    public boolean isFileTransfer() {
        return this.fileTransfer;
    }

    @Override
    @NonNull
    public ChannelKey getKey() {
        return this.channelKey;
    }

    @NonNull
    public XmppProfile getProfile() {
        return this.profile;
    }

    @NonNull
    public State getState() {
        // Falls back to State.EMPTY when the manager has no state stored for the key.
        return MiscUtil.GetValueOrDefault(IceConnectionManager.GetState(channelKey), State.EMPTY);
    }

    public boolean isConnectAllowed() {
        return this.connectAllowed;
    }

    public boolean isP2pEnabled() {
        return this.p2pEnabled;
    }

    @Override
    public void onCanceled(@NonNull ICancellationToken token) {
        cancel();
    }

    public static class Logger implements PacketLogger {

        /**
         * Read once when the logger is constructed. As the packet logger is a static field, this
         * happens when ICE4J is first loaded.
         */
        public final boolean debuggable = ApplicationContextProvider.IsDebugable();

        @Override
        public void logPacket(byte[] address, int port, byte[] packetAddress, int packetPort, byte[] data, boolean send) {

            // parse the packet as STUN message, parse errors are printed
            try {
                MessageHeader header = MessageHeader.parseHeader(data);
                header.parseAttributes(data);
            } catch (MessageHeaderParsingException | MessageAttributeParsingException e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean isEnabled() {
            return this.debuggable;
        }
    }

    public static class CloseRunnable implements Runnable {

        public final ChannelKey channelKey;
        /**
         * This is the owning ICE4J's channelOpen flag, not a separate copy.
         */
        public final AtomicBoolean connected;
        public final AtomicBoolean running;
        /**
         * A one-element array holds the last failure from sending the stop request; run stores
         * into it and never reads it back.
         */
        public final Exception[] lastError = {null};
        public final String emergencyToken;
        /**
         * Set from the EventBus on the posting thread and read by run, possibly on another thread.
         */
        public boolean loggedOut;
        public String token;

        public CloseRunnable(@NonNull final ChannelKey channelKey, @NonNull final AtomicBoolean connected, @Nullable final String emergencyToken) {
            this.channelKey = channelKey;
            this.connected = connected;
            this.emergencyToken = emergencyToken;
            this.running = new AtomicBoolean(false);
            EventBus.getDefault().register(this);
        }

        public static void setToken(@NonNull final CloseRunnable c, final String token) {
            c.token = token;
        }

        @Override
        public void run() {
            // Unregistering first means a logout posted after this point no longer changes
            // loggedOut for this run.
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            // Returns at once if the channel has already been removed from the manager, for
            // example by a direct close.
            if (!CollectionsUtil.Contains(channelKey, IceConnectionManager.getKeys())) {
                return;
            }
            // The running flag stops a second concurrent run from also sending. A channel whose
            // flag is already false is left untouched, including its manager entry.
            if (!running.getAndSet(true) && connected.get()) {
                String stopP2PToken;
                if (loggedOut) {
                    // no stop request is sent after a logout
                    stopP2PToken = null;
                } else {
                    // Tokens are tried in this order: the adapter's current token, then the one
                    // close stored, then emergencyToken. For example, if GetToken returns an empty
                    // string and close stored null, emergencyToken is sent.
                    stopP2PToken = XMPPAdapter.GetToken();
                    if (StringUtil.IsNullOrEmpty(stopP2PToken)) {
                        stopP2PToken = token;
                        if (StringUtil.IsNullOrEmpty(stopP2PToken)) {
                            stopP2PToken = emergencyToken;
                        }
                    }
                }
                // With no usable token, including after a logout, no request is sent, but the
                // channel is still removed below.
                if (!StringUtil.IsNullOrEmpty(stopP2PToken)) {
                    final int channel = channelKey.getChannel();
                    try {
                        JSONObject object = new JSONObject();
                        object.put("action", "jcmd/stop_p2p");
                        object.put("channel", channel);
                        object.putOpt("token", stopP2PToken);
                        XMPPAdapter.Send(channelKey.getProfile(), object, false, XMPPAdapter.DEFAULT_TIMEOUT);
                        // The shared flag is cleared only after Send returns. On failure it stays
                        // true and the exception is kept in lastError.
                        connected.set(false);
                    } catch (Exception e) {

                        lastError[0] = e;
                    }
                }
                // Removal happens whether or not the send succeeded, and running is reset so a
                // later run can go ahead.
                IceConnectionManager.remove(channelKey);
                running.set(false);
            }
        }

        @Subscribe(threadMode = ThreadMode.POSTING)
        public void handleLogoutEvent(@NonNull final ProfileLogoutEvent event) {
            loggedOut = true;
        }
    }

    public static class DefaultRequestSender implements RequestSender {

        public final JSONObject requestObject;
        public final XmppProfile profile;

        public DefaultRequestSender(final XmppProfile profile, final JSONObject requestObject, @Nullable final String token) {
            this.requestObject = requestObject;
            if (token != null) {
                try {
                    // The token is written into the given object itself. When the Factory builds
                    // the sender, that object is the Factory's copy.
                    requestObject.put("token", token);
                } catch (JSONException me) {
                    // the request is sent without token
                }
            }
            UserProfile activeUser = ProfilesManager.GetActiveUser();
            // A null active user throws here even when a profile was passed, so a sender cannot be
            // built while no user is active.
            Objects.requireNonNull(activeUser);
            this.profile = MiscUtil.GetValueOrDefault(profile, (XmppProfile) activeUser);
        }

        @NonNull
        @Override
        public String send() throws RequestTimedOutException, TokenExpiredException, InvalidTokenException, RuntimeException {
            String message = null;
            try {
                if (requestObject == null) {
                    throw new IllegalArgumentException("object is null");
                }
                // A null or non-P2P profile fails with a RuntimeException, which the generic
                // handler below wraps again.
                if (profile == null || !profile.isP2P()) {
                    throw new RuntimeException("Invalid profile.");
                } else {
                    message = XMPPAdapter.Send(profile, requestObject, false, XMPPAdapter.DEFAULT_TIMEOUT);
                }
                if (message != null) {
                    return message;
                } else {
                    throw new RuntimeException(RequestSender.class.getSimpleName() + " failed.", null);
                }
            } catch (RequestTimedOutException | TokenExpiredException | InvalidTokenException e) {
                // Timeout and token exceptions reach the caller unchanged, so it can refresh the
                // token or retry. Every other failure becomes a RuntimeException that keeps the
                // original message when there is one.
                throw e;
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    throw new RuntimeException(e.getMessage(), e);
                } else {
                    throw new RuntimeException(RequestSender.class.getSimpleName() + " failed.", e);
                }
            }
        }

        @Override
        public boolean sendAsync(@NonNull final RequestSenderCallback callback) {
            try {
                XMPPAdapter.SendAsync(profile, requestObject, false, XMPPAdapter.DEFAULT_TIMEOUT, callback::onResult);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        public static class Factory extends RequestSender.Factory<DefaultRequestSender> {

            public final XmppProfile profile;

            public Factory(@Nullable final XmppProfile profile) {
                this.profile = profile;
            }

            @NonNull
            @Override
            public DefaultRequestSender getRequestSender(final JSONObject object) {
                JSONObject clone;
                try {
                    // Re-parsing the object's JSON text gives the sender its own object, so the
                    // token written into it does not touch the caller's object, except when
                    // parsing fails and the original is used.
                    clone = new JSONObject(object.toString());
                } catch (JSONException e) {
                    // fall back to the original object
                    clone = object;
                }
                // A token is verified again for each sender this factory creates.
                return new DefaultRequestSender(profile, clone, XMPPAdapter.VerifyToken());
            }
        }
    }
}
