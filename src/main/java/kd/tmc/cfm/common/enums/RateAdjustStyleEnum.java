package kd.tmc.cfm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 利率调整方式（rateadjuststyle / 产品工厂 rateadjustmethod）
 */
public enum RateAdjustStyleEnum {
    CYCLE("cycle", "按周期调整", "RateAdjustStyleEnum_0"),
    AFTERINT("afterint", "结息后调整", "RateAdjustStyleEnum_1");

    private final String value;
    private final String caption;
    private final String captionKey;

    RateAdjustStyleEnum(String value, String caption, String captionKey) {
        this.value = value;
        this.caption = caption;
        this.captionKey = captionKey;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return ResManager.loadKDString(caption, captionKey, "tmc-cfm-common", new Object[0]);
    }

    public static boolean isCycle(String value) {
        return CYCLE.value.equals(value);
    }

    public static boolean isAfterint(String value) {
        return AFTERINT.value.equals(value);
    }
}
