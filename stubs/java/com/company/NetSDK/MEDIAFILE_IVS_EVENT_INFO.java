// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: one record file found by FindNextFileEx, with its events.
package com.company.NetSDK;

public class MEDIAFILE_IVS_EVENT_INFO {
    public int nChannelID;
    public NET_TIME stuStartTime = new NET_TIME();
    public NET_TIME stuEndTime = new NET_TIME();
    public int nFileLength;
    public int nDriveNo;
    public int nCluster;
    public int nHint;
    public int nMediaType;
    public int nVideoStream;
    public int nEventCount;
    public int[] nEventLists = new int[256];
    public byte[] szFilePath = new byte[260];
}
