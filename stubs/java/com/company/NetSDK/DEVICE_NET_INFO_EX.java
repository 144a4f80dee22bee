// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: a device that answered a search.
package com.company.NetSDK;

public class DEVICE_NET_INFO_EX {
    public int iIPVersion;
    public int nPort;
    public byte[] szIP = new byte[64];
    public byte[] szDevName = new byte[64];
    public byte[] szDetailType = new byte[32];
    public byte[] szSerialNo = new byte[48];
}
