// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: called when a lost login is back.
package com.company.NetSDK;

public interface CB_fHaveReConnect {
    void invoke(long lLoginID, String pchDVRIP, int nDVRPort);
}
