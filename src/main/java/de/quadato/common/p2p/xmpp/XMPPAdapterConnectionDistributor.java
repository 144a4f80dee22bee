/*
 * Multiplexes one XMPP connection, which is either shared or direct, between adapters and request
 * callbacks. Outgoing requests are written as JSON strings and sent over a KCP peer link when one
 * is open, otherwise over XMPP. Replies come in through onRawMessageReceived, either from the XMPP
 * connection or from KcpConnection.handleReceived. They are sorted into empty, error or data
 * messages, handed to the BusDispatcher, and resolved by UID and by notify path in
 * dispatchMessage. Shared instances keep a short-lived auth token that is fetched with a request
 * over XMPP. After authentication they start a KCP connector on their own single-thread executor.
 * The required order is login (stores panel id and credentials), then onAuthenticated (verifies
 * the token and starts KCP), and dispose runs in two phases: disconnect first, final cleanup
 * after.
 */
package de.quadato.common.p2p.xmpp;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.collections.concurrency.ConcurrentLinkedHashMap;
import de.quadato.common.collections.concurrency.CopyOnWriteArrayList;
import de.quadato.common.collections.concurrency.LockableList;
import de.quadato.common.core.adapter.XTAdapter;
import de.quadato.common.core.log.Log;
import de.quadato.common.core.log.LogLevel;
import de.quadato.common.core.log.LogLevelOwner;
import de.quadato.common.core.xmpp.AbstractConnection;
import de.quadato.common.core.xmpp.XMPPConnection;
import de.quadato.common.core.xmpp.XMPPConnectionListener;
import de.quadato.common.core.xmpp.XmppConnectedEvent;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.p2p.ICE4J;
import de.quadato.common.p2p.IceConnection;
import de.quadato.common.p2p.IceConnectionManager;
import de.quadato.common.p2p.KcpJsonClient;
import de.quadato.common.threading.Awaitable;
import de.quadato.common.threading.BusDispatcher;
import de.quadato.common.threading.CancellationToken;
import de.quadato.common.threading.ManualResetEvent;
import de.quadato.common.threading.executors.ExecutorServiceFactory;
import de.quadato.common.threading.executors.ParallelExecutor;
import de.quadato.common.threading.executors.ExecutorServices;
import de.quadato.common.threading.weak.WeakReferenceCollection;
import de.quadato.common.types.Disposable;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.profile.XmppProfile;
import de.quadato.common.types.web.NetworkCredentials;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.NetworkUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.ConnectionEquality;
import de.quadato.lupusec.DeepEqualityHelper;
import de.quadato.lupusec.AwaiterUtils;
import de.quadato.lupusec.LogGroupUtil;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself to connection.connect(this, this) as both the connection listener and the raw
 * message listener, so every XMPP event and raw reply for its connection lands in this instance;
 * its KcpConnection also reports to it as RawMessageListener.
 */
@SuppressWarnings( "All" )
class XMPPAdapterConnectionDistributor implements XMPPAdapterConnection, XMPPConnectionListener, RawMessageListener,
        Disposable, LogLevelOwner {

    // region internal classes
    public static class MessageData implements Serializable {

        /**
         * None of these fields is null after construction: sender is required and the other three
         * default to "". In onRawMessageReceived the action string is stored in path, and
         * dispatchMessage later uses it as the notify group.
         */
        @NonNull public final String  sender, uid, message, path;


        /**
         * Returns null only when sender is null; fireEmptyMessage and dispatchMessage treat a null
         * MessageData as nothing to deliver.
         */
        @Nullable
        public static MessageData create ( @Nullable final String sender, @NonNull final String uid, @Nullable final String message, @Nullable final String path ) {

            if ( sender == null ) {
                return null;
            }

            return new MessageData( sender, uid, message, path );
        }


        public MessageData ( @NonNull final String sender, @NonNull final String uid, @Nullable final String message, @Nullable final String path ) {

            this.sender = sender;
            this.uid = MiscUtil.GetValueOrDefault( uid, "" );
            this.message = MiscUtil.GetValueOrDefault( message, "" );
            this.path = MiscUtil.GetValueOrDefault( path, "" );
        }
    }


    /**
     * Submitted as the finalizeAction of startKcpConnector, so it runs on the KCP executor thread
     * after connectKcp has signalled the outcome. It clears the distributor's kcpConnector, which
     * onAuthenticated checks (together with kcpConnection) before starting another attempt.
     */
    public static class KcpConnectorFinalizer implements Runnable {

        @NonNull public final XMPPAdapterConnectionDistributor mDistributor;


        public KcpConnectorFinalizer ( @NonNull final XMPPAdapterConnectionDistributor distributor ) {

            mDistributor = distributor;
        }


        @Override
        public void run () {

            setKcpConnector( mDistributor, null );
        }
    }


    /**
     * Handle returned by startKcpConnector. It shares the cancellation token of the distributor's
     * current KcpConnection, so await blocks until connectKcp either sets the token (success) or
     * cancels it (failure or explicit cancel).
     */
    @SuppressWarnings( "RedundantIfStatement" )
    public static class KcpConnectorImplementation implements KcpConnector, Awaitable {

        @NonNull public final XMPPAdapterConnectionDistributor mDistributor;
        @NonNull public final CancellationToken                mCancellationToken;
        /**
         * Stays null until await has returned, then holds what awaitForever reported.
         */
        public                Boolean                          mConnected;


        public KcpConnectorImplementation ( @NonNull final XMPPAdapterConnectionDistributor distributor ) {

            mDistributor = distributor;
            // Reads the token through getKcpConnection, so the distributor's kcpConnection must
            // already be assigned; startKcpConnector assigns it first, and a null connection here
            // would fail inside getCancellationToken.
            mCancellationToken = KcpConnection.getCancellationToken( XMPPAdapterConnectionDistributor.getKcpConnection( distributor ) );
        }


        /**
         * Static entry points used by connectKcp to report the result of a connect attempt to the
         * handle.
         */
        public static void onConnectFailed ( @NonNull final KcpConnectorImplementation implementation ) {

            implementation.cancelConnecting();
        }


        public static void onConnectSucceeded ( @NonNull final KcpConnectorImplementation implementation ) {

            implementation.signalConnected();
        }


        @Override
        public boolean await () {

            return mConnected = AwaiterUtils.awaitForever( mCancellationToken );
        }


        /**
         * Cancels the shared token first so waiters wake up, then tears down the distributor's
         * connector and connection. cancelKcpConnections calls this cancel again through
         * kcpConnector.cancel(). On the same thread the synchronized lock is reentrant and
         * kcpDisconnecting is already true, so the nested call returns at once.
         */
        @Override
        public void cancel () {

            mCancellationToken.cancel();

            mDistributor.cancelKcpConnections();
        }


        /**
         * A failed connect therefore removes the whole KCP state of the distributor, leaving both
         * kcpConnector and kcpConnection null so a later onAuthenticated can start a fresh
         * attempt.
         */
        public final void cancelConnecting () {

            cancel();
        }


        /**
         * Setting the token is what releases await on success.
         */
        public final void signalConnected () {

            mCancellationToken.set();
        }
    }


    /**
     * One-shot request for an auth token. requestToken registers it in the static requestStates
     * map under its UID and sends its JSON over XMPP. The reply reaches onMessageReceived through
     * dispatchMessage, and onMessageReceived releases resetEvent so await returns.
     */
    public static class TokenRequestState implements RequestState, Disposable, Awaitable {

        @NonNull public final  String                            uid;
        public                 Exception                         exception;
        public                 String                            result;
        @NonNull public final  ManualResetEvent                   resetEvent  = new ManualResetEvent();
        /**
         * Stays null when building the JSON throws; requestToken checks for that and gives up
         * without sending.
         */
        @Nullable public       JSONObject request     = null;
        public final long timeoutMillis;
        public final long instanceId;

        /**
         * The UID combines the connection instance id with a per-distributor counter. For instance
         * id 7 the first two requests get "D_REFRESH#7-0" and "D_REFRESH#7-1", so repeated
         * refreshes never collide in requestStates.
         */
        public TokenRequestState (XMPPAdapterConnectionDistributor self, NetworkCredentials credentials, int timeoutMillis) {

            instanceId = self.getInstanceId();
            uid = "D_REFRESH#" + instanceId + "-" + getRefreshCounter( self ).getAndIncrement();
            this.timeoutMillis = timeoutMillis;

            try {
                // values are escaped by JSONObject
                final JSONObject json = new JSONObject();
                json.put( "UID", uid );
                json.put( "action", "jcmd/xmppAuth" );
                json.put( "user", credentials.getUsername() );
                json.put( "passwd", credentials.getPassword() );
                request = json;
            } catch ( JSONException e ) {
                e.printStackTrace();
            }
        }


        @NonNull
        @Override
        public String getAction () {

            return "jmd/xmppAuth";
        }


        @Nullable
        @Override
        public Exception getException () {

            return this.exception;
        }


        /**
         * Returns an empty parameter, so the drain loop in onDisconnected passes "" for it when
         * failing this state.
         */
        @Nullable
        @Override
        public String getParameter () {

            return "";
        }


        @Nullable
        @Override
        public String getResult () {

            return this.result;
        }


        @NonNull
        @Override
        public String getUid () {

            return this.uid;
        }


        /**
         * It is sent by requestToken directly over the XMPP connection and carries the credentials
         * instead of a token, so neither KCP nor token insertion applies.
         */
        @Override
        public boolean allowKcp () {

            return false;
        }


        @Override
        public boolean useToken () {

            return false;
        }


        @Override
        public boolean wasSuccessful () {

            return this.exception == null;
        }


        /**
         * Waits at most timeoutMillis (15000 when created by requestToken), then disposes the
         * event whatever the outcome, so an instance can be awaited only once.
         */
        @Override
        public boolean await () {

            final boolean ret = AwaiterUtils.awaitTimeout( resetEvent, timeoutMillis );

            dispose();

            return ret;
        }


        @Nullable
        public JSONObject getRequest () { return request; }


        /**
         * requestStates is static and shared by all distributors, so a reply is only accepted when
         * it comes through the connection whose instance id was captured at construction.
         * onDisconnected also calls this with the disconnect exception, which records the failure
         * and wakes await before the timeout.
         */
        @Override
        public void onMessageReceived (
                @NonNull final XMPPConnection connection,
                @NonNull final String uid,
                @NonNull final String sender,
                @Nullable final String message,
                @Nullable final Exception exception
        ) {

            if ( connection.getInstanceId() == instanceId ) {
                this.exception = exception;
                this.result = message;
                this.resetEvent.set();
            }
        }


        @Override
        public void dispose () {

            resetEvent.dispose();
        }
    }

    // endregion


    // region properties
    @NonNull public static final CopyOnWriteArrayList<XMPPEmptyMessageListener> emptyMessageListeners = new CopyOnWriteArrayList <>();
    /**
     * Static map keyed by request UID, shared across all instances. Insertion order matters:
     * onDisconnected drains it from index 0 through getKeyAt.
     */
    @NonNull public static final ConcurrentLinkedHashMap<String, RequestState> requestStates             = new ConcurrentLinkedHashMap <>();

    /**
     * Holds listeners weakly so registration does not keep them alive; the fire methods skip
     * entries that have been collected.
     */
    @NonNull private final WeakReferenceCollection<ConnectionListener> connectionCallbacks    = new WeakReferenceCollection <>();
    /**
     * Per-instance adapter request states keyed by UID. dispatchMessage looks here before it looks
     * in the static requestStates.
     */
    @NonNull private final ConcurrentLinkedHashMap<String, AdapterRequestState> messageCallbacks      = new ConcurrentLinkedHashMap <>();
    /**
     * Maps a notify group to its adapters. The key is matched against a message path with its
     * leading '/' removed.
     */
    @NonNull private final ConcurrentLinkedHashMap<String, CopyOnWriteArrayList<XMPPAdapter>>       registeredAdapters = new ConcurrentLinkedHashMap <>();
    /**
     * Source of the running suffix in TokenRequestState UIDs.
     */
    @NonNull private final AtomicInteger RefreshCounter = new AtomicInteger( 0 );
    /**
     * When true, the next onConnected fires logged-out instead of connected, and onDisconnected
     * without an exception clears the panel identity and reconnects.
     */
    @NonNull private final AtomicBoolean loggingOut     = new AtomicBoolean( false );
    /**
     * Checked by startKcpConnector, which refuses to start a connector while it is true.
     */
    @NonNull private final AtomicBoolean kcpConnecting  = new AtomicBoolean( false );
    /**
     * Reentrance guard for cancelKcpConnections, which is reached again from
     * KcpConnectorImplementation.cancel during its own teardown.
     */
    @NonNull private final AtomicBoolean kcpDisconnecting = new AtomicBoolean( false );

    /**
     * List owned by the caller. switchToDirect adds to it and cleanup removes from it, both while
     * holding its synchronizing object.
     */
    @NonNull private final LockableList<XMPPAdapterConnectionDistributor> directConnections;
    /**
     * Exists only for shared instances. While it is null, startKcpConnector returns null and
     * KcpConnection.onConnectionLost schedules no retry.
     */
    @Nullable private final ExecutorService                               kcpExecutorService;
    @NonNull private final BusDispatcher                                  dispatcher;
    @NonNull private final XMPPConnection                                 connection;

    /**
     * Set by login and read by requestToken; without credentials verifyToken reports false.
     */
    @Nullable private NetworkCredentials credentials;
    /**
     * The token expires 150000 ms (150 s) after its last access, and -1 marks that no token is
     * held. Because getToken renews the timestamp on each read, the window slides.
     */
    @Nullable private String             token        = null;
    private            long               lastTokenAccess = -1;
    /**
     * Created in the set state, which means no refresh is running. verifyToken resets it while
     * requestToken runs, and getToken blocks until it is set again.
     */
    private final      ManualResetEvent   tokenLock = new ManualResetEvent( true );
    @Nullable private volatile IceConnection iceConnection;
    /**
     * Read and replaced from the executor thread, the send paths and the callbacks without a
     * common lock, hence volatile.
     */
    @Nullable private volatile KcpConnection kcpConnection;
    @Nullable private volatile KcpConnector  kcpConnector;
    @Nullable private volatile OutputStream  outputStream;

    /**
     * Cleared only by switchToDirect; decides keep-alive, KCP use and the host checks before
     * sending.
     */
    private boolean isShared;
    /**
     * Two-phase dispose flags: disposing is set by the first dispose call, and disposed is set by
     * the second, which also releases the resources.
     */
    private boolean disposing = false;
    private boolean disposed = false;

    /**
     * Lowercased, trimmed host from login. It is compared with the request host before shared
     * sends and used to build the sender address of incoming messages.
     */
    @Nullable private String panelId = null;
    @Nullable private String panelPass = null;

    // endregion


    // region init
    public static final ExecutorServiceFactory kcpExecutorFactory;

    static {
        // Each shared distributor gets its own daemon executor with exactly one thread (min and
        // max 1). Initial connect attempts and RetryRunnable loops for that distributor therefore
        // run one after another, never in parallel.
        final ExecutorServiceFactory.Builder builder = ExecutorServices.newBuilder();
        builder.setDaemon( true ).setNamePrefix( KcpConnector.class.getSimpleName() );
        builder.setMinThreadCount( 1 ).setMaxThreadCount( 1 );
        kcpExecutorFactory = builder.build();
    }


    /**
     * One peer-to-peer link to the target over ICE, carrying KCP JSON messages. Incoming JSON is
     * parsed in handleReceived and forwarded to rawMessageCallback (the distributor). When the
     * link drops, reconnection is retried through RetryRunnable until cancel clears running.
     */
    public static class KcpConnection implements AbstractConnection, LogLevelOwner,
            KcpJsonClient.JsonReceiptCallback, KcpJsonClient.ConnectionLostCallback {

        public static final String tag = KcpConnection.class.getSimpleName();
        /**
         * Static counter shared by all instances and used only when no instance id is passed. It
         * starts at 1 and is pre-incremented, so the first generated id is 2.
         */
        @SuppressWarnings( "FieldCanBeLocal" ) public static long kcpConnector = 1;
        @NonNull private final  XMPPAdapterConnectionDistributor parent;
        /**
         * True from construction until the first cancel. The same AtomicBoolean object is read by
         * RetryRunnable to end its loop.
         */
        @NonNull private final  AtomicBoolean running;
        private final CancellationToken cancellationToken;

        /**
         * Separate from the distributor's flag of the same name; it keeps overlapping connect
         * attempts on this link from running the connect body twice.
         */
        @NonNull private final AtomicBoolean kcpConnecting = new AtomicBoolean( false );
        @NonNull private final  XMPPAdapterConnection            connection;
        @NonNull private final  XmppProfile                       target;
        @SuppressWarnings( "NullableProblems" )
        @NonNull private final Executor               parserService = new ParallelExecutor();
        /**
         * Provides the running number in keep-alive UIDs.
         */
        @NonNull private final AtomicInteger keepAliveCounter = new AtomicInteger( 0 );
        @Nullable private volatile IceConnection      iceConnection;
        @SuppressWarnings( "NullableProblems" )
        @Nullable private volatile KcpJsonClient      kcpClient = null;
        private final long instanceId;
        @Nullable private RawMessageListener rawMessageCallback;


        /**
         * The distributor passes its own getInstanceId(), so the link carries the same instance id
         * as the XMPP connection. As a result, ConnectionEquality-based checks treat the two as
         * the same connection.
         */
        public KcpConnection ( @NonNull final XMPPAdapterConnectionDistributor parent,
                               @NonNull final Profile                          target,
                               @NonNull final XMPPAdapterConnection            connection,
                               @Nullable final Long instanceId,
                               @Nullable
                               final RawMessageListener rawMessageCallback ) {
            register( "KCP" );
            this.parent = parent;
            this.running = new AtomicBoolean( true );
            this.target = UserProfile.Clone( target );
            this.connection = connection;
            this.cancellationToken = new CancellationToken();
            this.instanceId = MiscUtil.GetValueOrDefault( instanceId, ++kcpConnector );
            this.rawMessageCallback = rawMessageCallback;
        }


        /**
         * Returns true whenever the argument is non-null, even if close threw. Callers therefore
         * null their field after any close attempt, successful or not.
         */
        @SuppressWarnings( "BooleanMethodIsAlwaysInverted" )
        public static boolean closeQuietly ( final Closeable closeable ) {

            if ( closeable != null ) {
                try {
                    closeable.close();
                } catch ( IOException e ) {
                    e.printStackTrace();
                }

                return true;
            }

            return false;
        }


        /**
         * Synchronized, with a compare-and-set on kcpConnecting, so concurrent or repeated calls
         * skip the connect body while a previous attempt holds the flag. The result is simply
         * whether a KCP client exists at the end, which can also be one left from an earlier
         * attempt. Success posts an XmppConnectedEvent.
         */
        public final synchronized boolean connect (
                @NonNull final XMPPAdapterConnection connection,
                @NonNull String token,
                boolean resetIceConnection
                                                ) {

            if ( connection == null ) {
                throw new IllegalArgumentException( "connection is null" );
            }

            if ( token == null ) {
                throw new IllegalArgumentException( "token is null" );
            }


            if ( this.kcpConnecting.compareAndSet( false, true ) ) {

                Log.w( this, "=====================================" );
                Log.d( this, "Entered %s.connect()", KcpConnection.tag );
                Log.w( this, "=====================================" );

                // RetryRunnable passes true: the stale ICE link is closed, and the token is
                // re-fetched when XMPPAdapter reports it invalid. An empty fetch result keeps the
                // token that was passed in.
                if ( resetIceConnection ) {

                    if ( closeQuietly( iceConnection ) ) {
                        iceConnection = null;
                    }

                    if ( XMPPAdapter.isTokenInvalid( connection ) ) {
                        final String newToken = MiscUtil.RetrieveXmppToken( target );

                        if ( ! StringUtil.IsNullOrEmpty( newToken ) ) {
                            XMPPAdapter.SetToken( newToken );
                            token = newToken;
                        }
                    }
                }

                try {
                    // The cancellation token lets cancel() abort the ICE setup, and XMPP is used
                    // for signalling through XMPPRequestSender. A failure here returns before the
                    // try/finally below, so the flag is reset explicitly.
                    iceConnection = ICE4J.Connect( target, cancellationToken, new XMPPRequestSender.Factory( connection, target, token ), token, XMPPAdapter.LOGIN_TIMEOUT );
                } catch ( Exception ex ) {
                    ex.printStackTrace();
                    kcpConnecting.set( false );

                    return false;
                }

                // Three cases. An already connected ICE link yields a client directly. A
                // successful connect() is still checked for a stored exception and for the
                // connected state. A failed connect() yields no client, and without a client the
                // ICE link is closed.
                try {
                    if ( iceConnection != null ) {
                        if ( iceConnection.isConnected() ) {
                            kcpClient = iceConnection.createKcpJsonClient();
                        } else if ( iceConnection.connect() ) {
                            final Exception exception = iceConnection.getException();
                            if ( exception != null ) {
                                throw exception;
                            }

                            if ( ! iceConnection.isConnected() ) {
                                throw new Exception( "KCPConnectionError" );
                            }

                            kcpClient = iceConnection.createKcpJsonClient();
                        }

                        if ( kcpClient != null ) {
                            kcpClient.setCallbacks( this, this );
                        } else if ( closeQuietly( iceConnection ) ) {
                            iceConnection = null;
                        }
                    }
                } catch ( Exception ex ) {
                    // Any failure closes and clears both the ICE link and the client, so the
                    // method returns false.
                    ex.printStackTrace();

                    if ( closeQuietly( iceConnection ) ) {
                        iceConnection = null;
                    }

                    if ( closeQuietly( kcpClient ) ) {
                        kcpClient = null;
                    }
                } finally {
                    kcpConnecting.set( false );
                }
            }

            if ( kcpClient != null ) {
                EventBus.getDefault().post( new XmppConnectedEvent( this ) );
                return true;
            }

            return false;
        }


        public static boolean connectWith (
                @NonNull final KcpConnection connection,
                @NonNull final XMPPAdapterConnection adapterConnection,
                @NonNull final String token,
                boolean resetIceConnection
                                          ) {

            return connection.connect( adapterConnection, token, resetIceConnection );
        }


        public static CancellationToken getCancellationToken ( final KcpConnection connection ) {

            return connection.cancellationToken;
        }


        public static XMPPAdapterConnection getAdapterConnection ( final KcpConnection connection ) {

            return connection.connection;
        }


        public static IceConnection getIceConnection ( final KcpConnection connection ) {

            return connection.iceConnection;
        }


        public static AtomicBoolean getRunning ( final KcpConnection connection ) {

            return connection.running;
        }


        @Override
        public boolean equals ( final Object obj ) {

            final boolean isKcpConnection = obj instanceof KcpConnection;
            if ( isKcpConnection ) {
                return obj == this;
            }

            final boolean isXmppConnection = obj instanceof AbstractConnection;
            if ( isXmppConnection ) {
                return ConnectionEquality.sameInstanceId( this, (AbstractConnection) obj );
            }

            return false;
        }


        @Override
        public long getInstanceId () {

            return instanceId;
        }


        public boolean isConnected () {

            if ( kcpClient == null ) {
                return false;
            }

            return kcpClient.isConnected() && ! kcpClient.isClosed();
        }


        @Override
        public void register ( final String tag ) {

            LogGroupUtil.joinGroup( this, tag );
        }


        @Override
        public void unregister () {

            LogGroupUtil.leaveOwner( this );
        }


        @Override
        public void setLogLevel ( final LogLevel logLevel ) {

            LogGroupUtil.setLogLevel( this, logLevel );
        }


        @Override
        public LogLevel getLogLevel () {

            return LogGroupUtil.getLogLevel( this );
        }


        @Override
        public void onReceive ( @NonNull final JSONObject jsonObject ) {

            handleReceived( jsonObject );
        }


        /**
         * Messages without UID or action, and any JSONException such as a non-numeric code or ret,
         * become protocol exceptions. Responses that carry code, ret and message are forwarded.
         * UIDs starting with "notify" are forwarded with ret=0, code=0 and the whole JSON.
         * Anything else is dropped silently.
         */
        public final void handleReceived ( @NonNull final JSONObject json ) {

            Log.i( this, "Received on KCP: %s", json );

            try {
                if ( json.has( "UID" ) && json.has( "action" ) ) {
                    final String uid = json.optString( "UID", "" );
                    final String action = json.optString( "action", "" );

                    if ( json.has( "code" ) && json.has( "ret" ) & json.has( "message" ) ) {
                        final String message = json.optString( "message", "" );
                        final int code = json.getInt( "code" );
                        final int ret = json.getInt( "ret" );

                        // jcmd responses are passed on as a whole, others only with their data
                        final JSONObject data = action.contains( "jcmd/" )
                                ? json
                                : json.has( "data" )
                                        ? json.getJSONObject( "data" )
                                        : null;

                        notifyRawMessage( uid, action, ret, code, message, (data == null) ? null : data.toString() );
                    } else if ( uid.startsWith( "notify" ) ) {
                        notifyRawMessage( uid, action, 0, 0, "", json.toString() );
                    }
                } else {
                    notifyProtocolException();
                }
            } catch ( final JSONException e ) {
                notifyProtocolException();
            }
        }


        public final void notifyProtocolException () {

            // The callback is read once into a local so that a concurrent change cannot split the
            // null check from the call; notifyRawMessage does the same.
            final RawMessageListener rawMessageCallback = this.rawMessageCallback;
            if ( rawMessageCallback != null ) {
                rawMessageCallback.onProtocolException( this, new PanelException() );
            }
        }


        public final void notifyRawMessage (
                @NonNull final String uid,
                @NonNull final String action,
                final int ret,
                final int code,
                @Nullable final String message,
                @Nullable final String data
                                      ) {

            final RawMessageListener rawMessageCallback = this.rawMessageCallback;
            if ( rawMessageCallback != null ) {
                rawMessageCallback.onRawMessageReceived( this, uid, action, ret, code, message, data );
            }
        }


        /**
         * getAndSet makes only the first call tear down. The token is cancelled first so a running
         * ICE4J.Connect and any awaiting connector wake up. Then the client is closed, the token
         * disposed and the ICE link closed, and the time this took is logged.
         */
        public void cancel () {

            if ( running.getAndSet( false ) ) {
                final long beforeMillis = System.currentTimeMillis();

                if ( kcpConnecting.get() ) {
                    kcpConnecting.set( false );
                }

                cancellationToken.cancel();

                if ( closeQuietly( kcpClient ) ) {
                    kcpClient = null;
                }

                cancellationToken.dispose();


                if ( closeQuietly( iceConnection ) ) {
                    iceConnection = null;
                }

                final long afterMillis = System.currentTimeMillis();
                Log.d( KcpConnection.tag, "Kcp.cancel finally took: %s", String.valueOf( TimeSpan.FromMilliseconds( afterMillis - beforeMillis ) ) );
            }
        }


        /**
         * Reparses the string into a JSONObject. It returns false when there is no client or the
         * text is not valid JSON, and every caller then falls back to XMPP.
         */
        public boolean sendJson ( String jsonString ) {

            if ( kcpClient != null ) {
                try {
                    return kcpClient.send( new JSONObject( jsonString ) );
                } catch ( JSONException e ) {
                    e.printStackTrace();
                    return false;
                }
            }

            return false;
        }


        public static void triggerKeepAlive ( KcpConnection kcpConn ) {

            kcpConn.sendKeepAliveMessage();
        }


        public final void sendKeepAliveMessage () {

            Log.d( this, "Sending keepalive..." );

            if ( kcpClient != null ) {
                try {
                    final JSONObject message = new JSONObject();

                    // The UID is "DTA#" plus the ICE channel plus a running number; on channel 5
                    // the first two keep-alives get "DTA#5-1" and "DTA#5-2".
                    message.put( "UID", "DTA#" + iceConnection.getChannel() + "-" + keepAliveCounter.incrementAndGet() );
                    message.put( "action", "jcmd/keep_alive_p2p" );
                    message.put( "channel", iceConnection.getChannel() );
                    message.put( "token", XMPPAdapter.VerifyToken() );

                    kcpClient.send( message );
                } catch ( JSONException e ) {
                    e.printStackTrace();
                }
            }
        }


        /**
         * Closes both layers. While the link is still running, it queues a RetryRunnable on the
         * parent's single-thread executor; the retry then occupies that thread until it reconnects
         * or cancel stops it.
         */
        @Override
        public void onConnectionLost () {

            if ( closeQuietly( iceConnection ) ) {
                iceConnection = null;
            }

            if ( closeQuietly( kcpClient ) ) {
                kcpClient = null;
            }

            if ( running.get() ) {
                if ( getKcpExecutorService( parent ) != null ) {
                    getKcpExecutorService( parent ).execute( new RetryRunnable( this ) );
                }
            }
        }


        /**
         * Polls once per second until it connects or running turns false.
         */
        public static class RetryRunnable implements Runnable {

            public final KcpConnection connection;
            public final AtomicBoolean running;


            public RetryRunnable ( final KcpConnection connection ) {

                this.connection = connection;
                this.running = connection.running;
                Log.d( connection, "Created %s", RetryRunnable.class.getSimpleName() );
            }


            @Override
            public void run () {

                while ( running.get() ) {
                    // Only tries when no global adapter error is reported, XMPP is connected and
                    // authenticated, and IceConnectionManager is enabled; otherwise it just sleeps
                    // and checks again.
                    if ( ! XTAdapter.HasError() && connection.connection.isConnected() && connection.connection.isAuthenticated() ) {
                        if ( IceConnectionManager.GetEnabled() ) {
                            // resetIceConnection is true here, so the stale ICE link is closed and
                            // the token refreshed before reconnecting.
                            final boolean connected = KcpConnection.connectWith( connection, connection.connection, XMPPAdapter.getVerifiedToken( connection.connection ), true );

                            // Stops only when the connect produced an ICE link. In debuggable
                            // builds a toast shows whether that link is relayed or direct.
                            if ( connected && connection.iceConnection != null ) {
                                if ( ApplicationContextProvider.IsDebugable() ) {
                                    final String text = connection.iceConnection.isRelayed() ? "Relayed Connection" : "Direct Connection";
                                    EventBus.getDefault().post( ToastEvent.Create( text ) );
                                }

                                break;
                            }
                        }
                    }

                    // sleep a while
                    SystemClock.sleep( 1000 );
                }

                Log.d( connection, "Exit %s", RetryRunnable.class.getSimpleName() );
            }
        }


        @Override
        public boolean deepEquals ( final Object first, final Object second ) {

            return DeepEqualityHelper.alwaysEqual( this, first, second );
        }


        @Override
        public boolean equals ( final AbstractConnection a, final AbstractConnection b ) {

            return ConnectionEquality.equalByInstanceId( this, a, b );
        }


        @Override
        public boolean equals ( final Object a, final Object b ) {

            return ConnectionEquality.equalsAsConnections( this, a, b );
        }
    }

    // endregion


    // region ctor
    public XMPPAdapterConnectionDistributor ( final boolean isShared, @NonNull final LockableList<XMPPAdapterConnectionDistributor> connections ) {

        // Joins the "XMPP" log group before anything else can log for this instance.
        register( "XMPP" );

        this.directConnections = connections;
        this.isShared = isShared;

        dispatcher = new BusDispatcher();
        connection = XMPPConnection.Create( isShared );
        // Only shared connections keep alive, reconnect when the network becomes available, and
        // own a KCP executor.
        connection.setKeepAlive( isShared );

        if ( isShared ) {
            NetworkUtil.SetOnConnectionAvailableListener( this::connect );
            this.kcpExecutorService = kcpExecutorFactory.createExecutorService();
        } else {
            this.kcpExecutorService = null;
        }

        // Connect failures are only printed, so construction always completes; later connection
        // events arrive through the listener callbacks.
        try {
            connection.connect( this, this );
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    // endregion


    // region IXMPPAdapterConnection impl
    @NonNull
    @Override
    public XMPPConnection getConnection () {

        return connection;
    }


    @Override
    public boolean isShared () {

        return isShared;
    }


    /**
     * Order: drop shared mode, tear down KCP, enter this instance into directConnections, schedule
     * ICE4J.DisconnectAll on the dispatcher, then begin the two-phase dispose.
     */
    public void switchToDirect () {

        if ( isShared ) {
            isShared = false;
        }

        cancelKcpConnections();

        synchronized ( directConnections.getSynchronizingObject() ) {
            if ( ! directConnections.contains( this ) ) {
                directConnections.add( this );
            }
        }

        dispatcher.dispatchDeferred( ICE4J::DisconnectAll, true );

        dispose();
    }


    /**
     * Synchronized, and guarded by kcpDisconnecting so that the reentrant call from
     * KcpConnectorImplementation.cancel returns at once. The connector is cancelled before the
     * connection, and both fields end up null.
     */
    public synchronized void cancelKcpConnections () {

        if ( ! this.kcpDisconnecting.getAndSet( true ) ) {
            if ( this.kcpConnector != null ) {
                this.kcpConnector.cancel();
                this.kcpConnector = null;
            }

            if ( this.kcpConnection != null ) {
                this.kcpConnection.cancel();
                this.kcpConnection = null;
            }

            this.kcpDisconnecting.set( false );
        }
    }


    @Nullable
    @Override
    public String getPanelId () {

        return this.panelId;
    }


    @Override
    public void addMessageCallback ( final XMPPEmptyMessageListener callback ) {

        // Removing before adding keeps one entry per listener and moves a re-added listener to the
        // end of the list.
        if ( callback != null ) {
            emptyMessageListeners.remove( callback );
            emptyMessageListeners.add( callback );
        }
    }


    @Override
    public void removeMessageCallback ( final XMPPEmptyMessageListener callback ) {

        if ( callback == null ) {
            return;
        }

        emptyMessageListeners.remove( callback );
    }


    @Override
    public void addDirectMessageCallback ( final RequestState state ) {

        if ( state != null ) {
            // A state registered again under an existing UID replaces the old one, and the old one
            // is disposed when it supports that.
            final RequestState existing = XMPPAdapterConnectionDistributor.requestStates.remove( state.getUid() );
            if ( existing != null && existing instanceof Disposable ) {
                ( (Disposable) existing ).dispose();
            }

            XMPPAdapterConnectionDistributor.requestStates.put( state.getUid(), state );
        }
    }


    @Override
    public void removeDirectMessageCallback ( final String uid ) {

        if ( uid != null ) {
            requestStates.remove( uid );
        }
    }


    @Override
    public void addMessageCallback ( final AdapterRequestState state ) {

        if ( state != null ) {
            // Same replacement rule for adapter states; the previous state is always disposed.
            final AdapterRequestState existing = messageCallbacks.remove( state.getUid() );
            if ( existing != null ) {
                existing.dispose();
            }

            messageCallbacks.put( state.getUid(), state );
        }
    }


    @Override
    public void removeMessageCallback ( final String uid ) {

        if ( uid != null ) {
            messageCallbacks.remove( uid );
        }
    }


    @Override
    public boolean isConnected () {

        return connection.isConnected();
    }


    @Override
    public boolean isAuthenticated () {

        return connection.isAuthenticated();
    }


    @Nullable
    @Override
    public String getToken () {

        // Blocks while verifyToken is fetching a new token, so readers never see a refresh halfway
        // through.
        AwaiterUtils.awaitForever( tokenLock );

        if ( token == null ) {
            return null;
        }

        // The expiry slides. With the last access at 0 s, a read at 100 s returns the token and
        // moves the access time to 100 s. A read at 260 s sees 160 s elapsed, above 150 s, so it
        // clears the token and returns null.
        final long currentTime = System.currentTimeMillis();
        final long elapsed = currentTime - lastTokenAccess;
        if ( elapsed > ( 150 * 1000 ) ) {
            token = null;
        } else {
            lastTokenAccess = currentTime;
        }

        return token;
    }


    @Override
    public void setToken ( @Nullable final String token ) {

        this.token = token;
        // A null token also resets the access time to -1, so hasValidToken reports false.
        this.lastTokenAccess = ( token != null ) ? System.currentTimeMillis() : - 1;
    }


    /**
     * Unlike getToken, this neither waits on tokenLock nor renews the access time; exactly 150000
     * ms elapsed already counts as expired.
     */
    @Override
    public boolean hasValidToken () {

        if ( token != null && lastTokenAccess != - 1 ) {
            final long elapsed = System.currentTimeMillis() - lastTokenAccess;
            return elapsed < ( 150 * 1000 );
        }

        return false;
    }


    @Override
    public void addConnectionCallback ( final ConnectionListener callback ) {

        if ( callback != null ) {
            connectionCallbacks.addIfNotInList( callback );
        }
    }


    @Override
    public void removeConnectionCallback ( final ConnectionListener callback ) {

        if ( callback != null ) {
            connectionCallbacks.remove( callback );
        }
    }


    @Override
    public void send ( @NonNull final String uid, @NonNull final String action, @Nullable final String params ) {

        // Dropped silently when disposed, or when the connection is not both connected and
        // authenticated.
        if ( this.disposed ) {
            return;
        }

        if ( connection.isConnected() && connection.isAuthenticated() ) {

            String sToken = "";

            if ( token == null ) {
                sToken = "";
            } else {
                sToken = ", \"token\":\"" + token + "\" ";
            }

            // Values are inserted as they are, so uid, action and params must already be valid
            // inside a JSON string. For uid "A1", action "jcmd/x", no params and token "T" the
            // result is { "UID":"A1", "action":"jcmd/x", "token":"T"  }.
            final String text = StringUtil.IsNullOrEmpty( params ) ?
                    String.format( Locale.ROOT,
                            "{ \"UID\":\"%s\", \"action\":\"%s\"%s }",
                            uid, action,
                            sToken
                                 ) : String.format( Locale.ROOT,
                            "{ \"UID\":\"%s\", \"action\":\"%s\", \"post-data\":\"%s\"%s }",
                            uid, action, params,
                            sToken
                                                  );

            connection.send( text );
        }
    }


    @Override
    public void sendDirect ( @Nullable XmppProfile profile, @NonNull final RequestState requestState ) {

        // Returns without sending when the state is missing, no P2P profile is available or the
        // connection is not ready. A shared instance throws when the target host differs from
        // panelId.
        if ( requestState == null ) {
            return;
        }

        if ( profile == null ) {
            profile = ProfilesManager.GetActiveUser();
        }

        if ( profile == null || ! profile.isP2P() ) {
            return;
        }

        if ( ! connection.isConnected() || ! connection.isAuthenticated() ) {
            return;
        }

        if ( this.isShared ) {
            final String requestHost = profile.getHost().toLowerCase();
            if ( ! StringUtil.Equals( requestHost, panelId ) ) {
                throw new IllegalStateException( "You are connected to  '" + panelId + "'. Therefore you can't send to '" + requestHost + "'." );
            }
        }

        // Registered before sending so that even a fast reply finds its state by UID in
        // dispatchMessage.
        requestStates.put( requestState.getUid(), requestState );

        String privateToken = "";

        // The token is refreshed only if it has expired. An empty result is logged, and the
        // request still goes out without a token.
        if ( requestState.useToken() ) {

            if ( ! hasValidToken() ) {
                verifyToken();
            }

            final String t = getToken();
            if ( t != null ) {
                privateToken = ( ", \"token\":\"" + t + "\"" );
            }

            if ( privateToken.isEmpty() ) {
                Log.e( this, "Token is empty!" );
            }
        }

        final String json =
                StringUtil.IsNullOrEmpty( requestState.getParameter() ) ?
                        String.format( Locale.ROOT,
                                "{ \"UID\":\"%s\", \"action\":\"%s\"%s }",
                                requestState.getUid(), requestState.getAction(), privateToken
                                     ) :
                        String.format( Locale.ROOT,
                                "{ \"UID\":\"%s\", \"action\":\"%s\", \"post-data\":\"%s\"%s }",
                                requestState.getUid(), requestState.getAction(), requestState.getParameter(), privateToken
                                     );

        // KCP is used only for shared instances whose state allows it; if sendJson returns false
        // the same text is sent over XMPP.
        if ( requestState.allowKcp() && isShared && kcpConnection != null && kcpConnection.sendJson( json ) ) {
            return;
        }

        if ( connection.isConnected() && connection.isAuthenticated() ) {
            connection.send( json );
        }
    }


    /**
     * Same checks as the other sendDirect, but the given JSON is sent unchanged, with no token
     * added.
     */
    @Override
    public void sendDirect ( @Nullable XmppProfile profile, @NonNull final JSONObject json, @NonNull final RequestState requestState ) {

        if ( json == null || requestState == null ) {
            return;
        }

        if ( profile == null ) {
            profile = ProfilesManager.GetActiveUser();
        }

        if ( profile == null || ! profile.isP2P() ) {
            return;
        }

        if ( ! connection.isConnected() || ! connection.isAuthenticated() ) {
            return;
        }

        if ( this.isShared ) {
            final String session = profile.getHost().toLowerCase();
            if ( ! StringUtil.Equals( session, panelId ) ) {
                throw new IllegalStateException( "You are connected to  '" + panelId + "'. Therefore you can't send to '" + session + "'." );
            }
        }

        requestStates.put( requestState.getUid(), requestState );

        final String action = json.toString();

        if ( requestState.allowKcp() && isShared && kcpConnection != null && kcpConnection.sendJson( action ) ) {
            return;
        }

        connection.send( action );
    }


    /**
     * Ignored while the connection is connected or connecting; also used as the network-available
     * listener for shared instances.
     */
    @Override
    public void connect() {
        if (!connection.isConnected() && !connection.isConnecting()) {
            connection.connect(this, this);
        }
    }

    /**
     * Stores the panel identity and credentials. Login happens now only if the connection is up;
     * otherwise onConnected logs in later for shared instances that are logged in and originally
     * P2P.
     */
    @Override
    public void login ( final XmppProfile profile ) {

        if ( profile == null ) {
            throw new IllegalArgumentException( "profile is null" );
        }

        final UserProfile profileClone = UserProfile.Clone( profile );

        this.panelId = profileClone.getHost().trim().toLowerCase();
        this.panelPass = MiscUtil.IsEEsec()
                ? "PANEL_XMPP_PASSWORD"
                : profileClone.getXmppPass();

        this.credentials = new NetworkCredentials( profileClone.getUser(), profileClone.getPass() );

        if ( connection.isConnected() ) {
            connection.login( panelId, panelPass );
        }
    }


    @SuppressWarnings( "Convert2MethodRef" )
    @Override
    public void onConnected ( @NonNull final XMPPConnection connection ) {

        if ( this.disposed ) {
            return;
        }

        // A pending logout is consumed once. It tears down KCP and fires logged-out instead of
        // connected.
        if ( this.isShared ) {
            if ( this.loggingOut.getAndSet( false ) ) {
                cancelKcpConnections();
                dispatcher.dispatchDeferred( () -> this.fireLoggedOut(), true );
                return;
            }
        }

        dispatcher.dispatchDeferred( () -> this.fireConnected(), true );

        if ( this.isShared ) {
            if ( ProfilesManager.IsLoggedIn() ) {
                if ( ProfilesManager.IsOriginallyP2P() ) {
                    login( ProfilesManager.GetActiveUser() );
                }
            }
        }
    }


    /**
     * Ignores foreign connections and disposed instances. A shared instance without an active
     * login and with no KCP connector or connection starts one, but only after the token could be
     * verified.
     */
    @Override
    public void onAuthenticated ( @NonNull final XMPPConnection connection ) {

        if ( this.connection.equals( connection ) ) {
            if ( ! this.disposed ) {
                dispatcher.dispatchDeferred( () -> this.fireAuthenticated(), true );

                if ( this.isShared ) {

                    if ( ! XMPPAdapter.hasActiveLogin() ) {

                        if ( this.kcpConnection == null && this.kcpConnector == null ) {

                            final UserProfile activeUser = ProfilesManager.GetActiveUser();
                            if ( activeUser != null && verifyToken() ) {
                                // The KcpConnectorFinalizer clears kcpConnector when the attempt
                                // ends, so a later authentication can check the state again.
                                startKcpConnector( activeUser, this, getToken(), new KcpConnectorFinalizer( this ) );
                            } else {
                                Log.e( this, "Verify Token failed!" );
                            }
                        }
                    }
                }
            }
        }
    }


    @SuppressWarnings( "Convert2MethodRef" )
    @Override
    public void onDisconnected ( @NonNull final XMPPConnection connection, @Nullable final Exception exception ) {

        // Matched by instance id. A shared instance that lost its connection with an exception
        // fails every pending callback with that exception. A shared instance that is logging out
        // forgets the panel and reconnects. A direct instance fires disconnected and finishes a
        // pending dispose.
        if ( ConnectionEquality.sameInstanceId( this.connection, connection ) ) {
            if ( this.disposed ) {
                return;
            }

            if ( this.isShared ) {
                if ( exception != null ) {

                    if ( ProfilesManager.GetDeviceType().isAlarmPanel() ) {
                        if ( ProfilesManager.IsP2P() ) {
                            XMPPAdapter.updateConnectionErrorState( true );
                        }
                    }

                    // Lets the KCP link start its retry loop, since XMPP signalling is gone.
                    if ( kcpConnection != null ) {
                        kcpConnection.onConnectionLost();
                    }

                    // Drains the static map from its oldest entry until it is empty, removing each
                    // state before calling it. States registered by other distributors are drained
                    // too.
                    while ( ! requestStates.isEmpty() ) {
                        @Nullable final RequestState remove = requestStates.remove( requestStates.getKeyAt( 0 ) );

                        if ( remove != null ) {
                            remove.onMessageReceived( this.connection, remove.getUid(), remove.getAction(), remove.getParameter(), exception );
                        }
                    }

                    while ( ! emptyMessageListeners.isEmpty() ) {
                        @Nullable final XMPPEmptyMessageListener remove = emptyMessageListeners.remove( 0 );

                        if ( remove != null ) {
                            remove.onEmptyMessageReceived( this.connection, "", exception );
                        }
                    }

                    while ( ! messageCallbacks.isEmpty() ) {
                        @Nullable final MessageListener remove = messageCallbacks.remove( messageCallbacks.getKeyAt( 0 ) );

                        if ( remove != null ) {
                            // One-time listeners get their own UID, action and parameter back;
                            // other listeners get empty strings.
                            if ( remove instanceof OneTimeAdapterMessageListener ) {

                                OneTimeAdapterMessageListener oneTimeListener = (OneTimeAdapterMessageListener) remove;
                                oneTimeListener
                                        .onMessageReceived(
                                                this.connection,
                                                oneTimeListener.getUid(),
                                                oneTimeListener.getAction(),
                                                oneTimeListener.getParameter(),
                                                exception
                                                          );
                            } else {
                                remove.onMessageReceived( this.connection, "", "", "", exception );
                            }
                        }
                    }
                } else if ( this.loggingOut.get() ) {
                    this.panelId = null;
                    this.panelPass = null;
                    this.credentials = null;

                    connect();
                }
            } else {
                dispatcher.dispatchDeferred( () -> fireDisconnected( exception ), true );

                if ( this.disposing ) {
                    dispose();
                }
            }
        }
    }


    @Override
    public void onException ( @NonNull final XMPPConnection connection, @Nullable final Exception exception ) {

        if ( exception != null ) {
            Log.d( connection, "Connection %s threw %s", String.valueOf( connection ), String.valueOf( exception ) );
        }
    }


    @Override
    public void onProtocolException ( @NonNull final AbstractConnection connection, @Nullable final Exception exception ) {

        if ( this.connection.equals( connection ) ) {

            // A missing exception becomes PanelException.unknown(), so listeners always receive a
            // non-null exception.
            final Exception ex = MiscUtil.GetValueOrDefault( exception, PanelException.unknown() );

            Log.e( this, exception );

            dispatcher.dispatchDeferred( () -> this.fireProtocolException( ex ), true );
        }
    }


    @Override
    public void onRawMessageReceived (
            @NonNull final AbstractConnection connection,
            @NonNull String uid,
            @NonNull String action,
            int ret,
            int code,
            @NonNull String msg,
            @Nullable final String data
    ) {

        if ( this.disposed ) {
            return;
        }

        // While KCP is connected, notify messages that arrive over XMPP are dropped unless the
        // action starts with "jcmd/p2p_status"; non-notify replies still pass. Notifications are
        // then taken from the KCP link alone.
        if ( this.kcpConnection != null && this.kcpConnection.isConnected() && ( connection instanceof XMPPConnection ) ) {
            if ( ! uid.startsWith( "notify" ) && ! action.startsWith( "notify" ) ) {
            } else if ( ! action.startsWith( "jcmd/p2p_status" ) ) {
                return;
            }
        }

        final String sender = panelId + "@xmpp.example";

        // Empty UID and action with ret=0 and code=0 is an empty message; its text is kept and its
        // action becomes the path.
        if ( StringUtil.IsNullOrEmpty( uid ) && StringUtil.IsNullOrEmpty( action ) && ret == 0 && code == 0 ) {

            final MessageData msgData = MessageData.create( sender, uid, msg, action );
            dispatcher.dispatchDeferred( () -> this.fireEmptyMessage( msgData ), true );

        } else if ( ! uid.startsWith( "notify" ) && ! action.startsWith( "notify" ) && ret != 1 && ! ( ret == 0 && ( code == 200 || ( code >= 300 && code < 400 ) ) ) ) {
            final Exception exception;

            if ( StringUtil.IsNullOrWhitespace( msg ) ) {

                // Without a message text, code 0 is reported through
                // RequestTimedOutException.create(ret) and any other code through
                // PanelException.fromCode.
                if ( code == 0 ) {
                    exception = RequestTimedOutException.create( ret );
                } else {
                    exception = PanelException.fromCode( null, ret, code );
                }
            } else {
                exception = PanelException.fromCode( msg, ret, code );
            }

            if ( ApplicationContextProvider.IsDebugable() ) {
                final String ext = exception.getMessage();
                final String fin = MiscUtil.GetValueOrDefault( StringUtil.IsNullOrEmpty( ext ) ? exception.getClass().getSimpleName() + " was thrown." : ext, "An unknown Exception was thrown." );

                Log.e( this, fin );
            }

            dispatcher.dispatchDeferred( () -> this.fireException( exception ), true );
        } else {

            // Successful replies are delivered only when they carry data; otherwise they are
            // logged and dropped.
            if ( data != null ) {
                final MessageData msgData = MessageData.create( sender, uid, data, action );
                dispatcher.dispatchDeferred( () -> this.fireMessage( msgData ), true );
            } else {
                Log.w( this, "Message not dispatched, due to data was null." );
            }
        }
    }


    /**
     * Returns true when a valid token exists, or when a refresh succeeds. It also returns true
     * when another thread holds the refresh lock, without waiting; getToken does the waiting.
     * Missing credentials or an empty refresh result give false. The lock is always released in
     * finally.
     */
    @Override
    public boolean verifyToken () {

        if ( ! hasValidToken() ) {
            if ( credentials == null ) {
                return false;
            }

            if ( tryAcquireTokenLock() ) {

                try {
                    final String token = this.requestToken();

                    if ( StringUtil.IsNullOrEmpty( token ) ) {
                        return false;
                    }

                    this.token = token;
                    this.lastTokenAccess = System.currentTimeMillis();
                } finally {
                    tokenLock.set();
                }
            }
        }

        return true;
    }


    /**
     * Test-and-reset under the monitor, so only one caller at a time becomes the refresher.
     */
    private boolean tryAcquireTokenLock () {

        synchronized ( tokenLock ) {
            if ( tokenLock.isSet() ) {
                tokenLock.reset();
                return true;
            }

            return false;
        }
    }


    @Override
    public long getInstanceId () {

        return connection.getInstanceId();
    }


    /**
     * The first call marks disposing. If the connection is up it only disconnects, and for direct
     * instances onDisconnected calls dispose again; otherwise it recurses at once. The second call
     * disposes the connection and the dispatcher and runs cleanup.
     */
    @Override
    public void dispose () {

        if ( ! this.disposed ) {
            if ( this.disposing ) {
                this.disposed = true;
                this.disposing = false;

                if ( this.connection != null ) {
                    this.connection.dispose();
                }

                dispatcher.dispose();

                XMPPAdapterConnectionDistributor.cleanup( this );
            } else {
                this.disposing = true;

                if ( this.connection != null ) {
                    if ( this.connection.isConnected() ) {
                        this.connection.disconnect();
                    } else {
                        dispose();
                    }
                }
            }
        }
    }


    @Override
    public boolean equals ( @Nullable final Object obj ) {

        // Equal to any AbstractConnection with the same instance id, including this instance's
        // XMPPConnection and its KcpConnection.
        if ( obj instanceof AbstractConnection ) {
            return ConnectionEquality.sameInstanceId( this, (AbstractConnection) obj );
        }

        return false;
    }


    @Override
    public boolean deepEquals ( final Object first, final Object second ) {

        return DeepEqualityHelper.alwaysEqual( this, first, second );
    }


    @Override
    public boolean equals ( final AbstractConnection a, final AbstractConnection b ) {

        return ConnectionEquality.equalByInstanceId( this, a, b );
    }


    @Override
    public boolean equals ( final Object a, final Object b ) {

        return ConnectionEquality.equalsAsConnections( this, a, b );
    }


    @Override
    public void register ( final String tag ) {

        LogGroupUtil.joinGroup( this, tag );
    }


    @Override
    public void unregister () {

        LogGroupUtil.leaveOwner( this );
    }


    @Override
    public void setLogLevel ( final LogLevel logLevel ) {

        LogGroupUtil.setLogLevel( this, logLevel );
    }


    @Override
    public LogLevel getLogLevel () {

        return LogGroupUtil.getLogLevel( this );
    }

    // endregion


    // region instance methods

    public void applyKeepAlive ( final boolean keepAlive ) {

        // Throws for direct instances; after changing keep-alive it starts connecting if the
        // connection is down.
        if ( ! this.isShared ) {
            throw new IllegalStateException( "Only shared connections are allowed to keep alive." );
        }

        this.connection.setKeepAlive( keepAlive );

        if ( ! this.isConnected() ) {
            this.connection.connect( this, this );
        }
    }


    public final boolean isAdapterRegistered ( @NonNull final String notifyGroup, @NonNull final XMPPAdapter adapter ) {

        final CopyOnWriteArrayList<XMPPAdapter> list = this.registeredAdapters.get( notifyGroup );

        if ( list != null ) {
            return list.contains( adapter );
        }

        return false;
    }


    /**
     * No-op when no KCP link exists.
     */
    public void sendKcpKeepAlive () {

        if ( this.kcpConnection != null ) {
            KcpConnection.triggerKeepAlive( this.kcpConnection );
        }
    }


    public void sendAdapterRequest ( @NonNull final AdapterRequestState state ) throws IllegalStateException {

        // Throws unless this is a shared instance and the adapter's profile equals the active user
        // with a host matching panelId.
        if ( ! this.isShared ) {
            throw new IllegalStateException( "This connection isn't a shared AdapterConnection." );
        }

        final Profile profile = state.getAdapter().getProfile();
        if ( profile == null || ! profile.equals( ProfilesManager.GetActiveUser() ) ) {
            throw new IllegalStateException( "You are not connected to  '" + panelId + "'." );
        }

        final String requestHost = profile.getHost().toLowerCase();
        if ( ! StringUtil.Equals( requestHost, panelId ) ) {
            throw new IllegalStateException( "You are connected to  '" + panelId + "'. Therefore you can't send to '" + requestHost + "'." );
        }

        // Unlike sendDirect, this does not register the state; dispatchMessage finds the reply
        // only if the state was added with addMessageCallback beforehand.
        final String uid = state.getUid();
        final String parameter = state.getParameter();
        final String action = state.getAction();
        String privateToken = "";

        if ( state.useToken() ) {

            if ( ! hasValidToken() ) {
                verifyToken();
            }

            final String t = getToken();
            if ( t == null ) {
                privateToken = "";
            } else {
                privateToken = ", \"token\":\"" + t + "\"";
            }

            if ( "".equals( privateToken ) ) {
                Log.e( this, "Token is empty!" );
            }
        }

        final String json = StringUtil.IsNullOrEmpty( parameter )
                ? String.format( "{ \"UID\":\"%s\", \"action\":\"%s\"%s }", uid, action, privateToken )
                : String.format( "{ \"UID\":\"%s\", \"action\":\"%s\", \"post-data\":\"%s\"%s }", uid, action, parameter, privateToken );

        // A successful KCP send marks the state finished at once; the XMPP fallback leaves
        // finishing to the caller or the reply handling.
        if ( this.kcpConnection != null && this.kcpConnection.sendJson( json ) ) {
            state.setFinished( true );
            return;
        }

        if ( connection.isConnected() && connection.isAuthenticated() ) {
            connection.send( json );
        }
    }


    public final void dispatchMessage ( @Nullable final MessageData data ) {

        if ( data != null ) {
            // Adapter states take precedence; only when none matches the UID is the static
            // requestStates map consulted. Both receive the sender and the message text.
            @Nullable final AdapterRequestState adapterState = messageCallbacks.get( data.uid );
            if ( adapterState != null ) {
                adapterState.onMessageReceived( this.connection, adapterState.getUid(), data.sender, data.message, null );
            } else {

                @Nullable final RequestState callback = XMPPAdapterConnectionDistributor.requestStates.get( data.uid );
                if ( callback != null ) {
                    callback.onMessageReceived( this.connection, data.uid, data.sender, data.message, null );
                }
            }

            // The path doubles as the notify group, so "/notify/alarm" reaches the adapters
            // registered under "notify/alarm". Distinct keeps one delivery per adapter, and an
            // empty list is only logged.
            final String notifyName = StringUtil.TrimStart( data.path, '/' );
            final CopyOnWriteArrayList<XMPPAdapter> adaps = this.registeredAdapters.get( notifyName );

            if ( adaps != null ) {

                final List<XMPPAdapter> adapters = CollectionsUtil.Distinct( adaps );

                if ( adapters.size() > 0 ) {
                    for ( final XMPPAdapter adapter : adapters ) {
                        adapter.handleNotifyResult( data.message, new RequestMetadata( data.path, data.message ) );
                    }
                } else {
                    Log.w( this, "Received notify-message (UID: %s), but no XMPPAdapter registered:\n%s", data.uid, data.message );
                }
            }
        }
    }

    // endregion


    // region instance method callbacks

    @SuppressWarnings( "WeakerAccess" )
    public final void fireLoggedOut () {

        // The fire methods below follow the same pattern: walk the weak collection on the
        // dispatcher's deferred path, skip collected entries and report this instance's
        // XMPPConnection.
        for ( ConnectionListener callback : this.connectionCallbacks ) {
            if ( callback != null ) {
                callback.onLoggedOut( this.connection );
            }
        }
    }


    public final void fireAuthenticated () {

        for ( ConnectionListener callback : this.connectionCallbacks ) {
            if ( callback != null ) {
                callback.onAuthenticated( this.connection );
            }
        }
    }


    @SuppressWarnings( "WeakerAccess" )
    public final void fireConnected () {

        for ( ConnectionListener callback : this.connectionCallbacks ) {
            if ( callback != null ) {
                callback.onConnected( this.connection );
            }
        }
    }


    @SuppressWarnings( "WeakerAccess" )
    public final void fireDisconnected ( @Nullable final Exception exception ) {

        for ( ConnectionListener callback : this.connectionCallbacks ) {
            if ( callback != null ) {
                callback.onDisconnected( this.connection, exception );
            }
        }
    }


    @SuppressWarnings( "WeakerAccess" )
    private void fireProtocolException ( @NonNull final Exception exception ) {

        // Protocol errors reach listeners the same way as any other exception.
        fireException( exception );
    }


    public final void fireEmptyMessage ( @Nullable final MessageData data ) {

        // Listeners receive only the sender address, not the message text.
        if ( data != null ) {
            for ( XMPPEmptyMessageListener callback : emptyMessageListeners ) {
                if ( callback != null ) {
                    callback.onEmptyMessageReceived( this.connection, data.sender, null );
                }
            }
        }

    }


    private void fireMessage ( @Nullable final MessageData data ) {

        // Data messages go through dispatchMessage, which works out the target by UID and path.
        XMPPAdapterConnectionDistributor.this.dispatchMessage( data );
    }


    @SuppressWarnings( "WeakerAccess" )
    public final void fireException ( @NonNull final Exception exception ) {

        for ( ConnectionListener callback : this.connectionCallbacks ) {
            if ( callback != null ) {
                callback.onException( this.connection, exception );
            }
        }

    }


    @Nullable
    public synchronized KcpConnector startKcpConnector (
            @Nullable final Profile target,
            @NonNull final XMPPAdapterConnection connection,
            @NonNull final String token,
            @Nullable final Runnable finalizeAction
                                                         ) {
        // Returns null without side effects when this instance has no executor, a KCP connection
        // or connect is already present, or the target or token is missing.
        if ( this.kcpExecutorService == null ) {
            return null;
        }

        if ( this.kcpConnection != null || this.kcpConnecting.get() ) {
            return null;
        }

        if ( target == null || token == null ) {
            return null;
        }


        // The connection field is assigned before the handle is created, because the handle reads
        // the cancellation token through it. The local copy makes the queued task use this exact
        // connection even if the field is cleared before the task runs.
        this.kcpConnection =
                new KcpConnection( this, target, connection, getInstanceId(), this );
        final KcpConnection kcp = this.kcpConnection;

        final KcpConnectorImplementation ccm = new KcpConnectorImplementation( this );
        this.kcpConnector = ccm;

        this.kcpExecutorService.execute( () -> {
            connectKcp( kcp, connection, token, ccm, finalizeAction );
        } );

        return ccm;
    }

    // endregion


    // region instance methods

    @Nullable
    public final String requestToken () {

        // Blocks for up to 15 s. The request goes straight over XMPP, and the state is removed
        // from the static map whether or not a reply came.
        final NetworkCredentials credentials = this.credentials;

        if ( credentials == null ) {
            return null;
        }

        final TokenRequestState state = new TokenRequestState( this, credentials, 15000 );

        if ( state.getRequest() == null ) {
            return null;
        }

        XMPPAdapterConnectionDistributor.requestStates.put( state.getUid(), state );

        final String request = state.getRequest().toString();
        this.connection.send( request );

        state.await();
        XMPPAdapterConnectionDistributor.requestStates.remove( state.getUid() );

        String result = MiscUtil.GetValueOrDefault( state.getResult(), "" );

        // All spaces are stripped before the text between "token":" and the next quote is cut out,
        // so a reply of {"token": "abc"} yields "abc".
        result = StringUtil.Replace( result, " ", "" );

        if ( ! StringUtil.IsNullOrEmpty( result ) ) {
            return StringUtil.Intermediate( result, "\"token\":\"", "\"" );
        }

        return null;
    }


    @Nullable
    public String getUsername () {

        // Reports a username only while authenticated and after login has stored credentials.
        if ( this.isAuthenticated() ) {
            final NetworkCredentials credentials = this.credentials;
            if ( credentials != null ) {
                return credentials.getUsername();
            }
        }

        return null;
    }


    // endregion


    // region methods
    public void registerAdapter ( @NonNull final String notifyGroup, @NonNull final XMPPAdapter adapter ) {

        if ( notifyGroup == null ) throw new IllegalArgumentException( "notifyGroup is null" );
        if ( adapter == null ) throw new IllegalArgumentException( "adapter is null" );

        // The list is created on first use, and an adapter is added only once per group.
        CopyOnWriteArrayList<XMPPAdapter> list = this.registeredAdapters.get( notifyGroup );

        if ( list == null ) {
            list = new CopyOnWriteArrayList <>();
            this.registeredAdapters.put( notifyGroup, list );
        }

        if ( ! isAdapterRegistered( notifyGroup, adapter ) ) {
            list.add( adapter );
        }
    }


    @SuppressWarnings( "SameParameterValue" )
    public void reconnectIfLost () {

        // Only shared instances reconnect, and only when the connection is marked lost but still
        // counts as connected.
        if ( this.isShared && this.connection.isConnectionLost() ) {
            if ( this.connection.isConnected() ) {
                this.connection.reconnect();
            }
        }
    }


    @SuppressWarnings( "unused" )
    public void sendPing () {

        // Sends an empty JSON object over XMPP.
        this.connection.send( "{ }" );
    }


    public void unregisterAdapter ( @NonNull final String notifyGroup, @NonNull final XMPPAdapter adapter ) {

        if ( notifyGroup == null ) throw new IllegalArgumentException( "notifyGroup is null" );
        if ( adapter == null ) throw new IllegalArgumentException( "adapter is null" );

        CopyOnWriteArrayList<XMPPAdapter> list = this.registeredAdapters.get( notifyGroup );
        if ( list != null ) {
            // A group whose list becomes empty is removed, so dispatchMessage no longer finds an
            // entry for it.
            if ( list.remove( adapter ) ) {
                if ( list.isEmpty() ) {
                    this.registeredAdapters.remove( notifyGroup );
                }
            }
        }
    }


    public synchronized boolean isKcpConnected () {

        // Synchronized with startKcpConnector and cancelKcpConnections, so it sees either no link
        // or a fully assigned one.
        return this.kcpConnection != null && this.kcpConnection.isConnected();
    }


    public static void cleanup ( final @Nullable XMPPAdapterConnectionDistributor connection ) {

        // Removes the instance from directConnections under the list's lock, drops all listeners,
        // request states and adapter lists, leaves the log group, and stops the KCP executor,
        // which is null for direct instances.
        if ( connection != null ) {
            synchronized ( connection.directConnections.getSynchronizingObject() ) {
                connection.directConnections.remove( connection );
            }

            connection.connectionCallbacks.clear();
            connection.messageCallbacks.clear();

            for ( String id : CollectionsUtil.GetList( connection.registeredAdapters.keys() ) ) {
                CopyOnWriteArrayList<XMPPAdapter> list = connection.registeredAdapters.remove( id );

                if ( list != null ) {
                    list.clear();
                }
            }

            connection.unregister();
            shutdownExecutor( connection.kcpExecutorService );
        }
    }


    public boolean isConnectionLost () {

        return this.isShared && this.connection.isConnectionLost();
    }


    public static void connectKcp (
            @NonNull final KcpConnection kcp,
            @NonNull final XMPPAdapterConnection connection,
            @NonNull final String token,
            @NonNull final KcpConnectorImplementation kcpConnector,
            @Nullable final Runnable finalizeAction
                                  ) {
        // Runs on the KCP executor. The first attempt does not reset ICE. Success releases the
        // handle's await, while failure cancels it and tears down the distributor's KCP state. The
        // finalizer runs after either outcome, so kcpConnector is cleared last.
        if ( KcpConnection.connectWith( kcp, connection, token, false ) ) {
            KcpConnectorImplementation.onConnectSucceeded( kcpConnector );
        } else {
            KcpConnectorImplementation.onConnectFailed( kcpConnector );
        }

        if ( finalizeAction != null ) {
            finalizeAction.run();
        }
    }
//endregion


    // region static
    public static void shutdownExecutor ( final ExecutorService executor ) {

        // Waits up to 5 s for running tasks, then calls shutdownNow. An interrupt only repeats the
        // check, and the loop ends only through its return.
        if ( executor != null ) {

            executor.shutdown();
            while ( true ) {
                try {
                    if ( ! executor.isTerminated() && ! executor.awaitTermination( 5, TimeUnit.SECONDS ) ) {
                        executor.shutdownNow();
                    }

                    return;
                } catch ( InterruptedException e ) {
                    // retry until the executor has been shut down
                }
            }

        }
    }

    // endregion


    // region getters

    @NonNull
    public static AtomicInteger getRefreshCounter ( final XMPPAdapterConnectionDistributor self ) { return self.RefreshCounter; }

    /**
     * Null when no KCP attempt is active; KcpConnectorImplementation depends on it being set.
     */
    @Nullable
    public static KcpConnection getKcpConnection ( final XMPPAdapterConnectionDistributor self ) { return self.kcpConnection; }

    /**
     * Null for direct instances, which disables KCP retries in onConnectionLost.
     */
    @Nullable
    public static ExecutorService getKcpExecutorService ( final XMPPAdapterConnectionDistributor self ) { return self.kcpExecutorService; }

    /**
     * Used by KcpConnectorFinalizer to clear the connector without holding the instance monitor.
     */
    public static void setKcpConnector ( final XMPPAdapterConnectionDistributor self, @Nullable final KcpConnector connector ) { self.kcpConnector = connector; }

    // endregion

}
