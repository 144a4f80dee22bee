/*
 * Wraps a native proxy library, loaded when the class is first used, behind one Java object that
 * holds a single native handle. A session starts with init or initWithName, which store the handle
 * returned by native code in mHandle. Every other public method first checks that the handle is
 * neither 0 nor -1. If it passes, the method forwards its arguments plus the handle to the private
 * native method of the same name; if not, it returns -1, or "failed" for getDeviceInfo, without
 * reaching native code. So a successful init or initWithName must come before any other call.
 */
package com.mm.android.dhproxy.client;

public class DHProxyClient
{
  static
  {
    // If the library cannot be found, this throws UnsatisfiedLinkError and class initialization
    // fails, so no instance can be created and no native method below is ever reached.
    System.loadLibrary("ToUProxy");
  }

  /**
   * Starts at -1, so calls made before init are rejected. Only init and initWithName write this
   * field, and every guard treats 0 and -1 alike as "no session".
   */
  private long mHandle = -1L;

  public int addPort(String deviceId, int remotePort, int localPort)
  {
    // This guard appears unchanged in every forwarding method. When it fails, -1 is returned
    // directly, so a caller cannot tell "no session" apart from a native call that itself returned
    // -1.
    if ((this.mHandle != 0L) && (this.mHandle != -1L))
    {
      new StringBuilder("addPort:").append(this.mHandle);
      // The Add* natives take the handle as their second argument, right after deviceId; every
      // other native that takes a handle takes it last.
      return AddPort(deviceId, this.mHandle, remotePort, localPort);
    }
    return -1;
  }

  /**
   * Same as addPort, except that the four extra strings are passed through unchanged, in order,
   * after the local port.
   */
  public int addPortEx(String deviceId, int remotePort, int localPort, String extra1, String extra2, String extra3, String extra4)
  {
    if ((this.mHandle != 0L) && (this.mHandle != -1L))
    {
      new StringBuilder("addPortEx:").append(this.mHandle);
      return AddPortEx(deviceId, this.mHandle, remotePort, localPort, extra1, extra2, extra3, extra4);
    }
    return -1;
  }

  /**
   * Adds a timeout, which is passed as the last native argument after the ports.
   */
  public int addPortSync(String deviceId, int remotePort, int localPort, int timeout)
  {
    if ((this.mHandle != 0L) && (this.mHandle != -1L))
    {
      new StringBuilder("addPortSync:").append(this.mHandle);
      return AddPortSync(deviceId, this.mHandle, remotePort, localPort, timeout);
    }
    return -1;
  }

  /**
   * Combines the Ex and Sync forms: ports, then the four extra strings, then the timeout.
   */
  public int addPortSyncEx(String deviceId, int remotePort, int localPort, String extra1, String extra2, String extra3, String extra4, int timeout)
  {
    if ((this.mHandle != 0L) && (this.mHandle != -1L))
    {
      new StringBuilder("addPortSyncEx:").append(this.mHandle);
      return AddPortSyncEx(deviceId, this.mHandle, remotePort, localPort, extra1, extra2, extra3, extra4, timeout);
    }
    return -1;
  }

  /**
   * This TCP-relay family repeats the four AddPort variants, with the same guard and the same
   * argument order.
   */
  public int addTcpRelayPort(String deviceId, int remotePort, int localPort)
  {
    if ((this.mHandle != 0L) && (this.mHandle != -1L))
    {
      new StringBuilder("addTcpRelayPort:").append(this.mHandle);
      return AddTcpRelayPort(deviceId, this.mHandle, remotePort, localPort);
    }
    return -1;
  }

  public int addTcpRelayPortEx(String deviceId, int remotePort, int localPort, String extra1, String extra2, String extra3, String extra4)
  {
    if ((this.mHandle != 0L) && (this.mHandle != -1L))
    {
      new StringBuilder("addTcpRelayPortEx:").append(this.mHandle);
      return AddTcpRelayPortEx(deviceId, this.mHandle, remotePort, localPort, extra1, extra2, extra3, extra4);
    }
    return -1;
  }

  public int addTcpRelayPortSync(String deviceId, int remotePort, int localPort, int timeout)
  {
    if ((this.mHandle != 0L) && (this.mHandle != -1L))
    {
      new StringBuilder("addTcpRelayPortSync:").append(this.mHandle);
      return AddTcpRelayPortSync(deviceId, this.mHandle, remotePort, localPort, timeout);
    }
    return -1;
  }

  public int addTcpRelayPortSyncEx(String deviceId, int remotePort, int localPort, String extra1, String extra2, String extra3, String extra4, int timeout)
  {
    if ((this.mHandle != 0L) && (this.mHandle != -1L))
    {
      new StringBuilder("addTcpRelayPortSyncEx:").append(this.mHandle);
      return AddTcpRelayPortSyncEx(deviceId, this.mHandle, remotePort, localPort, extra1, extra2, extra3, extra4, timeout);
    }
    return -1;
  }

  private native int AddPort(String deviceId, long handle, int remotePort, int localPort);

  private native int AddPortEx(String deviceId, long handle, int remotePort, int localPort, String extra1, String extra2, String extra3, String extra4);

  private native int AddPortSync(String deviceId, long handle, int remotePort, int localPort, int timeout);

  private native int AddPortSyncEx(String deviceId, long handle, int remotePort, int localPort, String extra1, String extra2, String extra3, String extra4, int timeout);

  private native int AddTcpRelayPort(String deviceId, long handle, int remotePort, int localPort);

  private native int AddTcpRelayPortEx(String deviceId, long handle, int remotePort, int localPort, String extra1, String extra2, String extra3, String extra4);

  private native int AddTcpRelayPortSync(String deviceId, long handle, int remotePort, int localPort, int timeout);

  private native int AddTcpRelayPortSyncEx(String deviceId, long handle, int remotePort, int localPort, String extra1, String extra2, String extra3, String extra4, int timeout);

  /**
   * These declarations must keep their Java names and signatures, because the JVM binds each one
   * to a symbol in the loaded library by class, name and parameter types.
   */
  private native int DelPort(int port, long handle);

  private native int Exit(long handle);

  private native String GetDeviceInfo(String deviceId, long handle);

  private native int GetSockFamily(int port, long handle);

  /**
   * Init and InitWithName are the only natives that take no handle; they return the value that all
   * the others receive.
   */
  private native long Init(String host, int port, String key);

  private native long InitWithName(String host, int port, String key, String name, String extra);

  private native int P2PGetOption(int option, long handle);

  private native int P2PSetOption(int option, int value, long handle);

  private native int PortStatus(int port, long handle);

  private native int Query(String deviceId, long handle);

  /**
   * The caller's DHProxyRateParam instance is handed to native code by reference, together with
   * the port.
   */
  private native int QueryRate(int port, DHProxyRateParam rateParam, long handle);

  private native int QueryRemoteInfo(int port, DHProxyRemotePortInfo remotePortInfo, long handle);

  private native int RegP2PTraversalInfoHandler(DHProxyEventNotifier notifier, long handle);

  private native int SetLogLevel(int level, long handle);

  private native int Status(long handle);

  public int delPort(int port)
  {
    if ((this.mHandle != 0L) && (this.mHandle != -1L))
    {
      new StringBuilder("delPort:").append(this.mHandle);
      return DelPort(port, this.mHandle);
    }
    return -1;
  }

  /**
   * Exit does not change mHandle, so after exit the guard still passes and later calls forward the
   * same handle value.
   */
  public int exit()
  {
    if ((this.mHandle != 0L) && (this.mHandle != -1L))
    {
      new StringBuilder("exit:").append(this.mHandle);
      return Exit(this.mHandle);
    }
    return -1;
  }

  public String getDeviceInfo(String deviceId)
  {
    if ((this.mHandle != 0L) && (this.mHandle != -1L))
    {
      new StringBuilder("getDeviceInfo:").append(this.mHandle);
      return GetDeviceInfo(deviceId, this.mHandle);
    }
    // getDeviceInfo returns the string "failed" rather than null when there is no session, so
    // callers must compare against that text.
    return "failed";
  }

  public int getSockFamily(int port)
  {
    if ((this.mHandle != 0L) && (this.mHandle != -1L))
    {
      new StringBuilder("getSockFamily:").append(this.mHandle);
      return GetSockFamily(port, this.mHandle);
    }
    return -1;
  }

  public boolean init(String host, int port, String key)
  {
    // The handle is overwritten before it is checked. For example, if a first init stored a valid
    // handle and a second init returns 0, mHandle becomes 0, init returns false, and every later
    // call returns -1.
    this.mHandle = Init(host, port, key);
    if ((this.mHandle != 0L) && (this.mHandle != -1L))
    {
      new StringBuilder("init:").append(this.mHandle);
      return true;
    }
    return false;
  }

  public boolean initWithName(String host, int port, String key, String name, String extra)
  {
    // Same overwrite-then-check rule as init; the extra name and string are only passed through to
    // native code.
    this.mHandle = InitWithName(host, port, key, name, extra);
    if ((this.mHandle != 0L) && (this.mHandle != -1L))
    {
      new StringBuilder("initWithName:").append(this.mHandle);
      return true;
    }
    return false;
  }

  public int p2pGetOption(int option)
  {
    if ((this.mHandle != 0L) && (this.mHandle != -1L))
    {
      new StringBuilder("p2pGetOption:").append(this.mHandle);
      return P2PGetOption(option, this.mHandle);
    }
    return -1;
  }

  public int p2pSetOption(int option, int value)
  {
    if ((this.mHandle != 0L) && (this.mHandle != -1L))
    {
      new StringBuilder("p2pSetOption:").append(this.mHandle);
      return P2PSetOption(option, value, this.mHandle);
    }
    return -1;
  }

  public int portStatus(int port)
  {
    if ((this.mHandle != 0L) && (this.mHandle != -1L))
    {
      new StringBuilder("portStatus:").append(this.mHandle);
      return PortStatus(port, this.mHandle);
    }
    return -1;
  }

  public int query(String deviceId)
  {
    if ((this.mHandle != 0L) && (this.mHandle != -1L))
    {
      new StringBuilder("query:").append(this.mHandle);
      return Query(deviceId, this.mHandle);
    }
    return -1;
  }

  public int queryRate(int port, DHProxyRateParam rateParam)
  {
    if ((this.mHandle != 0L) && (this.mHandle != -1L))
    {
      new StringBuilder("queryRate:").append(this.mHandle);
      return QueryRate(port, rateParam, this.mHandle);
    }
    return -1;
  }

  public int queryRemoteInfo(int port, DHProxyRemotePortInfo remotePortInfo)
  {
    if ((this.mHandle != 0L) && (this.mHandle != -1L))
    {
      new StringBuilder("queryRemoteInfo:").append(this.mHandle);
      return QueryRemoteInfo(port, remotePortInfo, this.mHandle);
    }
    return -1;
  }

  /**
   * The notifier object is passed to native code together with the handle; it can only be
   * registered after a successful init.
   */
  public int regP2PTraversalInfoHandler(DHProxyEventNotifier notifier)
  {
    if ((this.mHandle != 0L) && (this.mHandle != -1L))
    {
      new StringBuilder("regP2PTraversalInfoHandler:").append(this.mHandle);
      return RegP2PTraversalInfoHandler(notifier, this.mHandle);
    }
    return -1;
  }

  public int setLogLevel(int level)
  {
    if ((this.mHandle != 0L) && (this.mHandle != -1L))
    {
      new StringBuilder("setLogLevel:").append(this.mHandle);
      return SetLogLevel(level, this.mHandle);
    }
    return -1;
  }

  public int status()
  {
    if ((this.mHandle != 0L) && (this.mHandle != -1L))
    {
      new StringBuilder("status:").append(this.mHandle);
      return Status(this.mHandle);
    }
    return -1;
  }
}
