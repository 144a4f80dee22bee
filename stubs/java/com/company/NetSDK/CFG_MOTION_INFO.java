// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: config "MotionDetect" of a channel.
package com.company.NetSDK;

public class CFG_MOTION_INFO {
    public boolean bEnable;
    public boolean abDetectRegion;
    public int nRegionCount;
    public CFG_MOTION_WINDOW[] stuRegion = Structs.array(CFG_MOTION_WINDOW.class, 4);
    public CFG_ALARM_MSG_HANDLE stuEventHandler = new CFG_ALARM_MSG_HANDLE();
    public CFG_TIME_SECTION[][] stuTimeSection = Structs.array(CFG_TIME_SECTION.class, 7, 6);
}
