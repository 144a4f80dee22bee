/*
 * Holds an RTCP port with an optional connection address and renders them as one attribute line.
 * The constructors chain down to the four-argument form, which sets every field. toString always
 * writes the port and appends the network type, address type and address only when an address is
 * present.
 */
package de.quadato.common.core.sdp.attributes.rtcp;

import androidx.annotation.NonNull;

import de.quadato.common.core.sdp.attributes.fields.AttributeField;

/**
 * Renders "a=rtcp:port [nettype addrtype address]" (RFC 3605): the RTCP port when it is not the
 * RTP port plus one. The address part is written only when an address is set.
 */
public class RtcpAttribute extends AttributeField {
  public static final String ATTRIBUTE_TYPE = "rtcp";
  public int port;
  public String networkType;
  public String addressType;
  public String address;

  public RtcpAttribute() {
    // Defaults the port to 0 with no address, so toString yields just the type and "0".
    this(0);
  }

  public RtcpAttribute(int port) {
    this(port, null, null, null);
  }

  public RtcpAttribute(int port, String networkType, String addressType, String address) {
    super(ATTRIBUTE_TYPE);
    this.port = port;
    this.networkType = networkType;
    this.addressType = addressType;
    this.address = address;
  }

  @Override
  @NonNull
  public String toString() {
    builder.setLength(0);
    builder.append(BEGIN).append(ATTRIBUTE_TYPE).append(ATTRIBUTE_SEPARATOR).append(port);
    if (address != null) {
      builder.append(" ").append(networkType).append(" ").append(addressType).append(" ").append(address);
    }
    return builder.toString();
  }

  public String getAddress() {
    return address;
  }

  public String getAddressType() {
    return addressType;
  }

  public String getNetworkType() {
    return networkType;
  }

  public int getPort() {
    return port;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public void setAddressType(String addressType) {
    this.addressType = addressType;
  }

  public void setNetworkType(String networkType) {
    this.networkType = networkType;
  }

  public void setPort(int port) {
    this.port = port;
  }
}
