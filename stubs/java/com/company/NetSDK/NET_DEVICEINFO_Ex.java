// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: device info of LoginEx2.
package com.company.NetSDK;

public class NET_DEVICEINFO_Ex {
    public int nChanNum;
    public int nDiskNum;
}
