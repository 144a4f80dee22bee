// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: receives a snapshot (JPEG).
package com.company.NetSDK;

public interface CB_fSnapRev {
    void invoke(long lLoginID, byte[] pBuf, int RevLen, int EncodeType, int CmdSerial);
}
