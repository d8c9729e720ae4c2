// Replacement of the treasury base library (kd.tmc.fbp): bank account status enum
package kd.tmc.fbp.common.enums;

/**
 * 银行账户状态（acctstatus）
 */
public enum BankAcctStatusEnum {
    NORMAL("normal");

    private final String value;

    BankAcctStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
