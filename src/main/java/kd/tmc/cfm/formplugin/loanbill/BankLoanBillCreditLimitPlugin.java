/*
 * Connects the bank-syndicate entry of a bank loan bill to the shared credit-limit editing logic
 * in AbstractCreditLimitEditPlugin by supplying the field names, amount and credit type that logic
 * needs. Changes to lending fields clear each row's credit limit, usage amount and usage currency.
 * Syndicated loans whose product is a loan commitment are the exception. For those,
 * setCreditUseFields queries the open, unreleased credit-use records of the linked loan contract
 * and copies their real amount and currency into the matching rows. The bank picker is limited to
 * two financial-organisation types.
 */
package kd.tmc.cfm.formplugin.loanbill;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.helper.CfmFinVarietyHelper;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.model.CreditLimitUseBean;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.common.AbstractCreditLimitEditPlugin;

/**
 * 银行借款授信额度基础部分
 */
public class BankLoanBillCreditLimitPlugin extends AbstractCreditLimitEditPlugin {

    @Override
    public void registerListener(EventObject e) {
        // The parent registers its listeners first. The bank field is added here so that
        // beforeF7Select below runs for it.
        super.registerListener(e);
        BasedataEdit bank = this.getControl("e_bank");
        bank.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String operateKey = args.getOperateKey();
        switch (operateKey) {
            case "audit":
                afterAuditOperation(args);
                break;
            default:
                break;
        }
    }

    /**
     * 审核操作后事件处理
     *
     * @param args
     */
    private void afterAuditOperation(AfterDoOperationEventArgs args) {
        // The syndicate entry is refreshed only when the audit succeeds, so a failed audit leaves
        // the view unchanged.
        if (args.getOperationResult().isSuccess()) {
            this.getView().updateView("banksyndicate_entry");
        }
    }

    @Override
    protected Map<String, String> getCreditlimiFieldMap() {
        // 绑定授信项与单据分录的关系
        Map<String, String> fieldMap = new HashMap<>(8);
        // The key is the credit-limit field and the value is the entry that holds it.
        // entryCreditUse reads only the values of this map.
        fieldMap.put("e_bankcreditlimit", "banksyndicate_entry");
        return fieldMap;
    }

    @Override
    protected Map<String, String> getBizPropertys() {
        Map<String, String> propertys = new HashMap<>();
        // Keys are the logical names used by the credit-limit logic and values are this bill's
        // fields. checkCreditlimitParams looks up org, finorg, currency and amount here.
        propertys.put("org", "org");
        propertys.put("finorg", "e_bank");
        propertys.put("amount", "e_shareamount");
        propertys.put("currency", "currency");
        propertys.put("startDate", "bizdate");
        propertys.put("endDate", "expiredate");
        return propertys;
    }

    @Override
    protected Set<String> getEntryFields() {
        Set<String> entryFields = new HashSet<>();
        entryFields.add("e_bank");
        entryFields.add("e_shareamount");
        entryFields.add("e_bankcreditlimit");
        return entryFields;
    }

    @Override
    protected BigDecimal getAmount() {
        // The share amount comes from the current syndicate row, so the amount follows the row the
        // user is working on rather than a bill total.
        return (BigDecimal) getModel().getValue("e_shareamount", getModel().getEntryCurrentRowIndex("banksyndicate_entry"));

    }

    @Override
    public boolean checkCreditlimitParams() {
        // Organisation, bank, currency, share amount and financing product must all be filled. The
        // first four names are resolved through getBizPropertys, so they stay in step with that
        // mapping.
        return TmcViewInputHelper.checkMustInput(this.getView(),this.getModel(),false,
                this.getBizPropertys().get("org"),this.getBizPropertys().get("finorg"),this.getBizPropertys().get("currency"),this.getBizPropertys().get("amount"),"finproduct");
    }

    @Override
    protected CreditLimitUseBean getCreditLimitUseInfo(String f7Key) {
        return super.getCreditLimitUseInfo(f7Key);
    }

    @Override
    protected Long getCreditTypeId() {
        // A financing product must be selected. Its primary key is cast to Long and mapped to a
        // credit type by CfmFinVarietyHelper.
        DynamicObject finProduct = (DynamicObject) this.getModel().getValue("finproduct");
        return CfmFinVarietyHelper.getCreditTypeByFinVarietyId((Long) finProduct.getPkValue());
    }

    @Override
    protected BigDecimal setCreditRatio() {
        return Constants.ONE_HUNDRED;
    }

    /**
     * 融资品种
     */
    @Override
    protected String getCreditVariety() {
        DynamicObject finProduct = (DynamicObject) this.getModel().getValue("finproduct");
        return finProduct.getString("name");
    }

    /**
     * 提交后能否重新调用授信
     */
    @Override
    public boolean isSubmitReCreate() {
        return false;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // The parent handles the event first. Every field listed below then triggers the same
        // clear across all rows.
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        switch (key) {
            case "lenderapplyno":
            case "loantype":
                // Passing null clears the limit, usage amount and usage currency on every
                // syndicate row. Nothing is cleared when isBanksLoanComit is true.
                removeCreditLimit(null);
                break;
            case "e_bank":
            case "drawamount":
                removeCreditLimit(null);
                break;
            case "productfactory":
                removeCreditLimit(null);
                break;
            default: break;
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String key = ((Control) event.getSource()).getKey();
        if ("e_bank".equals(key)) {
            ListShowParameter showParameter = (ListShowParameter) event.getFormShowParameter();
            // Only organisations whose finorgtype number is one of these two codes are listed. The
            // filter is appended to the existing list filters before the parent handles the event.
            List<String> bankTypes = Arrays.asList("FI-014", "FI-031");
            showParameter.getListFilterParameter().getQFilters().add(new QFilter("finorgtype.number", "in", bankTypes));
        }
        super.beforeF7Select(event);
    }

    private void removeCreditLimit(Integer rowIndex) {
        // Loan-commitment syndicated loans keep their credit data, because setCreditUseFields
        // copies it from the loan contract.
        if (isBanksLoanComit()) {
            return;
        }
        // With no row index, all three credit fields are cleared on each row. With an index, only
        // that row's credit-limit field is cleared. Every call in this class passes null.
        if (rowIndex == null) {
            for (int index = 0; index < this.getModel().getEntryRowCount("banksyndicate_entry"); index++) {
                this.getModel().setValue("e_bankcreditlimit", null, index);
                this.getModel().setValue("e_bankcreditamt", null, index);
                this.getModel().setValue("e_bankcreditcurrency", null, index);
            }
        } else {
            this.getModel().setValue("e_bankcreditlimit", null, rowIndex.intValue());
        }
    }

    protected String getCreditUseAmtField() {
        String loanType = (String) this.getModel().getValue("loantype");
        // Only the syndicated loan type has a usage-amount field. Any other type returns null,
        // which makes setCreditUseFields stop before querying.
        if (LoanTypeEnum.BANKSLOAN.getValue().equals(loanType)) {
            return "e_bankcreditamt";
        }
        return null;
    }

    protected String getCreditUseCurrencyField() {
        String loanType = (String) this.getModel().getValue("loantype");
        if (LoanTypeEnum.BANKSLOAN.getValue().equals(loanType)) {
            return "e_bankcreditcurrency";
        }
        return null;
    }

    @Override
    public Long getCreditUseSrcBillId() {
        // For loan-commitment syndicated loans, credit usage belongs to the loan contract, so the
        // contract id serves as the source bill id. This requires loancontractbill to be filled.
        // Any other case returns null, which loadCreditUse treats as no usage.
        if (isBanksLoanComit()) {
            DynamicObject loancontractbill = (DynamicObject) this.getModel().getValue("loancontractbill");
            return loancontractbill.getLong("id");
        }
        return null;
    }

    /**
     * 是否为贷款承诺类产品的银团贷款
     */
    private boolean isBanksLoanComit() {
        DynamicObject productFactory = (DynamicObject) this.getModel().getValue("productfactory");
        String loanType = (String) this.getModel().getValue("loantype");
        // True only when the loan type is the syndicated value, a product factory is set and its
        // isloancommit flag is true. A missing part gives false.
        if (LoanTypeEnum.BANKSLOAN.getValue().equals(loanType) && EmptyUtil.isNoEmpty(productFactory) && productFactory.getBoolean("isloancommit")) {
            return true;
        }
        return false;
    }

    @Override
    protected void setCreditUseFields() {
        if (!isBanksLoanComit()) {
            super.setCreditUseFields();
            return;
        }
        if (EmptyUtil.isEmpty(getCreditUseAmtField())) {
            return;
        }
        DynamicObjectCollection creditUses = loadCreditUse(getCreditUseSrcBillId());
        if (creditUses == null || creditUses.size() == 0) {
            return;
        }
        entryCreditUse(creditUses);
    }

    private DynamicObjectCollection loadCreditUse(Long sourceBillId) {
        if (EmptyUtil.isEmpty(sourceBillId)) {
            return null;
        }
        // Only usage that is not released and whose credit limit is not closed counts. An empty
        // source id returns null without running a query.
        QFilter qFilter = new QFilter("sourcebillid", "=", sourceBillId)
                .and(new QFilter("isrelease", "=", "0"))
                .and(new QFilter("creditlimit.isclose", "=", "0"));
        return QueryServiceHelper.query("cfm_credituse", "sourcebillid,sourcebillentryid,currency,realamt,creditlimit", new QFilter[]{qFilter});
    }

    private void entryCreditUse(DynamicObjectCollection creditUses) {
        Map<String, String> creditEntryMap = getCreditlimiFieldMap();
        if (creditEntryMap == null || creditEntryMap.isEmpty()) {
            return;
        }
        // Keys are credit-limit ids. When two records share a limit, the later one wins: records
        // for limit 7 with realamt 100 and then 250 leave 250.
        Map<Long, DynamicObject> creditLimitUseMap = creditUses.stream().collect(Collectors.toMap(cr -> cr.getLong("creditlimit"), cr -> cr, (v1, v2) -> v2));
        for (Map.Entry<String, String> mapEntry : creditEntryMap.entrySet()) {
            String entryName = mapEntry.getValue();
            if (EmptyUtil.isEmpty(entryName)) {
                continue;
            }
            DynamicObjectCollection creditEntry = this.getModel().getEntryEntity(entryName);
            int rowCount = creditEntry.getRowCount();
            for (int i = 0; i < rowCount; i++) {
                DynamicObject row = creditEntry.get(i);
                // Rows are matched on e_bankcreditlimit whatever key the map holds. Rows with no
                // limit, or with no open usage for their limit, are skipped.
                DynamicObject bankCreditLimit = row.getDynamicObject("e_bankcreditlimit");
                if (EmptyUtil.isEmpty(bankCreditLimit)) {
                    continue;
                }
                DynamicObject creditEntryUse = creditLimitUseMap.get(bankCreditLimit.getLong("id"));
                if (EmptyUtil.isEmpty(creditEntryUse)) {
                    continue;
                }
                // Both field names are non-null here, because setCreditUseFields returns early
                // when the amount field is empty and both follow the same loan-type rule.
                TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), getCreditUseAmtField(), creditEntryUse.getBigDecimal("realamt"), i);
                TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), getCreditUseCurrencyField(), creditEntryUse.get("currency"), i);
            }
        }
    }

    public boolean isPreOccupy() {
        // True only while the bill status equals the saved-status value. Any other status,
        // including an empty one, gives false.
        Object status = this.getModel().getValue("billstatus");
        return BillStatusEnum.SAVE.getValue().equals(status);
    }

}
