// Replacement of the treasury base library (kd.tmc.fbp): base plug-in that copies a credit limit's guarantee uses into entry_gcontract
package kd.tmc.fbp.formplugin.common.guaranteeuse;

import java.math.BigDecimal;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;

public class CreditLimitLinkGuaranteePlugin extends AbstractBillPlugIn {

    /**
     * Appends a guarantee contract row for the guarantee use; its amount is gratio percent of the
     * credit use's real amount, or of the bill amount while there is no credit use.
     */
    protected void createNewEntryRow(DynamicObject guaranteeUse, DynamicObject creditUse) {
        int index = getModel().createNewEntryRow("entry_gcontract");
        BigDecimal base = creditUse != null ? creditUse.getBigDecimal("realamt") : (BigDecimal) getModel().getValue("amount");
        BigDecimal ratio = guaranteeUse.getBigDecimal("gratio");
        setRowValue("gcontract", guaranteeUse.get("gcontract"), index);
        setRowValue("gratio", ratio, index);
        setRowValue("gamount", base == null || ratio == null ? guaranteeUse.get("gamount")
                : base.multiply(ratio).divide(Constants.ONE_HUNDRED), index);
        setRowValue("gexchrate", guaranteeUse.get("gexchrate"), index);
        setRowValue("gcomment", guaranteeUse.get("gcomment"), index);
        setRowValue("gcontractamount", guaranteeUse.get("gcontract.amount"), index);
        setRowValue("gcontractcurrency", guaranteeUse.get("gcontract.currency"), index);
    }

    private void setRowValue(String key, Object value, int index) {
        TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), key, value, index);
    }

    /** Guarantee rows that came from credit limits keep their contract and ratio. */
    protected void setEnable() {
        getView().setEnable(getModel().getEntryRowCount("entry_gcontract") == 0, "gcontract", "gratio");
    }
}
