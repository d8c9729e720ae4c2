/*
 * Holds the single rate adjust cycle type, whose stored code is the letter D, returned through
 * getValue.
 */
package kd.tmc.cfm.common.enums;

/**
 * 利率调整周期类型（rateresetcycle / rateadjustcycletype）
 */
public enum RateAdjustCycleTypeEnum {
    D("D");

    private final String value;

    RateAdjustCycleTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
