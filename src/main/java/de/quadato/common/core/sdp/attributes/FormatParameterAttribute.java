/*
 * Holds one "a=fmtp:" line: the payload type it applies to and the rest of the line as one
 * unparsed string, e.g. format 111 with params "minptime=10;useinbandfec=1".
 */
package de.quadato.common.core.sdp.attributes;

import androidx.annotation.NonNull;

import de.quadato.common.core.sdp.attributes.fields.AttributeField;

/**
 * Renders "a=fmtp:format parameters", the format-specific parameters of one payload type.
 */
public class FormatParameterAttribute extends AttributeField {
  public static final String ATTRIBUTE_TYPE = "fmtp";
  public int format;
  public String params;

  public FormatParameterAttribute() {
    this(0, null);
  }

  public FormatParameterAttribute(int format, String params) {
    super(ATTRIBUTE_TYPE);
    this.format = format;
    this.params = params;
  }

  @Override
  @NonNull
  public String toString() {
    builder.setLength(0);
    // Writes format, one space, then params as given, e.g. "a=fmtp:111 minptime=10";
    // MediaDescriptionField writes this line only through the rtpmap of the same payload type.
    builder.append(BEGIN).append(ATTRIBUTE_TYPE).append(ATTRIBUTE_SEPARATOR).append(format).append(" ").append(params);
    return builder.toString();
  }

  public int getFormat() {
    return format;
  }

  public String getParams() {
    return params;
  }

  public void setFormat(int format) {
    this.format = format;
  }

  public void setParams(String params) {
    this.params = params;
  }
}
