// Replacement of the treasury base library (kd.tmc.fbp): interest settlement mode enum
package kd.tmc.fbp.common.enums;

/**
 * 结息方式（settleintmode）；取值等于常量名
 */
public enum SettleIntModeEnum {
    lsbq("lsbq"),
    gdpljx("gdpljx");

    private final String value;

    SettleIntModeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
