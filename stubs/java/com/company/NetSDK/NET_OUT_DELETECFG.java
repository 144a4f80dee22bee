// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: output of DelMobileSubscribe.
package com.company.NetSDK;

public class NET_OUT_DELETECFG {
}
