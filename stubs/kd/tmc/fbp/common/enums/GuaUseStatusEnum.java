// Replacement of the treasury base library (kd.tmc.fbp): guarantee use status enum
package kd.tmc.fbp.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 担保占用状态（担保分录 gstatus）
 */
public enum GuaUseStatusEnum {
    GUARANTEEING("guaranteeing", "担保中", "GuaUseStatusEnum_0"),
    SETTLED("settled", "已结清", "GuaUseStatusEnum_1"),
    RELIEVED("relieved", "已解除", "GuaUseStatusEnum_2");

    private final String value;
    private final String caption;
    private final String captionKey;

    GuaUseStatusEnum(String value, String caption, String captionKey) {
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
