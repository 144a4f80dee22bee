/*
 * Represents a scanned WPA network that carries a pre-shared key. getWifiSettings passes it to the
 * WifiSettings constructor, which takes its Psk branch and reads the key through getPsk.
 */
package de.quadato.dahua.sdk;

import de.quadato.common.types.Psk;
import de.quadato.common.types.Wpa;
import de.quadato.common.util.MiscUtil;

final class WPANetwork extends DahuaWifiNetwork implements Wpa, Psk {
	private static final long serialVersionUID = 656854354354544875L;
	private String psk;
	private final int version;

	public WPANetwork(final String bssid, final String ssid, final int authentication, final int encryption, final int version) {
		// Version 2 passes 4 as the fifth argument; any other version passes 2.
		super(bssid, ssid, authentication, encryption, version == 2 ? 4 : 2, authentication);
		this.version = version;
		// Starts empty so getPsk returns a non-null string before setPsk is called.
		psk = "";
	}

	@Override
	public WifiSettings getWifiSettings() {
		return new WifiSettings(this);
	}

	@Override
	public String getPsk() {
		return psk;
	}

	@Override
	public int getWpaVersion() {
		return 0;
	}

	@Override
	public void setPsk(final String value) {
		psk = MiscUtil.GetValueOrDefault(value, "");
	}
}
