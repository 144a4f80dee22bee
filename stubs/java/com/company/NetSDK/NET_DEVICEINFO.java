// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: device info of Login and LoginEx.
package com.company.NetSDK;

public class NET_DEVICEINFO {
}
