// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: factory reset of the configs named in szCfgNames, joined by "&&".
package com.company.NetSDK;

public class NET_CTRL_RESTORE_DEFAULT {
    public String szCfgNames;
}
