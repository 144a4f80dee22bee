/*
 * Serializable contract for a camera entry: getters and setters for the connection fields, update
 * overloads that change several fields at once, and a proxy flag read and written through two
 * useProxy overloads. It extends EqualityComparator over itself, so implementations also supply a
 * two-argument equals.
 */
package de.quadato.common.types.camera;

import androidx.annotation.NonNull;

import de.quadato.common.types.EqualityComparator;
import de.quadato.common.types.web.AuthMethod;

import java.io.Serializable;

public interface ICameraEntry extends Serializable, EqualityComparator<ICameraEntry>
{

	// region public methods

	@NonNull
	AuthMethod getAuthMethod();

	CamType getCamType();

	int getChannel();

	String getHost();

	int getIndex();

	@NonNull
	String getMJpegUrl();

	String getName();

	String getPass();

	int getPort();

	int getType();

	String getUrl();

	String getUser();

	boolean isDahua();

	boolean isEmpty();

	boolean isFound();

	boolean isHunt();

	void setAuthMethod(AuthMethod authMethod);

	void setCamType(CamType type);

	void setChannel(int channel);

	void setFound(boolean found);

	void setHost(String host);

	void setIndex(int index);

	void setName(String name);

	void setPass(String pass);

	void setPort(int port);

	/**
	 * Takes a boxed Integer, while getType returns a plain int.
	 */
	void setType(Integer type);

	void setUrl(String url);

	void setUser(String user);

	void update(String name, String url);

	void update(String user, String pass, int channel);

	void update(String name, String user, String pass, String channelValue);

	void update(String name, String user, String pass, String channel, boolean useProxy, boolean digest);

	void useProxy(boolean useProxy);

	boolean useProxy();

	// endregion
}
