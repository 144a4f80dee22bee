// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: PTZ state (QueryDevState type 54): bAction 2 while a tour runs.
package com.company.NetSDK;

public class SDK_PTZ_LOCATION_INFO {
    public int bAction;
}
