/*
 * Reads, sends and registers the panel's DDNS settings, which are held in one DdnsEntry. A fetch
 * fills the entry from the ddnsupdateform object and notifies listeners only on success.
 * register() asks the panel for a hostname; on success it copies the returned credentials into the
 * same entry, otherwise it maps the reply's message token to a RegistrationResult. send() posts
 * the entry back as a form body whose charset depends on the device type.
 */
package de.quadato.lupusec.core.adapter.setup.ddns;

import androidx.annotation.NonNull;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.core.json.JSONAdapter;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.web.AuthMethod;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.NetworkUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.core.adapter.password.PasswordAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class DdnsAdapter extends JSONAdapter
{
	public final DdnsEntry    entry;

	/**
	 * The profile whose URI and Basic-auth credentials register() uses.
	 */
	public final UserProfile  userProfile;

	public DdnsAdapter(@NonNull Profile profile)
	{
		this(UserProfile.Clone(profile));
	}

	public DdnsAdapter(@NonNull UserProfile profile)
	{
		super(profile);
		entry = new DdnsEntry();
		setGetPath("/action/ddnsUpdateWebGet");
		userProfile = UserProfile.Clone(profile);
	}

	public DdnsAdapter(@NonNull Profile profile, DdnsEntry entry)
	{
		super(profile);
		this.entry = entry == null ? new DdnsEntry() : entry;
		this.userProfile = UserProfile.Clone(profile);

		setGetPath("/action/ddnsUpdateWebGet");
	}

	public DdnsEntry getEntry()
	{
		return entry;
	}

	@Override
	public boolean processData(JSONObject json)
	{
		try
		{
			// A missing forms or ddnsupdateform object throws before any setter runs, so the
			// method returns false and the entry keeps its earlier values.
			JSONObject form = json.getJSONObject("forms").getJSONObject("ddnsupdateform");
			entry.setHost(form.optString("host", ""));
			entry.setPort(form.optInt("port", 0));
			entry.setHostname(form.optString("hostname", ""));
			entry.setUser(form.optString("user", ""));
			entry.setPassword(form.optString("passwd", ""));

			return true;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		return false;
	}

	@Override
	public void onPostProcessData(boolean success)
	{
		// Failures dispatch nothing.
		if(success)
			dispatchOnDataChanged();
	}

	public RegistrationResult register(String value)
	{
		if(StringUtil.IsNullOrEmpty(value))
			throw new IllegalArgumentException("value");

		RegistrationResult ret = RegistrationResult.Unknown;
		// Uses the active user only when userProfile is null.
		UserProfile user = MiscUtil.GetValueOrDefault(userProfile, ProfilesManager.GetActiveUser());
		if(user != null)
		{
			String getPath = "/action/ddnsRegister?hostname=" + PasswordAdapter.encodeFormValue(value);
			// A null result from the download leaves the result Unknown.
			String contents = NetworkUtil.TryDownloadString(user.buildUri(getPath), AuthMethod.Basic, user.getUser(), user.getPass());

			if(contents != null)
			{
				String dataArea = contents;
				ApplicationContextProvider.IsDebugable();

				try
				{
					JSONObject json = new JSONObject(dataArea);
					if(json.optInt("result", 0) == 1)
					{
						entry.setHostname(json.optString("hostname", ""));
						entry.setUser(json.optString("user", ""));
						entry.setPassword(json.optString("passwd", ""));

						// onGetCallback is checked for null inside the runnable, at the time it
						// actually runs through EnsureUiThread.
						ApplicationContextProvider.EnsureUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								if(onGetCallback != null)
									onGetCallback.onDataChange();
							}
						});

						ret = RegistrationResult.Success;
					}
					else
					{
						//Unrecognised messages leave the result as Unknown.
						String message = json.optString("message", "");
						switch(message)
						{
							case "{DDNS_HOSTNAME_INVALID}":
								ret = RegistrationResult.Invalid;
								break;
							case "{DDNS_HOSTNAME_NOT_AVAILABLE}":
								ret = RegistrationResult.NotAvailable;
								break;
							case "{DDNS_HOSTNAME_EMPTY}":
								ret = RegistrationResult.Empty;
								break;
							case "{DDNS_HOSTNAME_LENGTH}":
								ret = RegistrationResult.Length;
								break;
						}
					}
				}
				catch(JSONException e)
				{
					// Malformed JSON leaves the result Unknown.
					e.printStackTrace();
				}

			}
		}

		return ret;
	}

	public void send()
	{
		if(entry == null)
			return;

		String charset;
		// XT2, XT3 and XT1Plus panels get UTF-8; every other device type gets ISO-8859-1.
		if(getDeviceType() == DeviceType.XT2 || getDeviceType() == DeviceType.XT3 || getDeviceType() == DeviceType.XT1Plus)
			charset = "UTF-8";
		else
			charset = "ISO-8859-1";

		String data = "";
		try
		{
			// The port is numeric and goes in unencoded; for example, port 8080 becomes port=8080.
			data = "host=" + URLEncoder.encode(entry.getHost(), charset)
					+ "&port=" + entry.getPort()
					+ "&hostname=" + URLEncoder.encode(entry.getHostname(), charset)
					+ "&user=" + URLEncoder.encode(entry.getUser(), charset)
					+ "&passwd=" + URLEncoder.encode(entry.getPassword(), charset);
		}
		catch(UnsupportedEncodingException e)
		{
			// Every Java platform must support both charsets, so this branch should not run; if it
			// did, an empty body would still be sent.
			e.printStackTrace();
		}

		sendData(data);
	}
}
