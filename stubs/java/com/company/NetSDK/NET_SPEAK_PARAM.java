// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: speaker parameters of a talk (SetDeviceMode type 7).
package com.company.NetSDK;

public class NET_SPEAK_PARAM {
    public int nMode;
    public int nSpeakerChannel;
}
