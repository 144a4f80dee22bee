// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: factory reset except some configs.
package com.company.NetSDK;

public class NET_CTRL_RESTORE_EXCEPT {
}
