// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: alarm input event.
package com.company.NetSDK;

public class ALARM_ALARM_INFO_EX2 {
    public int nChannelID;
    public int nAction;
}
