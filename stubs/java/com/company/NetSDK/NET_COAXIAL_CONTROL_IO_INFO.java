// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: one switch of the camera: type 1 white light, 2 siren; switch 1 on, 2 off.
package com.company.NetSDK;

public class NET_COAXIAL_CONTROL_IO_INFO {
    public int emType;
    public int emSwicth;
    public int emMode;
}
