/*
 * Wraps one Smack XMPP TCP connection to a fixed domain and drives it through connect, login,
 * reconnect and disconnect while exchanging JSON chat messages with a single peer address built
 * from a stored buddy name. Public calls such as connect(), login() and reconnect() set an atomic
 * guard flag and post a runnable through Async. That runnable creates a task which runs the
 * blocking Smack call and, in onResult, clears the flag and the stored task reference. Smack then
 * reports back through the wrapper listener methods, which check the instance id, update
 * isConnected and isAuthenticated, and pass events on to the registered listeners through separate
 * runnables or to the EventBus. Incoming chat bodies go through MessageProcessor, which drops
 * senders other than the peer and hands JSON to parseRawMessage(); outgoing messages are pointed
 * at that peer and given two hint extensions.
 */
package de.quadato.common.core.xmpp;

import android.os.AsyncTask;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.ReleaseConfig;
import de.quadato.common.core.log.Log;
import de.quadato.common.core.log.LogLevel;
import de.quadato.common.core.log.LogLevelOwner;
import de.quadato.common.p2p.xmpp.RawMessageListener;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable;
import de.quadato.common.types.Disposable;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.NetworkUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.ConnectionEquality;
import de.quadato.lupusec.DeepEqualityHelper;
import de.quadato.lupusec.LogGroupUtil;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.UnknownHostException;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ReconnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.util.TLSUtils;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;
import org.json.JSONException;
import org.json.JSONObject;
import org.jxmpp.jid.DomainBareJid;
import org.jxmpp.jid.EntityFullJid;
import org.jxmpp.jid.FullJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;
import org.minidns.dnsname.DnsName;

public class XMPPConnection implements XMPPConnectionWrapper.XMPPConnectionListener, ReconnectionListener,
		PingFailedListener, LogLevelOwner, AbstractConnection, Disposable {

	/**
	 * Shared across all instances and incremented once per constructor call, so the first instance
	 * gets id 1 and leaves the counter at 2; getInstanceCounter() therefore returns the next id to
	 * be handed out, not the id of any existing instance.
	 */
	public static long instanceCounter = 1;
	/**
	 * Carbons private element that MessageProcessor adds to every outgoing message from this
	 * account; in debug builds its presence on incoming messages addressed to the bare address is
	 * logged as illegal.
	 */
	public static final ExtensionElement private_carbon_extension
			= new StandardExtensionElement("private", "urn:xmpp:carbons:2");
	/**
	 * Processing hint no-copy that MessageProcessor puts on every outgoing message from this
	 * account and, in debug builds, expects on incoming messages addressed to the full address.
	 */
	public static final ExtensionElement no_copy_extension
			= new StandardExtensionElement("no-copy", "urn:xmpp:hints");
	static {
		// Process-wide Smack defaults, applied once when the class loads and so before the first
		// connection is configured: roster loaded at login with every subscription accepted,
		// stream management with resumption, automatic reconnection after a fixed 2 s delay, and a
		// server ping every 30 s. connected() later narrows each connection's reconnect delay to 1
		// s.
		Roster.setRosterLoadedAtLoginDefault(true);
		Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.accept_all);
		XMPPTCPConnection.setUseStreamManagementDefault(true);
		XMPPTCPConnection.setUseStreamManagementResumptionDefault(true);
		ReconnectionManager.setEnabledPerDefault(true);
		ReconnectionManager.setDefaultFixedDelay(2);
		PingManager.setDefaultPingInterval(30);
	}

	/**
	 * When true, authenticated() registers this object as ping-failure listener and the close
	 * paths unregister it; unshared instances skip that registration.
	 */
	private final boolean isShared;
	private final DomainBareJid domainJid;
	private final XMPPConnectionWrapper connection;
	private final long instanceId;
	private final MessageFilter messageFilter;
	/**
	 * Guard flags set with getAndSet(true) so only one caller starts each operation; each is
	 * cleared by the matching callback or task result, or directly on the early-exit branches of
	 * connect(), login() and disconnect().
	 */
	private final AtomicBoolean connecting = new AtomicBoolean(false);
	private final AtomicBoolean reconnecting = new AtomicBoolean(false);
	private final AtomicBoolean authenticating = new AtomicBoolean(false);
	private final AtomicBoolean isDisconnecting = new AtomicBoolean(false);

	/**
	 * isConnected changes only in updateConnection(), which fires onConnected or onDisconnected on
	 * each change; isAuthenticated is set by authenticated() or isAuthenticated() and cleared by
	 * the close paths and dispose().
	 */
	private boolean isConnected;
	private boolean isAuthenticated;
	/**
	 * Set to true when the socket closes with an error and a reconnect is planned; reconnect() and
	 * send() only act while it is true.
	 */
	private boolean isConnectionLost;
	/**
	 * Applied to the reconnection manager in connected() and setKeepAlive(); while true, an error
	 * close that can't be resumed is still retried through reconnect().
	 */
	private boolean keepAlive = true;

	/**
	 * Credentials stored by LoginTask before binding, so connected() can log in again after a
	 * reconnect; cleared together with panelJid by resetState() and by the close paths.
	 */
	private String buddy;
	private String buddyPassword;
	private FullJid panelJid = null;
	private XMPPConnectionListener connectionListener;
	private RawMessageListener rawMessageListener;
	private ReconnectionManager reconnectionManager;
	/**
	 * Each task reference is stored by its runnable before the task starts and cleared in the
	 * task's onResult, so connect(), login() and disconnect() can cancel a running task.
	 */
	private ConnectTask connectTask;
	private LoginTask loginTask;
	private ReconnectTask reconnectTask;
	/**
	 * Own address returned by the message filter's bindBuddy(); used as sender of chat messages,
	 * as login identity, and by MessageProcessor to recognise outgoing messages.
	 */
	private EntityFullJid fullJid;

	public XMPPConnection(boolean isShared) {
		// Joining the log group comes first, so every later log call of this instance already
		// belongs to the XMPP group.
		register("XMPP");

		this.isShared = isShared;
		this.instanceId = instanceCounter++;

		MessageProcessor processor = new MessageProcessor(this);

		// domainJid has to be set before createConfigBuilder() runs, because the builder reads it
		// as service name; an invalid domain setting aborts construction with a RuntimeException.
		try {
			domainJid = JidCreate.bareFrom(XmppSettings.Domain).asDomainBareJid();
		} catch (XmppStringprepException e) {
			throw new RuntimeException(e);
		}

		XMPPTCPConnectionConfiguration xmpptcpConnectionConfiguration = createConfigBuilder().build();
		connection = new XMPPConnectionWrapper(this, xmpptcpConnectionConfiguration);
		connection.setConnectionListener(this);
		// Stream management with the largest possible resumption time lets a dropped stream be
		// resumed, which both close callbacks test through
		// isDisconnectedButSmResumptionPossible().
		connection.setUseStreamManagementResumption(true);
		connection.setUseStreamManagement(true);
		connection.setPreferredResumptionTime(Integer.MAX_VALUE);

		// One processor serves both directions; the filter is attached later, when LoginTask binds
		// a buddy, and detached again by resetState().
		messageFilter = new MessageFilter(processor, processor);

		// Only chat messages with a body reach the debug logger, which the cast in
		// DebugStanzaInterceptor relies on; it is registered both for incoming stanzas and as
		// interceptor for outgoing ones.
		AndFilter messageTypeFilter = new AndFilter(MessageTypeFilter.CHAT, MessageWithBodiesFilter.INSTANCE);
		if (ApplicationContextProvider.IsDebugable()) {
			XMPPConnection.DebugStanzaInterceptor debugStanzaInterceptor = new XMPPConnection.DebugStanzaInterceptor(this);
			connection.addAsyncStanzaListener(debugStanzaInterceptor, messageTypeFilter);
			connection.addStanzaInterceptor(debugStanzaInterceptor, messageTypeFilter);
		}
	}

	/**
	 * Appends CRLF to the body; a null body becomes the text null followed by CRLF through string
	 * concatenation.
	 */
	@NonNull
	public static String getBodyWithNewline(Message message) {
		return message.getBody() + "\r\n";
	}

	/**
	 * Reports failure by returning the exception instead of throwing, so the tasks can loop on it:
	 * null means connected, including when the socket was already connected or the argument is
	 * null. Exceptions of other kinds still propagate to the caller.
	 */
	public static Exception connectTcp(XMPPTCPConnection connection) {
		if (connection != null) {
			try {
				connection.connect();
			} catch (SmackException.AlreadyConnectedException ignored) {
				// connection was already connected
			} catch (SmackException | IOException | XMPPException | InterruptedException e) {
				return e;
			}
		}
		return null;
	}

	/**
	 * Logs in with the local part of the given address as user name and its resource as resource;
	 * returns null without acting if the connection is missing or not connected, and treats an
	 * existing login as success.
	 */
	public static Exception loginConnection(XMPPTCPConnection connection, FullJid panelJid, String password) {
		try {
			if (connection != null && connection.isConnected()) {
				connection.login(panelJid.getLocalpartOrNull(), password, panelJid.getResourceOrEmpty());
			}
		} catch (SmackException.AlreadyLoggedInException ignored) {
			// connection was already authenticated
		} catch (SmackException | IOException | XMPPException | InterruptedException e) {
			return e;
		}
		return null;
	}

	/**
	 * @return original message content when it was not json.
	 */
	@NonNull
	public final String getAction(Message message) {
		// Returns the action field of a JSON body; a parse failure or a missing key falls back to
		// the body plus CRLF. Example: the body {"action":"get"} yields get, while the body ping
		// yields ping followed by CRLF. Within this class the result only feeds log lines.
		String action = null;
		try {
			JSONObject json = new JSONObject(message.getBody());
			if (json.has("action")) {
				action = json.optString("action");
			}
		} catch (Throwable ignored) {
		}
		return MiscUtil.GetValueOrDefault(action, getBodyWithNewline(message));
	}

	/**
	 * @return original message content when it was not json.
	 */
	@NonNull
	public final String getUid(Message message) {
		// Same lookup as getAction() but for the UID key, with the same fallback to the body plus
		// CRLF.
		String uid = null;
		try {
			JSONObject json = new JSONObject(message.getBody());
			if (json.has("UID")) {
				uid = json.optString("UID");
			}
		} catch (Throwable ignored) {
		}
		return MiscUtil.GetValueOrDefault(uid, getBodyWithNewline(message));
	}

	/**
	 * Clears the buddy credentials and the cached panel JID and detaches the message filter, so
	 * incoming messages stop being processed; fullJid and the connection flags are left unchanged.
	 */
	public final void resetState() {
		buddy = null;
		buddyPassword = null;
		panelJid = null;
		messageFilter.detach(connection);
	}

	/**
	 * Builds a fresh configuration for the fixed domain with TLS required; the constructor calls
	 * it once, so settings changed afterwards only apply to instances created later.
	 */
	@NonNull
	public final XMPPTCPConnectionConfiguration.Builder createConfigBuilder() {
		XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder();

		builder.setServiceName(domainJid);
		builder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);

		// For a host name, the address is resolved up front, attached to that name and set as the
		// address Smack connects to; if resolution returns null or the bytes are rejected, no
		// address is set and Smack uses the host given below.
		if (StringUtil.IsDomainString(XmppSettings.Host)) {
			String ip = NetworkUtil.ResolveIp(XmppSettings.Host);
			if (ip != null) {
				try {
					builder.setHostAddress(Inet4Address.getByAddress(XmppSettings.Host, Inet4Address.getByName(ip).getAddress()));
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
			}
		}

		builder.setHost(DnsName.from(XmppSettings.Host));
		builder.setPort(XmppSettings.Port);
		builder.setCompressionEnabled(true);
		// Timeout in milliseconds, so 5 s per connect attempt.
		builder.setConnectTimeout(5000);
		builder.addEnabledSaslMechanism(CollectionsUtil.GetList(new String[] {
				"DIGEST-MD5",
				"EXTERNAL",
				"PLAIN",
		}));

		// Limits the enabled protocols to TLS versions; a failure here becomes a RuntimeException,
		// so construction fails as well.
		try {
			TLSUtils.setTLSOnly(builder);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return builder;
	}

	/**
	 * Runs synchronously on the calling thread, unlike the other notify methods; the listener is
	 * read into a local once so a concurrent connect() replacing it cannot change it between the
	 * check and the call.
	 */
	public final void notifyException(@NonNull Exception exception) {
		XMPPConnectionListener listener = connectionListener;
		if (listener != null) {
			listener.onException(this, exception);
		}
	}

	@Nullable
	public final FullJid getPanelJid() {
		if (panelJid == null) {
			if (buddy != null) {
				panelJid = JidCreate.fullFromOrNull(buddy + "@" + XmppSettings.Domain + "/panel");
			}
		}
		return panelJid;
	}

	/**
	 * Splits raw bodies into three cases: an XML comment becomes an exception carrying the text
	 * between the comment markers; JSON with UID and action is delivered to the raw message
	 * listener; anything else, including JSON lacking either key, is reported through
	 * notifyException().
	 */
	public final void parseRawMessage(@NonNull String message) {
		if (message.startsWith("<!--")) {
			notifyException(new Exception(StringUtil.Intermediate(message, "<!--", "-->")));
		} else {
			try {
				JSONObject json = new JSONObject(message);
				if (json.has("UID") && json.has("action")) {
					String uid = json.optString("UID", "");
					String action = json.optString("action", "");
					String responseString = null;
					// Response form, where ret becomes the return code and code the error code.
					// Example:
					// {"UID":"7","action":"get/x","code":0,"ret":1,"message":"ok","data":{"a":2}}
					// is delivered as uid 7, action get/x, return code 1, error code 0, message ok
					// and data {"a":2}.
					if (json.has("code") && json.has("ret") & json.has("message")) {
						String errorMessage = json.optString("message", "");
						int errorCode = json.getInt("code");
						int returnCode = json.getInt("ret");

						JSONObject data;
						// Actions containing jcmd/ or notify/ pass the whole object on as data;
						// other actions pass only the data object, or null when it is absent. A
						// non-numeric code or ret, or a data value that is not an object, throws
						// JSONException, which is reported below.
						if (action.contains("jcmd/") || action.contains("notify/")) {
							data = json;
						} else {
							if (json.has("data")) {
								data = json.getJSONObject("data");
							} else {
								data = null;
							}
						}

						responseString = (data == null)
								? null : data.toString();

						notifyRawMessageReceived(uid, action, returnCode, errorCode, errorMessage, responseString);
					} else {
						// Without the response fields, only UIDs starting with notify are
						// delivered, with zero codes, an empty message and the raw text as data;
						// other such messages are dropped silently.
						if (uid.startsWith("notify")) {
							notifyRawMessageReceived(uid, action, 0, 0, "", message);
						}
					}
				} else {
					notifyException(new Exception());
				}
			} catch (JSONException e) {
				notifyException(e);
			}
		}
	}

	/**
	 * Dropped silently unless the instance is both connected and authenticated, or when the
	 * message is null. The recipient is the lazily built panel JID, and MessageProcessor's
	 * outgoing hook may still rewrite recipient and extensions before the stanza leaves.
	 */
	@AnyThread
	public final void sendChatMessage(String message) {
		if (isConnected && isAuthenticated) {
			if (message != null) {
				Message m = new Message();
				m.setBody(message);
				m.setFrom(fullJid);
				m.setTo(getPanelJid());
				m.setType(Message.Type.chat);
				connection.sendStanzaAsync(m);
			}
		}
	}

	/**
	 * These notifications are handed to Async.Start instead of calling the listener on the thread
	 * that reported the event.
	 */
	public final void notifyAuthenticated() {
		runAsync(new OnAuthenticatedRunnable(this));
	}

	public final void notifyConnected() {
		runAsync(new OnConnectedRunnable(this));
	}

	public final void notifyDisconnected() {
		notifyDisconnectedWithError(null);
	}

	public final void notifyDisconnectedWithError(@Nullable Exception error) {
		runAsync(new OnDisconnectedRunnable(this, error));
	}

	public final void notifyRawMessageReceived(@NonNull String uid, @NonNull String action,
										  int returnCode, int errorCode, @NonNull String message,
										  @Nullable String data) {
		runAsync(new OnRawMessageReceivedRunnable(this, uid, action, returnCode, errorCode, message, data));
	}

	public final void runAsync(Runnable runnable) {
		if (runnable != null) {
			Async.Start(runnable);
		}
	}

	/**
	 * Edge-triggered, so listeners hear only about changes. Example: two updateConnection(true,
	 * null) calls in a row fire onConnected once; a following updateConnection(false, e) fires
	 * onDisconnected with e once.
	 */
	public final void updateConnection(boolean isConnected, @Nullable Exception withError) {
		if (isConnected) {
			if (!this.isConnected) {
				this.isConnected = true;
				notifyConnected();
			}
		} else {
			if (this.isConnected) {
				this.isConnected = false;
				if (withError != null) {
					notifyDisconnectedWithError(withError);
				} else {
					notifyDisconnected();
				}
			}
		}
	}

	public final void updateConnectionState(boolean isConnected) {
		updateConnection(isConnected, null);
	}

	/**
	 * true posts XmppConnectionLostEvent and false posts XmppConnectedEvent, both to the default
	 * EventBus.
	 */
	public final void postConnectionEvent(boolean isConnectionLost) {
		if (isConnectionLost) {
			EventBus.getDefault().post(new XmppConnectionLostEvent(this));
		} else {
			EventBus.getDefault().post(new XmppConnectedEvent(this));
		}
	}

	/**
	 * Callbacks from any other wrapper are ignored by comparing instance ids. Only a fresh login
	 * started by login() counts: getAndSet(false) consumes the authenticating flag, so a duplicate
	 * callback cannot notify twice, and resumed sessions are only logged.
	 */
	@Override
	public void authenticated(XMPPConnectionWrapper connection, boolean resumed) {
		if (resumed) {
			Log.i(this, "#%d | authenticated() - RESUMED", getInstanceId());
		} else {
			Log.i(this, "#%d | authenticated()", getInstanceId());
		}
		if (this.connection != null && ConnectionEquality.sameInstanceId(this.connection, connection)) {
			if (!isAuthenticated && !resumed) {
				if (authenticating.getAndSet(false)) {
					isAuthenticated = true;
					if (isShared) {
						// Unregistering first keeps the listener from being registered twice
						// across repeated logins; the immediate ping check starts keep-alive pings
						// right after login.
						PingManager pingManager = PingManager.getInstanceFor(this.connection);
						if (pingManager != null) {
							pingManager.unregisterPingFailedListener(this);
							pingManager.registerPingFailedListener(this);
							pingManager.pingServerIfNecessary();
						}
					}
					notifyAuthenticated();
				}
			} else {
				Log.i(this, "#%d | authenticated() - RESUMED #2", getInstanceId());
			}
		}
	}

	/**
	 * Only one connect attempt runs at a time; a call while one is pending is logged and ignored.
	 * Calling it when already connected throws after clearing the guard, so a later call is not
	 * blocked. The connecting flag is cleared by connected() or by ConnectTask.onResult().
	 */
	@AnyThread
	public void connect(@Nullable XMPPConnectionListener connectionListener,
						@Nullable RawMessageListener rawMessageListener) throws IllegalStateException {
		if (!connecting.getAndSet(true)) {
			if (!isConnected) {
				Log.i(this, "#%d | connect()", getInstanceId());
				// Listeners are replaced on every accepted call, so connecting with null listeners
				// silences later callbacks.
				this.connectionListener = connectionListener;
				this.rawMessageListener = rawMessageListener;
				if (!isConnected) {
					// connectTask is stored asynchronously by ConnectRunnable, so a task from an
					// earlier attempt may still be referenced here and is cancelled before the new
					// one starts.
					if (connectTask != null) {
						connectTask.cancel();
						connectTask = null;
					}
					runAsync(new ConnectRunnable(this, connection));
				}
			} else {
				connecting.set(false);
				throw new IllegalStateException("Can't connect. Connection is already connected.");
			}
		} else {
			Log.v(this, "#%d | Skipping, due to a connection attempt is in progress.", getInstanceId());
		}
	}

	@Override
	public void connected(XMPPConnectionWrapper connection) {
		if (this.connection != null && ConnectionEquality.sameInstanceId(connection, this.connection)) {
			postConnectionEvent(false);

			// Keeping the from attribute as set matters because MessageProcessor recognises
			// outgoing messages by comparing their sender with fullJid.
			this.connection.setFromMode(org.jivesoftware.smack.XMPPConnection.FromMode.UNCHANGED);

			// A first connection consumes the connecting flag; a connected callback while no
			// connect() is pending leaves the state unchanged.
			if (!isConnected) {
				if (connecting.getAndSet(false)) {
					Log.i(this, "#%d | connected()", getInstanceId());
					// Per-connection reconnection uses a fixed 1 s delay; the listener is removed
					// before being added again so it is never registered twice, and keepAlive
					// decides whether Smack reconnects on its own.
					reconnectionManager = ReconnectionManager.getInstanceFor(this.connection);
					if (reconnectionManager != null) {
						reconnectionManager.setReconnectionPolicy(ReconnectionManager.ReconnectionPolicy.FIXED_DELAY);
						reconnectionManager.setFixedDelay(1);
						reconnectionManager.removeReconnectionListener(this);
						if (this.keepAlive) {
							reconnectionManager.addReconnectionListener(this);
							if (!reconnectionManager.isAutomaticReconnectEnabled()) {
								reconnectionManager.enableAutomaticReconnection();
							}
						} else {
							if (reconnectionManager.isAutomaticReconnectEnabled()) {
								reconnectionManager.disableAutomaticReconnection();
							}
						}
					}
					// Uses the wrapper's actual state, so a socket that closed in the meantime is
					// not reported as connected.
					updateConnectionState(this.connection.isConnected());
				}
			} else {
				// Being connected already means this callback ends a reconnect; if a buddy is
				// stored but the session is not authenticated, any pending login is cancelled and
				// a new one starts with the stored credentials.
				if (isReconnecting() && connection.isConnected()) {
					reconnecting.set(false);

					Log.i(this, "#%d | connected() - RECONNECTED", getInstanceId());

					if (buddy != null && !connection.isAuthenticated()) {
						if (loginTask != null) {
							loginTask.cancel();
							loginTask = null;
						}
						runAsync(new LoginRunnable(this, buddy, buddyPassword));
					}
				}
			}
		}
	}

	/**
	 * Callbacks from other wrappers are ignored.
	 */
	@Override
	public void connectionClosed(XMPPConnectionWrapper connection) {
		if (this.connection != null && ConnectionEquality.sameInstanceId(this.connection, connection)) {
			Log.i(this, "#%d | connectionClosed()", getInstanceId());
			postConnectionEvent(false);
			// If the stream can still be resumed, Smack's automatic reconnect is on and
			// disconnect() did not start this close, state and credentials are kept and only a
			// lost event is posted for a logged-in profile.
			if (this.connection.isDisconnectedButSmResumptionPossible()) {
				if (reconnectionManager != null && reconnectionManager.isAutomaticReconnectEnabled() && !isDisconnecting.get()) {
					Log.i(this, "#%d | reconnecting...", getInstanceId());
					if (ProfilesManager.IsLoggedIn()) {
						postConnectionEvent(true);
					}
					return;
				}
			}
			// Full teardown: the reconnection listener is removed and automatic reconnection
			// stopped and aborted, so nothing reopens the connection after this point.
			if (reconnectionManager != null) {
				reconnectionManager.removeReconnectionListener(this);
				if (reconnectionManager.isAutomaticReconnectEnabled()) {
					reconnectionManager.disableAutomaticReconnection();
					reconnectionManager.abortPossiblyRunningReconnection();
				}
				reconnectionManager = null;
			}

			if (this.isShared) {
				PingManager pingManager = PingManager.getInstanceFor(this.connection);
				if (pingManager != null) {
					pingManager.unregisterPingFailedListener(this);
				}
			}
			// Credentials are dropped only if a login had completed; updateConnectionState(false)
			// then fires onDisconnected once if the instance counted as connected.
			if (isAuthenticated) {
				buddy = null;
				buddyPassword = null;
				panelJid = null;
				isAuthenticated = false;
			}
			updateConnectionState(false);

			// Apart from disconnect() on an already closed socket, this is the only place that
			// clears isDisconnecting. Until the close callback arrives, further disconnect() calls
			// are ignored.
			isDisconnecting.set(false);
			resetState();
		}
	}

	/**
	 * Three outcomes. With resumption possible and automatic reconnect on, or otherwise with
	 * keepAlive, the connection is marked lost, listeners get the error, and reconnect() starts
	 * when the device is online; these paths leave isConnected unchanged, and reconnect() throws
	 * unless it is true. Without keepAlive the instance is torn down as in connectionClosed(),
	 * with the error passed on to onDisconnected.
	 */
	@Override
	public void connectionClosedOnError(XMPPConnectionWrapper connection, Exception e) {
		if (ConnectionEquality.sameInstanceId(this.connection, connection)) {
			postConnectionEvent(false);
			Log.i(this, "#%d | connectionClosedOnError()", getInstanceId());
			if (this.connection.isDisconnectedButSmResumptionPossible()) {
				if (reconnectionManager != null && reconnectionManager.isAutomaticReconnectEnabled()) {
					Log.i(this, "#%d | reconnecting...", getInstanceId());
					isConnectionLost = true;
					if (ProfilesManager.IsLoggedIn()) {
						postConnectionEvent(true);
					}
					notifyDisconnectedWithError(e);
					if (NetworkUtil.IsOnline()) {
						reconnect();
					}
					return;
				}
			}
			if (this.keepAlive) {
				Log.i(this, "#%d | reconnecting manually...", getInstanceId());
				isConnectionLost = true;
				if (ProfilesManager.IsLoggedIn()) {
					postConnectionEvent(true);
				}
				notifyDisconnectedWithError(e);
				if (NetworkUtil.IsOnline()) {
					reconnect();
				}
			} else {
				if (reconnectionManager != null) {
					reconnectionManager.removeReconnectionListener(this);
					if (reconnectionManager.isAutomaticReconnectEnabled()) {
						reconnectionManager.disableAutomaticReconnection();
						reconnectionManager.abortPossiblyRunningReconnection();
					}
					reconnectionManager = null;
				}
				if (isShared) {
					PingManager pingManager = PingManager.getInstanceFor(this.connection);
					if (pingManager != null) {
						pingManager.unregisterPingFailedListener(this);
					}
				}
				if (isAuthenticated) {
					buddy = null;
					buddyPassword = null;
					panelJid = null;
					isAuthenticated = false;
				}
				updateConnection(false, e);
				resetState();
			}
		}
	}

	@AnyThread
	public void disconnect() {
		// Only the first caller gets past this guard. Later calls do nothing until
		// connectionClosed() resets the flag, or it is reset below when the socket is already closed.
		if (!this.isDisconnecting.getAndSet(true)) {
			// A pending connect is cancelled if its task is still running; otherwise the flag is
			// cleared directly so a later connect() is not blocked. The same applies to a pending
			// login below.
			if (connecting.get()) {
				Log.i(this, "#%d | disconnect()", getInstanceId());
				if (connectTask != null && connectTask.getStatus() != AsyncTask.Status.FINISHED) {
					connectTask.cancel();
					connectTask = null;
				} else {
					connecting.set(false);
				}
			}
			if (authenticating.get()) {
				if (loginTask != null) {
					loginTask.cancel();
					loginTask = null;
				} else {
					authenticating.set(false);
				}
			}
			// Reconnection is switched off before closing so Smack does not reopen the socket
			// after this intended close; the ping listener is unregistered whether or not the
			// instance is shared. The close runs on a background runnable, which then calls
			// resetState().
			if (connection.isConnected()) {
				if (reconnectionManager != null) {
					reconnectionManager.removeReconnectionListener(this);
					if (reconnectionManager.isAutomaticReconnectEnabled()) {
						reconnectionManager.disableAutomaticReconnection();
						reconnectionManager.abortPossiblyRunningReconnection();
					}
					reconnectionManager = null;
				}
				PingManager pingManager = PingManager.getInstanceFor(connection);
				if (pingManager != null) {
					pingManager.unregisterPingFailedListener(this);
				}
				runAsync(new DisconnectRunnable(this));
			} else {
				this.isDisconnecting.set(false);
			}
		}
	}

	@Override
	public void dispose() {
		Log.i(this, "#%d | disposing...", getInstanceId());
		isAuthenticated = false;
		// An instance counted as connected goes through disconnect(), and a connect task still
		// running is cancelled. Otherwise an open socket is closed on a background thread, and
		// instantShutdown() is scheduled 200 ms later in either case.
		if (isConnected) {
			disconnect();
			if (connectTask != null && connectTask.getStatus() != AsyncTask.Status.FINISHED) {
				connectTask.cancel();
				connectTask = null;
			}
		} else {
			if (connection != null) {
				if (connection.isConnected()) {
					Async.Start(connection::disconnect);
				}
				Async.StartDelayed(connection::instantShutdown, 200);
			}
		}
	}

	@Override
	public boolean equals(Object o) {
		// Two connections are equal when ConnectionEquality reports the same instance id; hashCode
		// hashes the same id, which keeps both consistent.
		if (o instanceof AbstractConnection) {
			return ConnectionEquality.sameInstanceId(this, (AbstractConnection) o);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return Objects.hash(instanceId);
	}

	/**
	 * Disposal also runs when the object is garbage collected, so an instance dropped without
	 * dispose() still goes through it.
	 */
	@Override
	public void finalize() throws Throwable {
		dispose();
		super.finalize();
	}

	@Override
	public boolean deepEquals(Object a, Object b) {
		return DeepEqualityHelper.alwaysEqual(this, a, b);
	}

	/**
	 * Has side effects when the cached flag and the wrapper disagree: the authenticating flag is
	 * cleared; a cached true leads to a login() call with the stored credentials, a cached false
	 * is set to true; and unless the connection was marked lost the mismatch is logged and
	 * disconnect() is started.
	 */
	public boolean isAuthenticated() {
		if (isAuthenticated != connection.isAuthenticated()) {
			if (isAuthenticated) {
				if (authenticating.get()) {
					authenticating.set(false);
				}
				login(buddy, buddyPassword);
			} else {
				if (authenticating.get()) {
					authenticating.set(false);
				}
				isAuthenticated = true;
			}
			if (!isConnectionLost) {
				Log.w(this, "Authenticated mismatch!");
				disconnect();
			}
		}
		return isAuthenticated;
	}

	/**
	 * Ignored when already authenticated or while a login is pending. Each failed precondition
	 * clears the guard before throwing, IllegalArgumentException for a null buddy or password and
	 * IllegalStateException when not connected, so a corrected call can proceed. Success clears
	 * the flag in authenticated(), failure in LoginTask.onResult().
	 */
	@AnyThread
	public void login(String buddy, String buddyPassword) throws IllegalStateException {
		if (!isAuthenticated) {
			if (!this.authenticating.getAndSet(true)) {
				Log.i(this, "#%d | login(%s)", getInstanceId(), buddy);
				if (buddy == null) {
					this.authenticating.set(false);
					throw new IllegalArgumentException("mac was null.");
				} else if (buddyPassword == null) {
					this.authenticating.set(false);
					throw new IllegalArgumentException("password was null.");
				} else if (!isConnected) {
					this.authenticating.set(false);
					throw new IllegalStateException("Not connected.");
				}
				if (loginTask != null) {
					loginTask.cancel();
					loginTask = null;
				}
				runAsync(new LoginRunnable(this, buddy, buddyPassword));
			}
		}
	}

	@Override
	public LogLevel getLogLevel() {
		return LogGroupUtil.getLogLevel(this);
	}

	/**
	 * Wrapper errors of this connection go straight to the listener's onException on the calling
	 * thread.
	 */
	@Override
	public void onError(XMPPConnectionWrapper connection, Exception error) {
		if (ConnectionEquality.sameInstanceId(this.connection, connection)) {
			notifyException(error);
		}
	}

	/**
	 * Starts one ReconnectTask only while the instance counts as connected and was marked lost;
	 * the reconnecting flag blocks a second task until ReconnectTask.onResult() or a completed
	 * reconnect in connected() clears it. Throws if the instance is not marked connected.
	 */
	@AnyThread
	public void reconnect() throws IllegalStateException {
		if (isConnected) {
			if (this.isConnectionLost) {
				if (!this.reconnecting.getAndSet(true)) {
					runAsync(new ReconnectRunnable(this, connection));
				}
			}
		} else {
			throw new IllegalStateException("Can't reconnect. Connection was not previously connected.");
		}
	}

	/**
	 * Failures are only logged; no state changes here.
	 */
	@Override
	public void pingFailed() {
		Log.e(this, "PING FAILED!");
	}

	/**
	 * Reconnection progress from Smack is only logged.
	 */
	@Override
	public void reconnectingIn(int seconds) {
		Log.i(this, "#%d | reconnecting in %ds.", getInstanceId(), seconds);
	}

	@Override
	public void reconnectionFailed(Exception e) {
		Log.i(this, "#%d | reconnection failed", getInstanceId());
	}

	/**
	 * Sends first and then, if the connection is marked lost and keepAlive is on, asks for a
	 * reconnect; the send itself goes through sendChatMessage(), which only checks the connected
	 * and authenticated flags.
	 */
	@AnyThread
	public void send(String message) {
		if (message != null) {
			sendChatMessage(message);
		}
		if (isConnected && isAuthenticated) {
			if (isConnectionLost) {
				if (keepAlive) {
					reconnect();
				}
			}
		}
	}

	/**
	 * Only a change takes effect. While connected it switches the reconnection manager directly;
	 * while not connected the value is just stored and applied by the next connected().
	 */
	@AnyThread
	public void setKeepAlive(boolean keepAlive) {
		if (this.keepAlive != keepAlive) {
			this.keepAlive = keepAlive;
			if (keepAlive) {
				if (isConnected) {
					if (reconnectionManager == null) {
						reconnectionManager = ReconnectionManager.getInstanceFor(connection);
					}
					if (reconnectionManager != null) {
						if (!reconnectionManager.isAutomaticReconnectEnabled()) {
							reconnectionManager.enableAutomaticReconnection();
						}
					}
				}
			} else {
				if (isConnected) {
					if (reconnectionManager != null) {
						if (reconnectionManager.isAutomaticReconnectEnabled()) {
							reconnectionManager.disableAutomaticReconnection();
							reconnectionManager.abortPossiblyRunningReconnection();
						}
					}
				}
			}
		}
	}

	/**
	 * Both pairwise overloads delegate to ConnectionEquality, comparing by instance id.
	 */
	@Override
	public boolean equals(AbstractConnection first, AbstractConnection second) {
		return ConnectionEquality.equalByInstanceId(this, first, second);
	}

	@Override
	public boolean equals(Object first, Object second) {
		return ConnectionEquality.equalsAsConnections(this, first, second);
	}

	@Override
	public void register(String group) {
		LogGroupUtil.joinGroup(this, group);
	}

	@Override
	public void setLogLevel(LogLevel logLevel) {
		LogGroupUtil.setLogLevel(this, logLevel);
	}

	@Override
	public void unregister() {
		LogGroupUtil.leaveOwner(this);
	}

	@NonNull
	@Override
	public String toString() {
		return getClass().getSimpleName() + "|" + connection.describeConnection();
	}

	@Override
	public long getInstanceId() {
		return instanceId;
	}

	public boolean isConnected() {
		return isConnected;
	}

	public boolean isConnecting() {
		return connecting.get();
	}

	public boolean isConnectionLost() {
		return isConnectionLost;
	}

	public boolean isReconnecting() {
		return reconnecting.get();
	}

    /**
     * Logs sender, recipient and body of chat messages; the constructor registers it only with a
     * filter for chat messages with bodies, which the cast to Message relies on.
     */
    public static class DebugStanzaInterceptor implements StanzaListener {

	    public final XMPPConnection connection;

	    public DebugStanzaInterceptor(XMPPConnection connection) {
			this.connection = connection;
        }

		@Override
		public void processStanza(Stanza stanza) {
			Message message = (Message) stanza;
			Log.v(connection, "Message from %s to %s: %s", message.getFrom(), message.getTo(),
					MiscUtil.GetValueOrDefault(message.getBody(), ""));
		}
	}

	/**
	 * Given to MessageFilter for both directions; it reads the parent's panel JID and full JID
	 * through the static accessors at call time, so it always sees the current login.
	 */
	public static class MessageProcessor implements IncomingMessageProcessor, OutgoingMessageProcessor {

		public final XMPPConnection connection;

		public MessageProcessor(XMPPConnection parent) {
			this.connection = parent;
		}

		@Override
		public void processIncomingMessage(@NonNull Message message) {
			// Accepts only messages from the stored panel JID: a bare sender must match its bare
			// form, a full sender must match exactly; anything else is logged and dropped.
			// Accepted messages are logged and checked in debug builds; then an empty body is
			// delivered as an empty raw message, a body starting with an XML declaration is
			// skipped, and any other body goes to parseRawMessage().
			Jid from = message.getFrom();
			Jid to = message.getTo();
			if (from.isEntityBareJid() && from.asBareJid().equals(getStoredPanelJid(connection).asBareJid())) {
				if (ReleaseConfig.XMPP_DEBUG) {
					Log.i(this, "Incoming message from bareJid: %s", from);
				}
			} else if (from.isEntityFullJid() && from.equals(getStoredPanelJid(connection))) {
				if (ReleaseConfig.XMPP_DEBUG) {
					Log.i(this, "Incoming message from fullJid:  %s", from);
				}
			} else {
				Log.e(this, "Unexpected incoming message from: %s! - Discarding message", from);
				Log.e(this, "Message: %s", message.getBody());
				return;
			}
			if (from.asBareJid().equals(getStoredPanelJid(connection).asBareJid())) {
				if (ReleaseConfig.XMPP_DEBUG) {
					Log.d(this, "#%d | incoming  <--  message (%s): %s", getInstanceCounter(), getUidFrom(connection, message), getActionFrom(connection, message));
				} else {
					Log.d(this, "#%d | incoming  <--  message (%s): %s", getInstanceCounter(), getUidFrom(connection, message), getActionFrom(connection, message));
				}
				if (ReleaseConfig.XMPP_DEBUG) {
					Log.i(this, getMessageBody(message));
				}

				// A recipient other than this account is only logged; the message is still
				// processed.
				if (!to.asBareJid().equals(getFullJid(connection).asBareJid())) {
					Log.e(this, "Unwanted incoming message for user: %s", to.toString());
				}

				if (ReleaseConfig.XMPP_DEBUG) {
					if (to.isEntityFullJid()) {
						if (!message.hasExtension(getNoCopyExtension().getElementName(), getNoCopyExtension().getNamespace())) {
							Log.e(this, "Missing extension: %s from %s", getNoCopyExtension().getElementName(),
									getNoCopyExtension().getNamespace());
						}
					} else if (to.isEntityBareJid()) {
						if (message.hasExtension(getPrivateCarbonExtension().getElementName(), getPrivateCarbonExtension().getNamespace())) {
							Log.e(this, "Illegal extension: %s from %s", getPrivateCarbonExtension().getElementName(),
									getPrivateCarbonExtension().getNamespace());
						}
						if (message.hasExtension(getNoCopyExtension().getElementName(), getNoCopyExtension().getNamespace())) {
							Log.e(this, "Illegal extension: %s from %s", getNoCopyExtension().getElementName(),
									getNoCopyExtension().getNamespace());
						}
					}
				}

				String messageBody = message.getBody();

				if (messageBody.isEmpty()) {
					notifyRawMessage(connection, "", "", 0, 0, "", null);
				} else if (!messageBody.startsWith("<?xml")) {
					dispatchRawMessage(connection, messageBody);
				}
			}
		}

		@Override
		public void processOutgoingMessage(@NonNull Message message) {
			// Only messages whose sender equals fullJid are adjusted; others are logged and left
			// as they are.
			Jid from = message.getFrom();
			Jid to = message.getTo();

			if (ReleaseConfig.XMPP_DEBUG) {
				if (!connection.isAuthenticated()) {
					Log.w(this, "Outgoing message to \"%s\" while not authenticated", message.getTo());
				}
				if (!getFullJid(connection).isEntityFullJid()) {
					Log.e(this, "fullJid is not a fullJid: %s", getFullJid(connection).toString());
				}
			}

			if (getFullJid(connection).equals(from)) {
				// Any other recipient is replaced with the stored panel JID, so messages from this
				// account only go to that peer.
				if (!StringUtil.Equals(to.toString(), getStoredPanelJid(connection).toString())) {
					Log.w(this, "Accidentally, nearly sent message to: %s", to);
					message.setTo(getStoredPanelJid(connection));
				}

				// overrideExtension replaces an extension with the same element name and namespace
				// and returns the replaced one, so a non-null result means the message already
				// carried it; either way both extensions are present afterwards.
				boolean hasOverwritten = message.overrideExtension(getPrivateCarbonExtension()) != null;
				if (hasOverwritten) {
					if (ReleaseConfig.XMPP_DEBUG) {
						Log.i(this, "%s overwritten from %s", getPrivateCarbonExtension().getElementName(),
								getPrivateCarbonExtension().getNamespace());
					}
				}

				if (message.overrideExtension(getNoCopyExtension()) != null) {
					if (ReleaseConfig.XMPP_DEBUG) {
						Log.i(this, "%s overwritten from %s", getNoCopyExtension().getElementName(),
								getNoCopyExtension().getNamespace());
					}
				}

				if (ReleaseConfig.XMPP_DEBUG) {
					Log.d(this, "#%d | outgoing  -->  message (%s): %s", getInstanceCounter(), getUidFrom(connection, message), getActionFrom(connection, message));
				} else {
					Log.d(this, "#%d | outgoing  -->  message (%s): %s", getInstanceCounter(), getUidFrom(connection, message), getActionFrom(connection, message));
				}
				if (ReleaseConfig.XMPP_DEBUG) {
					Log.i(this, getMessageBody(message));

					if (!message.hasExtension(getPrivateCarbonExtension().getElementName(), getPrivateCarbonExtension().getNamespace())) {
						Log.e(this, "Missing extension: %s from %s", getPrivateCarbonExtension().getElementName(),
								getPrivateCarbonExtension().getNamespace());
					}

					if (!message.hasExtension(getNoCopyExtension().getElementName(), getNoCopyExtension().getNamespace())) {
						Log.e(this, "Missing extension: %s from %s", getNoCopyExtension().getElementName(),
								getNoCopyExtension().getNamespace());
					}
				}
			} else {
				Log.w(this, "Outgoing message with unknown sender: %s", message.getFrom());
			}
		}
	}

	/**
	 * Runs the blocking reconnect away from the caller and reports through onResult; ConnectTask
	 * follows the same pattern.
	 */
	public static class ReconnectTask extends XmppTask<XMPPConnection, XMPPTCPConnection> {

		public Exception error;

		public ReconnectTask(XMPPConnection reference) {
			super(reference, Executors.DIRECT_EXECUTOR);
		}

		@Override
		public void onCancel() {
			error = new CancellationException();
		}

		@Override
		public void onResult(boolean success, @Nullable XMPPConnection reference) {
			// Cancellation is only logged and other errors go to the listener; with a live
			// reference the reconnecting flag and the task reference are cleared, so reconnect()
			// can start again.
			if (reference != null) {
				if (error != null) {
					if (error instanceof CancellationException) {
						Log.i(this, "Reconnection attempt canceled!");
					} else {
						notifyConnectionException(reference, error);
					}
				}
				getReconnecting(reference).set(false);
				setReconnectTask(reference, null);
			}
		}

		@Override
		public boolean runInBackground(@Nullable XMPPConnection reference, @NonNull XMPPTCPConnection... params) {
			// Expects exactly one non-null connection. tryConnect() is repeated while it fails
			// with InterruptedException and the task is not cancelled; any other error ends the
			// loop. Example: interrupted once, then connected, gives two attempts and true.
			if (params.length == 1 && params[0] != null) {
				XMPPTCPConnection tcpConnection = params[0];
				do {
					error = tryConnect(tcpConnection);
				} while (!wasCancelled() && error instanceof InterruptedException);
				return error == null;
			}
			return false;
		}
	}

	public static class DisconnectRunnable extends SelfDisposingWeakRunnable<XMPPConnection> {

		public DisconnectRunnable(XMPPConnection reference) {
			super(reference);
		}

		@Override
		public void run(@NonNull XMPPConnection reference) {
			// Closes the wrapper if it is open; errors are reported, and resetState() runs
			// afterwards in any case, detaching the message filter.
			try {
				if (getConnection(reference) != null) {
					if (getConnection(reference).isConnected()) {
						getConnection(reference).disconnect();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				notifyConnectionException(reference, e);
			}
			resetConnectionState(reference);
		}
	}

	/**
	 * Same retry and reporting pattern as ReconnectTask, but clears the connecting flag.
	 */
	public static class ConnectTask extends XmppTask<XMPPConnection, XMPPTCPConnection> {

		public Exception error;

		public ConnectTask(XMPPConnection reference) {
			super(reference, Executors.DIRECT_EXECUTOR);
		}

		@Override
		public void onCancel() {
			error = new CancellationException();
		}

		@Override
		public void onResult(boolean success, @Nullable XMPPConnection reference) {
			// Clears connecting on every completion with a live reference; a successful connect
			// has usually cleared it already in connected().
			if (reference != null) {
				if (error != null) {
					if (error instanceof CancellationException) {
						Log.i(this, "Connection attempt canceled!");
					} else {
						notifyConnectionException(reference, error);
					}
				}
				getConnecting(reference).set(false);
				setConnectTask(reference, null);
			}
		}

		@Override
		public boolean runInBackground(@Nullable XMPPConnection reference, @NonNull XMPPTCPConnection... params) {
			if (params.length == 1 && params[0] != null) {
				XMPPTCPConnection tcpConnection = params[0];
				do {
					error = tryConnect(tcpConnection);
				} while (!wasCancelled() && error instanceof InterruptedException);
				return error == null;
			}
			return false;
		}
	}

	public static class ConnectRunnable extends SelfDisposingWeakRunnable<XMPPConnection> {

		public final XMPPTCPConnection tcpConnection;

		public ConnectRunnable(XMPPConnection reference, XMPPTCPConnection tcpConnection) {
			super(reference);
			this.tcpConnection = tcpConnection;
		}

		@Override
		public void run(@NonNull XMPPConnection reference) {
			// The task is stored before it starts so connect() and disconnect() can cancel it.
			setConnectTask(reference, new ConnectTask(reference));
			getConnectTask(reference).runAsync(Executors.ASYNC_EXECUTOR, new XMPPTCPConnection[]{ tcpConnection });
		}
	}

	public static class OnDisconnectedRunnable extends SelfDisposingWeakRunnable<XMPPConnection> {

		public final Exception exception;

		public OnDisconnectedRunnable(XMPPConnection reference, Exception exception) {
			super(reference);
			this.exception = exception;
		}

		@Override
		public void run(@NonNull XMPPConnection reference) {
			// The listener is read when the runnable runs, not when it was queued, so a listener
			// set by a later connect() receives the event.
			if (getConnectionListener(reference) != null) {
				getConnectionListener(reference).onDisconnected(reference, exception);
			}
		}
	}

	/**
	 * Runs the blocking connect-if-needed, bind and login steps for one buddy and password.
	 */
	public static class LoginTask extends XmppTask<XMPPConnection, String> {

		public Exception error;

		public LoginTask(XMPPConnection reference) {
			super(reference, Executors.DIRECT_EXECUTOR);
		}

		@Override
		public void onCancel() {
			error = new CancellationException();
		}

		@Override
		public void onResult(boolean success, @Nullable XMPPConnection reference) {
			// authenticating is cleared here only on failure or cancellation; on success
			// authenticated() consumes it when Smack reports the login.
			if (reference != null) {
				if (error != null) {
					if (error instanceof CancellationException) {
						Log.i(this, "Authentication attempt canceled!");
					} else {
						notifyConnectionException(reference, error);
					}
					getAuthenticating(reference).set(false);
				}
				setLoginTask(reference, null);
			}
		}

		@Override
		public boolean runInBackground(@Nullable XMPPConnection reference, @NonNull String... params) {
			if (reference != null && !wasCancelled()) {
				// Expects exactly the buddy and the password; if the instance is not marked
				// connected it connects first, retrying on InterruptedException like ConnectTask.
				if (params.length == 2 && params[0] != null && params[1] != null) {
					final String buddy = params[0];
					final String buddyPassword = params[1];
					if (!reference.isConnected()) {
						Exception tmpError = null;
						do {
							tmpError = tryConnect(getConnection(reference));
						} while (!wasCancelled() && tmpError instanceof InterruptedException);
						if (tmpError != null) {
							error = tmpError;
							Log.e(this, error.toString());
							return false;
						}
					}
					// Credentials are stored before binding so connected() can log in again with
					// them after a reconnect.
					if (!wasCancelled()) {
						setBuddy(reference, buddy);
						setBuddyPassword(reference, buddyPassword);
						try {
							// If binding fails, the stored credentials and panel JID are rolled
							// back and the filter is detached. The error is stored, so onResult
							// reports it and clears the authenticating flag.
							setFullJid(reference, getMessageFilter(reference).bindBuddy(getConnection(reference), buddy));
							setPanelJid(reference, JidCreate.fullFromOrNull(buddy + "@" + XmppSettings.Domain + "/panel"));
						} catch (Exception exception) {
							error = exception;
							setBuddy(reference, null);
							setBuddyPassword(reference, null);
							setPanelJid(reference, null);
							getMessageFilter(reference).detach(getConnection(reference));
							return false;
						}
						// Login uses the full JID returned by bindBuddy as identity and is retried
						// on InterruptedException.
						Exception tmpError = null;
						do {
							tmpError = tryLogin(getConnection(reference), getFullJid(reference), buddyPassword);
						} while (!wasCancelled() && tmpError instanceof InterruptedException);
						// An error stored earlier, such as a CancellationException set by
						// onCancel, takes precedence over a login error.
						if (tmpError != null && error == null) {
							error = tmpError;
						}
						if (error == null) {
							return true;
						} else {
							// A failed login rolls back the same state as a failed bind.
							setBuddy(reference, null);
							setBuddyPassword(reference, null);
							setPanelJid(reference, null);
							getMessageFilter(reference).detach(getConnection(reference));
						}
					}
				}
			}
			return false;
		}
	}

	public static class LoginRunnable extends SelfDisposingWeakRunnable<XMPPConnection> {

		public final String buddy;
		public final String buddyPassword;

		public LoginRunnable(XMPPConnection reference, String macAddress, String buddyPassword) {
			super(reference);
			this.buddy = macAddress;
			this.buddyPassword = buddyPassword;
		}

		@Override
		public void run(@NonNull XMPPConnection reference) {
			// Creates and stores a LoginTask, then starts it with the buddy and password as its
			// two parameters.
			setLoginTask(reference, new LoginTask(reference));
			getLoginTask(reference).runAsync(Executors.ASYNC_EXECUTOR, new String[]{ buddy, buddyPassword });
		}
	}

	public static class ReconnectRunnable extends SelfDisposingWeakRunnable<XMPPConnection> {

		public final XMPPTCPConnection tcpConnection;

		public ReconnectRunnable(XMPPConnection reference, XMPPTCPConnection tcpConnection) {
			super(reference);
			this.tcpConnection = tcpConnection;
		}

		@Override
		public void run(@NonNull XMPPConnection reference) {
			// Creates and stores a ReconnectTask, then starts it with the single connection
			// parameter that runInBackground expects.
			setReconnectTask(reference, new ReconnectTask(reference));
			getReconnectTask(reference).runAsync(Executors.ASYNC_EXECUTOR, new XMPPTCPConnection[]{ tcpConnection });
		}
	}

	/**
	 * Carries one parsed raw message to the raw message listener, which is read at run time; the
	 * message is dropped if none is set.
	 */
	public static class OnRawMessageReceivedRunnable extends SelfDisposingWeakRunnable<XMPPConnection> {

		public final String uid;
		public final String action;
		public final int returnCode;
		public final int errorCode;
		public final String message;
		public final String data;

		public OnRawMessageReceivedRunnable(XMPPConnection reference, String uid, String action,
									 int returnCode, int errorCode, String message, String data) {
			super(reference);
			this.uid = uid;
			this.action = action;
			this.returnCode = returnCode;
			this.errorCode = errorCode;
			this.message = message;
			this.data = data;
		}

		@Override
		public void run(@NonNull XMPPConnection reference) {
			if (getRawMessageListener(reference) != null) {
				getRawMessageListener(reference).onRawMessageReceived(reference, uid, action, returnCode, errorCode, message, data);
			}
		}
	}

	public static class OnConnectedRunnable extends SelfDisposingWeakRunnable<XMPPConnection> {

		public OnConnectedRunnable(XMPPConnection reference) {
			super(reference);
		}

		@Override
		public void run(@NonNull XMPPConnection reference) {
			// Listener read at run time; nothing happens if none is set.
			if (getConnectionListener(reference) != null) {
				getConnectionListener(reference).onConnected(reference);
			}
		}
	}

	public static class OnAuthenticatedRunnable extends SelfDisposingWeakRunnable<XMPPConnection> {

		public OnAuthenticatedRunnable(XMPPConnection reference) {
			super(reference);
		}

		@Override
		public void run(@NonNull XMPPConnection reference) {
			if (getConnectionListener(reference) != null) {
				getConnectionListener(reference).onAuthenticated(reference);
			}
		}
	}

	@NonNull
	public static XMPPConnection Create(boolean isShared) {
		return new XMPPConnection(isShared);
	}

	/**
	 * Returns the shared counter, which is the id the next instance will get; MessageProcessor
	 * logs this value, not the instance's own id.
	 */
	public static long getInstanceCounter() {
		return instanceCounter;
	}

	public static ExtensionElement getNoCopyExtension() {
		return no_copy_extension;
	}

	public static ExtensionElement getPrivateCarbonExtension() {
		return private_carbon_extension;
	}

	public static void dispatchRawMessage(XMPPConnection connection, String message) {
		connection.parseRawMessage(message);
	}

	public static Exception tryConnect(XMPPTCPConnection connection) {
		return connectTcp(connection);
	}

	public static String getMessageBody(Message message) {
		return getBodyWithNewline(message);
	}

	public static Exception tryLogin(XMPPTCPConnection connection, FullJid jid, String password) {
		return loginConnection(connection, jid, password);
	}

	/**
	 * Static accessors let the nested tasks and runnables read and write this instance's private
	 * state directly, without any locking.
	 */
	public static AtomicBoolean getAuthenticating(XMPPConnection connection) {
		return connection.authenticating;
	}

	public static ConnectTask getConnectTask(XMPPConnection connection) {
		return connection.connectTask;
	}

	public static AtomicBoolean getConnecting(XMPPConnection connection) {
		return connection.connecting;
	}

	public static XMPPConnectionWrapper getConnection(XMPPConnection connection) {
		return connection.connection;
	}

	public static XMPPConnectionListener getConnectionListener(XMPPConnection connection) {
		return connection.connectionListener;
	}

	public static EntityFullJid getFullJid(XMPPConnection connection) {
		return connection.fullJid;
	}

	public static LoginTask getLoginTask(XMPPConnection connection) {
		return connection.loginTask;
	}

	public static MessageFilter getMessageFilter(XMPPConnection connection) {
		return connection.messageFilter;
	}

	public static FullJid getStoredPanelJid(XMPPConnection connection) {
		return connection.panelJid;
	}

	public static RawMessageListener getRawMessageListener(XMPPConnection connection) {
		return connection.rawMessageListener;
	}

	public static ReconnectTask getReconnectTask(XMPPConnection connection) {
		return connection.reconnectTask;
	}

	public static AtomicBoolean getReconnecting(XMPPConnection connection) {
		return connection.reconnecting;
	}

	public static void setBuddy(XMPPConnection connection, String buddy) {
		connection.buddy = buddy;
	}

	public static void setBuddyPassword(XMPPConnection connection, String buddyPassword) {
		connection.buddyPassword = buddyPassword;
	}

	public static void setConnectTask(XMPPConnection connection, ConnectTask connectTask) {
		connection.connectTask = connectTask;
	}

	public static void setFullJid(XMPPConnection connection, EntityFullJid fullJid) {
		connection.fullJid = fullJid;
	}

	public static void setLoginTask(XMPPConnection connection, LoginTask loginTask) {
		connection.loginTask = loginTask;
	}

	public static void setPanelJid(XMPPConnection connection, FullJid panelJid) {
		connection.panelJid = panelJid;
	}

	public static void setReconnectTask(XMPPConnection connection, ReconnectTask reconnectTask) {
		connection.reconnectTask = reconnectTask;
	}

	public static String getActionFrom(XMPPConnection connection, Message message) {
		return connection.getAction(message);
	}

	public static String getUidFrom(XMPPConnection connection, Message message) {
		return connection.getUid(message);
	}

	/**
	 * Bridges from the nested classes to instance methods, each a single direct call.
	 */
	public static void resetConnectionState(XMPPConnection connection) {
		connection.resetState();
	}

	public static void notifyConnectionException(XMPPConnection connection, Exception exception) {
		connection.notifyException(exception);
	}

	public static void notifyRawMessage(XMPPConnection connection, String uid, String action, int returnCode,
										int errorCode, String message, String data) {
		connection.notifyRawMessageReceived(uid, action, returnCode, errorCode, message, data);
	}
}
