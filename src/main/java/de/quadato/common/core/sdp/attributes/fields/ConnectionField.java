/*
 * Holds the network type, address type and address of a connection line and renders them as
 * "c=<net> <addrType> <address>". Every toString() call reuses one builder per instance that keeps
 * the "c=" prefix.
 */
package de.quadato.common.core.sdp.attributes.fields;

import androidx.annotation.NonNull;

import de.quadato.common.core.sdp.SdpField;

public class ConnectionField implements SdpField {
  public static final char FIELD_TYPE = 'c';
  public static final String BEGIN = FIELD_TYPE + "=";
  public static final String IP4 = "IP4";
  public static final String IP6 = "IP6";
  public final StringBuilder buffer = new StringBuilder(BEGIN); // Reused stringbuilder object
  /**
   * Equals the length of "c=" (2), the part of the buffer that toString() keeps.
   */
  public static final int prefixLength = BEGIN.length();
  public String networkType;
  public String addressType;
  public String address;

  public ConnectionField() {
    this("IN", IP4, "0.0.0.0");
  }

  @Override
  @NonNull
  public String toString() {
    // Truncating to the prefix rather than to zero keeps the "c=" text that was put in the buffer
    // at construction. A null field is appended as "null".
    buffer.setLength(prefixLength); // reset string
    buffer.append(networkType).append(" ").append(addressType).append(" ").append(address);
    return buffer.toString();
  }

  public ConnectionField(String networkType, String addressType, String address) {
    this.networkType = networkType;
    this.addressType = addressType;
    this.address = address;
  }

  public String getAddress() {
    return address;
  }

  public String getAddressType() {
    return addressType;
  }

  @Override
  public char getFieldType() {
    return FIELD_TYPE;
  }

  public String getNetworkType() {
    return networkType;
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
}
