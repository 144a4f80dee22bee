// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: which days of a month hold records: flag[d - 1] != 0.
package com.company.NetSDK;

public class NET_RECORD_STATUS {
    public byte[] flag = new byte[32];
}
