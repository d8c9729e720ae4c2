// Replacement of the treasury base library (kd.tmc.fbp): non-working-day date adjustment methods enum
package kd.tmc.fbp.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 到期日遇非工作日的调整方法（如产品工厂 loanexpireadjustrule）；取值等于常量名，调用方可用 valueOf 还原
 */
public enum AdjustMethodEnum {
    no_adjust("no_adjust", "不调整", "AdjustMethodEnum_0"),
    following("following", "顺延至下一工作日", "AdjustMethodEnum_1"),
    modified_following("modified_following", "顺延至下一工作日，跨月则提前", "AdjustMethodEnum_2"),
    preceding("preceding", "提前至上一工作日", "AdjustMethodEnum_3"),
    modified_preceding("modified_preceding", "提前至上一工作日，跨月则顺延", "AdjustMethodEnum_4");

    private final String value;
    private final String caption;
    private final String captionKey;

    AdjustMethodEnum(String value, String caption, String captionKey) {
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
}
