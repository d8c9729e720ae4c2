/*
 * Credit limit plug-in of the bond bills: each investor row (investor_entry) uses a credit limit
 * of its investor, in full, for the bond's financing product.
 */
package kd.tmc.cfm.formplugin.bond;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.cfm.common.helper.CfmFinVarietyHelper;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.formplugin.common.AbstractCreditLimitEditPlugin;

/**
 * 债券类单据授信插件
 */
public abstract class BondBillCreditLimitPlugin extends AbstractCreditLimitEditPlugin {

    /**
     * The map has a single pair, which ties the limit field named by getCreditLimitField to
     * investor_entry.
     */
    @Override
    protected Map<String, String> getCreditlimiFieldMap() {
        Map<String, String> fieldMap = new HashMap<>(8);
        fieldMap.put(getCreditLimitField(), "investor_entry");
        return fieldMap;
    }

    /**
     * Row fields of investor_entry handed to the base plug-in: the invested amount and the
     * investor.
     */
    @Override
    protected Set<String> getEntryFields() {
        Set<String> fields = new HashSet<>();
        fields.add("e_investamount");
        fields.add("e_investorid");
        return fields;
    }

    /**
     * The credit type comes from the header's financing product; with no product chosen, null goes
     * back to the base class.
     */
    @Override
    protected Long getCreditTypeId() {
        DynamicObject finProduct = (DynamicObject) this.getModel().getValue("finproduct");
        return finProduct == null ? null : CfmFinVarietyHelper.getCreditTypeByFinVarietyId((Long) finProduct.getPkValue());
    }

    /**
     * Ratio 100 in percent: an investor row of 5,000,000 takes 5,000,000 of its limit.
     */
    @Override
    protected BigDecimal setCreditRatio() {
        return Constants.ONE_HUNDRED;
    }

    @Override
    protected String getCreditVariety() {
        DynamicObject finProduct = (DynamicObject) this.getModel().getValue("finproduct");
        return finProduct == null ? null : finProduct.getString("name");
    }

    @Override
    public boolean isSubmitReCreate() {
        return false;
    }
}
