// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: time of a log entry; year counts from 2000.
package com.company.NetSDK;

public class SDKDEVTIME {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;
}
