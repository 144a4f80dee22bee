// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: function status event.
package com.company.NetSDK;

public class ALARM_LEFUNCTION_STATUS_SYNC_INFO {
    public byte[] szName = new byte[64];
}
