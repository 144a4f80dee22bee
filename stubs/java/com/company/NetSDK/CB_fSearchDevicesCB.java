// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: receives each device that answers a search.
package com.company.NetSDK;

public interface CB_fSearchDevicesCB {
    void invoke(DEVICE_NET_INFO_EX pDevNetInfo);
}
