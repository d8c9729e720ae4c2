// Replacement of the treasury base library (kd.tmc.fbp): creditor type enum
package kd.tmc.fbp.common.enums;

/**
 * 债权人类型（creditortype）
 */
public enum CreditorTypeEnum {
    BANK("bank"),
    FINORG("finorg"),
    SETTLECENTER("settlecenter"),
    INNERUNIT("innerunit"),
    CUSTOM("custom"),
    OTHER("other");

    private final String value;

    CreditorTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
