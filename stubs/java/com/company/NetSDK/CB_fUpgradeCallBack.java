// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: progress of a firmware upgrade.
package com.company.NetSDK;

public interface CB_fUpgradeCallBack {
    void invoke(long lLoginID, long lUpgradechannel, int nTotalSize, int nSendSize);
}
