package de.quadato.common.core.sdp.attributes.ice;

import de.quadato.common.core.sdp.attributes.fields.AttributeField;

/**
 * The flag "a=ice-lite": the peer runs a lite ICE implementation.
 */
public class IceLiteAttribute extends AttributeField {
  public static final String ATTRIBUTE_TYPE = "ice-lite";

  public IceLiteAttribute() {
    super(ATTRIBUTE_TYPE);
  }
}
