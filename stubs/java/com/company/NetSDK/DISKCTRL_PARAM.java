// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: disk control (ControlDevice type 103).
package com.company.NetSDK;

public class DISKCTRL_PARAM {
    public int ctrlType;
    public int nIndex;
    public NET_DEV_DISKSTATE stuDisk = new NET_DEV_DISKSTATE();
}
