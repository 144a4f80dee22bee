// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: one record file found by QueryRecordFile.
package com.company.NetSDK;

public class NET_RECORDFILE_INFO {
    public int ch;
    public char[] filename = new char[124];
    public int size;
    public NET_TIME starttime = new NET_TIME();
    public NET_TIME endtime = new NET_TIME();
    public int driveno;
    public int startcluster;
    public byte nRecordFileType;
    public byte bImportantRecID;
    public byte bHint;
    public byte bRecType;
}
