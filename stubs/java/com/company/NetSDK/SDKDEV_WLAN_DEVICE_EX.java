// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: a Wi-Fi network the device sees.
package com.company.NetSDK;

public class SDKDEV_WLAN_DEVICE_EX {
    public byte[] szSSID = new byte[36];
    public byte[] szMacAddr = new byte[18];
    public byte byLinkQuality;
    public byte byAuthMode;
    public byte byEncrAlgr;
}
