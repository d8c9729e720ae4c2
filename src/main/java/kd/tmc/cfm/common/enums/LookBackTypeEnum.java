package kd.tmc.cfm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * lookback 观察方式（产品工厂 lookbacktype）
 */
public enum LookBackTypeEnum {
    NOOBSERVE("noobserve", "不观察", "LookBackTypeEnum_0");

    private final String value;
    private final String caption;
    private final String captionKey;

    LookBackTypeEnum(String value, String caption, String captionKey) {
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
