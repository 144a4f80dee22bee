// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: input of GetDevCaps 33.
package com.company.NetSDK;

public class NET_IN_GET_COAXIAL_CONTROL_IO_STATUS {
    public int nChannel;
}
