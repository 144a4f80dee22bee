// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: talk parameters (SetDeviceMode type 9).
package com.company.NetSDK;

public class NET_TALK_EX {
}
