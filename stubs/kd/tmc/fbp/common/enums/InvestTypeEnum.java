// Replacement of the treasury base library (kd.tmc.fbp): investment type enum
package kd.tmc.fbp.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 投资类型（投资品种 investtype）
 */
public enum InvestTypeEnum {
    FIXED("fixed", "定期存款", "InvestTypeEnum_0"),
    NOTICE("notice", "通知存款", "InvestTypeEnum_1");

    private final String value;
    private final String caption;
    private final String captionKey;

    InvestTypeEnum(String value, String caption, String captionKey) {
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

    public static boolean isFixed(String value) {
        return FIXED.value.equals(value);
    }

    public static boolean isNotice(String value) {
        return NOTICE.value.equals(value);
    }
}
