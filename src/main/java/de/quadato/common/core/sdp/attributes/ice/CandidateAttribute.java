/*
 * Holds the fields of one ICE candidate as public, mutable values and writes them back out as a
 * single SDP attribute line in toString. CandidateAttributeParser fills an instance through the
 * setters. toString then emits the fields in the same positional order, followed by raddr and
 * rport. Extension pairs the parser skipped are not kept, so they never reappear in the output.
 */
package de.quadato.common.core.sdp.attributes.ice;

import androidx.annotation.NonNull;

import de.quadato.common.core.sdp.attributes.fields.AttributeField;

/**
 * Renders one ICE candidate line (RFC 5245, section 15.1):
 * "a=candidate:foundation component transport priority address port typ type [raddr a rport p]".
 * The related address and port are written only when a related address is set.
 */
public class CandidateAttribute extends AttributeField {
  public static final String ATTRIBUTE_TYPE = "candidate";
  public static final String TYP = "typ";
  public static final String RADDR = "raddr";
  public static final String RPORT = "rport";
  public String foundation;
  public short componentId;
  public String protocol;
  /**
   * A long because ICE priorities are unsigned 32-bit values and can exceed Integer.MAX_VALUE.
   */
  public long priority;
  public String address;
  public int port;
  public String candidateType;
  /**
   * Null means no related address; then neither raddr nor rport is written, even when relatedPort
   * is non-zero.
   */
  public String relatedAddress;
  public int relatedPort;

  public CandidateAttribute() {
    super(ATTRIBUTE_TYPE);
  }

  @Override
  @NonNull
  public String toString() {
    // The inherited builder is reused by every call, so it is cleared first; without this a second
    // toString would return the line twice.
    builder.setLength(0);
    builder.append(BEGIN).append(ATTRIBUTE_TYPE).append(ATTRIBUTE_SEPARATOR)
        .append(foundation).append(" ").append(componentId).append(" ").append(protocol).append(" ")
        .append(priority).append(" ").append(address).append(" ").append(port).append(" ")
        .append(TYP).append(" ").append(candidateType);
    if (relatedAddress != null) {
      builder.append(" ").append(RADDR).append(" ").append(relatedAddress)
          .append(" ").append(RPORT).append(" ").append(relatedPort);
    }
    return builder.toString();
  }

  public String getAddress() {
    return address;
  }

  public String getCandidateType() {
    return candidateType;
  }

  public short getComponentId() {
    return componentId;
  }

  public String getFoundation() {
    return foundation;
  }

  public int getPort() {
    return port;
  }

  public long getPriority() {
    return priority;
  }

  public String getProtocol() {
    return protocol;
  }

  public String getRelatedAddress() {
    return relatedAddress;
  }

  public int getRelatedPort() {
    return relatedPort;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public void setCandidateType(String candidateType) {
    this.candidateType = candidateType;
  }

  public void setComponentId(short componentId) {
    this.componentId = componentId;
  }

  public void setFoundation(String foundation) {
    this.foundation = foundation;
  }

  public void setPort(int port) {
    this.port = port;
  }

  public void setPriority(long priority) {
    this.priority = priority;
  }

  public void setProtocol(String protocol) {
    this.protocol = protocol;
  }

  public void setRelatedAddress(String relatedAddress) {
    this.relatedAddress = relatedAddress;
  }

  public void setRelatedPort(int relatedPort) {
    this.relatedPort = relatedPort;
  }
}
