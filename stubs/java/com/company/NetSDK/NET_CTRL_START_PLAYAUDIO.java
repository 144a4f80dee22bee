// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: play an audio file on the device (ControlDevice type 250).
package com.company.NetSDK;

public class NET_CTRL_START_PLAYAUDIO {
    public char[] szAudioPath = new char[260];
}
