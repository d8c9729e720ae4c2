package kd.tmc.cfm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 数据来源（datasource）
 */
public enum DataSourceEnum {
    IFM("ifm", "内部金融", "DataSourceEnum_0"),
    INVEST("invest", "投资", "DataSourceEnum_1"),
    BOND("bond", "债券", "DataSourceEnum_2");

    private final String value;
    private final String caption;
    private final String captionKey;

    DataSourceEnum(String value, String caption, String captionKey) {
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

    public static boolean isBond(String value) {
        return BOND.value.equals(value);
    }
}
