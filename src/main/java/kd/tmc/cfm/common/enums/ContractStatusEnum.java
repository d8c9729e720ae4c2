package kd.tmc.cfm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 合同状态（contractstatus），取值与 LoanContractStatusEnum 一致
 */
public enum ContractStatusEnum {
    REGISTRATION("registered", "已登记", "ContractStatusEnum_0"),
    DONE("done", "已结清", "ContractStatusEnum_1");

    private final String value;
    private final String caption;
    private final String captionKey;

    ContractStatusEnum(String value, String caption, String captionKey) {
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
