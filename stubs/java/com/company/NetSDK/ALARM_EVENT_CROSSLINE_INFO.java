// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: tripwire event.
package com.company.NetSDK;

public class ALARM_EVENT_CROSSLINE_INFO {
    public int nChannelID;
    public int nEventAction;
}
