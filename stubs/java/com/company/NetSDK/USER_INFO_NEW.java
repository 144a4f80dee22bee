// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: a user, its group and its rights.
package com.company.NetSDK;

public class USER_INFO_NEW {
    public int dwID;
    public int dwGroupID;
    public char[] name = new char[128];
    public char[] passWord = new char[128];
    public int dwRightNum;
    public int[] rights = new int[1024];
    public char[] memo = new char[32];
}
