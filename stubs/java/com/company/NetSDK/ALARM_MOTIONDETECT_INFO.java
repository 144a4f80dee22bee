// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: motion detection event.
package com.company.NetSDK;

public class ALARM_MOTIONDETECT_INFO {
    public int nChannelID;
    public int nEventAction;
}
