// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: called when a sub-connection of a login is lost (kept, never called here).
package com.company.NetSDK;

public interface CB_fSubDisConnect {
}
