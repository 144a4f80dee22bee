// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: receives the audio of a talk; byDataFlag 1 is audio from the device.
package com.company.NetSDK;

public interface CB_pfAudioDataCallBack {
    void invoke(long lTalkHandle, byte[] pDataBuf, byte byDataFlag);
}
