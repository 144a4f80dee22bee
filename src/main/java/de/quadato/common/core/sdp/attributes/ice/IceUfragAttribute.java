/*
 * Holds the ICE user name fragment and renders it as one attribute line, writing the stored string
 * unchanged after the separator.
 */
package de.quadato.common.core.sdp.attributes.ice;

import androidx.annotation.NonNull;

import de.quadato.common.core.sdp.attributes.fields.AttributeField;

/**
 * Renders the SDP "a=ice-ufrag:" line (RFC 5245), the ICE user name fragment.
 */
public class IceUfragAttribute extends AttributeField {
  public static final String ATTRIBUTE_TYPE = "ice-ufrag";
  public String ufrag;

  public IceUfragAttribute() {
    // Leaves ufrag null; toString would then write the text "null".
    this(null);
  }

  public IceUfragAttribute(String ufrag) {
    super(ATTRIBUTE_TYPE);
    this.ufrag = ufrag;
  }

  @Override
  @NonNull
  public String toString() {
    // Clearing the reused builder keeps repeated toString calls from accumulating text.
    builder.setLength(0);
    builder.append(BEGIN).append(ATTRIBUTE_TYPE).append(ATTRIBUTE_SEPARATOR).append(ufrag);
    return builder.toString();
  }

  public String getUfrag() {
    return ufrag;
  }

  public void setUfrag(String ufrag) {
    this.ufrag = ufrag;
  }
}
