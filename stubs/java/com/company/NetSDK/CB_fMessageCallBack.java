// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: receives the device events of a listening login.
package com.company.NetSDK;

public interface CB_fMessageCallBack {
    boolean invoke(int lCommand, long lLoginID, Object pStuEvent, String pchDVRIP, int nDVRPort);
}
