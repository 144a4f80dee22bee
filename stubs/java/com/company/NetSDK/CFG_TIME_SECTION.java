// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: one time section of a day schedule.
package com.company.NetSDK;

public class CFG_TIME_SECTION {
    public int dwRecordMask;
    public int nBeginHour;
    public int nBeginMin;
    public int nBeginSec;
    public int nEndHour;
    public int nEndMin;
    public int nEndSec;
}
