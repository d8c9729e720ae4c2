// Replacement of the treasury base library (kd.tmc.fbp): credit-limit party type enum
package kd.tmc.fbp.common.enums;

/**
 * 授信对象类型：按组织（ORG）或按金融机构（FINORG）占用授信
 */
public enum CreditFinTypeEnum {
    ORG("org"),
    FINORG("finorg");

    private final String value;

    CreditFinTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
