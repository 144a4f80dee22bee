// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: one PTZ action linked to an event.
package com.company.NetSDK;

public class CFG_PTZ_LINK_EX {
    public int emType;
    public int nParam1;
}
