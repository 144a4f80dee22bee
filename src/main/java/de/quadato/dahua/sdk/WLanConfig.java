/*
 * Extends the SDK's WLAN info structure with accessors that move Java strings in and out of its
 * fixed-size byte buffers as zero-padded UTF-8, and that turn its integer flags into booleans. The
 * key path depends on call order. setKey reads nEncryption to choose between WEP slot 0 and the
 * WPA buffer, so setEncryption must run first. getKey later reads slot 0 only while the key flag
 * is nonzero. clone builds a fresh instance and copies buffer contents element by element.
 */
package de.quadato.dahua.sdk;

import com.company.NetSDK.SDKDEV_WLAN_INFO;

import de.quadato.common.util.StringUtil;

import java.io.UnsupportedEncodingException;

public class WLanConfig extends SDKDEV_WLAN_INFO implements Cloneable {
	/**
	 * Values for nEncryption. setKey treats anything above ENCRYPTION_WEP128, that is TKIP and
	 * CCMP, as WPA and everything else as WEP.
	 */
	public static final int ENCRYPTION_OFF = 0;
    public static final int ENCRYPTION_ON = 1;
    public static final int ENCRYPTION_WEP64 = 2;
    public static final int ENCRYPTION_WEP128 = 3;
    public static final int ENCRYPTION_TKIP = 4;
    public static final int ENCRYPTION_CCMP = 5;
    
	/**
	 * nKeyType values, chosen by the hex argument of setKey.
	 */
	public static final int ASCII = 1;
    public static final int HEX = 0;
    
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Copies contents into the new instance's arrays instead of assigning the array
		// references.
		final WLanConfig clone = new WLanConfig();
		for (int i = 0; i < this.szWPAKeys.length; i++) {
			clone.szWPAKeys[i] = this.szWPAKeys[i];
		}
		for (int i = 0; i < this.szSSID.length; i++) {
			clone.szSSID[i] = this.szSSID[i];
		}
		// Only the four WEP key slots 0 to 3 are copied.
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < this.szKeys[i].length; j++) {
				clone.szKeys[i][j] = this.szKeys[i][j];
			}
		}
		clone.byConnectedFlag = this.byConnectedFlag;
		clone.nEnable = this.nEnable;
		clone.nKeyID = this.nKeyID;
		clone.nKeyType = this.nKeyType;
		clone.nEncryption = this.nEncryption;
		clone.nKeyFlag = this.nKeyFlag;
		clone.nLinkMode = this.nLinkMode;
		return clone;
	}

	public String getKey() {
		// A zero flag means no key, as left by setKey for an empty string or by setKeyFlag(false).
		if (this.nKeyFlag == 0) {
			return null;
		} else {
			return StringUtil.GetUTFString(this.szKeys[0]).trim();
		}
	}

	public void setKey(final String key) {
		setKey(key, false);
	}

	public void setSsid(final String ssid) {
		if (StringUtil.IsNullOrEmpty(ssid)) {
			for (int i = 0; i < this.szSSID.length; i++) {
				this.szSSID[i] = 0;
			}
			return;
		}
		// Clearing the whole buffer keeps bytes of a longer previous SSID from trailing the new
		// one.
		for (int i = 0; i < this.szSSID.length; i++) {
			this.szSSID[i] = 0;
		}
		byte[] bytes = null;
		try {
			bytes = ssid.getBytes("UTF-8");
		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Copies at most the buffer length, so a longer UTF-8 encoding is cut off, possibly inside
		// a multi-byte character. For example, "abc" fills bytes 0 to 2 and the rest stay zero.
		for (int i = 0, len = Math.min(bytes.length, this.szSSID.length); i < len; ++i) {
			this.szSSID[i] = bytes[i];
		}
	}

	@Override
	public String toString() {
		String res = String.format("%s (Enabled: %d, Encryption: %d, KeyId: %d, KeyType: %d, KeyFlag: %d, ", StringUtil.GetUTFString(this.szSSID).trim(), this.nEnable, this.nEncryption, this.nKeyID, this.nKeyType, this.nKeyFlag);
		// Prints slot 0 when either of its first two bytes is nonzero, otherwise the WPA buffer by
		// the same test. A key set by setKey therefore appears under whichever buffer it landed
		// in.
		if (this.szKeys[0][0] != 0 || this.szKeys[0][1] != 0) {
			res += "Keys[0]: " + StringUtil.GetUTFString(this.szKeys[0]).trim();
		} else if (this.szWPAKeys[0] != 0 || this.szWPAKeys[1] != 0) {
			res += "WPAKey: " + StringUtil.GetUTFString(this.szWPAKeys).trim();
		} else {
			res += "Key: Unknown";
		}
		res += ", Connected: " + String.valueOf(this.byConnectedFlag);
		res += ")";
		return res;
	}

	/**
	 * nEncryption must already be set, because it decides which buffer receives the key. A null
	 * key leaves both buffers cleared with the flag set to 1; an empty key ends with the flag at
	 * 0 and any other key with the flag at 1, so getKey returns a key held in WEP slot 0.
	 */
	public void setKey(final String key, final boolean hex) {
		// Both buffers are wiped on every call, so a key moved from WEP to WPA leaves no old copy
		// in the other buffer.
		this.nKeyFlag = 0;
		for (int i = 0; i < this.szKeys[0].length; i++) {
			this.szKeys[0][i] = 0;
		}
		for (int i = 0; i < this.szWPAKeys.length; i++) {
			this.szWPAKeys[i] = 0;
		}
		this.nKeyFlag = 1;
		if (key == null) {
			return;
		}
		byte[] bytes = null;
		try {
			bytes = key.getBytes("UTF-8");
		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Example: "secret" encodes to 6 bytes and sets the flag to 1.
		this.nKeyFlag = key.isEmpty() ? 0 : 1;
		// With nEncryption 4 or 5 the bytes go to the WPA buffer and nKeyID becomes 2. Values up
		// to 3 write WEP slot 0 and leave nKeyID unchanged. Either copy stops at the buffer
		// length.
		if (this.nEncryption > WLanConfig.ENCRYPTION_WEP128) {
			for(int i = 0, len = Math.min(bytes.length, this.szWPAKeys.length); i<len; i++) {
				this.szWPAKeys[i] = bytes[i];
			}
			this.nKeyID = 2;
		} else {
			for(int i = 0, len = Math.min(bytes.length, this.szKeys[0].length); i<len; i++) {
				this.szKeys[0][i] = bytes[i];
			}
		}
		// Only the type value differs; the stored bytes are the UTF-8 text either way.
		this.nKeyType = hex ? HEX : ASCII;
	}

	public int getEncryption() {
		return this.nEncryption;
	}

	public boolean getKeyFlag() {
		return this.nKeyFlag != 0;
	}

	public String getSsid() {
		return StringUtil.GetUTFString(this.szSSID).trim();
	}

	public boolean isConnected() {
		return this.byConnectedFlag != 0;
	}

	// the device reports 0 for an enabled interface
	public boolean isEnabled() {
		return this.nEnable == 0;
	}

	public void setConnected(final boolean connected) {
		// byConnectedFlag is a byte, so the int is narrowed. isConnected reads any nonzero value
		// as true.
		this.byConnectedFlag = Integer.valueOf(connected ? 1 : 0).byteValue();
	}

	public void setEnabled(final boolean enabled) {
		// Inverted encoding matching isEnabled: true stores 0, false stores 1.
		this.nEnable = enabled ? 0 : 1;
	}

	public void setEncryption(final int nEncryption) {
		this.nEncryption = nEncryption;
	}

	/**
	 * Sets only the flag and leaves the key buffers as they are.
	 */
	public void setKeyFlag(final boolean nKeyFlag) {
		this.nKeyFlag = nKeyFlag ? 1 : 0;
	}
}
