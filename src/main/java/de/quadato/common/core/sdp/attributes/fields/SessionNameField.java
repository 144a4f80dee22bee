/*
 * Holds the session name and renders it as "s=<name>". The buffer keeps its two-character "s="
 * prefix, and each toString() call truncates back to it before appending the name.
 */
package de.quadato.common.core.sdp.attributes.fields;

import androidx.annotation.NonNull;

import de.quadato.common.core.sdp.SdpField;

/**
* v=0
 * o=- 0 0 IN IP4 127.0.0.1
 * s=-
 * c=IN IP4 127.0.0.1
 * t=0 0
 * m=audio 6002 RTP/AVP 0
 * a=rtpmap:0 PCMU/8000
 * */

public class SessionNameField implements SdpField {
  public static final char FIELD_TYPE = 's';
  public final StringBuilder buffer = new StringBuilder(FIELD_TYPE + "="); // Reused stringbuilder object
  public static final int prefixLength = 2;
  public String name;

  public SessionNameField(String name) {
    this.name = name;
  }

  @Override
  @NonNull
  public String toString() {
    buffer.setLength(prefixLength); // reset string
    buffer.append(name);
    return buffer.toString();
  }

  public SessionNameField() {
    // The default name is a single space, so the line renders as "s= " rather than as an empty
    // value.
    this(" ");
  }

  @Override
  public char getFieldType() {
    return FIELD_TYPE;
  }

  public String getName() {
      return name;
  }

  public void setName(String name) {
      this.name = name;
  }
}
