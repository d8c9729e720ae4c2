package kd.tmc.cfm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 产品工厂币种规则（currencyrule）
 */
public enum ProductFactoryCcyRuleEnum {
    NOCURRENCY("nocurrency", "不限币种", "ProductFactoryCcyRuleEnum_0"),
    BASECURRENCY("basecurrency", "本位币", "ProductFactoryCcyRuleEnum_1"),
    ASSIGNCURRENCY("assigncurrency", "指定币种", "ProductFactoryCcyRuleEnum_2");

    private final String value;
    private final String caption;
    private final String captionKey;

    ProductFactoryCcyRuleEnum(String value, String caption, String captionKey) {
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

    public static boolean isNoCurrency(String value) {
        return NOCURRENCY.value.equals(value);
    }

    public static boolean isBaseCurrency(String value) {
        return BASECURRENCY.value.equals(value);
    }

    public static boolean isAssignCurrency(String value) {
        return ASSIGNCURRENCY.value.equals(value);
    }
}
