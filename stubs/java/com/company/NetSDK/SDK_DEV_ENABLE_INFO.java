// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: which functions the device has (QuerySystemInfo type 26).
package com.company.NetSDK;

public class SDK_DEV_ENABLE_INFO {
    public int[] IsFucEnable = new int[512];
}
