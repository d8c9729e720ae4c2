package kd.tmc.cfm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 融资申请业务状态（businessstatus）
 */
public enum ApplyBusinessStatusEnum {
    NOTHAND("nothand", "未办理", "ApplyBusinessStatusEnum_0");

    private final String value;
    private final String caption;
    private final String captionKey;

    ApplyBusinessStatusEnum(String value, String caption, String captionKey) {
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

    public static boolean isNotHand(String value) {
        return NOTHAND.value.equals(value);
    }
}
