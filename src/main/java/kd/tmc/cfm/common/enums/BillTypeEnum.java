/*
 * Lists the three business type codes that the batch interest bill stores in biztype, each read
 * through getValue.
 */
package kd.tmc.cfm.common.enums;

/**
 * 利息入账单业务类型（批量利息入账单 biztype）
 */
public enum BillTypeEnum {
    LOAN("loan"),
    CURRENTINT("currentint"),
    PREINT("preint");

    private final String value;

    BillTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
