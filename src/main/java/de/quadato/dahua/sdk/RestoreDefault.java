/*
 * Flags for the areas of device configuration that a restore to defaults can cover. Each flag is
 * one bit, so several combine into a single int mask.
 */
package de.quadato.dahua.sdk;

import de.quadato.common.util.CollectionsUtil;

public enum RestoreDefault {
    COMMON(0x01),
    CODING(0x02),
    VIDEO(0x04),
    COMM(0x08),
    NETWORK(0x10),
    ALARM(0x20),
    VIDEODETECT(0x40),
    PTZ(0x80),
    OUTPUTMODE(0x100),
    CHANNELNAME(0x200),
    VIDEOINOPTIONS(0x400),
    CPS(0x800),
    INTELLIGENT(0x1000),
    REMOTEDEVICE(0x2000),
    DECODERVIDEOOUT(0x4000),
    LINKMODE(0x8000),
    COMPOSITE(0x10000),
    /**
     * 0x80000000 sets the int sign bit, so ALL's value is negative.
     */
    ALL(0x80000000);

    public final int value;

    RestoreDefault(int value) {
        this.value = value;
    }

    /**
     * ORs the distinct flags together; null or no arguments give 0. For example, By(COMMON, VIDEO)
     * is 0x05.
     */
    public static int By(RestoreDefault ... rds) {
        int rtn = 0;
        if (rds != null) {
            for (RestoreDefault rd : CollectionsUtil.Distinct(rds)) {
                rtn |= rd.value;
            }
        }
        return rtn;
    }
}
