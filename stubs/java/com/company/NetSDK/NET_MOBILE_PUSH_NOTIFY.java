// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: a push subscription of one phone.
package com.company.NetSDK;

public class NET_MOBILE_PUSH_NOTIFY {
    public int emServerType;
    public int nPeriodOfValidity;
    public int nSubScribeMax;
    public byte[] szRegisterID = new byte[256];
    public byte[] szDevName = new byte[64];
    public byte[] szDevID = new byte[64];
    public NET_PUSH_SERVER_INFO stuPushServerMain = new NET_PUSH_SERVER_INFO();
    public NET_SUBSCRIBE_INFO[] pstuSubscribes;

    public NET_MOBILE_PUSH_NOTIFY(int nSubscribes) {
        pstuSubscribes = Structs.array(NET_SUBSCRIBE_INFO.class, nSubscribes);
    }
}
