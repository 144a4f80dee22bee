// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: config "NTP" in struct form.
package com.company.NetSDK;

public class CFG_NTP_INFO {
}
