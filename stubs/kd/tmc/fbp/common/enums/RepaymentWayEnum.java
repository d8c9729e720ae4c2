// Replacement of the treasury base library (kd.tmc.fbp): repayment way enum
package kd.tmc.fbp.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 还款方式（repaymentway / repaymentmode）；取值等于常量名
 */
public enum RepaymentWayEnum {
    bqhblsbq("bqhblsbq", "到期一次还本，利随本清", "RepaymentWayEnum_0"),
    dqhblsbq("dqhblsbq", "分期还本，利随本清", "RepaymentWayEnum_1"),
    bqhbdqhx("bqhbdqhx", "到期一次还本，定期付息", "RepaymentWayEnum_2"),
    dqhbdqhx("dqhbdqhx", "分期还本，定期付息", "RepaymentWayEnum_3"),
    debx("debx", "等额本息", "RepaymentWayEnum_4"),
    debj("debj", "等额本金", "RepaymentWayEnum_5"),
    dbdx("dbdx", "等本等息", "RepaymentWayEnum_6"),
    zdyhk("zdyhk", "自定义还款", "RepaymentWayEnum_7");

    private final String value;
    private final String caption;
    private final String captionKey;

    RepaymentWayEnum(String value, String caption, String captionKey) {
        this.value = value;
        this.caption = caption;
        this.captionKey = captionKey;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return ResManager.loadKDString(caption, captionKey, "tmc-fbp-common", new Object[0]);
    }

    /**
     * @return the constant with this value, or null for an empty or unknown value
     */
    public static RepaymentWayEnum getByValue(String value) {
        for (RepaymentWayEnum repaymentWay : values()) {
            if (repaymentWay.value.equals(value)) {
                return repaymentWay;
            }
        }
        return null;
    }
}
