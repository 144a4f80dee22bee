// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: receives the stream of a live view.
package com.company.NetSDK;

public interface CB_fRealDataCallBackEx {
    void invoke(long lRealHandle, int dwDataType, byte[] pBuffer, int dwBufSize, int lParam);
}
