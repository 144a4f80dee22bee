/*
 * Represents a set of minutes within one day as a BitSet, with bit i meaning minute i is covered.
 * add and remove paint an inclusive range in or out, and toArray reads the bits back as maximal
 * runs. Overlapping or adjacent additions therefore come back merged: adding 60..119 and then
 * 120..179 yields the single period 60..179. length and getAt rebuild these runs on every call.
 */
package de.quadato.dahua.types;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class PeriodCollection implements Cloneable {

    public BitSet bits;

    public PeriodCollection() {
        bits = new BitSet(Period.MAXIMUM);
        bits.set(0, Period.MAXIMUM - 1, false);
    }

    public static boolean fillRange(BitSet set, Period paramPeriod, boolean paramBoolean) {
        // An end of MAXIMUM or more is rejected. BitSet.set leaves out the end index, so one is
        // added to the inclusive end: 60..119 sets bits 60..119.
        if (paramPeriod.getStartTime() < 0 || paramPeriod.getEndTime() >= Period.MAXIMUM) {
            return false;
        }
        set.set(paramPeriod.getStartTime(), paramPeriod.getEndTime() + 1, paramBoolean);
        return true;
    }

    public static Period[] bitSetToPeriods(BitSet set) {
        List<Period> periods = new ArrayList<>();
        int index = -1;
        // set.length() is one past the highest set bit, so a run still open at the end is closed
        // after the loop. Bits 5..9 and 20 give 5..9 and 20..20; an empty set gives an empty
        // array.
        for (int i = 0; i < set.length(); i++) {
            if (index >= 0) {
                if (set.get(i) == false) {
                    periods.add(new Period(index, i - 1));
                    index = -1;
                }
            } else {
                if (set.get(i) == true) {
                    index = i;
                }
            }
        }
        if (index >= 0) {
            periods.add(new Period(index, set.length() - 1));
        }
        return periods.toArray(new Period[] {});
    }

    public synchronized boolean add(Period paramPeriod) {
        // Clamps to minutes 0..1439 first; a period starting at 1440 still clamps to 1439..1440
        // and is refused.
        Period period = new Period(Math.max(paramPeriod.getStartTime(), 0), Math.min(paramPeriod.getEndTime(), Period.MAXIMUM - 1));
        return fillRange(bits, period, true);
    }

    public synchronized void clear() {
        bits.set(0, Period.MAXIMUM, false);
    }

    @Override
    public Object clone() {
        PeriodCollection copy = new PeriodCollection();
        // The fresh copy is a plain PeriodCollection with no bits set, so OR-ing copies exactly
        // the covered minutes.
        copy.bits.or(this.bits);
        return copy;
    }

    public synchronized boolean contains(int paramInt) {
        return paramInt >= 0 && paramInt < Period.MAXIMUM && bits.get(paramInt);
    }

    public synchronized Period getAt(int paramInt) {
        for (Period pi : toArray()) {
            if (pi.contains(paramInt)) {
                return pi;
            }
        }
        return null;
    }

    public synchronized boolean remove(Period paramPeriod) {
        Period period = new Period(Math.max(paramPeriod.getStartTime(), 0), Math.min(paramPeriod.getEndTime(), Period.MAXIMUM - 1));
        return fillRange(bits, period, false);
    }

    public synchronized int length() {
        return toArray().length;
    }

    public synchronized Period[] toArray() {
        return bitSetToPeriods(bits);
    }
}
