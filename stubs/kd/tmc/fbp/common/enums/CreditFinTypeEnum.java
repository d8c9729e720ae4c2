// Replacement of the treasury base library (kd.tmc.fbp): credit-limit party type enum
package kd.tmc.fbp.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 授信对象类型：按组织（ORG）或按金融机构（FINORG）占用授信
 */
public enum CreditFinTypeEnum {
    ORG("org", "组织", "CreditFinTypeEnum_0"),
    FINORG("finorg", "金融机构", "CreditFinTypeEnum_1");

    private final String value;
    private final String caption;
    private final String captionKey;

    CreditFinTypeEnum(String value, String caption, String captionKey) {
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
