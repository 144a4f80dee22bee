// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: config "Email".
package com.company.NetSDK;

/**
 * Plain fields of the email config, with fixed-size byte buffers for text and five 128-byte
 * receiver slots.
 */
public class CFG_EMAIL_INFO {
    public boolean bEnable;
    public boolean bAnonymous;
    public boolean bAttachEnable;
    public boolean bAuthentication;
    public boolean bOnlyAttachment;
    public boolean bSslEnable;
    public boolean bTlsEnable;
    public boolean abHealthReport;
    public int nPort;
    public int nSendInterv;
    public int nRetReciversNum;
    public byte[] szAddress = new byte[128];
    public byte[] szUserName = new byte[64];
    public byte[] szPassword = new byte[64];
    public byte[] szSendAddress = new byte[128];
    public byte[] szTitle = new byte[256];
    public byte[][] szReceivers = new byte[5][128];
    public CFG_HEALTHREPORT_INFO stuHealthReport = new CFG_HEALTHREPORT_INFO();
}
