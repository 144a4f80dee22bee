// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: disks of a device (QueryDevState type 4).
package com.company.NetSDK;

public class SDK_HARDDISK_STATE {
    public int dwDiskNum;
    public NET_DEV_DISKSTATE[] stDisks = Structs.array(NET_DEV_DISKSTATE.class, 32);
}
