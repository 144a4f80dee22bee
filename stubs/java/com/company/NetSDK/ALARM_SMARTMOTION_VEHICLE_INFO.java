// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: smart motion (vehicle) event.
package com.company.NetSDK;

public class ALARM_SMARTMOTION_VEHICLE_INFO {
    public int nChannelID;
    public int nEventAction;
}
