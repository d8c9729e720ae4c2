// Replacement of the treasury base library (kd.tmc.fbp): financial institution category type enum
package kd.tmc.fbp.common.enums;

/**
 * 金融机构类别的类型（finorgtype.type）
 */
public enum FinOrgTypeEnum {
    BANK("bank"),
    FINCOMP("fincomp");

    private final String value;

    FinOrgTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
