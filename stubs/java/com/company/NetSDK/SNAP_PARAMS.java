// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: a snapshot request.
package com.company.NetSDK;

public class SNAP_PARAMS {
    public int Channel;
    public int Quality;
    public int ImageSize;
    public int mode;
    public int InterSnap;
    public int CmdSerial;
}
