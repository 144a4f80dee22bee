// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: a user group and its rights.
package com.company.NetSDK;

public class USER_GROUP_INFO_EX2 {
    public int dwID;
    public char[] name = new char[128];
    public int dwRightNum;
    public int[] rights = new int[1024];
}
