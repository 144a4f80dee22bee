/*
 * Holds a start time and a stop time as ints and renders them as "t=<start> <stop>". The buffer is
 * reused, and each toString() call cuts it back to the "t=" prefix.
 */
package de.quadato.common.core.sdp.attributes.fields;

import androidx.annotation.NonNull;

import de.quadato.common.core.sdp.SdpField;

public class TimingField implements SdpField {
  public static final char FIELD_TYPE = 't';
  public final StringBuilder buffer = new StringBuilder(FIELD_TYPE + "="); // Reused stringbuilder object
  public static final int prefixLength = 2;
  public int startTime;
  public int stopTime;


  public TimingField() {
    // Both times are zero, which renders as "t=0 0".
    this(0, 0);
  }

  @Override
  @NonNull
  public String toString() {
    buffer.setLength(prefixLength); // reset string
    // The ints are appended in decimal, so negative values keep their minus sign, for example
    // "t=-1 5".
    buffer.append(startTime).append(" ").append(stopTime);
    return buffer.toString();
  }

  public TimingField(int startTime, int stopTime) {
    this.startTime = startTime;
    this.stopTime = stopTime;
  }

  @Override
  public char getFieldType() {
    return FIELD_TYPE;
  }

  public int getStartTime() {
      return startTime;
  }

  public int getStopTime() {
      return stopTime;
  }

  public void setStartTime(int startTime) {
      this.startTime = startTime;
  }

  public void setStopTime(int stopTime) {
      this.stopTime = stopTime;
  }
}
