/*
 * Holds the single confirm status code, registrying, which getValue returns for comparison with a
 * contract's confirmstatus.
 */
package kd.tmc.cfm.common.enums;

/**
 * 确认状态（合同 confirmstatus）
 */
public enum ConfirmStatusEnum {
    REGISTRYING("registrying");

    private final String value;

    ConfirmStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
