/*
 * Holds the add and subtract codes for the sign of a rate float, which getValue returns as stored
 * strings.
 */
package kd.tmc.cfm.common.enums;

/**
 * 利率浮动符号（ratesign），取值与 kd.tmc.fbp.common.enums.RateSignEnum 一致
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
