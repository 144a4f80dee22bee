/*
 * Turns a NetSDK recording-file record into a RecordingInterval that spans the file's start and
 * end times, typed by its record type and colored by that type.
 */
package de.quadato.dahua.types;

import androidx.annotation.ColorInt;

import com.company.NetSDK.NET_RECORDFILE_INFO;

import de.quadato.common.types.RecordingInterval;
import de.quadato.dahua.sdk.DateUtil;

public class DahuaRecordingInterval extends RecordingInterval {

    public static final int TYPE_GENERAL = 0;
    public static final int TYPE_ALARM = 1;
    public static final int TYPE_MOTION = 2;
    public static final int TYPE_CARD = 3;
    public static final int TYPE_IMAGE = 4;

    /**
     * ARGB colors with alpha 0xa0. They are public and static, so changing one recolors every
     * interval on its next getColor call.
     */
    @ColorInt
    public static int alarmColor = 0xa0ff2600;
    @ColorInt
    public static int motionColor = 0xa0fff200;
    @ColorInt
    public static int defaultColor = 0xa0009b34;
    @ColorInt
    public static int snapshotColor = 0xa06bb8e0;

    @ColorInt
    public static int GetColor(final int type) {
        // TYPE_GENERAL, TYPE_CARD and any unlisted type all fall back to defaultColor.
        return switch (type) {
            case TYPE_ALARM -> alarmColor;
            case TYPE_MOTION -> motionColor;
            case TYPE_IMAGE -> snapshotColor;
            default -> defaultColor;
        };
    }

    public final NET_RECORDFILE_INFO fileInfo;

    public DahuaRecordingInterval(final NET_RECORDFILE_INFO fileInfo) {
        // Both times go through DateUtil.NET_TIME2Date and Date.getTime, which gives epoch
        // milliseconds.
        super(DateUtil.NET_TIME2Date(fileInfo.starttime).getTime(), DateUtil.NET_TIME2Date(fileInfo.endtime).getTime());
        this.fileInfo = fileInfo;
        // nRecordFileType is stored as is. A value outside the five constants gets defaultColor
        // and fails every is* test.
        setType(fileInfo.nRecordFileType);
    }

    @ColorInt
    @Override
    public int getColor() {
        return GetColor(getType());
    }

    public NET_RECORDFILE_INFO getFileInfo() {
        return fileInfo;
    }

    public boolean isAlarm() {
        return getType() == TYPE_ALARM;
    }

    public boolean isMotion() {
        return getType() == TYPE_MOTION;
    }

    @Override
    public boolean isSnapshot() {
        return getType() == TYPE_IMAGE;
    }
}
