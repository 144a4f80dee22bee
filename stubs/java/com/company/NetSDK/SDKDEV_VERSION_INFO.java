// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: versions (QueryDevState type 15).
package com.company.NetSDK;

public class SDKDEV_VERSION_INFO {
    public byte[] szSoftWareVersion = new byte[128];
    public byte[] szDevSerialNo = new byte[48];
}
