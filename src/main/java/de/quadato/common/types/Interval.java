/*
 * Holds a time span as two millisecond epoch values plus an arbitrary tag object, and offers Date
 * conversions, a length, equality on the bounds, and overlap and containment tests. The bounds are
 * stored as given, so a start after the end gives a negative duration.
 */
package de.quadato.common.types;

import java.util.Date;

public class Interval {

    /**
     * Milliseconds since the epoch, as Date.getTime() returns them; the field is public, so
     * callers can change it without going through the setter.
     */
    public long startTime;
    public long endTime;
    public Object tag;

    /**
     * Starts now and ends one millisecond later, so duration() is 1 and contains(now) holds.
     */
    public Interval() {
        this.startTime = new Date().getTime();
        this.endTime = this.startTime + 1;
    }

    public Interval(long startTime, long endTime) {
        this.setEndTime(endTime);
        this.setStartTime(startTime);
    }

    public Interval(Date startTime, Date endTime) {
        this.setEndTime(endTime.getTime());
        this.setStartTime(startTime.getTime());
    }

    /**
     * Copies both bounds and assigns the same tag reference.
     */
    public Interval(Interval other) {
        this.setEndTime(other.endTime);
        this.setStartTime(other.startTime);
        this.tag = other.tag;
    }

    public Interval(long startTime, long endTime, Object type) {
        this.setEndTime(endTime);
        this.setStartTime(startTime);
        this.tag = type;
    }

    public Interval(Date startTime, Date endTime, Object type) {
        this.setEndTime(endTime.getTime());
        this.setStartTime(startTime.getTime());
        this.tag = type;
    }

    /**
     * Plain difference: [1000,4000] gives 3000.
     */
    public long duration() {
        return endTime - startTime;
    }

    public Date getEndDate() {
        return new Date(endTime);
    }

    public long getEndTime() {
        return endTime;
    }

    public Date getStartDate() {
        return new Date(startTime);
    }

    public long getStartTime() {
        return startTime;
    }

    public Object getTag() {
        return tag;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setType(Object type) {
        this.tag = type;
    }

    @Override
    public int hashCode() {
        // Combines only the two bounds, which keeps equal intervals hashing alike because equals
        // also ignores the tag.
        return Long.valueOf(this.startTime).hashCode() ^ Long.valueOf(this.endTime).hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if(!(obj instanceof Interval)) {
            return false;
        }
        // Two intervals with different tags but the same bounds are equal.
        return this.startTime == ((Interval)obj).startTime && this.endTime == ((Interval)obj).endTime;
    }

    /**
     * An endpoint of the other interval must lie strictly inside this one, or the other must cover
     * this one, so touching intervals such as [0,10] and [10,20] do not intersect.
     */
    public boolean intersects(Interval other) {
        // For this [0,10] and other [5,20], the start 5 lies strictly inside, so the result is
        // true.
        if(other.startTime > this.startTime && other.startTime < this.endTime) {
            return true;
        }
        // Other [-5,5] matches through its end 5. Other [0,10] fails both strict tests but matches
        // the cover test.
        return other.endTime > this.startTime && other.endTime < this.endTime
                || other.startTime <= this.startTime && other.endTime >= this.endTime;
    }

    public boolean contains(Date other) {
        long diffTime = other.getTime();
        // Both bounds are inclusive, so [0,10] contains 0 and 10.
        return diffTime >= this.startTime && diffTime <= this.endTime;
    }

    public boolean contains(Interval other) {
        // Tests each endpoint through contains(Date), so equal intervals contain each other.
        return this.contains(other.getStartDate()) && this.contains(other.getEndDate());
    }
}
