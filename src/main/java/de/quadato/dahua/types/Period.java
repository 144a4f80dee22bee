/*
 * Inclusive range of minutes within a day, from 0 to MAXIMUM (1440). The setters clamp into that
 * range and swap the ends so that startTime stays at or below endTime, which canCombine and
 * combine rely on.
 */
package de.quadato.dahua.types;

public class Period {
    public static final int MAXIMUM = 60 * 24;

    public int startTime = 0;

    public int endTime = 1;

    public Period() {}

    public boolean canCombine(Period other) {
        return canCombine(this, other);
    }

    public Period combine(Period other) {
        if (canCombine(this, other)) return new Period(Math.min(startTime, other.startTime), Math.max(endTime, other.endTime));
        else return null;
    }

    @Override public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof Period) {
            Period other = (Period) obj;
            return startTime == other.startTime && endTime == other.endTime;
        }
        return false;
    }

    public void setEndTime(int time) {
        if (time < 0) time = 0;
        if (time > MAXIMUM) time = MAXIMUM;
        // An end before the start turns the old start into the end: with 100..200, setEndTime(50)
        // gives 50..100 and the old end 200 is lost.
        if (time < startTime) {
            endTime = startTime;
            startTime = time;
        } else {
            endTime = time;
        }
    }

    public void setStartTime(int time) {
        if (time < 0) time = 0;
        if (time > MAXIMUM) time = MAXIMUM;
        if (time > endTime) {
            startTime = endTime;
            endTime = time;
        } else {
            startTime = time;
        }
    }

    public static boolean canCombine(Period a, Period b) {
        // Inclusive test, so touching ranges count: 0..10 and 10..20 combine, while 0..10 and
        // 11..20 do not.
        return a.startTime <= b.endTime && b.startTime <= a.endTime;
    }

    public Period(int start, int end) {
        // The end is set first because the default end is 1, and setting a start of 300 first
        // would swap against it. Period(300, 120) yields 120..300.
        setEndTime(Math.max(start, end));
        setStartTime(Math.min(start, end));
    }

    public boolean contains(int offset) {
        return offset >= startTime && offset <= endTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public int getStartTime() {
        return startTime;
    }

    @Override public int hashCode() {
        return 31 * startTime + endTime;
    }

    public int length() {
        return Math.abs(endTime - startTime);
    }
}
