/*
 * Holds one millisecond value under an attribute key and writes it as "a=key:time"; the key is
 * "ptime" here, and a subclass passes its own, as maxptime does.
 */
package de.quadato.common.core.sdp.attributes;

import androidx.annotation.NonNull;

import de.quadato.common.core.sdp.attributes.fields.AttributeField;

/**
 * Renders "a=ptime:ms", the length of media in one packet in milliseconds.
 */
public class PacketTimeAttribute extends AttributeField {
  public static final String ATTRIBUTE_TYPE = "ptime";
  public int time;

  public PacketTimeAttribute() {
    this(0);
  }

  public PacketTimeAttribute(int time) {
    this(ATTRIBUTE_TYPE, time);
  }

  /**
   * Lets a subclass reuse the value and toString under its own key, since toString writes key and
   * not ATTRIBUTE_TYPE.
   */
  protected PacketTimeAttribute(String key, int time) {
    super(key);
    this.time = time;
  }

  @Override
  @NonNull
  public String toString() {
    builder.setLength(0);
    builder.append(BEGIN).append(key).append(ATTRIBUTE_SEPARATOR).append(time);
    return builder.toString();
  }

  public int getTime() {
    return time;
  }

  public void setTime(int time) {
    this.time = time;
  }
}
