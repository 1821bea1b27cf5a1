/*
 * Decides whether a firmware version string qualifies for a numbered check type. Types 0 to 2 look
 * for any listed marker as a substring, type 2 also rejecting strings that hold both "V3.02.80"
 * and "2017". Types 3 and 4 compare the third underscore-separated field, as a number, against a
 * threshold; any other type fails.
 */
package com.nordaren.core.util;

public class FirmwareVersions {

    public static final String[] versionsForType0="2014 2015 2016 2017 V3.02.70".split(" ");
    public static final String[] versionsForType1="2014 2015 2016 2017 V3.02.70".split(" ");
    public static final String[] versionsForType2="2014 2015 2016 2017 V3.02.70".split(" ");

    /**
     * 根据版本号计算固件级别
     * @param verStr 版本号V3.11.11
     * @return 版本级别
     */
    private static int parseVersionCode(final String verStr) {
        // Example: "V3.11.11" gives 11 + 11*100 + 3*10000 = 31111, so the two lower fields must
        // stay below 100 for the ordering to hold.
        String[] vers = verStr.split("\\.");
        return Integer.valueOf(vers[2]) + Integer.valueOf(vers[1]) * 100 + Integer.valueOf(vers[0].substring(1)) * 10000;
    }

    /**
     * 根据类型判断固件版本是否符合条件
     * @param type 判断类型
     * @param firmwareVersion 固件版本号
     * @return true 符合，false 不符合
     */
    public static boolean isSupported(final int type, final String firmwareVersion){
        if (type == 1) {
            return containsAnyOf(firmwareVersion, versionsForType1);
        }else if (type == 0) {
            return containsAnyOf(firmwareVersion,versionsForType0);
        }else if(type==2){
            return (!firmwareVersion.contains("V3.02.80")||!firmwareVersion.contains("2017"))&&containsAnyOf(firmwareVersion,versionsForType2);
        }else if( type==3){
            String[] verInfos= firmwareVersion.split("_");
            // Example: "a_b_V3.06.01" gives 30601, above 30570 so type 3 passes, but not above
            // 30670, so type 4 fails.
            return verInfos.length>2&&verInfos[2].contains("V")&&parseVersionCode(verInfos[2])>parseVersionCode("V3.05.70");
        }else if (type==4){
            String[] verInfos= firmwareVersion.split("_");
            return verInfos.length>2&&verInfos[2].contains("V")&&parseVersionCode(verInfos[2])>parseVersionCode("V3.06.70");
        }else{
            return false;
        }

    }

    /**
     * 检测是否在支持的版本范围内
     * @param fwv 某个版本号
     * @param fwvs 指定版本号范围
     * @return true 在范围内，false 不在范围内
     */
    private  static boolean containsAnyOf(String fwv, String[] fwvs){
        // An empty or missing list accepts every version.
        if (fwvs == null||fwvs.length==0) return true;
        for (String fw : fwvs) {
            if (fwv.contains(fw)) return true;
        }
        return false;
    }
}
