package de.quadato.common.core.sdp.attributes.fields;

import androidx.annotation.NonNull;

import de.quadato.common.core.sdp.SdpField;

/**
 * Base of the SDP "a=" lines. The key is the attribute name, e.g. "rtpmap" in "a=rtpmap:0 PCMU/8000".
 * A flag attribute such as "a=rtcp-mux" is written by this class alone; attributes with a value
 * append it after ATTRIBUTE_SEPARATOR in their own toString.
 */
public abstract class AttributeField implements SdpField {
  public static final char FIELD_TYPE = 'a';
  public static final String BEGIN = FIELD_TYPE + "=";
  public static final char ATTRIBUTE_SEPARATOR = ':';
  public final StringBuilder builder = new StringBuilder(); // Reused stringbuilder object
  public final String key;

  protected AttributeField(String key) {
    this.key = key;
  }

  @Override
  @NonNull
  public String toString() {
    builder.setLength(0);
    builder.append(BEGIN).append(key);
    return builder.toString();
  }

  @Override
  public char getFieldType() {
    return FIELD_TYPE;
  }

  public String getKey() {
    return key;
  }
}
