// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: config "RecordMode" of a channel.
package com.company.NetSDK;

public class AV_CFG_RecordMode {
    public int nMode;
    public int nModeExtra1;
}
