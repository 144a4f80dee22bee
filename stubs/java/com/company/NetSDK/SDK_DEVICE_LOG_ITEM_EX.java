// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: one device log entry.
package com.company.NetSDK;

public class SDK_DEVICE_LOG_ITEM_EX {
    public SDKDEVTIME stuOperateTime = new SDKDEVTIME();
    public byte[] szOperator = new byte[64];
    public byte[] szOperation = new byte[64];
    public byte[] szDetailContext = new byte[1024];
}
