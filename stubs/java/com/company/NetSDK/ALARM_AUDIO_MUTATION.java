// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: audio mutation event.
package com.company.NetSDK;

public class ALARM_AUDIO_MUTATION {
    public int nChannelID;
    public int dwAction;
}
