// Replacement of the treasury base library (kd.tmc.fbp): interest calculation method enum
package kd.tmc.fbp.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 计息方法（intcalmethod）；取值等于常量名
 */
public enum IntCalMethodEnum {
    onecallint("onecallint", "逐笔计息", "IntCalMethodEnum_0"),
    periodcallint("periodcallint", "分段计息", "IntCalMethodEnum_1"),
    totalcallint("totalcallint", "积数计息", "IntCalMethodEnum_2"),
    compcallint("compcallint", "复利计息", "IntCalMethodEnum_3");

    private final String value;
    private final String caption;
    private final String captionKey;

    IntCalMethodEnum(String value, String caption, String captionKey) {
        this.value = value;
        this.caption = caption;
        this.captionKey = captionKey;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return ResManager.loadKDString(caption, captionKey, "tmc-fbp-common", new Object[0]);
    }

    public static boolean isOnecallint(String value) {
        return onecallint.value.equals(value);
    }

    public static boolean isPeriodcallint(String value) {
        return periodcallint.value.equals(value);
    }

    public static boolean isTotalcallint(String value) {
        return totalcallint.value.equals(value);
    }

    public static boolean isCompcallint(String value) {
        return compcallint.value.equals(value);
    }
}
