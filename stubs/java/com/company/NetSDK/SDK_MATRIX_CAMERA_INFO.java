// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: one camera channel of a recorder.
package com.company.NetSDK;

public class SDK_MATRIX_CAMERA_INFO {
    public byte[] szDevID = new byte[128];
    public byte[] szControlID = new byte[128];
    public int nUniqueChannel;
    public boolean bRemoteDevice;
    public SDK_REMOTE_DEVICE stuRemoteDevice = new SDK_REMOTE_DEVICE();
    public int emStreamType;
    public int emChannelType;
}
