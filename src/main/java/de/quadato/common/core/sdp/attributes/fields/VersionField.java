/*
 * Holds a version number as a short and renders it as "v=<version>". A reused buffer is truncated
 * to its "v=" prefix on each toString() call.
 */
package de.quadato.common.core.sdp.attributes.fields;

import androidx.annotation.NonNull;

import de.quadato.common.core.sdp.SdpField;

public class VersionField implements SdpField {
  public static final char FIELD_TYPE = 'v';
  public static final String BEGIN = FIELD_TYPE + "=";
  public final StringBuilder buffer = new StringBuilder(BEGIN); // Reused stringbuilder object
  /**
   * Matches BEGIN.length(), which is 2 for "v=".
   */
  public static final int prefixLength = 2;
  public short version;

  public VersionField() {
    // The default version 0 renders as "v=0".
    this((short) 0);
  }

  @Override
  @NonNull
  public String toString() {
    buffer.setLength(prefixLength); // reset string
    buffer.append(version);
    return buffer.toString();
  }

  public VersionField(short version) {
    this.version = version;
  }

  @Override
  public char getFieldType() {
    return FIELD_TYPE;
  }

  public short getVersion() {
    return version;
  }

  public void setVersion(short version) {
    this.version = version;
  }
}
