/*
 * Holds the role value of an "a=setup:" line as a plain string, not checked against the allowed
 * roles; the parser stores it on the current media block or on the session.
 */
package de.quadato.common.core.sdp.attributes.dtls;

import androidx.annotation.NonNull;

import de.quadato.common.core.sdp.attributes.fields.AttributeField;

/**
 * Renders the SDP "a=setup:" line (RFC 4145): active, passive, actpass or holdconn.
 */
public class SetupAttribute extends AttributeField {
  public static final String ATTRIBUTE_TYPE = "setup";
  public String value;

  public SetupAttribute() {
    this(null);
  }

  public SetupAttribute(String value) {
    super(ATTRIBUTE_TYPE);
    this.value = value;
  }

  @Override
  @NonNull
  public String toString() {
    builder.setLength(0);
    builder.append(BEGIN).append(ATTRIBUTE_TYPE).append(ATTRIBUTE_SEPARATOR).append(value);
    return builder.toString();
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
