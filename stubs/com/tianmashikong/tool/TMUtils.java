// Stand-in for com.tianmashikong.tool.TMUtils: IMEI(). Apps cannot read the IMEI on API 29+,
// so it is empty.
package com.tianmashikong.tool;

public class TMUtils {
    public static String IMEI() {
        return "";
    }
}
