// Replacement of the treasury base library (kd.tmc.fbp): interest day-count basis enum
package kd.tmc.fbp.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 计息基准（basis）；声明顺序即下拉项顺序
 */
public enum BasisEnum {
    Actual_360("Actual_360", "实际天数/360", "BasisEnum_0"),
    Actual_365("Actual_365", "实际天数/365", "BasisEnum_1"),
    Actual_Actual("Actual_Actual", "实际天数/实际天数", "BasisEnum_2"),
    Thirty_360("30_360", "30/360", "BasisEnum_3");

    private final String value;
    private final String caption;
    private final String captionKey;

    BasisEnum(String value, String caption, String captionKey) {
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
