// Replacement of the treasury base library (kd.tmc.fbp): financial institution category type enum
package kd.tmc.fbp.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 金融机构类别的类型（finorgtype.type）
 */
public enum FinOrgTypeEnum {
    BANK("bank", "银行", "FinOrgTypeEnum_0"),
    FINCOMP("fincomp", "财务公司", "FinOrgTypeEnum_1");

    private final String value;
    private final String caption;
    private final String captionKey;

    FinOrgTypeEnum(String value, String caption, String captionKey) {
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
