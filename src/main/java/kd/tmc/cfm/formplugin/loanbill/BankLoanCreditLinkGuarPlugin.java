/*
 * Keeps the guarantee-contract entry of a syndicated loan bill in step with the credit limits
 * chosen on its syndicate rows. When a row's credit limit changes, guarantee-use records whose
 * source is the new limit are added as guarantee rows, unless another row already uses that limit.
 * Guarantee rows tied to the old limit are removed once no row uses it. Other properties, forms
 * and loan types go to the parent CreditLimitLinkGuaranteePlugin.
 */
package kd.tmc.cfm.formplugin.loanbill;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.fbp.common.helper.CreditLimitServiceHelper;
import kd.tmc.fbp.common.helper.GuaranteeUseHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.common.guaranteeuse.CreditLimitLinkGuaranteePlugin;

/**
 *  银团借款授信额度变更时同步关联的担保合同分录
 */
public class BankLoanCreditLinkGuarPlugin extends CreditLimitLinkGuaranteePlugin {

    /**
     * Fields read from each gm_guaranteeuse record and passed to createNewEntryRow.
     */
    private final String[] GUARANTEE_USE_PROPS = {"gcomment", "gcontract", "gamount", "gcontract.amount", "gcontract.currency", "gratio", "gexchrate"};

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propertyName = e.getProperty().getName();
        // Only the first entry of the change set is used.
        Object newValue = e.getChangeSet()[0].getNewValue();
        Object oldValue = e.getChangeSet()[0].getOldValue();
        boolean containsNewCredit = false;
        Set<Long> creditLimitIds = new HashSet<>();
        String formId = getModel().getDataEntityType().getName();
        // This handling applies only to cfm_loanbill with the syndicated loan type, and only to
        // the field that GuaranteeUseHelper maps to entry_creditlimit for this form.
        if ("cfm_loanbill".equals(formId) && LoanTypeEnum.BANKSLOAN.getValue().equals(getModel().getValue("loantype")) && propertyName.equals(GuaranteeUseHelper.getBizPropName(getModel().getDataEntityType().getName(), "entry_creditlimit"))) {
            if (EmptyUtil.isNoEmpty(newValue)) {
                DynamicObject creditUseBill = CreditLimitServiceHelper.getCreditUseBill((Long) getModel().getValue("id"), formId);
                DynamicObject newCreditLimit = (DynamicObject) newValue;
                DynamicObjectCollection bankSyndicateEntry = getModel().getEntryEntity("banksyndicate_entry");
                for (DynamicObject entry : bankSyndicateEntry) {
                    DynamicObject bankCreditLimit = (DynamicObject) entry.get("e_bankcreditlimit");
                    if (EmptyUtil.isEmpty(bankCreditLimit)) {
                        continue;
                    }
                    // The flag is set when the new limit appears on a row after it was already
                    // seen on an earlier row, which means at least two rows hold it. Rows with
                    // limits 5 and 5 set it; rows with 5 and 8 do not.
                    if (bankCreditLimit.getLong("id") == newCreditLimit.getLong("id") && creditLimitIds.contains(newCreditLimit.getLong("id"))) {
                        containsNewCredit = true;
                    }
                    creditLimitIds.add(bankCreditLimit.getLong("id"));
                }
                DynamicObjectCollection guaranteeUseBills = QueryServiceHelper.query("gm_guaranteeuse", String.join(",", GUARANTEE_USE_PROPS), new QFilter[]{new QFilter("gsrcbillid", "=", newCreditLimit.getPkValue())}, "id");
                // Guarantees are added only when the new limit is not shared with another row, so
                // a second row picking the same limit does not copy them again.
                if (!containsNewCredit && EmptyUtil.isNoEmpty(guaranteeUseBills)) {
                    for (DynamicObject guaranteeUseBill : guaranteeUseBills) {
                        createNewEntryRow(guaranteeUseBill, creditUseBill);
                    }
                }
            }
            if (EmptyUtil.isNoEmpty(oldValue)) {
                DynamicObject oldCreditLimit = (DynamicObject) oldValue;
                DynamicObjectCollection guaranteeUseBills = QueryServiceHelper.query("gm_guaranteeuse", String.join(",", GUARANTEE_USE_PROPS), new QFilter[]{new QFilter("gsrcbillid", "=", oldCreditLimit.getPkValue())}, "id");
                creditLimitIds = new HashSet<>();
                DynamicObjectCollection bankSyndicateEntry = getModel().getEntryEntity("banksyndicate_entry");
                for (DynamicObject entry : bankSyndicateEntry) {
                    DynamicObject bankCreditLimit = (DynamicObject) entry.get("e_bankcreditlimit");
                    if (EmptyUtil.isEmpty(bankCreditLimit)) {
                        continue;
                    }
                    creditLimitIds.add(bankCreditLimit.getLong("id"));
                }
                // Nothing is removed when the old limit has no guarantee use or some row still
                // holds it. setEnable still runs before returning.
                if (!EmptyUtil.isNoEmpty(guaranteeUseBills) || creditLimitIds.contains(oldCreditLimit.getPkValue())) {
                    setEnable();
                    return;
                }
                // Guarantee rows are matched by contract id, so every row whose contract is linked
                // to the old limit is removed.
                Set<Long> ids = guaranteeUseBills.stream().map(o -> o.getLong("gcontract")).collect(Collectors.toSet());
                List<Integer> removeIndexes = new ArrayList<>();
                for (int index = 0; index < getModel().getEntryRowCount("entry_gcontract"); index++) {
                    DynamicObject gContract = (DynamicObject) getModel().getValue("gcontract", index);
                    if (gContract !=null && ids.contains(gContract.getLong("id"))) {
                        removeIndexes.add(index);
                    }
                }
                getView().getPageCache().put("isDeleteGuaranteeEntry","yes");
                // Indexes are collected first and then deleted in one call, so row positions do
                // not shift during the scan.
                getModel().deleteEntryRows("entry_gcontract", removeIndexes.stream().mapToInt(i -> i).toArray());
            }
            setEnable();
        } else {
            super.propertyChanged(e);
        }
    }
}
