package kd.tmc.cfm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 利息入账单业务类型（批量利息入账单 biztype）
 */
public enum BillTypeEnum {
    LOAN("loan", "贷款利息", "BillTypeEnum_0"),
    CURRENTINT("currentint", "活期利息", "BillTypeEnum_1"),
    PREINT("preint", "预提利息", "BillTypeEnum_2");

    private final String value;
    private final String caption;
    private final String captionKey;

    BillTypeEnum(String value, String caption, String captionKey) {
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
