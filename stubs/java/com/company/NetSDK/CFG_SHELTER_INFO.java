// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: config "BlindDetect" of a channel.
package com.company.NetSDK;

public class CFG_SHELTER_INFO {
    public boolean bEnable;
    public CFG_ALARM_MSG_HANDLE stuEventHandler = new CFG_ALARM_MSG_HANDLE();
    public CFG_TIME_SECTION[][] stuTimeSection = Structs.array(CFG_TIME_SECTION.class, 7, 6);
}
