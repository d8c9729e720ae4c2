/*
 * Holds the single lookback observation code, noobserve, which getValue returns for comparison
 * with a product factory's lookbacktype.
 */
package kd.tmc.cfm.common.enums;

/**
 * lookback 观察方式（产品工厂 lookbacktype）
 */
public enum LookBackTypeEnum {
    NOOBSERVE("noobserve");

    private final String value;

    LookBackTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
