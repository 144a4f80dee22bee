// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: removal of a push subscription.
package com.company.NetSDK;

public class NET_MOBILE_PUSH_NOTIFY_DEL {
    public byte[] szRegisterID = new byte[256];
}
