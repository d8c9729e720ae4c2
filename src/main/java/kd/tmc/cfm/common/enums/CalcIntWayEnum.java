package kd.tmc.cfm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 计息方式（产品工厂 calcintway）
 */
public enum CalcIntWayEnum {
    POSTPOSITION("postposition", "后置计息", "CalcIntWayEnum_0");

    private final String value;
    private final String caption;
    private final String captionKey;

    CalcIntWayEnum(String value, String caption, String captionKey) {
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

    public static boolean isPostposition(String value) {
        return POSTPOSITION.value.equals(value);
    }
}
