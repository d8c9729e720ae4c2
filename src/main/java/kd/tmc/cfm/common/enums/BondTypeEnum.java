/*
 * Holds the fixed-rate and floating-rate bond type codes, which getValue returns for comparison
 * with stored bondtype values.
 */
package kd.tmc.cfm.common.enums;

/**
 * 债券类型（bondtype）
 */
public enum BondTypeEnum {
    FIXEDRATEBOND("fixedratebond"),
    FLOATRATEBOND("floatratebond");

    private final String value;

    BondTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
