/*
 * Holds one direction attribute whose name is the whole line, such as "a=recvonly"; the
 * no-argument constructor gives sendrecv.
 */
package de.quadato.common.core.sdp.attributes;

import androidx.annotation.NonNull;

import de.quadato.common.core.sdp.attributes.fields.AttributeField;

/**
 * The direction flags "a=sendrecv", "a=sendonly", "a=recvonly" and "a=inactive": the mode is the
 * whole attribute.
 */
public class ConnectionModeAttribute extends AttributeField {
  public static final String SENDRECV = "sendrecv";
  public static final String SENDONLY = "sendonly";
  public static final String RECVONLY = "recvonly";
  public static final String INACTIVE = "inactive";

  public ConnectionModeAttribute() {
    this(SENDRECV);
  }

  public String mode;

  /**
   * The mode doubles as the attribute key passed to the base class; setMode later changes only the
   * mode, which is what toString writes.
   */
  public ConnectionModeAttribute(String mode) {
    super(mode);
    this.mode = mode;
  }

  @Override
  @NonNull
  public String toString() {
    builder.setLength(0);
    builder.append(BEGIN).append(mode);
    return builder.toString();
  }

  public String getMode() {
    return mode;
  }

  public void setMode(String mode) {
    this.mode = mode;
  }
}
