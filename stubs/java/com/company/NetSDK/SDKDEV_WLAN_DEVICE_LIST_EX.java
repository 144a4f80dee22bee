// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: the Wi-Fi networks the device sees (GetDevConfig type 22).
package com.company.NetSDK;

public class SDKDEV_WLAN_DEVICE_LIST_EX {
    public byte bWlanDevCount;
    public SDKDEV_WLAN_DEVICE_EX[] lstWlanDev = Structs.array(SDKDEV_WLAN_DEVICE_EX.class, 64);
}
