/*
 * Builds a device WLAN configuration from a scanned network and also exposes it through the WEP
 * and PSK interfaces. The constructor first maps the network's authentication and encryption to
 * nEncryption, because the inherited setKey reads that value to choose the key buffer. It then
 * stores the SSID and copies the key into the buffers. The raw scan values are kept in separate
 * fields so that getEncryptionValue can later derive a security mode from them. The psk and key
 * fields are plain copies: changing them after construction does not touch the device buffers.
 */
package de.quadato.dahua.sdk;

import de.quadato.common.types.IWifiSettings;
import de.quadato.common.types.Psk;
import de.quadato.common.types.Wep;

public class WifiSettings extends WLanConfig implements IWifiSettings, Wep, Psk {

	public static final int Off = 0;
	public static final int On = 1;

	public static final int WEP_OPEN = 2;
	public static final int WEP_SHARED = 3;

	public static final int ENC_OFF = 0;
	public static final int ENC_WEP64 = 2;
	public static final int ENC_WEP128 = 3;
	public static final int ENC_TKIP = 4;
	public static final int ENC_CCMP = 5;

	public static final int WPA_TKIP = 4;
	public static final int WPA_PSK_TKIP = 5;
	public static final int WPA_AES = 8;
	public static final int WPA_PSK_AES = 9;
	public static final int WPA2_AES = 10;
	public static final int WPA2_PSK_AES = 11;
	public static final int WPA2_TKIP = 6;
	public static final int WPA2_PSK_TKIP = 7;
	public static final String simpleName = WLanConfig.class.getSimpleName();
	/**
	 * Raw encryption and authentication values taken from the network, kept apart from the mapped
	 * nEncryption.
	 */
	private int encryption;
	private int auth;
	/**
	 * Key size in bits: 504 for PSK networks, the network's own value for WEP, and 0 otherwise.
	 */
	private final int bits;
	/**
	 * 1-based index of the WEP key that the constructor copies.
	 */
	private int keyIndex;
	private String psk;
	private String key1;
	private String key2;
	private String key3;
	private String key4;
	private String original;

	public WifiSettings(final DahuaWifiNetwork network) {
		// Must come before super.setKey below. For example, auth 5 with enc 6 maps to ENC_CCMP
		// (5), which is above ENCRYPTION_WEP128, so the key lands in the WPA buffer.
		setEncryption(WifiSettings.mapEncryption(network.authentification, network.encryption));
		this.encryption = network.getOriginalEncryptionValue();
		this.auth = network.getOriginalAuthValue();
		nLinkMode = 1;
		String key = null;
		if (network instanceof Psk) {
			// 63 characters times 8 bits.
			bits = 63 * 8;
			key = ((Psk) network).getPsk();
			setPsk(key);
		} else if (network instanceof Wep) {
			final Wep wep = (Wep) network;
			bits = wep.getBits();
			setDefaultKey(wep.getDefaultKey());
			// Reads back the index just stored. A value outside 1 to 4 leaves key null, and setKey
			// then clears both buffers with the flag at 1.
			switch (getDefaultKey()) {
			case 1:
				key = wep.getWepKey1();
				setWepKey1(key);
				break;
			case 2:
				key = wep.getWepKey2();
				setWepKey2(key);
				break;
			case 3:
				key = wep.getWepKey3();
				setWepKey3(key);
				break;
			case 4:
				key = wep.getWepKey4();
				setWepKey4(key);
				break;
			}
		}else{
			 // Networks without Psk or Wep get an empty key, so setKey leaves the key flag at 0.
			 bits = 0;
			 key = "";
		}
		setSsid(network.getSSID());
		// hex is false, so nKeyType becomes ASCII.
		super.setKey(key, false);
	}

	@Override
	public String getStringWepKey(final int id) {
		// Ids outside 1 to 4 yield an empty string.
		switch (id) {
		case 1:
			return getWepKey1();
		case 2:
			return getWepKey2();
		case 3:
			return getWepKey3();
		case 4:
			return getWepKey4();
		}
		return "";
	}

	/** Maps the scanned authentication and encryption values to the device's encryption setting. */
	public static int mapEncryption(final int auth, final int enc) {
		// Auth 0 or 1 covers WEP encryptions 2 to 4, and auth 2 to 5 covers encryptions 5 to 7.
		// For example, auth 1 with enc 3 gives ENC_WEP128 (3). Any other pair, including a WEP
		// encryption under auth 2 to 5, returns ENC_OFF.
		switch (auth) {
		case 0:
		case 1: {
			switch (enc) {
			case 2:
				return ENC_WEP64;
			case 3:
				return ENC_WEP128;
			case 4:
				return ENC_WEP64;
			}
			break;
		}
		case 2:
		case 3:
		case 4:
		case 5: {
			switch (enc) {
			case 5:
				return ENC_TKIP;
			case 6:
				return ENC_CCMP;
			case 7:
				return ENC_TKIP;
			}
			break;
		}
		}
		return ENC_OFF;
	}

	/** Maps the scanned authentication and encryption values to a security mode constant of this class. */
	public static int mapSecurityMode(final int auth, final int enc) {
		// Example: auth 3 with enc 6 returns WPA_PSK_AES (9). Enc 7 maps like TKIP for auth 2 and
		// 3 but like AES for auth 4 and 5. Auth 0 with a non-WEP encryption returns 1, while auth
		// 1 falls through to 0.
		switch (auth) {
		case 0: {
			switch (enc) {
			case 2:
			case 3:
			case 4:
				return WEP_OPEN;
			}
			return 1;
		}
		case 1: {
			switch (enc) {
			case 2:
			case 3:
			case 4:
				return WEP_SHARED;
			}
			break;
		}
		case 2: {
			switch (enc) {
			case 5:
				return WPA_TKIP;
			case 6:
				return WPA_AES;
			case 7:
				return WPA_TKIP;
			}
			break;
		}
		case 3: {
			switch (enc) {
			case 5:
				return WPA_PSK_TKIP;
			case 6:
				return WPA_PSK_AES;
			case 7:
				return WPA_PSK_TKIP;
			}
			break;
		}
		case 4: {
			switch (enc) {
			case 5:
				return WPA2_TKIP;
			case 6:
			case 7:
				return WPA2_AES;
			}
			break;
		}
		case 5: {
			switch (enc) {
			case 5:
				return WPA2_PSK_TKIP;
			case 6:
			case 7:
				return WPA2_PSK_AES;
			}
			break;
		}
		}
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * @see de.quadato.common.types.Wep#getBits()
	 */
	@Override
	public int getBits() {
		return bits;
	}

	/*
	 * (non-Javadoc)
	 * @see de.quadato.common.types.Wep#getDefaultKey()
	 */
	@Override
	public int getDefaultKey() {
		return keyIndex;
	}

	public int getEncryptionValue() {
		// Uses the raw values saved by the constructor, not nEncryption, so setEncryption does not
		// change the result.
		return mapSecurityMode(auth, encryption);
	}

	/*
	 * (non-Javadoc)
	 * @see de.quadato.common.types.Psk#getPsk()
	 */
	@Override
	public String getPsk() {
		return psk;
	}

	/*
	 * (non-Javadoc)
	 * @see de.quadato.common.types.Wep#getWepKey1()
	 */
	@Override
	public String getWepKey1() {
		return key1;
	}

	/*
	 * (non-Javadoc)
	 * @see de.quadato.common.types.Wep#getWepKey2()
	 */
	@Override
	public String getWepKey2() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see de.quadato.common.types.Wep#getWepKey3()
	 */
	@Override
	public String getWepKey3() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see de.quadato.common.types.Wep#getWepKey4()
	 */
	@Override
	public String getWepKey4() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see de.quadato.common.types.Wep#setDefaultKey(int)
	 */
	@Override
	public void setDefaultKey(final int defaultKey) {
		// Only stores the index; the constructor's switch is what uses it to pick a key.
		this.keyIndex = defaultKey;
	}

	/*
	 * (non-Javadoc)
	 * @see de.quadato.common.types.Psk#setPsk(java.lang.String)
	 */
	@Override
	public void setPsk(final String psk) {
		// Updates this field only; the WPA buffer keeps whatever the constructor wrote.
		this.psk = psk;
	}

	/*
	 * (non-Javadoc)
	 * @see de.quadato.common.types.Wep#setWepKey1(java.lang.String)
	 */
	@Override
	public void setWepKey1(final String wepKey1) {
		key1 = wepKey1;
	}

	/*
	 * (non-Javadoc)
	 * @see de.quadato.common.types.Wep#setWepKey2(java.lang.String)
	 */
	@Override
	public void setWepKey2(final String wepKey2) {
		key2 = wepKey2;
	}

	/*
	 * (non-Javadoc)
	 * @see de.quadato.common.types.Wep#setWepKey3(java.lang.String)
	 */
	@Override
	public void setWepKey3(final String wepKey3) {
		key3 = wepKey3;
	}

	/*
	 * (non-Javadoc)
	 * @see de.quadato.common.types.Wep#setWepKey4(java.lang.String)
	 */
	@Override
	public void setWepKey4(final String wepKey4) {
		// Like the other WEP setters, stores the string without touching szKeys.
		key4 = wepKey4;
	}

}
