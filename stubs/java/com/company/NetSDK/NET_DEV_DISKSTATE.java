// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: state of one disk (sizes in MB).
package com.company.NetSDK;

public class NET_DEV_DISKSTATE {
    public int bDiskNum;
    public int dwStatus;
    public int dwVolume;
    public int dwFreeSpace;
}
