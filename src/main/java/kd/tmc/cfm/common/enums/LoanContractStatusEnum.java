package kd.tmc.cfm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 借款合同状态（contractstatus），取值与 ContractStatusEnum 一致
 */
public enum LoanContractStatusEnum {
    REGISTERED("registered", "已登记", "LoanContractStatusEnum_0"),
    EXECUTING("executing", "执行中", "LoanContractStatusEnum_1");

    private final String value;
    private final String caption;
    private final String captionKey;

    LoanContractStatusEnum(String value, String caption, String captionKey) {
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
