// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: progress of a download by time; dwDownLoadSize -1 when done.
package com.company.NetSDK;

public interface CB_fTimeDownLoadPosCallBack {
    void invoke(long lFileHandle, int dwTotalSize, int dwDownLoadSize, int index, NET_RECORDFILE_INFO recordFileInfo);
}
