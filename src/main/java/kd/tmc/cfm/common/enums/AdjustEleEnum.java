package kd.tmc.cfm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 调整要素（利率调整单 adjustele）
 */
public enum AdjustEleEnum {
    ADJUSTCONTRACT("adjustcontract", "调整合同", "AdjustEleEnum_0");

    private final String value;
    private final String caption;
    private final String captionKey;

    AdjustEleEnum(String value, String caption, String captionKey) {
        this.value = value;
        this.caption = caption;
        this.captionKey = captionKey;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return ResManager.loadKDString(caption, captionKey, "tmc-cfm-common", new Object[0]);
    }
}
