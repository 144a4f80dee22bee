package de.quadato.common.core.sdp.attributes.fields;

import androidx.annotation.NonNull;

import de.quadato.common.core.sdp.SdpField;

public class OriginField implements SdpField {
  public static final char FIELD_TYPE = 'o';
  public final StringBuilder buffer = new StringBuilder(FIELD_TYPE + "="); // Reused stringbuilder object
  /**
   * Must equal the length of the "o=" prefix the buffer starts with. A smaller value would cut the
   * prefix, and a larger one would keep leftover text from the previous call.
   */
  public static final int prefixLength = 2;
  public String username;
  public String sessionId;
  public String sessionVersion;
  public String netType;
  public String addressType;
  public String address;

  public OriginField(String username, String sessionId, String sessionVersion, String netType, String addressType, String address) {
    this.username = username;
    this.sessionId = sessionId;
    this.sessionVersion = sessionVersion;
    this.netType = netType;
    this.addressType = addressType;
    this.address = address;
  }

  @Override
  @NonNull
  public String toString() {
    buffer.setLength(prefixLength); // reset string
    buffer.append(username).append(" ").append(sessionId).append(" ").append(sessionVersion).append(" ").append(netType)
        .append(" ").append(addressType).append(" ").append(address);
    return buffer.toString();
  }

  public OriginField(String name, String sessionId, String netType, String addressType, String address) {
    // Fixes the session version at "1".
    this(name, sessionId, "1", netType, addressType, address);
  }

  public OriginField(String sessionId, String address) {
    // Uses "-" as the username, "1" as the version and "IN" as the network type. The address type
    // is IPv4.
    this("-", sessionId, "1", "IN", ConnectionField.IP4, address);
  }

  public OriginField() {
    this("0", "0.0.0.0");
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

  public String getNetType() {
    return netType;
  }

  public String getSessionId() {
    return sessionId;
  }

  public String getSessionVersion() {
    return sessionVersion;
  }

  public String getUsername() {
    return username;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public void setAddressType(String addressType) {
    this.addressType = addressType;
  }

  public void setNetType(String netType) {
    this.netType = netType;
  }

  public void setSessionId(String sessionId) {
    this.sessionId = sessionId;
  }

  public void setSessionVersion(String sessionVersion) {
    this.sessionVersion = sessionVersion;
  }

  public void setUsername(String username) {
    this.username = username;
  }
}
