// Replacement of the treasury base library (kd.tmc.fbp): non-working-day date adjustment methods enum
package kd.tmc.fbp.common.enums;

/**
 * 到期日遇非工作日的调整方法（如产品工厂 loanexpireadjustrule）；取值等于常量名，调用方可用 valueOf 还原
 */
public enum AdjustMethodEnum {
    no_adjust("no_adjust"),
    following("following"),
    modified_following("modified_following"),
    preceding("preceding"),
    modified_preceding("modified_preceding");

    private final String value;

    AdjustMethodEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
