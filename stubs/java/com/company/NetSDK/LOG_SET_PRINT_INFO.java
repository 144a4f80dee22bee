// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: where the SDK writes its own log.
package com.company.NetSDK;

public class LOG_SET_PRINT_INFO {
    public boolean bSetFilePath;
    public boolean bSetPrintStrategy;
    public int nPrintStrategy;
    public byte[] szLogFilePath = new byte[260];
}
