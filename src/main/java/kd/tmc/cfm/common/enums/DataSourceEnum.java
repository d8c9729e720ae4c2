/*
 * Lists three data source codes. isBond tests a stored datasource string and returns false for
 * null. No constant carries the cfm code.
 */
package kd.tmc.cfm.common.enums;

/**
 * 数据来源（datasource）
 */
public enum DataSourceEnum {
    IFM("ifm"),
    INVEST("invest"),
    BOND("bond");

    private final String value;

    DataSourceEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static boolean isBond(String value) {
        return BOND.value.equals(value);
    }
}
