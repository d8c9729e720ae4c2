package kd.tmc.cfm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 提款单还款状态（drawtype）
 */
public enum DrawTypeEnum {
    DRAWING("drawing", "提款中", "DrawTypeEnum_0"),
    CLOSEOUT("closeout", "已结清", "DrawTypeEnum_1");

    private final String value;
    private final String caption;
    private final String captionKey;

    DrawTypeEnum(String value, String caption, String captionKey) {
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
