package kd.tmc.cfm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 确认状态（合同 confirmstatus）
 */
public enum ConfirmStatusEnum {
    REGISTRYING("registrying", "登记中", "ConfirmStatusEnum_0");

    private final String value;
    private final String caption;
    private final String captionKey;

    ConfirmStatusEnum(String value, String caption, String captionKey) {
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
