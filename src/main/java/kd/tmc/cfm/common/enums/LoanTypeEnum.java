/*
 * Lists the loan types with their stored codes and localized captions. The first five codes match
 * those in BizTypeEnum, while DEPOSIT has no counterpart there. getName(String) maps a stored code
 * to its display caption.
 */
package kd.tmc.cfm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 借款类型（单据 loantype）。借款合同的借款类型下拉项以 BizTypeEnum 的取值为键，
 * 因此这里与之对应的类型使用相同的取值：BANKLOAN = loan，BANKSLOAN = sl，LINKLEND = ec，
 * ENTRUSTLOAN = entrust，BOND = bond。
 */
public enum LoanTypeEnum {
    BANKLOAN("loan", "银行借款", "LoanTypeEnum_0"),
    BANKSLOAN("sl", "银团贷款", "LoanTypeEnum_1"),
    LINKLEND("ec", "企业往来借款", "LoanTypeEnum_2"),
    ENTRUSTLOAN("entrust", "委托贷款", "LoanTypeEnum_3"),
    BOND("bond", "债券发行", "LoanTypeEnum_4"),
    DEPOSIT("deposit", "定期存款", "LoanTypeEnum_5");

    private final String value;
    private final String caption;
    private final String captionKey;

    LoanTypeEnum(String value, String caption, String captionKey) {
        this.value = value;
        this.caption = caption;
        this.captionKey = captionKey;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return ResManager.loadKDString(caption, captionKey, "tmc-cfm-common", new Object[0]);
    }

    /**
     * @return the caption of the loan type with this value, or "" for an unknown value
     */
    public static String getName(String value) {
        // A null or unmatched value passes every constant and yields the empty string instead of
        // null.
        for (LoanTypeEnum loanType : values()) {
            if (loanType.value.equals(value)) {
                return loanType.getName();
            }
        }
        return "";
    }

    public static boolean isBanksLoan(String value) {
        // equals is called on the constant's code, so a null value returns false.
        return BANKSLOAN.value.equals(value);
    }

    public static boolean isBond(String value) {
        return BOND.value.equals(value);
    }
}
