/*
 * Holds the ICE password and renders it as one attribute line, writing the stored string unchanged
 * after the separator.
 */
package de.quadato.common.core.sdp.attributes.ice;

import androidx.annotation.NonNull;

import de.quadato.common.core.sdp.attributes.fields.AttributeField;

/**
 * Renders the SDP "a=ice-pwd:" line (RFC 5245), the ICE password.
 */
public class IcePwdAttribute extends AttributeField {
  public static final String ATTRIBUTE_TYPE = "ice-pwd";
  public String password;

  public IcePwdAttribute() {
    // Leaves password null; toString would then write the text "null".
    this(null);
  }

  public IcePwdAttribute(String password) {
    super(ATTRIBUTE_TYPE);
    this.password = password;
  }

  @Override
  @NonNull
  public String toString() {
    // Clearing the reused builder keeps repeated toString calls from accumulating text.
    builder.setLength(0);
    builder.append(BEGIN).append(ATTRIBUTE_TYPE).append(ATTRIBUTE_SEPARATOR).append(password);
    return builder.toString();
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }
}
