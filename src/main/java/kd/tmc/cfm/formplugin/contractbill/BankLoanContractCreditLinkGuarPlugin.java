/*
 * Reacts to credit limit changes on the bank loan contract form by keeping the guarantee contract
 * entry in step with the guarantee-use records tied to each limit. For a change to the mapped
 * credit limit property on a cfm_loancontractbill whose loan type is bank loan, the guarantee-use
 * records of the new limit are added as rows, and the rows of the old limit are removed once no
 * bank syndicate row uses it any more. Every other change goes to the parent plugin's
 * propertyChanged, and the handled case ends with the parent's setEnable.
 */
package kd.tmc.cfm.formplugin.contractbill;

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
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.common.guaranteeuse.CreditLimitLinkGuaranteePlugin;

/**
 * @description: 银行贷款合同工作台上关联担保合同事件处理插件
 * @see kd.bos.form.IFormPlugin
 */
public class BankLoanContractCreditLinkGuarPlugin extends CreditLimitLinkGuaranteePlugin {
    /**
     * Select list for both gm_guaranteeuse queries, joined with commas; gcontract is the field the
     * removal step matches rows on.
     */
    private final String[] GUARANTEE_USE_PROPS = new String[]{"gcomment", "gcontract", "gamount", "gcontract.amount",
            "gcontract.currency", "gratio", "gexchrate"};

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propertyName = e.getProperty().getName();
        // Only the first element of the change set is read for the new and old values.
        Object newValue = e.getChangeSet()[0].getNewValue();
        Object oldValue = e.getChangeSet()[0].getOldValue();
        boolean containsNewCredit = false;
        Set<Long> creditLimitIds = new HashSet<>();
        String formId = getModel().getDataEntityType().getName();
        // The form id, the loan type and the changed property name must all match; any mismatch
        // hands the event to the parent handler unchanged.
        if ("cfm_loancontractbill".equals(formId) &&
                LoanTypeEnum.BANKSLOAN.getValue().equals(this.getModel().getValue("loantype")) &&
                propertyName.equals(GuaranteeUseHelper.getBizPropName(this.getModel().getDataEntityType().getName(), "entry_creditlimit"))) {
            if (EmptyUtil.isNoEmpty(newValue)) {
                //新额度使用单
                DynamicObject creditUseBill = CreditLimitServiceHelper
                        .getCreditUseBill((Long) this.getModel().getValue("id"), formId);
                DynamicObject newCreditLimit = (DynamicObject) newValue;
                if ("cfm_loancontract_bl_l".equals(formId)) {
                    QFilter qFilter = new QFilter("billno", "=", this.getModel().getValue("lenderapplyno"));
                    DynamicObject loanApplyDo = TmcDataServiceHelper.loadSingleFromCache("cfm_loan_apply", qFilter.toArray());
                    if (EmptyUtil.isNoEmpty(loanApplyDo)) {
                        creditUseBill = CreditLimitServiceHelper.getCreditUseBill(loanApplyDo.getLong("id"), "cfm_loan_apply");
                    }
                }
                DynamicObjectCollection bankSyndicateEntry = this.getModel().getEntryEntity("banksyndicate_entry");
                // containsNewCredit turns true only when the new limit's id appears in a syndicate
                // row after an earlier row has already put it in the set. With rows using limits
                // A, B, A and A as the new limit, the third row sets it, and no guarantee rows are
                // copied.
                for (DynamicObject entry : bankSyndicateEntry) {
                    DynamicObject bankCreditLimit = (DynamicObject) entry.get("e_creditlimit");
                    if (EmptyUtil.isEmpty(bankCreditLimit)) {
                        continue;
                    }
                    if (bankCreditLimit.getLong("id") == newCreditLimit.getLong("id") && creditLimitIds.contains(newCreditLimit.getLong("id"))) {
                        containsNewCredit = true;
                    }
                    creditLimitIds.add(bankCreditLimit.getLong("id"));
                }
                // Guarantee-use records whose gsrcbillid equals the new limit's primary key,
                // ordered by id.
                DynamicObjectCollection guaranteeUseBills = QueryServiceHelper.query("gm_guaranteeuse",
                        String.join(",", GUARANTEE_USE_PROPS),
                        new QFilter[]{new QFilter("gsrcbillid", "=", newCreditLimit.getPkValue())},
                        "id");
                if (!containsNewCredit && EmptyUtil.isNoEmpty(guaranteeUseBills)) {
                    //将关联的担保合同行信息添加到当前银行贷款合同中去
                    for (DynamicObject guaranteeUseBill : guaranteeUseBills) {
                        createNewEntryRow(guaranteeUseBill, creditUseBill);
                    }
                }
            }
            if (EmptyUtil.isNoEmpty(oldValue)) {
                //删除旧关联信息处理
                DynamicObject oldCreditLimit = (DynamicObject) oldValue;
                DynamicObjectCollection guaranteeUseBills = QueryServiceHelper.query("gm_guaranteeuse",
                        String.join(",", GUARANTEE_USE_PROPS),
                        new QFilter[]{new QFilter("gsrcbillid", "=", oldCreditLimit.getPkValue())},
                        "id");
                // The set is rebuilt because the new-value branch above may already have filled
                // it.
                creditLimitIds = new HashSet<>(10);
                DynamicObjectCollection bankSyndicateEntry = this.getModel().getEntryEntity("banksyndicate_entry");
                for (DynamicObject entry : bankSyndicateEntry) {
                    DynamicObject bankCreditLimit = (DynamicObject) entry.get("e_creditlimit");
                    if (EmptyUtil.isEmpty(bankCreditLimit)) {
                        continue;
                    }
                    creditLimitIds.add(bankCreditLimit.getLong("id"));
                }
                // Rows are removed only when the old limit is absent from every syndicate row. If
                // two rows used limit A and one changes to B, A is still present and nothing is
                // deleted.
                if (EmptyUtil.isNoEmpty(guaranteeUseBills) && !creditLimitIds.contains(oldCreditLimit.getPkValue())) {
                    // 相应的担保合同行信息 删除逻辑
                    Set<Long> ids = guaranteeUseBills.stream().map(o -> o.getLong("gcontract")).collect(Collectors.toSet());
                    List<Integer> removeIndexes = new ArrayList<>(10);
                    // Matching indexes are gathered first and deleted in a single call, so a
                    // deletion cannot shift the indexes still being scanned.
                    for (int index = 0; index < this.getModel().getEntryRowCount("entry_gcontract"); index++) {
                        DynamicObject gContract = (DynamicObject) this.getModel().getValue("gcontract", index);
                        if (gContract != null && ids.contains(gContract.getLong("id"))) {
                            removeIndexes.add(index);
                        }
                    }
                    //标记本次为担保合同分录删除
                    this.getView().getPageCache().put("isDeleteGuaranteeEntry", "yes");
                    this.getModel().deleteEntryRows("entry_gcontract", removeIndexes.stream().mapToInt(i -> i).toArray());
                }
            }
            // Runs after both the add and the remove branches, including when neither of them
            // changed anything.
            setEnable();
        } else {
            super.propertyChanged(e);
        }
    }
}
