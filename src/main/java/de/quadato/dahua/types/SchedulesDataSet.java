/*
 * Six schedule slots, each with a start and end hour and minute and an enabled flag, held in
 * parallel arrays indexed 0..5. Slots come from an all-day default, a copy, or an array of
 * CFG_TIME_SECTION entries. Durations and change checks read only enabled slots.
 */
package de.quadato.dahua.types;

import com.company.NetSDK.CFG_TIME_SECTION;

public class SchedulesDataSet {

    public static final int WHOLE_DAY = 1440;

    public final int[]     startHours   = new int[6];
    public final int[]     endHours     = new int[6];
    public final int[]     startMinutes = new int[6];
    public final int[]     endMinutes   = new int[6];
    public final boolean[] enabled      = new boolean[6];

    /**
     * allDay enables slot 0 as 0:00 to 24:00; every other slot stays disabled with zero times.
     */
    public SchedulesDataSet(boolean allDay) {
        if (allDay) {
            enabled[0] = true;
            endHours[0] = 24;
        }
    }

    public int getDuration(int index) {
        if (enabled[index]) {
            int sH = startHours[index];
            int sM = startMinutes[index];
            int eH = endHours[index];
            int eM = endMinutes[index];

            // Minutes are end minus start: 8:30 to 17:15 gives 9 * 60 - 30 + 15 = 525, and 0:00 to
            // 24:00 gives 1440.
            int minutes = (eH - sH) * 60;
            if (sM > 0) minutes = minutes - sM;
            return minutes + eM;
        } else {
            return 0;
        }
    }

    public boolean hasChanged(SchedulesDataSet compareTo) {
        for (int i = 0; i < 6; i++) {
            if (enabled[i] != compareTo.enabled[i]) {
                return true;
            }
            // Times of disabled slots are ignored, so editing a disabled slot does not count as a
            // change.
            if (enabled[i]) {
                if (startHours[i] != compareTo.startHours[i] ||
                    startMinutes[i] != compareTo.startMinutes[i] ||
                    endHours[i] != compareTo.endHours[i] ||
                    endMinutes[i] != compareTo.endMinutes[i]) {
                    return true;
                }
            }
        }
        return false;
    }

    public int getDuration() {
        int cnt = 0;
        // Sums all six slots; disabled ones add 0, so the allDay default totals 1440.
        for (int i = 0; i < 6; i++) {
            cnt += getDuration(i);
        }
        return cnt;
    }

    public SchedulesDataSet(SchedulesDataSet cpy) {
        for (int i = 0; i < 6; i++) {
            enabled[i] = cpy.enabled[i];
            startHours[i] = cpy.startHours[i];
            startMinutes[i] = cpy.startMinutes[i];
            endHours[i] = cpy.endHours[i];
            endMinutes[i] = cpy.endMinutes[i];
        }
    }

    /**
     * Needs at least six sections. Begin seconds are not read, and end seconds only for the
     * 23:59:59 case, so 17:30:45 ends at 17:30.
     */
    public SchedulesDataSet(CFG_TIME_SECTION[] timeSections) {
        for (int i = 0; i < 6; i++) {
            // A slot counts as enabled when any record-mask bit is set.
            enabled[i] = timeSections[i].dwRecordMask != 0;
            startHours[i] = timeSections[i].nBeginHour;
            startMinutes[i] = timeSections[i].nBeginMin;
            // 23:59:59 is stored as 24:00
            if (timeSections[i].nEndHour == 23 && timeSections[i].nEndMin == 59 && timeSections[i].nEndSec == 59) {
                endHours[i] = 24;
                endMinutes[i] = 0;
            } else {
                endHours[i] = timeSections[i].nEndHour;
                endMinutes[i] = timeSections[i].nEndMin;
            }
        }
    }

    public boolean getEnabled(int index) {
        return enabled[index];
    }

    public int getEndHour(int index) {
        return endHours[index];
    }

    public int getEndMin(int index) {
        return endMinutes[index];
    }

    public int getStartHour(int index) {
        return startHours[index];
    }

    public int getStartMin(int index) {
        return startMinutes[index];
    }

    public void setEnabled(int index, boolean value) {
        enabled[index] = value;
    }

    public void setEndHour(int index, int value) {
        endHours[index] = value;
    }

    public void setEndMin(int index, int value) {
        endMinutes[index] = value;
    }

    public void setStartHour(int index, int value) {
        startHours[index] = value;
    }

    public void setStartMin(int index, int value) {
        startMinutes[index] = value;
    }
}
