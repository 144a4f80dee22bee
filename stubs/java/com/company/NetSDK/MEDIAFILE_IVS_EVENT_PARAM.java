// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: what FindFileEx (type 7) looks for.
package com.company.NetSDK;

public class MEDIAFILE_IVS_EVENT_PARAM {
    public int nChannelID;
    public NET_TIME stuStartTime = new NET_TIME();
    public NET_TIME stuEndTime = new NET_TIME();
    public int nMediaType;
    public int nVideoStream;
}
