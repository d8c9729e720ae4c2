package kd.tmc.cfm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 利率调整周期类型（rateresetcycle / rateadjustcycletype）
 */
public enum RateAdjustCycleTypeEnum {
    D("D", "日", "RateAdjustCycleTypeEnum_0");

    private final String value;
    private final String caption;
    private final String captionKey;

    RateAdjustCycleTypeEnum(String value, String caption, String captionKey) {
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
}
