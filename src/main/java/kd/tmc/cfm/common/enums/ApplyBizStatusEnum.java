/*
 * Maps the two change-request business states to their stored codes, which getValue returns as
 * strings.
 */
package kd.tmc.cfm.common.enums;

/**
 * 合同变更申请单业务状态（bizstatus）
 */
public enum ApplyBizStatusEnum {
    APPLYING("applying"),
    HANDING("handing");

    private final String value;

    ApplyBizStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
