// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: one user right.
package com.company.NetSDK;

public class OPR_RIGHT_NEW {
    public int dwID;
    public char[] name = new char[32];
    public char[] memo = new char[32];
}
