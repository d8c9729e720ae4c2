/*
 * Gives the two post-position observation types and one predicate for each. The predicates compare
 * against the stored code and return false for null or any other value.
 */
package kd.tmc.cfm.common.enums;

/**
 * 后置观察期类型（产品工厂 postpositiontype）
 */
public enum PostPositionTypeEnum {
    STANDARD("standard"),
    LOOKBACK("lookback");

    private final String value;

    PostPositionTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static boolean isStandard(String value) {
        return STANDARD.value.equals(value);
    }

    public static boolean isLookback(String value) {
        return LOOKBACK.value.equals(value);
    }
}
