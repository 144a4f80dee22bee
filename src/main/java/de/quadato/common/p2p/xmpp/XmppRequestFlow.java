package de.quadato.common.p2p.xmpp;

import android.accounts.NetworkErrorException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.core.log.Log;
import de.quadato.common.core.xmpp.XMPPConnection;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.Awaitable;
import de.quadato.common.threading.ManualResetEvent;
import de.quadato.common.types.Disposable;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.profile.XmppProfile;
import de.quadato.common.util.NetworkUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.AwaiterUtils;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * extends {@link XmppRequestFlow} to handle a specific request flow
 */
public abstract class XmppRequestFlow implements Disposable, AutoCloseable, Awaitable
{
	/**
	 * log tag
	 */
	@SuppressWarnings({"StaticVariableMayNotBeInitialized", "StaticVariableUsedBeforeInitialization"})
	public static final String LogTag = XmppRequestFlow.class.getSimpleName();

	// region - fields -

	/**
	 * indicates if flow is disposed
	 */
	public boolean disposed;

	/**
	 * holds reset event for request timeout
	 */
	@SuppressWarnings("CanBeFinal")
	public final ManualResetEvent resetEvent = new ManualResetEvent();

	/**
	 * connection to xmpp server
	 */
	public XMPPAdapterConnection connection;

	/**
	 * listener for xmpp connection events
	 */
	public XmppConnectionListener connectionListener;

	/**
	 * the timeout to await the request
	 */
	public int timeout = -1;

	/**
	 * start time in milliseconds
	 */
	public long startTimeMillis = -1;

	/**
	 * the result of the p2p request
	 */
	public String lastResult = null;

	/**
	 * current flow id
	 */
	@SuppressWarnings("CanBeFinal")
	public final UUID flowId = UUID.randomUUID();

	/**
	 * counts all requests
	 */
	@SuppressWarnings("CanBeFinal")
	public final AtomicInteger requestCounter = new AtomicInteger(0);

	// endregion

	// region - init and dispose -

	/**
	 * {@inheritDoc}<br>
	 * automatically try to dispose object
	 */
	@Override
	public void close()
	{
		// close never throws: any exception from dispose is printed and swallowed, so finish and
		// the listener can call it without their own handling.
		try
		{
			dispose();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void dispose()
	{
		if (disposed == false)
		{
			// Set first, so later calls from close, onDisconnected or onLoggedOut return at once.
			disposed = true;
			if (connection != null)
			{
				if (connectionListener != null)
				{
					// Removed before the connection is disposed, so later connection events no
					// longer reach this flow.
					connection.removeConnectionCallback(connectionListener);
				}
				// Only a connected connection is disposed and cleared. Otherwise the field keeps
				// its reference, and isConnected still queries it.
				if (connection.isConnected())
				{
					connection.dispose();
					connection = null;
				}
			}
			if (resetEvent.isSet() == false)
			{
				resetEvent.dispose();
			}
		}
	}

	// endregion

	// region - setup -

	/**
	 * helper method to pass some data to a certain user
	 */
	public final void send(final String action, final String parameter)
	{
		// Returns at once. The message is built and sent on a background task, always with
		// useToken true.
		Async.Start(() -> sendSync(action, parameter));
	}

	/**
	 * helper method to pass some data to a certain user
	 */
	public final void send(final String action, final String parameter, final boolean useToken)
	{
		// step 1: generate uid
		final String uid = String.format("%s_%s", flowId, requestCounter.getAndIncrement());

		// step 2: generate state handler which processes response
		final XmppRequestState state = new XmppRequestState(this, uid, action, parameter, useToken);

		// step 3: subscribe response handler
		connection.addDirectMessageCallback(state);

		// step 4: send text to user
		connection.sendDirect(XmppConnectionListener.getProfile(connectionListener), state);

	}

	/**
	 * sends a custom message using the token
	 */
	private void sendSync(final String action, final String parameter)
	{
		send(action, parameter, true);
	}

	/**
	 * awaits the request timeout, closes the flow and logs the execution time
	 */
	public final void finish()
	{
		// wait until the user has succeeded or timeout is reached
		AwaiterUtils.awaitTimeout(resetEvent, timeout);

		// close connection afterwards
		close();

		// -1 means start never ran, so there is no start time to measure from.
		if (startTimeMillis != -1)
		{
			Log.d(this, "Execution of %s took %s", this.getClass().getSimpleName(), String.valueOf(TimeSpan.FromMilliseconds(System.currentTimeMillis() - startTimeMillis)));
		}
	}

	/**
	 * authenticate using certain user profile triggers current onConnected method implemented in own callback-handler
	 */
	private void login(final XmppProfile profile)
	{
		// login again
		connection.login(profile);
	}
	// endregion

	// region - public methods -

	/**
	 * wait for response handler to notify wait by signalling reset event
	 */
	@SuppressWarnings("BooleanMethodIsAlwaysInverted")
	@Override
	public boolean await()
	{
		// Blocks until resetEvent is set, with no time limit, unlike finish.
		return AwaiterUtils.awaitForever(resetEvent);
	}

	/**
	 * starts the flow
	 *
	 * @throws java.lang.IllegalArgumentException when profile is not supplied
	 * @throws android.accounts.NetworkErrorException when internet is not available
	 */
	public final void start(final XmppProfile profile) throws NetworkErrorException
	{
		// Passes -1 as timeout. finish hands it unchanged to AwaiterUtils.awaitTimeout.
		start(profile, -1);
	}

	/**
	 * starts the flow with given timeout
	 *
	 * @throws java.lang.IllegalArgumentException when profile is not supplied
	 * @throws android.accounts.NetworkErrorException when internet is not available
	 */
	public final void start(final XmppProfile profile, final int timeout) throws NetworkErrorException
	{
		// check if given profile is valid
		if(profile == null)
		{
			// Both checks run before any field is set, so a failed start leaves the flow
			// unchanged.
			throw new IllegalArgumentException("profile is null");
		}

		// check if internet is available
		if (NetworkUtil.IsInternetAvailable() == false)
		{
			throw new NetworkErrorException("No network is online!");
		}

		// timeout and start time are set before finish is started, and finish reads both.
		this.timeout = timeout;
		startTimeMillis = System.currentTimeMillis();
		connectionListener = new XmppConnectionListener(this, profile);

		connection = XMPPAdapter.acquireDistributor(profile);

		// Registered before the state checks, so events from the connect or login below reach the
		// listener.
		connection.addConnectionCallback(connectionListener);

		// user is already authenticated, just reach onConnected
		if (connection.isAuthenticated())
		{
			// Already logged in: onConnected runs directly on the calling thread, not through
			// onAuthenticated.
			onConnected();
		}
		else if (connection.isConnected())
		{
			// Connected but not logged in: the login leads to onAuthenticated, which starts
			// onConnected.
			ApplicationContextProvider.RunOnUiThread(() -> login(profile));
		}
		else
		{
			// Not connected: the listener's onConnected logs in, then onAuthenticated starts
			// onConnected.
			ApplicationContextProvider.RunOnUiThread(connection::connect);
		}

		// finish runs in the background, so start returns before the request completes. finish
		// closes the flow once resetEvent is set or the timeout has passed.
		Async.Start(this::finish);
	}

	/**
	 * callback which is invoked when connection opened successfully
	 */
	public abstract void onConnected();

	/**
	 * callback which is invoked when an exception was lifted from sub methods
	 */
	public void onException(final Exception exception) throws Exception
	{
		// The default always throws: it rethrows the given exception, or a plain Exception for
		// null. The listener catches it and closes the flow, so an override that returns normally
		// keeps the flow open.
		if (exception != null)
		{
			Log.d(this, "onException() - %s", exception.toString());
			throw exception;
		}

		Log.d(this, "onException() - null");
		throw new Exception();
	}

	/**
	 * callback which is triggered when response was received
	 */
	public void onResponse(@NonNull final RequestState response)
	{
		Log.d(this, "onResponse()");
		// The result is stored only while authenticated. A response after dispose or logout is
		// only logged.
		if (isConnected())
		{
			// get result
			lastResult = response.getResult();

			Log.d(this, "P2P - result: %s", lastResult);
		}
	}

	/**
	 * returns the last result got from remote side
	 */
	@Nullable
	public String getLastResult()
	{
		return lastResult;
	}

	public final boolean isConnected()
	{
		// True only when logged in, not merely connected.
		return (connection != null) && connection.isAuthenticated();
	}

	// endregion

	/**
	 * listens for xmpp connection events
	 */
	public static class XmppConnectionListener implements XMPPAdapterConnection.ConnectionListener
	{

		//region - fields -

		/**
		 * holds {@link XmppRequestFlow} which was received by {@link XmppConnectionListener#XmppConnectionListener(XmppRequestFlow, XmppProfile)}
		 */
		public final XmppRequestFlow flow;

		/**
		 * cloned profile used for login
		 */
		public final XmppProfile profile;

		//endregion

		//region - system methods -

		/**
		 * ctor
		 *
		 * @param flow    {@link #flow}
		 * @param profile {@link #profile}
		 */
		public XmppConnectionListener(@NonNull final XmppRequestFlow flow, @NonNull final XmppProfile profile)
		{
			this.flow = flow;
			this.profile = UserProfile.Clone(profile);
		}

		//endregion

		//region - callbacks and helpers -

		@Override
		public void onDisconnected(@NonNull final XMPPConnection connection, @Nullable final Exception error)
		{
			if (error != null)
			{
				try
				{
					// With the default onException this always ends in close.
					flow.onException(error);
				}
				catch (Exception ignored)
				{
					flow.close();
				}
			}

			// Every disconnect disposes the flow on a background task, with or without an error.
			Async.Start(flow::dispose);
		}

		@Override
		public void onException(@NonNull final XMPPConnection connection, @Nullable final Exception error)
		{
			if (error != null)
			{
				try
				{
					flow.onException(error);
				}
				catch (Exception ignored)
				{
					flow.close();
				}
			}
		}

		public static XmppProfile getProfile(XmppConnectionListener listener)
		{
			return listener.profile;
		}

		private void loginWithProfile()
		{
			getConnection(flow).login(profile);
		}

		// endregion

		//region - public methods -

		@Override
		public void onAuthenticated(@NonNull final XMPPConnection connection)
		{
			// The flow's onConnected runs on a background task, not on the thread delivering the
			// event.
			Async.Start(flow::onConnected);
		}

		@Override
		public void onConnected(@NonNull final XMPPConnection connection)
		{
			// The login uses the profile held by this listener and runs on the UI thread.
			ApplicationContextProvider.RunOnUiThread(this::loginWithProfile);
		}

		@Override
		public void onLoggedOut(@NonNull final XMPPConnection connection)
		{
			Async.Start(flow::dispose);
		}
		//endregion
	}

	/**
	 * holds callback response
	 */
	public static class XmppRequestState implements RequestState
	{
		/**
		 * flow to access finishing request
		 */
		public final XmppRequestFlow flow;

		/**
		 * the uid of this request
		 */
		public final String uid;

		/**
		 * received exception from last request
		 */
		public Exception exception = null;

		/**
		 * indicates if a token is used
		 */
		public final boolean useToken;

		/**
		 * received result of last request
		 */
		public String result = null;

		/**
		 * the current action to use
		 */
		public final String action;

		/**
		 * the parameter to send
		 */
		public final String parameter;

		/**
		 * ctor
		 */
		public XmppRequestState(final XmppRequestFlow flow, final String uid, final String action, final String parameter, final boolean useToken)
		{
			this.flow = flow;
			this.uid = uid;
			this.action = action;
			this.parameter = parameter;
			this.useToken = useToken;
		}

		@Override
		public boolean allowKcp()
		{
			return false;
		}

		@NonNull
		@Override
		public String getAction()
		{
			return action;
		}

		@Nullable
		@Override
		public Exception getException()
		{
			return exception;
		}

		@Nullable
		@Override
		public String getParameter()
		{
			return parameter;
		}

		@Nullable
		@Override
		public String getResult()
		{
			return result;
		}

		@NonNull
		@Override
		public String getUid()
		{
			return uid;
		}

		@Override
		public boolean useToken()
		{
			return useToken;
		}

		@Override
		public boolean wasSuccessful()
		{
			// True until an error has been stored in exception.
			return exception == null;
		}

		@Override
		public void onMessageReceived(@NonNull final XMPPConnection connection, @NonNull final String uid, @NonNull final String message, @Nullable final String body, @Nullable final Exception exception)
		{
			// Only the reply carrying this request's uid is handled, e.g. "<flowId>_0" for the
			// first send of a flow and "<flowId>_1" for the next. Replies to other requests are
			// ignored.
			if (StringUtil.Equals(this.uid, uid))
			{
				// unsubscribe from directs
				getConnection(flow).removeDirectMessageCallback(this.uid);

				// if result received successfully
				if (exception == null)
				{
					result = body;
				}
				else
				{
					this.exception = exception;
				}

				// notify flow about the response
				Async.Start(this::notifyResponse);
			}
		}

		/**
		 * Runs on a background task started from onMessageReceived, so onResponse does not hold up
		 * message delivery.
		 */
		private void notifyResponse()
		{
			flow.onResponse(this);
		}

	}

	public static XMPPAdapterConnection getConnection(XmppRequestFlow flow)
	{
		// Returns null before start, and after a connected connection has been disposed.
		return flow.connection;
	}
}
