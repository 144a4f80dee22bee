// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: record capabilities ("recordManager.getCaps").
package com.company.NetSDK;

public class CFG_CAP_RECORD_INFO {
}
