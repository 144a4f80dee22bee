/*
 * Holds one "a=ssrc:" line: the source id kept as a string, an attribute name and an optional
 * value. Several lines may share one id, and MediaDescriptionField collects them in arrival order.
 */
package de.quadato.common.core.sdp.attributes;

import androidx.annotation.NonNull;

import de.quadato.common.core.sdp.attributes.fields.AttributeField;

/**
 * Renders "a=ssrc:id name[:value]" (RFC 5576), one source attribute of one synchronization source.
 */
public class SsrcAttribute extends AttributeField {
  public static final String ATTRIBUTE_TYPE = "ssrc";
  public String ssrcId;
  public String attributeName;
  public String attributeValue;

  public SsrcAttribute() {
    this(null, null, null);
  }

  public SsrcAttribute(String ssrcId, String attributeName, String attributeValue) {
    super(ATTRIBUTE_TYPE);
    this.ssrcId = ssrcId;
    this.attributeName = attributeName;
    this.attributeValue = attributeValue;
  }

  @Override
  @NonNull
  public String toString() {
    builder.setLength(0);
    builder.append(BEGIN).append(ATTRIBUTE_TYPE).append(ATTRIBUTE_SEPARATOR).append(ssrcId).append(" ").append(attributeName);
    // A null attributeValue leaves out the colon as well: id 1234 with name "cname" and value "x"
    // gives "a=ssrc:1234 cname:x", and with no value "a=ssrc:1234 cname".
    if (attributeValue != null) {
      builder.append(ATTRIBUTE_SEPARATOR).append(attributeValue);
    }
    return builder.toString();
  }

  public String getAttributeName() {
    return attributeName;
  }

  public String getAttributeValue() {
    return attributeValue;
  }

  public String getSsrcId() {
    return ssrcId;
  }

  public void setAttributeName(String attributeName) {
    this.attributeName = attributeName;
  }

  public void setAttributeValue(String attributeValue) {
    this.attributeValue = attributeValue;
  }

  public void setSsrcId(String ssrcId) {
    this.ssrcId = ssrcId;
  }
}
