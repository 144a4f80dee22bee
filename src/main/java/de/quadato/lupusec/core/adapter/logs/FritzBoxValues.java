/*
 * Mutable holder for the call-monitor settings parsed by FritzBoxGetAdapter_2_18N: status, enable
 * flag, host and port. Every field is public and also has a getter and setter, so changes made
 * through either route are visible to anyone holding the same instance.
 */
package de.quadato.lupusec.core.adapter.logs;

@SuppressWarnings("WeakerAccess")
public class FritzBoxValues {
  public String status;
  public boolean enable;
  public String host;
  public int port;

  public FritzBoxValues(String status, boolean enable, String host, int port) {
    this.status = status;
    this.enable = enable;
    this.host = host;
    this.port = port;
  }

  public String getHost() {
    return host;
  }

  public int getPort() {
    return port;
  }

  public String getStatus() {
    return status;
  }

  public boolean isEnable() {
    return enable;
  }

  public void setEnable(boolean enable) {
    this.enable = enable;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public void setPort(int port) {
    this.port = port;
  }

  public void setStatus(String status) {
    this.status = status;
  }
}
