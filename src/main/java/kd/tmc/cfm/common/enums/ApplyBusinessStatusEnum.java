/*
 * Tests a stored business status string against the only constant. isNotHand calls equals on the
 * constant's code, so null gives false.
 */
package kd.tmc.cfm.common.enums;

/**
 * 融资申请业务状态（businessstatus）
 */
public enum ApplyBusinessStatusEnum {
    NOTHAND("nothand");

    private final String value;

    ApplyBusinessStatusEnum(String value) {
        this.value = value;
    }

    public static boolean isNotHand(String value) {
        return NOTHAND.value.equals(value);
    }
}
