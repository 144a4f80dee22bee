/*
 * Extends Interval with an integer type and leaves snapshot status and display color, a packed
 * ARGB int, to subclasses.
 */
package de.quadato.common.types;

import androidx.annotation.ColorInt;

public abstract class RecordingInterval extends Interval {
    /**
     * Public, so it can also change without setType.
     */
    public int type;

    public RecordingInterval() {
        super();
    }

    public RecordingInterval(long from, long to) {
        super(from, to);
    }

    public abstract boolean isSnapshot();

    @ColorInt
    public abstract int getColor();

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
