/*
 * Extends the SDK's record-file info with a list of event codes, created either empty or from an
 * IVS media-file result. The IVS constructor copies times, channel, cluster, hint, drive, stream
 * and size. It sets the record type from the media type and from the event codes 285 and 336
 * (alarm) and 284 (motion). Equality compares channel, stream type, start and end times and size;
 * the hash uses a subset of these fields, so equal records share a hash.
 */
package de.quadato.dahua.sdk;

import androidx.annotation.NonNull;

import com.company.NetSDK.MEDIAFILE_IVS_EVENT_INFO;
import com.company.NetSDK.NET_RECORDFILE_INFO;

import de.quadato.common.util.StringUtil;

import java.util.Locale;
import java.util.Objects;

/**
 * Holds the info of a recorded file.
 */
public class FileRecord extends NET_RECORDFILE_INFO {
    private final String TAG = FileRecord.class.getSimpleName();
    public boolean supportsIVSEvents;

    /**
     * The default array holds 256 entries; the IVS constructor replaces it with the SDK's array.
     */
    public int[] nEventList = new int[256];
    public int nEventCount = 0;

    public int[] getnEventList() {
        return nEventList;
    }

    public int getnEventCount() {
        return nEventCount;
    }

    public FileRecord() {
        super();
        supportsIVSEvents = false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof FileRecord)) {
            return false;
        }

        FileRecord data = (FileRecord) o;
        return this.ch == data.ch &&
               this.bRecType == data.bRecType &&
                new DahuaTime(this.starttime).equals(data.starttime) &&
                new DahuaTime(this.endtime).equals(data.endtime) &&
               this.size == data.size;
    }

    @Override
    public int hashCode() {
        return Objects.hash(ch, bRecType, size);
    }

    @Override
    @NonNull
    public String toString() {
        // <TAG> Channel <ch>, <day>.<month>. <start time> - <end time>, <Mainstream/Substream>
        return String.format(Locale.ROOT, "%s Channel %s, %d.%d. %02d:%02d:%02d - %02d:%02d:%02d, %s", this.TAG, ch +1, starttime.dwDay, starttime.dwMonth,
                starttime.dwHour, starttime.dwMinute, starttime.dwSecond, endtime.dwHour, endtime.dwMinute, endtime.dwSecond, (this.bRecType == 0) ? "Mainstream" : "Substream");
    }

    public FileRecord(MEDIAFILE_IVS_EVENT_INFO ivsInfo) {
        supportsIVSEvents = true;
        super.starttime = ivsInfo.stuStartTime;
        super.endtime = ivsInfo.stuEndTime;

        super.ch = ivsInfo.nChannelID;
        super.startcluster = ivsInfo.nCluster;
        super.bHint = (byte) ivsInfo.nHint;
        super.driveno = ivsInfo.nDriveNo;
        // Stream 1 becomes 0, which toString shows as "Mainstream"; any other value is shown as
        // "Substream".
        super.bRecType = (byte) (ivsInfo.nVideoStream - 1);
        // Integer division turns bytes into whole KB, so 5000 bytes becomes 4.
        super.size = ivsInfo.nFileLength / 1024;

        // nMediaType 1 marks a picture
        final boolean alarmTriggered =
                containsEvent(ivsInfo.nEventLists, ivsInfo.nEventCount, 285)
                        || containsEvent(ivsInfo.nEventLists, ivsInfo.nEventCount, 336);
        final boolean motionTriggered = containsEvent(ivsInfo.nEventLists, ivsInfo.nEventCount, 284);

        // The checks run in order: a picture gives 4 even if alarm events are present, then alarm
        // gives 1, motion gives 2, and anything else gives 0.
        if (ivsInfo.nMediaType == 1) {
            super.nRecordFileType = 4;
        } else if (alarmTriggered) {
            super.nRecordFileType = 1;
        } else if (motionTriggered) {
            super.nRecordFileType = 2;
        }
        else {
            super.nRecordFileType = 0;
        }

        String path = StringUtil.GetUTFString(ivsInfo.szFilePath).trim();

        // A path longer than filename is cut to its length; characters past the path's end keep
        // their previous values.
        System.arraycopy(path.toCharArray(), 0, super.filename, 0, Math.min(path.length(), super.filename.length));

        nEventCount = ivsInfo.nEventCount;
        // The field now refers to the same array object as ivsInfo.nEventLists.
        nEventList = ivsInfo.nEventLists;
    }


    public boolean hasEvent(int eventType) {
        return containsEvent(nEventList, nEventCount, eventType);
    }

    public boolean hasAlarmEvent() {
        return containsEvent(nEventList, nEventCount, 285)
                || containsEvent(nEventList, nEventCount, 336);
    }

    public boolean hasMotionEvent() {
        return containsEvent(nEventList, nEventCount, 284);
    }

    /**
     * Only the first sizeReadDyn entries are scanned. A count of zero or less returns false, and a
     * count larger than the array throws ArrayIndexOutOfBoundsException.
     */
    public static boolean containsEvent(int[] array, int sizeReadDyn, int needle) {
        for (int i = 0; i < sizeReadDyn; i++) {
            if (array[i] == needle) {
                return true;
            }
        }
        return false;
    }


    public boolean isSnapshot() {
        // True for records that the IVS constructor marked as pictures.
        return nRecordFileType == 4;
    }

    public boolean supportsIVSEvents() {
        return supportsIVSEvents;
    }
}
