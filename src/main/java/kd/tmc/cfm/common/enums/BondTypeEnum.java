package kd.tmc.cfm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 债券类型（bondtype）
 */
public enum BondTypeEnum {
    FIXEDRATEBOND("fixedratebond", "固定利率债券", "BondTypeEnum_0"),
    FLOATRATEBOND("floatratebond", "浮动利率债券", "BondTypeEnum_1");

    private final String value;
    private final String caption;
    private final String captionKey;

    BondTypeEnum(String value, String caption, String captionKey) {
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
