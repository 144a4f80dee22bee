/*
 * Holds one ICE options value and renders it as a single attribute line. The string is written as
 * given, so several options must already be joined with spaces.
 */
package de.quadato.common.core.sdp.attributes.ice;

import androidx.annotation.NonNull;

import de.quadato.common.core.sdp.attributes.fields.AttributeField;

/**
 * Renders the SDP "a=ice-options:" line (RFC 5245), the ICE options, separated by spaces (e.g. "trickle").
 */
public class IceOptionsAttribute extends AttributeField {
  public static final String ATTRIBUTE_TYPE = "ice-options";
  public String options;

  public IceOptionsAttribute() {
    // Leaves options null; toString then appends the text "null" until setOptions is called.
    this(null);
  }

  public IceOptionsAttribute(String options) {
    super(ATTRIBUTE_TYPE);
    this.options = options;
  }

  @Override
  @NonNull
  public String toString() {
    // The builder is shared across calls, so it is emptied before each render.
    builder.setLength(0);
    builder.append(BEGIN).append(ATTRIBUTE_TYPE).append(ATTRIBUTE_SEPARATOR).append(options);
    return builder.toString();
  }

  public String getOptions() {
    return options;
  }

  public void setOptions(String options) {
    this.options = options;
  }
}
