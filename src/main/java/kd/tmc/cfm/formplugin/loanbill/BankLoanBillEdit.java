/*
 * Recomputes each syndicate row's share amount when the draw amount changes on a bill of the SL
 * loan type with a loan contract. Each share recorded on the linked loan contract is scaled by the drawn fraction of
 * the contract amount, and the entry is then refreshed.
 */
package kd.tmc.cfm.formplugin.loanbill;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.cfm.common.enums.BizTypeEnum;

/**
 * @Description 银行借款单
 */
public class BankLoanBillEdit extends AbstractBillPlugIn {

    /**
     * Fields loaded from the loan contract: the total amount, plus each syndicate row's share
     * amount and bank.
     */
    protected final String[] LOAN_CONTRACT_PROPS = {"amount", "e_shareamount", "e_bank"};

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propName = e.getProperty().getName();
        switch (propName) {
            case "drawamount":
                if (BizTypeEnum.SL.getValue().equals(getModel().getValue("loantype")) && getModel().getValue("loancontractbill") != null) {
                    DynamicObject srcBill = BusinessDataServiceHelper.loadSingle("cfm_loancontractbill", String.join(",", LOAN_CONTRACT_PROPS),
                            new QFilter("id", "=", ((DynamicObject)(getModel().getValue("loancontractbill"))).getPkValue()).toArray());
                    BigDecimal amount = srcBill.getBigDecimal("amount");
                    BigDecimal drawAmount = (BigDecimal) getModel().getValue("drawamount");
                    // Uses scale 18 and rounding mode 4 (half-up). Drawing 500 of a 1000 contract
                    // gives a ratio of 0.5. A zero contract amount makes divide throw.
                    BigDecimal ratio = drawAmount.divide(amount, 18, RoundingMode.HALF_UP);
                    DynamicObjectCollection loanBillEntry = getModel().getEntryEntity("banksyndicate_entry");
                    // Contract rows are keyed by bank id. toMap has no merge function, so two
                    // contract rows for the same bank throw IllegalStateException.
                    Map<Long, DynamicObject> srcEntryMap = srcBill.getDynamicObjectCollection("banksyndicate_entry").stream().collect(Collectors.toMap(entry -> entry.getDynamicObject("e_bank").getLong("id"), entry -> entry));
                    for (DynamicObject loanBillEntryRow : loanBillEntry) {
                        DynamicObject bank = loanBillEntryRow.getDynamicObject("e_bank");
                        DynamicObject contractEntryRow = bank == null ? null : srcEntryMap.get(bank.getLong("id"));
                        // When one bank holds the whole contract amount, the draw amount is copied
                        // as it is. Otherwise shares are scaled, so 600 and 400 at a ratio of 0.5
                        // become 300 and 200. A row without a bank, or whose bank is not on the
                        // contract, keeps its share.
                        if (contractEntryRow == null) {
                            continue;
                        }
                        if (srcBill.getBigDecimal("amount").compareTo(contractEntryRow.getBigDecimal("e_shareamount")) == 0) {
                            // 一个银团
                            loanBillEntryRow.set("e_shareamount",drawAmount);
                        } else {
                            // 多个银团
                            loanBillEntryRow.set("e_shareamount",ratio.multiply(contractEntryRow.getBigDecimal("e_shareamount")));
                        }
                    }
                    // The rows were changed directly on their objects, so the view has to be
                    // refreshed explicitly.
                    this.getView().updateView("banksyndicate_entry");
                }
                break;
            default:break;
        }
    }
}
