/*
 * Extends a recording file entry so that a list of search results can also hold placeholder
 * entries, which stand for more time to search before or after the found files. createForward and
 * createBackward build a placeholder: they mark its direction in ch and set a limit on the start
 * day. updateCurrent then moves the search position, works out how many whole hours remain before
 * that limit, and caps expandInterval to that count. The comparator puts backward placeholders
 * first and forward ones last, with real files between them ordered by start time and then end
 * time.
 */
package de.quadato.dahua.fragments.ipc.recordings;

import androidx.annotation.Nullable;

import de.quadato.common.types.TimeSpan;
import de.quadato.dahua.sdk.DahuaTime;
import de.quadato.dahua.sdk.FileRecord;

import java.util.Comparator;

// ch holds Integer.MIN_VALUE / Integer.MAX_VALUE to mark placeholder entries instead of a channel
class RecordFileResult extends FileRecord {
    public static final RecordFileResult EMPTY = RecordFileResult.createEmpty();
    /**
     * Added to a date-only time to give the forward limit, the last second of the start day.
     */
    public static final TimeSpan END_OF_DAY = new TimeSpan(23, 59, 59);
    public static final Comparator<? super RecordFileResult> COMPARATOR = new RecordFileResultComparator();

    /**
     * Both values stay -1 whenever no hours are available; updateCurrent sets them from the
     * distance to the limit.
     */
    private int availableHours = -1;
    private int expandInterval = -1;

    @Nullable
    private DahuaTime current = null;
    /**
     * Only the direction constructor sets this; plain and copied entries keep it null.
     */
    private final DahuaTime limit;

    public RecordFileResult() {
        super();
        this.limit = null;
    }

    public static RecordFileResult copyFrom(final FileRecord other) {
        // Copies each field of a plain record. Start and end times get new DahuaTime objects, and
        // filename is copied into the array the new entry already owns, up to that array's length.
        final RecordFileResult ret = new RecordFileResult();
        ret.ch = other.ch;
        System.arraycopy(other.filename, 0, ret.filename, 0, ret.filename.length);
        ret.size = other.size;
        ret.starttime = new DahuaTime(other.starttime);
        ret.endtime = new DahuaTime(other.endtime);
        ret.driveno = other.driveno;
        ret.startcluster = other.startcluster;
        ret.nRecordFileType = other.nRecordFileType;
        ret.bImportantRecID = other.bImportantRecID;
        ret.bHint = other.bHint;
        ret.bRecType = other.bRecType;
        ret.nEventCount = other.getnEventCount();
        ret.nEventList = other.getnEventList();
        ret.supportsIVSEvents = other.supportsIVSEvents();
        return ret;
    }

    public boolean hasReachedLimit() {
        // A backward placeholder reports true while current is after the limit, and a forward one
        // while current is before it; with no current position the result is false.
        if (null != this.current) {
            if (this.isBackward()) {
                return current.isAfter(limit);
            } else {
                return current.isBefore(limit);
            }
        }
        return false;
    }

    public void updateCurrent(@Nullable final DahuaTime current) {
        // A null argument leaves every field unchanged; otherwise current is replaced by a clone,
        // so later changes to the caller's object do not move it.
        if (null != current) {
            this.current = DahuaTime.Clone(current);
            if (this.hasReachedLimit()) {
                final TimeSpan diff;
                // Backward subtracts the limit from current and forward does the reverse, so diff
                // is the time left until the limit either way.
                if (this.ch == Integer.MIN_VALUE) {
                    diff = this.current.substract(limit);
                } else {
                    diff = this.limit.substract(this.current);
                }
                // Whole hours left, minus one when the minute part is not positive. Backward from
                // 05:30 to midnight gives 5, and from 05:00 gives 4; forward from 22:15 to
                // 23:59:59 gives 1.
                this.availableHours = diff.getHours();
                if (0 >= diff.getMinutes()) {
                    this.availableHours -= 1;
                }
                new StringBuilder().append("Hours left: ").append(this.availableHours);
                // Keeps the expansion step within the hours left, so an interval of 2 with 1 hour
                // left becomes 1.
                if (this.expandInterval > this.availableHours) {
                    this.expandInterval = this.availableHours;
                }
            } else {
                // Outside the window both values go back to -1.
                this.availableHours = -1;
                this.expandInterval = -1;
            }
        }
    }

    /**
     * expandInterval has to be set before updateCurrent so the cap against availableHours applies
     * to it. The backward limit is midnight of the start day; the forward limit is 23:59:59 of
     * that day.
     */
    public RecordFileResult(final DahuaTime start, final boolean forward) {
        super();
        // The two extreme channel values mark the direction, which isForward, isBackward,
        // updateCurrent and the comparator all read.
        this.ch = forward ? Integer.MAX_VALUE : Integer.MIN_VALUE;
        this.limit = forward ? start.getDateOnly().add(END_OF_DAY) : start.getDateOnly();
        this.expandInterval = 2;
        this.current = start;
        this.updateCurrent(start);
    }

    public static RecordFileResult createEmpty() {
        return new RecordFileResult();
    }

    public static RecordFileResult createForward(final DahuaTime start) {
        return new RecordFileResult(start, true);
    }

    public static RecordFileResult createBackward(final DahuaTime start) {
        return new RecordFileResult(start, false);
    }

    public int getAvailableHours() {
        return this.availableHours;
    }

    public int getExpandInterval() {
        return this.expandInterval;
    }

    @Nullable
    public DahuaTime getCurrent() {
        return this.current;
    }

    public boolean isEmpty() {
        return this.equals(RecordFileResult.EMPTY);
    }

    public boolean isForward() {
        // Checks both the marker and a non-null current; plain entries fail the marker test.
        return this.ch == Integer.MAX_VALUE && null != this.current;
    }

    public boolean isBackward() {
        return this.ch == Integer.MIN_VALUE && null != this.current;
    }

    public void setExpandInterval(final int expandInterval) {
        this.expandInterval = expandInterval;
    }

    public static class RecordFileResultComparator implements Comparator<RecordFileResult> {
        @Override
        public int compare(final RecordFileResult lhs, final RecordFileResult rhs) {
            // Nulls sort first. Whenever lhs is a backward placeholder the result is -1, and
            // whenever it is a forward one the result is 1. Otherwise a placeholder on the right
            // decides, real files compare by start time with ties broken by end time, and fully
            // equal times give 0.
            int ret = 0;
            if (lhs == null) {
                if (rhs != null) {
                    ret = -1;
                }
            } else if (rhs == null) {
                ret = 1;
            } else {
                final int lDirection = lhs.ch;
                if (lDirection == Integer.MIN_VALUE) {
                    ret = -1;
                } else if (lDirection == Integer.MAX_VALUE) {
                    ret = 1;
                } else {
                    final int rDirection = rhs.ch;
                    if (rDirection == Integer.MIN_VALUE) {
                        ret = 1;
                    } else if (rDirection == Integer.MAX_VALUE) {
                        ret = -1;
                    } else {
                        final DahuaTime lStart = new DahuaTime(lhs.starttime);
                        final DahuaTime rStart = new DahuaTime(rhs.starttime);
                        if (lStart.equals(rStart)) {
                            final DahuaTime lEnd = new DahuaTime(lhs.endtime);
                            final DahuaTime rEnd = new DahuaTime(rhs.endtime);
                            if (!lEnd.equals(rEnd)) {
                                ret = lEnd.isBefore(rEnd) ? -1 : 1;
                            }
                        } else {
                            ret = lStart.isBefore(rStart) ? -1 : 1;
                        }
                    }
                }
            }
            return ret;
        }
    }

}
