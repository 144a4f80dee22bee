// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: audio intensity event.
package com.company.NetSDK;

public class DEV_EVENT_AUDIO_INTENSITY_INFO {
    public int nChannelID;
    public int nAction;
}
