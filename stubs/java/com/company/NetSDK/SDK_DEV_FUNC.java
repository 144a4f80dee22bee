// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: indices into SDK_DEV_ENABLE_INFO.IsFucEnable.
package com.company.NetSDK;

public class SDK_DEV_FUNC {
    public static final int EN_SCHEDULE = 7;
    public static final int EN_VIDEO_MATRIX = 22;
    public static final int EN_MULTIASSIOPTION = 23;
    public static final int EN_PLAYBACK_SPEED_CTRL = 36;
}
