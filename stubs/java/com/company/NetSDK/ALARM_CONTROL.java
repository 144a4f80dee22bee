// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: one alarm output port: its index and state (0 on, 1 off, as the app reads it).
package com.company.NetSDK;

public class ALARM_CONTROL {
    public short index;
    public short state;
}
