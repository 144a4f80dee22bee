// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: alarm input signal event.
package com.company.NetSDK;

public class ALARM_INPUT_SOURCE_SIGNAL_INFO {
    public int nChannelID;
    public int nAction;
}
