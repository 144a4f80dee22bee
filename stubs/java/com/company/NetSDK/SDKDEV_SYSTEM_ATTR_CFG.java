// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: system attributes (GetDevConfig type 1).
package com.company.NetSDK;

public class SDKDEV_SYSTEM_ATTR_CFG {
    public byte byVideoCaptureNum;
    public byte byAudioCaptureNum;
    public byte byAlarmInNum;
    public byte byAlarmOutNum;
    public byte byNetIONum;
    public byte byUsbIONum;
    public byte byIdeIONum;
    public byte byComIONum;
    public byte byLPTIONum;
    public byte byTalkInChanNum;
    public byte byTalkOutChanNum;
    public byte byDecodeChanNum;
    public byte byIdeControlNum;
    public byte byVideoStandard;
    public byte[] szDevSerialNo = new byte[48];
    public byte[] szDevType = new byte[32];
}
