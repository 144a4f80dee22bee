/*
 * Wraps one of two transport back ends behind a single adapter: a BaseXmppAdapter when the profile
 * reports P2P, otherwise a BaseJsonAdapter. The back end is created lazily and re-checked on most
 * public calls through ensureBaseAdapter. Subclasses implement processData. The back ends route
 * parsed results and their get, post and error events back into this object through the
 * passthrough listener classes, which re-dispatch them to listeners registered here. Paths, the
 * get parameter, notify groups, the notifying flag and the started state are held here, so they
 * survive a back-end switch and are reapplied to the new one. Subclasses that implement Polling
 * get a PollingWrapper that drives updates on a Handler timer.
 */
package de.quadato.common.core.adapter;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.core.json.JSONAdapter;
import de.quadato.common.p2p.xmpp.InvalidTokenException;
import de.quadato.common.p2p.xmpp.TokenExpiredException;
import de.quadato.common.p2p.xmpp.XMPPAdapter;
import de.quadato.common.threading.ICancelable;
import de.quadato.common.types.BasicNameValuePair;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

//NOTE: This class is designed to perform both polling and notification by
// managing the two different adapter base classes, switching between them
// depending on whether the profile is P2P.
public abstract class GeneralAdapter extends XTAdapter
{
	//region Private types
	public static class BaseXmppAdapter extends XMPPAdapter implements BaseAdapter
	{
		//region Private fields
		public static AtomicInteger		instanceCount;

		/**
		 * The owning GeneralAdapter; the parent lookup and all processing callbacks are forwarded
		 * to it.
		 */
		public final GeneralAdapter		adapter;
		//endregion

		//region Static constructor
		static
		{
			// One counter for the whole process, incremented in each constructor; it is atomic so
			// adapters built on different threads are counted correctly.
			instanceCount = new AtomicInteger(0);
		}
		//endregion

		//region Constructor
		public BaseXmppAdapter(GeneralAdapter adapter, Profile profile,
								@Nullable Integer timeout)
		{
			// The timeout is the owner's value at the moment this back end is built; later calls
			// to GeneralAdapter.setTimeout do not reach an existing instance.
			super(adapter, profile);
			this.adapter = adapter;
			BaseXmppAdapter.instanceCount.incrementAndGet();
			this.setTimeout(timeout);
		}
		//endregion

		//region Protected (internal) methods
		@Override
		public void dispatchProcessingFailed(Exception exception)
		{
			if (exception instanceof TokenExpiredException || exception instanceof
					InvalidTokenException)
				GeneralAdapter.getTag();
			super.dispatchProcessingFailed(exception);
		}
		//endregion

		//region BaseAdapter implementation
		@NonNull
		@Override
		public IAdapter getParentAdapter()
		{
			// Gives callers the wrapping GeneralAdapter rather than this back end, so the public
			// adapter is what they see.
			return this.adapter;
		}

		@Override
		public void onPostProcessData(boolean changed)
		{
			this.adapter.onPostProcessData(changed);
		}

		@Override
		public void onPostProcessNotifyData(@Nullable Object data)
		{
			this.adapter.onPostProcessNotifyData(data);
		}

		@Override
		public boolean processData(JSONObject result)
		{
			// Parsing is left to the GeneralAdapter subclass; GeneralAdapter.onPostProcessData
			// fires a data-changed event only when a change is reported as true.
			return this.adapter.processData(result);
		}

		@Nullable
		@Override
		public Object processNotifyData(JSONObject result)
		{
			// A non-null result from the subclass is what GeneralAdapter.onPostProcessNotifyData
			// turns into a partial-data event; null means there is nothing to report.
			return this.adapter.processNotifyData(result);
		}

		@Override
		public int hashCode()
		{
			return super.hashCode();
		}

		@Override
		public boolean equals(Object o)
		{
			return super.equals(o);
		}

		@Override
		public void update()
		{
			super.update();
		}

		@Override
		public void update(String parameter)
		{
			super.update(parameter);
		}

		@Override
		public void finalize() throws Throwable
		{
			super.finalize();
		}
		//endregion
	}

	/**
	 * JSON back end used when the profile is not P2P; it forwards parsing to the owner and
	 * refreshes the shared token before each send.
	 */
	public static class BaseJsonAdapter extends JSONAdapter implements BaseAdapter
	{
		public final GeneralAdapter adapter;

		public BaseJsonAdapter(GeneralAdapter adapter, Profile profile)
		{
			super(profile);
			this.adapter = adapter;
		}

		//region BaseAdapter implementation
		@Override
		public void update()
		{
			super.update();
		}

		@NonNull
		@Override
		public IAdapter getParentAdapter()
		{
			return this.adapter;
		}

		@NonNull
		@Override
		public Polling getInstance()
		{
			// Polling control is answered by the owner's PollingWrapper rather than this object,
			// so the timer stays in one place across back-end switches; that wrapper exists only
			// when the owner class implements Polling.
			return GeneralAdapter.getPollingWrapper(this.adapter);
		}

		@Override
		public void setStarted(boolean started)
		{
			super.setStarted(started);
		}

		@Override
		public void poll()
		{
			// Reads the owner's current get parameter on each poll, so a parameter set after
			// construction is used; null selects the parameterless update.
			String param = this.adapter.getParam;

			if (param != null)
				this.update(param);
			else
				this.update();
		}

		@Override
		public void onPostProcessData(boolean changed)
		{
			this.adapter.onPostProcessData(changed);
		}

		@Override
		public boolean processData(JSONObject result)
		{
			return this.adapter.processData(result);
		}

		@Override
		public int hashCode()
		{
			return super.hashCode();
		}

		@Override
		public boolean equals(Object o)
		{
			return super.equals(o);
		}
		//endregion

		@Override
		public void sendData(@NonNull String cmd)
		{
			// The token is static on JSONAdapter and shared by every instance; it is replaced only
			// when a refresh is due and the profile yields a non-empty token, otherwise the old
			// one stays.
			if (JSONAdapter.ShouldRefreshToken())
			{
				String token = MiscUtil.RetrieveToken(this.getProfile());
				if (!StringUtil.IsNullOrEmpty(token))
					JSONAdapter.SetToken(token);
			}
			super.sendData(cmd);
		}

		@Override
		public void sendData(@NonNull String path, @NonNull String param)
		{
			// Same token refresh as the single-argument overload, done before sending to an
			// explicit path.
			if (JSONAdapter.ShouldRefreshToken())
			{
				String token = MiscUtil.RetrieveToken(this.getProfile());
				if (!StringUtil.IsNullOrEmpty(token))
					JSONAdapter.SetToken(token);
			}
			super.sendData(path, param);
		}
	}

	/**
	 * Timer-driven polling for a Polling subclass: while started, it calls back into the owner's
	 * update at a fixed interval on one Handler.
	 */
	public static class PollingWrapper implements Polling
	{
		//region Private types
		public static class UpdateRunnable implements Runnable
		{
			//region Private fields
			public final PollingWrapper    poller;
			//endregion

			//region Constructor
			public UpdateRunnable(PollingWrapper poller)
			{
				this.poller = poller;
			}
			//endregion

			//region Runnable implementation
			@Override
			public void run()
			{
				// A connection error skips this round's poll but not the rescheduling, so polling
				// resumes by itself once the owner reports no error.
				if (!PollingWrapper.checkConnectionError(this.poller))
					this.poller.getInstance().poll();

				// Self-rescheduling: each run posts itself again after the interval (5000 ms by
				// default) until started turns false; stop and setStarted(false) also remove a
				// pending post.
				if (this.poller.isStarted())
					PollingWrapper.getHandler(this.poller).postDelayed(this,
							PollingWrapper.getUpdateInterval(this.poller));
			}
			//endregion
		}
		//endregion

		//region Private fields
		public final GeneralAdapter    adapter;
		/**
		 * Created with the no-argument constructor, so it binds to the Looper of the thread that
		 * builds the adapter and every run happens on that thread; building on a thread without a
		 * Looper fails.
		 */
		public final Handler           handler;
		public final UpdateRunnable    updateRunnable;
		public       boolean           started           = false;
		/**
		 * Milliseconds between runs; a new value applies at the next rescheduling, not to a post
		 * already queued.
		 */
		public       int               updateInterval    = 5000;
		//endregion

		//region Constructor
		public PollingWrapper(GeneralAdapter adapter)
		{
			this.adapter = adapter;
			this.handler = new Handler();
			this.updateRunnable = new UpdateRunnable(this);
		}
		//endregion

		//region Private (internal) methods
		public final boolean hasConnectionError()
		{
			return this.adapter.hasConnectionError();
		}
		//endregion

		//region Private static methods
		public static Handler getHandler(PollingWrapper poller)
		{
			return poller.handler;
		}

		public static int getUpdateInterval(PollingWrapper poller)
		{
			return poller.updateInterval;
		}

		public static boolean checkConnectionError(PollingWrapper poller)
		{
			return poller.hasConnectionError();
		}
		//endregion

		//region Polling implementation
		@Override
		public void start()
		{
			// Polls immediately, then schedules repeats only if not already started, so calling
			// start twice polls twice but never queues a second timer chain.
			Polling poller = this.getInstance();
			poller.poll();

			if (!this.started)
			{
				this.started = true;
				PollingWrapper.getHandler(this).postDelayed(this.updateRunnable,
						PollingWrapper.getUpdateInterval(this));
			}
		}

		@Override
		public void stop()
		{
			// Passing null to removeCallbacksAndMessages clears everything queued on this handler,
			// not only the update runnable.
			PollingWrapper.getHandler(this).removeCallbacks(this.updateRunnable);
			PollingWrapper.getHandler(this).removeCallbacksAndMessages(null);
			this.cancel();

			// The get request handle lives on the current back end; cancelling and clearing it
			// leaves no stale handle for the next poll.
			ICancelable getRequest = this.adapter.getGetRequest();
			if (getRequest != null)
			{
				getRequest.cancel();
				this.adapter.setGetRequest(null);
			}

			this.started = false;
		}

		@NonNull
		@Override
		public Polling getInstance()
		{
			return this;
		}

		@Override
		public boolean isStarted()
		{
			return this.started;
		}

		@Override
		public void setStarted(boolean started)
		{
			// Acts only on a real change; unlike start, switching on here does not poll
			// immediately, and the first poll comes one interval later.
			if (this.started != started)
			{
				this.started = started;
				if (started)
					PollingWrapper.getHandler(this).postDelayed(this.updateRunnable,
							PollingWrapper.getUpdateInterval(this));
				else
					PollingWrapper.getHandler(this).removeCallbacks(this.updateRunnable);
			}
		}

		@Override
		public void setUpdateInterval(int millis)
		{
			this.updateInterval = millis;
		}

		@Override
		public void cancel()
		{
			this.adapter.cancel();
		}

		@Override
		public void poll()
		{
			// Goes through the owner's update, which runs ensureBaseAdapter, so each tick uses
			// whichever back end matches the profile at that moment.
			String param = this.adapter.getParam;

			if (param != null)
				this.adapter.update(param);
			else
				this.adapter.update();
		}
		//endregion
	}
	//endregion

	//region Private static fields
	private static final ReadOnlyCollection<String> EmptyGroups =
			ReadOnlyCollection.fromIterable(Collections.<String>emptyList());
	private static final String                     TAG         = "GeneralAdapter";
	//endregion

	//region Private fields
	private final List<String>                          notifyGroups        = new ArrayList<>();
	/**
	 * The given or active profile after UserProfile.Clone; getProfile hands out a further clone
	 * rather than this field.
	 */
	private final Profile                               profile;
	/**
	 * Non-null only when the concrete subclass implements Polling.
	 */
	private final Polling                               pollingWrapper;
	/**
	 * These passthroughs are created once and attached to every back end, so a switch reconnects
	 * the same objects that re-dispatch to this adapter.
	 */
	private final OnGetListener                         getListenerPassthrough;
	private final OnPostListener                        postListenerPassthrough;
	private final OnErrorListener                       errorListenerPassthrough;
	private final Notifying.OnPartialDataChanged        partialDataListenerPassthrough;
	/**
	 * Read only when a BaseXmppAdapter is built; null is passed on as it is.
	 */
	private       Integer                               timeout             = null;
	/**
	 * Null until first use; ensureBaseAdapter replaces it whenever the profile's P2P flag no
	 * longer matches its type.
	 */
	private       XTAdapter                             baseAdapter;
	/**
	 * The requested notifying state, kept here because the back end may be replaced; getNotifying
	 * reports the back end's state instead.
	 */
	private       boolean                               isNotifying         = false;
	//endregion

	//region Constructors
	public GeneralAdapter()
	{
		// Uses the active user's profile.
		this(null);
	}

	public GeneralAdapter(@Nullable Profile profile)
	{
		// A null argument falls back to the active user before cloning; if the result is null,
		// e.g. nobody is logged in, construction fails below.
		this.profile = UserProfile.Clone(profile == null ? ProfilesManager.GetActiveUser() : profile);

		if (this.profile == null)
			throw new IllegalStateException("ActiveUser is null. You are not logged in.");

		// Checked against the runtime subclass, so only subclasses declaring Polling get a wrapper
		// and the Handler it creates.
		if (this instanceof Polling)
		{
			new StringBuilder().append(this.getClass().getSimpleName()).append(" is \"Polling\"");
			this.pollingWrapper = new PollingWrapper(this);
		}
		else
			this.pollingWrapper = null;

		//Pass through any set events
		this.getListenerPassthrough = new AdapterOnGetListener(this);
		this.postListenerPassthrough = new AdapterOnPostListener(this);
		this.errorListenerPassthrough = new AdapterOnErrorListener(this);
		this.partialDataListenerPassthrough = new AdapterOnPartialDataListener(this);
	}
	//endregion

	//region Static accessors
	public static Polling getPollingWrapper(GeneralAdapter adapter)
	{
		// Static access used by BaseJsonAdapter.getInstance to reach the owner's wrapper.
		return adapter.pollingWrapper;
	}

	static String getTag()
	{
		return TAG;
	}
	//endregion

	//region XTAdapter overrides
	@Override
	public void finalize() throws Throwable
	{
		// Detaches the get, post and error passthroughs so the back end no longer calls into this
		// object.
		if (this.baseAdapter != null)
		{
			this.baseAdapter.setOnGetListener(null);
			this.baseAdapter.setOnPostListener(null);
			this.baseAdapter.setOnErrorListener(null);
			this.baseAdapter = null;
		}

		super.finalize();
	}

	@Override
	public void cancel()
	{
		// Cancels only an existing back end and never creates one, so cancelling before first use
		// does nothing.
		if (this.baseAdapter != null)
			this.baseAdapter.cancel();
	}

	@Override
	public void update()
	{
		// Creates or switches the back end first, so the update goes to the transport matching the
		// profile's current P2P flag.
		this.ensureBaseAdapter();
		this.baseAdapter.update();
	}

	@Override
	public void update(String parameter)
	{
		this.ensureBaseAdapter();
		this.baseAdapter.update(parameter);
	}

	@Nullable
	@Override
	public ICancelable getGetRequest()
	{
		// Does not call ensureBaseAdapter, so before first use this returns null instead of
		// creating a back end.
		return this.baseAdapter != null
				? this.baseAdapter.getGetRequest()
				: null;
	}

	@Override
	public void setGetRequest(@Nullable ICancelable httpGet)
	{
		if (this.baseAdapter != null)
			this.baseAdapter.setGetRequest(httpGet);
	}

	@Nullable
	@Override
	public ICancelable getPostRequest()
	{
		return this.baseAdapter != null
				? this.baseAdapter.getPostRequest()
				: null;
	}

	@Override
	public void setPostRequest(@Nullable ICancelable httpPost)
	{
		if (this.baseAdapter != null)
			this.baseAdapter.setPostRequest(httpPost);
	}

	@Override
	public void onPostProcessData(boolean changed)
	{
		// Fires a data-changed event only when processData reported a change; false stays silent.
		if (changed)
			this.dispatchOnDataChanged();
	}

	@Override
	public void onPostProcessNotifyData(Object data)
	{
		// Null notify data is dropped; anything else is passed on with this adapter as the sender.
		if (data != null)
			this.dispatchPartialDataChanged(this, data);
	}

	@Override
	public abstract boolean processData(JSONObject result);

	@Override
	public void setOnPartialDataChangedListener(@Nullable Notifying.OnPartialDataChanged listener)
	{
		super.setOnPartialDataChangedListener(listener);
	}
	//endregion

	//region Public methods
	@Override
	@NonNull
	public String toString()
	{
		// Yields the runtime subclass name, because getClass is resolved on the object even when
		// called through super.
		return super.getClass().getSimpleName();
	}

	public boolean getNotifying()
	{
		// Reports the back end's actual state, which is false whenever the back end is not
		// Notifying, whatever was requested.
		this.ensureBaseAdapter();
		return this.baseAdapter instanceof Notifying
				? ((Notifying) this.baseAdapter).getNotifying()
				: false;
	}

	public void setNotifying(boolean notifying)
	{
		// Records the request even if the current back end cannot notify, so a later Notifying
		// back end picks it up in ensureBaseAdapter.
		if (this.isNotifying != notifying)
		{
			this.isNotifying = notifying;
			this.ensureBaseAdapter();
			if (this.baseAdapter instanceof Notifying)
				((Notifying) this.baseAdapter).setNotifying(notifying);
		}
	}

	@NonNull
	public ReadOnlyCollection<String> getNotifyGroups()
	{
		this.ensureBaseAdapter();
		// A non-notifying back end yields the shared empty collection, not the groups stored here.
		return this.baseAdapter instanceof Notifying
				? ((Notifying) this.baseAdapter).getNotifyGroups()
				: EmptyGroups;
	}

	public void addNotifyGroup(String group)
	{
		// Duplicates are ignored; the local list is what ensureBaseAdapter replays onto a new back
		// end.
		if (!this.notifyGroups.contains(group))
		{
			this.notifyGroups.add(group);
			this.ensureBaseAdapter();
			if (this.baseAdapter instanceof Notifying)
				((Notifying) this.baseAdapter).addNotifyGroup(group);
		}
	}

	public void removeNotifyGroup(String group)
	{
		// A group absent from the local list is ignored, so no removal for it is sent to the back
		// end through this method.
		if (this.notifyGroups.contains(group))
		{
			this.notifyGroups.remove(group);
			this.ensureBaseAdapter();
			if (this.baseAdapter instanceof Notifying)
				((Notifying) this.baseAdapter).removeNotifyGroup(group);
		}
	}

	public Profile getProfile()
	{
		return UserProfile.Clone(this.profile);
	}

	public void setTimeout(@Nullable Integer timeout)
	{
		// Takes effect only for the next BaseXmppAdapter built; an existing back end keeps its
		// timeout.
		this.timeout = timeout;
	}

	//NOTE: These operate on the base adapter if it is Polling, otherwise on the Polling wrapper
	public void setUpdateInterval(int millis)
	{
		this.ensureBaseAdapter();
		// Same choice as in the polling methods below: the back end when it is Polling, else the
		// wrapper; with neither, the call does nothing.
		Polling polling = this.baseAdapter instanceof Polling
				? (Polling) this.baseAdapter
				: this.pollingWrapper;

		if (polling != null)
			polling.setUpdateInterval(millis);
	}

	public void setStarted(boolean started)
	{
		this.ensureBaseAdapter();
		Polling polling = this.baseAdapter instanceof Polling
				? (Polling) this.baseAdapter
				: this.pollingWrapper;

		if (polling != null)
			polling.setStarted(started);
	}

	public void poll()
	{
		this.ensureBaseAdapter();
		Polling polling = this.baseAdapter instanceof Polling
				? (Polling) this.baseAdapter
				: this.pollingWrapper;

		if (polling != null)
			polling.poll();
	}

	public void start()
	{
		this.ensureBaseAdapter();
		Polling polling = this.baseAdapter instanceof Polling
				? (Polling) this.baseAdapter
				: this.pollingWrapper;

		if (polling != null)
			polling.start();
	}

	public void stop()
	{
		this.ensureBaseAdapter();
		Polling polling = this.baseAdapter instanceof Polling
				? (Polling) this.baseAdapter
				: this.pollingWrapper;

		if (polling != null)
			polling.stop();
	}

	public boolean isStarted()
	{
		this.ensureBaseAdapter();
		Polling polling = this.baseAdapter instanceof Polling
				? (Polling) this.baseAdapter
				: this.pollingWrapper;

		// False when neither the back end nor the wrapper polls.
		return polling != null
				? polling.isStarted()
				: false;
	}

	@NonNull
	public Polling getInstance()
	{
		this.ensureBaseAdapter();
		Polling polling = this.baseAdapter instanceof Polling
				? (Polling) this.baseAdapter
				: this.pollingWrapper;

		// Returns whatever the chosen poller reports as its instance; PollingWrapper reports
		// itself.
		return polling.getInstance();
	}

	public final boolean isPollingAdapter()
	{
		this.ensureBaseAdapter();
		// Tests only the current back end, after any switch, and not the wrapper.
		return (this.baseAdapter instanceof Polling);
	}

	public final boolean isNotifyingAdapter()
	{
		this.ensureBaseAdapter();
		return (this.baseAdapter instanceof Notifying);
	}

	@NonNull
	public String buildPostString(List<BasicNameValuePair> parameters)
	{
		// Joins pairs as name=value separated by '&', URL-encoding only the value as UTF-8; names
		// go in unchanged. E.g. (a, "x y") and (b, "1") give a=x+y&b=1, and an empty list gives an
		// empty string.
		StringBuilder request = new StringBuilder();

		for (BasicNameValuePair param : parameters)
			try
			{
				// The separator goes only between pairs, so there is no leading or trailing '&'.
				if (request.length() != 0)
					request.append('&');
				request.append(param.getName());
				request.append('=');
				request.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			catch (UnsupportedEncodingException e)
			{
				// UTF-8 is a charset every Java platform must support, so this branch is not
				// expected to run.
				e.printStackTrace();
			}

		return request.toString();
	}
	//endregion

	//region XTAdapter overrides
	@Override
	public void setGetPath(String path)
	{
		// Also stored on this object because ensureBaseAdapter copies getPath, getParam and
		// postPath into each newly built back end.
		super.setGetPath(path);
		this.ensureBaseAdapter();
		this.baseAdapter.setGetPath(path);
	}

	@Override
	public void setGetParam(String param)
	{
		super.setGetParam(param);
		this.ensureBaseAdapter();
		this.baseAdapter.setGetParam(param);
	}

	@Override
	public void setPostPath(String path)
	{
		super.setPostPath(path);
		this.ensureBaseAdapter();
		this.baseAdapter.setPostPath(path);
	}

	@Override
	public void sendData(@NonNull String cmd)
	{
		this.ensureBaseAdapter();
		// When the back end is BaseJsonAdapter, the shared token is refreshed first.
		this.baseAdapter.sendData(cmd);
	}

	@Override
	public void sendData(@NonNull String path, @NonNull String param)
	{
		this.ensureBaseAdapter();
		this.baseAdapter.sendData(path, param);
	}
	//endregion

	//region Private (internal) methods
	private void ensureBaseAdapter()
	{
		// The P2P flag is read fresh on each call, so a change of mode is followed on the next
		// call. Example: a started polling back end whose profile turns P2P is unhooked, its
		// groups removed, stopped and cancelled; then a BaseXmppAdapter is built, rewired, and
		// started again if it is Polling.
		final boolean isP2P = this.profile.isP2P();
		// Null means the old back end was not Polling; GetValueOrDefault treats that as not
		// started.
		Boolean started = null;
		// A mismatch needs an existing back end; when baseAdapter is null neither instanceof holds
		// and creation below takes over.
		if ((isP2P && this.baseAdapter instanceof BaseJsonAdapter)
				|| (!isP2P && this.baseAdapter instanceof BaseXmppAdapter))
		{
			new StringBuilder().append("Switching ").append(this.getClass().getSimpleName()).append(" to ")
					.append((isP2P ? BaseXmppAdapter.class : BaseJsonAdapter.class).getSimpleName());

			//Clean up the old base adapter...
			if (this.baseAdapter != null)
			{
				//Unhook event listeners...
				this.baseAdapter.setOnGetListener(null);
				this.baseAdapter.setOnPostListener(null);
				this.baseAdapter.setOnErrorListener(null);
				// Notifying is torn down as well, so the old back end leaves its groups and no
				// longer delivers partial data here.
				if (this.baseAdapter instanceof Notifying)
				{
					((Notifying) this.baseAdapter).setOnPartialDataChangedListener(null);
					((Notifying) this.baseAdapter).setNotifying(false);

					if (!this.notifyGroups.isEmpty())
						for (String group : this.notifyGroups)
							((Notifying) this.baseAdapter).removeNotifyGroup(group);
				}

				//Remember whether the Polling adapter was started...
				started = this.baseAdapter instanceof Polling
						? ((Polling) this.baseAdapter).isStarted()
						: null;

				// The old adapter stops polling and drops its requests before it is replaced.
				if (this.baseAdapter instanceof Polling)
					((Polling) this.baseAdapter).setStarted(false);
				// Any outstanding request on the old transport is cancelled before the reference
				// is dropped.
				this.baseAdapter.cancel();

				this.baseAdapter = null;
			}
		}

		if (this.baseAdapter == null)
		{
			if (isP2P)
				this.baseAdapter = new BaseXmppAdapter(this, this.profile, this.timeout);
			else
				this.baseAdapter = new BaseJsonAdapter(this, this.profile);

			//Set any defined parameters...
			this.baseAdapter.setGetPath(this.getPath);
			// These values come from the fields that the setter overrides here keep up to date, so
			// settings made before a switch carry over.
			this.baseAdapter.setGetParam(this.getParam);
			this.baseAdapter.setPostPath(this.postPath);

			//Pass through event listeners...
			this.baseAdapter.setOnGetListener(this.getListenerPassthrough);
			this.baseAdapter.setOnPostListener(this.postListenerPassthrough);
			this.baseAdapter.setOnErrorListener(this.errorListenerPassthrough);

			//Inherently stopped... only started if the previous adapter was.
			if (this.baseAdapter instanceof Polling && MiscUtil.GetValueOrDefault(started,
					Boolean.FALSE))
				((Polling) this.baseAdapter).setStarted(true);

			//Hook up Notifying event and set any required groups etc.
			if (this.baseAdapter instanceof Notifying)
			{
				((Notifying) this.baseAdapter).setOnPartialDataChangedListener
						(this.partialDataListenerPassthrough);

				// Replays every group and then the requested flag, the reverse of the teardown
				// order above.
				if (!this.notifyGroups.isEmpty())
					for (String group : this.notifyGroups)
						((Notifying) this.baseAdapter).addNotifyGroup(group);

				((Notifying) this.baseAdapter).setNotifying(this.isNotifying);
			}
		}
	}
	//endregion

	//region Private static nested classes
	public static class AdapterOnErrorListener implements OnErrorListener
	{
		//region Private fields
		public final GeneralAdapter    adapter;
		//endregion

		//region Constructor
		public AdapterOnErrorListener(GeneralAdapter adapter)
		{
			this.adapter = adapter;
		}
		//endregion

		//region OnErrorListener implementation
		@Override
		public void onGetFailed(int tag, @NonNull String data, @Nullable String exception, @Nullable String additionalInfo)
		{
			// Matches by class-name prefix because the failure arrives as a string; an invalid
			// token clears the shared XMPP token, and the failure is still dispatched.
			if (exception != null && exception.startsWith(InvalidTokenException.class.getCanonicalName()))
				XMPPAdapter.SetToken(null);
			this.adapter.dispatchGetFailed(tag, data, exception, additionalInfo);
		}

		@Override
		public void onPostFailed(int tag, @NonNull String data, @Nullable String exception, @Nullable String additionalInfo)
		{
			this.adapter.dispatchPostFailed(tag, data, exception, additionalInfo);
		}

		@Override
		public void onProcessingFailed(Exception ex)
		{
			this.adapter.dispatchProcessingFailed(ex);
		}
		//endregion
	}

	/**
	 * Re-raises a back end's get events on the wrapping adapter; it accepts any XTAdapter.
	 */
	public static class AdapterOnGetListener implements OnGetListener
	{
		//region Private fields
		public final XTAdapter adapter;
		//endregion

		//region Constructor
		public AdapterOnGetListener(XTAdapter adapter)
		{
			this.adapter = adapter;
		}
		//endregion

		//region OnGetListener implementation
		@Override
		public void onBeforeGet()
		{
			this.adapter.dispatchBeforeGet();
		}

		@Override
		public void onDataChange()
		{
			this.adapter.dispatchOnDataChanged();
		}

		@Override
		public void onDataUnchanged()
		{
			this.adapter.dispatchDataUnchanged();
		}
		//endregion
	}

	public static class AdapterOnPostListener implements OnPostListener
	{
		//region Private fields
		public final XTAdapter adapter;
		//endregion

		//region Constructor
		public AdapterOnPostListener(XTAdapter adapter)
		{
			this.adapter = adapter;
		}
		//endregion

		//region OnPostListener implementation
		@Override
		public void onBeforePost()
		{
			this.adapter.dispatchBeforePost();
		}

		@Override
		public void onPostFinished(int tag, String additionalInfo)
		{
			this.adapter.dispatchPostFinished(tag, additionalInfo);
		}
		//endregion
	}

	/**
	 * Keeps the sender given by the back end, unlike onPostProcessNotifyData, which names this
	 * adapter as the sender.
	 */
	public static class AdapterOnPartialDataListener implements Notifying.OnPartialDataChanged
	{
		//region Private fields
		public final GeneralAdapter    adapter;
		//endregion

		//region Constructor
		public AdapterOnPartialDataListener(GeneralAdapter adapter)
		{
			this.adapter = adapter;
		}
		//endregion

		//region OnPartialDataChanged implementation
		@Override
		public void onPartialDataChanged(IAdapter sender, @Nullable Object data)
		{
			this.adapter.dispatchPartialDataChanged(sender, data);
		}
		//endregion
	}
	//endregion
}
