// Replacement of the treasury base library (kd.tmc.fbp): guarantee use status enum
package kd.tmc.fbp.common.enums;

/**
 * 担保占用状态（担保分录 gstatus）
 */
public enum GuaUseStatusEnum {
    GUARANTEEING("guaranteeing"),
    SETTLED("settled"),
    RELIEVED("relieved");

    private final String value;

    GuaUseStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
