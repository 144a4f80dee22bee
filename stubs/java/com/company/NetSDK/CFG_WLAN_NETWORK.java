// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: address settings of a Wi-Fi link.
package com.company.NetSDK;

public class CFG_WLAN_NETWORK {
    public byte[] szIPAddress = new byte[256];
}
