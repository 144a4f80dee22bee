// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: intrusion event.
package com.company.NetSDK;

public class ALARM_EVENT_CROSSREGION_INFO {
    public int nChannelID;
    public int nEventAction;
}
