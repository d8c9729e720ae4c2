package kd.tmc.cfm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.cfm.common.enums.CalcIntWayEnum;

/**
 * 产品工厂（cfm_productfactory）的计息属性判断。
 */
public class ProductFactoryHelper {

    /** True when the factory calculates interest postposition (SOFR-style); false for no factory. */
    public static boolean isPostposition(DynamicObject productFactory) {
        return productFactory != null && CalcIntWayEnum.isPostposition(productFactory.getString("calcintway"));
    }

    /** True when the factory calculates interest and compound interest (iscallint and iscallcompint). */
    public static boolean iscCallCompint(DynamicObject productFactory) {
        return productFactory != null && productFactory.getBoolean("iscallint")
                && productFactory.getBoolean("iscallcompint");
    }
}
