// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: what an event sets off.
package com.company.NetSDK;

public class CFG_ALARM_MSG_HANDLE {
    public boolean abLogEnable;
    public boolean bLogEnable;
    public boolean bBeepEnable;
    public boolean bMessageEnable;
    public boolean bMailEnable;
    public boolean bSnapshotEn;
    public boolean bRecordEnable;
    public boolean abAlarmOutEn;
    public boolean bAlarmOutEn;
    public boolean bPtzLinkEn;
    public int nRecordLatch;
    public int nAlarmOutLatch;
    public int nEventLatch;
    public int[] dwRecordMask = new int[16];
    public int[] dwAlarmOutMask = new int[16];
    public CFG_PTZ_LINK_EX[] stuPtzLinkEx = Structs.array(CFG_PTZ_LINK_EX.class, 16);
}
