/*
 * Adds four per-slot recording flags to the six-slot schedule and converts them to and from a
 * device record-mask int. When built from CFG_TIME_SECTION entries, the base class reads the
 * times; this class then forces every slot enabled and unpacks each dwRecordMask through setMask.
 * getMask packs the flags back, and hasChanged adds a mask comparison to the base time check.
 */
package de.quadato.dahua.types;

import com.company.NetSDK.CFG_TIME_SECTION;

public class ExtendedSchedulesDataSet extends SchedulesDataSet {

    public final boolean[] nonstopFlags = new boolean[6];

    public final boolean[] motionFlags = new boolean[6];

    public final boolean[] alarmFlags = new boolean[6];

    public final boolean[] motionAlarmFlags = new boolean[6];

    public ExtendedSchedulesDataSet(ExtendedSchedulesDataSet cpy) {
        super(cpy);
        // super(cpy) has already copied the times and enabled flags, leaving only the four flag
        // arrays.
        for (int i = 0; i < nonstopFlags.length; i++) {
            nonstopFlags[i] = cpy.nonstopFlags[i];
            motionFlags[i] = cpy.motionFlags[i];
            alarmFlags[i] = cpy.alarmFlags[i];
            motionAlarmFlags[i] = cpy.motionAlarmFlags[i];
        }
    }

    // Motion-alarm recording excludes the separate motion and alarm bits
    public int getMask(int index) {
        int mask;
        // Motion-alarm wins over the separate bits: setMask(i, 0x0F) stores all four flags, yet
        // getMask(i) then returns 0x0C.
        if (getMotionAlarm(index)) {
            mask = 0x08;
            if (getNonstop(index)) {
                mask |= 0x04;
            }
        } else {
            mask = 0;
            if (getNonstop(index)) {
                mask |= 0x04;
            }
            if (getMotion(index)) {
                mask |= 0x01;
            }
            if (getAlarm(index)) {
                mask |= 0x02;
            }
        }
        return mask;
    }

    @Override public boolean hasChanged(SchedulesDataSet compare) {
        if (super.hasChanged(compare)) {
            return true;
        }
        // Masks are compared only when compare is also extended; for a plain SchedulesDataSet the
        // base fields decide alone.
        if (compare instanceof ExtendedSchedulesDataSet) {
            for (int i = 0; i < 6; i++) {
                ExtendedSchedulesDataSet ext = (ExtendedSchedulesDataSet) compare;
                if (getMask(i) != ext.getMask(i)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setMask(int index, int mask) {
        setMotion(index, (mask & 0x01) != 0);
        setAlarm(index, (mask & 0x02) != 0);
        setNonstop(index, (mask & 0x04) != 0);
        setMotionAlarm(index, (mask & 0x08) != 0);
    }

    public ExtendedSchedulesDataSet(CFG_TIME_SECTION[] timeSections) {
        super(timeSections);
        for (int i = 0; i < 6; i++) {
            // Needs at least six sections. A section with dwRecordMask 0, which the base
            // constructor marks disabled, ends up enabled here with all four flags false.
            setEnabled(i, true);
            setMask(i, timeSections[i].dwRecordMask);
        }
    }

    public boolean getAlarm(int index) {
        return alarmFlags[index];
    }

    public boolean getMotion(int index) {
        return motionFlags[index];
    }

    public boolean getMotionAlarm(int index) {
        return motionAlarmFlags[index];
    }

    public boolean getNonstop(int index) {
        return nonstopFlags[index];
    }

    public void setAlarm(int index, boolean value) {
        alarmFlags[index] = value;
    }

    @Override
    public void setEnabled(int index, boolean flag) {
        // The flag is ignored and true is passed on, so no slot of this type can be disabled.
        super.setEnabled(index, true);
    }

    public void setMotion(int index, boolean value) {
        motionFlags[index] = value;
    }

    public void setMotionAlarm(int index, boolean value) {
        motionAlarmFlags[index] = value;
    }

    public void setNonstop(int index, boolean value) {
        nonstopFlags[index] = value;
    }
}
