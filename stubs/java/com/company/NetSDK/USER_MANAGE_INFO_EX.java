// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: users of a device, older form.
package com.company.NetSDK;

public class USER_MANAGE_INFO_EX {
}
