// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: input of ControlDeviceEx 65559 (light and siren).
package com.company.NetSDK;

public class NET_IN_CONTROL_COAXIAL_CONTROL_IO {
    public int nChannel;
    public int nInfoCount;
    public NET_COAXIAL_CONTROL_IO_INFO[] stInfo = Structs.array(NET_COAXIAL_CONTROL_IO_INFO.class, 8);
}
