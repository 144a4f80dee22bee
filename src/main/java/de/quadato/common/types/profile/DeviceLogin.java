/*
 * Base for device sessions. Subclasses supply onLogIn and onLogOut, and logIn and logOut wrap them
 * with state flags, a shared lock, a static count of active logins, EventBus login and logout
 * events, and by-name calls to NetworkUtil.SetConnectionLost. The profile is cloned with the given
 * credentials at construction and cloned again on every getProfile. A logIn while already logged
 * in first runs onLogOut.
 */
package de.quadato.common.types.profile;

import androidx.annotation.Keep;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.NetworkUtil;

import java.io.Serializable;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

@SuppressWarnings({"WeakerAccess", "HardCodedStringLiteral", "PublicField", "BooleanMethodIsAlwaysInverted", "GetterMayBeStatic"})
public abstract class DeviceLogin
		implements Serializable
{
	// Shared by all instances: raised by each successful logIn and lowered by a logOut that leaves
	// the session logged out.
	private static int     counter;
	private        boolean isLoggedIn;
	private        boolean loggingIn, loggingOut;
	private Object tag;
	private final String TAG = DeviceLogin.class.getSimpleName();
	private final Object syncLock;
	private String errorString;
	public final  DeviceCapabilities caps;
	public final  Profile            profile;

	public DeviceLogin(final Profile profile)
	{
		// Uses the profile's own credentials, so the profile must not be null.
		this(profile, profile.getUser(), profile.getPass());
	}

	public DeviceLogin(final Profile profile, final String user, final String pass)
	{
		// A dedicated object used only as the monitor for the synchronized blocks.
		this.syncLock = new Object[0];
		this.errorString = "";
		this.caps = new DeviceCapabilities();
		// Credentials go onto a clone, so the caller's profile keeps its own. A null user or
		// password is stored as an empty string.
		final UserProfile up = UserProfile.Clone(profile);
		up.setUser(user == null ? "" : user);
		up.setPass(pass == null ? "" : pass);
		this.profile = UserProfile.Clone(up);
	}

	public boolean canPtz()
	{
		return this.caps.getPtz();
	}

	public final Capabilities getCapabilities()
	{
		// The cast matches what Capabilities.clone returns, so callers get a fresh object rather
		// than the mutable caps.
		return (ReadOnlyCapabilities) this.caps.clone();
	}

	public String getErrorString()
	{
		return this.errorString;
	}

	public int getNumChannels()
	{
		return this.caps.getNumChannels();
	}

	public final Profile getProfile()
	{
		return UserProfile.Clone(this.profile);
	}

	public Object getTag()
	{
		return this.tag;
	}

	public final void invokeConnectionEvent(boolean connected)
	{
		// Passes the negation, so connected = true reports the connection as not lost.
		MiscUtil.TryInvoke(null, NetworkUtil.class, "SetConnectionLost", !connected);
	}

	public final void invokeConnectionLost()
	{
		MiscUtil.TryInvoke(null, NetworkUtil.class, "SetConnectionLost", true);
	}

	public final void invokeLoginEvent(boolean success)
	{
		EventBus.getDefault().post(new LoginEvent(this, this.profile.getDeviceType(), success));
	}

	public final void invokeLogoutEvent()
	{
		EventBus.getDefault().post(new LogoutEvent(this, this.profile.getDeviceType()));
	}

	public final void invokeReconnectEvent()
	{
		MiscUtil.TryInvoke(null, NetworkUtil.class, "SetConnectionLost", false);
	}

	public boolean isLoggedIn()
	{
		return this.isLoggedIn;
	}

	public boolean isLoggingIn()
	{
		return this.loggingIn;
	}

	public boolean isLoggingOut()
	{
		return this.loggingOut;
	}

	public final void logIn()
	{
		synchronized (this.syncLock)
		{
			// A second logIn during a running one returns at once. If the preceding logout fails,
			// the login is abandoned before loggingIn is set.
			if (this.isLoggingIn())
				return;
			// The logout comes first: onLogOut waits while isLoggingIn is true.
			if (this.isLoggedIn && !this.onLogOut())
				return;
			// The flag is checked and set under the lock; the finally block clears it even when onLogIn throws.
			this.loggingIn = true;
		}
		try
		{
			this.errorString = "";
			boolean success;
			synchronized (this.syncLock)
			{
				// onLogIn runs under the lock, so an onLogOut from logOut waits until it finishes.
				success = this.onLogIn();
			}
			this.isLoggedIn = success;
			this.invokeLoginEvent(success);
			if (success)
			{
				this.invokeReconnectEvent();
				// Only successful logins raise the shared count and report a reconnect; a failure
				// still posts a login event with success false.
				DeviceLogin.counter++;
			}
			if (ApplicationContextProvider.IsDebugable())
			{
				new StringBuilder().append("active logins: ").append(DeviceLogin.counter);
			}
		}
		finally
		{
			synchronized (this.syncLock)
			{
				this.loggingIn = false;
			}
		}
	}

	public final void logOut()
	{
		// Does nothing when not logged in. The logout event is posted before onLogOut runs, even
		// if that call then fails.
		if (this.isLoggedIn)
		{
			this.invokeLogoutEvent();
			boolean success;
			// The flag is cleared in finally, even if onLogOut throws.
			this.loggingOut = true;
			try
			{
				synchronized (this.syncLock)
				{
					success = this.onLogOut();
				}
				// On failure the session stays logged in, and the count below is left unchanged.
				if (success)
					this.isLoggedIn = false;
			}
			finally
			{
				this.loggingOut = false;
			}
			if (!this.isLoggedIn)
				DeviceLogin.counter--;
			if (ApplicationContextProvider.IsDebugable())
			{
				new StringBuilder().append("active logins: ").append(DeviceLogin.counter);
			}
		}
	}

	public abstract boolean onLogIn();

	public abstract boolean onLogOut();

	public void setErrorString(String value)
	{
		this.errorString = MiscUtil.GetValueOrDefault(value, "");
	}

	public void setNumChannels(int value)
	{
		this.caps.setNumChannels(value);
	}

	public void setTag(Object tag)
	{
		this.tag = tag;
	}

	@Keep
	public static class LoginEvent
	{
		public final DeviceLogin login;
		public final boolean loginSuccess;
		/**
		 * Captured when the event object is built, which is just before it is posted.
		 */
		public final Date time = new Date(System.currentTimeMillis());
		public final DeviceType type;

		/**
		 * Private, so only DeviceLogin creates login events, through invokeLoginEvent.
		 */
		private LoginEvent(final DeviceLogin login, final DeviceType type, final boolean loginSuccess)
		{
			this.login = login;
			this.type = type;
			this.loginSuccess = loginSuccess;
		}
	}

	@Keep
	public static class LogoutEvent
	{
		public final DeviceLogin login;
		/**
		 * Captured when the event is built in invokeLogoutEvent, before onLogOut runs.
		 */
		public final Date time = new Date(System.currentTimeMillis());
		public final DeviceType type;

		public LogoutEvent(final DeviceLogin login, final DeviceType type)
		{
			this.login = login;
			this.type = type;
		}
	}
}
