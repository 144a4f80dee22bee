/*
 * Time interval built from a NET_RECORDFILE_INFO. DateUtil.NET_TIME2Date converts its start and
 * end times for the Interval base, and the record itself stays attached as fileInfo.
 */
package de.quadato.dahua.types;

import com.company.NetSDK.NET_RECORDFILE_INFO;

import de.quadato.common.types.Interval;
import de.quadato.dahua.sdk.DateUtil;

public class RecordingInterval extends Interval {
    public static final int TYPE_GENERAL = 0;

    public static final int TYPE_ALARM = 1;

    public static final int TYPE_MOTION = 2;

    public static final int TYPE_CARD = 3;

    public static final int TYPE_IMAGE = 4;

    public NET_RECORDFILE_INFO fileInfo;

    public RecordingInterval(NET_RECORDFILE_INFO _fileInfo) {
        super(DateUtil.NET_TIME2Date(_fileInfo.starttime),
            DateUtil.NET_TIME2Date(_fileInfo.endtime));
        fileInfo = _fileInfo;
    }

    public NET_RECORDFILE_INFO getFileInfo() {
        return fileInfo;
    }

    public int getType() {
        return fileInfo.nRecordFileType;
    }

    /**
     * The TYPE_ constants are compared with nRecordFileType, so isAlarm holds only for type 1 and
     * isMotion only for type 2.
     */
    public boolean isAlarm() {
        return fileInfo.nRecordFileType == TYPE_ALARM;
    }

    public boolean isMotion() {
        return fileInfo.nRecordFileType == TYPE_MOTION;
    }
}
