package kd.tmc.cfm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 利率浮动符号（ratesign），取值与 kd.tmc.fbp.common.enums.RateSignEnum 一致
 */
public enum RateSignEnum {
    ADD("add", "加", "RateSignEnum_0"),
    SUBTRACT("subtract", "减", "RateSignEnum_1");

    private final String value;
    private final String caption;
    private final String captionKey;

    RateSignEnum(String value, String caption, String captionKey) {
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
