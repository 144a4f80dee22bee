/*
 * Base type for WLAN entries reported by the device, built either from an SDK CFG_WLAN_INFO
 * structure or from a delimited text line. Both factories map the numeric authentication code to
 * an open, WEP or WPA subclass. For codes 0, 12 and 1 the encryption code also picks 64 or 128 as
 * the WEP argument, and WPA gets a last argument of 1 or 2. The raw codes are kept, and
 * getEncryptionString reads the authentication code. The SDK path also fills the IP, the
 * connection state and the key, while the text path keeps the source line for toString. Two
 * entries are equal if they are the same object or share a non-null MAC.
 */
package de.quadato.dahua.sdk;

import com.company.NetSDK.CFG_WLAN_INFO;

import de.quadato.common.Strings;
import de.quadato.common.types.Psk;
import de.quadato.common.types.Wep;
import de.quadato.common.types.Wifi;
import de.quadato.common.util.StringUtil;
import de.quadato.dahua.R;

import java.io.Serializable;

public abstract class DahuaWifiNetwork implements Wifi, Serializable {
    private static final long serialVersionUID = 26428526L;
    public final String mac;
    public final String ssid;
    public final int authentification;
    public final int encryption;
    private final int originalEncryptionValue;
    private final int originalAuthValue;
    public String ip;
    public String connectionState;
    /**
     * Set only by CreateFromString when its switch yields a network; otherwise it stays null.
     */
    private String originalString;

    public DahuaWifiNetwork(String ssid, String mac, int originalEncryptionValue, int originalAuthValue, int authentification, int encryption) {
        this.ssid = ssid;
        this.mac = mac;
        this.authentification = authentification;
        this.encryption = encryption;
        this.originalEncryptionValue = originalEncryptionValue;
        this.originalAuthValue = originalAuthValue;
    }

    /**
     * Returns null when wlanInfo or its SSID is null. It also returns null when auth 0, 12 or 1
     * meets an encryption code with no case, for example auth 1 with encryption 0. The MAC is
     * always passed as null here.
     */
    public static DahuaWifiNetwork CreateFromCfgWlanInfo(CFG_WLAN_INFO wlanInfo, String connectionState) {
        DahuaWifiNetwork network = null;
        if (wlanInfo != null && wlanInfo.szSSID != null) {
            // trim removes leading and trailing characters up to U+0020, which includes NUL
            // characters.
            final String SSID = new String(wlanInfo.szSSID).trim();
            final int emAuthentication = wlanInfo.emAuthentication;
            final int encryption = wlanInfo.nEncryption;
            // Only the first key slot is read, and it is used only if the network turns out to be
            // encrypted.
            final String password = StringUtil.GetUTFString(wlanInfo.szKeys[0]).trim();

            // For auth 0 and 12: encryption 0 gives an open network, 1 or 2 gives WEP 64, 3 or 4
            // gives WEP 128, and any other value leaves network null.
            switch (emAuthentication) {
                case 0:
                case 12:
                    switch (encryption) {
                        case 0:
                            network = new OpenNetwork(SSID, null, encryption, emAuthentication);
                            break;
                        case 1:
                        case 2:
                            network = new WEPNetwork(SSID, null, encryption, emAuthentication, 64);
                            break;
                        case 3:
                        case 4:
                            network = new WEPNetwork(SSID, null, encryption, emAuthentication, 128);
                    }
                    break;
                // For auth 1, only encryption 2 (WEP 64) and 3 or 4 (WEP 128) produce a network.
                case 1:
                    switch (encryption) {
                        case 2:
                            network = new WEPNetwork(SSID, null, encryption, emAuthentication, 64);
                            break;
                        case 3:
                        case 4:
                            network = new WEPNetwork(SSID, null, encryption, emAuthentication, 128);
                    }
                    break;
                // These auth codes give WPA with argument 1 whatever the encryption code.
                case 2:
                case 3:
                case 9:
                    network = new WPANetwork(SSID, null, encryption, emAuthentication, 1);
                    break;
                // These auth codes give WPA with argument 2 whatever the encryption code.
                case 4:
                case 5:
                case 7:
                case 8:
                case 10:
                case 11:
                    network = new WPANetwork(SSID, null, encryption, emAuthentication, 2);
                    break;
                // Auth codes with no case, such as 6, 13 or negative values, give an open network.
                default:
                    if (SSID != null) {
                        network = new OpenNetwork(SSID, null, encryption, emAuthentication);
                    }
            }

            if (network != null) {
                network.ip = new String(wlanInfo.stuNetwork.szIPAddress).trim();

                if (!StringUtil.IsNullOrEmpty(connectionState)) {
                    // "Connected" and "Disconn" are replaced by localized resource texts, and any
                    // other non-empty state is stored as is. A null or empty state leaves
                    // connectionState null.
                    switch (connectionState) {
                        case "Connected":
                            network.connectionState = Strings.Get(R.string.wifi_con);
                        break;
                        case "Disconn":
                            network.connectionState = Strings.Get(R.string.wifi_discon);
                        break;
                        default:
                            // just copy connectionState
                            network.connectionState = connectionState;
                    }
                }

                // isEncrypted checks the encryption field. The Psk check comes first, so a class
                // that is both Psk and Wep gets only the PSK; a WEP key goes into key 1, with key
                // index 0 as default.
                if (network.isEncrypted()) {
                    if (network instanceof Psk) {
                        ((Psk) network).setPsk(password);
                    }
                    else if (network instanceof Wep) {
                        ((Wep) network).setWepKey1(password);
                        ((Wep) network).setDefaultKey(0);
                    }

                }
            }
        }
        return network;
    }

    /**
     * Requires at least five fields: fewer throws ArrayIndexOutOfBoundsException, and null text
     * throws NullPointerException. Field 2 is not read. For example, "Home+aa:bb;x;4;2" splits
     * into [Home, aa:bb, x, 4, 2], and auth 4 gives WPA with argument 2.
     */
    public static DahuaWifiNetwork CreateFromString(String creationText) {
        // Fields are separated by ';' or '+': SSID; MAC; ...; authentication; encryption
        final String[] wlanInfo = creationText.replace('+', ';').split(";");

        final String ssid = wlanInfo[0].trim();
        final String mac = wlanInfo[1].trim();

        // If the fallbacks 12 and 8 are used, auth 12 with encryption 8 matches no inner case.
        // Network then stays null in the switch, and the last line returns an OpenNetwork.
        final int originalAuthValue = StringUtil.TryParse(wlanInfo[3].trim(), 12);
        final int originalEncryptionValue = StringUtil.TryParse(wlanInfo[4].trim(), 8);

        DahuaWifiNetwork network = null;

        switch (originalAuthValue) {
            case 0:
            case 12:
                switch (originalEncryptionValue) {
                    case 0:
                        network = new OpenNetwork(ssid, mac, originalEncryptionValue, originalAuthValue);
                        break;
                    case 1:
                    case 2:
                        network = new WEPNetwork(ssid, mac, originalEncryptionValue, originalAuthValue, 64);
                        break;
                    case 3:
                    case 4:
                        network = new WEPNetwork(ssid, mac, originalEncryptionValue, originalAuthValue, 128);
                }
                break;
            case 1:
                switch (originalEncryptionValue) {
                    case 2:
                        network = new WEPNetwork(ssid, mac, originalEncryptionValue, originalAuthValue, 64);
                        break;
                    case 3:
                    case 4:
                        network = new WEPNetwork(ssid, mac, originalEncryptionValue, originalAuthValue, 128);
                }
                break;
            case 2:
            case 3:
            case 9:
                network = new WPANetwork(ssid, mac, originalEncryptionValue, originalAuthValue, 1);
                break;
            case 4:
            case 5:
            case 7:
            case 8:
            case 10:
            case 11:
                network = new WPANetwork(ssid, mac, originalEncryptionValue, originalAuthValue, 2);
                break;
            default:
                network = new OpenNetwork(ssid, mac, originalEncryptionValue, originalAuthValue);
        }

        if (network != null) {
            network.originalString = creationText;
        }

        // The OpenNetwork built here has no originalString, so its toString returns null.
        return (network != null) ? network : new OpenNetwork(ssid, mac, originalEncryptionValue, originalAuthValue);
    }

    @Override
    public boolean equals(final Object object) {
        if (object == null) {
            return false;
        }
        // Object.equals is identity, so any other Wifi is equal only through a matching non-null
        // MAC. Networks from CreateFromCfgWlanInfo have a null MAC, so they equal only themselves.
        if (super.equals(object)) {
            return true;
        } else if (object instanceof Wifi) {
            return mac != null && mac.equals(((Wifi) object).getMAC());
        } else {
            return false;
        }
    }

    @Override
    public String getConnectionState() {
        // The stored state is returned unchanged; the lookups in the switch below do not alter it.
        if (connectionState == null) {
            return null;
        }
        switch (connectionState) {
            case "Connected":
                Strings.Get(R.string.wifi_con);
                // fall through
            case "Disconn":
                Strings.Get(R.string.wifi_discon);
                break;
        }
        return connectionState;
    }

    @Override
    public String getEncryptionString() {
        // Only the stored auth code is used: 0 none, 1 WEP, 2, 3 or 11 WPA, 4 or 5 WPA2, and 7, 8
        // or 9 mixed. Any other code, including 6, 10 and 12, gives the unknown text.
        switch (originalAuthValue) {
            case 0:
                return Strings.Get(R.string.wifi_none);
            case 1:
                return Strings.Get(R.string.wifi_wep);
            case 2:
            case 3:
            case 11:
                return Strings.Get(R.string.wifi_wpa);
            case 4:
            case 5:
                return Strings.Get(R.string.wifi_wpa2);
            case 7:
            case 8:
            case 9:
                return Strings.Get(R.string.wifi_wpa_wpa2);
        }

        return Strings.Get(R.string.wifi_unknown);

    }

    @Override
    public Wifi createFromString(String creationText) {
        return CreateFromString(creationText);
    }

    public final int getAuthentification() {
        return authentification;
    }

    public final int getEncryption() {
        return encryption;
    }

    @Override
    public String getIP() {
        return ip;
    }

    @Override
    public String getMAC() {
        return mac;
    }

    public final int getOriginalAuthValue() {
        return originalAuthValue;
    }

    public final int getOriginalEncryptionValue() {
        return originalEncryptionValue;
    }

    @Override
    public String getSSID() {
        return ssid;
    }

    @Override
    public abstract WifiSettings getWifiSettings();

    @Override
    public final boolean isEncrypted() {
        // Compares the encryption field, which comes from the constructor's last argument, not
        // originalEncryptionValue.
        return encryption > 0;
    }

    @Override
    public String toString() {
        // Returns null unless the network came from CreateFromString with a matched code.
        return originalString;
    }
}
