package de.quadato.common.core.sdp.attributes.rtcp;

import de.quadato.common.core.sdp.attributes.fields.AttributeField;

/**
 * The flag "a=rtcp-mux": RTP and RTCP share one port (RFC 5761).
 */
public class RtcpMuxAttribute extends AttributeField {
  public static final String ATTRIBUTE_TYPE = "rtcp-mux";

  public RtcpMuxAttribute() {
    super(ATTRIBUTE_TYPE);
  }
}
