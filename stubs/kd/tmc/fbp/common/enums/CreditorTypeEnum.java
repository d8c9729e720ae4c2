// Replacement of the treasury base library (kd.tmc.fbp): creditor type enum
package kd.tmc.fbp.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 债权人类型（creditortype）
 */
public enum CreditorTypeEnum {
    BANK("bank", "银行", "CreditorTypeEnum_0"),
    FINORG("finorg", "非银行金融机构", "CreditorTypeEnum_1"),
    SETTLECENTER("settlecenter", "结算中心", "CreditorTypeEnum_2"),
    INNERUNIT("innerunit", "内部单位", "CreditorTypeEnum_3"),
    CUSTOM("custom", "客户", "CreditorTypeEnum_4"),
    OTHER("other", "其他", "CreditorTypeEnum_5");

    private final String value;
    private final String caption;
    private final String captionKey;

    CreditorTypeEnum(String value, String caption, String captionKey) {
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
