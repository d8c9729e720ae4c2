// Replacement of the treasury base library (kd.tmc.fbp): rate float sign enum
package kd.tmc.fbp.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 利率浮动符号（ratesign）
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
        return ResManager.loadKDString(caption, captionKey, "tmc-fbp-common", new Object[0]);
    }
}
