/*
 * Gives the registered and executing contract status codes, which getValue returns as plain
 * strings for comparison with stored fields.
 */
package kd.tmc.cfm.common.enums;

/**
 * 借款合同状态（contractstatus），取值与 ContractStatusEnum 一致
 */
public enum LoanContractStatusEnum {
    REGISTERED("registered"),
    EXECUTING("executing");

    private final String value;

    LoanContractStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
