// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: the camera behind a recorder channel.
package com.company.NetSDK;

public class SDK_REMOTE_DEVICE {
    public byte[] szIp = new byte[16];
    public byte[] szDevName = new byte[64];
    public byte[] szDevType = new byte[32];
}
