/*
 * Serializable holder for DDNS update settings: host, port, hostname, user and password. The
 * string setters replace null with "", so the string getters do not return null and callers can
 * URL-encode the values directly.
 */
package de.quadato.lupusec.core.adapter.setup.ddns;

import androidx.annotation.NonNull;

import de.quadato.common.util.MiscUtil;

import java.io.Serializable;

public class DdnsEntry implements Serializable
{
	private String host     = "";
	private int    port     = 0;
	private String hostname = "";
	private String user     = "";
	/**
	 * Read and written through getPassword()/setPassword(); it maps to the panel's passwd field.
	 */
	private String pass     = "";

	public @NonNull String getHost()
	{
		return host;
	}

	public @NonNull String getHostname()
	{
		return hostname;
	}

	public @NonNull String getPassword()
	{
		return pass;
	}

	public int getPort()
	{
		return port;
	}

	public @NonNull String getUser()
	{
		return user;
	}

	public void setHost(String value)
	{
		host = MiscUtil.GetValueOrDefault(value, "");
	}

	public void setHostname(String value)
	{
		hostname = MiscUtil.GetValueOrDefault(value, "");
	}

	public void setPassword(String value)
	{
		pass = MiscUtil.GetValueOrDefault(value, "");
	}

	public void setPort(int value)
	{
		port = MiscUtil.GetValueOrDefault(value, 0);
	}

	public void setUser(String value)
	{
		user = MiscUtil.GetValueOrDefault(value, "");
	}
}
