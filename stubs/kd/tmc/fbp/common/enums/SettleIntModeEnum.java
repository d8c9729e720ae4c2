// Replacement of the treasury base library (kd.tmc.fbp): interest settlement mode enum
package kd.tmc.fbp.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 结息方式（settleintmode）；取值等于常量名
 */
public enum SettleIntModeEnum {
    lsbq("lsbq", "利随本清", "SettleIntModeEnum_0"),
    gdpljx("gdpljx", "固定频率结息", "SettleIntModeEnum_1");

    private final String value;
    private final String caption;
    private final String captionKey;

    SettleIntModeEnum(String value, String caption, String captionKey) {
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
