/*
 * Pairs a Period with an int mode; RecordingPlan fills the mode with OR-ed NORMALMODE, MOTIONMODE,
 * ALERTMODE and MOTIONALERTMODE bits.
 */
package de.quadato.dahua.types;

public class RecordingPeriod extends Period {
    public int mode;

    public RecordingPeriod(int mode, Period period) {
        this(mode, period.getStartTime(), period.getEndTime());
    }

    public RecordingPeriod(int mode, int start, int end) {
        super(start, end);
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
