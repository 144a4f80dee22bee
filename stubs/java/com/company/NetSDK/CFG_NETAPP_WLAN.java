// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: config "WLan".
package com.company.NetSDK;

public class CFG_NETAPP_WLAN {
    public CFG_WLAN_INFO[] stuWlanInfo = Structs.array(CFG_WLAN_INFO.class, 8);
}
