// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: alarm capabilities ("alarm.getAlarmCaps").
package com.company.NetSDK;

public class CFG_CAP_ALARM_INFO {
    public boolean bFlashLight;
}
