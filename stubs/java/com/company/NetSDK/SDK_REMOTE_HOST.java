// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: a server the device uses.
package com.company.NetSDK;

public class SDK_REMOTE_HOST {
    public byte byEnable;
    public byte[] sHostIPAddr = new byte[16];
    public short wHostPort;
}
