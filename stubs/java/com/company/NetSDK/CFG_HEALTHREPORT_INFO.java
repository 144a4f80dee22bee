// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: periodic health mail.
package com.company.NetSDK;

public class CFG_HEALTHREPORT_INFO {
    public boolean bEnable;
    public int nInterval;
}
