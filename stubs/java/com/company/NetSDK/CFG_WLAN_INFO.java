// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: one Wi-Fi network of config "WLan".
package com.company.NetSDK;

public class CFG_WLAN_INFO {
    public byte[] szSSID = new byte[36];
    public boolean bEnable;
    public boolean bLinkEnable;
    public boolean bConnectEnable;
    public int nLinkMode;
    public int nKeyType;
    public int nKeyID;
    public boolean bKeyFlag;
    public int emAuthentication;
    public int nEncryption;
    public byte[][] szKeys = new byte[4][128];
    public CFG_WLAN_NETWORK stuNetwork = new CFG_WLAN_NETWORK();
}
