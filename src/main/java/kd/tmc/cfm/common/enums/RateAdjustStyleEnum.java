/*
 * Holds the cycle and after-interest adjustment styles, with getValue and one predicate per style.
 * Each predicate returns false for null or any other code.
 */
package kd.tmc.cfm.common.enums;

/**
 * 利率调整方式（rateadjuststyle / 产品工厂 rateadjustmethod）
 */
public enum RateAdjustStyleEnum {
    CYCLE("cycle"),
    AFTERINT("afterint");

    private final String value;

    RateAdjustStyleEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static boolean isCycle(String value) {
        return CYCLE.value.equals(value);
    }

    public static boolean isAfterint(String value) {
        return AFTERINT.value.equals(value);
    }
}
