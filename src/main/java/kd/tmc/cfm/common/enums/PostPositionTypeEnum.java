package kd.tmc.cfm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 后置观察期类型（产品工厂 postpositiontype）
 */
public enum PostPositionTypeEnum {
    STANDARD("standard", "标准", "PostPositionTypeEnum_0"),
    LOOKBACK("lookback", "lookback", "PostPositionTypeEnum_1");

    private final String value;
    private final String caption;
    private final String captionKey;

    PostPositionTypeEnum(String value, String caption, String captionKey) {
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

    public static boolean isStandard(String value) {
        return STANDARD.value.equals(value);
    }

    public static boolean isLookback(String value) {
        return LOOKBACK.value.equals(value);
    }
}
