package kd.tmc.cfm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 合同变更申请单业务状态（bizstatus）
 */
public enum ApplyBizStatusEnum {
    APPLYING("applying", "申请中", "ApplyBizStatusEnum_0"),
    HANDING("handing", "办理中", "ApplyBizStatusEnum_1");

    private final String value;
    private final String caption;
    private final String captionKey;

    ApplyBizStatusEnum(String value, String caption, String captionKey) {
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
