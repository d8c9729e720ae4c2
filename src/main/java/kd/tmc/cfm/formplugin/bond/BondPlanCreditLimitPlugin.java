/*
 * Points the inherited credit-limit logic at the bond plan's investor entry. The amount is taken
 * from the current investor row, and the credit usage fields, field mapping and per-row enabling
 * all target that entry, while operation checks are switched off.
 */
package kd.tmc.cfm.formplugin.bond;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.events.BeforeDoOperationEventArgs;

/**
 * 发行计划单据授信插件
 */
public class BondPlanCreditLimitPlugin extends BondBillCreditLimitPlugin {

    @Override
    protected BigDecimal getAmount() {
        // Reads only the focused investor row, not a total across rows.
        int rowIndex = this.getModel().getEntryCurrentRowIndex("investor_entry");
        return (BigDecimal)this.getModel().getValue("e_investamount", rowIndex);
    }

    @Override
    protected String getCreditUseAmtField() {
        return "e_creditamt_inv";
    }

    @Override
    protected String getCreditUseCurrencyField() {
        return "e_creditcurrency_inv";
    }

    @Override
    protected String getCreditLimitField() {
        return "e_creditlimit_inv";
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // 单据不涉及此操作
    }

    @Override
    public void afterBindData(EventObject e) {
        // The dirty flag is saved and restored around filling credit fields, so loading alone does
        // not mark the bill as changed.
        boolean isDataChange = this.getModel().getDataChanged();
        setCreditUseFields();
        this.getModel().setDataChanged(isDataChange);
        // 逐行设置投资人分录的授信字段
        int entryRowCount = this.getModel().getEntryRowCount("investor_entry");
        for (int i = 0; i < entryRowCount; i++) {
            enableCredit(i);
        }
    }

    @Override
    protected Map<String, String> getBizPropertys() {
        // Keys are the generic names the base class asks for; values are this bill's fields, with
        // the finance org and draw amount taken per investor row and the period taken from the
        // sync dates.
        Map<String, String> propertys = new HashMap<>();
        propertys.put("org", "org");
        propertys.put("finorg", "e_investorid");
        propertys.put("drawamount", "e_investamount");
        propertys.put("startDate", "syncbizdate");
        propertys.put("endDate", "expiredate");
        propertys.put("currency", "currency");
        return propertys;
    }
}
