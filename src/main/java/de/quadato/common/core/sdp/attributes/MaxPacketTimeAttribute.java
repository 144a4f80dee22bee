package de.quadato.common.core.sdp.attributes;

/**
 * Renders "a=maxptime:ms", the longest media time one packet may hold.
 */
public class MaxPacketTimeAttribute extends PacketTimeAttribute {
  public static final String ATTRIBUTE_TYPE = "maxptime";

  public MaxPacketTimeAttribute() {
    this(0);
  }

  public MaxPacketTimeAttribute(int time) {
    super(ATTRIBUTE_TYPE, time);
  }
}
