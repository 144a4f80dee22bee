/*
 * Represents a Wi-Fi network with no encryption: it passes zero for both trailing superclass
 * constructor values and builds its settings from itself.
 */
package de.quadato.dahua.sdk;

import de.quadato.common.types.Open;

final class OpenNetwork extends DahuaWifiNetwork implements Open {
    private static final long serialVersionUID = -732607978334L;

    public OpenNetwork(final String ssid, final String bssid, final int signal, final int channel) {
        super(ssid, bssid, signal, channel, 0, 0);
    }

    @Override
    public WifiSettings getWifiSettings() {
        return new WifiSettings(this);
    }
}
