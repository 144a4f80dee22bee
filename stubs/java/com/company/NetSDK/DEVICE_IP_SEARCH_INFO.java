// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: the addresses to ask in SearchDevicesByIPs.
package com.company.NetSDK;

public class DEVICE_IP_SEARCH_INFO {
    public int nIpNum;
    public byte[][] szIP = new byte[256][64];
}
