// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: one motion detection region: a grid of rows x columns.
package com.company.NetSDK;

public class CFG_MOTION_WINDOW {
    public int nMotionRow;
    public int nMotionCol;
    public int nSenseLevel;
    public int nThreshold;
    public byte[][] byRegion = new byte[18][22];
}
