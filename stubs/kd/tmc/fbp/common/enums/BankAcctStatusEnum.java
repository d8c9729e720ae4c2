// Replacement of the treasury base library (kd.tmc.fbp): bank account status enum
package kd.tmc.fbp.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 银行账户状态（acctstatus）
 */
public enum BankAcctStatusEnum {
    NORMAL("normal", "正常", "BankAcctStatusEnum_0");

    private final String value;
    private final String caption;
    private final String captionKey;

    BankAcctStatusEnum(String value, String caption, String captionKey) {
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
