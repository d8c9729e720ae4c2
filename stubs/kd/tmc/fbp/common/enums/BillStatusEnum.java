// Replacement of the treasury base library (kd.tmc.fbp): bill status enum
package kd.tmc.fbp.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 单据状态（billstatus）
 */
public enum BillStatusEnum {
    SAVE("A", "暂存", "BillStatusEnum_0"),
    SUBMIT("B", "已提交", "BillStatusEnum_1"),
    AUDIT("C", "已审核", "BillStatusEnum_2");

    private final String value;
    private final String caption;
    private final String captionKey;

    BillStatusEnum(String value, String caption, String captionKey) {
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

    public static boolean isSave(String value) {
        return SAVE.value.equals(value);
    }

    public static boolean isAudit(String value) {
        return AUDIT.value.equals(value);
    }
}
