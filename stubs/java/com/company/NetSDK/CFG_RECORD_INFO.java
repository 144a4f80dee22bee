// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: config "Record" of a channel.
package com.company.NetSDK;

public class CFG_RECORD_INFO {
    public boolean bRedundancyEn;
    public int nPreRecTime;
    public int nStreamType;
    public CFG_TIME_SECTION[][] stuTimeSection = Structs.array(CFG_TIME_SECTION.class, 7, 6);
}
