// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: progress of a download or playback; dwDownLoadSize -1 when done.
package com.company.NetSDK;

public interface CB_fDownLoadPosCallBack {
    void invoke(long lPlayHandle, int dwTotalSize, int dwDownLoadSize);
}
