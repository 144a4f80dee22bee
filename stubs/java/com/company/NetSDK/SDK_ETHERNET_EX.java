// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: one network interface.
package com.company.NetSDK;

public class SDK_ETHERNET_EX {
    public byte[] sDevIPAddr = new byte[16];
    public byte[] sDevIPMask = new byte[16];
    public byte[] sGatewayIP = new byte[16];
    public byte bMode;
    public byte bValid;
    public byte bTranMedia;
    public byte[] byMACAddr = new byte[40];
    public byte[] szEthernetName = new byte[64];
}
