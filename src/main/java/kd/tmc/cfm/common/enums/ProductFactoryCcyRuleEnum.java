/*
 * Holds the three product-factory currency rules. The code is reachable only through the is*
 * predicates, which test a currencyrule string and return false for null or unknown codes.
 */
package kd.tmc.cfm.common.enums;

/**
 * 产品工厂币种规则（currencyrule）
 */
public enum ProductFactoryCcyRuleEnum {
    NOCURRENCY("nocurrency"),
    BASECURRENCY("basecurrency"),
    ASSIGNCURRENCY("assigncurrency");

    private final String value;

    ProductFactoryCcyRuleEnum(String value) {
        this.value = value;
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
