// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: output of GetDevCaps 33: 1 on, 2 off.
package com.company.NetSDK;

public class NET_OUT_GET_COAXIAL_CONTROL_IO_STATUS {
    public int emWhiteLight;
    public int emSpeaker;
}
