/*
 * Sends JSON requests to a panel over XMPP, optionally over KCP, and turns the answers into
 * adapter callbacks. The static part owns one shared connection container and a list of extra
 * direct distributors. It also handles login, pause and resume, tokens, and blocking or
 * callback-based sends. The Smack setup in the static block runs before the container exists,
 * because static initializers run in textual order. Instances turn update() and sendData() into a
 * before-callback plus a GetRunnable or PostRunnable on their dispatcher, which waits on a
 * request-state object and passes its result on. Request states match replies by UID and complete
 * a ManualResetEvent on the first outcome; a timer or waiting thread reports a timeout when none
 * arrives.
 */
package de.quadato.common.p2p.xmpp;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.ModuleRegistrar;
import de.quadato.common.R;
import de.quadato.common.Strings;
import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.collections.concurrency.ConcurrentLinkedHashMap;
import de.quadato.common.collections.concurrency.OrderedHashMap;
import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.core.adapter.RequestSender;
import de.quadato.common.core.adapter.RequestSenderFactory;
import de.quadato.common.core.adapter.XTAdapter;
import de.quadato.common.core.log.Log;
import de.quadato.common.core.log.LogLevel;
import de.quadato.common.core.log.LogLevelOwner;
import de.quadato.common.core.xmpp.XMPPConnection;
import de.quadato.common.core.xmpp.XMPPConnectionListener;
import de.quadato.common.core.xmpp.XmppConnectedEvent;
import de.quadato.common.core.xmpp.XmppConnectionLostEvent;
import de.quadato.common.core.xmpp.XmppSettings;
import de.quadato.common.p2p.IceConnectionManager;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.Awaitable;
import de.quadato.common.threading.BackgroundThread;
import de.quadato.common.threading.BusDispatcher;
import de.quadato.common.threading.ChainElementFactory;
import de.quadato.common.threading.ICancelable;
import de.quadato.common.threading.ManualResetEvent;
import de.quadato.common.threading.ParametrizedRunnable;
import de.quadato.common.threading.weak.ParametrizedWeakRunnable;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.types.Disposable;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.types.mjpg.Mjpeg;
import de.quadato.common.types.profile.FirmwareVersion;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.profile.XmppProfile;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.NetworkUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.webview.CustomWebView;
import de.quadato.lupusec.AwaiterUtils;
import de.quadato.lupusec.ConnectionEquality;
import de.quadato.lupusec.LogGroupUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.UnparseableStanza;
import org.jivesoftware.smack.xml.SmackXmlParser;
import org.jivesoftware.smack.xml.xpp3.Xpp3XmlPullParserFactory;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * XMPP-Adapter to send and receive messages over the XMPP-connection
 * Messages can be send in two ways : using path and parameter strings, or using JSONObjects
 * <p/>
 * Every adapter has an instance id and a request counter, which together form the UID of each request.
 */
public abstract class XMPPAdapter extends XTAdapter implements IAdapter.Notifying, LogLevelOwner {
    public static final int NO_TIMEOUT = 0;
    /**
     * Evaluates to 100000; like the other timeouts here it is in the unit used by the request
     * states, whose fields are named timeoutMillis.
     */
    public static final int MAX_TIMEOUT = Math.round(100000.0F);
    /**
     * 5 * 5 * 1000 = 25000. This is the value used wherever a caller passes a null timeout, and
     * also the fixed timeout of every post created by createPost.
     */
    public static final int DEFAULT_TIMEOUT = Math.round(5.0F * 5.0f * 1000.0F);
    /**
     * 25000 / 1.5 = 16666.67, rounded to 16667. Every request state clamps its timeout with
     * Math.max against this floor, so a caller's 5000 becomes 16667 while 30000 stays 30000.
     */
    public static final int MINIMUM_TIMEOUT = Math.round((float)XMPPAdapter.DEFAULT_TIMEOUT / 1.5F);
    /**
     * 25000 * 0.8 = 20000. It is used only by DirectRequestStateImplementation.createLogin, and it
     * survives the clamp because it is above MINIMUM_TIMEOUT (16667).
     */
    public static final int LOGIN_TIMEOUT = Math.round((float)XMPPAdapter.DEFAULT_TIMEOUT * 0.8F);
    public static final ConcurrentLinkedHashMap<XMPPAdapterConnection, String> connectionRegistry =
            new ConcurrentLinkedHashMap<>();
    /**
     * IsOnline stores the caller's callback here under the checked profile and hands the whole map
     * to the OnlineCallback it starts. Keys are compared with Profile.EqualityComparator rather
     * than reference identity.
     */
    public static final OrderedHashMap<Profile, OnlineCheckCallback> onlineCheckCallbacks =
            new OrderedHashMap<>(Profile.EqualityComparator);
    /**
     * Shared source of every generated "D_" UID for direct, async and raw requests. It starts at
     * Integer.MIN_VALUE, so the first generated UID is "D_-2147483648", the next "D_-2147483647",
     * and so on.
     */
    public static final AtomicInteger uidCounter = new AtomicInteger(Integer.MIN_VALUE);
    /**
     * Supplies the numeric part of each adapter's instanceId, counting 0, 1, 2 in construction
     * order across all subclasses.
     */
    public static final AtomicInteger instanceCounter = new AtomicInteger(0);
    /**
     * ConnectionHandler.onConnected compares a profile's UId with this value and skips the
     * automatic login when they are equal.
     */
    public static final UUID wildcardId = UUID.fromString("00000000-0000-0000-0000-000000000000");
    /**
     * The login that Disconnect, Pause and XMPPAdapter.cancel will cancel. LoginThread's
     * constructor sets it, and LoginThread.dispose clears it only while it still points at that
     * thread's owner, so a newer login is not dropped.
     */
    public static P2PLogin activeLogin = null;
    /**
     * Pause and Resume use getAndSet, so only the first call of each transition does any work.
     * While the flag is set, update() and sendData() cancel their old request and return without
     * dispatching a new one.
     */
    public static final AtomicBoolean paused = new AtomicBoolean(false);

    /**
     * Last value forwarded to the container's setKeepAlive. SetKeepAlive compares against it, so
     * repeated calls with the same value do nothing.
     */
    public static boolean keepAlive = true;

    @SuppressWarnings("unused")
    public static boolean hasActiveLogin() {
        return activeLogin != null;
    }

    @Nullable
    public static RequestSenderFactory CreateRequestSenderFactory() {
        try {
            XMPPAdapterConnectionContainer connection = XMPPAdapter.connectionContainer;
            return XMPPAdapter.createSenderFactory(connection.getExistingConnection(), connection.getProfile(),
                    connection.getToken());
        }
        catch (AdapterConnectionEmptyException e) {
            return null;
        }
    }

    /**
     * Held in a static field so the instance given to SmackConfiguration in the static block is
     * reachable from this class.
     */
    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    public static final ParsingExceptionCallback parsingExceptionCallback;

    static {
        // Runs after the static fields above and before distributors, connectionContainer and
        // connectionLostReceiver are created, because Java initializes static members in textual
        // order. The XML parser factory and the parsing callback are therefore installed before
        // the first connection object exists.
        XmppSettings.SetLogLevel(XmppSettings.LoggingLevel);
        SmackXmlParser.setXmlPullParserFactory(new Xpp3XmlPullParserFactory());

        parsingExceptionCallback = new ParsingExceptionCallback();
        // From here on, stanzas that Smack cannot parse reach ParsingExceptionCallback, which logs
        // them instead of letting them surface elsewhere.
        SmackConfiguration.setDefaultParsingExceptionCallback(XMPPAdapter.parsingExceptionCallback);
    }

    /**
     * Direct connections created by resolveDistributor, which creates them while holding this
     * list's synchronizing object. The same list is handed to the container and to each
     * OnlineCallback.
     */
    public static final ConcurrentArrayList<XMPPAdapterConnectionDistributor> distributors =
            new ConcurrentArrayList<>();
    /**
     * The one shared connection behind every adapter get and post request, the notify-group
     * registrations, the token, keep-alive and KCP checks. Most static helpers treat isEmpty() as
     * "no connection" and return null or false in that case.
     */
    public static final XMPPAdapterConnectionContainer connectionContainer =
            new XMPPAdapterConnectionContainer(XMPPAdapter.distributors);

    /**
     * ConnectionHandler.run sends a GET for pendingGetPath and pendingGetParam once the shared
     * connection is authenticated and then clears them. onDisconnected clears all four pending
     * fields, so they are never replayed after a later authentication.
     */
    public String pendingGetPath;
    public String pendingGetParam;
    public String pendingPostPath;
    public String pendingPostParam;

    /**
     * Identifier of this adapter instance, used as prefix of the request UIDs.
     */
    public final String instanceId;
    public final UserProfile profile;
    /**
     * Per-instance counter behind nextRequestId. It starts at Integer.MIN_VALUE, like uidCounter.
     */
    public final AtomicInteger requestIdCounter = new AtomicInteger(Integer.MIN_VALUE);
    /**
     * Names of the groups this adapter wants notifications for. addNotifyGroup keeps the names
     * unique, and they are registered with the container only while notifying is true.
     */
    public final List<String> notifyGroups = new ArrayList<>();
    /**
     * Set by registerNotifyGroup. unregisterNotifyGroup recomputes it from the size of
     * notifyGroups, and getNotifying requires it together with notifying.
     */
    public boolean registeredForNotify = false;
    public boolean notifying = false;
    /**
     * Timeout used only by GetRunnable through createGet; null falls back to DEFAULT_TIMEOUT
     * (25000). Posts ignore it.
     */
    public Integer timeout = null;
    /**
     * This adapter's listener on the shared container. It is added in the constructor and reacts
     * to connect, authenticate and disconnect events.
     */
    public final ConnectionHandler connectionHandler;

    /**
     * Created once during class initialization. Its constructor registers it with the default
     * EventBus, so connection events adjust the shared error count for the whole process.
     */
    public static final ConnectionLostReceiver connectionLostReceiver = new ConnectionLostReceiver();

    public XMPPAdapter() {
        // Falls back to ProfilesManager.GetActiveUser(); the main constructor throws
        // IllegalArgumentException if that returns null.
        this(ProfilesManager.GetActiveUser());
    }

    public XMPPAdapter(@Nullable XTAdapter adapter) {
        // The given adapter only changes the class name used in instanceId; its requests and state
        // are not shared.
        this(adapter, ProfilesManager.GetActiveUser());
    }

    public XMPPAdapter(Profile profile) {
        this(profile, null);
    }

    /**
     * A null array or null entries are allowed and are skipped by the main constructor.
     */
    public XMPPAdapter(Profile profile, @Nullable String... notifyGroups) {
        this(null, profile, notifyGroups);
    }

    /**
     * The order matters. The log group is joined first and the profile is validated before
     * anything else. Groups are added while notifying still has its field initializer value false,
     * so addNotifyGroup only records them. The handler is attached to the container last, once
     * profile and instanceId are set.
     */
    public XMPPAdapter(@Nullable XTAdapter adapter, Profile profile, @Nullable String... notifyGroups) {
        this.register("XMPP");

        if (profile == null)
            throw new IllegalArgumentException("userProfile is null.");

        // Distinct drops repeated names before the loop, and addNotifyGroup ignores duplicates
        // again, so a name listed twice is stored once.
        if (notifyGroups != null)
            for (String group : CollectionsUtil.Distinct(notifyGroups))
                if (group != null)
                    this.addNotifyGroup(group);

        // Built from the simple class name and the global counter: the first adapter of a subclass
        // named StatusAdapter gets "StatusAdapter:0". When an adapter is passed in, its class name
        // is used instead of this object's.
        this.instanceId = new StringBuilder().append((adapter == null ? this.getClass() : adapter.getClass()).getSimpleName())
                .append(':')
                .append(XMPPAdapter.instanceCounter.getAndIncrement())
                .toString();
        this.profile = UserProfile.Clone(profile);
        this.connectionHandler = new ConnectionHandler(this);
        XMPPAdapter.connectionContainer.addConnectionCallback(this.connectionHandler);
    }

    /**
     * Bridges the EventBus connection events to the shared error counter. Only events whose
     * connection has the same instance id as connectionContainer count, so direct distributors
     * connecting or dropping leave the counter alone.
     */
    public static class ConnectionLostReceiver {
        public ConnectionLostReceiver() {
            EventBus.getDefault()
                    .register(this);
        }

        @Subscribe
        public void handleConnectedEvent(@NonNull XmppConnectedEvent connectedEvent) {
            if (ConnectionEquality.sameInstanceId(connectedEvent.getConnection(), XMPPAdapter.connectionContainer))
                XMPPAdapter.updateConnectionErrorState(false);
        }

        @Subscribe
        public void handleConnectionLostEvent(@NonNull XmppConnectionLostEvent connectionLostEvent) {
            if (ConnectionEquality.sameInstanceId(connectionLostEvent.getConnection(), XMPPAdapter.connectionContainer))
                XMPPAdapter.updateConnectionErrorState(true);
        }
    }

    /**
     * Registered globally with Smack in the static block. It logs the parsing exception and the
     * raw stanza content as warnings and does not rethrow, so the connection keeps reading.
     */
    public static class ParsingExceptionCallback implements org.jivesoftware.smack.parsing.ParsingExceptionCallback {
        public static final String TAG = XMPPAdapter.class.getSimpleName() + "."
                + ParsingExceptionCallback.class.getSimpleName();

        @Override
        public void handleUnparsableStanza(UnparseableStanza stanza) {
            Log.w(TAG, stanza.getParsingException());
            Log.w(TAG, stanza.getContent().toString());
        }
    }

    /**
     * Prepares an unsent callback-style request on an explicitly chosen connection. The caller
     * starts it later with AsyncRequestState.send(listener), because
     * AsyncRequestStateImplementation.create wires it to an AsyncRequestCallbackHolder whose
     * delegate is set only there. KCP is always disallowed for this path.
     */
    @NonNull
    public static AsyncRequestState createAsyncRequest(@NonNull XMPPAdapterConnection connection,
                                                       @NonNull JSONObject jsonObject, @Nullable Integer timeout) {
        if (connection == null)
            throw new IllegalArgumentException("connection is null.");
        else if (jsonObject == null)
            throw new IllegalArgumentException("jsonObject is null.");

        // optString yields "" for a missing key, so both a missing and an empty UID lead to a
        // generated one.
        String uid = jsonObject.optString("UID");
        if (StringUtil.IsNullOrEmpty(uid))
            try {
                // Writes the generated UID into the caller's JSONObject, for example
                // {"action":"x"} becomes {"action":"x","UID":"D_-2147483648"}. The request state
                // later reads the UID back from that object.
                uid = "D_" + XMPPAdapter.uidCounter.getAndIncrement();
                jsonObject.put("UID", uid);
            }
            catch (JSONException ignored) { }

        // A null timeout becomes 25000; the constructor then clamps anything below 16667 up to
        // 16667.
        timeout = MiscUtil.GetValueOrDefault(timeout, XMPPAdapter.DEFAULT_TIMEOUT);
        return AsyncRequestStateImplementation.create(connection, jsonObject, timeout, false);
    }

    /**
     * Like createAsyncRequest, but it returns a RawRequestState that stays idle until the caller
     * invokes send(). Unlike RawRequestStateImplementation.create, this method requires a profile,
     * which send() needs whenever the connection is not yet authenticated.
     */
    public static RawRequestState createRawRequest(@NonNull XMPPAdapterConnection connection,
                                                   @NonNull XmppProfile profile, @NonNull JSONObject jsonObject,
                                                   @Nullable Integer timeout) {
        if (connection == null)
            throw new IllegalArgumentException("connection is null.");
        else if (profile == null)
            throw new IllegalArgumentException("profile is null.");
        else if (jsonObject == null)
            throw new IllegalArgumentException("jsonObject is null.");

        // RawRequestStateImplementation takes its uid straight from the "UID" field, so the UID
        // must be in the object before construction.
        if (StringUtil.IsNullOrEmpty(jsonObject.optString("UID")))
            try {
                jsonObject.put("UID", "D_" + XMPPAdapter.uidCounter.getAndIncrement());
            }
            catch (JSONException ignored) { }

        return RawRequestStateImplementation.create(connection, profile, jsonObject,
                MiscUtil.GetValueOrDefault(timeout, XMPPAdapter.DEFAULT_TIMEOUT));
    }

    /**
     * Only the connection is required; profile and token are passed through to
     * XMPPRequestSender.Factory as given, null included.
     */
    @NonNull
    public static RequestSenderFactory createSenderFactory(XMPPAdapterConnection connection,
                                                           @Nullable XmppProfile profile, @Nullable String token) {
        if (connection == null)
            throw new IllegalArgumentException("connection is null");

        return new XMPPRequestSender.Factory(connection, profile, token);
    }

    /**
     * Returns the shared connection if it is usable for the given profile, otherwise a new direct connection.
     */
    @NonNull
    public static XMPPAdapterConnectionDistributor resolveDistributor(@NonNull Profile profile) {
        try {
            XMPPAdapterConnectionDistributor distributor = XMPPAdapter.connectionContainer.getExistingConnection();

            // The shared connection is reused only if it is connected, authenticated and not lost,
            // and if it belongs to the same panel and user. The host is lowercased before the
            // compare, so "ABC" and "abc" match. Anything else, including an empty container,
            // falls through to a new distributor.
            if (distributor.isConnected() && distributor.isAuthenticated() && !distributor.isConnectionLost()
                    && StringUtil.Equals(distributor.getPanelId(), profile.getHost().toLowerCase())
                    && StringUtil.Equals(distributor.getUsername(), profile.getUser()))
                return distributor;
        }
        catch (AdapterConnectionEmptyException ignored) { }

        // Holding the list's synchronizing object keeps construction and registration together for
        // other code that locks the same object. Each call in this branch creates another
        // distributor; nothing here reuses earlier direct ones.
        synchronized (XMPPAdapter.distributors.getSynchronizingObject()) {
            XMPPAdapterConnectionDistributor distributor = new XMPPAdapterConnectionDistributor(false,
                    XMPPAdapter.distributors);
            XMPPAdapter.distributors.add(distributor);
            return distributor;
        }
    }

    @NonNull
    public static XMPPAdapterConnectionDistributor acquireDistributor(@NonNull XmppProfile profile) {
        XMPPAdapterConnectionContainer container = XMPPAdapter.connectionContainer;

        if (!container.isEmpty()) {
            if (!container.isConnected()) {
                if (!profile.equals(container.getProfile())) {
                    container.releaseConnection();
                    return container.getOrCreateConnection(profile);
                }

                try {
                    return container.getExistingConnection();
                }
                catch (AdapterConnectionEmptyException e) {
                    container.releaseConnection();
                    return container.getOrCreateConnection(profile);
                }
            }

            if (container.isAuthenticated()) {
                container.releaseConnection();
                return container.getOrCreateConnection(profile);
            }
        }

        return container.getOrCreateConnection(profile);
    }

    public static XMPPAdapterConnection selectDistributor(XmppProfile profile) {
        return XMPPAdapter.resolveDistributor(profile);
    }

    public static boolean HasValidToken() {
        // False whenever the container is empty; isTokenValid is only consulted when a connection
        // exists.
        return !connectionContainer.isEmpty() && XMPPAdapter.isTokenValid(connectionContainer);
    }

    @Nullable
    public static String executeDirectRequest(@NonNull XmppProfile profile, @NonNull String action,
                                              @Nullable String parameter, boolean allowKcp, int timeout, boolean useToken)
            throws PanelException, RequestTimedOutException {
        String result = null;
        Exception exception = null;

        try (DirectRequestState state = DirectRequestStateImplementation.createByPath(profile, timeout,
                StringUtil.Trim(action, '/'), parameter, useToken, allowKcp)) {
            if (state.await()) {
                if (state.wasSuccessful())
                    result = state.getResult();
                else
                    exception = state.getException();
            }
        }
        catch (Exception e) {
            exception = e;
        }

        if (exception instanceof PanelException)
            throw (PanelException)exception;
        else if (exception instanceof RequestTimedOutException)
            throw (RequestTimedOutException)exception;

        return result;
    }

    @Nullable
    public static String Send(@NonNull XmppProfile profile, @NonNull JSONObject obj, boolean allowKcp, int timeout)
            throws PanelException, RequestTimedOutException {
        if (profile == null)
            throw new IllegalArgumentException("profile is null");
        else if (obj == null)
            throw new IllegalArgumentException("obj is null");

        String result = null;
        Exception exception = null;

        try (DirectRequestState state = DirectRequestStateImplementation.createByObject(profile, allowKcp, timeout, obj)) {
            if (state.await()) {
                if (state.wasSuccessful())
                    result = state.getResult();
                else
                    exception = state.getException();
            }
        }
        catch (Exception e) {
            exception = e;
        }

        if (exception instanceof PanelException)
            throw (PanelException)exception;
        else if (exception instanceof RequestTimedOutException)
            throw (RequestTimedOutException)exception;

        return result;
    }

    /**
     * Counts a lost connection as three connection errors, a new connection resets the count.
     */
    public static void updateConnectionErrorState(boolean error) {
        if (error) {
            for (int i = 0; i <= 2; i++)
                XMPPAdapter.IncreaseConnectionErrorCount();
        } else
            XTAdapter.ResetConnectionErrorCount();
    }

    public static void Disconnect() {
        // Cancels any login on a background thread through Async.Start and clears the reference at
        // once, then releases the shared container. Direct distributors in the distributors list
        // are not touched.
        Log.d(XMPPAdapter.class.getSimpleName(), "Invoking global disconnect.");

        P2PLogin login = XMPPAdapter.activeLogin;
        if (login != null) {
            Async.Start(login::cancel);
            XMPPAdapter.activeLogin = null;
        }

        XMPPAdapter.connectionContainer.releaseConnection();
    }

    public static boolean isTokenInvalid(final @NonNull TokenProvider provider) {
        // The inverse of isTokenValid; ShouldRefreshToken uses it for the shared container.
        if (provider == null)
            throw new IllegalArgumentException("provider is null");

        return !provider.hasValidToken();
    }

    public static boolean isTokenValid(final @NonNull TokenProvider provider) {
        if (provider == null)
            throw new IllegalArgumentException("provider is null");

        return provider.hasValidToken();
    }

    @Nullable
    public static String GetToken() {
        return !XMPPAdapter.connectionContainer.isEmpty() ? XMPPAdapter.connectionContainer.getToken() : null;
    }

    @Nullable
    public static String getVerifiedToken(final @NonNull TokenProvider provider) {
        if (provider == null)
            throw new IllegalArgumentException("provider is null");

        return provider.verifyToken() ? provider.getToken() : null;
    }

    @NonNull
    public static UUID GetWildcardId() {
        return XMPPAdapter.wildcardId;
    }

    @NonNull
    public static ICancelable IsOnline(@NonNull XmppProfile profile, @NonNull OnlineCheckCallback callback) {
        return XMPPAdapter.IsOnline(profile, callback, XMPPAdapter.DEFAULT_TIMEOUT);
    }

    @NonNull
    public static ICancelable IsOnline(@NonNull XmppProfile profile, @NonNull OnlineCheckCallback callback, @Nullable Integer timeout) {
        if (profile == null)
            throw new IllegalArgumentException("profile was null.");
        else if (callback == null)
            throw new IllegalArgumentException("callback was null.");

        OnlineCallback onlineCallback = new OnlineCallback(profile, XMPPAdapter.distributors, XMPPAdapter.onlineCheckCallbacks,
                MiscUtil.GetValueOrDefault(timeout, XMPPAdapter.DEFAULT_TIMEOUT));

        XMPPAdapter.onlineCheckCallbacks.put(profile, callback);
        onlineCallback.start();

        return onlineCallback;
    }

    public static void Log() {
        // Writes the shared container and every direct distributor to the debug log, numbering the
        // distributors from 1.
        Log.d("XMPP", "Adapterconnection: %s", String.valueOf(connectionContainer));
        Log.d("XMPP", "DirectConnections: %d", XMPPAdapter.distributors.size());

        Object[] connections = XMPPAdapter.distributors.toArray();

        for (int i = 0; i < connections.length; i++)
            Log.d("XMPP", "#%d %s", i + 1, String.valueOf(connections[i]));
    }

    public static void Pause() {
        // Only the first call after a resume does work. It cancels the active login
        // asynchronously, releases the shared connection if one exists and then clears its token.
        // While paused, adapters stop dispatching gets and posts.
        if (!XMPPAdapter.paused.getAndSet(true)) {
            P2PLogin login = XMPPAdapter.activeLogin;
            if (login != null) {
                Async.Start(login::cancel);
                XMPPAdapter.activeLogin = null;
            }

            if (!XMPPAdapter.connectionContainer.isEmpty())
                XMPPAdapter.connectionContainer.releaseConnection();

            XMPPAdapter.SetToken(null);
        }
    }

    public static boolean PauseIfActivityInBackground() {
        // Pauses only when the application is in the background and CustomWebView does not ask to
        // keep the connection. ICE is disabled at once; Pause itself runs on a background thread.
        // The return value tells whether that pause was scheduled.
        if (ApplicationContextProvider.IsInBackground() && !CustomWebView.PreventConnectionShutdown()) {
            IceConnectionManager.SetEnabled(false);
            Async.Start(XMPPAdapter::Pause);
            return true;
        }

        return false;
    }

    @NonNull
    public static P2PLogin Login(@NonNull XmppProfile profile, int timeout, @Nullable ParametrizedRunnable<FirmwareVersion> loginCallback,
                                 @Nullable ModuleRegistrar.LoginTask.ProgressReporter progressReporter) {
        return new P2PLoginImplementation(profile, timeout, loginCallback, progressReporter);
    }

    public static void Resume() {
        // Acts only on a real transition out of the paused state and only for a logged-in user.
        // The shared connection is rebuilt from the active profile and connected only when the
        // container is empty, so an existing connection is kept as it is.
        if (XMPPAdapter.paused.getAndSet(false) && ProfilesManager.IsLoggedIn()) {
            UserProfile profile = ProfilesManager.GetActiveUser();

            if (profile != null && XMPPAdapter.connectionContainer.isEmpty()) {
                XMPPAdapter.connectionContainer.getOrCreateConnection(profile);
                XMPPAdapter.connectionContainer.connect();
            }
        }
    }

    @Nullable
    public static String Send(@NonNull XmppProfile profile, final @NonNull String action,
                              @Nullable String param, boolean allowKcp, final int timeout) throws PanelException, RequestTimedOutException {
        if (profile == null)
            throw new IllegalArgumentException("profile is null");
        else if (action == null)
            throw new IllegalArgumentException("path is null");

        return XMPPAdapter.executeDirectRequest(profile, StringUtil.Trim(action, '/'), param, allowKcp, timeout,
                true);
    }

    public static boolean SendAsync(@NonNull XmppProfile profile, @NonNull String action, @Nullable String param,
                                    boolean allowKcp, final int timeout, @NonNull AsyncRequestCallback callback) {
        if (profile == null)
            throw new IllegalArgumentException("profile is null");
        else if (action == null)
            throw new IllegalArgumentException("path is null");
        else if (callback == null)
            throw new IllegalArgumentException("callback is null");

        return AsyncRequestStateImplementation.sendPath(callback, profile, action, param, true, timeout,
                allowKcp);
    }

    public static boolean SendAsync(@NonNull XmppProfile profile, @NonNull JSONObject obj, boolean allowKcp,
                                    final int timeout, @NonNull AsyncRequestCallback callback) {
        if (profile == null)
            throw new IllegalArgumentException("profile is null");
        else if (obj == null)
            throw new IllegalArgumentException("obj is null");
        else if (callback == null)
            throw new IllegalArgumentException("callback is null");

        return AsyncRequestStateImplementation.sendObject(callback, profile, obj, timeout, allowKcp);
    }

    public static void SendKeepAlive4Kcp() {
        // Sends the KCP keep-alive only when the container reports isReady, the same check
        // IsKcpConnected uses.
        if (connectionContainer.isReady())
            connectionContainer.sendKcpKeepAlive();
    }

    public static void SetKeepAlive(boolean keepAlive) {
        // Only a real change is stored and forwarded to the container.
        if (keepAlive != XMPPAdapter.keepAlive) {
            XMPPAdapterConnectionContainer connection = XMPPAdapter.connectionContainer;

            XMPPAdapter.keepAlive = keepAlive;
            connection.setKeepAlive(keepAlive);
        }
    }

    public static void SetToken(@Nullable String token) {
        // Does nothing while the container is empty; Pause relies on this when it clears the token
        // after releasing the connection.
        if (!XMPPAdapter.connectionContainer.isEmpty())
            XMPPAdapter.setProviderToken(XMPPAdapter.connectionContainer, token);
    }

    public static boolean ShouldRefreshToken() {
        // An empty container never asks for a refresh.
        return !XMPPAdapter.connectionContainer.isEmpty() ? XMPPAdapter.isTokenInvalid(connectionContainer) : false;
    }

    public static void setProviderToken(final @NonNull TokenProvider provider, final @Nullable String token) {
        provider.setToken(token);
    }

    public static void assignActiveLogin(@Nullable P2PLogin login) {
        XMPPAdapter.activeLogin = login;
    }

    /**
     * Tries to get the message from a false response
     */
    public static String TryGetMessageString(String response) {
        JSONObject jo;
        String reason = null;
        if (response != null) {
            try {
                jo = new JSONObject(response);
                reason = jo.getString("message");
            }
            catch (JSONException e) {
                reason = response;
            }
        }
        return reason;
    }

    @Nullable
    public static String TrySend(@NonNull XmppProfile profile, @NonNull String action,
                                 @NonNull String param, boolean allowKcp, int timeout) {
        if (profile == null)
            throw new IllegalArgumentException("profile is null");
        else if (action == null)
            throw new IllegalArgumentException("path is null");
        else if (param == null)
            throw new IllegalArgumentException("param is null");

        String result = null;

        try {
            result = XMPPAdapter.executeDirectRequest(profile, action, param, allowKcp, timeout, true);
        }
        catch (PanelException e) {
            if (e instanceof InvalidTokenException)
                XMPPAdapter.SetToken(null);
            if (e instanceof TokenExpiredException)
                XMPPAdapter.SetToken(null);
            result = null;
        }
        catch (Exception e) {
            result = null;
        }

        return result;
    }

    @Nullable
    public static String TrySend(@NonNull XmppProfile profile, @NonNull String action, @NonNull String param) {
        if (profile == null)
            throw new IllegalArgumentException("profile is null");
        else if (action == null)
            throw new IllegalArgumentException("path is null");
        else if (param == null)
            throw new IllegalArgumentException("param is null");

        String result = null;

        try {
            result = XMPPAdapter.executeDirectRequest(profile, action, param, true, XMPPAdapter.DEFAULT_TIMEOUT, true);
        }
        catch (PanelException e) {
            if (e instanceof InvalidTokenException)
                XMPPAdapter.SetToken(null);
            if (e instanceof TokenExpiredException)
                XMPPAdapter.SetToken(null);
            result = null;
        }
        catch (Exception e) {
            result = null;
        }

        return result;
    }

    @Nullable
    public static String TrySend(@NonNull XmppProfile profile, @NonNull String action, @NonNull String param,
                                 boolean allowKcp) {
        if (profile == null)
            throw new IllegalArgumentException("profile is null");
        else if (action == null)
            throw new IllegalArgumentException("path is null");
        else if (param == null)
            throw new IllegalArgumentException("param is null");

        String result = null;

        try {
            result = XMPPAdapter.executeDirectRequest(profile, action, param, allowKcp, XMPPAdapter.DEFAULT_TIMEOUT, true);
        }
        catch (PanelException e) {
            if (e instanceof InvalidTokenException)
                XMPPAdapter.SetToken(null);
            if (e instanceof TokenExpiredException)
                XMPPAdapter.SetToken(null);
            result = null;
        }
        catch (Exception e) {
            result = null;
        }

        return result;
    }

    @Nullable
    public static String TrySend(@NonNull XmppProfile profile, @NonNull String action, int timeout) {
        if (profile == null)
            throw new IllegalArgumentException("profile is null");
        else if (action == null)
            throw new IllegalArgumentException("path is null");

        String result = null;

        try {
            result = XMPPAdapter.executeDirectRequest(profile, action, "", true, timeout, true);
        }
        catch (PanelException e) {
            if (e instanceof InvalidTokenException)
                XMPPAdapter.SetToken(null);
            if (e instanceof TokenExpiredException)
                XMPPAdapter.SetToken(null);
            result = null;
        }
        catch (Exception e) {
            result = null;
        }

        return result;
    }

    @Nullable
    public static String TrySend(@NonNull XmppProfile profile, @NonNull String action, boolean allowKcp) {
        if (profile == null)
            throw new IllegalArgumentException("profile is null");
        else if (action == null)
            throw new IllegalArgumentException("path is null");

        String result = null;

        try {
            result = XMPPAdapter.executeDirectRequest(profile, action, "", allowKcp, XMPPAdapter.DEFAULT_TIMEOUT, true);
        }
        catch (PanelException e) {
            if (e instanceof InvalidTokenException)
                XMPPAdapter.SetToken(null);
            if (e instanceof TokenExpiredException)
                XMPPAdapter.SetToken(null);
            result = null;
        }
        catch (Exception e) {
            result = null;
        }

        return result;
    }

    @Nullable
    public static String TrySend(@NonNull XmppProfile profile, @NonNull String action) {
        if (profile == null)
            throw new IllegalArgumentException("profile is null");
        else if (action == null)
            throw new IllegalArgumentException("path is null");

        String result = null;

        try {
            result = XMPPAdapter.executeDirectRequest(profile, action, "", true, XMPPAdapter.DEFAULT_TIMEOUT, true);
        }
        catch (PanelException e) {
            if (e instanceof InvalidTokenException)
                XMPPAdapter.SetToken(null);
            if (e instanceof TokenExpiredException)
                XMPPAdapter.SetToken(null);
            result = null;
        }
        catch (Exception e) {
            result = null;
        }

        return result;
    }

    @Nullable
    public static String TrySend(@NonNull XmppProfile profile, @NonNull JSONObject obj, boolean allowKcp, int timeout) {
        if (profile == null)
            throw new IllegalArgumentException("profile is null");
        else if (obj == null)
            throw new IllegalArgumentException("obj is null");

        String result = null;

        try {
            result = XMPPAdapter.Send(profile, obj, allowKcp, timeout);
        }
        catch (PanelException e) {
            if (e instanceof InvalidTokenException)
                XMPPAdapter.SetToken(null);
            if (e instanceof TokenExpiredException)
                XMPPAdapter.SetToken(null);
            result = null;
        }
        catch (Exception e) {
            result = null;
        }

        return result;
    }

    @Nullable
    public static String TrySend(@NonNull XmppProfile profile, @NonNull JSONObject obj, boolean allowKcp) {
        if (profile == null)
            throw new IllegalArgumentException("profile is null");
        else if (obj == null)
            throw new IllegalArgumentException("obj is null");

        String result = null;

        try {
            result = XMPPAdapter.Send(profile, obj, allowKcp, XMPPAdapter.DEFAULT_TIMEOUT);
        }
        catch (PanelException e) {
            if (e instanceof InvalidTokenException)
                XMPPAdapter.SetToken(null);
            if (e instanceof TokenExpiredException)
                XMPPAdapter.SetToken(null);
            result = null;
        }
        catch (Exception e) {
            result = null;
        }

        return result;
    }

    @Nullable
    public static String TrySend(@NonNull XmppProfile profile, @NonNull JSONObject obj) {
        if (profile == null)
            throw new IllegalArgumentException("profile is null");
        else if (obj == null)
            throw new IllegalArgumentException("obj is null");

        String result = null;

        try {
            result = XMPPAdapter.Send(profile, obj, true, XMPPAdapter.DEFAULT_TIMEOUT);
        }
        catch (PanelException e) {
            if (e instanceof InvalidTokenException)
                XMPPAdapter.SetToken(null);
            if (e instanceof TokenExpiredException)
                XMPPAdapter.SetToken(null);
            result = null;
        }
        catch (Exception e) {
            result = null;
        }

        return result;
    }

    @Nullable
    public static String VerifyToken() {
        return !XMPPAdapter.connectionContainer.isEmpty() ? XMPPAdapter.getVerifiedToken(connectionContainer) : null;
    }

    public static void WaitForConnection(final ParametrizedWeakRunnable<?, Boolean> callback) {
        // Answers at once when possible: a null callback is ignored, an empty container gives
        // false, and an authenticated one gives true. Otherwise a one-shot listener answers on the
        // next decisive event and removes itself. onConnected is left empty because authentication
        // is still pending at that point.
        if (callback == null)
            return;
        else if (XMPPAdapter.connectionContainer.isEmpty())
            callback.run(false);
        else if (XMPPAdapter.connectionContainer.isAuthenticated())
            callback.run(true);
        else
            XMPPAdapter.connectionContainer.addConnectionCallback(new XMPPAdapterConnection.ConnectionListener() {
                @Override
                public void onAuthenticated(final @NonNull XMPPConnection connection) {
                    callback.run(true);
                    XMPPAdapter.connectionContainer.removeConnectionCallback(this);
                }

                @Override
                public void onConnected(final @NonNull XMPPConnection connection) {
                }

                @Override
                public void onDisconnected(final @NonNull XMPPConnection connection, final @Nullable Exception exception) {
                    callback.run(false);
                    XMPPAdapter.connectionContainer.removeConnectionCallback(this);
                }

                @Override
                public void onException(final @NonNull XMPPConnection connection, final @Nullable Exception exception) {
                    callback.run(false);
                    XMPPAdapter.connectionContainer.removeConnectionCallback(this);
                }

                @Override
                public void onLoggedOut(final @NonNull XMPPConnection connection) {
                    callback.run(false);
                    XMPPAdapter.connectionContainer.removeConnectionCallback(this);
                }
            });
    }

    public static void IncreaseConnectionErrorCount() {
        XTAdapter.IncreaseConnectionErrorCount();
    }

    public static boolean IsCameraStreamAvailable() {
        return IceConnectionManager.HasCameraChannel();
    }

    public static boolean IsConnected() {
        // Authenticated alone is not enough; a connection that is flagged as lost reports false.
        XMPPAdapterConnectionContainer connection = XMPPAdapter.connectionContainer;
        return connection.isAuthenticated() && !connection.isConnectionLost();
    }

    public static boolean IsKcpConnected() {
        return XMPPAdapter.connectionContainer.isReady();
    }

    @Override
    public void addNotifyGroup(String group) {
        if (!this.notifyGroups.contains(group)) {
            this.notifyGroups.add(group);

            if (this.notifying)
                this.registerNotifyGroup(group);
        }
    }

    @Override
    public void cancel() {
        ICancelable login = XMPPAdapter.activeLogin;
        if (login != null) {
            login.cancel();
            XMPPAdapter.activeLogin = null;
        }

        ICancelable getRequest = this.getGetRequest();
        if (getRequest != null) {
            getRequest.cancel();
            this.setGetRequest(null);
        }

        ICancelable postRequest = this.getPostRequest();
        if (postRequest != null) {
            postRequest.cancel();
            this.setPostRequest(null);
        }
    }

    public AdapterRequestState createGet(String path, @Nullable String parameter, @Nullable Integer timeout) {
        // The "G_" prefix is what AdapterRequestStateImplementation.dispose checks before clearing
        // this adapter's get slot. A null timeout becomes 25000. The returned state starts its
        // thread in its constructor, unless the container is empty.
        if (path == null)
            throw new IllegalArgumentException("path is null.");

        return new AdapterRequestStateImplementation(this, "G_" + this.nextRequestId(), path, parameter,
                MiscUtil.GetValueOrDefault(timeout, XMPPAdapter.DEFAULT_TIMEOUT));
    }

    public AdapterRequestState createPost(String path, @Nullable String parameter) {
        // "P_" marks the request for the post slot in dispose. Posts always use DEFAULT_TIMEOUT
        // and ignore the adapter's timeout field.
        if (path == null)
            throw new IllegalArgumentException("path is null.");

        return new AdapterRequestStateImplementation(this, "P_" + this.nextRequestId(), path, parameter,
                XMPPAdapter.DEFAULT_TIMEOUT);
    }

    public DirectRequestState createDirect(XmppProfile profile, boolean allowKcp, int timeout, @NonNull String path,
                                           @Nullable String parameter) {
        return DirectRequestStateImplementation.createByPath(profile, timeout, path, parameter, true, allowKcp);
    }

    public void handleGetResult(String result, RequestMetadata metadata) {
        // Parses the body and runs two chained elements on the dispatcher: processData first, then
        // onPostProcessData with its boolean. The one-element array carries that value between the
        // two runnables. Unparsable text is reported as a get failure with code -1 and the
        // parser's message, or "Processing error." when the message is null.
        JSONObject data;

        try {
            data = new JSONObject(result);
        }
        catch (Exception e) {
            this.dispatchGetFailed(-1, metadata.getAction(),
                    MiscUtil.GetValueOrDefault(e.getMessage(), "Processing error."), metadata.getParameter());
            return;
        }

        // Passes the processing result to the next chain element.
        final boolean[] processed = {false};

        BusDispatcher.ChainElement processElement = ChainElementFactory.createChainElementFlagged(new WeakRunnable<XMPPAdapter>(this) {
            @Override
            public void run(@NonNull XMPPAdapter adapter) {
                processed[0] = adapter.processData(data);
            }
        }, true);
        BusDispatcher.ChainElement postProcessElement = ChainElementFactory.createChainElementFlagged(new WeakRunnable<XMPPAdapter>(this) {
            @Override
            public void run(@NonNull XMPPAdapter adapter) {
                adapter.onPostProcessData(processed[0]);
            }
        }, true);

        this.dispatcher.dispatch(processElement, postProcessElement);
    }

    public void handleNotifyResult(String result, RequestMetadata metadata) {
        // Same chain as handleGetResult, but for notifications. processNotifyData returns an
        // arbitrary object that is handed to onPostProcessNotifyData. A parse failure is still
        // reported through dispatchGetFailed, with "Processing error (Notify)." as the fallback
        // message.
        JSONObject data;

        try {
            data = new JSONObject(result);
        }
        catch (Exception e) {
            this.dispatchGetFailed(-1, metadata.getAction(),
                    MiscUtil.GetValueOrDefault(e.getMessage(), "Processing error (Notify)."), metadata.getParameter());
            return;
        }

        // Passes the processing result to the next chain element.
        final Object[] processed = {null};

        BusDispatcher.ChainElement processElement = ChainElementFactory.createChainElementFlagged(new WeakRunnable<XMPPAdapter>(this) {
            @Override
            public void run(@NonNull XMPPAdapter adapter) {
                processed[0] = adapter.processNotifyData(data);
            }
        }, true);
        BusDispatcher.ChainElement postProcessElement = ChainElementFactory.createChainElementFlagged(new WeakRunnable<XMPPAdapter>(this) {
            @Override
            public void run(@NonNull XMPPAdapter adapter) {
                adapter.onPostProcessNotifyData(processed[0]);
            }
        }, true);

        this.dispatcher.dispatch(processElement, postProcessElement);
    }

    public void handlePostResult(String result, RequestMetadata metadata) {
        // Runs on the dispatcher. Given {"result":1,"message":"Saved<br/>OK"}, it reports finished
        // with code 1 and "Saved\nOK". A JSONException reports finished with whatever was read
        // before it: "" and -1 for unparsable text, or the message and -1 when "result" is
        // missing. Any other exception reports finished and then failed with code 0 and
        // TryGetMessageString(result).
        this.dispatcher.dispatch(new SelfDisposingWeakRunnable<XMPPAdapter>(this) {
            @Override
            public void run(@NonNull XMPPAdapter adapter) {
                String message = "";
                int code = -1;

                try {
                    JSONObject object = new JSONObject(result);
                    message = object.getString("message").replace("<br/>", "\n");
                    code = object.getInt("result");
                    XMPPAdapter.this.dispatchPostFinished(code, message);
                }
                catch (JSONException e) {
                    XMPPAdapter.this.dispatchPostFinished(code, message);
                }
                catch (Exception e) {
                    XMPPAdapter.this.dispatchPostFinished(code, message);
                    XMPPAdapter.this.dispatchPostFailed(0, metadata.getAction(), XMPPAdapter.TryGetMessageString(result),
                            metadata.getParameter());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Registers this adapter with the shared container under the group and marks it registered. A
     * null group throws before anything is registered.
     */
    public final void registerNotifyGroup(String group) {
        if (group == null)
            throw new IllegalArgumentException("group is null");

        XMPPAdapter.connectionContainer.registerStaticAdapter(group, this);
        this.registeredForNotify = true;
    }

    @Override
    public void removeNotifyGroup(String group) {
        if (this.notifyGroups.contains(group)) {
            this.notifyGroups.remove(group);

            if (this.notifying)
                this.unregisterNotifyGroup(group);
        }
    }

    @Override
    public void sendData(@NonNull String param) {
        this.sendData(this.postPath, param);
    }

    @Override
    public void sendData(@NonNull String path, @NonNull String param) {
        ICancelable postRequest = this.getPostRequest();
        if (postRequest != null) {
            postRequest.cancel();
            this.setPostRequest(null);
        }

        if (XMPPAdapter.paused.get())
            return;

        BusDispatcher.ChainElement beforeElement = ChainElementFactory.createChainElementFlagged(new BeforePostRunnable(this), false);
        BusDispatcher.ChainElement postElement = ChainElementFactory.createChainElementFlagged(new PostRunnable(this, path, param), true);
        this.dispatcher.dispatch(beforeElement, postElement);
    }

    @Override
    public void setGetParam(@Nullable String param) {
        if (!StringUtil.Equals(this.getParam, param))
            super.setGetParam(param);
    }

    @Override
    public void setGetPath(@Nullable String path) {
        super.setGetPath(path != null ? StringUtil.TrimStart(path, '/') : null);
    }

    @Override
    public void setNotifying(boolean notifying) {
        if (this.notifying != notifying) {
            this.notifying = notifying;

            if (notifying) {
                for (String group : this.notifyGroups)
                    this.registerNotifyGroup(group);
            } else {
                for (String group : this.notifyGroups)
                    this.unregisterNotifyGroup(group);
            }
        }
    }

    @Override
    public void setPostPath(String path) {
        super.setPostPath(path != null ? StringUtil.TrimStart(path, '/') : null);
    }

    public final void unregisterNotifyGroup(String group) {
        // After the container registration is removed, registeredForNotify reflects whether any
        // groups remain in the list. setNotifying(false) with groups ["a"] leaves it true, while
        // removing the last group leaves it false; getNotifying is false in both cases because it
        // also checks notifying.
        if (group == null)
            throw new IllegalArgumentException("group is null");

        XMPPAdapter.connectionContainer.removeStaticAdapter(group, this);
        this.registeredForNotify = this.notifyGroups.size() > 0;
    }

    @Override
    public void update() {
        this.update(this.getParam);
    }

    @Override
    public void update(String param) {
        ICancelable getRequest = this.getGetRequest();
        if (getRequest != null) {
            getRequest.cancel();
            this.setGetRequest(null);
        }

        if (XMPPAdapter.paused.get())
            return;

        BusDispatcher.ChainElement beforeElement = ChainElementFactory.createChainElementFlagged(new BeforeGetRunnable(this), false);
        BusDispatcher.ChainElement getElement = ChainElementFactory.createChainElementFlagged(new GetRunnable(this, param), true);
        this.dispatcher.dispatch(beforeElement, getElement);
    }

    public void addStaticNotifyGroup(String group) {
        // Registers directly with the container, without changing notifyGroups, notifying or
        // registeredForNotify.
        XMPPAdapter.connectionContainer.registerStaticAdapter(group, this);
    }

    public void removeStaticNotifyGroup(String group) {
        // Counterpart of addStaticNotifyGroup; it also leaves the adapter's own group state
        // untouched.
        XMPPAdapter.connectionContainer.removeStaticAdapter(group, this);
    }

    @Override
    public LogLevel getLogLevel() {
        return LogGroupUtil.getLogLevel(this);
    }

    @Override
    public void setLogLevel(LogLevel level) {
        LogGroupUtil.setLogLevel(this, level);
    }

    @Override
    public void register(String group) {
        LogGroupUtil.joinGroup(this, group);
    }

    @Override
    public void unregister() {
        LogGroupUtil.leaveOwner(this);
    }

    @Override
    @NonNull
    public ReadOnlyCollection<String> getNotifyGroups() {
        // Callers get a read-only collection built from notifyGroups; changes go through
        // addNotifyGroup and removeNotifyGroup.
        return ReadOnlyCollection.fromIterable(this.notifyGroups);
    }

    @Override
    public boolean getNotifying() {
        // True only while notifications are enabled and at least one registration happened.
        return this.notifying && this.registeredForNotify;
    }

    public UserProfile getProfile() {
        return this.profile;
    }

    @NonNull
    public final synchronized String nextRequestId() {
        return this.instanceId + ":" + this.requestIdCounter.getAndIncrement();
    }

    public boolean isRegisteredForNotify() {
        return this.registeredForNotify;
    }

    @Override
    public void setOnPartialDataChangedListener(@Nullable IAdapter.Notifying.OnPartialDataChanged listener) {
        super.setOnPartialDataChangedListener(listener);
    }

    public void setTimeout(@Nullable Integer timeout) {
        // Takes effect for gets created afterwards; null means DEFAULT_TIMEOUT.
        this.timeout = timeout;
    }

    /**
     * Per-adapter listener on the shared container. Authentication of that container flushes this
     * adapter's pending requests on its dispatcher. A connection that is up but not authenticated
     * triggers a login with the adapter's profile. A disconnect drops the pending requests.
     */
    public static class ConnectionHandler implements XMPPAdapterConnection.ConnectionListener, Runnable {
        public final XMPPAdapter adapter;

        public ConnectionHandler(XMPPAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onAuthenticated(@NonNull final XMPPConnection connection) {
            // Events from any connection other than the shared container are only logged, so a
            // direct distributor logging in cannot flush this adapter's requests.
            if (ConnectionEquality.sameInstanceId(XMPPAdapter.connectionContainer, connection))
                this.adapter.dispatcher
                           .dispatchAsync(this);
            else
                Log.w(this, "Wrong connection!");
        }

        @Override
        public void onConnected(@NonNull final XMPPConnection connection) {
            // Logs in only when the connection is not yet authenticated and the profile is not the
            // wildcard one. The login runs on the dispatcher rather than on the thread that
            // delivered the event.
            if (!connection.isAuthenticated() && this.adapter.profile != null &&
                    // NOTE: Profile might be an object representing all profiles.
                    !XMPPAdapter.wildcardId
                                .equals(this.adapter.profile.getUId()))
                this.adapter.dispatcher
                           .dispatchAsync(new LoginRunnable(this.adapter.profile));
        }

        @Override
        public void onDisconnected(@NonNull final XMPPConnection connection,
                                   @Nullable final Exception exception) {

            // Cleared so that run() after the next authentication finds nothing to resend.
            this.adapter.pendingGetPath = null;
            this.adapter.pendingGetParam = null;
            this.adapter.pendingPostPath = null;
            this.adapter.pendingPostParam = null;
        }

        @Override
        public void onException(@NonNull final XMPPConnection connection,
                                @Nullable final Exception exception) {
        }

        @Override
        public void onLoggedOut(@NonNull final XMPPConnection connection) {
            Log.d(this, "onLoggedOut() in %s",
                    ConnectionHandler.class.getSimpleName());
        }

        /**
         * Sends the pending get and post requests once the connection is authenticated.
         */
        @Override
        public void run() {
            // Each path and parameter pair is read and cleared before dispatching, so a second run
            // finds nulls and sends nothing twice. The get goes out before the post. A successful
            // authentication also resets the shared error count at the end.
            String path = this.adapter.pendingGetPath;
            String param = this.adapter.pendingGetParam;

            this.adapter.pendingGetPath = null;
            this.adapter.pendingGetParam = null;

            if (path != null)
                this.adapter.dispatcher
                           .dispatchAsync(new GetRunnable(this.adapter, path, param));

            path = this.adapter.pendingPostPath;
            param = this.adapter.pendingPostParam;

            this.adapter.pendingPostPath = null;
            this.adapter.pendingPostParam = null;

            if (path != null)
                this.adapter.dispatcher
                           .dispatchAsync(new PostRunnable(this.adapter, path, param));

            updateConnectionErrorState(false);
        }

        /**
         * Dispatched by onConnected; it asks the shared container to log in with the adapter's
         * profile.
         */
        public static class LoginRunnable implements Runnable {
            public final XmppProfile profile;

            public LoginRunnable(XmppProfile profile) {
                this.profile = profile;
            }

            @Override
            public void run() {
                XMPPAdapter.connectionContainer.login(profile);
            }
        }
    }

    /**
     * One blocking get, run on the adapter's dispatcher. createGet starts the request state, which
     * is stored as the adapter's get request so cancel() and update() can abort it. await() then
     * blocks until completion or timeout. A response goes to handleGetResult; a failure or timeout
     * goes to dispatchGetFailed with code -1.
     */
    public static class GetRunnable extends SelfDisposingWeakRunnable<XMPPAdapter> {
        public final String path;
        public final String parameter;

        public GetRunnable(@NonNull XMPPAdapter objectWrapper, final @NonNull String path, final @Nullable String parameter) {
            super(objectWrapper);

            this.path = path;
            this.parameter = parameter;
        }

        public GetRunnable(@NonNull XMPPAdapter objectWrapper, final @Nullable String parameter) {
            // Reads the adapter's getPath now, at construction, not when the runnable executes.
            this(objectWrapper, objectWrapper.getPath, parameter);
        }

        @Override
        public void run(@NonNull XMPPAdapter adapter) {
            AdapterRequestState state = adapter.createGet(this.path, this.parameter, adapter.timeout);

            adapter.setGetRequest(state);

            boolean successful = state.await();
            Log.d(adapter, state.toString());

            // A true await means the state completed: wasSuccessful picks between result and
            // exception. A false await means the wait ran out, and the recorded exception is
            // wrapped by RequestTimedOutException.wrap for the message.
            if (successful) {
                if (state.wasSuccessful())
                    adapter.handleGetResult(state.getResult(), new RequestMetadata(state.getAction(), state.getParameter()));
                else
                    adapter.dispatchGetFailed(-1, state.getAction(), String.valueOf(state.getException()),
                            state.getParameter());
            } else
                adapter.dispatchGetFailed(-1, state.getAction(),
                        RequestTimedOutException.wrap(state.getException()).toString(),
                        state.getParameter());
        }
    }

    /**
     * Mirror of GetRunnable for posts, using the post slot and handlePostResult. On both failure
     * paths the message is String.valueOf(exception), which is "null" when no exception was
     * recorded.
     */
    public static class PostRunnable extends SelfDisposingWeakRunnable<XMPPAdapter> {
        public final String path;
        public final String parameter;

        public PostRunnable(@NonNull XMPPAdapter objectWrapper, final @NonNull String path, final @NonNull String parameter) {
            super(objectWrapper);

            this.path = path;
            this.parameter = parameter;
        }

        @Override
        public void run(@NonNull XMPPAdapter adapter) {
            AdapterRequestState state = adapter.createPost(this.path, this.parameter);

            adapter.setPostRequest(state);

            boolean successful = state.await();
            Log.d(adapter, state.toString());

            if (successful) {
                if (state.wasSuccessful())
                    adapter.handlePostResult(state.getResult(), new RequestMetadata(state.getAction(), state.getParameter()));
                else
                    adapter.dispatchPostFailed(-1, state.getAction(), String.valueOf(state.getException()),
                            state.getParameter());
            } else
                adapter.dispatchPostFailed(-1, state.getAction(),
                        String.valueOf(state.getException()), state.getParameter());
        }
    }

    /**
     * First element of the get chain. It only calls onBeforeGet when a callback is set, and it is
     * created with flag false, unlike the request element.
     */
    public static class BeforeGetRunnable extends SelfDisposingWeakRunnable<XMPPAdapter> {
        public BeforeGetRunnable(@NonNull XMPPAdapter objectWrapper) {
            super(objectWrapper);
        }

        @Override
        public void run(@NonNull XMPPAdapter adapter) {
            if (adapter.onGetCallback != null)
                adapter.onGetCallback
                           .onBeforeGet();
        }
    }

    /**
     * First element of the post chain; it calls onBeforePost when a callback is set.
     */
    public static class BeforePostRunnable extends SelfDisposingWeakRunnable<XMPPAdapter> {
        public BeforePostRunnable(@NonNull XMPPAdapter objectWrapper) {
            super(objectWrapper);
        }

        @Override
        public void run(@NonNull XMPPAdapter adapter) {
            if (adapter.onPostCallback != null)
                adapter.onPostCallback
                           .onBeforePost();
        }
    }

    /**
     * Logs in to the panel over XMPP and fetches the firmware version and the GMT-offset in the background.
     */
    public static class P2PLoginImplementation implements P2PLogin {
        public static final String logTag = P2PLogin.class.getSimpleName();

        /**
         * name, policy and token come from the authentication response; each one is cleared
         * whenever parseLoginResponse records an exception.
         */
        public String name;
        public String policy;
        public String token;

        public final LoginThread loginThread;
        /**
         * Computed in parseLoginResponse; succeeded() also checks cancelled.
         */
        public boolean succeeded;
        public Exception ex;

        public final ModuleRegistrar.LoginTask.ProgressReporter progressReporter;

        public FirmwareVersion firmwareVersion;
        public String dateTimeOffset;
        public boolean cancelled;

        /**
         * Builds {"action":"jcmd/xmppAuth","user":...,"passwd":...} and starts the LoginThread
         * before returning. String.valueOf turns a null user or password into the text "null". If
         * building the JSON fails, the exception is recorded and the thread still starts with a
         * null object; createLogin then throws inside run, and that exception is recorded too.
         */
        public P2PLoginImplementation(@NonNull XmppProfile profile, int timeout, @Nullable ParametrizedRunnable<FirmwareVersion> loginCallback,
                                      @Nullable ModuleRegistrar.LoginTask.ProgressReporter progressReporter) {
            if (profile == null)
                throw new IllegalArgumentException("profile is null");

            this.progressReporter = progressReporter;

            JSONObject jo = null;
            try {
                JSONObject loginData = new JSONObject();
                loginData.put("action", "jcmd/xmppAuth");
                loginData.put("user", String.valueOf(profile.getUser()));
                loginData.put("passwd", String.valueOf(profile.getPass()));
                jo = loginData;
            }
            catch (JSONException e) {
                this.parseLoginResponse(null, e);
            }

            this.loginThread = new LoginThread(this, profile, jo, timeout, loginCallback);
            this.loginThread.start();
        }

        /**
         * Extracts values from the raw text instead of parsing JSON. All spaces are removed first,
         * so {"name":"Panel 1","policy":2,"token":"abc"} gives name "Panel1", policy "2" and token
         * "abc". A non-null result overrides the exception argument. ex is only set here, never
         * reset, so after any recorded exception succeeded stays false.
         */
        public final void parseLoginResponse(String result, Exception exception) {
            if (result != null) {
                result = MiscUtil.GetValueOrDefault(result, "");
                result = StringUtil.Replace(result, " ", "");

                this.name = StringUtil.Intermediate(result, "\"name\":\"", "\"");
                this.policy = StringUtil.Intermediate(result, "\"policy\":", ",");
                this.token = StringUtil.Intermediate(result, "\"token\":\"", "\"");

                exception = null;
            }

            if (exception != null) {
                this.ex = exception;
                this.name = null;
                this.policy = null;
                this.token = null;
            }

            // Requires the firmware version and date-time offset as well as name, policy and
            // token. The first parse right after authentication is therefore false, and the parse
            // after both fetch threads have finished decides the final value.
            this.succeeded = !StringUtil.IsNullOrEmpty(this.token) && !StringUtil.IsNullOrEmpty(this.policy)
                    && !StringUtil.IsNullOrEmpty(this.name) && !StringUtil.IsNullOrEmpty(this.dateTimeOffset)
                    && this.firmwareVersion != null && this.ex == null;
        }

        /**
         * Called from the date-time fetch thread, which stores whatever it extracted, null
         * included.
         */
        public final void setDateTimeOffset(String dateTimeOffset) {
            this.dateTimeOffset = dateTimeOffset;
        }

        /**
         * Called from the firmware fetch thread, which stores the parsed value even when it is
         * null.
         */
        public final void setFirmwareVersion(FirmwareVersion firmwareVersion) {
            this.firmwareVersion = firmwareVersion;
        }

        /**
         * Waits until the login thread finished.
         */
        @Override
        public boolean await() {
            // Joins the login thread without its own timeout; LoginThread.await is the variant
            // bounded by the timeout.
            return Async.Join(this.loginThread);
        }

        @Override
        @Nullable
        public Exception getException() {
            return this.ex;
        }

        @Override
        @Nullable
        public FirmwareVersion getFirmwareVersion() {
            return this.firmwareVersion;
        }

        @Override
        @Nullable
        public String getDateTimeOffset() {
            return this.dateTimeOffset;
        }

        @Override
        @Nullable
        public String getToken() {
            return this.token;
        }

        @Override
        @Nullable
        public String getPolicy() {
            return this.policy;
        }

        @Override
        @Nullable
        public String getName() {
            return this.name;
        }

        @Override
        public boolean succeeded() {
            // A cancelled login never reports success, even if every value was collected.
            return this.succeeded && !this.cancelled;
        }

        /**
         * Cancels the connection attempt, if one currently running
         */
        @Override
        public void cancel() {
            // The flag makes repeated calls harmless. LoginThread.cancel records a
            // CancellationException, which clears the parsed values and keeps succeeded false.
            if (!cancelled) {
                this.cancelled = true;

                if (this.loginThread != null)
                    this.loginThread.cancel();
            }
        }

        @Override
        public void report(String progressString) {
            // Blank or whitespace-only texts and a missing reporter are ignored.
            if (this.progressReporter != null && !StringUtil.IsNullOrWhitespace(progressString))
                this.progressReporter.onProgressUpdate(progressString);
        }

        /**
         * Daemon thread at NORM_PRIORITY + 1 that authenticates, then acquires the shared
         * connection, starts KCP and the P2P stream, and fetches firmware and date-time in
         * parallel. cancel() may run on another thread at any point, which is why the handles it
         * stops are stored in fields and checked against the cancelled flag between steps.
         */
        public static class LoginThread extends Thread implements Awaitable, ICancelable, Disposable {
            public final int timeout;
            public final XmppProfile profile;
            public final JSONObject authRequestObject;
            public final P2PLoginImplementation owner;
            public final ParametrizedRunnable<FirmwareVersion> loginCallback;
            public final AtomicBoolean cancelled = new AtomicBoolean();

            public ICancelable p2pStream;
            /**
             * volatile because run() assigns these while cancel() reads them from another thread.
             */
            public volatile KcpConnector kcpConnector;
            public volatile DirectRequestState authRequest;
            public long startTime;

            /**
             * Filled by buildActionRequest with String.format and Locale.ROOT:
             * "action/firmwareGet" becomes { "action":"action/firmwareGet" }.
             */
            private static final String JSON_TEMPLATE = "{ \"action\":\"%s\" }";

            public LoginThread(P2PLoginImplementation owner, XmppProfile profile, JSONObject authRequestObject, int timeout, ParametrizedRunnable<FirmwareVersion> loginCallback) {
                super.setPriority(Thread.NORM_PRIORITY + 1);
                super.setDaemon(true);

                this.owner = owner;
                this.loginCallback = loginCallback;

                // Registered before the thread starts, so Disconnect, Pause or XMPPAdapter.cancel
                // can stop a login that is not running yet.
                XMPPAdapter.assignActiveLogin(owner);

                this.profile = profile;
                this.authRequestObject = authRequestObject;
                this.timeout = timeout;
            }

            @Override
            public void finalize() throws Throwable {
                // Reuses dispose, so an abandoned thread still clears activeLogin if it owned it.
                this.dispose();
                super.finalize();
            }

            @Override
            public boolean await() {
                // Waits at most timeout for the thread to end, and reports false when the login
                // was cancelled even if the thread ended in time.
                return Async.Join(this, this.timeout) && !this.cancelled.get();
            }

            @Override
            public void cancel() {
                // The CancellationException is recorded first, so anyone checking the owner sees
                // the failure even before the flag below is set.
                this.owner.parseLoginResponse(null, new CancellationException());
                this.cancelled.set(true);

                if (this.p2pStream != null)
                    this.p2pStream.cancel();

                if (this.authRequest != null)
                    this.authRequest.cancel();

                if (this.kcpConnector != null) {
                    // The KCP connector is cancelled on a background thread and the field cleared
                    // at once, so a second cancel does not repeat it.
                    Async.Start(this.kcpConnector::cancel);
                    this.kcpConnector = null;
                }

                this.dispose();
            }

            @Override
            public void dispose() {
                // Can run several times: from cancel, at the end of run and from finalize.
                // activeLogin is cleared only while it still points at this owner, so a newer
                // login started meanwhile survives.
                if (this.authRequest != null)
                    this.authRequest.dispose();

                if (XMPPAdapter.activeLogin == this.owner)
                    XMPPAdapter.activeLogin = null;
            }

            @Override
            public void run() {
                // startTime feeds every duration in the log lines and in the fetch helpers.
                this.startTime = System.currentTimeMillis();

                try {
                    // createLogin picks the shared container through acquireDistributor, disallows
                    // KCP and waits up to LOGIN_TIMEOUT (20000).
                    this.authRequest = DirectRequestStateImplementation.createLogin(this.profile, this.authRequestObject);

                    // A false await means the authentication got no reply in time, which is
                    // recorded as a TimeoutException.
                    if (!this.authRequest.await()) {
                        Log.d(P2PLoginImplementation.logTag, "XmppAuthentication aborted after %s due to timeout.",
                                TimeSpan.FromMilliseconds(System.currentTimeMillis()
                                        - this.startTime)
                                        .toString());
                        this.owner.parseLoginResponse(null, new TimeoutException());
                    } else if (this.authRequest.wasSuccessful()) {
                        if (!this.cancelled.get()) {
                            Log.i(P2PLoginImplementation.logTag,
                                    "XmppAuthentication succeeded after %s",
                                    TimeSpan.FromMilliseconds(System.currentTimeMillis() - this.startTime)
                                            .toString());
                            this.owner.report(Strings.Get(R.string.authenticated));
                            // This first parse stores name, policy and token so getToken() can
                            // feed the request factory and the KCP connector below. succeeded is
                            // still false at this point.
                            this.owner.parseLoginResponse(this.authRequest.getResult(), null);

                            // Uses the shared container for this profile, releasing an
                            // authenticated one as acquireDistributor does.
                            XMPPAdapterConnectionDistributor distributor = XMPPAdapter.acquireDistributor(this.profile);
                            RequestSenderFactory requestSenderFactory = new XMPPRequestSender.Factory(distributor, this.profile,
                                    this.owner.getToken());

                            // Kept in a field so cancel() can stop the connector.
                            this.kcpConnector = distributor.startKcpConnector(this.profile, distributor, this.owner.getToken(), null);

                            this.p2pStream = Mjpeg.PrepareP2P(this.profile, requestSenderFactory);

                            // Firmware and date-time are fetched in parallel, each on its own
                            // BackgroundThread. A thread is started only if the login was not
                            // cancelled in the meantime.
                            Thread fetchFirmwareThread = new BackgroundThread(() -> this.fetchFirmwareAsync(this.owner,
                                    requestSenderFactory), Thread.NORM_PRIORITY + 1);

                            if (!this.cancelled.get())
                                fetchFirmwareThread.start();

                            Thread fetchDateTimeThread = new BackgroundThread(() -> LoginThread.fetchDateTimeAsync(this.owner,
                                    requestSenderFactory));

                            if (!this.cancelled.get())
                                fetchDateTimeThread.start();

                            // Both joins must report true. Because the fetch helpers swallow their
                            // own errors, success here still leaves succeeded false when the
                            // firmware version is null or the offset is empty; the repeated parse
                            // recomputes it with those values.
                            if (Async.Join(fetchFirmwareThread) && Async.Join(fetchDateTimeThread)) {
                                this.owner.parseLoginResponse(this.authRequest.getResult(), null);
                            } else {
                                Log.d(P2PLoginImplementation.logTag, "Connection attempt failed after %s",
                                        TimeSpan.FromMilliseconds(System.currentTimeMillis() - this.startTime)
                                                .toString());
                                this.owner.parseLoginResponse(null, new Exception("Connection-attempt failed"));
                            }
                        } else {
                            // The CancellationException was already recorded by cancel(), so this
                            // branch only logs.
                            Log.d(P2PLoginImplementation.logTag,
                                    "XmppAuthentication was canceled after %s",
                                    TimeSpan.FromMilliseconds(System.currentTimeMillis() - this.startTime)
                                            .toString());
                        }
                    } else {
                        Log.d(P2PLoginImplementation.logTag, "XmppAuthentication failed after %s",
                                TimeSpan.FromMilliseconds(System.currentTimeMillis() - this.startTime)
                                        .toString());
                        // Authentication answered with an error; that error becomes the login's
                        // exception.
                        this.owner.parseLoginResponse(null, this.authRequest.getException());
                    }
                }
                catch (Exception e) {
                    Log.d(P2PLoginImplementation.logTag,
                            "XmppAuthentication failed after %s due to an exception.",
                            TimeSpan.FromMilliseconds(System.currentTimeMillis() - this.startTime)
                                    .toString());
                    this.owner.parseLoginResponse(null, e);
                }
                finally {
                    if (this.authRequest != null)
                        this.authRequest.dispose();
                }

                // Clears activeLogin if it still belongs to this owner, whatever the outcome.
                this.dispose();
            }

            @Override
            public synchronized void start() {
                // Only a thread in the NEW state is started, so a second start() is ignored
                // instead of throwing IllegalThreadStateException.
                if (this.getState() == Thread.State.NEW)
                    super.start();
            }

            private void fetchFirmwareAsync(P2PLoginImplementation owner, RequestSenderFactory factory) {
                LoginThread.fetchFirmwareVersion(owner, factory, this.loginCallback);
            }

            public static void fetchDateTimeAsync(P2PLoginImplementation owner, RequestSenderFactory factory) {
                LoginThread.fetchDateTimeOffset(owner, factory);
            }

            /**
             * Sends {"action":"action/firmwareGet"} and removes spaces from the reply. It takes
             * the text between `xver":"` and the next quote, so a reply containing "xver":"1.2.3"
             * yields "1.2.3". The parsed version is stored even when null. Progress is reported
             * and loginCallback runs, on this fetch thread, only for a non-null version. Errors
             * are printed or ignored and never rethrown.
             */
            public static void fetchFirmwareVersion(P2PLoginImplementation implementation, RequestSenderFactory requestSenderFactory,
                                                    ParametrizedRunnable<FirmwareVersion> loginCallback) {
                try {
                    RequestSender requestSender = requestSenderFactory.getRequestSender(
                            LoginThread.buildActionRequest("action/firmwareGet", null));

                    try {
                        String result = StringUtil.Replace(requestSender.send(), " ", "");
                        String fv = StringUtil.Intermediate(result, "xver\":\"", "\"");
                        FirmwareVersion firmwareVersion = FirmwareVersion.Parse(fv);

                        implementation.setFirmwareVersion(firmwareVersion);

                        if (firmwareVersion != null) {
                            implementation.report(Strings.Get(R.string.loading_language_file));

                            Log.d(P2PLoginImplementation.logTag, "Received firmware %s after %s",
                                    String.valueOf(implementation.getFirmwareVersion()),
                                    TimeSpan.FromMilliseconds(System.currentTimeMillis()
                                            - implementation.loginThread.startTime)
                                            .toString());

                            if (loginCallback != null)
                                loginCallback.run(firmwareVersion);
                        }
                    }
                    catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                catch (Exception e) {
                }
            }

            /**
             * Sends {"action":"action/datetimeGet"} and takes the text between `offset":"` and the
             * next quote from the reply without spaces. It returns silently when the request
             * cannot be built, and ignores any error while sending or parsing.
             */
            public static void fetchDateTimeOffset(P2PLoginImplementation implementation, RequestSenderFactory requestSenderFactory) {
                RequestSender requestSender;

                try {
                    requestSender = requestSenderFactory.getRequestSender(
                            LoginThread.buildActionRequest("action/datetimeGet", null));
                }
                catch (Exception e) {
                    return;
                }

                try {
                    String result = StringUtil.Replace(requestSender.send(), " ", "");
                    String dateTimeOffset = StringUtil.Intermediate(result, "offset\":\"", "\"");

                    implementation.setDateTimeOffset(dateTimeOffset);

                    Log.d(P2PLoginImplementation.logTag, "Received GMT-offset after %s",
                            TimeSpan.FromMilliseconds(System.currentTimeMillis()
                                    - implementation.loginThread.startTime)
                                    .toString());
                }
                catch (Throwable ignored) { }
            }

            @NonNull
            public static JSONObject buildActionRequest(String action,
                                                        @Nullable String postData) throws Exception {
                // postData is added as "post-data" only when non-null; both callers here pass
                // null.
                JSONObject jsonObject = new JSONObject(String.format(Locale.ROOT, LoginThread.JSON_TEMPLATE, action));

                if (postData != null)
                    jsonObject.put("post-data", postData);

                return jsonObject;
            }
        }
    }

    /**
     * Blocking request whose constructor already picks a connection, registers itself and sends. A
     * path-based request gets a connection from resolveDistributor, a login from
     * acquireDistributor. Connection events drive it forward: connected leads to login, and
     * authenticated leads to sending the request. A timer thread started by send() fails it with a
     * timeout and then disposes it.
     */
    public static class DirectRequestStateImplementation extends Object implements DirectRequestState,
            Runnable, XMPPConnectionListener, ConditionalMessageListener,
            XMPPAdapterConnection.ConnectionListener {
        public final boolean useTokenFlag;
        public final boolean allowKcpFlag;
        public final String action;
        public final String parameter;
        public final int timeoutMillis;
        public final XmppProfile profile;
        public final String host;
        public final String uid;
        public final JSONObject requestObject;
        public final AtomicBoolean sent = new AtomicBoolean();

        public volatile ManualResetEvent completionEvent = new ManualResetEvent(false);
        public XMPPAdapterConnection connection;
        public boolean successful;
        public Exception failure;
        public String result;
        public long startTime;

        /**
         * Always generates a fresh "D_" UID. A negative timeout is rejected, and anything below
         * 16667 is raised to 16667 by the constructor.
         */
        public static DirectRequestState createByPath(@NonNull XmppProfile profile,
                                                      int timeoutMillis, @NonNull String action,
                                                      @Nullable String parameter,
                                                      boolean useToken, boolean allowKcp) {
            if (profile == null)
                throw new IllegalArgumentException("profile is null.");
            else if (action == null)
                throw new IllegalArgumentException("path is null.");
            else if (timeoutMillis < 0)
                throw new IllegalArgumentException("timeout < 0.");

            String uid = "D_" + XMPPAdapter.uidCounter.getAndIncrement();

            return new DirectRequestStateImplementation(profile, uid, action, parameter,
                    timeoutMillis, useToken, allowKcp);
        }

        /**
         * Keeps a non-empty "UID" from the object and otherwise generates one. It never uses the
         * token and picks its connection through resolveDistributor.
         */
        public static DirectRequestState createByObject(@NonNull XmppProfile profile, boolean allowKcp,
                                                        int timeoutMillis, @NonNull JSONObject jsonObject) {
            if (profile == null)
                throw new IllegalArgumentException("profile is null.");
            else if (jsonObject == null)
                throw new IllegalArgumentException("jsonObject is null.");
            else if (timeoutMillis < 0)
                throw new IllegalArgumentException("timeout < 0.");

            String uid = null;

            if (jsonObject.has("UID"))
                uid = jsonObject.optString("UID", "");

            uid = !StringUtil.IsNullOrEmpty(uid) ? uid :
                    "D_" + XMPPAdapter.uidCounter.getAndIncrement();

            return new DirectRequestStateImplementation(profile, uid, timeoutMillis, jsonObject, false, allowKcp);
        }

        /**
         * supportLogin true selects acquireDistributor and also forces allowKcpFlag to false. The
         * timeout is LOGIN_TIMEOUT (20000).
         */
        public static DirectRequestState createLogin(@NonNull XmppProfile profile,
                                                     @NonNull JSONObject jsonObject) {
            if (profile == null)
                throw new IllegalArgumentException("profile is null.");
            else if (jsonObject == null)
                throw new IllegalArgumentException("jsonObject is null.");

            String uid = "D_" + XMPPAdapter.uidCounter.getAndIncrement();

            return new DirectRequestStateImplementation(profile, uid, XMPPAdapter.LOGIN_TIMEOUT, jsonObject,
                    true, false);
        }

        public DirectRequestStateImplementation(@NonNull XmppProfile profile, @NonNull String uid,
                                                int timeoutMillis, @NonNull JSONObject jsonObject, boolean supportLogin, boolean allowKcp) {
            // Login requests never go over KCP: allowKcp true with supportLogin true gives false.
            this.allowKcpFlag = allowKcp && !supportLogin;
            this.useTokenFlag = false;
            this.action = jsonObject.optString("action", "");
            this.parameter = null;
            this.timeoutMillis = Math.max(XMPPAdapter.MINIMUM_TIMEOUT, timeoutMillis);
            this.profile = profile;
            this.host = profile.getHost()
                               .toLowerCase();
            this.completionEvent = new ManualResetEvent(false);
            this.requestObject = jsonObject;
            // A UID already in the object wins over the uid argument; otherwise the argument is
            // written into the object. {"UID":"X"} with uid "D_5" keeps "X", while {} gets
            // "UID":"D_5".
            String uuid = jsonObject.optString("UID", "");

            if (uuid.isEmpty())
                try {
                    jsonObject.put("UID", uid);
                }
                catch (JSONException ignored) { }
            else
                uid = uuid;

            this.uid = uid;

            // Both calls run inside the constructor, so creating this object already performs
            // network work and starts the timer thread.
            this.connectDistributor(supportLogin);
            this.send();
        }

        public DirectRequestStateImplementation(@NonNull XmppProfile profile,
                                                @NonNull String uid, @NonNull String action,
                                                @Nullable String parameter, int timeoutMillis,
                                                boolean useToken, boolean allowKcp) {
            super();

            this.allowKcpFlag = allowKcp;
            this.useTokenFlag = useToken;
            this.action = action;
            this.parameter = parameter;
            // Example of the clamp: 5000 becomes 16667, 25000 stays 25000.
            this.timeoutMillis = Math.max(XMPPAdapter.MINIMUM_TIMEOUT, timeoutMillis);
            this.profile = profile;
            this.host = profile.getHost()
                               .toLowerCase();
            this.uid = uid;
            this.requestObject = null;

            this.connectDistributor(false);
            this.send();
        }

        /**
         * Both listeners are registered before send() runs, so a connection event or a reply that
         * arrives right after sending is not missed.
         */
        public final void connectDistributor(boolean supportLogin) {
            if (supportLogin)
                this.connection = XMPPAdapter.acquireDistributor(this.profile);
            else
                this.connection = XMPPAdapter.resolveDistributor(this.profile);

            this.connection.addConnectionCallback(this);
            this.connection.addDirectMessageCallback(this);
        }

        public final void send() {
            // A state can be sent only once; a second call throws IllegalStateException.
            if (this.sent.getAndSet(true))
                throw new IllegalStateException("RequestState was already sent.");

            this.startTime = System.currentTimeMillis();

            if (this.connection != null) {
                // An authenticated connection sends at once. A connected one logs in and sends
                // from onAuthenticated. Otherwise it connects, then logs in from onConnected and
                // sends from onAuthenticated. The timer thread starts in every case, including
                // when the connection is null.
                if (this.connection.isAuthenticated())
                    this.sendRequest();
                else
                    if (this.connection.isConnected())
                        this.connection.login(this.profile);
                    else
                        this.connection.connect();
            }

            Async.Start(this);
        }

        public final void sendRequest() {
            // Path-based requests pass only this state to sendDirect; JSON requests also pass the
            // stored object, which carries the UID.
            if (this.connection != null)
                if (this.requestObject == null)
                    this.connection.sendDirect(this.profile, this);
                else
                    this.connection.sendDirect(this.profile, this.requestObject, this);
            else {
                Log.w(DirectRequestStateImplementation.class.getSimpleName(), "connection is null!");
                this.fail(new NullPointerException(ConnectionDistributor.class.getSimpleName() + " is null."));
            }
        }

        public final synchronized void complete() {
            // The duration is logged only by the first completion, since later calls find the
            // event already set.
            if (this.completionEvent != null) {
                if (!this.completionEvent.isSet())
                    Log.v(this.connection, "%s \"%s\" took %s for \"%s\"",
                            DirectRequestStateImplementation.class.getSimpleName(), this.uid,
                            TimeSpan.FromMilliseconds(System.currentTimeMillis() - this.startTime)
                                    .toString(), this.getAction());

                this.completionEvent.set();
            }

            Thread.yield();
        }

        public final void fail(Exception exception) {
            // The first outcome wins: once the event is set, later failures or successes leave
            // result and failure unchanged.
            if (!this.completionEvent.isSet()) {
                this.successful = false;
                this.failure = exception;
                this.complete();
            }
        }

        public final void succeed(String response) {
            if (!this.completionEvent.isSet()) {
                this.successful = true;
                this.result = response;
                this.complete();
            }
        }

        @Override
        public void dispose() {
            try {
                if (this.connection != null) {
                    this.connection.removeConnectionCallback(this);
                    this.connection.removeDirectMessageCallback(this.getUid());
                }
            }
            catch (NullPointerException ignored) { }

            try {
                if (this.completionEvent != null)
                    this.completionEvent.dispose();
            }
            catch (NullPointerException ignored) { }

            try {
                if (this.connection != null) {
                    if (!this.connection.isShared())
                        this.connection.dispose();

                    this.connection = null;
                }
            }
            catch (NullPointerException ignored) { }
        }

        @Override
        public void cancel() {
            // The event is disposed on a background thread; the waiting caller sees await end
            // without a completed outcome.
            if (this.completionEvent != null)
                Async.Start(this.completionEvent::dispose);
        }

        @Override
        public boolean acceptMessage(@NonNull String sender, @NonNull String uid, @Nullable String message) {
            // Only replies whose sender argument equals this request's UID are accepted.
            return StringUtil.Equals(sender, this.uid);
        }

        @Override
        public boolean allowKcp() {
            return this.allowKcpFlag;
        }

        @Override
        public boolean await() {
            // Callers treat true as "completed before the timeout" and then read wasSuccessful.
            return AwaiterUtils.awaitTimeout(this.completionEvent, this.timeoutMillis);
        }

        @Override
        public void close() throws Exception {
            this.dispose();
        }

        @Override
        @NonNull
        public String getAction() {
            return MiscUtil.GetValueOrDefault(this.action, "");
        }

        @Override
        @Nullable
        public Exception getException() {
            return this.failure;
        }

        @Override
        @Nullable
        public String getParameter() {
            return this.parameter;
        }

        @Override
        @Nullable
        public String getResult() {
            return this.result;
        }

        @Override
        @NonNull
        public String getUid() {
            return this.uid;
        }

        @Override
        public boolean useToken() {
            return this.useTokenFlag;
        }

        @Override
        public boolean wasSuccessful() {
            return this.successful;
        }


        @Override
        public void onAuthenticated(@NonNull XMPPConnection connection) {
            // Reached after the login started by send() or onConnected; this is where a
            // not-yet-authenticated request is actually sent.
            this.sendRequest();
        }

        @Override
        public void onConnected(@NonNull XMPPConnection connection) {
            // Second step of the connect chain started in send().
            this.connection.login(this.profile);
        }

        @Override
        public void onDisconnected(@NonNull XMPPConnection connection, @Nullable Exception exception) {
            // A disconnect or connection error fails the request at once instead of waiting for
            // the timeout.
            this.fail(exception);
        }

        @Override
        public void onException(@NonNull XMPPConnection connection, @Nullable Exception exception) {
            this.fail(exception);
        }

        @Override
        public void onLoggedOut(@NonNull XMPPConnection connection) {
            Log.d(this, "onLoggedOut() in %s", this.getClass().getSimpleName());
        }

        @Override
        public void onMessageReceived(@NonNull XMPPConnection connection, @NonNull String sender,
                                      @NonNull String uid, @Nullable String response,
                                      @Nullable Exception exception) {
            if (exception == null)
                this.succeed(response);
            else
                this.fail(exception);
        }

        /**
         * Fails the request with a timeout once the timeout elapsed.
         */
        @Override
        public void run() {
            // Sleeps only the remaining time: with 25000 and 300 already spent since send(), it
            // sleeps 24700. The state is disposed afterwards in every case, so it must be read
            // before then.
            SystemClock.sleep(this.timeoutMillis - (System.currentTimeMillis() - this.startTime));

            if (this.completionEvent != null && !this.completionEvent.isSet())
                this.fail(RequestTimedOutException.create(0));

            this.dispose();
        }
    }

    /**
     * Callback-style request. Unlike the direct state it never connects or logs in: sendRequest
     * needs an already authenticated connection. A thread then waits for the outcome, hands it to
     * the callback and disposes the state. The callback runs on that thread.
     */
    public static class AsyncRequestStateImplementation extends Object implements AsyncRequestState,
            Runnable, ConditionalMessageListener {
        public final String uid;
        public final boolean allowKcpFlag;
        public final boolean useTokenFlag;
        public final String action;
        public final String parameter;
        public final int timeoutMillis;
        public final XmppProfile profile;
        public final String host;
        public final JSONObject requestObject;
        public final AsyncRequestCallback callback;
        public final AtomicBoolean sent = new AtomicBoolean(false);

        public volatile ManualResetEvent completionEvent;
        public XMPPAdapterConnection connection;
        public boolean successful;
        public Exception failure;
        public String result;

        /**
         * Returns whether the request actually went out, as decided by sendRequest.
         */
        public static boolean sendPath(@NonNull AsyncRequestCallback callback, @NonNull XmppProfile profile,
                                       @NonNull String action, @Nullable String parameter, boolean useToken,
                                       int timeoutMillis, boolean allowKcp) {
            if (callback == null)
                throw new IllegalArgumentException("callback is null.");
            if (profile == null)
                throw new IllegalArgumentException("profile is null.");
            else if (action == null)
                throw new IllegalArgumentException("path is null.");
            else if (timeoutMillis < 0)
                throw new IllegalArgumentException("timeout < 0.");

            String uid = "D_" + XMPPAdapter.uidCounter.getAndIncrement();

            return new AsyncRequestStateImplementation(callback, profile, uid, action, parameter,
                    timeoutMillis, useToken, allowKcp).sendRequest();
        }

        /**
         * Keeps a non-empty "UID" from the object, otherwise generates one; it returns whether the
         * request went out.
         */
        public static boolean sendObject(@NonNull AsyncRequestCallback callback, @NonNull XmppProfile profile,
                                         @NonNull JSONObject jsonObject, int timeoutMillis, boolean allowKcp) {
            if (callback == null)
                throw new IllegalArgumentException("callback is null.");
            if (profile == null)
                throw new IllegalArgumentException("profile is null.");
            else if (jsonObject == null)
                throw new IllegalArgumentException("jsonObject is null.");
            else if (timeoutMillis < 0)
                throw new IllegalArgumentException("timeout < 0.");

            String uid = null;

            if (jsonObject.has("UID"))
                uid = jsonObject.optString("UID", "");

            uid = !StringUtil.IsNullOrEmpty(uid) ? uid :
                    "D_" + XMPPAdapter.uidCounter.getAndIncrement();

            return new AsyncRequestStateImplementation(callback, profile, uid, timeoutMillis,
                    jsonObject, allowKcp).sendRequest();
        }

        /**
         * Creates an unsent state bound to the given connection, with an empty
         * AsyncRequestCallbackHolder. It goes out only when send(listener) supplies the real
         * callback.
         */
        public static AsyncRequestState create(@NonNull XMPPAdapterConnection connection,
                                               @NonNull JSONObject jsonObject, int timeoutMillis, boolean allowKcp) {
            if (connection == null)
                throw new IllegalArgumentException("connection is null.");
            else if (jsonObject == null)
                throw new IllegalArgumentException("jsonObject is null.");
            else if (timeoutMillis < 0)
                throw new IllegalArgumentException("timeout < 0.");

            String uid = null;

            if (jsonObject.has("UID"))
                uid = jsonObject.optString("UID", "");

            uid = !StringUtil.IsNullOrEmpty(uid) ? uid :
                    "D_" + XMPPAdapter.uidCounter.getAndIncrement();

            return new AsyncRequestStateImplementation(connection, uid, timeoutMillis, jsonObject,
                    allowKcp);
        }

        public AsyncRequestStateImplementation(@NonNull AsyncRequestCallback callback,
                                               @NonNull XmppProfile profile, @NonNull String uid,
                                               @NonNull String action, @Nullable String parameter,
                                               int timeoutMillis, boolean useToken, boolean allowKcp) {
            super();

            this.allowKcpFlag = allowKcp;
            this.useTokenFlag = useToken;
            this.action = action;
            this.parameter = parameter;
            this.timeoutMillis = Math.max(XMPPAdapter.MINIMUM_TIMEOUT, timeoutMillis);
            this.profile = profile;
            this.host = profile.getHost()
                               .toLowerCase();
            this.completionEvent = new ManualResetEvent(false);
            this.uid = uid;
            this.requestObject = null;
            this.callback = callback;

            // resolveDistributor reuses the shared connection only for a matching authenticated
            // panel and user; otherwise a new direct distributor is attached, and sendRequest will
            // refuse it unless it is already authenticated.
            this.attachConnection();
        }

        public AsyncRequestStateImplementation(@NonNull AsyncRequestCallback callback,
                                               @NonNull XmppProfile profile, @NonNull String uid,
                                               int timeoutMillis, @NonNull JSONObject jsonObject, boolean allowKcp) {
            super();

            this.allowKcpFlag = allowKcp;
            this.useTokenFlag = false;
            this.action = jsonObject.optString("action", "");
            this.parameter = null;
            this.timeoutMillis = Math.max(XMPPAdapter.MINIMUM_TIMEOUT, timeoutMillis);
            this.profile = profile;
            this.host = profile.getHost()
                               .toLowerCase();
            this.completionEvent = new ManualResetEvent(false);
            this.uid = uid;
            this.requestObject = jsonObject;
            this.callback = callback;

            // this.uid keeps the argument even when the object already has a UID. The factories
            // always pass the object's non-empty UID, so the two agree on those paths.
            String uuid = jsonObject.optString("UID", "");

            if (uuid.isEmpty())
                try { jsonObject.put("UID", uid); }catch (JSONException ignored) { }

            this.attachConnection();
        }

        public AsyncRequestStateImplementation(@NonNull XMPPAdapterConnection connection,
                                               @NonNull String uid, int timeoutMillis,
                                               @NonNull JSONObject jsonObject, boolean allowKcp) {
            super();

            this.useTokenFlag = false;
            this.allowKcpFlag = allowKcp;
            this.action = jsonObject.optString("action", "");
            this.parameter = null;
            this.timeoutMillis = Math.max(XMPPAdapter.MINIMUM_TIMEOUT, timeoutMillis);
            // There is no profile on this path; host comes from the connection's panel id. Only
            // the message callback is registered, no connection listener.
            this.profile = null;
            this.completionEvent = new ManualResetEvent(false);
            this.uid = uid;
            this.requestObject = jsonObject;
            this.callback = new AsyncRequestCallbackHolder();

            String uuid = jsonObject.optString("UID", "");

            if (uuid.isEmpty())
                try { jsonObject.put("UID", uid); }catch (JSONException ignored) { }

            this.connection = connection;
            this.connection.addDirectMessageCallback(this);
            this.host = this.connection.getPanelId();
        }

        public final void attachConnection() {
            this.connection = XMPPAdapter.resolveDistributor(this.profile);
            this.connection.addDirectMessageCallback(this);
        }

        public final boolean sendRequest() {
            // Three refusals, each returning false without starting the waiting thread, so the
            // callback is never called for them. A second send only logs. A null connection fails
            // the state. An unauthenticated connection fails the state and also disposes it.
            if (this.sent.getAndSet(true)) {
                Log.e(this, new IllegalStateException("RequestState was already sent."));
                return false;
            } else if (this.connection == null) {
                Log.w(this, "connection is null!");
                this.fail(new IllegalStateException("connection is null!"));
                return false;
            } else if (!this.connection.isAuthenticated()) {
                Log.w(this, "connection is not authenticated!");
                this.fail(new IllegalStateException("The connection is not authenticated."));
                this.dispose();
                return false;
            }

            if (this.requestObject == null)
                this.connection.sendDirect(this.profile, this);
            else
                this.connection.sendDirect(this.profile, this.requestObject, this);

            Async.Start(this);
            return true;
        }

        public final synchronized void complete() {
            // The event is nulled by dispose, so a late reply after disposal only skips the set.
            if (this.completionEvent != null)
                this.completionEvent.set();

            Thread.yield();
        }

        public final void fail(Exception exception) {
            // Unlike the other states, fail and succeed have no isSet check, so a later outcome
            // overwrites result, failure and successful.
            this.successful = false;
            this.failure = exception;

            this.complete();
        }

        public final void succeed(String response) {
            this.successful = true;
            this.result = response;

            this.complete();
        }

        @Override
        public void dispose() {
            if (this.connection != null)
                this.connection.removeDirectMessageCallback(this.getUid());

            if (this.completionEvent != null) {
                this.completionEvent.dispose();
                this.completionEvent = null;
            }

            if (this.connection != null) {
                if (!this.connection.isShared())
                    this.connection.dispose();

                this.connection = null;
            }
        }

        @Override
        public void cancel() {
            if (this.completionEvent != null)
                Async.Start(this.completionEvent::dispose);
        }

        @Override
        public boolean send(AsyncRequestCallback listener) {
            if (!(this.callback instanceof AsyncRequestCallbackHolder))
                return true;

            ((AsyncRequestCallbackHolder)this.callback).setDelegate(listener);

            return this.sendRequest();
        }

        @Override
        public boolean acceptMessage(@NonNull String sender, @NonNull String uid, @Nullable String message) {
            return StringUtil.Equals(sender, this.uid);
        }

        @Override
        public boolean allowKcp() {
            return this.allowKcpFlag;
        }

        @Override
        public boolean await() {
            return AwaiterUtils.awaitTimeout(this.completionEvent, this.timeoutMillis);
        }

        @Override
        @NonNull
        public String getAction() {
            return MiscUtil.GetValueOrDefault(this.action, "");
        }

        @Override
        @Nullable
        public Exception getException() {
            return this.failure;
        }

        @Override
        @Nullable
        public String getParameter() {
            return this.parameter;
        }

        @Override
        @Nullable
        public String getResult() {
            return this.result;
        }

        @Override
        @NonNull
        public String getUid() {
            return this.uid;
        }

        @Override
        public boolean useToken() {
            return this.useTokenFlag;
        }

        @Override
        public boolean wasSuccessful() {
            return this.successful;
        }

        @Override
        public void onMessageReceived(@NonNull XMPPConnection connection, @NonNull String sender,
                                      @NonNull String uid, @Nullable String response,
                                      @Nullable Exception exception) {
            if (exception == null)
                this.succeed(response);
            else
                this.fail(exception);
        }

        /**
         * Waits for the response and hands it to the callback.
         */
        @Override
        public void run() {
            // A timeout is reported as RequestTimedOutException.create(0) with a null response.
            // Exceptions thrown by the callback are swallowed, and dispose always runs afterwards.
            try {
                if (this.await())
                    if (this.wasSuccessful())
                        this.callback.onAsyncRequestResult(this.getResult(), null);
                    else
                        this.callback.onAsyncRequestResult(null, this.getException());
                else
                    this.callback.onAsyncRequestResult(null, RequestTimedOutException.create(0));
            }
            catch (Exception e) {

            }
            finally {
                this.dispose();
            }
        }

        /**
         * Lets create() build a state before the callback is known; a result that arrives while
         * delegate is null is dropped.
         */
        public static class AsyncRequestCallbackHolder
                implements AsyncRequestCallback {
            public AsyncRequestCallback delegate;

            @Override
            public void onAsyncRequestResult(@Nullable String response, @Nullable Exception exception) {
                AsyncRequestCallback delegate = this.delegate;
                if (delegate != null)
                    delegate.onAsyncRequestResult(response, exception);
            }

            public final void setDelegate(AsyncRequestCallback listener) {
                this.delegate = listener;
            }
        }
    }

    /**
     * Request on an explicitly given connection whose UID is read straight from the object's "UID"
     * field. createRawRequest fills it in beforehand, while RawRequestStateImplementation.create
     * does not. The "data" field is exposed as the parameter. Nothing is sent until send() is
     * called, and send() also starts the timeout thread.
     */
    public static class RawRequestStateImplementation extends Object implements RawRequestState,
            Runnable, ConditionalMessageListener, XMPPAdapterConnection.ConnectionListener, Disposable {
        public final boolean useTokenFlag;
        public final boolean allowKcpFlag;
        public final String action;
        public final String data;
        public final int timeoutMillis;
        public final XmppProfile profile;
        public final String panelId;
        public final String uid;
        public final JSONObject requestObject;
        public final AtomicBoolean sent = new AtomicBoolean();
        public final ManualResetEvent completionEvent = new ManualResetEvent(false);
        public XMPPAdapterConnection connection;
        public boolean successful;
        public Exception failure;
        public String result;
        public long startTime;

        public static final AtomicInteger requestCounter = new AtomicInteger();

        public static RawRequestState create(@NonNull XMPPAdapterConnection connection,
                                             @Nullable XmppProfile profile, @NonNull JSONObject jsonObject, int timeoutMillis) {
            if (connection == null)
                throw new IllegalArgumentException("connection is null.");
            else if (jsonObject == null)
                throw new IllegalArgumentException("object is null.");
            else if (timeoutMillis < 0)
                throw new IllegalArgumentException("timeout < 0.");

            return new RawRequestStateImplementation(connection, profile, jsonObject, timeoutMillis);
        }

        public RawRequestStateImplementation(@NonNull XMPPAdapterConnection connection,
                                             @Nullable XmppProfile profile, @NonNull JSONObject jsonObject, int timeoutMillis) {
            super();

            this.useTokenFlag = false;
            this.allowKcpFlag = false;
            this.data = jsonObject.optString("data");
            this.timeoutMillis = Math.max(XMPPAdapter.MINIMUM_TIMEOUT, timeoutMillis);
            this.profile = profile;
            this.panelId = connection.getPanelId();
            // optString gives "" when the object has no UID, and acceptMessage then compares
            // senders against "".
            this.uid = jsonObject.optString("UID");
            this.action = jsonObject.optString("action");
            this.requestObject = jsonObject;

            this.connection = connection;
            // Both listeners are attached at construction, before send(), so events between
            // construction and sending are already delivered here.
            this.connection.addConnectionCallback(this);
            this.connection.addDirectMessageCallback(this);
        }

        public final void sendRequest() {
            if (this.requestObject == null)
                this.connection.sendDirect(this.profile, this);
            else
                this.connection.sendDirect(this.profile, this.requestObject, this);
        }

        public final synchronized void complete() {
            // Completion errors are printed instead of propagated, so a failing event cannot break
            // the reply or timer thread that called it.
            try {
                if (!this.completionEvent.isSet())
                    Log.v(this.connection, "%s \"%s\" took %s for \"%s\"",
                            RawRequestStateImplementation.class.getSimpleName(), this.uid,
                            TimeSpan.FromMilliseconds(System.currentTimeMillis() - this.startTime)
                                    .toString(), this.getAction());

                this.completionEvent.set();
            }
            catch (Throwable t) {
                t.printStackTrace();
            }

            Thread.yield();
        }

        public final void fail(Exception exception) {
            // The first outcome wins, as in the direct state.
            if (!this.completionEvent.isSet()) {
                this.successful = false;
                this.failure = exception;

                this.complete();
            }
        }

        public final void succeed(String response) {
            if (!this.completionEvent.isSet()) {
                this.successful = true;
                this.result = response;

                this.complete();
            }
        }

        @Override
        public void dispose() {
            try {
                if (this.connection != null) {
                    this.connection.removeConnectionCallback(this);
                    this.connection.removeDirectMessageCallback(this.getUid());
                }
            }
            catch (NullPointerException ignored) { }

            try {
                if (!this.completionEvent.isDisposed())
                    this.completionEvent.dispose();
            }
            catch (NullPointerException ignored) { }

            try {
                if (this.connection != null) {
                    if (!this.connection.isShared())
                        this.connection.dispose();

                    this.connection = null;
                }
            }
            catch (NullPointerException ignored) { }
        }

        @Override
        public void cancel() {
            // Disposing the event on a background thread ends a pending await; run() then skips
            // the timeout failure because the event is disposed.
            Async.Start(this.completionEvent::dispose);
        }

        @Override
        public boolean acceptMessage(@NonNull String sender, @NonNull String uid, @Nullable String message) {
            return StringUtil.Equals(sender, this.uid);
        }

        @Override
        public boolean allowKcp() {
            return this.allowKcpFlag;
        }

        @Override
        public boolean await() {
            return AwaiterUtils.awaitTimeout(this.completionEvent, this.timeoutMillis);
        }

        @Override
        public void close() throws Exception {
            this.dispose();
        }

        @Override
        @NonNull
        public String getAction() {
            return MiscUtil.GetValueOrDefault(this.action, "");
        }

        @Override
        @Nullable
        public Exception getException() {
            return this.failure;
        }

        @Override
        @Nullable
        public String getParameter() {
            // Returns the "data" field of the request object as the parameter.
            return this.data;
        }

        @Override
        @Nullable
        public String getResult() {
            return this.result;
        }

        @Override
        @NonNull
        public String getUid() {
            return this.uid;
        }

        @Override
        public boolean useToken() {
            return this.useTokenFlag;
        }

        @Override
        public boolean wasSuccessful() {
            return this.successful;
        }

        @Override
        public void onAuthenticated(@NonNull XMPPConnection connection) {
            this.sendRequest();
        }

        @Override
        public void onConnected(@NonNull XMPPConnection connection) {
            // Needs a profile; send() checks for one before starting the connect chain that ends
            // here.
            this.connection.login(this.profile);
        }

        @Override
        public void onDisconnected(@NonNull XMPPConnection connection, @Nullable Exception exception) {
            this.fail(exception);
        }

        @Override
        public void onException(@NonNull XMPPConnection connection, @Nullable Exception exception) {
            this.fail(exception);
        }

        @Override
        public void onLoggedOut(@NonNull XMPPConnection connection) {
            Log.d(this, "onLoggedOut() in %s", this.getClass().getSimpleName());
        }

        @Override
        public void onMessageReceived(@NonNull XMPPConnection connection, @NonNull String sender,
                                      @NonNull String uid, @Nullable String response,
                                      @Nullable Exception exception) {
            if (exception == null)
                this.succeed(response);
            else
                this.fail(exception);
        }

        /**
         * Fails the request with a timeout once the timeout elapsed.
         */
        @Override
        public void run() {
            // Same remaining-time sleep as the direct state. A timeout is recorded only when
            // nothing completed, the event was not disposed by cancel, and no failure was recorded
            // yet. The state is disposed in every case.
            SystemClock.sleep(this.timeoutMillis - (System.currentTimeMillis() - this.startTime));

            try {
                if (!this.completionEvent.isSet() && !this.completionEvent.isDisposed())
                    if (this.failure == null)
                        this.fail(RequestTimedOutException.create(0));
            }
            catch (Throwable t) {
                t.printStackTrace();
            }

            this.dispose();
        }

        @Override
        public void send() {
            if (this.sent.getAndSet(true))
                throw new IllegalStateException("RequestState was already sent.");

            this.startTime = System.currentTimeMillis();

            if (this.connection != null) {
                if (this.connection.isAuthenticated())
                    this.sendRequest();
                else if (this.profile != null) {
                    if (this.connection.isConnected())
                        this.connection.login(this.profile);
                    else
                        this.connection.connect();
                }
                else
                    this.fail(new IllegalStateException("profile was null."));
            }
            else
                this.fail(new IllegalStateException("connection was null."));

            Async.Start(this);
        }
    }

    /**
     * A get or post of an adapter, run as its own daemon thread on the shared connection. The
     * constructor registers listeners and starts the thread, unless the container is empty: then
     * it disposes itself and is never started. run() prepares the connection, sleeps for the full
     * timeout even if the reply came earlier, fails the request if nothing arrived, and disposes
     * it.
     */
    public static class AdapterRequestStateImplementation extends Thread
            implements AdapterRequestState, ConditionalMessageListener,
            XMPPAdapterConnection.ConnectionListener {
        public final XMPPAdapter adapter;
        public final String uid;
        public final String action;
        public final boolean useTokenFlag;
        public final String parameter;
        /**
         * Not final, because run() extends it: +2000 for a reconnect or a connect, +1000 for a
         * login. A 25000 get on a disconnected connection therefore sleeps 27000.
         */
        public int timeoutMillis;
        public final XmppProfile profile;
        public final ManualResetEvent completionEvent;
        public boolean successful;
        public Exception failure;
        public String result;
        public XMPPAdapterConnectionDistributor distributor;
        public long startTime;
        public boolean overKcp;

        public AdapterRequestStateImplementation(@NonNull XMPPAdapter adapter, @NonNull String uid,
                                                 @NonNull String action, @Nullable String parameter, int timeoutMillis) {
            super();

            this.setDaemon(true);

            this.adapter = adapter;
            this.action = action;
            this.useTokenFlag = true;
            this.parameter = parameter;
            this.timeoutMillis = Math.max(XMPPAdapter.MINIMUM_TIMEOUT, timeoutMillis);
            // The adapter's cloned profile is used for any login this request triggers.
            this.profile = adapter.getProfile();
            this.completionEvent = new ManualResetEvent(false);
            this.uid = uid;

            try {
                // No shared connection means no thread and no send. distributor stays null and
                // startTime stays 0, so toString reports the request as unsent.
                this.distributor = XMPPAdapter.connectionContainer.getExistingConnection();
            }
            catch (AdapterConnectionEmptyException abort) {
                this.dispose();
                return;
            }

            this.distributor.addConnectionCallback(this);
            // Uses the adapter-level message callback, not the direct one used by the other
            // request states.
            this.distributor.addMessageCallback(this);

            this.start();
        }

        public final synchronized void complete() {
            // Completion only sets the event; the thread keeps sleeping until its timeout before
            // disposing.
            if (this.completionEvent != null)
                this.completionEvent.set();

            Thread.yield();
        }

        public final void fail(Exception exception) {
            // The first outcome wins; later replies or errors are ignored once the event is set.
            if (!this.completionEvent.isSet()) {
                this.successful = false;
                this.failure = exception;
                this.complete();
            }
        }

        public final void succeed(String response) {
            if (!this.completionEvent.isSet()) {
                this.successful = true;
                this.result = response;
                this.complete();
            }
        }

        @Override
        public void dispose() {
            try {
                final XMPPAdapterConnectionDistributor distributor = this.distributor;
                this.distributor = null;

                if (distributor != null) {
                    distributor.removeConnectionCallback(this);
                    distributor.removeMessageCallback(this.getUid());
                }
            }
            catch (NullPointerException ignored) { }

            try {
                if (this.getUid().startsWith("G_") && this.adapter.getGetRequest() == this)
                    this.adapter.setGetRequest(null);
            }
            catch (NullPointerException ignored) { }

            try {
                if (this.getUid().startsWith("P_") && this.adapter.getPostRequest() == this)
                    this.adapter.setPostRequest(null);
            }
            catch (NullPointerException ignored) { }

            try {
                if (this.completionEvent != null)
                    this.completionEvent.dispose();
            }
            catch (NullPointerException ignored) { }
        }

        @Override
        public void cancel() {
            AdapterRequestDisposer.disposeRequest(this);
        }

        @Override
        public void setFinished(boolean finishedOverKcp) {
            this.overKcp = finishedOverKcp;
        }

        @Override
        public boolean acceptMessage(@NonNull String sender, @NonNull String uid, @Nullable String message) {
            return StringUtil.Equals(sender, this.uid);
        }

        @Override
        public boolean allowKcp() {
            // Adapter requests always permit KCP.
            return true;
        }

        @Override
        public boolean await() {
            return AwaiterUtils.awaitTimeout(this.completionEvent, this.timeoutMillis);
        }

        @Override
        @NonNull
        public XMPPAdapter getAdapter() {
            return this.adapter;
        }

        @Override
        @NonNull
        public String getAction() {
            // A leading '/' is removed, and a null action becomes "".
            return MiscUtil.GetValueOrDefault(StringUtil.TrimStart(this.action, '/'), "");
        }

        @Override
        @Nullable
        public Exception getException() {
            return this.failure;
        }

        @Override
        @Nullable
        public String getParameter() {
            return this.parameter;
        }

        @Override
        @Nullable
        public String getResult() {
            return this.result;
        }

        @Override
        @NonNull
        public String getUid() {
            return this.uid;
        }

        @Override
        public boolean useToken() {
            return this.useTokenFlag;
        }

        @Override
        public boolean wasSuccessful() {
            return this.successful;
        }

        @Override
        public void onAuthenticated(@NonNull final XMPPConnection connection) {
            // Like the other listeners here, it reacts only to the connection it was created on.
            // This is where a request waiting for login or reconnect is finally sent.
            if (ConnectionEquality.sameInstanceId(this.distributor, connection))
                this.send();
        }

        @Override
        public void onConnected(@NonNull final XMPPConnection connection) {
            if (ConnectionEquality.sameInstanceId(this.distributor, connection))
                this.distributor.login(this.profile);
        }

        @Override
        public void onDisconnected(@NonNull final XMPPConnection connection,
                                   @Nullable final Exception exception) {
            // A matching disconnect fails the request at once with the exception wrapped as
            // ConnectionLostException.
            if (ConnectionEquality.sameInstanceId(this.distributor, connection))
                this.fail(ConnectionLostException.wrap(exception));
        }

        @Override
        public void onException(@NonNull final XMPPConnection connection,
                                @Nullable final Exception exception) {
            if (ConnectionEquality.sameInstanceId(this.distributor, connection))
                this.fail(exception);
        }

        @Override
        public void onLoggedOut(@NonNull final XMPPConnection connection) {
            Log.d(this, "onLoggedOut() in %s", this.getClass().getSimpleName());

            // A logout does not fail the request, but it stops a polling adapter that is running,
            // whichever connection logged out.
            if (this.adapter instanceof IAdapter.Polling && ((IAdapter.Polling)this.adapter).isStarted())
                ((IAdapter.Polling)this.adapter).stop();
        }

        @Override
        public void onMessageReceived(@NonNull final XMPPConnection connection, @NonNull final String sender,
                                      @NonNull final String uid, @Nullable final String response,
                                      @Nullable final Exception exception) {
            if (exception == null)
                this.succeed(response);
            else
                this.fail(exception);
        }

        @Override
        public synchronized void start() {
            // Stamps the start so toString can report elapsed time; send() stamps it again when
            // the request really goes out.
            this.startTime = System.currentTimeMillis();
            super.start();
        }

        /**
         * Sends the request or prepares the connection for it, then fails it with a timeout once the timeout elapsed.
         */
        @Override
        public void run() {
            // Prepares the connection before sleeping. Authenticated and healthy: send now.
            // Authenticated but lost while the device is online: extend by 2000 and reconnect,
            // then send from onAuthenticated. Lost while offline: count an error and fail
            // immediately. Connected but not authenticated: extend by 1000 and log in.
            // Disconnected: extend by 2000 and connect.
            if (this.distributor != null) {
                if (this.distributor.isAuthenticated())
                    if (this.distributor.isConnectionLost())
                        if (NetworkUtil.IsOnline()) {
                            this.timeoutMillis += 2000;
                            this.distributor.reconnectIfLost();
                        }
                        else {
                            XMPPAdapter.IncreaseConnectionErrorCount();
                            this.fail(ConnectionLostException.create());
                        }
                    else {
                        this.send();
                    }
                else if (this.distributor.isConnected()) {
                    this.timeoutMillis += 1000;
                    this.distributor.login(this.profile);
                }
                else {
                    this.timeoutMillis += 2000;
                    this.distributor.connect();
                }
            }

            Thread.yield();
            // Sleeps the whole, possibly extended, timeout rather than the remaining time, so the
            // thread and its registration last that long even after an early reply.
            SystemClock.sleep(this.timeoutMillis);

            if (this.completionEvent != null && !this.completionEvent.isSet())
                this.fail(RequestTimedOutException.create(0));

            this.dispose();
        }

        public final void send() {
            // Restarting the clock here makes toString measure from the actual send, not from
            // thread start.
            this.startTime = System.currentTimeMillis();

            try {
                // An IllegalStateException or NullPointerException from sending, for example after
                // dispose nulled distributor, becomes the request's failure instead of ending the
                // thread.
                this.distributor.sendAdapterRequest(this);
            }
            catch (IllegalStateException | NullPointerException error) {
                if (this.completionEvent != null)
                    this.fail(error);
            }
        }

        @Override
        @NonNull
        public String toString() {
            // Three forms, which GetRunnable and PostRunnable log after awaiting. A finished or
            // disposed request shows its outcome, the protocol and the elapsed time, for example
            // "G_StatusAdapter:0:-2147483648 \"action/status\" received an response over XMPP
            // after ...". A running one shows that it is waiting. A request never started shows
            // "(unsent, desired over KCP)".
            if (this.startTime != 0) {
                String protocol = this.overKcp ? "KCP" : "XMPP";

                if (this.completionEvent.isSet() || this.completionEvent.isDisposed())
                    return this.uid + " \"" + this.action + "\" received " +
                            (this.wasSuccessful()
                                    ? "an response"
                                    : (this.failure == null
                                    ? "an timeout"
                                    : "an excption (" + this.failure.getMessage() + ")"))
                            + " over " + (!this.overKcp ? "XMPP" : "KCP") +
                            " after " + TimeSpan.FromMilliseconds(System.currentTimeMillis() -
                            this.startTime).toString();
                else
                    return this.uid + " (sent over " + protocol + " and waiting... Timeout after " +
                            TimeSpan.FromMilliseconds(System.currentTimeMillis() - this.startTime)
                                    .toString() + ")";
            }

            return this.uid + " (unsent, desired over KCP)";
        }
    }
}
