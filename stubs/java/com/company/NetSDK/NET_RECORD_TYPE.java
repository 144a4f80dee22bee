// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: stream of a playback (SetDeviceMode type 8).
package com.company.NetSDK;

public class NET_RECORD_TYPE {
}
