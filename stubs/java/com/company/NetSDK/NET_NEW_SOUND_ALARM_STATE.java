// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: sound alarm event.
package com.company.NetSDK;

public class NET_NEW_SOUND_ALARM_STATE {
    public int channel;
    public int byState;
}
