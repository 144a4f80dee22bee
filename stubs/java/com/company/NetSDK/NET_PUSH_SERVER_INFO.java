// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: the push server a subscription names.
package com.company.NetSDK;

public class NET_PUSH_SERVER_INFO {
    public byte[] szAddress = new byte[128];
    public int nPort;
}
