// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: Wi-Fi config (GetDevConfig type 21).
package com.company.NetSDK;

public class SDKDEV_WLAN_INFO {
    public byte[] szSSID = new byte[36];
    public int nEnable;
    public int nLinkMode;
    public int nEncryption;
    public int nKeyType;
    public int nKeyID;
    public byte[][] szKeys = new byte[4][32];
    public int nKeyFlag;
    public byte[] szWPAKeys = new byte[128];
    public byte byConnectedFlag;
}
