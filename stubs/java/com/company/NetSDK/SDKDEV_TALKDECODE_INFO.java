// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: one audio format for talking.
package com.company.NetSDK;

public class SDKDEV_TALKDECODE_INFO {
    public int encodeType;
    public int nAudioBit;
    public int dwSampleRate;
}
