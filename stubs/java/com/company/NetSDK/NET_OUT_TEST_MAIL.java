// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: output of the test mail.
package com.company.NetSDK;

public class NET_OUT_TEST_MAIL {
}
