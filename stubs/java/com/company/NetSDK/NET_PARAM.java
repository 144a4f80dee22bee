// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: network parameters of the SDK.
package com.company.NetSDK;

public class NET_PARAM {
    public int nWaittime;
    public int nConnectTime;
    public int nConnectTryNum;
    public int nSubConnectSpaceTime;
    public int nGetDevInfoTime;
    public int nConnectBufSize;
    public int nGetConnInfoTime;
    public int nSearchRecordTime;
    public int nsubDisconnetTime;
    public int byNetType;
    public int bKeepLifeInterval;
}
