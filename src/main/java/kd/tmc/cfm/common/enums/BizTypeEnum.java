package kd.tmc.cfm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 业务类型：产品工厂 biztype 的取值；借款合同 loantype 使用同一组取值（见 LoanTypeEnum）。
 */
public enum BizTypeEnum {
    LOAN("loan", "银行借款", "BizTypeEnum_0"),
    SL("sl", "银团贷款", "BizTypeEnum_1"),
    EC("ec", "企业往来借款", "BizTypeEnum_2"),
    ENTRUST("entrust", "委托贷款", "BizTypeEnum_3"),
    BOND("bond", "债券发行", "BizTypeEnum_4");

    private final String value;
    private final String caption;
    private final String captionKey;

    BizTypeEnum(String value, String caption, String captionKey) {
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
     * @return the constant with this value, or null for an empty or unknown value
     */
    public static BizTypeEnum getByValue(String value) {
        for (BizTypeEnum bizType : values()) {
            if (bizType.value.equals(value)) {
                return bizType;
            }
        }
        return null;
    }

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
