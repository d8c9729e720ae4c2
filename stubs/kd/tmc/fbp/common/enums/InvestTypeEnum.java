// Replacement of the treasury base library (kd.tmc.fbp): investment type enum
package kd.tmc.fbp.common.enums;

/**
 * 投资类型（投资品种 investtype）
 */
public enum InvestTypeEnum {
    FIXED("fixed"),
    NOTICE("notice");

    private final String value;

    InvestTypeEnum(String value) {
        this.value = value;
    }

    public static boolean isFixed(String value) {
        return FIXED.value.equals(value);
    }

    public static boolean isNotice(String value) {
        return NOTICE.value.equals(value);
    }
}
