/*
 * Recognizes the postposition interest method only through isPostposition, which compares codes
 * with equals and treats null as false.
 */
package kd.tmc.cfm.common.enums;

/**
 * 计息方式（产品工厂 calcintway）
 */
public enum CalcIntWayEnum {
    POSTPOSITION("postposition");

    private final String value;

    CalcIntWayEnum(String value) {
        this.value = value;
    }

    public static boolean isPostposition(String value) {
        return POSTPOSITION.value.equals(value);
    }
}
