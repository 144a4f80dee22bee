// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: users, groups and rights of a device.
package com.company.NetSDK;

public class USER_MANAGE_INFO_NEW {
    public int dwRightNum;
    public OPR_RIGHT_NEW[] rightList = Structs.array(OPR_RIGHT_NEW.class, 1024);
    public int dwGroupNum;
    public USER_GROUP_INFO_EX2[] groupListEx = Structs.array(USER_GROUP_INFO_EX2.class, 20);
    public int dwUserNum;
    public USER_INFO_NEW[] userList = Structs.array(USER_INFO_NEW.class, 20);
}
