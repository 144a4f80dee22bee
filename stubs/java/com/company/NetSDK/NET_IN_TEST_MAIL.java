// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: input of the test mail (ControlDeviceEx 65556).
package com.company.NetSDK;

public class NET_IN_TEST_MAIL {
}
