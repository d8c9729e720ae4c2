// Replacement of the treasury base library (kd.tmc.fbp): interest rate type enum
package kd.tmc.fbp.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 利率类型（interesttype / ratetype）
 */
public enum InterestTypeEnum {
    FIXED("fixed", "固定利率", "InterestTypeEnum_0"),
    FLOAT("float", "浮动利率", "InterestTypeEnum_1"),
    AGREE("agree", "协定利率", "InterestTypeEnum_2");

    private final String value;
    private final String caption;
    private final String captionKey;

    InterestTypeEnum(String value, String caption, String captionKey) {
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
     * @return the caption of the constant with this value, or null for an empty or unknown value
     */
    public static String getName(String value) {
        for (InterestTypeEnum type : values()) {
            if (type.value.equals(value)) {
                return type.getName();
            }
        }
        return null;
    }

    public static boolean isFixed(String value) {
        return FIXED.value.equals(value);
    }

    public static boolean isFloat(String value) {
        return FLOAT.value.equals(value);
    }

    public static boolean isAgree(String value) {
        return AGREE.value.equals(value);
    }
}
