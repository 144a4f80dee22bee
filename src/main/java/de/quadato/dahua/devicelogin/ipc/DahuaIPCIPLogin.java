/*
 * Direct-IP login for the camera profiles. It keeps the parent login and logout unchanged and
 * reports IP as its connection mode. Only in debuggable builds, it logs how long the login took,
 * in seconds.
 */
package de.quadato.dahua.devicelogin.ipc;

import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.types.profile.Profile;
import de.quadato.dahua.sdk.NetSDK;

@Keep
public class DahuaIPCIPLogin extends DahuaIPCLogin
{
	@SuppressWarnings("unused")
	private static final String TAG = DahuaIPCIPLogin.class.getSimpleName();
	
	public DahuaIPCIPLogin(@NonNull Profile p, String user, String password)
	{
		super(p, user, password);
	}

	public DahuaIPCIPLogin(@NonNull Profile p)
	{
		super(p);
	}

	@Override
	public boolean onLogIn()
	{
		// The time is measured around the parent call. For example, 1250 ms is logged as 1.25s,
		// whether the login succeeded or failed.
		long start = System.currentTimeMillis();
		boolean success = super.onLogIn();
		long end = System.currentTimeMillis();
		if(ApplicationContextProvider.IsDebugable())
		{
			Log.d(TAG, "login " + (success ? "completed" : "failed") + " in: " + ((float)(end - start) / 1000.0f) + "s.");
		}
		return success;
	}

	@Override
	public NetSDK.ConnectionMode getMode()
	{
		return NetSDK.ConnectionMode.IP;
	}
	
	@Override
	public boolean onLogOut()
	{
		return super.onLogOut();
	}
}
