// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: one event of a push subscription and its channels.
package com.company.NetSDK;

public class NET_SUBSCRIBE_INFO {
    public int nCode;
    public int emSubCode;
    public int nChnNum;
    public int[] nIndexs = new int[512];
}
