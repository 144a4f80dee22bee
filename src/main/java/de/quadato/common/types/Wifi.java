package de.quadato.common.types;

public interface Wifi {

	/**
	 * Called on an instance, it returns a Wifi built from the given adapter string.
	 */
	Wifi createFromString(String adapterString);

	String getConnectionState();

	String getEncryptionString();

	String getIP();

	String getMAC();

	String getSSID();

	IWifiSettings getWifiSettings();

	boolean isEncrypted();
}
