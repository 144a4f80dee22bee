/*
 * A WEP-secured Wi-Fi network, holding four key strings, the key length in bits, and which key,
 * clamped to 1–4, is the default.
 */
package de.quadato.dahua.sdk;

import de.quadato.common.types.Wep;

final class WEPNetwork extends DahuaWifiNetwork implements Wep {

    private static final long serialVersionUID = 89623036831L;

    /**
     * Starts at 1, the lower bound that setDefaultKey enforces.
     */
    private int defaultKey = 1;
    private final int bits;
    private String wepKey1;
    private String wepKey2;
    private String wepKey3;
    private String wepKey4;

    public WEPNetwork(String ssid, String password, int encryption,
                      int security, int bits) {
        // The last superclass argument depends only on bits: 128 passes 3, and any other length
        // passes 2.
        super(ssid, password, encryption, security, 1,
                (bits == 128) ? 3 : 2);
        this.bits = bits;
    }

    @Override
    public String getStringWepKey(int i) {
        // Indices 1 to 4 return the stored key, which is null until its setter runs. Any other
        // index returns an empty string instead.
        switch (i) {
            case 1:
                return getWepKey1();
            case 2:
                return getWepKey2();
            case 3:
                return getWepKey3();
            case 4:
                return getWepKey4();
            default:
                return "";
        }
    }

    @Override
    public WifiSettings getWifiSettings() {
        // Builds a new WifiSettings from this network on every call.
        return new WifiSettings(this);
    }

    @Override
    public int getBits() {
        return bits;
    }

    @Override
    public int getDefaultKey() {
        return defaultKey;
    }

    @Override
    public String getWepKey1() {
        return wepKey1;
    }

    @Override
    public String getWepKey2() {
        return wepKey2;
    }

    @Override
    public String getWepKey3() {
        return wepKey3;
    }

    @Override
    public String getWepKey4() {
        return wepKey4;
    }

    @Override
    public void setDefaultKey(int defaultKey) {
        // Clamps into 1–4: 0 becomes 1, 7 becomes 4, and 3 stays 3.
        defaultKey = (defaultKey < 1) ? 1 : defaultKey;
        defaultKey = (defaultKey > 4) ? 4 : defaultKey;
        this.defaultKey = defaultKey;
    }

    @Override
    public void setWepKey1(String wepKey1) {
        this.wepKey1 = wepKey1;
    }

    @Override
    public void setWepKey2(String wepKey2) {
        this.wepKey2 = wepKey2;
    }

    @Override
    public void setWepKey3(String wepKey3) {
        this.wepKey3 = wepKey3;
    }

    @Override
    public void setWepKey4(String wepKey4) {
        this.wepKey4 = wepKey4;
    }
}
