// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: receives the stream of a playback; dwDataType 0 is the media stream.
package com.company.NetSDK;

public interface CB_fDataCallBack {
    int invoke(long lRealHandle, int dwDataType, byte[] pBuffer, int dwBufSize);
}
