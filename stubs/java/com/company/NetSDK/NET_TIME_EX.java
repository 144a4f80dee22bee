// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: a date and time of the device.
package com.company.NetSDK;

public class NET_TIME_EX {
    public int dwYear;
    public int dwMonth;
    public int dwDay;
    public int dwHour;
    public int dwMinute;
    public int dwSecond;
}
