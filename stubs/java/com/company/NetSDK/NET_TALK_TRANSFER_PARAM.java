// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: talk transfer parameters (SetDeviceMode type 11).
package com.company.NetSDK;

public class NET_TALK_TRANSFER_PARAM {
}
