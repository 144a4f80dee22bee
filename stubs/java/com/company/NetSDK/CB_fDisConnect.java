// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: called when a login loses its device.
package com.company.NetSDK;

public interface CB_fDisConnect {
    void invoke(long lLoginID, String pchDVRIP, int nDVRPort);
}
