// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: audio formats for talking (QueryDevState type 9).
package com.company.NetSDK;

public class SDKDEV_TALKFORMAT_LIST {
    public int nSupportNum;
    public SDKDEV_TALKDECODE_INFO[] type = Structs.array(SDKDEV_TALKDECODE_INFO.class, 64);
}
