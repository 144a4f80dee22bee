// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: output of ControlDeviceEx 65559.
package com.company.NetSDK;

public class NET_OUT_CONTROL_COAXIAL_CONTROL_IO {
}
