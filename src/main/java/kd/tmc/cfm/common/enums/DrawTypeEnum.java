/*
 * Holds the drawing and closeout repayment states of a draw bill, which getValue returns as stored
 * strings.
 */
package kd.tmc.cfm.common.enums;

/**
 * 提款单还款状态（drawtype）
 */
public enum DrawTypeEnum {
    DRAWING("drawing"),
    CLOSEOUT("closeout");

    private final String value;

    DrawTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
