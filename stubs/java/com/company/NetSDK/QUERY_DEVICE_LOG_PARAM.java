// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: what QueryDeviceLog reads: entries nStartNum..nEndNum between the two times.
package com.company.NetSDK;

public class QUERY_DEVICE_LOG_PARAM {
    public int emLogType;
    public int nLogStuType;
    public int nStartNum;
    public int nEndNum;
    public int nChannelID;
    public NET_TIME stuStartTime = new NET_TIME();
    public NET_TIME stuEndTime = new NET_TIME();
}
