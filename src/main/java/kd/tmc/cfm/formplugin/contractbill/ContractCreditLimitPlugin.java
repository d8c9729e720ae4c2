/*
 * Connects a loan contract form, and cim_invest_contract where field keys differ, to the parent
 * credit limit plugin. It supplies field keys, the amount, the ratio, the source bill and the
 * credit type, and it clears, locks or fills the credit limit and the synchronous-drawdown limit
 * as fields change. When a linked loan application holds a credit limit, controlCreditLimit and
 * controlSyncDrawCreditLimit copy that limit, cache its ratio, and put a "creditlimit" marker in
 * the page cache. removeCreditLimit clears the main limit only when that marker is absent. On save
 * or submit, a synchronous-drawdown limit is used automatically when no main limit is set and none
 * was chosen by hand.
 */
package kd.tmc.cfm.formplugin.contractbill;

import java.math.BigDecimal;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DBServiceHelper;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.helper.CfmContractBillHelper;
import kd.tmc.cfm.common.helper.CfmFinVarietyHelper;
import kd.tmc.cfm.common.helper.CreditLimitHelper;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditFinTypeEnum;
import kd.tmc.fbp.common.helper.CreditLimitServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.model.CreditLimitUseBean;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.common.AbstractCreditLimitEditPlugin;

/**
 * @description: 合同使用额度插件
 */
public class ContractCreditLimitPlugin extends AbstractCreditLimitEditPlugin {

    /**
     * Field key of the synchronous-drawdown credit limit. It is added to the parent's field map
     * with an empty value and is read on save or submit.
     */
    protected static final String SYNC_CREDITLIMIT = "synccreditlimit";

    /**
     * Maps the parent's logical keys to this form's field keys. For cim_invest_contract, org maps
     * to debtor and finorg to creditorg; every other form uses org and creditor.
     */
    protected Map<String, String> getBizPropertys() {
        Map<String, String> propertys = new HashMap<>();
        // 使用单位
        propertys.put("org", getOrgField());
        // 提供方金融机构属性标识
        propertys.put("finorg", getFinOrgField());
        // 本次提供金额属性标识
        propertys.put("amount", "amount");
        // 币别
        propertys.put("currency", "currency");
        // 开始日期
        propertys.put("startDate", "startdate");
        // 到期日
        propertys.put("endDate", "enddate");
        return propertys;
    }

    /**
     * Expects finproduct to be filled; with no product, getPkValue on null throws a
     * NullPointerException.
     */
    protected Long getCreditTypeId() {
        DynamicObject finProduct = (DynamicObject)this.getModel().getValue("finproduct");
        return CfmFinVarietyHelper.getCreditTypeByFinVarietyId((Long)finProduct.getPkValue());
    }

    /**
     * Picks the ratio in this order. With no credit limit, use the product's creditratio, or one
     * hundred when there is no product or it lacks that property. Otherwise use the cached ratio,
     * then the ratio on this contract's stored credit use bill, and finally the product value.
     * Example: product ratio 80 and cached "60" with a limit set gives 60.
     */
    protected BigDecimal setCreditRatio() {
        DynamicObject finProduct = (DynamicObject)this.getModel().getValue("finproduct");
        BigDecimal creditRatio = finProduct != null && finProduct.containsProperty("creditratio") ? finProduct.getBigDecimal("creditratio") : Constants.ONE_HUNDRED;
        DynamicObject creditLimit = (DynamicObject)this.getModel().getValue("creditlimit");
        if (creditLimit == null) {
            return creditRatio;
        } else if (this.getPageCache().get("ratio") != null) {
            return new BigDecimal(this.getPageCache().get("ratio"));
        } else if (EmptyUtil.isNoEmpty(this.getModel().getValue("id"))) {
            DynamicObject creditUseBill = CreditLimitHelper.getCreditUseBill((Long)this.getModel().getValue("id"), "cfm_loancontractbill");
            if (creditUseBill != null) {
                return creditUseBill.getBigDecimal("creditratio");
            }
        }
        return creditRatio;
    }

    protected String getCreditVariety() {
        DynamicObject finProduct = (DynamicObject)this.getModel().getValue("finproduct");
        return finProduct.getString("name");
    }

    protected BigDecimal getAmount() {
        return (BigDecimal)this.getModel().getValue("amount");
    }

    /**
     * The answer comes from CfmContractBillHelper.mayUseCreditLimit on the whole data entity.
     */
    public boolean isSubmitReCreate() {
        DynamicObject contractDO = this.getModel().getDataEntity();
        return CfmContractBillHelper.mayUseCreditLimit(contractDO);
    }

    /**
     * Also sets or removes sourceType in the page cache, so getSourceType is only current after
     * this method has run.
     */
    protected Long getSourceBillId() {
        DynamicObject apply = (DynamicObject)this.getModel().getValue("loanapply");
        if (apply == null) {
            this.getPageCache().remove("sourceType");
            return null;
        } else {
            this.getPageCache().put("sourceType", "cfm_loan_apply");
            return apply.getLong("id");
        }
    }

    protected String getSourceType() {
        return this.getPageCache().get("sourceType");
    }

    /**
     * When a lender application number is present, the application is loaded. If its credit limit
     * equals the contract's limit, the field is locked and the method returns, which also skips
     * the must-input registration below.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String applyNo = (String)this.getModel().getValue("lenderapplyno");
        if (EmptyUtil.isNoEmpty(applyNo)) {
            DynamicObject applyF7DO = (DynamicObject)this.getModel().getValue("loanapply");
            // Assumes loanapply is filled whenever lenderapplyno is; otherwise getPkValue throws.
            Object applyID = applyF7DO.getPkValue();
            DynamicObject applyDO = TmcDataServiceHelper.loadSingle(applyID, "cfm_loan_apply");
            DynamicObject applyCreditLimitF7DO = applyDO.getDynamicObject("creditlimit");
            if (applyCreditLimitF7DO != null) {
                DynamicObject contractCreditLimitF7DO = (DynamicObject)this.getModel().getValue("creditlimit");
                if (contractCreditLimitF7DO != null && applyCreditLimitF7DO.getPkValue().equals(contractCreditLimitF7DO.getPkValue())) {
                    this.getView().setEnable(Boolean.FALSE, new String[]{"creditlimit"});
                    return;
                }

                // Reached when the application has a limit that differs from the contract's, or
                // the contract has none; both limits are refilled from the application.
                this.controlCreditLimit();

                this.controlSyncDrawCreditLimit();
            } else {
                // An application without a limit leaves the field editable.
                this.getView().setEnable(Boolean.TRUE, new String[]{"creditlimit"});
            }
        }

        DynamicObject contractDO = this.getModel().getDataEntity();
        // Makes the credit limit mandatory when the helper says the contract must use one.
        if (CfmContractBillHelper.mustUseCreditLimit(contractDO)) {
            TmcViewInputHelper.registerMustInput(this.getView(), true, new String[]{"creditlimit"});
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // The parent handler runs first, so its own credit limit handling has finished before the
        // cases below.
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        switch(key) {
        // Changing the amount, creditor or currency clears the main limit, unless the application
        // marker is cached.
        case "amount":
        case "creditor":
        case "currency":
            this.removeCreditLimit();
            break;
        // A type or product factory change refills the limit from the application and re-evaluates
        // whether the limit is mandatory. Removal afterwards is skipped for any limit whose marker
        // controlCreditLimit has just cached.
        case "creditortype":
        case "debtortype":
        case "productfactory":
            DynamicObject contractDO = this.getModel().getDataEntity();
            this.controlCreditLimit();
            boolean isCredit = CfmContractBillHelper.mustUseCreditLimit(contractDO);
            TmcViewInputHelper.registerMustInput(this.getView(), isCredit, new String[]{"creditlimit"});
            this.removeCreditLimit();
            this.removeSyncCreditLimit();
            break;
        case "issyncdraw":
            Boolean isSyncDraw = (Boolean)this.getModel().getValue("issyncdraw");
            if (isSyncDraw) {
                this.controlSyncDrawCreditLimit();
            } else {
                this.clearSyncDrawCreditLimit();
            }
            break;
        case "lenderapplyno":
            String applyNo = (String)this.getModel().getValue("lenderapplyno");
            if (EmptyUtil.isEmpty(applyNo)) {
                // Clearing the application number unlinks the application, drops its cached ratio
                // and marker, clears both limits and makes both fields editable again.
                this.getPageCache().remove("ratio");
                this.getPageCache().remove("creditlimit");
                this.getModel().setValue("loanapply", 0L);
                this.getModel().setValue("creditlimit", null);
                this.getView().setEnable(Boolean.TRUE, new String[]{"creditlimit"});

                this.getModel().setValue(SYNC_CREDITLIMIT, null);
                this.getView().setEnable(Boolean.TRUE, new String[]{SYNC_CREDITLIMIT});
            } else {
                this.controlCreditLimit();
                this.controlSyncDrawCreditLimit();
            }
            this.removeCreditLimit();
            this.removeSyncCreditLimit();
            break;
        case "syncdrawamount":
            this.removeSyncCreditLimit();
            // Copies the drawdown amount into creditamt through setValWithoutDataChanged.
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(),"creditamt", this.getModel().getValue("syncdrawamount"));
            break;
        case SYNC_CREDITLIMIT:
            // 同步提款额度清空后清除额度选择缓存
            Object syncCreditLimit = this.getModel().getValue(SYNC_CREDITLIMIT);
            // Dropping CREDITCHOOSE lets beforeDoOperation and getCreditLimitUseInfo treat the
            // next synchronous limit as coming from the application.
            if (syncCreditLimit == null) {
                this.getPageCache().remove("CREDITCHOOSE");
            }
            break;
        }

    }

    /**
     * Clears the limit when there is no product, no linked application, no limit on the
     * application, or when the helper says no limit may be used. Otherwise it locks the field,
     * caches the ratio and marker, and sets the application's limit. Assumes the application has a
     * credit use bill.
     */
    private void controlCreditLimit() {
        DynamicObject finProduct = (DynamicObject)this.getModel().getValue("finproduct");
        if (EmptyUtil.isEmpty(finProduct)) {
            // 融资品种为空时，清空页面额度信息
            this.getModel().setValue("creditlimit", null);
            return;
        }
        DynamicObject apply = (DynamicObject)this.getModel().getValue("loanapply");
        if (apply == null || apply.getDynamicObject("creditlimit") == null || !CfmContractBillHelper.mayUseCreditLimit(this.getModel())) {
            this.getModel().setValue("creditlimit", null);
            return;
        }
        this.getView().setEnable(Boolean.FALSE, new String[]{"creditlimit"});
        DynamicObject creditUseBill = CreditLimitHelper.getCreditUseBill(apply.getLong("id"), "cfm_loan_apply");
        // The ratio is stored as a string, which setCreditRatio parses back with new BigDecimal.
        this.getPageCache().put("ratio", String.valueOf(creditUseBill.getBigDecimal("creditratio")));
        this.getPageCache().put("creditlimit", "creditlimit");
        Map<String, Object> valMap = new HashMap<>();
        valMap.put("creditlimit", apply.getDynamicObject("creditlimit").getPkValue());
        // 暂存状态且需预占额度时，带出贷款申请额度使用单的金额和币别
        String creditorType = (String)this.getModel().getValue("creditortype");
        String loanType = (String)this.getModel().getValue("loantype");
        String billStatus = (String)this.getModel().getValue("billstatus");
        // Only a bill in SAVE status whose loan and creditor types need pre-use also takes
        // creditamt and creditcurrency from the application's credit use bill, using realamt and
        // currency.
        if (BillStatusEnum.SAVE.getValue().equals(billStatus) && CfmContractBillHelper.creditPreUse(loanType, creditorType)) {
            valMap.put("creditamt", creditUseBill.getBigDecimal("realamt"));
            valMap.put("creditcurrency", creditUseBill.getDynamicObject("currency").getPkValue());
        }
        TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), valMap);
    }


    /**
     * 控制同步提款额度
     */
    protected void controlSyncDrawCreditLimit() {
        IDataModel model = this.getModel();
        DynamicObject finProduct = (DynamicObject) model.getValue("finproduct");
        if (EmptyUtil.isEmpty(finProduct)) {
            // 融资品种为空时，清空页面额度信息
            model.setValue(SYNC_CREDITLIMIT, null);
            return;
        }
        Boolean isSyncDraw = (Boolean) model.getValue("issyncdraw");
        if (!isSyncDraw) {
            return;
        }
        DynamicObject apply = (DynamicObject) model.getValue("loanapply");
        boolean showSyncDrawCreditLimit = true;
        // 控制展示
        DynamicObject productFactory = (DynamicObject) model.getValue("productfactory");
        if (!EmptyUtil.isEmpty(productFactory) && productFactory.getBoolean("isloancommit")) {
            showSyncDrawCreditLimit = false;
        }
        if (apply == null || apply.getDynamicObject("creditlimit") == null || !showSyncDrawCreditLimit) {
            this.getModel().setValue(SYNC_CREDITLIMIT, null);
            return;
        }
        // Locks the field and caches the ratio and marker under the same keys as
        // controlCreditLimit, so whichever method runs last sets the cached ratio.
        this.getView().setEnable(Boolean.FALSE, new String[]{SYNC_CREDITLIMIT});
        DynamicObject creditUseBill = CreditLimitHelper.getCreditUseBill(apply.getLong("id"), "cfm_loan_apply");
        // 额度占用比例取自贷款申请的额度使用单
        this.getPageCache().put("ratio", String.valueOf(creditUseBill.getBigDecimal("creditratio")));
        this.getPageCache().put("creditlimit", "creditlimit");
        Map<String, Object> valMap = new HashMap<>();
        valMap.put(SYNC_CREDITLIMIT, apply.getDynamicObject("creditlimit").getPkValue());
        // 暂存状态且需预占额度时，带出贷款申请额度使用单的金额和币别
        String creditorType = (String)this.getModel().getValue("creditortype");
        String loanType = (String)this.getModel().getValue("loantype");
        String billStatus = (String)this.getModel().getValue("billstatus");
        if (BillStatusEnum.SAVE.getValue().equals(billStatus) && CfmContractBillHelper.creditPreUse(loanType, creditorType)) {
            valMap.put("creditamt", creditUseBill.getBigDecimal("realamt"));
            valMap.put("creditcurrency", creditUseBill.getDynamicObject("currency").getPkValue());
        }
        TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), valMap);
    }

    /**
     * 额度清空同步提款额度
     */
    private void clearSyncDrawCreditLimit() {
        IDataModel model = this.getModel();
        DynamicObject apply = (DynamicObject) model.getValue("loanapply");
        boolean showSyncDrawCreditLimit = true;
        // 控制展示
        DynamicObject productFactory = (DynamicObject) model.getValue("productfactory");
        if (!EmptyUtil.isEmpty(productFactory) && productFactory.getBoolean("isloancommit")) {
            showSyncDrawCreditLimit = false;
        }
        if (apply == null || apply.getDynamicObject("creditlimit") == null || !showSyncDrawCreditLimit) {
            return;
        }
        Map<String, Object> valMap = new HashMap<>();
        // 清空同步提款额度，不触发值改变事件
        TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), SYNC_CREDITLIMIT, null);
        valMap.put("creditamt", null);
        valMap.put("creditcurrency", null);
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), valMap);
    }

    /**
     * The marker is cached only by the two control methods; while it exists, the application's
     * limit is kept.
     */
    private void removeCreditLimit() {
        if (this.getPageCache().get("creditlimit") == null) {
            this.getModel().setValue("creditlimit", null);
        }
    }

    /**
     * Clears the synchronous limit when no marker is cached, or when synchronous drawdown is off
     * even if a marker exists. Example: marker present and issyncdraw false clears it.
     */
    private void removeSyncCreditLimit() {
        Boolean isSyncDraw = (Boolean)this.getModel().getValue("issyncdraw");
        if (this.getPageCache().get("creditlimit") == null || !isSyncDraw) {
            this.getModel().setValue(SYNC_CREDITLIMIT, null);
        }
    }

    /**
     * Entrust and link-lend loans give ORG; every other loan type, including an empty one, gives
     * FINORG.
     */
    protected String creditType() {
        String loanType = (String)this.getModel().getValue("loantype");
        return LoanTypeEnum.ENTRUSTLOAN.getValue().equals(loanType)
                || LoanTypeEnum.LINKLEND.getValue().equals(loanType)
                ? CreditFinTypeEnum.ORG.getValue() : CreditFinTypeEnum.FINORG.getValue();
    }

    protected String getOrgField() {
        String formId = this.getView().getFormShowParameter().getFormId();
        if ("cim_invest_contract".equals(formId)) {
            return "debtor";
        }
        return "org";
    }

    protected String getFinOrgField() {
        String formId = this.getView().getFormShowParameter().getFormId();
        if ("cim_invest_contract".equals(formId)) {
            return "creditorg";
        }
        return "creditor";
    }

    /**
     * Checks the org text field, the financial-org text field, currency and amount. Outside
     * cim_invest_contract these are org, textcreditor, currency and amount.
     */
    public boolean checkCreditlimitParams() {
        return TmcViewInputHelper.checkMustInput(this.getView(), this.getModel(), false, new String[]{this.getOrgText(), this.getFinOrgText(), this.getBizPropertys().get("currency"), this.getBizPropertys().get("amount")});
    }

    private String getOrgText() {
        String formId = this.getView().getFormShowParameter().getFormId();
        if ("cim_invest_contract".equals(formId)) {
            return "textdebtor";
        }
        return "org";
    }

    private String getFinOrgText() {
        String formId = this.getView().getFormShowParameter().getFormId();
        if ("cim_invest_contract".equals(formId)) {
            return "creditorg";
        }
        return "textcreditor";
    }

    /**
     * With no main limit, creditamt is returned only when synchronous drawdown is on and its limit
     * is filled; otherwise null. With a main limit, a SAVE bill without pre-use returns null and
     * every other case returns creditamt.
     */
    protected String getCreditUseAmtField() {
        String creditorType = (String)this.getModel().getValue("creditortype");
        String loanType = (String)this.getModel().getValue("loantype");
        Object creditLimit = this.getModel().getValue("creditlimit");
        if (EmptyUtil.isEmpty(creditLimit)) {
            Boolean isSyncDraw = (Boolean)this.getModel().getValue("issyncdraw");
            if (isSyncDraw) {
                Object syncCreditLimit = this.getModel().getValue("synccreditlimit");
                if (EmptyUtil.isNoEmpty(syncCreditLimit)) {
                    return "creditamt";
                }
            }
            return null;
        } else {
            String billStatus = (String)this.getModel().getValue("billstatus");
            // 暂存状态且不预占额度时，不取额度使用金额字段
            if (BillStatusEnum.SAVE.getValue().equals(billStatus) && !CfmContractBillHelper.creditPreUse(loanType, creditorType)) {
                return null;
            } else {
                return "creditamt";
            }
        }
    }

    protected String getCreditUseCurrencyField() {
        return "creditcurrency";
    }

    /**
     * A source bill id is given only when a main limit is set and a loan application is linked.
     */
    protected Long getCreditUseSrcBillId() {
        if (EmptyUtil.isNoEmpty(this.getModel().getValue("creditlimit"))) {
            DynamicObject loanApply = (DynamicObject)this.getModel().getValue("loanapply");
            return EmptyUtil.isNoEmpty(loanApply) ? loanApply.getLong("id") : null;
        } else {
            return null;
        }
    }

    @Override
    protected Map<String, String> getCreditlimiFieldMap() {
        Map<String, String> fieldMap = super.getCreditlimiFieldMap();
        // Adds the synchronous limit key with an empty value on top of the parent's entries.
        fieldMap.put(SYNC_CREDITLIMIT, "");
        return fieldMap;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Runs after the parent, and only for save or submit.
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        if ("submit".equals(op.getOperateKey()) || "save".equals(op.getOperateKey())) {
            DynamicObject creditLimit = (DynamicObject) this.getModel().getValue("creditlimit");
            DynamicObject syncCreditLimit = (DynamicObject) this.getModel().getValue(SYNC_CREDITLIMIT);
            // 同步提款额度不为空、额度为空且未手工选择额度时，自动使用同步提款额度
            if (EmptyUtil.isNoEmpty(syncCreditLimit) && EmptyUtil.isEmpty(creditLimit)
                    && this.getPageCache().get("CREDITCHOOSE") == null) {
                // A new bill gets a global id first, so the cfm_credituse lookup and the use
                // record can refer to it.
                if (EmptyUtil.isEmpty(this.getModel().getValue("id"))) {
                    this.getModel().setValue("id", DBServiceHelper.genGlobalLongId());
                }
                QFilter filter = new QFilter("creditlimit", "=", syncCreditLimit.getPkValue());
                filter.and(new QFilter("sourcebillid", "=", this.getModel().getValue("id")));
                // Looks for a credit use record for this limit and bill. Use is applied when none
                // exists, or when isSubmitReCreate returns true.
                boolean isExist = TmcDataServiceHelper.exists("cfm_credituse", filter.toArray());
                if (!isExist || this.isSubmitReCreate()) {
                    // Goes through the override below; with CREDITCHOOSE absent and a synchronous
                    // limit set, the amounts come from syncdrawamount.
                    CreditLimitUseBean useBean = this.getCreditLimitUseInfo("creditlimit");
                    useBean.setPreOccupy(false);
                    useBean.setCreditLimitNo(syncCreditLimit.getString("number"));
                    CreditLimitServiceHelper.autoUseCreditLimit(useBean);
                }
            }
        }
    }

    @Override
    protected CreditLimitUseBean getCreditLimitUseInfo(String fieldF7) {
        CreditLimitUseBean useBean = super.getCreditLimitUseInfo(fieldF7);
        // True when nothing was chosen by hand and a synchronous limit is set, even when fieldF7
        // is the main limit field.
        boolean fromLoanApply = this.getPageCache().get("CREDITCHOOSE") == null
                && this.getModel().getValue("synccreditlimit") != null;
        if ("synccreditlimit".equals(fieldF7) || fromLoanApply) {
            BigDecimal amount = (BigDecimal)this.getModel().getValue("syncdrawamount");
            // Max and business amount both take syncdrawamount.
            useBean.setMaxAmt(amount);
            useBean.setBizAmt(amount);
            // The use runs from the drawdown date to the expiry date.
            useBean.setStartDate((Date)this.getModel().getValue("syncdrawdate"));
            useBean.setEndDate((Date)this.getModel().getValue("expiredate"));
        }
        return useBean;
    }
}
