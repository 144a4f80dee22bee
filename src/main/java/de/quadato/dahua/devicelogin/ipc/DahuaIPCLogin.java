/*
 * Shared base for camera logins that adds a cancel flag, cached user rights and a model-based
 * variant name to the parent login. The flag is an AtomicBoolean, so another thread can raise it
 * through cancelLogin while a subclass login loop polls isCanceled. onLogOut clears the flag after
 * the parent logout, and resetCancel clears it directly.
 */
package de.quadato.dahua.devicelogin.ipc;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.TimeSpan;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.util.StringUtil;
import de.quadato.dahua.devicelogin.DahuaLogin;
import de.quadato.dahua.devicelogin.UserRightsManager;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class DahuaIPCLogin extends DahuaLogin
{
	private static final String TAG = DahuaIPCIPLogin.class.getSimpleName();
	private final AtomicBoolean cancelLogin = new AtomicBoolean(false);
	public DahuaIPCLogin(@NonNull Profile p, String user, String password)
	{
		super(p, user, password);
	}

	public DahuaIPCLogin(@NonNull Profile p)
	{
		super(p);
	}

	/**
	 * Raises the flag only while isLoggedIn reports true, then yields so that a polling thread
	 * gets a chance to see it.
	 */
	public void cancelLogin()
	{
		boolean shouldWait = isLoggedIn();
		if(shouldWait)
		{
			cancelLogin.set(true);
		}
		Thread.yield();
	}
	
	public boolean isCanceled()
	{
		return cancelLogin.get();
	}
	
	public void resetCancel()
	{
		cancelLogin.set(false);
	}

	/**
	 * Returns null when not logged in or when no tag is set. Otherwise the tag, cast to Long,
	 * selects the rights to load, and these stay cached until refresh is true.
	 */
	public UserRightsManager getUserRightsManager(boolean refresh)
	{
		if(!isLoggedIn()) return null;
		if(getTag() == null) return null;
		if(refresh || rightsManager == null)
		{
			rightsManager = UserRightsManager.getCurrentUserRights(((Long)getTag()));
		}
		return rightsManager;
	}

	@Override
	public UserRightsManager getUserRightsManager()
	{
		return getUserRightsManager(false);
	}
	
	@Nullable
	public String getVariant()
	{
		// Maps the device type to a family label and adds V2 for the 20x and 22x families when the
		// model contains "V2", ignoring case. A blank model or an unlisted type gives null.
		String c = model;
		if(StringUtil.IsNullOrWhitespace(c)) return null;
		switch(profile.getDeviceType())
		{
			case LE201:
			case LE202:
			case LE203:
			case LE204:
				return StringUtil.Contains(c, "V2", true) ? "20xV2" : "20x";
			case LE221:
			case LE224:
				return StringUtil.Contains(c, "V2", true) ? "22xV2" : "22x";
			case LE228: return  "228";
			case LE232:
				return  "23x";
			case LE281:
				return  "281";
			default: return null;
		}
	}
	
	@Override
	public boolean onLogIn()
	{
		long start = System.currentTimeMillis();
		boolean success = super.onLogIn();
		long end = System.currentTimeMillis();
		Log.d(TAG, "basic login completed in: " + TimeSpan.FromMilliseconds(end - start).toString());
		return success;
	}
	
	@Override
	public boolean onLogOut()
	{
		boolean success = super.onLogOut();
		cancelLogin.set(false);
		return success;
	}
}
