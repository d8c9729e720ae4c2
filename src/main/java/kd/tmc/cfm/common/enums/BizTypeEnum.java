/*
 * Names the product business types by stored code. It offers a lookup by code and one predicate
 * per constant, which callers use to branch on a bill's loantype string.
 */
package kd.tmc.cfm.common.enums;

/**
 * 业务类型：产品工厂 biztype 的取值；借款合同 loantype 使用同一组取值（见 LoanTypeEnum）。
 */
public enum BizTypeEnum {
    LOAN("loan"),
    SL("sl"),
    EC("ec"),
    ENTRUST("entrust"),
    BOND("bond");

    private final String value;

    BizTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * @return the constant with this value, or null for an empty or unknown value
     */
    public static BizTypeEnum getByValue(String value) {
        for (BizTypeEnum bizType : values()) {
            // The codes are unique, so the first match is the only one. A null or unmatched code
            // ends the loop and returns null.
            if (bizType.value.equals(value)) {
                return bizType;
            }
        }
        return null;
    }

    /**
     * Each is* check calls equals on the constant's code, so null input gives false.
     */
    public static boolean isLoan(String value) {
        return LOAN.value.equals(value);
    }

    public static boolean isSL(String value) {
        return SL.value.equals(value);
    }

    public static boolean isEC(String value) {
        return EC.value.equals(value);
    }

    public static boolean isEntrust(String value) {
        return ENTRUST.value.equals(value);
    }

    public static boolean isBond(String value) {
        return BOND.value.equals(value);
    }
}
