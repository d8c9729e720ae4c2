/*
 * Holds the single stored code for the adjusted element, read as a plain string through getValue.
 */
package kd.tmc.cfm.common.enums;

/**
 * 调整要素（利率调整单 adjustele）
 */
public enum AdjustEleEnum {
    ADJUSTCONTRACT("adjustcontract");

    private final String value;

    AdjustEleEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
