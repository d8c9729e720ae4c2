/*
 * Names two contract states. REGISTRATION stores the code registered, so comparisons must go
 * through getValue and not the constant name.
 */
package kd.tmc.cfm.common.enums;

/**
 * 合同状态（contractstatus），取值与 LoanContractStatusEnum 一致
 */
public enum ContractStatusEnum {
    REGISTRATION("registered"),
    DONE("done");

    private final String value;

    ContractStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
