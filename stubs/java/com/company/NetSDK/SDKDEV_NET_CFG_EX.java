// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: network config (GetDevConfig type 91).
package com.company.NetSDK;

public class SDKDEV_NET_CFG_EX {
    public short wTcpMaxConnectNum;
    public short wTcpPort;
    public short wUdpPort;
    public short wHttpPort;
    public short wHttpsPort;
    public short wSslPort;
    public int nEtherNetNum;
    public byte[] sDdnsHostName = new byte[64];
    public byte[] sPppoeIP = new byte[16];
    public SDK_ETHERNET_EX[] stEtherNet = Structs.array(SDK_ETHERNET_EX.class, 5);
    public SDK_REMOTE_HOST struAlarmHost = new SDK_REMOTE_HOST();
    public SDK_REMOTE_HOST struLogHost = new SDK_REMOTE_HOST();
    public SDK_REMOTE_HOST struSmtpHost = new SDK_REMOTE_HOST();
    public SDK_REMOTE_HOST struMultiCast = new SDK_REMOTE_HOST();
    public SDK_REMOTE_HOST struNfs = new SDK_REMOTE_HOST();
    public SDK_REMOTE_HOST struPppoe = new SDK_REMOTE_HOST();
    public SDK_REMOTE_HOST struDdns = new SDK_REMOTE_HOST();
    public SDK_REMOTE_HOST struDns = new SDK_REMOTE_HOST();
}
