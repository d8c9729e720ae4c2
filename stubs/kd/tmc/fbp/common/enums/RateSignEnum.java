// Replacement of the treasury base library (kd.tmc.fbp): rate float sign enum
package kd.tmc.fbp.common.enums;

/**
 * 利率浮动符号（ratesign）
 */
public enum RateSignEnum {
    ADD("add"),
    SUBTRACT("subtract");

    private final String value;

    RateSignEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
